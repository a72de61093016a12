/*
 * Tests the input collector that AWT listener calls feed. Held keys, focus and mouse position are
 * kept as state, and events are queued and returned by poll in arrival order. The second test has
 * one thread add events while the test thread drains them, and checks that each event is polled
 * exactly once.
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
	public void keysAreHeldUntilReleaseOrFocusLossAndEventsComeInOrder() {
		Canvas c = new Canvas();
		InputSerializer in = new InputSerializer();
		KeyEvent press = new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_A, 'a');
		MouseEvent move = new MouseEvent(c, MouseEvent.MOUSE_MOVED, 0, 0, 5, 6, 0, false);
		in.keyPressed(press);
		in.focusGained(new FocusEvent(c, FocusEvent.FOCUS_GAINED));
		in.mouseMoved(move);
		assertTrue(in.isKeyDown(KeyEvent.VK_A));
		assertTrue(in.hasFocus());
		assertEquals(5, in.getMousePosition().x);
		// Only the press and the move come back, so the focus event is not queued; the third poll
		// finds the queue empty and returns null.
		assertSame(press, in.poll());
		assertSame(move, in.poll());
		assertNull(in.poll());

		in.keyReleased(new KeyEvent(c, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
		assertFalse(in.isKeyDown(KeyEvent.VK_A));

		in.keyPressed(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_D, 'd'));
		// Losing focus clears D even though no release arrived, so a key held as the window loses
		// focus does not stay down.
		in.focusLost(new FocusEvent(c, FocusEvent.FOCUS_LOST));
		assertFalse(in.isKeyDown(KeyEvent.VK_D));
		assertFalse(in.hasFocus());
	}

	@Test(timeout = 60000)
	public void pollWhileTheEventThreadAddsLosesNothing() throws Exception {
		// AWT accepts a KEY_TYPED event only with VK_UNDEFINED as its key code; the character
		// carries the key.
		KeyEvent typed = new KeyEvent(new Canvas(), KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'a');
		int n = 100000;
		// each fresh queue grows while it is drained, where an unguarded poll loses or breaks it
		for (int round = 0; round < 20; round++) {
			InputSerializer in = new InputSerializer();
			Thread events = new Thread(() -> {
				for (int i = 0; i < n; i++) in.keyTyped(typed);
			});
			events.start();
			int polled = 0;
			for (boolean done = false; !done; ) {
				// done is read before the drain, so after the thread has ended one more full drain
				// still runs and collects its last events.
				done = !events.isAlive();
				while (in.poll() != null) polled++;
			}
			// A lost or doubled event makes the count differ from n.
			assertEquals(n, polled);
		}
	}
}
