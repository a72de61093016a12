/*
 * Runs a fixed-rate game loop on its own thread on a Canvas scaled up by SCALE. Each tick, step
 * reads held keys and queued events from the InputSerializer to rotate and pan the camera. When
 * time allows, draw renders the Map into the Screen's image, and display blits that image into a
 * double-buffered strategy. start spawns the loop thread, and stop clears the volatile flag and
 * joins it. Pressing space regenerates the map with a fresh seed.
 */
package net.quasanix;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferStrategy;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class PrototypeComponent extends Canvas implements Runnable {
    private static final long serialVersionUID = 1L;

    private static final int SCALE = 3;
    private static final int FPS = 30;

    // current version of the prototype
    private static final double VERSION = 0.05;

    /**
     * Volatile so the loop thread sees the flag cleared by stop on another thread.
     */
    private volatile boolean running;

    private Thread thread;

    public InputSerializer input;
    /**
     * Tick length in nanoseconds: 1,000,000,000 / 30 = 33,333,333 ns.
     */
    private static long interval = 1000L * 1000000 / FPS;
    private long lastUpdate;
    private long nextUpdate;

    private Screen screen;
    private BufferStrategy bufstrat = null;

    private Map map;
    private VoxelObject vobj;
    private double offx = 0.0;
    private double offy = 0.0;
    /**
     * Added to the pan offsets in draw, so zero offsets centre the view on map position 512,512.
     */
    private double moffx = 512.0;
    private double moffy = 512.0;
    private double alpha = 0.0;
    private double beta = 0.0;
    private Point mouseDownPos = new Point();

    PrototypeComponent() {
        Dimension dim = new Dimension(Screen.WIDTH*SCALE, Screen.HEIGHT*SCALE);
        setSize(dim);
        setPreferredSize(dim);
        setMinimumSize(dim);
        setMaximumSize(dim);

        input = new InputSerializer();
        addKeyListener(input);
        addMouseListener(input);
        addMouseMotionListener(input);
        addFocusListener(input);

        screen = new Screen();
        map = new Map((int)(Math.random()*1000000));
        vobj = new VoxelObject();
        // Builds a hollow sphere shell: the points at distance in (9,10] from the origin. Hue
        // follows i, so i=-10 gives hue 0 and i=10 gives hue 0.5.
        for (int i = -10; i<=10; i++) {
            for (int j = -10; j<=10; j++) {
                for (int k = -10; k<=10; k++) {
                    double r = Math.sqrt(i*i+j*j+k*k);
                    if ((r<=10.0) && (r>9.0)) {
                        vobj.addVoxel(i,j,k,Color.HSBtoRGB((i+10)/40.0f, 1.0f, 1.0f));
                    }
                }

            }
        }
    }

    private void init() {
        // Reseeds from the clock, so each space press yields a different map from the
        // constructor's random seed.
        map.setSeed((int)System.nanoTime());
        map.generate();
    }


    private void step() {
        // rotate camera
        if (input.isKeyDown(KeyEvent.VK_A)) alpha+=0.02;
        if (input.isKeyDown(KeyEvent.VK_D)) alpha-=0.02;
        // W raises beta only while it is negative, so beta stays below 0.02.
        if (input.isKeyDown(KeyEvent.VK_W) && (beta<0)) beta+=0.02;
        // The lower clamp sits 0.0001 above -π/2, which keeps cos(beta) nonzero for the divisions
        // in panning and map drawing.
        if (input.isKeyDown(KeyEvent.VK_S) && (beta>-Math.PI/2)) beta=Math.max(beta-0.02,-1.5706963267948966);

        // respond to the newest user events
        InputEvent e;
        // loop over all new events
        while ((e = input.poll()) != null) {
            if (e instanceof KeyEvent) {
                KeyEvent ke = (KeyEvent) e;

                if (ke.getKeyCode() == KeyEvent.VK_SPACE && ke.getID() == KeyEvent.KEY_PRESSED) {
                    init();
                }

            } else if (e instanceof MouseEvent) {
                MouseEvent me = (MouseEvent) e;

                // A right-button press records the anchor that later drags measure from.
                if ((me.getID() == MouseEvent.MOUSE_PRESSED) && (((me.getModifiersEx()&InputEvent.BUTTON3_DOWN_MASK) != 0))) {
                    mouseDownPos = me.getPoint();
                }

                if ((me.getID() == MouseEvent.MOUSE_DRAGGED) && (((me.getModifiersEx()&InputEvent.BUTTON3_DOWN_MASK) != 0))) {
                    // Panning divides by cos(beta), so it is skipped when the view is almost
                    // straight down.
                    if (Math.cos(beta)>0.001) {
                        // The drag delta is divided by SCALE to get Screen pixels, then rotated by
                        // alpha into map axes. The vertical part is stretched by 1/cos(beta) to
                        // undo the tilt's foreshortening. The anchor then moves to the current
                        // point, so each event applies only the newest delta.
                        offx-= Math.cos(alpha) * (me.getX()-mouseDownPos.x)/SCALE - Math.sin(alpha)/Math.cos(beta) * (me.getY()-mouseDownPos.y)/SCALE;
                        offy-= Math.sin(alpha) * (me.getX()-mouseDownPos.x)/SCALE + Math.cos(alpha)/Math.cos(beta) * (me.getY()-mouseDownPos.y)/SCALE;
                        mouseDownPos = me.getPoint();
                    }
                }

            }
        }
    }

    private void draw() {
        screen.clear();
        screen.draw(map, offx+moffx, offy+moffy, alpha, beta);
    }

    private void display() {
        // Created lazily on the loop thread, because the canvas must already be displayable when
        // createBufferStrategy is called.
        if (bufstrat == null) {
            // create an alternating buffer strategy
            createBufferStrategy(2);
            bufstrat = getBufferStrategy();
        }

        Graphics g = bufstrat.getDrawGraphics();

        // Fill whole screen
        g.drawImage(screen.img,  0, 0, Screen.WIDTH*SCALE, Screen.HEIGHT*SCALE, null);

        // Draw info
        g.setColor(Color.WHITE);
        g.drawString("version "+VERSION,2,12);

        // free memory and presentation graphics resources
        g.dispose();
        bufstrat.show();
    }

    public synchronized void start() {
        if (running) return;
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    public synchronized void stop() {
        if (!running) return;
        running = false;
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void run() {
        lastUpdate = System.nanoTime();
        nextUpdate = lastUpdate + interval;
        long fpscount = 0;
        long fpstime = lastUpdate;
        init();
        while(running) {
            // wait until the interval time has passed
            long now = System.nanoTime();
            if (now < nextUpdate) {
                // Sleeps half the remaining time in milliseconds, then checks again. With 20 ms
                // left it sleeps 10 ms. Below 2 ms the integer division gives 0, so the loop
                // spins.
                try { Thread.sleep((nextUpdate-now)/(2000L*1000)); } catch (InterruptedException e) {e.printStackTrace();}
            } else {
                // time for an update yet?
                step();
                nextUpdate += interval;

                // in case the system is to slow, doesn't draw every update
                if (now < nextUpdate) {
                    fpscount++;

                    // Prints the frames drawn in the last second. fpstime moves by exactly one
                    // second, so the report doesn't drift.
                    if (now-fpstime >= 1000L*1000000) {
                        System.out.println(fpscount);
                        fpscount = 0;
                        fpstime += 1000L*1000000;
                    }

                    draw();
                    display();
                }
            }
        }
    }
    public static void main(String[] args) {
        PrototypeComponent prototype = new PrototypeComponent();

        JFrame frame = new JFrame("Prototype");

        JPanel panel = new JPanel(new BorderLayout());

        panel.add(prototype, BorderLayout.CENTER);
        frame.setContentPane(panel);
        frame.pack();
        frame.setLocationRelativeTo(null); // center window
        frame.setResizable(false);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setVisible(true);

        // Started after the frame is visible, so the canvas can get its buffer strategy.
        prototype.start();
    }
}
