/*
 * Turns AWT key, mouse and focus callbacks into one FIFO queue that a consumer drains with poll,
 * while also keeping which key codes are held, the last moved-to mouse point and the focus flag.
 * The listener methods and poll lock the same instance, so the queue is shared between the event
 * thread and the consumer. Focus changes are not queued; losing focus clears every key flag.
 */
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

public class InputSerializer implements KeyListener, MouseListener, MouseMotionListener, FocusListener {
	
	/**
	 * One flag per key code, so codes must lie in 0 to 65535.
	 */
	private boolean[] keys;
	private boolean focus;
	private Point mousePos;
	private Queue<InputEvent> events;
	
	public InputSerializer() {
		keys = new boolean[256*256];
		mousePos = new Point();
		events = new ArrayDeque<InputEvent>();
		
		for(int i=0;i<256*256;i++)
			keys[i] = false;
		focus = false;
	}
	
	/* nonevent stuff */
	public synchronized InputEvent poll() {
		// Returns null when no event is waiting.
		return events.poll();
	}
	
	public Point getMousePosition() { return mousePos; }
	public boolean hasFocus() { return focus; }
	
	public boolean isKeyDown(int code) {
		return keys[code];
	}
	
	/* Keyboard events */
	@Override
	public synchronized void keyPressed(KeyEvent e) {
		events.add(e);
		keys[e.getKeyCode()] = true;
	}

	@Override
	public synchronized void keyReleased(KeyEvent e) {
		events.add(e);
		keys[e.getKeyCode()] = false;
	}
	
	@Override
	public synchronized void keyTyped(KeyEvent e) {
		events.add(e);
	}
	
	/* mouse events */
	@Override
	public synchronized void mouseDragged(MouseEvent e) {
		events.add(e);
	}
	
	@Override
	public synchronized void mouseMoved(MouseEvent e) {
		events.add(e);
		// Only plain moves update the position; drags are queued but leave mousePos as it was.
		mousePos = e.getPoint();
	}
	
	@Override
	public synchronized void mouseClicked(MouseEvent e) {
		events.add(e);
	}

	@Override
	public synchronized void mouseEntered(MouseEvent e) {
		events.add(e);
	}

	@Override
	public synchronized void mouseExited(MouseEvent e) {
		events.add(e);
	}
	
	@Override
	public synchronized void mousePressed(MouseEvent e) {
		events.add(e);
	}

	@Override
	public synchronized void mouseReleased(MouseEvent e) {
		events.add(e);
	}
	
	/* focus events */
	@Override
	public synchronized void focusGained(FocusEvent e) {
		// only remember the focus, no event is queued
		focus = true;
	}
	
	@Override
	public synchronized void focusLost(FocusEvent e) {
		// we reset all keys if the component loses the focus
		for(int i=0;i<256*256;i++) {
			// Without this, a key released while the component lacks focus would stay marked down.
			keys[i] = false;
		}
		focus = false;
	}

}
