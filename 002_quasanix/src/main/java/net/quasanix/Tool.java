package net.quasanix;

import java.awt.event.InputEvent;

/**
 * init comes before any other call and deinit comes last. In each frame step runs before draw.
 */
public interface Tool {

	/**
	 * Initialize the tool before first use.
	 */
	public void init();
	
	/**
	 * Process a single input event.
	 */
	public void processEvent(InputEvent event);
	
	/**
	 * Draw the tool itself after world was drawn.
	 */
	public void draw();
	
	/**
	 * Step physics of the current tool.
	 * This function should be called periodically before drawing.
	 */
	public void step();
	
	/**
	 * Draw symbol of the tool at position x, y, with a given size.
	 * Size indicates width/height of the symbol to be drawn.
	 */
	public void drawSymbol(int x, int y, int symbolSize, int borderSize);
	
	/**
	 * Deinitializes the tool before it will never be used again.
	 */
	public void deinit();
}
