package unnamed;

/**
 * The curve on which the system's gates lie: a circle about the origin in the x-z plane. The depth
 * asked for (in.z) is the radius and the offset is the angle along it (4096 to a full turn).
 */
public final class Spline {

	private int offset;

	public final void setOffset(int offset) {
		this.offset = offset;
	}

	/** Writes the point at depth in.z (height in.y) into out and returns out. */
	public final Vector3 sample(Vector3 in, Vector3 out) {
		int radius = in.z;
		// The shift by 12 takes off the 4096 scale of sin and cos. Offset 1024 is a quarter turn:
		// x = radius, z = 0.
		out.x = (int) ((long) radius * Orientation.sin(offset) >> 12);
		out.y = in.y;
		out.z = (int) ((long) radius * Orientation.cos(offset) >> 12);
		return out;
	}
}
