package net.quasanix;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Software renderer into a 240x180 image, which PrototypeComponent scales by SCALE on display.
 */
public class Screen {
    public static final int WIDTH = 240;
    public static final int HEIGHT = 180;
    private static final int PIXELS = WIDTH*HEIGHT;

    public BufferedImage img;
    int pixels[];
    double depthbuffer[];

    public Screen() {
        img = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        depthbuffer = new double[PIXELS];
        // pixels is the image's own backing array, so writes to it appear in img without a copy.
        pixels = ((DataBufferInt)img.getRaster().getDataBuffer()).getData();
    }

    public void clear() {
        for (int i = 0; i<PIXELS; i++) {
            pixels[i]= 0x000000;
            // Larger depth means nearer. Starting at -Double.MAX_VALUE lets the first point
            // written to a pixel pass the depth test.
            depthbuffer[i] = -Double.MAX_VALUE;
        }
    }

    /**
     * Eight offsets of ±0.25 around a voxel centre. Each voxel is plotted as eight points so it
     * can cover more than one pixel.
     */
    static final double subvoxels[][] = {{ 0.25, 0.25, 0.25},
                                         { 0.25, 0.25,-0.25},
                                         { 0.25,-0.25,-0.25},
                                         {-0.25,-0.25,-0.25},
                                         {-0.25,-0.25, 0.25},
                                         {-0.25, 0.25,-0.25},
                                         { 0.25,-0.25, 0.25},
                                         {-0.25, 0.25, 0.25}};



    /**
     * Rotates by alpha, then tilts by beta. The constants 120 and 90 are half of WIDTH and HEIGHT,
     * so the origin lands at the image centre.
     */
    public void draw(VoxelObject obj, double offx, double offy, double offz, double alpha, double beta) {


        int voxels = obj.voxelCol.size();

        // optimization
        double s1 = Math.sin(alpha);
        double c1 = Math.cos(alpha);
        double s2 = Math.sin(beta);
        double c2 = Math.cos(beta);

        for(int i = 0; i<voxels; i++) {

            // voxelPos holds three entries per voxel, so voxel i starts at 3*i.
            int i3 = 3*i;

            for(int k=0; k<subvoxels.length; k++) {

                double x = obj.voxelPos.get(i3)+subvoxels[k][0]-offy;
                double y = obj.voxelPos.get(i3+1)+subvoxels[k][1]-offx;
                double z = obj.voxelPos.get(i3+2)+subvoxels[k][2]+offz;

                int xt = (int) (x*s1+y*c1+120);
                if (xt>=0 && xt<WIDTH) {
                    double ys = x*c1-y*s1;
                    double d = -ys*s2+z*c2;
                    int yt = (int) (ys*c2+z*s2+90);

                    int xyindex = xt + yt*WIDTH;
                    // yt is range-checked before xyindex is used, so an out-of-range row never
                    // touches the arrays.
                    if ((yt>=0) && (yt<HEIGHT) && (depthbuffer[xyindex]<d)) {
                        pixels[xyindex] = obj.voxelCol.get(i);
                        depthbuffer[xyindex] = d;
                    }
                }
            }
        }
    }

