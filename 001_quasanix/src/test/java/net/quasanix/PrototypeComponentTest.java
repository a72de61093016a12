package net.quasanix;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * Starts the program through PrototypeComponent.main under a display and drives it through its
 * input listeners, as a user would.
 */
public class PrototypeComponentTest {

	private PrototypeComponent c;

	@After
	public void close() {
		if (c != null) {
			c.stop();
			SwingUtilities.getWindowAncestor(c).dispose();
		}
	}

	static PrototypeComponent launch() {
		PrototypeComponent.main(new String[0]);
		for (Frame f : Frame.getFrames()) {
			if (f.isDisplayable() && f instanceof JFrame) {
				return (PrototypeComponent) ((JFrame) f).getContentPane().getComponent(0);
			}
		}
		throw new AssertionError("no Prototype window");
	}

	@SuppressWarnings("unchecked")
	static <T> T get(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Counts the pixels of row y of the screen image that are not black. */
	static int lit(PrototypeComponent c, int y) {
		BufferedImage img = ((Screen) get(c, "screen")).img;
		int n = 0;
		for (int x = 0; x < Screen.WIDTH; x++) {
			if ((img.getRGB(x, y) & 0xffffff) != 0) n++;
		}
		return n;
	}

	static void key(PrototypeComponent c, int id, int code) {
		KeyEvent e = new KeyEvent(c, id, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED);
		if (id == KeyEvent.KEY_PRESSED) c.input.keyPressed(e); else c.input.keyReleased(e);
	}

	static void rightMouse(PrototypeComponent c, int id, int x, int y) {
		MouseEvent e = new MouseEvent(c, id, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON3);
		if (id == MouseEvent.MOUSE_PRESSED) c.input.mousePressed(e); else c.input.mouseDragged(e);
	}

	@Test
	public void startGeneratesTheIslandAndDrawsItWithTheVersion() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			c = launch();
			waitFor(() -> out.toString().split("\n").length >= 2);
		} finally {
			System.setOut(old);
		}
		String[] lines = out.toString().split("\n");
		assertTrue(Double.parseDouble(lines[0]) > 0.0);
		Integer.parseInt(lines[1].trim());

		Map map = get(c, "map");
		assertEquals(Map.MAPSIZE, map.map.getWidth());
		// an island: sea (blue only) at the corners, more land (green) in the middle than at the edge
		for (int xy : new int[] { 0, Map.MAPSIZE - 1 }) {
			assertEquals(0, map.map.getRGB(xy, xy) & 0xffff00);
			assertEquals(0, map.map.getRGB(xy, Map.MAPSIZE - 1 - xy) & 0xffff00);
		}
		// land share within 300 of the centre, and 500 or more away from it
		double[] land = new double[2], cells = new double[2];
		for (int i = 0; i < Map.MAPSIZE; i += 4) {
			for (int j = 0; j < Map.MAPSIZE; j += 4) {
				double r = Math.hypot(i - 512, j - 512);
				int band = r < 300 ? 0 : r >= 500 ? 1 : -1;
				if (band < 0) continue;
				cells[band]++;
				if ((map.map.getRGB(i, j) & 0x00ff00) != 0) land[band]++;
			}
		}
		assertTrue(land[0] / cells[0] > 0.1 && land[0] / cells[0] > 3 * land[1] / cells[1]);

