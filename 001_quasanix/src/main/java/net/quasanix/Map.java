/*
 * Builds a 1024 by 1024 terrain heightmap from Perlin noise and shades it into an RGB image.
 * generate fills the height and slope arrays in parallel row bands, then, single-threaded, casts
 * shadows into shadowmap and colours each pixel from slope, light and shadow. trace and the public
 * arrays need generate to have run first; setSeed only takes effect on the next generate.
 */
package net.quasanix;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class Map {
	
	public  static final int MAPSIZE = 1024;
	
	public int WIDTH;
	public int HEIGHT;
	private int SIZE;
	
	private PerlinNoise pn;
	public BufferedImage map;
	
	public double[] dx;
	public double[] dy;
	private double[] internalheight;
	public double[] height;
	public double[] shadowmap;
	
	public Map(int seed) {
		pn = new PerlinNoise(seed);
	}
	
	public void setSeed(int seed) {
		pn = new PerlinNoise(seed);
	}
	
	/**
	 * Marches from tmax down to t0 in unit steps and returns the first t, counting down, whose
	 * point lies below the terrain, or -1; off-map points are skipped.
	 */
	double trace( double [] start, double [] dir, double t0, double tmax) {
		double tres = -1.0;
		double h;
		
		int i, j;
		for(double t=tmax; t>=t0 ;t-= 1.0) {
			double [] pos = Vector3.add(start, Vector3.scal(dir, t));
			
			i = (int)pos[0];
			j = (int)pos[1];
			h = pos[2];
			
			if(i<0 || i>=WIDTH || j<0 || j>=HEIGHT) {
				// outside the map: keep tracing
			} else if( height[i+WIDTH*j] > h ) {
				tres=t; 
				break;
			}
		}
				
		return tres;
	}
	
	public void generate() {
		WIDTH  = MAPSIZE;
		HEIGHT = MAPSIZE;
		SIZE   = MAPSIZE * MAPSIZE;
		
		map = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		
		// prepare normals...
		dx = new double[SIZE];
		dy = new double[SIZE];
		internalheight = new double[SIZE];
		height = new double[SIZE];
		shadowmap = new double[SIZE];

		// Starts below any height so the first occluder written always wins the max.
		for(int i=0;i<SIZE;i++) {
			shadowmap[i] = -Double.MAX_VALUE;
		}
		
		
		long tstart = System.currentTimeMillis();
		
		
		int procs = Runtime.getRuntime().availableProcessors();
		
		class WorkerThread extends Thread {
			int xmin; int xmax;
			int ymin; int ymax;
			
			WorkerThread(int x0, int x1, int y0, int y1) {
				xmin = x0; xmax = x1;
				ymin = y0; ymax = y1;
			}
			
			@Override
			public void run() {
				
				// start with the perlin noise and generate basic map
				for(int i=xmin; i<xmax; i++)
				for(int j=ymin; j<ymax; j++) {
					internalheight[i+j*WIDTH] = worldFunction(i,j);
					// Sea cells keep their depth in internalheight for colouring, but height is
					// clamped to 0 so tracing and shadows see a flat water surface.
					height[i+j*WIDTH] = Math.max(0.0, internalheight[i+j*WIDTH]);
					// Central differences over one unit of the unclamped function, so slopes under
					// the sea follow the seabed.
					dx[i+j*WIDTH] = worldFunction(i+0.5,j  )-worldFunction(i-0.5,j  );
					dy[i+j*WIDTH] = worldFunction(i  ,j+0.5)-worldFunction(i  ,j-0.5);
				
				}
				
			}
		}
		
		// distribute work
		ArrayList<WorkerThread> workers = new ArrayList<WorkerThread>();
		for(int p=0; p<procs; p++) {
			// Integer division makes the bands cover every row exactly once: with 3 processors the
			// rows are 0-341, 341-682 and 682-1024.
			WorkerThread worker = new WorkerThread(0, WIDTH, p * HEIGHT / procs, (p+1) * HEIGHT / procs);
			worker.start();
			workers.add(worker);
		}
		// wait for completion
		try {
			for(WorkerThread w: workers)
				w.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		double [] tmplight = new double[3];
		tmplight[0] = 1.0;
		tmplight[1] = 1.5;
		tmplight[2] = 0.6;
		// scale so that the light direction has a z component of 1
		double [] light = Vector3.scal(tmplight, 1.0/tmplight[2]);
		double f = 0.5;
		// small offset for smooth shadows
		double [][] samples = new double[][] { {0,0}, {light[1],-light[0]}, {-light[1],light[0]} };
				
		// then cast shadows
		for(int i=0;i<WIDTH; i++)
		for(int j=0; j<HEIGHT; j++) {
			double h = height[i+WIDTH*j];
			// Projects this cell's height away from the light onto ground at heights h to h-3 and
			// at two sideways offsets, recording the tallest occluder per target cell. Example:
			// i=j=100, h=10, k=0 lands on (83, 75).
			for(int k=0;k<4; k++) {
				double t = h - k;
				for(int l=0; l<samples.length; l++) {
					int x = (int)(i + f*samples[l][0] - t * light[0]);
					int y = (int)(j + f*samples[l][1] - t * light[1]);
					
					if(x<0 || x>=WIDTH || y<0 || y>=HEIGHT)
						continue;
					
					if(shadowmap[x + WIDTH*y] < h)
						shadowmap[x + WIDTH*y] = h;
				}
			}
		}
		
		double [] nlight = Vector3.normalize(light);
		
		double normal[] = new double[3];
		double start[] = new double[3];
		
		for(int i=0;i<WIDTH; i++)
		for(int j=0; j<HEIGHT; j++) {
			
			start[0] = i; start[1] = j;
			start[2] = height[i+j*WIDTH];
			
			// simple shadow
			double shadow = 1;
			double h = height[i+WIDTH*j];
			double t = h;
			int x = (int)(i - t * light[0]);
			int y = (int)(j - t * light[1]);
			
			// The pixel looks up the same offset it would have been written to; an occluder more
			// than 2 above h darkens it linearly, reaching 0.3 when the excess is 5. Example:
			// excess 4.5 over h gives hdiff 0.5 and shadow 0.65.
			if(x>=0 && x<WIDTH && y>=0 && y<HEIGHT && shadowmap[x + WIDTH*y] > (h + 2.0 * light[2]) ) {
				double hdiff = 0.2/light[2]*(shadowmap[x + WIDTH*y]-h-2.0*light[2]);
				shadow = 1.0 - 0.7*( hdiff<1.0 ? (hdiff>=0.0 ? hdiff : 0.0) : 1.0 );
			}
			
			int color = 0x010101;

			normal[0]=-dx[i+j*WIDTH];normal[1]=-dy[i+j*WIDTH];normal[2]=1.0;
			normal = Vector3.normalize(normal);
			double h1 = internalheight[i+j*WIDTH];
			double slope = Math.abs(dx[i+j*WIDTH])+Math.abs(dy[i+j*WIDTH]);
			double brightness = Vector3.dot(nlight, normal);
			// Both branches give 0.4 at a dot product of 0, so brightness is continuous, spanning
			// 0.1 to 1.0.
			brightness = brightness>0 ? 0.4+0.6*brightness : 0.1+0.3*(brightness+1);
			
			// Sea is blue fading with depth, floored at 0.1 from depth 90 on; beach needs both low
			// height and a gentle slope.
			if(h1<0) {
				// under sea
				color = 0x000001 * (int)(shadow * 255.0 * Math.max(1.0 + (h1)/100.0, 0.1));
			} else if(h1<0.2 && slope<0.15) {
				// Normalised to 0..1: green grows with h1 squared while the red-plus-green sand
				// fades, and their sum stays within 255 so green never carries into red.
				h1/=0.2;
				// on the beach (with smooth transition)
				color  = 0x000100 * (int)(shadow * 255.0 * (brightness) * h1 * h1);
				color += 0x010100 * (int)(shadow * 255.0 * (1.0 - h1*h1));
			} else {
				// land
				color = 0x000100 * (int)(shadow * 255.0 * brightness);
			}
		 
			if(color==0) color=0x010101; // avoid pure black pixels
			
			map.setRGB(i, j, color);
		}
		
		long tend = System.currentTimeMillis();
		// Elapsed generation time in seconds.
		System.out.println((tend-tstart)*0.001);
	}
	
	/**
	 * Cubic for |x| < 20 with slope 0.01 at 0 and slope 1 at ±20 (value 6.8), then linear, so
	 * values near sea level are squashed smoothly; s blends this with the unchanged x.
	 */
	private double flattener(double x, double s) {
		double r = 20.0;
		double slope = 0.01;
		double a = (1.0-slope)/(3.0*r*r);
		double b = slope;
		double res;
		
		if( x < r && x>-r)
			res = (a * x * x + b) * x;
		else if(x >= r)
			res = (x - r + (a * r * r + b) * r);
		else
			res = (x + r - (a * r * r + b) * r);
		
		return (1.0-s) * x + s * res;
	}
	
	/**
	 * Smoothstep: clamps to [a,b] and eases with 3x²-2x³ between.
	 */
	double softclamp( double x,double a,double b) {
		if(x<a) return a;
		if(x>b) return b;
		x = (x-a)/(b-a);
		double s = (-2*x+3)*x*x;
		return a+s*(b-a);
	}
	
	private double worldFunction(double i, double j) {
		
		double scale = 3.0;
		
		// Squared distance from the map centre (512, 512).
		double dist2 = (i - MAPSIZE * 0.5) * (i - MAPSIZE * 0.5) + (j - MAPSIZE * 0.5) * (j - MAPSIZE * 0.5);
		
		double acc = softclamp(1.0 + 2*pn.getNoise(0.005*i/scale+1.0,0.005*j/scale+1.0),0.0,1.0);
		
		double val = 60.0*pn.getPerlinNoise(0.009*i/scale, 0.009*j/scale, 0.45, 8, 2.0);
		// A Gaussian bump raising the centre by 50 net and sinking the edges toward -100; at
		// distance 360 it adds about 55, leaving -45.
		val = val + 150.0 * Math.exp(-0.00007 * dist2 / (scale*scale))  - 100.0;
		val = flattener(val, acc);
		// Overall factor of 0.63.
		val = 0.7 * (0.3 * val) * scale;
				
		return val;
	}

}
