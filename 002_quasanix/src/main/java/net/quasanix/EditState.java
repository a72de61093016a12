/*
 * Edit mode: draws the dot grid, ground, blueprint connections and a toolbar, and feeds queued
 * input either to the toolbar, to the space-key switch into simulation, or to the active tool.
 * Tools are kept in a TreeMap in enum order, which sets both their toolbar slots and how a click
 * index maps back to a tool.
 */
package net.quasanix;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.util.Map;
import java.util.TreeMap;

public class EditState implements GameState {
	public BaseComponent bc;
	
	enum ToolName {
		EDIT,
		CONNECTION,
	}
	
	Map<ToolName, Tool> tools = new TreeMap<>();
	ToolName currentTool = null;
	
	int symbolsize = 32;
	Point toolbarpos = null;
	
	public EditState(BaseComponent bc) {
		this.bc = bc;
		// 480-32-20 = 428 at the start. step sets y again from the current HEIGHT, so the toolbar
		// stays at the bottom left after a resize.
		toolbarpos = new Point(20, bc.HEIGHT-symbolsize-20);
		
		tools.put(ToolName.EDIT, new EditTool(this));
		tools.put(ToolName.CONNECTION, new ConnectionTool(this));		
		setTool(ToolName.CONNECTION);
	}
	
	/**
	 * Calls deinit on the old tool before init on the new one, so each tool restores the cursor it
	 * saved.
	 */
	private void setTool(ToolName t) {
		if (currentTool != null) {
			tools.get(currentTool).deinit();
		}
		currentTool = t;
		if (currentTool != null) {
			tools.get(currentTool).init();
		}
	}
	
	@Override
	public void step() {		
		toolbarpos.y = bc.HEIGHT-symbolsize-20;
		tools.get(currentTool).step();

		InputEvent e = null;
		
		// Drains every queued event each step; toolbar clicks are consumed and the rest go to the
		// current tool.
		while ((e = bc.input.poll()) != null) {
			if (e instanceof KeyEvent) {
				KeyEvent ke = (KeyEvent) e;
				if (ke.getKeyCode() == KeyEvent.VK_SPACE && ke.getID() == KeyEvent.KEY_PRESSED) {
					// The rig is built now so it is ready when the loop applies the state change
					// after this frame.
					bc.rig = bc.blueprint.getRig();
					bc.setState(BaseComponent.State.SIMULATE);
				}
			}
			if (e instanceof MouseEvent) {
				MouseEvent me = (MouseEvent) e;
				if (me.getID() == MouseEvent.MOUSE_PRESSED && me.getButton() == MouseEvent.BUTTON1) {
					Point point = me.getPoint();
					if (point.y > toolbarpos.y && point.y < toolbarpos.y+symbolsize) {
						int toolindex = (point.x - toolbarpos.x)/symbolsize;
						// Checking point.x >= toolbarpos.x is needed because truncation maps x =
						// 10 to (10-20)/32 = 0; x = 60 gives 40/32 = 1, the connection tool.
						if (point.x >= toolbarpos.x && toolindex < tools.size()) {
							setTool((ToolName) tools.keySet().toArray()[toolindex]);
						}
						continue;
					}
				}
			}
			
			tools.get(currentTool).processEvent(e);
		}
		
		if (!bc.hasFocus()) return;
		
	}

	@Override
	public void draw() {
		
		// Painted in raw pixel coordinates before the translation; the grey band below starts at
		// -floor*scaling = 160 pixels under the centre.
		bc.g.drawImage(bc.dots, 0, 0, null);
		AffineTransform old = bc.g.getTransform();
		bc.g.translate(bc.WIDTH/2, bc.HEIGHT/2);
		bc.g.setColor(Color.GRAY);
		bc.g.fillRect(-bc.WIDTH/2, -bc.floor * bc.scaling, bc.WIDTH, bc.HEIGHT);
		
		bc.g.setColor(Color.BLACK);
		
		// Draw connections
		bc.g.setColor(Color.WHITE);
		for (int i = 0;i < bc.blueprint.connections.size();i++) {
			int p1x = bc.scaling * bc.blueprint.connections.get(i).begin.x;
			int p1y = bc.scaling * bc.blueprint.connections.get(i).begin.y;
			int p2x = bc.scaling * bc.blueprint.connections.get(i).end.x;
			int p2y = bc.scaling * bc.blueprint.connections.get(i).end.y;
			bc.g.drawLine(p1x, p1y, p2x, p2y);
			bc.g.fillOval(p1x - bc.pointradius, p1y - bc.pointradius, 2 * bc.pointradius + 1,  2 * bc.pointradius + 1);
			bc.g.fillOval(p2x - bc.pointradius, p2y - bc.pointradius, 2 * bc.pointradius + 1,  2 * bc.pointradius + 1);
		}
		
		tools.get(currentTool).draw();
		
		// The old transform is restored so the toolbar is drawn in the same pixel coordinates that
		// step uses for its hit test.
		bc.g.setTransform(old);
		
		Point pos = new Point(toolbarpos);
		for (ToolName t : tools.keySet()) {
			tools.get(t).drawSymbol(pos.x, pos.y, symbolsize, symbolsize);
			if (t == currentTool) {
				bc.g.setColor(Color.WHITE);
				bc.g.drawRect(pos.x, pos.y, symbolsize, symbolsize);
			}
			pos.x += symbolsize;
		}
			
	}
}
