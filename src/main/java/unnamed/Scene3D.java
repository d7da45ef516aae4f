package unnamed;

/**
 * The root the 3D scene is seen from: a camera node with a perspective projection. Like every camera
 * it looks along its own -z axis.
 */
public final class Scene3D extends Scene {

	private int width;

	private int height;

	/** Vertical field of view, 4096 to a full turn. */
	private int fov;

	private int near;

	private int far;

	private short renderMode;

	public static Scene3D create(int width, int height, int fov, int near, int far) {
		Scene3D scene = new Scene3D();
		scene.width = width;
		scene.height = height;
		scene.fov = fov;
		scene.near = near;
		scene.far = far;
		return scene;
	}

	public final void setRenderMode(short mode) {
		renderMode = mode;
	}

	public final void setFov(int fov) {
		this.fov = fov;
	}

	/** Moves the camera along the world axes. */
	public final void move(int dx, int dy, int dz) {
		setPosition(x + dx, y + dy, z + dz);
	}

	public final int getCameraX() {
		// Refreshing first means a position set since the last frame is reported.
		refresh(false);
		return worldX;
	}

	public final int getCameraZ() {
		refresh(false);
		return worldZ;
	}

	/** Writes the camera's world position into out and returns out. */
	public final Vector3 getCameraPosition(Vector3 out) {
		refresh(false);
		out.setPosition(worldX, worldY, worldZ);
		return out;
	}

	/** Turns the camera to look at a world point, keeping the world up. */
	public final void lookAt(Vector3 target) {
		refresh(false);
		// Points from the target back to the camera, because the camera looks along -z.
		orientation.setDirection(new Vector3(worldX - target.x, worldY - target.y, worldZ - target.z));
	}

	/**
	 * Projects a world point: v becomes (screen x, screen y, depth in front of the camera). Returns
	 * whether the point lies between the near and far planes.
	 */
	public final boolean toScreen(Vector3 v) {
		refresh(false);
		long dx = v.x - worldX;
		long dy = v.y - worldY;
		long dz = v.z - worldZ;
		int[] m = worldOrientation.m;
		// The rows of the world orientation act as camera axes with 12-bit fixed point. Longs keep
		// the products from overflowing.
		long cx = (dx * m[0] + dy * m[3] + dz * m[6]) >> 12;
		long cy = (dx * m[1] + dy * m[4] + dz * m[7]) >> 12;
		long depth = -((dx * m[2] + dy * m[5] + dz * m[8]) >> 12);
		// Clamped so points on or behind the camera do not divide by zero or flip sign. Such
		// points return false whenever near is at least 1.
		long d = depth < 1 ? 1 : depth;
		// Equals (height / 2) / tan(fov / 2). A fov of 1024 (a quarter turn) and height 320 give
		// 160.
		long focal = (long) (height / 2) * Orientation.cos(fov / 2) / Orientation.sin(fov / 2);
		v.x = width / 2 + (int) (cx * focal / d);
		// Screen y grows downward, so camera y is subtracted.
		v.y = height / 2 - (int) (cy * focal / d);
		v.z = (int) depth;
		return depth >= near && depth <= far;
	}
}
