/*
 * Checks the mouse-inside flag, position tracking during a drag, arrival order of queued events,
 * and that focus loss clears held keys.
 */
package net.quasanix;

import static org.junit.Assert.*;

import java.awt.Canvas;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.junit.Test;

public class InputSerializerTest {

	@Test
	public void tracksMouseInsideAndPositionWhileDraggingAndDropsKeysOnFocusLoss() {
		Canvas c = new Canvas();
		InputSerializer in = new InputSerializer();
		in.mouseEntered(new MouseEvent(c, MouseEvent.MOUSE_ENTERED, 0, 0, 1, 1, 0, false));
		assertTrue(in.getMouseInComponent());
		in.mouseDragged(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, 0, 0, 40, 50, 0, false));
		assertEquals(40, in.getMousePosition().x);
		in.mouseExited(new MouseEvent(c, MouseEvent.MOUSE_EXITED, 0, 0, 1, 1, 0, false));
		assertFalse(in.getMouseInComponent());
		// Enter, drag and exit all pass through the listeners, and the first polled event is the
		// enter.
		assertEquals(MouseEvent.MOUSE_ENTERED, in.poll().getID());

		in.focusGained(new FocusEvent(c, FocusEvent.FOCUS_GAINED));
		in.keyPressed(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_SPACE, ' '));
		assertTrue(in.hasFocus() && in.isKeyDown(KeyEvent.VK_SPACE));
		in.focusLost(new FocusEvent(c, FocusEvent.FOCUS_LOST));
		// Losing focus drops SPACE although no release was sent.
		assertFalse(in.hasFocus() || in.isKeyDown(KeyEvent.VK_SPACE));
	}
}
