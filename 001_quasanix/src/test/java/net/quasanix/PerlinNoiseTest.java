/*
 * Checks that the noise depends only on the seed and the coordinates, that it is zero on integer
 * grid points, and that it has no jump across y = 0.
 */
package net.quasanix;

import static org.junit.Assert.*;

import org.junit.Test;

public class PerlinNoiseTest {

	@Test
	public void sameSeedGivesTheSameNoiseAndAnotherSeedOther() {
		PerlinNoise a = new PerlinNoise(1234), b = new PerlinNoise(1234), c = new PerlinNoise(4321);
		boolean differs = false;
		for (double x = -3.3; x < 3; x += 0.7) {
			for (double y = -2.1; y < 3; y += 0.9) {
				// A tolerance of 0.0 asks for bit-for-bit equal octave sums from two generators
				// with the same seed.
				assertEquals(a.getPerlinNoise(x, y, 0.45, 8, 2.0), b.getPerlinNoise(x, y, 0.45, 8, 2.0), 0.0);
				differs |= a.getNoise(x, y) != c.getNoise(x, y);
			}
		}
		assertTrue(differs);
	}

	@Test
	public void noiseIsZeroOnGridPointsAndSmoothBetween() {
		PerlinNoise n = new PerlinNoise(99);
		for (int x = -3; x <= 3; x++) {
			assertEquals(0.0, n.getNoise(x, 2), 1e-12);
			// negative coordinates floor instead of truncating, so there is no seam at zero
			assertEquals(n.getNoise(x - 0.5, -0.001), n.getNoise(x - 0.5, 0.001), 0.01);
		}
	}
}
