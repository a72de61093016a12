package net.quasanix;

import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Input handler that serializes events.
 * This class serves to serialize user events into a FIFO queue such that they
 * can be handled by the main program. This mechanism avoids having to deal with
 * multithreaded user interactions.
 * The class also stores keyboard/mouse state and allows for querying the current
 * status at any time. This guarantees that cross-frame input is handled correctly.
 * 
 */
public class InputSerializer implements KeyListener, MouseListener,
		MouseMotionListener, FocusListener {

	/**
	 * One flag per key code 0..65535. The key handlers and isKeyDown index it directly, so a code
	 * outside that range throws ArrayIndexOutOfBoundsException.
	 */
	private boolean[] keys = new boolean[65536]; // all supported keycodes for key state
	private boolean focus; // does the frame have user focus?
	private Point mousePos = new Point();
	private boolean inComponent = false; // is the mouse inside the frame?
	private Queue<InputEvent> events = new ArrayDeque<InputEvent>();
	
	public InputSerializer() {
		// initialize keys array
		for (int i=0; i<65536; ++i)
			keys[i] = false;
		
		focus = false;
	}
	
	/**
	 * Polls the oldest input event.
	 * @return Oldest input event queued that hasn't yet been polled.
	 */
	public synchronized InputEvent poll() {
		// Returns null once the queue is empty, which is how callers know to stop draining it.
		return events.poll();
	}
	
	/**
	 * Gets last seen mouse position from event.
	 * @return Last seen mouse position from event queue.
	 */
	public synchronized Point getMousePosition() {
		// Hands out the stored Point itself. The move handlers replace the reference rather than
		// alter it, so a caller that changes the returned point changes what others read until the
		// next motion event.
		return mousePos;
	}
	
	/**
	 * Answers if mouse is in frame.
	 * @return Is mouse inside the frame?
	 */
	public synchronized boolean getMouseInComponent() {
		return inComponent;
	}
	
	/**
	 * Answers if frame has user focus.
	 * @return Does the frame have input focus?
	 */
	public synchronized boolean hasFocus() {
		return focus;
	}
	
	/**
	 * Inquires keyboard state.
	 * @param code Code of key to check
	 * @return Is key pressed?
	 */
	public synchronized boolean isKeyDown(int code) {
		return keys[code];
	}

	// event handling and enqueueing

	public synchronized void keyPressed(KeyEvent e) {
		events.add(e);
		// Key state is set when the event is queued, not when it is polled, so isKeyDown can
		// already report a press that the main loop has not handled yet.
		keys[e.getKeyCode()] = true;
	}

	public synchronized void keyReleased(KeyEvent e) {
		events.add(e);
		keys[e.getKeyCode()] = false;
	}

	public synchronized void keyTyped(KeyEvent e) {
		events.add(e);
	}

	public synchronized void mouseDragged(MouseEvent e) {
		events.add(e);
		// Only motion and drag events update the position; clicks and presses are queued but leave
		// it unchanged.
		mousePos = e.getPoint();
	}

	public synchronized void mouseMoved(MouseEvent e) {
		events.add(e);
		mousePos = e.getPoint();
	}

	public synchronized void mouseClicked(MouseEvent e) {
		events.add(e);
	}

	public synchronized void mouseEntered(MouseEvent e) {
		inComponent = true;
		events.add(e);
	}

	public synchronized void mouseExited(MouseEvent e) {
		inComponent = false;
		events.add(e);
	}

	public synchronized void mousePressed(MouseEvent e) {
		events.add(e);
	}

	public synchronized void mouseReleased(MouseEvent e) {
		events.add(e);
	}

	public synchronized void focusGained(FocusEvent e) {
		// Focus changes only set the flag and are never queued, so poll never returns them.
		focus = true;
	}

	public synchronized void focusLost(FocusEvent e) {
		// Releases that happen while unfocused never reach this listener, so every key is cleared
		// here to stop keys from staying down.
		for (int i=0; i<65536; ++i)
			keys[i] = false;
		focus = false;
	}

}
