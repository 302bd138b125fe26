package cn.brirovia.freelabel.views;

import static org.junit.Assert.assertEquals;

import cn.brirovia.freelabel.views.EasingType.Type;

import org.junit.Test;

public class ElasticInterpolatorTest {

	private static float ease(Type type, float a, float p, float t) {
		return new ElasticInterpolator(type, a, p).getInterpolation(t);
	}

	@Test
	public void curvesEndExactlyMirrorEachOtherAndTakeTheirDefaults() {
		for (Type type : Type.values()) {
			assertEquals(0, ease(type, 1, 0.3f, 0), 0);
			assertEquals(1, ease(type, 1, 0.3f, 1), 0);
			assertEquals(1, ease(type, 1, 0.3f, 1.5f), 0);
		}
		for (float t = 0.05f; t < 1; t += 0.1f) {
			float in = ease(Type.IN, 1, 0.3f, t);
			// With a quarter-period phase, out is in turned about the centre.
			assertEquals(1 - ease(Type.IN, 1, 0.3f, 1 - t), ease(Type.OUT, 1, 0.3f, t), 1e-5);
			// In-out runs in, then out, each at half height and double speed.
			float half = t / 2;
			assertEquals(ease(Type.IN, 1, 0.3f, t) / 2, ease(Type.INOUT, 1, 0.3f, half), 1e-5);
			assertEquals(ease(Type.OUT, 1, 0.3f, t) / 2 + 0.5f, ease(Type.INOUT, 1, 0.3f, half + 0.5f), 1e-5);
			// A period of 0 means 0.3 (0.45 for in-out); an amplitude below 1 means 1.
			assertEquals(in, ease(Type.IN, 0.5f, 0, t), 1e-6);
			assertEquals(ease(Type.OUT, 1, 0.3f, t), ease(Type.OUT, 0, 0, t), 1e-6);
			assertEquals(ease(Type.INOUT, 1, 0.45f, t), ease(Type.INOUT, 0.2f, 0, t), 1e-6);
			assertEquals(0, new ElasticInterpolator(null, 1, 0.3f).getInterpolation(t), 0);
		}
		// Amplitude 2: the phase is asin(1/2) / 2pi of the period, so out peaks at 2 at t = 0.1,
		// and in at t = 0.9 is 2 * 2^-1 * -sin(-5pi/6) = 0.5.
		assertEquals(2, ease(Type.OUT, 2, 0.3f, 0.1f), 1e-5);
		assertEquals(0.5f, ease(Type.IN, 2, 0.3f, 0.9f), 1e-5);
	}
}
