package unnamed;

/**
 * An asteroid of the level's debris field, holding one kind of ore (item ids 154 to 164). It turns
 * slowly and drifts round the centre of its cluster; shots stop at it, and the player mines it
 * (HudPanel).
 */
public final class Gunship extends Entity {

	/** One turn round the cluster takes this long (ms). */
	private static final int ORBIT_TIME = 600000;

	private final int oreKind;

	private final boolean nearOrigin;

	private final Vector3 center = new Vector3();

	/** Place relative to the centre when the orbit angle is 0. */
	private final Vector3 offset = new Vector3();

	private long orbitTime;

	public Gunship(int modelId, Model model, int oreKind, boolean nearOrigin, int x, int y, int z) {
		super(modelId, model, x, y, z);
		this.oreKind = oreKind;
		this.nearOrigin = nearOrigin;
		// Random start angles from 0 to 4095 on two axes. A full turn is 4096, as in update.
		model.setRotation(Game.random.nextInt(4096), Game.random.nextInt(4096), 0);
		// Spin rates from -60 to 59 on the same two axes.
		model.setSpin(-60 + Game.random.nextInt(120), -60 + Game.random.nextInt(120), 0);
		setOrigin(new Vector3(x, y, z));
	}

	/** The ore this asteroid yields. */
	public final int getOreKind() {
		return this.oreKind;
	}

	/** The centre of the far cluster; asteroids of the near cluster turn round 0, 0, 20000. */
	public final void setOrigin(Vector3 origin) {
		if (this.nearOrigin) {
			// Near asteroids ignore origin and always circle 0, 0, 20000.
			this.center.setPosition(0, 0, 20000);
		} else {
			this.center.setPosition(origin.x, origin.y, origin.z);
		}
		// The offset comes from the current position, and the clock restarts at 0, so the orbit
		// starts where the asteroid stands.
		this.offset.setPosition(this.x - this.center.x, this.y - this.center.y, this.z - this.center.z);
		this.orbitTime = 0;
	}

	public final void update(long delta) {
		// Wraps at 600000 ms. After 150000 ms the angle is 1024, a quarter turn.
		this.orbitTime = (this.orbitTime + delta) % ORBIT_TIME;
		int angle = (int) (this.orbitTime * 4096 / ORBIT_TIME);
		long sin = MathUtil.sin(angle);
		// Reading the table a quarter turn ahead gives the cosine.
		long cos = MathUtil.sin(angle + 1024);
		// Sine and cosine are scaled by 4096, hence the shift by 12. Only x and z turn, so y keeps
		// its offset.
		int ox = (int) ((this.offset.x * cos + this.offset.z * sin) >> 12);
		int oz = (int) ((this.offset.z * cos - this.offset.x * sin) >> 12);
		setPosition(this.center.x + ox, this.center.y + this.offset.y, this.center.z + oz);
	}
}
