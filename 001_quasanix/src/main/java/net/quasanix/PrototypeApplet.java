/*
 * Applet that fills its border layout with one PrototypeComponent and forwards the browser's start
 * and stop calls to it.
 */
package net.quasanix;

import java.applet.Applet;
import java.awt.BorderLayout;

public class PrototypeApplet extends Applet {

	private static final long serialVersionUID = 1L;
	
	private PrototypeComponent prototypeComponent;
	
	public PrototypeApplet() {
		prototypeComponent = new PrototypeComponent();
	}
	
	@Override
	public void init() {
		setLayout(new BorderLayout());
		
		add(prototypeComponent, BorderLayout.CENTER);
	}
	
	@Override
	public void start() {
		prototypeComponent.start();
	}
	
	@Override
	public void stop() {
		prototypeComponent.stop();
	}

}
