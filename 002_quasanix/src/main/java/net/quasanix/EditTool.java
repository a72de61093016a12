/*
 * Highlights the connection nearest the mouse and deletes it on right-click. step measures, in
 * grid units with y up, the distance from the mouse to each connection segment and keeps the
 * nearest index if it is within one cell; processEvent removes that index; draw outlines it in
 * orange. EditState calls step before handling events, so the index matches the current connection
 * list.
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

import net.quasanix.vector.Geometry;
import net.quasanix.vector.Vector;

public class EditTool implements Tool {
	EditState es = null;
    Cursor cursor;
    Cursor prevCursor;
    BufferedImage cursorImg;
    /**
     * Index into blueprint.connections, or -1 when nothing is near enough.
     */
    int selectedline = -1;

	public EditTool(EditState es) {
		this.es = es;
        cursorImg = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = (Graphics2D) cursorImg.getGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setStroke(new BasicStroke(2.0f));		
		g.setColor(Color.WHITE);
		g.drawLine(1, 1, 14, 6);
		g.drawLine(1, 1, 6, 14);
		g.drawLine(11, 9, 14, 6);
		g.drawLine(9, 11, 6, 14);
		g.drawLine(11, 9, 15, 13);
		g.drawLine(9, 11, 13, 15);
		g.drawLine(13, 15, 15, 13);
        cursor = Toolkit.getDefaultToolkit().createCustomCursor(cursorImg, new Point(1, 1), "Pointer");
	}
	
	@Override
	public void init() {
		prevCursor = es.bc.getCursor();
		es.bc.setCursor(es.bc.transparentCursor);
	}

	@Override
	public void processEvent(InputEvent e) {
		if (e instanceof MouseEvent) {
			MouseEvent me = (MouseEvent) e;
			if (me.getID() == MouseEvent.MOUSE_PRESSED && me.getButton() == MouseEvent.BUTTON3) {
				if (selectedline >= 0) {
					es.bc.blueprint.removeConnection(selectedline);
					// Indices after the removed one shift down, so the selection is cleared rather
					// than left pointing at another line.
					selectedline = -1;
				}
			}
		}
	}

	@Override
	public void step() {
		if (es.bc.input.getMouseInComponent()) {
			Vector.vec2 pos = new Vector.vec2();
			// Converting to grid units with y up matches the flipped endpoints below, so distances
			// are in cells.
			pos.x = (float) es.bc.mousepoint.x / es.bc.scaling;
			pos.y = (float) -es.bc.mousepoint.y / es.bc.scaling;

			// Starting far above any cell distance means an empty list leaves minindex at -1 and
			// mindist too large to select.
			float mindist = 1000000.0f;
			int minindex = -1;
			for (int i = 0;i < es.bc.blueprint.connections.size();i++) {
				BluePrint.Connection c = es.bc.blueprint.connections.get(i);
				Vector.vec2 begin = new Vector.vec2(c.begin.x, -c.begin.y);
				Vector.vec2 end = new Vector.vec2(c.end.x, -c.end.y);
				float s = Geometry.closestParam(begin, Vector.sub(end, begin), pos);
				
				// Clamping to [0,1] keeps the nearest point on the segment: a value of 1.7 becomes
				// 1, putting close at end.
				if (s <= 0.0f) {
					s = 0.0f;
				} else if (s >= 1.0f) {
					s = 1.0f;
				}
				Vector.vec2 close = Vector.add(Vector.mul(1.0f - s, begin), Vector.mul(s, end));
				float dist = Vector.distance(close, pos);

				if (dist < mindist) {
					mindist = dist;
					minindex = i;
				}
			}
			// Selects only within one cell, which is 32 pixels at the default scaling.
			if (mindist < 1.0f) {
				selectedline = minindex;
			} else {
				selectedline = -1;
			}
		} else {
	    	selectedline = -1;
		}
	}

	@Override
	public void draw() {
		if (es.bc.input.getMouseInComponent()) {
	        int x = es.bc.mousepoint.x;
	        int y = es.bc.mousepoint.y;
	        // Offset by 1 so the arrow tip drawn at (1,1) sits at the mouse.
	        es.bc.g.drawImage(cursorImg, x - 1, y - 1, null);
	        
	        if (selectedline >= 0) {
				Point begin = es.bc.blueprint.connections.get(selectedline).begin;
				Point end = es.bc.blueprint.connections.get(selectedline).end;
	        	es.bc.g.setColor(Color.ORANGE);
	    		es.bc.g.drawLine(es.bc.scaling * begin.x, es.bc.scaling * begin.y, es.bc.scaling * end.x, es.bc.scaling * end.y);
	    		es.bc.g.fillOval(es.bc.scaling * begin.x - es.bc.pointradius, es.bc.scaling * begin.y - es.bc.pointradius, 2 * es.bc.pointradius + 1,  2 * es.bc.pointradius + 1);
	    		es.bc.g.fillOval(es.bc.scaling * end.x - es.bc.pointradius, es.bc.scaling * end.y - es.bc.pointradius, 2 * es.bc.pointradius + 1,  2 * es.bc.pointradius + 1);
	        }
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
	}

}
