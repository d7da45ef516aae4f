package unnamed;

/**
 * A weapon and its shots. A gun mounted on an AI ship (mountWeapon) fires on its own at the ship's enemy;
 * a weapon of the player fires when the player's ship pulls its trigger. Shots fly, home in on their
 * target when the weapon has a level, and hurt the first body they hit. A weapon that holds one
 * shot is a beam: it hits at once along its line. Its effect model calls update once a frame.
 */
public final class Projectile {

	/** A beam is shown this long (ms). */
	private static final int BEAM_TIME = 150;

	/** Shot speed of a gun that gives none (world units per second). */
	private static final int DEFAULT_SPEED = 2000;

	/**
	 * Distance in world units between side-by-side mounts.
	 */
	private static final int MOUNT_SPACING = 300;

	/** Item id of the weapon. */
	public int itemId;

	/** Weapon kind. */
	public int kind;

	private final int damage;

	private final int homingLevel;

	private final int range;

	private final int reload;

	private final float spread;

	private final Vector3 velocity;

	private final Vector3 offset;

	private int speed;

	private int mount;

	private int mounts = 1;

	/** Shot life in seconds; 0 lets the range decide. */
	private int life;

	private boolean automatic;

	private GameLevel level;

	private Gauge gauge;

	private Actor shooter;

	private InputState pilot;

	private int cooldown;

	private int fired;

	private final boolean[] live;

	private final int[] shotX;

	private final int[] shotY;

	private final int[] shotZ;

	private final int[] speedX;

	private final int[] speedY;

	private final int[] speedZ;

	private final int[] age;

	/** What a frame leaves over of each shot's move, three to a shot (MathUtil.perSecond). */
	private final int[] carry;

	private final int[] lifeTime;

	private final Body[] homing;

	/**
	 * @param slot mount or loadout index of the weapon
	 * @param damage damage of one hit
	 * @param shots shots in the air at once (1: a beam)
	 * @param homingLevel homing level of the shots; -1 flies straight
	 * @param range reach in world units
	 * @param reload ms between shots
	 * @param spread aiming error of the shots
	 * @param velocity shot velocity in the shooter's axes (units per second), or null
	 * @param offset muzzle offset in the shooter's axes, or null
	 */
	public Projectile(int slot, int damage, int shots, int homingLevel, int range, int reload, float spread, Vector3 velocity, Vector3 offset) {
		this.damage = damage;
		this.homingLevel = homingLevel;
		this.range = range;
		this.reload = reload;
		this.spread = spread;
		this.velocity = velocity;
		this.offset = offset;
		// The shot count sizes every array; with 1 the weapon is a beam, with 0 launch always
		// fails.
		this.live = new boolean[shots];
		this.shotX = new int[shots];
		this.shotY = new int[shots];
		this.shotZ = new int[shots];
		this.speedX = new int[shots];
		this.speedY = new int[shots];
		this.speedZ = new int[shots];
		this.age = new int[shots];
		// Three carry slots per shot: x, y, z.
		this.carry = new int[3 * shots];
		this.lifeTime = new int[shots];
		this.homing = new Body[shots];
	}

	/** Shot speed (units per second) instead of the length of the velocity. */
	public final void setSpeed(int speed) {
		this.speed = speed;
	}

	/** This weapon is mount index of total on the ship; mounts sit side by side. */
	public final void setMount(int index, int total) {
		this.mount = index;
		this.mounts = total > 0 ? total : 1;
	}

	/** Shots live this many seconds. */
	public final void setLife(int seconds) {
		this.life = seconds;
	}

	public final void attach(GameLevel level) {
		this.level = level;
	}

	public final void setGauge(Gauge gauge) {
		this.gauge = gauge;
	}

	/** True: the weapon fires on its own at its ship's enemy. */
	public final void setAutomatic(boolean automatic) {
		this.automatic = automatic;
	}

	final void setShooter(Actor shooter) {
		this.shooter = shooter;
	}

