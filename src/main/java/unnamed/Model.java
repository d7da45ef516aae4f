package unnamed;

/**
 * A loaded model placed in the world: a positioned, oriented node with an animation clock. Its mesh is
 * not drawn (see SceneRenderer); position, orientation and the animation frame are real.
 */
public class Model {

	final int id;

	private int x;

	private int y;

	private int z;

	private final Orientation orientation = new Orientation();

	/**
	 * Scale is fixed point: 4096 is full size, which reset restores.
	 */
	private int scaleX = 4096;

	private int scaleY = 4096;

	private int scaleZ = 4096;

	private int offsetX;

	private int offsetY;

	private int offsetZ;

	/** Turn per second about each axis (setSpin). */
	private int spinX;

	private int spinY;

	private int spinZ;

	/** Drift in world units per second. */
	private int velocityX;

	private int velocityY;

	private int velocityZ;

	/** What a frame leaves over of the spin and the drift (MathUtil.perSecond). */
	private final int[] carry = new int[6];

	private int layer;

	private int mode;

	private int kind;

	private int animation;

	/** Animation frames per second. */
	private int speed;

	/** Ms still to wait before the animation plays. */
	private int delay;

	private int frameFrom;

	/**
	 * The default range 0 to 99 plays 100 frames.
	 */
	private int frameTo = 99;

	/** Frames played, times 1000. */
	private long played;

	private Model parent;

	private Spline spline;

	public Model(int id) {
		this.id = id;
	}

	public final void setPosition(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public final void setPosition(Vector3 p) {
		setPosition(p.x, p.y, p.z);
	}

	/**
	 * Fills and returns out, so a caller can reuse one vector.
	 */
	public final Vector3 getPosition(Vector3 out) {
		out.x = x;
		out.y = y;
		out.z = z;
		return out;
	}

	/** A new vector holding the position. */
	public final Vector3 getPosition() {
		return new Vector3(x, y, z);
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	public final int getZ() {
		return z;
	}

	public final void setRotation(int pitch, int yaw, int roll) {
		orientation.setEuler(pitch, yaw, roll);
	}

	/** Adds a turn about the model's own axes. */
	public final void rotate(int pitch, int yaw, int roll) {
		orientation.rotate(pitch, yaw, roll);
	}

	/** The model's own orientation; changing it turns the model. */
	public final Orientation getOrientation() {
		return orientation;
	}

	public final void setOrientation(Orientation o) {
		orientation.set(o);
	}

	public final void scale(int sx, int sy, int sz) {
		scaleX = sx;
		scaleY = sy;
		scaleZ = sz;
	}

	/** Back to no turn, full size and the first frame; the position stays. */
	public final void reset() {
		orientation.setIdentity();
		scale(4096, 4096, 4096);
		played = 0;
	}

	public final void setOffset(int x, int y, int z) {
		offsetX = x;
		offsetY = y;
		offsetZ = z;
	}

	public final void setParent(Model parent) {
		this.parent = parent;
	}

	/** The top of the parent chain. */
	public final Model getRoot() {
		Model root = this;
		// The parent chain must end; a model that is its own ancestor keeps this loop going for
		// ever.
		while (root.parent != null) {
			root = root.parent;
		}
		return root;
	}

	public final void setVelocity(int x, int y, int z) {
		velocityX = x;
		velocityY = y;
		velocityZ = z;
	}

	public final void setSpin(int x, int y, int z) {
		spinX = x;
		spinY = y;
		spinZ = z;
	}

	/** Draw layer: 2 is drawn over the rest, blended. */
	public final void setLayer(int layer) {
		this.layer = layer;
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	/** Playback kind: 1 plays the frame range once and holds the last frame, others loop it. */
	public final void setKind(int kind) {
		this.kind = kind;
	}

	/** Starts animation track n from its first frame. */
	public final void setAnimation(int n) {
		animation = n;
		played = 0;
	}

	public final void setFrame(int from, int to) {
		frameFrom = from;
		frameTo = to;
		played = 0;
	}

	public final void setSpeed(int framesPerSecond) {
		speed = framesPerSecond;
	}

	public final void setDelay(int ms) {
		delay = ms;
	}

	public final int getFrame() {
		// played is ms times frames per second, so 1000 per frame: at speed 10, 250 ms give 2500,
		// frame 2.
		int frames = (int) (played / 1000);
		// The range is inclusive (3 to 5 is a span of 3); to must not be below from.
		int span = frameTo - frameFrom + 1;
		if (kind == 1) {
			return frameFrom + (frames < span ? frames : span - 1);
		}
		// Looping: 7 frames played over a span of 3 give frameFrom + 1.
		return frameFrom + frames % span;
	}

	public final Spline getSpline() {
		return spline;
	}

	public final void setSpline(Spline spline) {
		this.spline = spline;
	}

	/** Queues the model with the renderer; an effect draws its shots instead. */
	public void drawAll() {
		Game.renderer.draw(this);
	}

	public void clear() {
		// Drops the links only; position, orientation and animation stay.
		parent = null;
		spline = null;
	}

	/** Advances the animation clock, the spin and the drift by delta ms (called by SceneRenderer). */
	final void animate(long delta) {
		long playing = delta;
		// The delay eats the front of delta and only the rest plays: delay 100 and delta 150 play
		// 50 ms and leave delay 0.
		if (delay > 0) {
			playing = delta > delay ? delta - delay : 0;
			delay -= delta - playing;
		}
		played += playing * speed;
		// Spin and drift run on the whole delta; the delay holds back only the animation. rotate
		// builds a new matrix, so it is skipped while there is no spin.
		if (spinX != 0 || spinY != 0 || spinZ != 0) {
			// Carry slots 0 to 2 keep the spin's leftovers and 3 to 5 the drift's, so the axes
			// never mix.
			orientation.rotate(MathUtil.perSecond(spinX, delta, carry, 0), MathUtil.perSecond(spinY, delta, carry, 1), MathUtil.perSecond(spinZ, delta, carry, 2));
		}
		x += MathUtil.perSecond(velocityX, delta, carry, 3);
		y += MathUtil.perSecond(velocityY, delta, carry, 4);
		z += MathUtil.perSecond(velocityZ, delta, carry, 5);
	}
}
