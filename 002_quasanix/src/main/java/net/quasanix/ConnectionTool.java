/*
 * Builds connections from two clicks on grid nodes, showing the pending start and a preview line.
 * EditState calls init and deinit on tool switches, passes unconsumed input to processEvent, and
 * calls draw with the graphics translated to the image centre.
 */
package net.quasanix;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

public class ConnectionTool implements Tool {
	EditState es = null;
    Cursor cursor;
    Cursor prevCursor;
    BufferedImage cursorImg;
    
    Point startpoint = null;

	public ConnectionTool(EditState es) {
		this.es = es;
        cursorImg = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = (Graphics2D) cursorImg.getGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setStroke(new BasicStroke(2.0f));		
		g.setColor(Color.WHITE);
		g.drawLine(3, 3, 13, 13);
		g.fillOval(0, 0, 5, 5);
		g.fillOval(10, 10, 5, 5);
		
        cursor = Toolkit.getDefaultToolkit().createCustomCursor(cursorImg, new Point(1, 1), "Pointer");
	}
	
	@Override
	public void init() {
		// Saves the cursor to restore in deinit and hides the system cursor, since draw paints the
		// tool's own image at the mouse.
		prevCursor = es.bc.getCursor();
		es.bc.setCursor(es.bc.transparentCursor);
	}

	@Override
	public void processEvent(InputEvent e) {
		if (e instanceof MouseEvent) {
			MouseEvent me = (MouseEvent) e;
			if (me.getID() == MouseEvent.MOUSE_PRESSED && me.getButton() == MouseEvent.BUTTON1) {
				// Clicks on ground rows below the floor are ignored.
				if (es.bc.selectedpoint.y > -es.bc.floor) return;
				if (startpoint == null) {
					startpoint = new Point(es.bc.selectedpoint);
				} else {
					// Clicking the start node again cancels without adding a connection.
					if (!startpoint.equals(es.bc.selectedpoint)) {
						es.bc.blueprint.addConnection(startpoint, es.bc.selectedpoint);
					}
					startpoint = null;
				}
			}
		}
	}

	@Override
	public void step() {}

	@Override
	public void draw() {
		if (startpoint != null) {
			es.bc.g.setColor(Color.ORANGE);
			es.bc.g.drawLine(es.bc.scaling * startpoint.x, es.bc.scaling * startpoint.y, es.bc.scaling * es.bc.selectedpoint.x, es.bc.scaling * es.bc.selectedpoint.y);
			es.bc.g.fillOval(es.bc.scaling * startpoint.x - es.bc.pointradius, es.bc.scaling * startpoint.y - es.bc.pointradius, 2 * es.bc.pointradius + 1,  2 * es.bc.pointradius + 1);
		}
		if (es.bc.input.getMouseInComponent()) {
            int x = es.bc.mousepoint.x;
            int y = es.bc.mousepoint.y;
            // Offset by 3 so the start of the drawn line in the 16x16 image sits at the mouse.
            es.bc.g.drawImage(cursorImg, x - 3, y - 3, null);
		}
		// A white dot marks the node a click would use, only above the floor.
		if (es.bc.selectedpoint.y <= -es.bc.floor) {
			es.bc.g.setColor(Color.WHITE);
	        es.bc.g.fillOval(es.bc.scaling * es.bc.selectedpoint.x - es.bc.pointradius, es.bc.scaling * es.bc.selectedpoint.y - es.bc.pointradius, 2 * es.bc.pointradius,  2 * es.bc.pointradius);
		}
	}

	@Override
	public void drawSymbol(int x, int y, int width, int height) {
		// Adding 8 centres the 16-pixel image in a 32-pixel toolbar cell.
		es.bc.g.drawImage(cursorImg, x+8, y+8, null);
	}

	@Override
	public void deinit() {
		es.bc.setCursor(prevCursor);
		// Clearing the start means a half-made connection does not carry over when this tool is
		// chosen again.
		startpoint = null;
	}

}
