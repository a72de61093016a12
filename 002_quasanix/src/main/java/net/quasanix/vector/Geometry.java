package net.quasanix.vector;

import static net.quasanix.vector.Vector.*;

public class Geometry {

	// maths and geometry helpers
	public static vec3 reflect(vec3 incident, vec3 normal) {
		return sub(incident, mul(2.0f * dot(incident, normal), normal));
	}
	
	public static float intersect(vec3 plane, vec3 normal, vec3 origin, vec3 direction) {
		// Returns the ray parameter t of the hit. The normal need not be unit length because it
		// cancels. For example, plane point (0,0,5), normal (0,0,1), origin 0 and direction
		// (0,0,2) give 2.5. A direction parallel to the plane gives infinity or NaN.
		return dot(normal, sub(plane, origin)) / dot(normal, direction);
	}

	public static float intersect(vec3[] polygon, vec3 origin, vec3 direction) {
		// The normal comes from the first three vertices, so those must not be collinear. Its
		// direction follows the vertex winding.
		vec3 normal = normalize(cross(sub(polygon[1], polygon[0]), sub(polygon[2],
				polygon[0])));
		vec3 plane = polygon[0];
		float s = dot(normal, sub(plane, origin)) / dot(normal, direction);
		// A hit behind the origin is returned as its negative t, so any negative result means no
		// hit.
		if (s < 0)
			return s;

		vec3 impact = add(origin, mul(s, direction));

		for (int i = 0; i < polygon.length; ++i) {
			vec3 edge = sub(polygon[i], polygon[(i + 1) % polygon.length]);
			vec3 out = sub(polygon[i], impact);
			// The impact must lie on the inner side of every edge. This test only holds for planar
			// convex polygons. -1 means the plane was hit outside the polygon.
			if (dot(cross(edge, out), normal) < 0) {
				return -1;
			}
		}

		return s;
	}

	/**
	 * Same test as above, with vertices reached through the index array polygon.
	 */
	public static float intersect(int[] polygon, vec3[] vertices, vec3 origin,
			vec3 direction) {
		vec3 normal = normalize(cross(sub(vertices[polygon[1]],
				vertices[polygon[0]]), sub(vertices[polygon[2]],
				vertices[polygon[0]])));
		vec3 plane = vertices[polygon[0]];
		float s = dot(normal, sub(plane, origin)) / dot(normal, direction);
		if (s < 0)
			return s;

		vec3 impact = add(origin, mul(s, direction));

		for (int i = 0; i < polygon.length; ++i) {
			vec3 edge = sub(vertices[polygon[i]],
					vertices[polygon[(i + 1) % polygon.length]]);
			vec3 out = sub(vertices[polygon[i]], impact);
			if (dot(cross(edge, out), normal) < 0) {
				return -1;
			}
		}

		return s;
	}

	/**
	 * Returns the ray parameter of the position on the ray closest to a given
	 * point in space.
	 * @param origin Origin of ray
	 * @param direction Direction of ray
	 * @param point Point to check against
	 * @return Parameter t at which ray is closest to point
	 */
	public static float closestParam(vec3 origin, vec3 direction, vec3 point) {
		// Projection of point onto the ray. For example, direction (2,0,0) and point - origin
		// (3,1,0) give 6/4 = 1.5. A zero direction yields NaN.
		return dot(direction, sub(point, origin)) / dot(direction, direction);
	}
	
	/**
	 * Returns the ray parameter of the position on the ray closest to a given
	 * point in space.
	 * This is  the 2-dimensional equivalent of the other function with same name.
	 * @param origin Origin of ray
	 * @param direction Direction of ray
	 * @param point Point to check against
	 * @return Parameter t at which ray is closest to point
	 */
	public static float closestParam(vec2 origin, vec2 direction, vec2 point) {
		return dot(direction, sub(point, origin)) / dot(direction, direction);
	}
	
	/**
	 * Returns distance of point and closest position on ray to a given point in space.
	 * @param origin Origin of ray
	 * @param direction Direction of ray
	 * @param point Point to check against
	 * @return Distance between ray and point
	 */
	public static float approach(vec3 origin, vec3 direction, vec3 point) {
		// The parameter is not clamped to s >= 0, so points behind the origin are measured against
		// the infinite line.
		float s = closestParam(origin, direction, point);
		vec3 pos = add(origin, mul(s, direction));
		return distance(pos, point);
	}
}
