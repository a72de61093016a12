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
		assertEquals(5.0f, rig.enforceConstraints(), 1e-5f);
		// equal masses move both ends by half the error
		assertEquals(2.5f, rig.points.get(1).pos.x, 1e-5f);
		assertEquals(1.5f, rig.points.get(0).pos.x, 1e-5f);
		assertEquals(4.0f, rig.points.get(3).pos.y, 1e-5f);
		assertEquals(0.0f, rig.enforceConstraints(), 1e-5f);
	}
}
