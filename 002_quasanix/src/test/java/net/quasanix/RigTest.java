/*
 * Checks the Rig's position-based steps. integrate moves each point by its difference from its
 * previous position. enforceConstraints pulls strut ends back to length, splitting the move in
 * inverse proportion to mass. One simulate step applies floor friction.
 */
package net.quasanix;

import static org.junit.Assert.*;

import org.junit.Test;

public class RigTest {

	@Test
	public void integrateCarriesTheImpliedVelocity() {
		Rig rig = new Rig();
		rig.addPoint(1, 1, 1);
		Rig.AttachmentPoint p = rig.points.get(0);
		p.pos.x = 3;
		// The implied velocity is pos minus old: pos 3 and old 1 give 2, so pos becomes 5 and old
		// takes 3.
		rig.integrate();
		assertEquals(5.0f, p.pos.x, 0.0f);
		assertEquals(3.0f, p.old.x, 0.0f);
		assertEquals(1.0f, p.pos.y, 0.0f);
	}

	@Test
	public void constraintsSplitTheErrorAndReportTheRootOfTheSquaredErrors() {
		Rig rig = new Rig();
		rig.addPoint(0, 0, 1);
		rig.addPoint(1, 0, 1);
		rig.addPoint(10, 0, 1);
		rig.addPoint(10, 2, 1);
		rig.addStrut(0, 1);
		rig.addStrut(2, 3);
		rig.points.get(1).pos.x = 4;
		rig.points.get(3).pos.y = 6;
		// Strut 0 is 1 long with ends 4 apart, an error of 3; strut 1 is 2 long with ends 6 apart,
		// an error of 4; sqrt(9 + 16) is 5.
		assertEquals(5.0f, rig.enforceConstraints(), 1e-5f);
		// equal masses move both ends by half the error
		assertEquals(2.5f, rig.points.get(1).pos.x, 1e-5f);
		assertEquals(1.5f, rig.points.get(0).pos.x, 1e-5f);
		assertEquals(4.0f, rig.points.get(3).pos.y, 1e-5f);
		// The two struts share no point, so one pass corrects both exactly and the next call
		// reports 0.
		assertEquals(0.0f, rig.enforceConstraints(), 1e-5f);

		// the lighter end takes the larger share: mass 3 moves 1, mass 1 moves 3
		Rig heavy = new Rig();
		heavy.addPoint(0, 0, 3);
		heavy.addPoint(1, 0, 1);
		heavy.addStrut(0, 1);
		heavy.points.get(1).pos.x = 5;
		heavy.enforceConstraints();
		assertEquals(1.0f, heavy.points.get(0).pos.x, 1e-5f);
		assertEquals(2.0f, heavy.points.get(1).pos.x, 1e-5f);
	}

	@Test
	public void floorFrictionSlowsLeftAndRightAlike() {
		// hasFocus is forced true because the editor pauses simulation without focus, so the step
		// would otherwise do nothing.
		BaseComponent bc = new BaseComponent() {
			@Override
			public boolean hasFocus() { return true; }
		};
		bc.rig = new Rig();
		bc.rig.addPoint(0, bc.floor, 1);
		bc.rig.addPoint(0, bc.floor, 1);
		Rig.AttachmentPoint left = bc.rig.points.get(0), right = bc.rig.points.get(1);
		left.old.x = 0.01f;
		right.old.x = -0.01f;
		new SimulateState(bc).step();
		// Left's implied velocity is -0.01 (pos 0, old 0.01) and becomes -0.009, while right's
		// +0.01 becomes +0.009: friction scales both by 0.9.
		assertEquals(-0.009f, left.pos.x - left.old.x, 1e-6f);
		assertEquals(0.009f, right.pos.x - right.old.x, 1e-6f);
	}
}
