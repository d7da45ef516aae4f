package unnamed;

/**
 * An integer 3-vector: a position in world units or a direction in fixed point (4096 = 1.0).
 * Products are taken in long, since world coordinates reach a few hundred thousand.
 */
public class Vector3 {

	public int x;

	public int y;

	public int z;

	public Vector3() {
	}

	public Vector3(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vector3(Vector3 v) {
		this.x = v.x;
		this.y = v.y;
		this.z = v.z;
	}

	public final void setPosition(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/** out = this - b. */
	public final Vector3 subtract(Vector3 b, Vector3 out) {
		// Each component is read before it is written, so out may be this or b.
		out.x = x - b.x;
		out.y = y - b.y;
		out.z = z - b.z;
		return out;
	}

	/** this -= p. */
	public final void subtract(Vector3 p) {
		x -= p.x;
		y -= p.y;
		z -= p.z;
	}

	/** this += v; v may be this. */
	public final void add(Vector3 v) {
		x += v.x;
		y += v.y;
		z += v.z;
	}

	public final int getLength() {
		return (int) sqrt((long) x * x + (long) y * y + (long) z * z);
	}

	/** Rescales to length 4096; a zero vector stays zero. */
	public final void normalize() {
		// In long, since squares of coordinates of a few hundred thousand exceed int.
		long length = sqrt((long) x * x + (long) y * y + (long) z * z);
		if (length == 0) {
			return;
		}
		// Shifting before dividing keeps the fraction: (3, 4, 0), length 5, becomes (2457, 3276,
		// 0).
		x = (int) (((long) x << 12) / length);
		y = (int) (((long) y << 12) / length);
		z = (int) (((long) z << 12) / length);
	}

	/** Multiplies by s in fixed point: setScale(8192) doubles. */
	public final void setScale(int s) {
		// x = 100 with s = 2048 gives 50.
		x = (int) ((long) x * s >> 12);
		y = (int) ((long) y * s >> 12);
		z = (int) ((long) z * s >> 12);
	}

	/** out = (this x b) >> 12, the cross product of two fixed-point directions. */
	public final Vector3 cross(Vector3 b, Vector3 out) {
		// All three are computed before out is written, so out may be this or b.
		long cx = (long) y * b.z - (long) z * b.y;
		long cy = (long) z * b.x - (long) x * b.z;
		long cz = (long) x * b.y - (long) y * b.x;
		// The shift drops one of the two 4096 factors: (4096, 0, 0) x (0, 4096, 0) gives (0, 0,
		// 4096).
		out.x = (int) (cx >> 12);
		out.y = (int) (cy >> 12);
		out.z = (int) (cz >> 12);
		return out;
	}

	/** this = r * this. */
	public final void applyRotation(Orientation r) {
		r.apply(this);
	}

	/**
	 * Floor of the square root by Newton's method; n <= 0 gives 0.
	 */
	static long sqrt(long n) {
		if (n <= 0) {
			return 0;
		}
		long root = n;
		// Guesses fall until they stop falling: for 10 they go 5, 3, and 3 is returned.
		long next = (root + 1) >> 1;
		while (next < root) {
			root = next;
			next = (root + n / root) >> 1;
		}
		return root;
	}
}
