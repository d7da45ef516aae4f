package unnamed;

/**
 * An ellipsoid with half axes sizeX, sizeY, sizeZ along the world axes: the hit volume of a capital
 * ship, whose owner moves it along and tests points in the ship's own axes.
 */
public final class Shield extends Zone {

	private final long sizeX;

	private final long sizeY;

	private final long sizeZ;

	public Shield(int x, int y, int z, int offsetX, int offsetY, int offsetZ, int sizeX, int sizeY, int sizeZ) {
		super(x, y, z, offsetX, offsetY, offsetZ);
		this.sizeX = sizeX;
		this.sizeY = sizeY;
		this.sizeZ = sizeZ;
	}

	public final boolean contains(int px, int py, int pz) {
		// Kept in long so the squares and the shift by 12 below stay in range. For example, dx =
		// sizeX / 2 with dy = dz = 0 gives 1024, which is inside.
		long dx = px - (this.x + this.offsetX);
		long dy = py - (this.y + this.offsetY);
		long dz = pz - (this.z + this.offsetZ);
		// (dx/sx)^2 + (dy/sy)^2 + (dz/sz)^2 <= 1, scaled by 4096 to stay in integers
		return (dx * dx << 12) / (this.sizeX * this.sizeX) + (dy * dy << 12) / (this.sizeY * this.sizeY) + (dz * dz << 12) / (this.sizeZ * this.sizeZ) <= 4096;
	}
}
