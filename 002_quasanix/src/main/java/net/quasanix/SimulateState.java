/*
 * Each step drains queued input, switching to edit mode on a space press, then, only while
 * focused, advances the rig by integration, gravity, up to ten rounds of floor clamping and strut
 * solving, and a final clamp; draw renders floor and struts centred on screen.
 */
package net.quasanix;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;

import net.quasanix.vector.Vector;

public class SimulateState implements GameState {
	BaseComponent bc;
	public SimulateState(BaseComponent bc) {
		this.bc = bc;
	}

	public void step() {
		InputEvent e = null;
		while((e = bc.input.poll()) != null) {
			if (e instanceof KeyEvent) {
				KeyEvent ke = (KeyEvent)e;
				if (ke.getKeyCode() == KeyEvent.VK_SPACE && ke.getID() == KeyEvent.KEY_PRESSED) {
					bc.setState(BaseComponent.State.EDIT);
				}
			}
		}
		
		// Without focus the simulation freezes, though input is still drained.
		if (!bc.hasFocus()) return;
		
		bc.rig.integrate();

		// apply gravity to all points
		for (Rig.AttachmentPoint p : bc.rig.points) {
			// World y points up, so gravity lowers y.
			p.pos.y -= 0.5 * BaseComponent.dt*BaseComponent.dt * bc.gravity;
		}
		
		// iteratively resolve floor collisions and strut constraints
		for (int i=0; i<10; ++i) {
			for (Rig.AttachmentPoint p : bc.rig.points) {
				if (p.pos.y < bc.floor) {
					p.pos.y = bc.floor;
					float vx = p.pos.x - p.old.x;
					// Moving old.x toward pos.x by at most 0.001 damps horizontal speed as
					// friction: vx 0.005 becomes 0.004.
					p.old.x += Math.abs(vx) < 0.001f ? vx : Math.copySign(0.001f, vx);
				}
			}

			// Stops early once total strut error falls below 0.001.
			if (bc.rig.enforceConstraints() < 0.001f)
				break;
		}
		
		// Strut solving can push points back under the floor.
		for (Rig.AttachmentPoint p : bc.rig.points) {
			if (p.pos.y < bc.floor) {
				p.pos.y = bc.floor;
			}
		}
	}

	public void draw() {
		bc.g.clearRect(0, 0, bc.WIDTH, bc.HEIGHT);
		
		AffineTransform old = bc.g.getTransform();
		bc.g.translate(bc.WIDTH/2, bc.HEIGHT/2);

		bc.g.setColor(Color.GRAY);
		bc.g.fillRect(-bc.WIDTH/2, -bc.floor * bc.scaling, bc.WIDTH, bc.HEIGHT);
	
		bc.g.setColor(Color.WHITE);
		// Negative y scale flips world y-up to screen y-down.
		Vector.vec2 scaler = new Vector.vec2(bc.scaling, -bc.scaling);
		for (Rig.Strut s : bc.rig.struts) {
			Vector.vec2 a = Vector.mul(bc.rig.points.get(s.begin).pos, scaler);
			Vector.vec2 b = Vector.mul(bc.rig.points.get(s.end).pos, scaler);
			bc.g.drawLine((int)a.x, (int)a.y, (int)b.x, (int)b.y);
		}
		
		bc.g.setTransform(old);

	}
}
