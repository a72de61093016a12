package net.quasanix;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Starts the editor through BaseComponent.main under a display and drives it through its input
 * listeners, as a user would.
 */
public class BaseComponentTest {

	private BaseComponent c;
	private EditState es;
	private ConnectionTool ct;
	private EditTool et;

	@Before
	public void launch() throws Exception {
		BaseComponent.main(new String[0]);
		for (Frame f : Frame.getFrames()) {
			if (f.isDisplayable() && f instanceof JFrame) {
				c = (BaseComponent) ((JFrame) f).getContentPane().getComponent(0);
			}
		}
		es = (EditState) c.states.get(BaseComponent.State.EDIT);
		ct = (ConnectionTool) es.tools.get(EditState.ToolName.CONNECTION);
		et = (EditTool) es.tools.get(EditState.ToolName.EDIT);
		waitFor(() -> c.t > 0.1);
	}

	@After
	public void close() {
		c.stop();
		SwingUtilities.getWindowAncestor(c).dispose();
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/** Waits until a step that began after this call has ended, so queued input is handled. */
	void settle() throws InterruptedException {
		double t0 = c.t;
		waitFor(() -> c.t > t0 + 2.5 * BaseComponent.dt);
	}

	void move(int x, int y) throws InterruptedException {
		c.input.mouseMoved(new MouseEvent(c, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false));
		settle();
	}

	/** Moves there first, as a hand does: a step snaps to the mouse before it handles the press. */
	void click(int x, int y, int button) throws InterruptedException {
		move(x, y);
		c.input.mousePressed(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, button));
		settle();
	}

	/** Left click on grid point (gx, gy), y down as on screen. */
	void clickGrid(int gx, int gy) throws InterruptedException {
		click(c.WIDTH / 2 + c.scaling * gx, c.HEIGHT / 2 + c.scaling * gy, MouseEvent.BUTTON1);
	}

	void strut(int x1, int y1, int x2, int y2) throws InterruptedException {
		clickGrid(x1, y1);
		clickGrid(x2, y2);
	}