	final void setPilot(InputState pilot) {
		this.pilot = pilot;
	}

	final int getRange() {
		return this.range;
	}

	/** Shots fired so far. */
	final int getFired() {
		return this.fired;
	}

	public final void update(long delta) {
		if (this.cooldown > 0) {
			// cooldown may go below zero; every check is <= 0 or > 0.
			this.cooldown -= (int) delta;
		}
		for (int i = 0; i < this.live.length; i++) {
			if (!this.live[i]) {
				continue;
			}
			this.age[i] += (int) delta;
			// Ages and lifetimes are in ms.
			if (this.age[i] >= this.lifeTime[i]) {
				this.live[i] = false;
				continue;
			}
			if (this.live.length == 1) {
				// a beam has already hit
				continue;
			}
			Body target = this.homing[i];
			// A shot whose target dies flies straight on.
			if (target != null && !target.isDead()) {
				turnShot(i, target, delta);
			}
			this.shotX[i] += MathUtil.perSecond(this.speedX[i], delta, this.carry, 3 * i);
			this.shotY[i] += MathUtil.perSecond(this.speedY[i], delta, this.carry, 3 * i + 1);
			this.shotZ[i] += MathUtil.perSecond(this.speedZ[i], delta, this.carry, 3 * i + 2);
			Body hit = findHit(this.shotX[i], this.shotY[i], this.shotZ[i]);
			if (hit != null) {
				this.live[i] = false;
				strike(hit);
			}
		}
		if (this.automatic && this.shooter != null && this.cooldown <= 0) {
			Body enemy = this.shooter.getEnemy();
			// The range is squared in long: a range of 50000 squared would pass the int limit.
			if (enemy != null && Actor.distanceSquared(this.shooter.x, this.shooter.y, this.shooter.z, enemy.x, enemy.y, enemy.z) <= (long) this.range * this.range) {
				fireAt(enemy);
			}
		}
	}

	/** An AI gun fires at its enemy, off by its spread less the shooter's skill. */
	private void fireAt(Body enemy) {
		// Example: spread 40 and skill 3 give 640 / 4 = 160, capped at 512 in 4096 units.
		int error = (int) (this.spread * 16.0F) / (1 + this.shooter.getSkill());
		if (error > 512) {
			error = 512;
		}
		Vector3 direction = new Vector3(enemy.x - this.shooter.x, enemy.y - this.shooter.y, enemy.z - this.shooter.z);
		direction.normalize();
		if (error > 0) {
			// Each component moves by up to error either way, then the direction is made unit
			// length again.
			direction.setPosition(direction.x - error + Game.random.nextInt(2 * error + 1), direction.y - error + Game.random.nextInt(2 * error + 1), direction.z - error + Game.random.nextInt(2 * error + 1));
			direction.normalize();
		}
		// AI shots ignore the velocity vector and never home.
		int shotSpeed = this.speed > 0 ? this.speed : DEFAULT_SPEED;
		launch(this.shooter.x, this.shooter.y, this.shooter.z, direction, shotSpeed, null);
	}

