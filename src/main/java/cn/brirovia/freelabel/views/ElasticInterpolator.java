/*
 * Elastic easing for Android animations: progress t from 0 to 1 goes through a sine wave whose
 * size grows or decays by powers of 2, so the value overshoots and springs at one or both ends.
 * The type picks the IN, OUT or INOUT form; any other type gives 0.
 */
package cn.brirovia.freelabel.views;

import android.view.animation.Interpolator;

public class ElasticInterpolator implements Interpolator {
	private float amplitude;
	private float period;
	private EasingType.Type type;

	public ElasticInterpolator(EasingType.Type type, float amplitude, float period) {
		this.type = type;
		this.amplitude = amplitude;
		this.period = period;
	}

	@Override
	public float getInterpolation(float t) {
		return (type == EasingType.Type.IN) ? in(t, amplitude, period)
				: (type == EasingType.Type.OUT) ? out(t, amplitude, period)
				: (type == EasingType.Type.INOUT) ? inout(t, amplitude, period) : 0;
	}

	private float in(float t, float a, float p) {
		if (t == 0)
			return 0;
		if (t >= 1)
			return 1;
		if (p == 0)
			p = 0.3f;
		float s;
		// Amplitudes below 1 become 1 with phase p/4; larger ones get s from asin(1/a) so the
		// curve still meets its end value.
		if (a == 0 || a < 1) {
			a = 1;
			s = p / 4;
		} else {
			s = (float) (p / (2 * Math.PI) * Math.asin(1f / a));
		}
		t -= 1;
		return (float) -(a * Math.pow(2, 10 * t)
				* Math.sin((t - s) * (2 * Math.PI) / p));
	}

	private float out(float t, float a, float p) {
		if (t == 0)
			return 0;
		if (t >= 1)
			return 1;
		if (p == 0)
			p = 0.3f;
		float s;
		if (a == 0 || a < 1) {
			a = 1;
			s = p / 4;
		} else {
			s = (float) (p / (2 * Math.PI) * Math.asin(1f / a));
		}
		// Example with a = 1, p = 0.3 at t = 0.5: s = 0.075, 2^-5 = 0.03125, the sine is 0.5,
		// result 1.0156, just past the target.
		return (float) (a * Math.pow(2, -10 * t)
				* Math.sin((t - s) * (2 * Math.PI) / p) + 1);
	}

	private float inout(float t, float a, float p) {
		if (t == 0)
			return 0;
		if (t >= 1)
			return 1;
		if (p == 0)
			p = 0.3f * 1.5f;
		float s;
		if (a == 0 || a < 1) {
			a = 1;
			s = p / 4;
		} else {
			s = (float) (p / (2 * Math.PI) * Math.asin(1f / a));
		}
		// Doubling t splits the run into an IN half and an OUT half, each scaled by 0.5 so they
		// meet at 0.5.
		t *= 2;
		if (t < 1) {
			t -= 1;
			return (float) (-.5 * (a * Math.pow(2, 10 * t)
					* Math.sin((t - s) * (2 * Math.PI) / p)));
		}
		t -= 1;
		return (float) (a * Math.pow(2, -10 * t)
				* Math.sin((t - s) * (2 * Math.PI) / p) * .5 + 1);
	}
}
