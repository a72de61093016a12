/*
 * Runs a fixed-rate loop on its own thread that snaps the mouse to a grid, steps the current
 * GameState, has it draw into an off-screen image, and copies that image to the canvas through a
 * triple buffer. The edit and simulate states share this component's public fields: blueprint,
 * rig, grid scaling, floor row, snapped point and the frame's Graphics2D. A state requested
 * through setState is switched in only after a frame is drawn, so each draw uses the state that
 * ran the step before it. A resize rebuilds the frame image and the dot grid at the new size.
 */
package net.quasanix;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.BufferStrategy;
import java.awt.image.BufferedImage;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class BaseComponent extends Canvas implements Runnable, ComponentListener {
	private static final long serialVersionUID = 1L;
	
	/**
	 * WIDTH and HEIGHT are the frame image size in pixels and change on resize; SCALE multiplies
	 * them for the on-screen size.
	 */
	public int SCALE = 1;
	public int WIDTH = 640;
	public int HEIGHT = 480;
	private static final int FPS = 60;
		
	private volatile boolean running;
	private Thread thread;
	
	public InputSerializer input;
	/**
	 * 1,000,000,000/60 truncates to 16,666,666 ns per update; dt is the matching step in seconds.
	 */
	private static long interval = 1000000000/FPS;
	public static double dt = 1.0/FPS;
	public double t = 0;
	private long lastUpdate, nextUpdate;
	private BufferStrategy bufstrat = null;
	public BufferedImage img, dots;

	public int pointradius = 3;
	public float gravity = 20.0f;
	/**
	 * Grid rows with y greater than -floor (5 here) form the ground band that EditState paints
	 * grey and ConnectionTool refuses points in.
	 */
	public int floor = -5;
	/**
	 * Mouse snapped to the nearest grid node, in grid units from the image centre with y pointing
	 * down; mousepoint holds the unsnapped pixel offset.
	 */
	public Point selectedpoint = new Point();
	public Point mousepoint = new Point();
	
	/**
	 * Pixels between grid nodes; grid coordinates times scaling give pixel offsets from the
	 * centre.
	 */
	public int scaling = 32;
	
	/**
	 * Replaced in draw each frame; states and tools paint the frame image through it.
	 */
	public Graphics2D g = null;
	public Cursor transparentCursor = null;

	boolean simulate = false;
	
	public BluePrint blueprint = new BluePrint();	
	public Rig rig = null;
	
	enum State {
		EDIT,
		SIMULATE
	}
	
	Map<State, GameState> states = new TreeMap<>(); 
	State currentState;
	State nextState;
	
	/**
	 * Only records the request; run applies it after the next drawn frame, so a state never
	 * changes in the middle of a step.
	 */
	public void setState(State s) {
		nextState = s;
	}
	
	BaseComponent() {
		Dimension size = new Dimension(WIDTH * SCALE, HEIGHT * SCALE);

		setPreferredSize(size);
		
		input = new InputSerializer();
		addComponentListener(this);
		addKeyListener(input);
		addMouseListener(input);
		addMouseMotionListener(input);
		addFocusListener(input);
		
		img = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);

		BufferedImage cursorImg = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		transparentCursor = Toolkit.getDefaultToolkit().createCustomCursor(
			cursorImg, new Point(1, 1), "Transparent");
		
		drawDots();
		
		currentState = State.EDIT;
		nextState = null;
		
		states.put(State.EDIT, new EditState(this));
		states.put(State.SIMULATE, new SimulateState(this));		
	}

	/**
	 * Draws the dot grid into a new dots image of the current WIDTH and HEIGHT.
	 */
	private void drawDots() {
		dots = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = (Graphics2D) dots.getGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setStroke(new BasicStroke(2.0f));
		g.clearRect(0, 0, WIDTH, HEIGHT);
		g.translate(WIDTH/2, HEIGHT/2);
		g.setColor(new Color(50,50,50));
		// At 640x480 with scaling 32, i runs from -10 to 10 and j from -7 to 7, spreading nodes
		// outward from the translated centre.
		for (int i = -WIDTH/(2 * scaling);i <= WIDTH/(2 * scaling);i++) {
			for (int j = -HEIGHT/(2 * scaling);j <= HEIGHT/(2 * scaling);j++) {
				// Each dot is 2*3+1 = 7 pixels wide, centred on its node.
				g.fillOval(scaling * i - pointradius, scaling * j - pointradius, 2 * pointradius + 1,  2 * pointradius + 1);
			}
		}
	}

	private void init() {
    }

    private void step() {
    	t += dt;
        Point mouse = new Point(input.getMousePosition());
        mouse.x -= WIDTH/2;
        mouse.y -= HEIGHT/2;
        mousepoint = new Point(mouse);
       
        // Adding half a cell away from zero before truncating division rounds to the nearest node:
        // x = 50 gives 66/32 = 2, x = -50 gives -66/32 = -2, x = 10 gives 26/32 = 0.
        mouse.x += mouse.x > 0 ? scaling/2 : -scaling/2;
        mouse.y += mouse.y > 0 ? scaling/2 : -scaling/2;
        selectedpoint.x = mouse.x/scaling;
        selectedpoint.y = mouse.y/scaling;
        
        states.get(currentState).step();
    }

	private void draw() {    
		g = (Graphics2D) img.getGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setStroke(new BasicStroke(2.0f));

		states.get(currentState).draw();
    }	
		
	private void display() {
        // Made on the first frame rather than in the constructor, because a buffer strategy can
        // only be created once the canvas is displayable.
        if (bufstrat == null) {
            createBufferStrategy(3);
            bufstrat = getBufferStrategy();
        }
        Graphics g = bufstrat.getDrawGraphics();
        // Stretches the frame image to the canvas size, WIDTH*SCALE by HEIGHT*SCALE.
        g.drawImage(img, 0, 0, WIDTH*SCALE, HEIGHT*SCALE, null);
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
			// Waits for the loop to leave its current iteration, so no step or draw runs after
			// stop returns.
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void run() {		
		lastUpdate = System.nanoTime();
		nextUpdate = lastUpdate + interval;
		long now = 0;
		long fpscount = 0;
		long fpstime = lastUpdate;
		
		init();
		
		while(running) {
			
			now = System.nanoTime();
			
			if (now < nextUpdate) {
				try {
					// Sleeps half the remaining time in milliseconds and then re-checks: 10 ms
					// left gives 10,000,000/2,000,000 = 5 ms.
					Thread.sleep((nextUpdate - now)/2000000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			
			step();
			
			// Advancing by a fixed interval keeps the step rate steady; if a step ran late, now is
			// still past nextUpdate and drawing is skipped so the next steps catch up.
			nextUpdate += interval;
			
			if (now < nextUpdate) {
				fpscount++;
				// Prints the number of drawn frames once per second.
				if (now - fpstime >= 1000000000) {
					System.out.println(fpscount);
					fpscount = 0;
					fpstime = now;
				}
				draw();
				display();
				
				if (nextState != null) {
					currentState = nextState;
					nextState = null;
				}
			}
		}	
	}
		
	public static void main(String[] args) { 
		BaseComponent prototype = new BaseComponent();
		JFrame frame = new JFrame("Physics!");
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(prototype, BorderLayout.CENTER);
		frame.setContentPane(panel);
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setResizable(true);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
		prototype.start();
	}

	@Override
	public void componentHidden(ComponentEvent e) {}

	@Override
	public void componentMoved(ComponentEvent e) {}

	@Override
	public void componentResized(ComponentEvent e) {
		// The dot grid and frame image are rebuilt at the new size, so drawing and the centre
		// offsets in step follow the window.
		WIDTH = e.getComponent().getWidth()/SCALE;
		HEIGHT = e.getComponent().getHeight()/SCALE;
		img = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB); 
		drawDots();
	}

	@Override
	public void componentShown(ComponentEvent e) {}

	@Override
	public Graphics2D getGraphics() {
		Graphics2D g = (Graphics2D) img.getGraphics();
		g.setClip(new Rectangle(0, 0, WIDTH, HEIGHT));
		return g;
	}    	
}