	/**
	 * The player's ship fires: from x, y, z with the ship's axes, at its speed. target is the body its
	 * shots home in on, or null. Returns false while reloading or with every shot in the air.
	 */
	final boolean fire(int x, int y, int z, Vector3 right, Vector3 up, Vector3 forward, int shipSpeed, Body target) {
		if (this.cooldown > 0) {
			return false;
		}
		// Centres the mounts on the ship: 3 mounts sit at -300, 0 and 300, 2 at -150 and 150.
		int lateral = (2 * this.mount - (this.mounts - 1)) * MOUNT_SPACING / 2;
		int ox = lateral;
		int oy = 0;
		int oz = 0;
		if (this.offset != null) {
			ox += this.offset.x;
			oy = this.offset.y;
			oz = this.offset.z;
		}
		// The offset is turned into world space along the ship's axes; the axes are 4096 long,
		// hence >> 12.
		x += (int) (((long) right.x * ox + (long) up.x * oy + (long) forward.x * oz) >> 12);
		y += (int) (((long) right.y * ox + (long) up.y * oy + (long) forward.y * oz) >> 12);
		z += (int) (((long) right.z * ox + (long) up.z * oy + (long) forward.z * oz) >> 12);
		Vector3 local = this.velocity != null ? this.velocity : new Vector3();
		// setSpeed wins over the velocity's length; with neither the speed is 0.
		int shotSpeed = this.speed > 0 ? this.speed : local.getLength();
		Vector3 direction;
		// No velocity fires straight ahead.
		if (local.x == 0 && local.y == 0 && local.z == 0) {
			direction = new Vector3(forward);
		} else {
			direction = new Vector3((int) (((long) right.x * local.x + (long) up.x * local.y + (long) forward.x * local.z) >> 12), (int) (((long) right.y * local.x + (long) up.y * local.y + (long) forward.y * local.z) >> 12), (int) (((long) right.z * local.x + (long) up.z * local.y + (long) forward.z * local.z) >> 12));
			direction.normalize();
		}
		// A beam or a still shot does not take on the ship's speed.
		if (this.live.length > 1 && shotSpeed > 0) {
			// shots carry the ship's own speed along
			Vector3 carried = new Vector3(direction);
			carried.setScale(shotSpeed);
			// A 2000 shot fired straight ahead from a ship at 500 flies at 2500.
			carried.x += (int) ((long) forward.x * shipSpeed >> 12);
			carried.y += (int) ((long) forward.y * shipSpeed >> 12);
			carried.z += (int) ((long) forward.z * shipSpeed >> 12);
			shotSpeed = carried.getLength();
			direction = carried;
			direction.normalize();
		}
		return launch(x, y, z, direction, shotSpeed, this.homingLevel >= 0 ? target : null);
	}

	private boolean launch(int x, int y, int z, Vector3 direction, int shotSpeed, Body target) {
		int free = -1;
		// With every slot busy nothing fires and the reload is not started.
		for (int i = 0; i < this.live.length; i++) {
			if (!this.live[i]) {
				free = i;
				break;
			}
		}
		if (free < 0) {
			return false;
		}
		// Reload starts only on a launch that succeeded.
		this.cooldown = this.reload;
		++this.fired;
		this.live[free] = true;
		this.age[free] = 0;
		this.homing[free] = target;
		if (this.live.length == 1) {
			beam(x, y, z, direction);
			this.lifeTime[0] = BEAM_TIME;
			return true;
		}
		this.shotX[free] = x;
		this.shotY[free] = y;
		this.shotZ[free] = z;
		this.speedX[free] = (int) ((long) direction.x * shotSpeed >> 12);
		this.speedY[free] = (int) ((long) direction.y * shotSpeed >> 12);
		this.speedZ[free] = (int) ((long) direction.z * shotSpeed >> 12);
		if (this.life > 0) {
			this.lifeTime[free] = this.life * 1000;
		} else {
			// With no life the range decides: range 3000 at 2000 units per second lives 1500 ms; a
			// still shot lives 1 s.
			this.lifeTime[free] = shotSpeed > 0 ? (int) ((long) this.range * 1000 / shotSpeed) : 1000;
		}
		return true;
	}

