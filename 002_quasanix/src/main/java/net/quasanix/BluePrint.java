/*
 * Keeps the editable structure as grid-point pairs plus a count, per point, of the connections
 * using it, and turns them into a Rig for simulation.
 */
package net.quasanix;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BluePrint {
	/**
	 * A point stays a key only while its count is at least one.
	 */
	public Map<Point, Integer> pointmap = new HashMap<>();
	public ArrayList<Connection> connections = new ArrayList<>();	
	
	class Connection {
		public Point begin;
		public Point end;
		
		public Connection(Point b, Point e) {
			begin = b;
			end = e;
		}
	}

	public void addConnection(Point pa, Point pb) {
		// Copies are stored so later changes to the caller's Point, such as the shared
		// selectedpoint, leave the blueprint unchanged.
		Point a = new Point(pa), b = new Point(pb);
		connections.add(new Connection(a, b));
		
		if (!pointmap.containsKey(a)) {
			pointmap.put(a, 0);
		}
		
		if (!pointmap.containsKey(b)) {
			pointmap.put(b, 0);
		}
		
		pointmap.put(a, pointmap.get(a) + 1);
		pointmap.put(b, pointmap.get(b) + 1);
	}
	
	public void removeConnection(int i) {
		Connection connection = connections.get(i);
		// Adding (0,0)-(1,0) and (1,0)-(1,1) gives (1,0) a count of 2; removing one connection
		// leaves it at 1, removing both drops it.
		if (pointmap.get(connection.begin) > 1) {
			pointmap.put(connection.begin, pointmap.get(connection.begin) - 1);	
		} else {
			pointmap.remove(connection.begin);
		}
		if (pointmap.get(connection.end) > 1) {
			pointmap.put(connection.end, pointmap.get(connection.end) - 1);	
		} else {
			pointmap.remove(connection.end);
		}
						
		connections.remove(i);
	}

	public void addAttachment(Point p, Point direction) {
		
	}
	
	public Rig getRig() {
		Map<Point, Integer> pointindices = new HashMap<>();
		Rig rig = new Rig();
		int index = 0;
		for (Point p : pointmap.keySet()) {
			pointindices.put(p, index++);
			// Rig indices follow the map's iteration order; y is negated so up is positive.
			rig.addPoint(p.x, -p.y, 1.0f);
		}
		
		for (int i = 0;i < connections.size();i++) {
			rig.addStrut(pointindices.get(connections.get(i).begin), pointindices.get(connections.get(i).end));
		}
		
		return rig;
	}
}