	void space() throws InterruptedException {
		c.input.keyPressed(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_SPACE, ' '));
		c.input.keyReleased(new KeyEvent(c, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_SPACE, ' '));
	}

	static void assertConnection(BluePrint.Connection con, int x1, int y1, int x2, int y2) {
		assertEquals(new Point(x1, y1), con.begin);
		assertEquals(new Point(x2, y2), con.end);
	}

	boolean pixel(int x, int y, Color color) {
		return (c.img.getRGB(x, y) & 0xffffff) == (color.getRGB() & 0xffffff);
	}

	/** True where some pixel within two of (x, y) has the colour. */
	boolean near(int x, int y, Color color) {
		for (int i = -2; i <= 2; i++)
			for (int j = -2; j <= 2; j++)
				if (pixel(x + i, y + j, color)) return true;
		return false;
	}

	@Test
	public void opensWithGridFloorAndToolbar() throws Exception {
		Color dot = new Color(50, 50, 50);
		waitFor(() -> pixel(320 + 64, 240 - 96, dot) && pixel(320, 470, Color.GRAY) && pixel(68, 428, Color.WHITE));
		assertFalse(pixel(320 + 80, 240 - 96, dot));
		assertFalse(pixel(36, 428, Color.WHITE));
		assertEquals(EditState.ToolName.CONNECTION, es.currentTool);
	}

	@Test
	public void connectionToolAddsStrutsBetweenSnappedPoints() throws Exception {
		// a click near a grid point snaps to it; the orange line follows the mouse while picking
		click(320 - 64 + 9, 240 - 11, MouseEvent.BUTTON1);
		assertEquals(new Point(-2, 0), ct.startpoint);
		move(320 + 64, 240 - 64);
		waitFor(() -> near(320, 240 - 32, Color.ORANGE));
		clickGrid(2, -2);
		assertEquals(1, c.blueprint.connections.size());
		assertConnection(c.blueprint.connections.get(0), -2, 0, 2, -2);
		assertNull(ct.startpoint);
		waitFor(() -> near(320, 240 - 32, Color.WHITE));

		// clicking the start point again cancels
		strut(1, 1, 1, 1);
		assertNull(ct.startpoint);
		// below the floor (row 5) is refused, the floor row itself is taken
		clickGrid(0, 6);
		assertNull(ct.startpoint);
		strut(0, 5, 1, 5);
		assertEquals(2, c.blueprint.connections.size());
		assertConnection(c.blueprint.connections.get(1), 0, 5, 1, 5);
	}

	@Test
	public void editToolHighlightsTheNearestStrutAndRightClickDeletesIt() throws Exception {
		strut(-2, 0, 2, -2);
		strut(2, -2, 2, 2);
		click(20 + 16, 428 + 16, MouseEvent.BUTTON1);
		assertEquals(EditState.ToolName.EDIT, es.currentTool);

		c.input.mouseEntered(new MouseEvent(c, MouseEvent.MOUSE_ENTERED, 0, 0, 320, 240, 0, false));
		// 10 pixels off the middle of the first strut, well within one grid unit of it only
		move(320, 240 - 32 + 10);
		assertEquals(0, et.selectedline);
		waitFor(() -> near(320 - 32, 240 - 16, Color.ORANGE) && !near(320 + 64, 240 + 32, Color.ORANGE));
		click(320, 240 - 32 + 10, MouseEvent.BUTTON3);
		assertEquals(1, c.blueprint.connections.size());
		assertConnection(c.blueprint.connections.get(0), 2, -2, 2, 2);
		assertFalse(c.blueprint.pointmap.containsKey(new Point(-2, 0)));

		// more than a grid unit from every strut nothing is selected, and right clicks do nothing
		click(320 - 96, 240 + 64, MouseEvent.BUTTON3);
		assertEquals(-1, et.selectedline);
		assertEquals(1, c.blueprint.connections.size());
	}

	@Test
	public void toolbarClickSwitchesToolAndDropsThePendingStrut() throws Exception {
		clickGrid(0, 0);
		assertNotNull(ct.startpoint);
		click(20 + 16, 428 + 16, MouseEvent.BUTTON1);
		assertEquals(EditState.ToolName.EDIT, es.currentTool);
		assertNull(ct.startpoint);
		waitFor(() -> pixel(36, 428, Color.WHITE) && !pixel(68, 428, Color.WHITE));
		click(52 + 16, 428 + 16, MouseEvent.BUTTON1);
		assertEquals(EditState.ToolName.CONNECTION, es.currentTool);
		assertNull(ct.startpoint);
		assertTrue(c.blueprint.connections.isEmpty());
	}

	@Test
	public void spaceSimulatesTheRigOntoTheFloorAndBack() throws Exception {
		strut(-2, 0, 2, -2);
		strut(2, -2, 2, 2);
		strut(2, 2, -2, 0);
		assertFalse(c.hasFocus());
		space();
		waitFor(() -> c.currentState == BaseComponent.State.SIMULATE);
		Rig rig = c.rig;
		float y0 = rig.points.get(0).pos.y;
		// paused while the window lacks focus
		settle();
		assertEquals(y0, rig.points.get(0).pos.y, 0.0f);

		c.requestFocus();
		waitFor(() -> c.hasFocus());
		waitFor(() -> {
			float low = Float.MAX_VALUE;
			for (Rig.AttachmentPoint p : rig.points) low = Math.min(low, p.pos.y);
			return low == c.floor;
		});
		settle();
		for (Rig.AttachmentPoint p : rig.points) assertTrue(p.pos.y >= c.floor);
		for (Rig.Strut s : rig.struts) {
			float length = net.quasanix.vector.Vector.distance(rig.points.get(s.begin).pos, rig.points.get(s.end).pos);
			assertEquals(s.length, length, 0.05f);
		}

		space();
		waitFor(() -> c.currentState == BaseComponent.State.EDIT);
		assertEquals(3, c.blueprint.connections.size());
		assertConnection(c.blueprint.connections.get(2), 2, 2, -2, 0);
	}

	@Test
	public void resizeRedrawsTheGridAndMovesTheToolbar() throws Exception {
		JFrame frame = (JFrame) SwingUtilities.getWindowAncestor(c);
		SwingUtilities.invokeAndWait(() -> frame.setSize(frame.getWidth() + 260, frame.getHeight() + 220));
		waitFor(() -> c.WIDTH == 900 && c.HEIGHT == 700);
		settle();
		// the dots fill the window and lie where clicks snap to
		Color dot = new Color(50, 50, 50);
		for (Point g : new Point[] { new Point(-13, 4), new Point(13, -10) }) {
			assertEquals(dot.getRGB(), c.dots.getRGB(450 + 32 * g.x, 350 + 32 * g.y));
		}
		strut(-13, 4, 13, -10);
		assertConnection(c.blueprint.connections.get(0), -13, 4, 13, -10);
		click(20 + 16, 700 - 52 + 16, MouseEvent.BUTTON1);
		assertEquals(EditState.ToolName.EDIT, es.currentTool);
		waitFor(() -> pixel(36, 700 - 52, Color.WHITE));
	}

	@Test
	public void appletRunsTheEditorUntilStop() throws Exception {
		BaseApplet applet = new BaseApplet();
		Frame host = new Frame();
		try {
			host.add(applet);
			applet.init();
			host.pack();
			host.setVisible(true);
			applet.start();
			BaseComponent bc = (BaseComponent) applet.getComponent(0);
			waitFor(() -> bc.t > 0.1 && bc.WIDTH == 640);
			Field f = BaseComponent.class.getDeclaredField("thread");
			f.setAccessible(true);
			Thread loop = (Thread) f.get(bc);
			applet.stop();
			assertFalse(loop.isAlive());
		} finally {
			host.dispose();
		}
	}
}
