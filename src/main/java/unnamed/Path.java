package unnamed;

/**
 * Waypoints (one x, y, z triple each) with a cursor on the current one. A path set to loop (setLoop)
 * loops: after its last point the cursor goes back to the first.
 */
public final class Path {

	private Point3[] points;

	private int current;

	private boolean loop;

	public Path(int[] xyz) {
		// Values that do not fill a triple are dropped: 7 values give 2 points.
		points = new Point3[xyz.length / 3];
		Point3 next = null;
		// Built from the back so each point can link to the next; the last links to null.
		for (int i = points.length - 1; i >= 0; i--) {
			points[i] = new Point3(xyz[i * 3], xyz[i * 3 + 1], xyz[i * 3 + 2], next);
			next = points[i];
		}
	}

	/** The current waypoint, at first the first one. */
	public final Point3 getPoint() {
		// With no points this throws.
		return points[current];
	}

	public final Point3 getPoint(int i) {
		return points[i];
	}

	public final int getCount() {
		return points.length;
	}

	/**
	 * Moves the cursor to the next waypoint. Returns false, leaving the cursor on the last point,
	 * when the path is at its end and does not loop.
	 */
	public final boolean next() {
		// The end is found by the link, not by the count.
		if (points[current].next != null) {
			current++;
			return true;
		}
		if (loop) {
			current = 0;
			return true;
		}
		return false;
	}

	public final void setLoop(boolean loop) {
		this.loop = loop;
	}

	/** A copy with its own points and cursor, at the same place. */
	public final Path copy() {
		int[] xyz = new int[points.length * 3];
		for (int i = 0; i < points.length; i++) {
			xyz[i * 3] = points[i].x;
			xyz[i * 3 + 1] = points[i].y;
			xyz[i * 3 + 2] = points[i].z;
		}
		// The points are rebuilt, not shared.
		Path copy = new Path(xyz);
		copy.current = current;
		copy.loop = loop;
		return copy;
	}

	/** Rewinds the cursor to the first waypoint. */
	public final void clear() {
		current = 0;
	}
}
