package net.quasanix;

/**
 * Static helpers on 3D vectors stored as double[3]. Each returns a new array.
 */
public class Vector3 {
	
	public static double[] add(double[] a, double[] b) {
		return new double[] { a[0]+b[0], a[1]+b[1], a[2]+b[2] };
	}
	
	public static double[] scal(double[] a, double s) {
		return new double[] { s*a[0], s*a[1], s*a[2] };
	}
	
	public static double dot(double[] a, double[] b) {
		return a[0]*b[0] + a[1]*b[1] + a[2]*b[2];
	}
	
	public static double[] normalize(double[] a) {
		return scal(a, 1.0/Math.sqrt(dot(a, a)));
	}

}
