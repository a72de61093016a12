/*
 * Checks BluePrint's map that counts how many struts use each grid point. Also checks its
 * conversion to a Rig with one point per distinct grid point and struts at their grid lengths.
 */
package net.quasanix;

import static org.junit.Assert.*;

import java.awt.Point;

import org.junit.Test;

public class BluePrintTest {

	@Test
	public void pointsAreCountedPerStrutAndDroppedWithTheirLastStrut() {
		BluePrint bp = new BluePrint();
		Point a = new Point(0, 0), b = new Point(3, 0), c = new Point(3, -4);
		bp.addConnection(a, b);
		bp.addConnection(b, c);
		// stored copies: moving the caller's point changes nothing
		b.x = 7;
		// The lookup uses a fresh Point because b now reads (7,0); the shared end is counted
		// twice.
		assertEquals(Integer.valueOf(2), bp.pointmap.get(new Point(3, 0)));
		assertEquals(Integer.valueOf(1), bp.pointmap.get(a));

		// Removing strut 0 drops a, its only user, and lowers the shared count to 1; later struts
		// shift down, so the next remove(0) takes the former strut 1.
		bp.removeConnection(0);
		assertEquals(1, bp.connections.size());
		assertFalse(bp.pointmap.containsKey(a));
		assertEquals(Integer.valueOf(1), bp.pointmap.get(new Point(3, 0)));
		bp.removeConnection(0);
		assertTrue(bp.pointmap.isEmpty());
	}

	@Test
	public void rigHasOnePointPerGridPointWithYUpAndStrutsAtTheirLengths() {
		BluePrint bp = new BluePrint();
		bp.addConnection(new Point(0, 0), new Point(3, 0));
		bp.addConnection(new Point(3, 0), new Point(3, -4));
		bp.addConnection(new Point(3, -4), new Point(0, 0));
		Rig rig = bp.getRig();
		assertEquals(3, rig.points.size());
		float[] lengths = { 3, 4, 5 };
		for (int i = 0; i < 3; i++) {
			// The lengths are the distances between grid ends, 3, 4 and 5 for this right triangle,
			// in the order the struts were added.
			assertEquals(lengths[i], rig.struts.get(i).length, 1e-6f);
		}
		// Grid (3,-4) becomes rig position (3,4): y is negated.
		Rig.AttachmentPoint top = rig.points.get(rig.struts.get(1).end);
		assertEquals(3.0f, top.pos.x, 0.0f);
		assertEquals(4.0f, top.pos.y, 0.0f);
	}
}
