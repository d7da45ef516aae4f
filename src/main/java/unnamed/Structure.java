package unnamed;

/**
 * An AI ship (spawn category 0). Twice a second it picks the nearest enemy among its body's
 * neighbours within range; its guns (mounted with mountWeapon) fire at that enemy on their own. It chases
 * the enemy, or else flies to the point given by moveTo, then along its path, or keeps with the
 * player (named wingmen and mode 3). After hold() it waits until alerted or an enemy comes close.
 */
public class Structure extends Actor {

	/** setState: keep to the course and leave the enemy to the guns. */
	public static final int STATE_COURSE = 0;

	/** setState: chase the enemy (the default). */
	public static final int STATE_FIGHT = 1;

	/** setMode: keep with the player. */
	public static final int MODE_ESCORT = 3;

	/**
	 * Within this distance, a moveTo point or a path point counts as reached.
	 */
	private static final int ARRIVE_DISTANCE = 1500;

	/**
	 * Closer to the enemy than this, the ship stops turning toward it and flies straight on.
	 */
	private static final int BREAK_DISTANCE = 1500;

	/**
	 * A wingman moves only while farther than this from its place.
	 */
	private static final int ESCORT_DISTANCE = 2500;

	/**
	 * Milliseconds between searches for an enemy.
	 */
	private static final int RETARGET_TIME = 500;

	/**
	 * Unit heading, 4096 = 1.0; it is read from the model's orientation on the first update.
	 */
	final Vector3 heading = new Vector3(0, 0, 4096);

	private boolean headingRead;

	private int currentSpeed;

	private Body enemy;

	private int retarget;

	private boolean hasDestination;

	private int destX;

	private int destY;

	private int destZ;

	private Path finishedPath;

	private Path followedPath;

	private boolean arrived;

	private int mode;

	private int skill;

	private int state = STATE_FIGHT;

	private boolean armed = true;

	private boolean thinking = true;

	private boolean alarmed;

	private final Vector3 way = new Vector3();

	/** A null model is loaded from the variant. */
	public Structure(int variant, int unitClass, Body body, Model model, int x, int y, int z) {
		super(variant, body, model != null ? model : ModelLoader.loadModel(variant), x, y, z);
		this.type = unitClass;
	}

