/*
 * Checks Geometry's ray and point queries on small hand-worked cases. These are reflection about a
 * normal, ray hits on a plane and on a polygon given as the ray parameter, closest-point
 * parameters on a line, and approach distance.
 */
package net.quasanix.vector;

import static org.junit.Assert.*;

import net.quasanix.vector.Vector.vec2;
import net.quasanix.vector.Vector.vec3;

import org.junit.Test;

public class GeometryTest {

	static final vec3 O = new vec3(0, 0, 0);
	// a unit square in the plane z = 5, counter-clockwise seen from above
	static final vec3[] SQUARE = { new vec3(-1, -1, 5), new vec3(1, -1, 5), new vec3(1, 1, 5), new vec3(-1, 1, 5) };

	@Test
	public void reflectTurnsTheNormalPartAround() {
		// (1,-1,0) against the normal (0,1,0) keeps x and flips y, giving (1,1,0).
		vec3 r = Geometry.reflect(new vec3(1, -1, 0), new vec3(0, 1, 0));
		assertArrayEquals(new float[] { 1, 1, 0 }, new float[] { r.x, r.y, r.z }, 0.0f);
	}

	@Test
	public void rayHitsPlaneAndPolygon() {
		// The plane z = 5 and a ray from the origin along (0,0,2) meet at t = 2.5, so t counts
		// lengths of the direction as given, not unit distances.
		assertEquals(2.5f, Geometry.intersect(new vec3(0, 0, 5), new vec3(0, 0, 3), O, new vec3(0, 0, 2)), 1e-6f);

		int[] indices = { 0, 1, 2, 3 };
		vec3 inside = new vec3(0.1f, 0.1f, 1), outside = new vec3(0.3f, 0, 1), backwards = new vec3(0, 0, -1);
		// inside has z 1, so it reaches the plane at t 5; outside reaches (1.5,0,5), beyond the
		// square's edge at x = 1, and gives -1.
		assertEquals(5.0f, Geometry.intersect(SQUARE, O, inside), 1e-5f);
		assertEquals(-1.0f, Geometry.intersect(SQUARE, O, outside), 0.0f);
		assertTrue(Geometry.intersect(SQUARE, O, backwards) < 0);
		// The indexed form with indices 0 to 3 must agree with the plain vertex array.
		assertEquals(5.0f, Geometry.intersect(indices, SQUARE, O, inside), 1e-5f);
		assertEquals(-1.0f, Geometry.intersect(indices, SQUARE, O, outside), 0.0f);
		assertTrue(Geometry.intersect(indices, SQUARE, O, backwards) < 0);
	}

	@Test
	public void closestParameterAndApproachDistance() {
		// (3,1,0) minus O dotted with (2,0,0) is 6, and 6 over the squared length 4 is 1.5; the 2D
		// case works the same from (1,1).
		assertEquals(1.5f, Geometry.closestParam(O, new vec3(2, 0, 0), new vec3(3, 1, 0)), 1e-6f);
		assertEquals(1.5f, Geometry.closestParam(new vec2(1, 1), new vec2(2, 0), new vec2(4, 2)), 1e-6f);
		// The closest point is (3,0,0), which is 1 from (3,1,0).
		assertEquals(1.0f, Geometry.approach(O, new vec3(2, 0, 0), new vec3(3, 1, 0)), 1e-6f);
		// behind the origin it measures against the whole line
		assertEquals(2.0f, Geometry.approach(new vec3(1, 0, 0), new vec3(0, 0, 1), new vec3(1, 2, -7)), 1e-6f);
	}
}
