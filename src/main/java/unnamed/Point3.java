package unnamed;

/** A fixed point in the world, such as a waypoint; next is the waypoint that follows it on a path. */
public final class Point3 extends Vector3 {

	/**
	 * Null on a path's last point; final, so a path's links never change.
	 */
	public final Point3 next;

	public Point3(int x, int y, int z, Point3 next) {
		super(x, y, z);
		this.next = next;
	}
}