	/** Flies to a point; arriving there ends its trip unless a path follows. */
	public final void moveTo(int x, int y, int z) {
		this.hasDestination = true;
		this.destX = x;
		this.destY = y;
		this.destZ = z;
		this.arrived = false;
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	/** Gunnery skill: the higher, the closer its shots fall. */
	public final void setSkill(int skill) {
		this.skill = skill;
	}

	/** False keeps the guns silent (the targets of the tutorial, the ship in the hangar). */
	public final void setArmed(boolean armed) {
		this.armed = armed;
	}

	public final void setState(int state) {
		this.state = state;
	}

	/** Lights the engine. */
	public final void startEngine() {
		if (this.force != null) {
			this.force.enable();
		}
	}

	/** False stops the AI: the ship stays where it is. */
	public final void setThinking(boolean thinking) {
		this.thinking = thinking;
	}

	public final boolean isDamaged() {
		return this.body.getHealth() < this.body.getMaxHealth();
	}

	public final boolean isDestroyed() {
		return this.body.isDead();
	}

	/** At the end of its trip (moveTo point or path). */
	public final boolean isComplete() {
		return this.arrived && !this.body.isDead();
	}

	/** Whether it goes after its enemy (Aircraft without a strike role do not). */
	boolean chases() {
		return true;
	}

	int getSkill() {
		return this.skill;
	}

	Body getEnemy() {
		// The guns get no enemy in any of these states, even while enemy is still set.
		if (!this.armed || this.disabled || this.holding || this.peaceful || !this.active || !this.thinking || this.body.isDead()) {
			return null;
		}
		return this.enemy;
	}

	void onHit(boolean byPlayer) {
		super.onHit(byPlayer);
		// Below a quarter of max health (under 25 of 100, for example) the ship is disabled, which
		// stops its thinking and readiness.
		if (!this.body.isDead() && this.body.getHealth() * 4 < this.body.getMaxHealth()) {
			this.disabled = true;
		}
	}

	public void update(long delta) {
		if (!this.active || this.body.isDead()) {
			return;
		}
		if (!this.headingRead) {
			this.heading.setPosition(0, 0, 4096);
			this.heading.applyRotation(this.model.getOrientation());
			this.headingRead = true;
		}
		// A different path restarts the trip.
		if (this.path != this.followedPath) {
			this.followedPath = this.path;
			this.arrived = false;
		}
		boolean go = false;
		int cruise = this.speed >= 0 ? this.speed : this.body.getSpeed();
		if (this.thinking && !this.disabled) {
			// retarget starts at 0, so the first thinking update searches at once.
			this.retarget -= (int) delta;
			if (this.retarget <= 0) {
				this.retarget = RETARGET_TIME;
				this.enemy = findEnemy();
				// alarmed is only ever set here, so one ship raises the alarm at most once.
				if (this.enemy != null && this.enemy.getOwner() == null && this.body.isLocked() && !this.alarmed && this.level != null) {
					this.alarmed = true;
					this.level.triggerAlarm(this.type);
				}
			}
			if (this.enemy != null && this.enemy.isDead()) {
				this.enemy = null;
			}
			// A holding ship wakes when an enemy comes within half its range, a quarter of the
			// squared range.
			if (this.holding && this.enemy != null && distanceSquared(this.x, this.y, this.z, this.enemy.x, this.enemy.y, this.enemy.z) < (long) this.body.range * this.body.range / 4) {
				this.holding = false;
			}
			if (!this.holding) {
				go = chooseCourse();
			}
		}
		// Without a course the ship slows to a stop over several frames rather than halting.
		int target = go ? cruise : 0;
		// The speed changes by the cruise speed per second, but by at least 200, so slow ships
		// still reach their speed.
		int step = MathUtil.perSecond(cruise > 200 ? cruise : 200, delta, this.carry, 0);
		if (this.currentSpeed < target) {
			this.currentSpeed = this.currentSpeed + step < target ? this.currentSpeed + step : target;
		} else if (this.currentSpeed > target) {
			this.currentSpeed = this.currentSpeed - step > target ? this.currentSpeed - step : target;
		}
		if (go) {
			steer(delta);
		}
		if (this.currentSpeed > 0) {
			// heading is scaled by 4096, hence the shift after multiplying by the speed.
			setPosition(this.x + MathUtil.perSecond((long) this.currentSpeed * this.heading.x >> 12, delta, this.carry, 1), this.y + MathUtil.perSecond((long) this.currentSpeed * this.heading.y >> 12, delta, this.carry, 2), this.z + MathUtil.perSecond((long) this.currentSpeed * this.heading.z >> 12, delta, this.carry, 3));
		}
		this.body.setReady(!this.arrived && !this.disabled);
		moved();
	}

	/** Sets way to the point to fly to; false when there is none. */
	private boolean chooseCourse() {
		// Chasing wins over any moveTo point, path or escort place.
		if (this.enemy != null && this.engaging && this.state != STATE_COURSE && !this.peaceful && this.armed && chases()) {
			if (distanceSquared(this.x, this.y, this.z, this.enemy.x, this.enemy.y, this.enemy.z) < (long) BREAK_DISTANCE * BREAK_DISTANCE) {
				// too close: fly on past the enemy and turn round later
				this.way.setPosition(this.x + this.heading.x, this.y + this.heading.y, this.z + this.heading.z);
			} else {
				this.way.setPosition(this.enemy.x, this.enemy.y, this.enemy.z);
			}
			return true;
		}
		if (this.hasDestination) {
			if (distanceSquared(this.x, this.y, this.z, this.destX, this.destY, this.destZ) > (long) ARRIVE_DISTANCE * ARRIVE_DISTANCE) {
				this.way.setPosition(this.destX, this.destY, this.destZ);
				return true;
			}
			// On arrival the point is dropped, so flying anywhere new needs another moveTo.
			this.hasDestination = false;
			// Arrival counts only when no unfinished path is left; otherwise the path takes over.
			if (this.path == null || this.path == this.finishedPath) {
				this.arrived = true;
			}
		}
		if (this.path != null && this.path != this.finishedPath) {
			Point3 point = this.path.getPoint();
			if (distanceSquared(this.x, this.y, this.z, point.x, point.y, point.z) > (long) ARRIVE_DISTANCE * ARRIVE_DISTANCE) {
				this.way.setPosition(point.x, point.y, point.z);
				return true;
			}
			// After the last point the path is marked finished and is not flown again until a
			// different path is set.
			if (!this.path.next()) {
				this.finishedPath = this.path;
				this.arrived = true;
			}
			// This frame has no course even with points left; the next point is steered to on the
			// next update.
			return false;
		}
		InputState player;
		if ((this.mode == MODE_ESCORT || this.controlled) && this.level != null && (player = this.level.getPlayer()) != null && player.transform != null) {
			// wingmen keep a place beside the player, one after another
			int side = (this.nameIndex % 2 == 0 ? 1 : -1) * (1500 + 1000 * (this.nameIndex / 2));
			this.way.setPosition(player.transform.getX() + side, player.transform.getY() + 300, player.transform.getZ() - 1000);
			return distanceSquared(this.x, this.y, this.z, this.way.x, this.way.y, this.way.z) > (long) ESCORT_DISTANCE * ESCORT_DISTANCE;
		}
		return false;
	}

	/** Turns the heading toward way, as fast as the body's agility allows. */
	private void steer(long delta) {
		Vector3 wish = new Vector3(this.way.x - this.x, this.way.y - this.y, this.way.z - this.z);
		wish.normalize();
		// A zero wish means there is no direction to turn to.
		if (wish.x == 0 && wish.y == 0 && wish.z == 0) {
			return;
		}
		// The share of the gap closed this frame, 4096 = all of it. For example, agility 64 and
		// delta 50 give 400, about a tenth. The cap keeps the heading from going past wish.
		long turn = this.body.getAgility() * delta / 8;
		if (turn > 4096) {
			turn = 4096;
		}
		this.heading.setPosition(this.heading.x + (int) ((wish.x - this.heading.x) * turn >> 12), this.heading.y + (int) ((wish.y - this.heading.y) * turn >> 12), this.heading.z + (int) ((wish.z - this.heading.z) * turn >> 12));
		this.heading.normalize();
		// A turn toward the exact opposite can cancel out to zero; the heading then takes wish as
		// it is.
		if (this.heading.x == 0 && this.heading.y == 0 && this.heading.z == 0) {
			this.heading.setPosition(wish.x, wish.y, wish.z);
		}
		this.model.getOrientation().setDirection(this.heading);
	}

	/** Called after each move (Aircraft carries its hit volume along). */
	void moved() {
	}

	private Body findEnemy() {
		Body[] neighbors = this.body.getNeighbors();
		Body nearest = null;
		// Only enemies within body.range count. With <=, one at exactly range can be picked, and
		// on a tie the later neighbour wins.
		long best = (long) this.body.range * this.body.range;
		for (int i = 0; i < neighbors.length; i++) {
			Body other = neighbors[i];
			if (this.body.isEnemy(other) && !other.isHidden()) {
				long d = distanceSquared(this.x, this.y, this.z, other.x, other.y, other.z);
				if (d <= best) {
					best = d;
					nearest = other;
				}
			}
		}
		return nearest;
	}
}
