/*
 * Shows the settings screen built from the setting preference XML and keeps the "sign" entry's
 * summary showing its stored text, or the app name when none is stored. The summary is set on
 * every resume and again whenever the "sign" key changes while the screen is visible. The change
 * listener is registered in onResume and removed in onPause, so a change made while paused is
 * picked up by the next resume.
 */
package cn.brirovia.freelabel;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.mobclick.android.MobclickAgent;

public class ConfigActivity extends PreferenceActivity implements
		OnSharedPreferenceChangeListener {

	EditTextPreference signName;
	SharedPreferences settings;
	Preference alphaPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setTitle(R.string.setting);
		addPreferencesFromResource(R.xml.setting);

		signName = (EditTextPreference) findPreference("sign");

		settings = this.getSharedPreferences(
				"cn.brirovia.freelabel_preferences",
				Context.MODE_PRIVATE);

	}

	@Override
	protected void onResume()
	{
		signName.setSummary(settings.getString("sign", getText(R.string.app_name).toString()));
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		// Other keys on the screen are ignored; only the sign summary mirrors its stored value.
		if (key.equals("sign")) {
			signName.setSummary(settings.getString("sign", getText(R.string.app_name).toString()));
		}
	}

	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		MobclickAgent.onPause(this);
	}
}