    /**
     * Draws map cells as vertical columns that write only pixels still black, so a column drawn
     * earlier hides later ones. depthbuffer is written here but never tested. A map colour of
     * 0x000000 leaves its pixels writable.
     */
    public void draw(Map mapobj, double offx, double offy, double alpha, double beta) {

        // optimization
        double s1 = Math.sin(alpha);
        double c1 = Math.cos(alpha);
        double s2 = Math.sin(beta);
        double c2 = Math.cos(beta);

        // deltadepth (equivalent to 1 in y-axis)
        double dinc = (s2<0.1 && s2>-0.1) ? 0.0 : (c2/s2);


        int [] source = ((DataBufferInt)mapobj.map.getRaster().getDataBuffer()).getData();
        double [] height = mapobj.height;
        int MAPWIDTH = mapobj.WIDTH;
        int MAPHEIGHT = mapobj.HEIGHT;

        // Order does not matter
        double[][] signs = {{1.0,2.0},{-1.0,2.0},{-1.0,-1.0},{1.0,-1.0}};  // signs of the world coordinates corner vecotrs
        double[][] corners = new double[4][2]; // where's corner in world coords?

        // find where the corners of the viewport are
        int top = 0; // negative
        int bottom = 0; // positive
        int left = 0; // negative
        int right = 0; // positive

        // Maps the screen corners back to map coordinates. The division by c2 relies on beta
        // staying above -PI/2.
        corners[0][0] = s1*signs[0][0]*WIDTH/2.0+c1/c2*signs[0][1]*HEIGHT/2.0 + offy;
        corners[0][1] = c1*signs[0][0]*WIDTH/2.0-s1/c2*signs[0][1]*HEIGHT/2.0 + offx;

        double imin = corners[0][0];
        double imax = corners[0][0];
        double jmin = corners[0][1];
        double jmax = corners[0][1];

        // left, right, top and bottom become the indices of the extreme corners. On a tie the
        // earlier corner wins.
        for (int k = 1; k<4; k++) {
            corners[k][0] = s1*signs[k][0]*WIDTH/2.0+c1/c2*signs[k][1]*HEIGHT/2.0 + offy;
            corners[k][1] = c1*signs[k][0]*WIDTH/2.0-s1/c2*signs[k][1]*HEIGHT/2.0 + offx;

            if (corners[k][0] < corners[left][0]) {
                imin = corners[k][0];
                left = k;
            }
            if (corners[k][0] > corners[right][0]) {
                imax = corners[k][0];
                right = k;
            }
            if (corners[k][1] < corners[top][1]) {
                jmin = corners[k][1];
                top = k;
            }
            if (corners[k][1] > corners[bottom][1]) {
                jmax = corners[k][1];
                bottom = k;
            }
        }

        // where are the connection lines where the loop stops when go to right
        double a1 = 0;
        double b1left = 1000000000;
        double b1right = -1000000000;
        double a2 = 0;
        double b2left = 1000000000;
        double b2right = -1000000000;

        // useless corners shouldn't be omitted!
        if (Math.abs(corners[right][1]-corners[bottom][1])>1.0 && Math.abs(corners[left][0]-corners[bottom][0])>1.0) {

            // parameters of linear equations to limit for loop run where it goes right: x_screen = a*y_screen+b
            a1 = (corners[right][0]-corners[bottom][0])/(corners[right][1]-corners[bottom][1]);
            b1left = corners[bottom][0]-a1*corners[bottom][1];
            b1right = corners[top][0]-a1*corners[top][1];

            a2 = (corners[left][0]-corners[bottom][0])/(corners[left][1]-corners[bottom][1]);
            b2left = corners[top][0]-a2*corners[top][1];
            b2right = corners[bottom][0]-a2*corners[bottom][1];

        }


        // insert correct limits
        imin = Math.max(imin,0.0);
        // Clamped to the map. The +1 on the maxima lets truncation to int still reach the last
        // partly visible cell.
        imax = Math.min(imax+1,MAPWIDTH-1);
        jmin = Math.max(jmin,0.0);
        jmax = Math.min(jmax+1,MAPHEIGHT-1);
        // A view wholly off the map leaves an empty range, and nothing is drawn.
        if (imin>imax || jmin>jmax) return;

        // check direction (to get diagonal pattern)
        int ibegin = (int) imin; // the small x limit of map
        int jbegin = (int) jmin; // the small y limit of map
        int iend = (int) imax; // the large x limit of map
        int jend  =(int) jmax; // the large y limit of map
        int idir  = 1;
        int jdir = 1;


        // Swapping begin and end sets the traversal direction from the view angle. Since columns
        // fill only black pixels, cells visited first occlude later ones.
        if (c1>0) { // the x position increases with y when going right
            int tmp = ibegin; ibegin = iend; iend = tmp;
        }
        if (s1<0) { // the y position increases with y when going right
            int tmp = jbegin; jbegin = jend; jend = tmp;
        }

        //offx,offy into map coordinates
        ibegin -= offy;
        iend -= offy;
        jbegin -= offx;
        jend -= offx;

        if (jbegin>jend) {
            jdir = -1;
        }
        if (ibegin>iend) {
            idir = -1;
        }
        // End becomes exclusive, one step past the last cell, so the != loop tests stop in either
        // direction.
        iend = iend + idir; // drawring goes to the next pixel bigger (iend smaller) than the most left visible pixel
        jend = jend + jdir;

        // external loop from bottom input jbegin to top
        // internal loop from right  iend to left  ibegin
        for(int j = jbegin; j!=jend; j+=jdir) {
            // calculate new limits
            double a1base = a1*(j+offx);
            double a2base = a2*(j+offx);

            // int so the largest
            int rightb = (int) (((a1base+b1right>a2base+b2right) ? (a1base+b1right) : (a2base+b2right)) - offy) - 2;
            int leftb = (int) (((a1base+b1left<a2base+b2left) ? (a1base+b1left) : (a2base+b2left)) - offy) + 2;

            // Both ends are clamped into [rightb, leftb].
            int ibeginl = (ibegin<rightb) ? rightb : ibegin; ibeginl = (ibeginl>leftb) ? leftb : ibeginl;
            int iendl  = (iend<rightb) ? rightb : iend; iendl = (iendl>leftb) ? leftb : iendl;

            // check wether the line is not skippable
            if (idir*(iendl-ibeginl)>0) {
                // translate world y coordinate in map system to index (integral parts). base for drawring in the line
                int baseindex =(int)offy + MAPWIDTH*(int)(j+offx);
                for (int i = ibeginl; i!=iendl; i+=idir) {
                    // screen x coordinate
                    int xt =  (int) (i*s1+j*c1+120);

                    if ((xt<WIDTH) && (xt>=0)) {
                        // index of world coordinate in map
                        int index = baseindex + i;

                        // height of map at coordinates
                        double h = height[index];
                        // depth of point
                        double y = i*c1-j*s1;
                        double d = -y*s2+h*c2;

                        // min/max y coordinate as seen on screen by current camera view
                        int yt = (int) (y*c2+h*s2+90);

                        // A column starting above the image is filled from the top row.
                        yt = (yt<0) ? 0 : yt;

                        // get colour of pixel
                        int c = source[index];

                        // get position of pixel on screen
                        int xyindex = xt + yt*WIDTH;

                        // draw the line
                        while((xyindex<PIXELS) && (pixels[xyindex]==0x000000)) {
                            pixels[xyindex] = c;
                            depthbuffer[xyindex] = d;
                            xyindex+=WIDTH;
                            d += dinc;
                        }
                    }
                }
            }
        }
    }
}
