/*
 * Hosts the canvas in an applet: init fills the BorderLayout centre with it, and the applet's
 * start and stop run and halt its loop thread.
 */
package net.quasanix;

import java.applet.Applet;
import java.awt.BorderLayout;

public class BaseApplet extends Applet {
    private static final long serialVersionUID = 1L;
    
    private BaseComponent baseComponent = new BaseComponent();

    @Override
    public void init() {
        setLayout(new BorderLayout());
        add(baseComponent, BorderLayout.CENTER);
    }

    @Override
    public void start() {
      baseComponent.start();
    }

    @Override
    public void stop() {
      baseComponent.stop();
    }
  }
