/*
 * Makes a decoy drift around its spawn point. The constructor fixes the home and picks a first
 * goal; each update moves toward the goal at a fixed speed until the goal is within one frame's
 * step, then picks another.
 */
package unnamed;

/** A decoy of mission type 7: an unarmed drone that wanders slowly round the point it was put at. */
public final class Drone extends Actor {

	private static final int WANDER_RADIUS = 3000;

	private static final int WANDER_SPEED = 150;

	private final int homeX;

	private final int homeY;

	private final int homeZ;

	private final Vector3 goal = new Vector3();

	public Drone(int id, Body body, Model model, int x, int y, int z) {
		super(id, body, model, x, y, z);
		this.homeX = x;
		this.homeY = y;
		this.homeZ = z;
		this.engaging = false;
		pickGoal();
	}

	private void pickGoal() {
		// Each axis gets home minus 3000 plus nextInt(6000), so goals lie in a cube from home-3000
		// to home+2999, not in a sphere.
		this.goal.setPosition(this.homeX - WANDER_RADIUS + Game.random.nextInt(2 * WANDER_RADIUS), this.homeY - WANDER_RADIUS + Game.random.nextInt(2 * WANDER_RADIUS), this.homeZ - WANDER_RADIUS + Game.random.nextInt(2 * WANDER_RADIUS));
	}

	public final void update(long delta) {
		if (!this.active || this.body.isDead()) {
			return;
		}
		Vector3 way = new Vector3(this.goal.x - this.x, this.goal.y - this.y, this.goal.z - this.z);
		int length = way.getLength();
		int step = MathUtil.perSecond(WANDER_SPEED, delta, this.carry, 3);
		// Close enough to reach this frame: a new goal is picked and the drone does not move until
		// the next update.
		if (length <= step) {
			pickGoal();
			return;
		}
		// Splits WANDER_SPEED along the unit direction: for way (300, 400, 0) and length 500 the x
		// and y axes move at 90 and 120 per second.
		setPosition(this.x + MathUtil.perSecond((long) way.x * WANDER_SPEED / length, delta, this.carry, 0), this.y + MathUtil.perSecond((long) way.y * WANDER_SPEED / length, delta, this.carry, 1), this.z + MathUtil.perSecond((long) way.z * WANDER_SPEED / length, delta, this.carry, 2));
	}
}
