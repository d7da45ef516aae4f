package unnamed;

/**
 * A rotation matrix in fixed point (4096 = 1.0). Column c holds local axis c (x right, y up, z forward)
 * in the parent's coordinates. Angles are 4096 to a full turn.
 */
public final class Orientation {

	/** Row-major: m[row * 3 + column]. */
	final int[] m = new int[9];

	public Orientation() {
		setIdentity();
	}

	final void setIdentity() {
		for (int i = 0; i < 9; i++) {
			// i % 4 == 0 picks 0, 4 and 8, the diagonal.
			m[i] = i % 4 == 0 ? 4096 : 0;
		}
	}

	final void set(Orientation o) {
		System.arraycopy(o.m, 0, m, 0, 9);
	}

	/** Yaw about y, after pitch about x, after roll about z. */
	final void setEuler(int pitch, int yaw, int roll) {
		int sp = sin(pitch), cp = cos(pitch);
		int sy = sin(yaw), cy = cos(yaw);
		int sr = sin(roll), cr = cos(roll);
		// Ry * Rx
		int[] a = { cy, mul(sy, sp), mul(sy, cp), 0, cp, -sp, -sy, mul(cy, sp), mul(cy, cp) };
		// (Ry * Rx) * Rz
		for (int r = 0; r < 3; r++) {
			// Roll mixes only columns 0 and 1; column 2 stays because Rz leaves the z axis alone.
			m[r * 3] = mul(a[r * 3], cr) + mul(a[r * 3 + 1], sr);
			m[r * 3 + 1] = -mul(a[r * 3], sr) + mul(a[r * 3 + 1], cr);
			m[r * 3 + 2] = a[r * 3 + 2];
		}
	}

	/** Turns about the local axes: this = this * R(pitch, yaw, roll). */
	final void rotate(int pitch, int yaw, int roll) {
		// Builds a new matrix on every call.
		Orientation turn = new Orientation();
		turn.setEuler(pitch, yaw, roll);
		multiply(this, turn);
	}

	/** this = a * b; a or b may be this. */
	final void multiply(Orientation a, Orientation b) {
		// Writes into a scratch array so a or b may be this without reading entries already
		// overwritten.
		int[] out = new int[9];
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 3; c++) {
				// Products of two 4096-scaled values are summed in long and shifted back: 4096 *
				// 4096 >> 12 = 4096.
				long sum = (long) a.m[r * 3] * b.m[c] + (long) a.m[r * 3 + 1] * b.m[3 + c] + (long) a.m[r * 3 + 2] * b.m[6 + c];
				out[r * 3 + c] = (int) (sum >> 12);
			}
		}
		System.arraycopy(out, 0, m, 0, 9);
	}

	/** Sets the three axes from fixed-point directions. */
	final void setAxes(Vector3 xAxis, Vector3 yAxis, Vector3 zAxis) {
		m[0] = xAxis.x;
		m[3] = xAxis.y;
		m[6] = xAxis.z;
		m[1] = yAxis.x;
		m[4] = yAxis.y;
		m[7] = yAxis.z;
		m[2] = zAxis.x;
		m[5] = zAxis.y;
		m[8] = zAxis.z;
	}

	/** Turns the forward (z) axis to fwd, keeping the world up (0, 4096, 0) as near as it goes. */
	public final void setDirection(Vector3 fwd) {
		setDirection(fwd, new Vector3(0, 4096, 0));
	}

	final void setDirection(Vector3 fwd, Vector3 up) {
		Vector3 zAxis = new Vector3(fwd);
		zAxis.normalize();
		// A zero direction leaves the orientation unchanged.
		if (zAxis.x == 0 && zAxis.y == 0 && zAxis.z == 0) {
			return;
		}
		// up × forward gives the right axis; it is zero when forward lies along up.
		Vector3 xAxis = up.cross(zAxis, new Vector3());
		xAxis.normalize();
		if (xAxis.x == 0 && xAxis.y == 0 && xAxis.z == 0) {
			// looking straight along up: any right axis will do
			xAxis.setPosition(4096, 0, 0);
		}
		// forward × right is the true up, square to both.
		Vector3 yAxis = zAxis.cross(xAxis, new Vector3());
		yAxis.normalize();
		setAxes(xAxis, yAxis, zAxis);
	}

	/** v = this * v. */
	final void apply(Vector3 v) {
		long x = v.x, y = v.y, z = v.z;
		v.x = (int) ((x * m[0] + y * m[1] + z * m[2]) >> 12);
		v.y = (int) ((x * m[3] + y * m[4] + z * m[5]) >> 12);
		v.z = (int) ((x * m[6] + y * m[7] + z * m[8]) >> 12);
	}

	static int sin(int angle) {
		return MathUtil.sin(angle);
	}

	static int cos(int angle) {
		// A quarter turn is 1024, so cos(a) = sin(a + 1024).
		return MathUtil.sin(angle + 1024);
	}

	private static int mul(int a, int b) {
		return (int) ((long) a * b >> 12);
	}
}