	/** A beam hits the nearest body on its line within range. */
	private void beam(int x, int y, int z, Vector3 direction) {
		Body best = null;
		// Starting at the range skips bodies beyond it; each hit lowers the bound, so the nearest
		// wins.
		long bestAlong = this.range;
		Body[] list = candidates(0);
		for (int pass = 0; pass < 2; pass++) {
			for (int i = 0; list != null && i < list.length; i++) {
				Body body = list[i];
				if (!canHit(body)) {
					continue;
				}
				long dx = body.x - x;
				long dy = body.y - y;
				long dz = body.z - z;
				// Distance along the beam to the point nearest the body; bodies behind the muzzle
				// are skipped.
				long along = (dx * direction.x + dy * direction.y + dz * direction.z) >> 12;
				if (along < 0 || along > bestAlong) {
					continue;
				}
				// The point on the beam nearest the body is what isHit tests.
				long px = x + (direction.x * along >> 12);
				long py = y + (direction.y * along >> 12);
				long pz = z + (direction.z * along >> 12);
				if (isHit(body, (int) px, (int) py, (int) pz)) {
					best = body;
					bestAlong = along;
				}
			}
			list = candidates(1);
		}
		// The beam ends at the hit, or at full range on a miss; the shot position holds that end.
		this.shotX[0] = x + (int) (direction.x * bestAlong >> 12);
		this.shotY[0] = y + (int) (direction.y * bestAlong >> 12);
		this.shotZ[0] = z + (int) (direction.z * bestAlong >> 12);
		if (best != null) {
			strike(best);
		}
	}

	/** The bodies a shot may hit: the player's targets and debris, or an AI ship's neighbours. */
	private Body[] candidates(int list) {
		if (this.pilot != null) {
			return list == 0 ? this.pilot.body.getTargets() : this.pilot.body.getNeighbors();
		}
		// An AI ship checks its neighbours only; the second pass gets null.
		return list == 0 && this.shooter != null ? this.shooter.body.getNeighbors() : null;
	}

	private boolean canHit(Body body) {
		if (body == null || body.isDead() || body.isHidden()) {
			return false;
		}
		if (this.pilot != null) {
			// The player's shots hit anything but his own body; an AI's only its enemies.
			return body != this.pilot.body;
		}
		return this.shooter.body.isEnemy(body);
	}

	private static boolean isHit(Body body, int x, int y, int z) {
		// An owned body uses its actor's hit test, others a sphere of the body's radius.
		Actor actor = body.getOwner();
		if (actor != null) {
			return actor.isHit(x, y, z);
		}
		// r is long so r * r cannot overflow.
		long r = body.getRadius();
		return Actor.distanceSquared(body.x, body.y, body.z, x, y, z) <= r * r;
	}

	private Body findHit(int x, int y, int z) {
		for (int pass = 0; pass < 2; pass++) {
			Body[] list = candidates(pass);
			for (int i = 0; list != null && i < list.length; i++) {
				if (canHit(list[i]) && isHit(list[i], x, y, z)) {
					return list[i];
				}
			}
		}
		return null;
	}

	private void strike(Body body) {
		if (body.getOwner() instanceof Gunship) {
			// asteroids stop shots
			return;
		}
		boolean hull = body.damage(this.damage, this.pilot != null);
		// Only a body without an owning actor flashes the level.
		if (body.getOwner() == null && this.level != null) {
			this.level.flash(hull ? 0 : 4);
		}
	}

	/** Turns a shot's velocity toward its target. */
	private void turnShot(int i, Body target, long delta) {
		Vector3 v = new Vector3(this.speedX[i], this.speedY[i], this.speedZ[i]);
		// Only the direction turns; the speed is kept.
		int shotSpeed = v.getLength();
		Vector3 wish = new Vector3(target.x - this.shotX[i], target.y - this.shotY[i], target.z - this.shotZ[i]);
		wish.normalize();
		v.normalize();
		// a higher level turns faster
		long turn = (400 + 200 * this.homingLevel) * delta / 33;
		if (turn > 4096) {
			turn = 4096;
		}
		// Moves the direction turn / 4096 of the way toward the target, then makes it unit length.
		v.setPosition(v.x + (int) ((wish.x - v.x) * turn >> 12), v.y + (int) ((wish.y - v.y) * turn >> 12), v.z + (int) ((wish.z - v.z) * turn >> 12));
		v.normalize();
		this.speedX[i] = (int) ((long) v.x * shotSpeed >> 12);
		this.speedY[i] = (int) ((long) v.y * shotSpeed >> 12);
		this.speedZ[i] = (int) ((long) v.z * shotSpeed >> 12);
	}
}
