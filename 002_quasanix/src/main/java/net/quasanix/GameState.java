/*
 * Mode run by the loop, which calls step and then draw.
 */
package net.quasanix;

public interface GameState {
	public void step();
	public void draw();
}
