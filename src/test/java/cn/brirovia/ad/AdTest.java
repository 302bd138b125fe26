/*
 * Robolectric tests of the ad view and the ad content provider. Ads come from an AdServer or a
 * loopback HttpServer made the HTTP proxy through system properties, and the view is reached in
 * the editor or on the help page. Because fetching happens off the main thread, checks poll with
 * waitFor, which also runs main-looper work. The tests cover ads arriving, rotating, being stored
 * and opening their link; stored ads shown when a fetch fails or was already made today; and the
 * provider's URI matching, types and deletes.
 */
package cn.brirovia.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.brirovia.freelabel.App;
import cn.brirovia.freelabel.EditPhotoActivity;
import cn.brirovia.freelabel.HelpActivity;
import cn.brirovia.freelabel.R;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdTest {

	/**
	 * An 8x8 solid-colour photo encoded as PNG bytes, served or stored as an ad icon.
	 */
	private static byte[] icon(int color) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		App.photo(8, 8, color).compress(Bitmap.CompressFormat.PNG, 100, png);
		return png.toByteArray();
	}

	/**
	 * The text shown by the ad's text child, found by AdvertisementView.adTextID.
	 */
	private static String word(AdvertisementView ad) {
		return ((TextView) ad.findViewById(AdvertisementView.adTextID)).getText().toString();
	}

	/**
	 * Tries seconds * 20 times, 50 ms apart, running main-looper work between tries; with 5
	 * seconds that is up to 100 tries. The final assert fails the test if the condition never
	 * held.
	 */
	private static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
		for (int i = 0; i < seconds * 20 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			App.idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Counts the rows under the provider's directory URI.
	 */
	private static int stored() {
		try (Cursor cursor = new AdProvider(App.context()).query(AdProvider.CONTENT_URI, null, null, null, null)) {
			return cursor.getCount();
		}
	}

	/**
	 * One ad row with a gray icon, inserted through the provider's list form of insert.
	 */
	private static void store(String word) {
		ContentValues values = new ContentValues();
		values.put("word", word);
		values.put("hyperlink", "http://example.org/" + word);
		values.put("iconData", icon(Color.GRAY));
		ArrayList<ContentValues> list = new ArrayList<>();
		list.add(values);
		new AdProvider(App.context()).insert(AdProvider.CONTENT_URI, list);
	}

	/** A server that answers every request with these bytes, set as the proxy. */
	private static HttpServer answering(byte[] answer) throws IOException {
		// Port 0 lets the system pick a free port on the loopback address.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		// Java's HTTP client reads these properties, so plain HTTP requests made afterwards go to
		// this server whatever host they name.
		System.setProperty("http.proxyHost", server.getAddress().getHostString());
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	@Test
	public void adsArriveRotateAreStoredAndOpenTheirLink() throws Exception {
		AdServer server = new AdServer();
		for (String word : new String[] { "one", "two", "three", "four" })
			server.add(word, "http://example.org/" + word, icon(Color.RED));
		server.useAsProxy();
		ActivityController<EditPhotoActivity> editor = App.editor();
		AdvertisementView ad = editor.get().findViewById(R.id.ad);
		// setAdInterval keeps the interval within 5000 and 60000 ms: 1000 becomes 5000 and 100000
		// becomes 60000.
		ad.setAdInterval(1000);
		assertEquals(5000, ad.getAdInterval());
		ad.setAdInterval(100000);
		assertEquals(60000, ad.getAdInterval());
		ad.setAdInterval(10000);

		waitFor(() -> "one".equals(word(ad)), 5);
		assertNotNull(ad.findViewById(AdvertisementView.iconID).getBackground());
		// Of the four ads served, the provider ends up holding three rows.
		waitFor(() -> stored() == 3, 5);
		// The editor sets a 10 s interval.
		waitFor(() -> "two".equals(word(ad)), 15);

		// Clicking the ad opens the link of the ad now shown with ACTION_VIEW and logs an ad_click
		// under the MobclickAgent tag.
		ad.performClick();
		Intent open = shadowOf(editor.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.parse("http://example.org/two"), open.getData());
		assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(log -> log.msg.contains("ad_click")));
		editor.destroy();
		// Destroying the editor leaves the view's flag false.
		assertFalse(ad.flag);
		server.stop();
	}

	private static AdvertisementView adOf(HelpActivity help) {
		// The ad view is the first child of the help page's ad container.
		return (AdvertisementView) ((ViewGroup) help.findViewById(R.id.ad)).getChildAt(0);
	}

	@Test
	public void storedAdsShowWhenFetchedTodayOrWhenTheServerFails() throws Exception {
		// Started and at once stopped, so requests sent through its address fail; with nothing
		// stored yet, clicking the ad opens nothing.
		HttpServer closed = answering(new byte[0]);
		closed.stop(0);
		HelpActivity help = Robolectric.setupActivity(HelpActivity.class);
		adOf(help).performClick();
		assertNull(shadowOf(help).getNextStartedActivity());

		store("stored");
		// Under 10 bytes, an icon cut short, and a first byte that isn't OK.
		byte[][] answers = { { 1, 0 }, { 1, 1, 0, 0, 0, 100, 0, 0, 0, 0, 0, 0 }, { 2, 1, 0, 0, 0, 0, 0, 0, 0, 0 } };
		// Each malformed answer is sent by its own server to a fresh help page, which must still
		// show the stored ad.
		for (byte[] answer : answers) {
			HttpServer server = answering(answer);
			ActivityController<HelpActivity> page = Robolectric.buildActivity(HelpActivity.class).setup();
			waitFor(() -> "stored".equals(word(adOf(page.get()))), 5);
			page.destroy();
			server.stop(0);
		}

		AdServer fresh = new AdServer();
		fresh.add("fresh", "http://example.org/fresh", icon(Color.GREEN));
		fresh.useAsProxy();
		Calendar now = Calendar.getInstance();
		// Marks today's fetch as done in the "ad" preferences, so the new page must show the
		// stored ad and not the ad the server offers.
		App.context().getSharedPreferences("ad", 0).edit()
				.putInt("day", now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR)).commit();
		ActivityController<HelpActivity> today = Robolectric.buildActivity(HelpActivity.class).setup();
		// A plain wait, since the absence of a change can't be polled for.
		Thread.sleep(500);
		App.idle();
		assertEquals("stored", word(adOf(today.get())));
		today.destroy();
		fresh.stop();
	}

	@Test
	public void theProviderQueriesDeletesAndTypesTheStoredAds() {
		AdProvider provider = new AdProvider(App.context());
		store("old");
		ArrayList<ContentValues> list = new ArrayList<>();
		for (String word : new String[] { "a", "b" }) {
			ContentValues values = new ContentValues();
			values.put("word", word);
			list.add(values);
		}
		provider.insert(AdProvider.CONTENT_URI, list);
		// Two rows, not three: the list insert leaves "old" out of the table.
		assertEquals(2, stored());
		long id;
		// Sorted by word, the first row is "a"; column 0 holds its id and column 1 its word.
		try (Cursor all = provider.query(AdProvider.CONTENT_URI, null, null, null, "word")) {
			all.moveToFirst();
			id = all.getLong(0);
		}
		Uri one = Uri.withAppendedPath(AdProvider.CONTENT_URI, String.valueOf(id));
		try (Cursor cursor = provider.query(one, null, null, null, null)) {
			assertEquals(1, cursor.getCount());
			cursor.moveToFirst();
			assertEquals("a", cursor.getString(1));
		}
		assertEquals("vnd.android.cursor.dir/ad", provider.getType(AdProvider.CONTENT_URI));
		assertEquals("vnd.android.cursor.item/ad", provider.getType(one));
		// A non-numeric id and an unknown path are both rejected with IllegalArgumentException.
		for (Uri bad : new Uri[] { Uri.parse("content://cn.brirovia.ad/ad/abc"), Uri.parse("content://cn.brirovia.ad/other") }) {
			try {
				provider.delete(bad, null, null);
				fail();
			} catch (IllegalArgumentException expected) {
			}
		}
		try {
			provider.getType(Uri.parse("content://cn.brirovia.ad/other"));
			fail();
		} catch (IllegalArgumentException expected) {
		}
		// Deleting by id removes "a", then deleting the directory removes the one row left, "b".
		assertEquals(1, provider.delete(one, null, null));
		assertEquals(1, provider.delete(AdProvider.CONTENT_URI, null, null));
		assertEquals(0, stored());
	}
}
