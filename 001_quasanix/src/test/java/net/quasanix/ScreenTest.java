/*
 * Checks that Screen.draw plots each voxel of an object in its colour and that, of two voxels on
 * one pixel, the one the depth test favours wins.
 */
package net.quasanix;

import static org.junit.Assert.*;

import org.junit.Test;

public class ScreenTest {

	/** Unrotated, a voxel at (x, y, z) lands on pixel (120 + y, 90 + x) with depth z. */
	@Test
	public void voxelsArePlottedInTheirColourAndTheNearerOneWins() {
		// Both orders of adding the red and blue voxels are run, so the winner cannot depend on
		// which was written first or last.
		for (int far = 0; far < 2; far++) {
			VoxelObject obj = new VoxelObject();
			obj.addVoxel(0, 0, far == 0 ? 0 : 5, far == 0 ? 0xff0000 : 0x0000ff);
			obj.addVoxel(0, 0, far == 0 ? 5 : 0, far == 0 ? 0x0000ff : 0xff0000);
			obj.addVoxel(10, 20, 0, 0x00ff00);
			Screen screen = new Screen();
			screen.clear();
			screen.draw(obj, 0, 0, 0, 0, 0);
			assertEquals(0x0000ff, screen.img.getRGB(120, 90) & 0xffffff);
			assertEquals(5.25, screen.depthbuffer[120 + 90 * Screen.WIDTH], 1e-9);
			assertEquals(0x00ff00, screen.img.getRGB(140, 100) & 0xffffff);
			assertEquals(0, screen.img.getRGB(130, 90) & 0xffffff);
		}
	}
}