		// what the user sees: the terrain, and the version in white, the only white on the screen
		waitFor(() -> lit(c, Screen.HEIGHT / 2) > 0);
		Robot robot = new Robot();
		Rectangle screen = c.getGraphicsConfiguration().getBounds();
		waitFor(() -> {
			BufferedImage shot = robot.createScreenCapture(screen);
			int white = 0, terrain = 0;
			for (int x = 0; x < shot.getWidth(); x++) {
				for (int y = 0; y < shot.getHeight(); y++) {
					int rgb = shot.getRGB(x, y) & 0xffffff;
					if (rgb == 0xffffff) white++;
					// sea is blue only, beach and land have no blue
					if (rgb != 0 && ((rgb & 0xffff00) == 0 || (rgb & 0xff) == 0)) terrain++;
				}
			}
			return white > 20 && terrain > 100000;
		});
	}

	@Test
	public void keysTurnAndTiltTheView() throws Exception {
		c = launch();
		waitFor(() -> lit(c, 0) == Screen.WIDTH);
		key(c, KeyEvent.KEY_PRESSED, KeyEvent.VK_A);
		waitFor(() -> (double) get(c, "alpha") > 0.2);
		key(c, KeyEvent.KEY_RELEASED, KeyEvent.VK_A);
		double alpha = get(c, "alpha");
		key(c, KeyEvent.KEY_PRESSED, KeyEvent.VK_D);
		waitFor(() -> (double) get(c, "alpha") < alpha - 0.2);
		key(c, KeyEvent.KEY_RELEASED, KeyEvent.VK_D);

		// S tilts down to just short of -PI/2: the island is seen from the side, above it is black
		key(c, KeyEvent.KEY_PRESSED, KeyEvent.VK_S);
		waitFor(() -> (double) get(c, "beta") == -1.5706963267948966);
		waitFor(() -> lit(c, 0) < Screen.WIDTH / 2 && lit(c, Screen.HEIGHT - 1) == Screen.WIDTH);
		key(c, KeyEvent.KEY_RELEASED, KeyEvent.VK_S);

		// W tilts back and stops at the first step that is not below zero
		key(c, KeyEvent.KEY_PRESSED, KeyEvent.VK_W);
		waitFor(() -> (double) get(c, "beta") >= 0.0);
		Thread.sleep(200);
		assertTrue((double) get(c, "beta") < 0.02);
		key(c, KeyEvent.KEY_RELEASED, KeyEvent.VK_W);
		waitFor(() -> lit(c, 0) == Screen.WIDTH);
	}

	@Test
	public void rightDragPansAndOffTheMapIsBlack() throws Exception {
		c = launch();
		waitFor(() -> lit(c, 0) == Screen.WIDTH);
		rightMouse(c, MouseEvent.MOUSE_PRESSED, 300, 300);
		rightMouse(c, MouseEvent.MOUSE_DRAGGED, 360, 330);
		// 60 and 30 screen pixels are 20 and 10 image pixels
		waitFor(() -> (double) get(c, "offx") == -20.0 && (double) get(c, "offy") == -10.0);

		// to just past a corner of the map, where the view's clamped range is empty
		rightMouse(c, MouseEvent.MOUSE_DRAGGED, 360 + 1743, 330 + 2121);
		waitFor(() -> {
			for (int y = 0; y < Screen.HEIGHT; y++)
				if (lit(c, y) > 0) return false;
			return true;
		});
		// the loop lives on: dragging back brings the island back
		rightMouse(c, MouseEvent.MOUSE_DRAGGED, 360, 330);
		waitFor(() -> lit(c, Screen.HEIGHT / 2) == Screen.WIDTH);
	}

	@Test
	public void spaceGeneratesANewIsland() throws Exception {
		c = launch();
		Map map = get(c, "map");
		waitFor(() -> lit(c, 0) == Screen.WIDTH);
		BufferedImage first = map.map;
		double[] height = map.height.clone();
		key(c, KeyEvent.KEY_PRESSED, KeyEvent.VK_SPACE);
		waitFor(() -> map.map != first && map.map.getRGB(Map.MAPSIZE - 1, Map.MAPSIZE - 1) != 0xff000000);
		assertFalse(java.util.Arrays.equals(height, map.height));
	}

	@Test
	public void appletRunsTheComponentUntilStop() throws Exception {
		PrototypeApplet applet = new PrototypeApplet();
		Frame host = new Frame();
		try {
			host.add(applet);
			applet.init();
			host.pack();
			host.setVisible(true);
			applet.start();
			PrototypeComponent pc = (PrototypeComponent) applet.getComponent(0);
			assertEquals(720, pc.getWidth());
			waitFor(() -> lit(pc, Screen.HEIGHT / 2) > 0);
			Thread loop = get(pc, "thread");
			applet.stop();
			assertFalse(loop.isAlive());
		} finally {
			host.dispose();
		}
	}
}
