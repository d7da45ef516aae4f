package unnamed;

/**
 * The chase camera: each frame it puts the scene's camera behind and above the followed model, looking
 * the way the model faces. Set free, it leaves the camera where it is (cut-scenes move it themselves).
 */
public final class CameraRig {

	private static final int HEIGHT = 400;

	private static final int DISTANCE = 2000;

	private Model target;

	private Scene3D scene;

	private boolean free;

	private Vector3 up;

	public CameraRig(Model target, Scene3D scene) {
		this.target = target;
		this.scene = scene;
	}

	public final void setFree(boolean free) {
		this.free = free;
	}

	public final void follow(Model target) {
		this.target = target;
	}

	public final void setScene(Scene3D scene) {
		this.scene = scene;
	}

	/**
	 * With mode 1 the camera keeps the given up direction instead of rolling with the model; other
	 * modes roll with it.
	 */
	public final void setUp(Vector3 up, int mode) {
		// Any mode but 1 clears a fixed up, so the camera rolls with the model again.
		this.up = mode == 1 ? new Vector3(up) : null;
	}

	/** Places the camera for this frame. */
	final void update() {
		if (free || target == null || scene == null) {
			return;
		}
		Orientation facing = target.getOrientation();
		// 400 above and 2000 behind in the model's own axes; apply turns the offset into world
		// axes.
		Vector3 offset = new Vector3(0, HEIGHT, -DISTANCE);
		facing.apply(offset);
		scene.setPosition(target.getX() + offset.x, target.getY() + offset.y, target.getZ() + offset.z);
		// The camera looks along its -z, so its z axis points back from the model's forward.
		Vector3 back = new Vector3(0, 0, -4096);
		facing.apply(back);
		if (up != null) {
			scene.orientation.setDirection(back, up);
		} else {
			scene.orientation.set(facing);
			// Without a fixed up the model's orientation is copied and turned by 2048, half of the
			// 4096-step circle, so the camera faces the way the model does.
			scene.orientation.rotate(0, 2048, 0);
		}
		scene.refresh(true);
	}
}
