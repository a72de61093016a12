/*
 * Mutable float vectors of two, three and four components, with overloaded static sums,
 * differences, scaling, dot and cross products, lengths, distances and normalisation. Each
 * operation reads only the fields of its arguments. vec4 has only constructors here, one of which
 * extends a vec3 with a w.
 */
package net.quasanix.vector;

/**
 * Float vectors with public fields, and the static operations on them. Every operation returns a
 * new vector, so no input is modified.
 */
public class Vector {

	public static class vec2 {
		public float x, y;

		public vec2() {
		}

		public vec2(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}

	public static class vec3 {
		public float x, y, z;

		public vec3(float x, float y, float z) {
			this.x = x;
			this.y = y;
			this.z = z;
		}
	}

	public static class vec4 {
		public float x, y, z, w;

		public vec4(float x, float y, float z, float w) {
			this.x = x;
			this.y = y;
			this.z = z;
			this.w = w;
		}

		/**
		 * Matrix.mul treats w = 1 as a point that a translation moves and w = 0 as a direction it
		 * leaves unchanged.
		 */
		public vec4(vec3 v, float w) {
			this(v.x, v.y, v.z, w);
		}
	}

	public static vec2 add(vec2 a, vec2 b) {
		return new vec2(a.x + b.x, a.y + b.y);
	}

	public static vec3 add(vec3 a, vec3 b) {
		return new vec3(a.x + b.x, a.y + b.y, a.z + b.z);
	}

	public static vec2 sub(vec2 a, vec2 b) {
		return new vec2(a.x - b.x, a.y - b.y);
	}

	public static vec3 sub(vec3 a, vec3 b) {
		return new vec3(a.x - b.x, a.y - b.y, a.z - b.z);
	}

	/**
	 * Component by component: mul((1,2), (32,-32)) is (32,-64).
	 */
	public static vec2 mul(vec2 a, vec2 b) {
		return new vec2(a.x * b.x, a.y * b.y);
	}

	public static vec2 mul(float s, vec2 v) {
		return new vec2(s * v.x, s * v.y);
	}

	public static vec3 mul(float s, vec3 v) {
		return new vec3(s * v.x, s * v.y, s * v.z);
	}

	public static vec3 mul(vec3 v, float s) {
		return mul(s, v);
	}

	public static float dot(vec2 a, vec2 b) {
		return a.x * b.x + a.y * b.y;
	}

	public static float dot(vec3 a, vec3 b) {
		return a.x * b.x + a.y * b.y + a.z * b.z;
	}

	public static vec3 cross(vec3 a, vec3 b) {
		// This is the right-handed cross product: cross((1,0,0), (0,1,0)) is (0,0,1).
		return new vec3(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
	}

	public static float length(vec2 v) {
		return (float) Math.sqrt(dot(v, v));
	}

	public static float distance(vec2 a, vec2 b) {
		return length(sub(a, b));
	}

	public static float distance(vec3 a, vec3 b) {
		// There is no vec3 length, so the square root of the difference's dot with itself is taken
		// here.
		vec3 d = sub(a, b);
		return (float) Math.sqrt(dot(d, d));
	}

	/**
	 * A zero vector gives NaN components.
	 */
	public static vec3 normalize(vec3 v) {
		// normalize((3,0,4)) scales by 1/5, giving (0.6,0,0.8).
		return mul(1.0f / (float) Math.sqrt(dot(v, v)), v);
	}
}
