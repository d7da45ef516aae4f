package unnamed;

/** A ball of space, such as the region round the level's spawn centre. */
public final class Spring extends Zone {

	private final long radius;

	public Spring(int x, int y, int z, int offsetX, int offsetY, int offsetZ, int radius) {
		super(x, y, z, offsetX, offsetY, offsetZ);
		this.radius = radius;
	}

	public final boolean contains(int px, int py, int pz) {
		// Compares squares to avoid a square root; radius is a long so its square does not
		// overflow.
		return Actor.distanceSquared(this.x + this.offsetX, this.y + this.offsetY, this.z + this.offsetZ, px, py, pz) <= this.radius * this.radius;
	}
}
