package net.quasanix;

import java.util.ArrayList;

import net.quasanix.vector.Vector;

/**
 * Base class for deformable puppets.
 * The puppet consists of a set of interconnected points that are comprised by a mass
 * and a position vector. Puppet elements are represented by struts between points (and
 * the implied distance constraint).
 *
 */
public class Rig {

	class AttachmentPoint {
		float mass;
		Vector.vec2 pos = new Vector.vec2(); // current position
		Vector.vec2 old = new Vector.vec2(); // old position
		
		public AttachmentPoint(float x, float y, float mass) {
			this.mass = mass;
			pos.x = x;
			pos.y = y;
			old.x = x;
			old.y = y;
		}
		
		/**
		 * Verlet step where velocity is implied by pos - old. For example, old 1 and pos 3 become
		 * old 3 and pos 5.
		 */
		public void integrate() {
			float xtmp = pos.x;
			float ytmp = pos.y;
			pos.x += pos.x - old.x;
			pos.y += pos.y - old.y;
			old.x = xtmp;
			old.y = ytmp;
		}
	}

	class Strut {
		float length; // strut length
		int begin; // beginning attachment
		int end; // ending attachment
		
		public Strut(int begin, int end, float length) {
			this.length = length;
			this.begin = begin;
			this.end = end;
		}
	}
	
	
	public ArrayList<AttachmentPoint> points = new ArrayList<AttachmentPoint>();
	public ArrayList<Strut> struts = new ArrayList<Strut>();

	void addPoint(float x, float y, float mass) {
		points.add(new AttachmentPoint(x, y, mass));
	}

	/**
	 * begin and end are indexes into points, so both points must already be added. The rest length
	 * is taken from their positions at this moment.
	 */
	void addStrut(int begin, int end) {
		AttachmentPoint a = points.get(begin);
		AttachmentPoint b = points.get(end);
		struts.add(new Strut(begin, end, Vector.distance(a.pos, b.pos)));
	}
	
	public void integrate() {
		for (AttachmentPoint p : points) {
			p.integrate();
		}
	}

	public float enforceConstraints() {
		float etot = 0.0f;
		
		for (Strut s : struts) {
			AttachmentPoint a = points.get(s.begin);
			AttachmentPoint b = points.get(s.end);
			Vector.vec2 diff = Vector.sub(a.pos, b.pos);
			float dist = Vector.length(diff);
			float epsilon = s.length - dist;
			// The two weights sum to 1. If both masses are zero, or the points coincide so that
			// dist is 0, the corrections become NaN or infinite.
			float w1 = b.mass / (a.mass + b.mass);
			float w2 = a.mass / (a.mass + b.mass);
			a.pos.x += w1 * epsilon/dist * diff.x;
			a.pos.y += w1 * epsilon/dist * diff.y;
			b.pos.x -= w2 * epsilon/dist * diff.x;
			b.pos.y -= w2 * epsilon/dist * diff.y;
			etot += epsilon * epsilon;
		}
		
		// Root of the summed squared length errors, measured before each strut's correction. For
		// example, errors of 3 and 4 give 5.
		return (float)Math.sqrt(etot);
	}
}
