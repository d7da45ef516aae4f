package unnamed;

/** A volume of space: a place (moved with setPosition) plus an offset from it to the volume's centre. */
public abstract class Zone {

	int x;

	int y;

	int z;

	/**
	 * Fixed at construction; setPosition moves only the place, so the centre keeps the same offset
	 * from it.
	 */
	final int offsetX;

	final int offsetY;

	final int offsetZ;

	Zone(int x, int y, int z, int offsetX, int offsetY, int offsetZ) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.offsetZ = offsetZ;
	}

	final void setPosition(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public abstract boolean contains(int x, int y, int z);
}
