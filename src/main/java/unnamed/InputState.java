package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The player's ship in flight: its node (transform) and body, its supplies (stats) and
 * weapons, steering, thrust and boost, and the autopilot that flies to a target, a waypoint, a leader,
 * a dock or the gate. Weapons locked on the target fire on their own when it is in front of the ship.
 */
public final class InputState {

	/** Top speed without boost (world units per second). */
	private static final int TOP_SPEED = 1500;

	/**
	 * Speed gained per second of thrust: from rest to TOP_SPEED in one second.
	 */
	private static final int ACCELERATION = 1500;

	/**
	 * Boost length in ms; startBoost costs BOOST_COST energy each time.
	 */
	private static final int BOOST_TIME = 4000;

	private static final int BOOST_COST = 10;

	/**
	 * Fixed speed while the autopilot docks.
	 */
	private static final int DOCK_SPEED = 800;

	/** The autopilot stops this far from a target it approaches. */
	private static final int APPROACH_DISTANCE = 10000;

	/**
	 * Following, navigating and approaching stop thrusting inside this distance; it is compared
	 * squared.
	 */
	private static final int STOP_DISTANCE = 3000;

	/** No hostile ship this close lets the ship land or jump. */
	private static final int SAFE_DISTANCE = 15000;

	/** Weapons fire when the target lies within this cone (cosine, 4096 = 1.0). */
	private static final int AIM_CONE = 3900;

	/** The player's body. TriggerCondition reads the level's bodies through it (getTargets). */
	public Body body;

	/** The ship's node. */
	public Model transform;

	/** The hint popup of the flight screen (set every update). */
	public MessagePopup popup;

	public Stats stats;

	/** How far the ship has faded into the gate, 0 to 100 (it shrinks away). */
	public int fade;

	private GameLevel level;

	private Force force;

	/**
	 * Slot 0 holds guns that all fire, slot 1 a weapon that uses ammo, slot 2 a turret.
	 */
	private final Projectile[][] weapons = new Projectile[3][];

	/** The weapon of each slot that fires (equip). */
	private final int[] equipped = new int[3];

	private final Vector3 heading = new Vector3(0, 0, 4096);

	private final Vector3 right = new Vector3();

	private final Vector3 up = new Vector3();

	/** What a frame leaves over of the thrust, the drag, the turn and the move (MathUtil.perSecond). */
	private final int[] carry = new int[6];

	private int speed;

	private boolean thrusting;

	/**
	 * The cap of the last thrust; update holds speed to it while thrusting.
	 */
	private int thrustLimit = TOP_SPEED;

	private boolean boosting;

	private int boostTime;

	private boolean controllable = true;

	private boolean active = true;

	private Actor target;

	private boolean navigating;

	private final Vector3 waypoint = new Vector3();

	private boolean following;

	private Actor leader;

	private boolean docking;

	private boolean docked;

	private Actor dockTarget;

	private Actor carrier;

	private boolean jumping;

	/** Weapons locked on the target: the player steers and they fire. */
	private boolean locked;

	private Path path;

	private InputHandler input;

	private TargetSelector selector;

	public InputState(Body body) {
		this.body = body;
		Equipment ship = Codec.getShip();
		this.stats = new Stats(body, ship.getDefaultEnergy(), ship.getDefaultShield(), ship.getDefaultAmmo());
	}

	/** Builds the ship of the given hull variant and unit class. */
	public final void buildShip(int variant, int kind) {
		this.transform = ModelLoader.loadModel(variant);
	}

	public final void attach(GameLevel level) {
		this.level = level;
	}

	public final void attach(InputHandler input, CameraRig camera) {
		this.input = input;
	}

	/** Takes the restored supplies as the full ones when they are higher. */
	public final void init() {
		this.stats.init();
	}

	public final void addForce(Force force) {
		this.force = force;
	}

	public final void addProjectiles(Projectile[] projectiles, int slot) {
		this.weapons[slot] = projectiles;
		for (int i = 0; i < projectiles.length; i++) {
			if (projectiles[i] != null) {
				projectiles[i].setPilot(this);
			}
		}
	}

	/** Makes the weapon of that item the one its slot fires. */
	public final void equip(int itemId) {
		for (int slot = 0; slot < 3; slot++) {
			for (int i = 0; this.weapons[slot] != null && i < this.weapons[slot].length; i++) {
				if (this.weapons[slot][i] != null && this.weapons[slot][i].itemId == itemId) {
					this.equipped[slot] = i;
				}
			}
		}
	}

	/** The primary weapon, whose shot count the tutorial watches. */
	public final Projectile getPrimaryWeapon() {
		Projectile[] primary = this.weapons[0];
		// equipped defaults to 0, the slot's first weapon.
		return primary != null && primary.length > 0 ? primary[this.equipped[0]] : null;
	}

	public final void setPosition(int x, int y, int z) {
		this.transform.setPosition(x, y, z);
		this.body.setPosition(x, y, z);
	}

	public final void moveTo(Vector3 position) {
		setPosition(position.x, position.y, position.z);
	}

	/** A new vector holding the ship's position. */
	public final Vector3 getPosition() {
		return this.transform.getPosition();
	}

	/** The mission's course; navigation follows its waypoints to the last one. */
	public final void setPath(Path path) {
		this.path = path;
	}

	/** Hull, shield and energy back to full. */
	public final void healAll() {
		this.body.setHealth(this.body.getMaxHealth());
		this.stats.refill();
	}

	public final int getHull() {
		return this.body.getHealth();
	}

	/** False while the player has no control (intro, cut-scenes): no autopilot, no firing. */
	public final void setActive(boolean active) {
		this.active = active;
	}

	/** False freezes the ship (the jump cut-scene moves it). */
	public final void setControllable(boolean controllable) {
		this.controllable = controllable;
	}

	public final void setTarget(Actor target) {
		if (this.target != null) {
			this.target.body.selected = false;
		}
		this.target = target;
		// a hostile target is locked on at once
		this.locked = target != null && target.body.isLocked();
		if (target != null) {
			target.body.selected = true;
		}
	}

	public final Actor getTarget() {
		return this.target;
	}

	public final boolean hasTarget() {
		return this.target != null;
	}

	/** Weapons are locked on the target: the player steers and they fire at it. */
	public final boolean isLocked() {
		return this.target != null && this.locked;
	}

	/** Near a target the autopilot flies to (one not locked on). */
	public final boolean isApproaching() {
		// Compares squared distances, so no square root is taken.
		return this.target != null && !isLocked() && distanceTo(this.target.x, this.target.y, this.target.z) < (long) APPROACH_DISTANCE * APPROACH_DISTANCE;
	}

	/** Locks the weapons on the target or lets go of it. Returns false when there is no target. */
	public final boolean lockOn(boolean lock) {
		this.locked = lock && this.target != null;
		return this.target != null;
	}

	public final boolean canLand() {
		return !this.docking && !this.jumping && !isInCombat();
	}

	public final boolean canJump() {
		return !isStalled() && !isInCombat();
	}

	public final boolean isJumping() {
		return this.jumping;
	}

	/** start true begins the run into the gate; false calls it off. */
	public final void jump(InputHandler input, boolean start) {
		this.jumping = start;
		if (start) {
			this.navigating = false;
			this.following = false;
		}
		// The listeners are told the view again, even when the jump is called off.
		input.clear();
	}

	/** Docks at the gate the target selector offers (its dockTarget). */
	public final void dock(InputHandler input) {
		if (this.selector != null && this.selector.dockTarget != null) {
			this.dockTarget = this.selector.dockTarget;
			this.docking = true;
			this.navigating = false;
			this.following = false;
			input.clear();
		}
	}

	public final void undock() {
		this.docking = false;
		this.dockTarget = null;
	}

	public final boolean isDocking() {
		return this.docking;
	}

	public final boolean isDocked() {
		return this.docked;
	}

	public final boolean isCarried() {
		return this.carrier != null;
	}

	/** The ship the player is docked with. */
	public final Actor getCarrier() {
		return this.carrier;
	}

	public final void setCarrier(Actor carrier) {
		this.carrier = carrier;
		if (carrier == null) {
			this.docked = false;
		}
	}

	/** Flies to the waypoint, or stops doing so. */
	public final void navigate(Vector3 waypoint, InputHandler input, TargetSelector selector) {
		this.following = false;
		// Works as a toggle: while navigating, any call stops it, even one with a new waypoint.
		if (this.navigating || waypoint == null) {
			this.navigating = false;
			return;
		}
		// Copied, so changes to the caller's vector do not move the goal.
		this.waypoint.setPosition(waypoint.x, waypoint.y, waypoint.z);
		this.navigating = true;
		input.clear();
	}

	/** Follows the leader, or stops doing so. */
	public final void navigate(Actor leader, InputHandler input, TargetSelector selector) {
		this.navigating = false;
		if (this.following || leader == null) {
			this.following = false;
			this.leader = null;
			return;
		}
		this.leader = leader;
		this.following = true;
		input.clear();
	}

	public final boolean isNavigating() {
		return this.navigating;
	}

	public final boolean isFollowing() {
		return this.following;
	}

	public final void resetCourse() {
		this.navigating = false;
		this.following = false;
		this.leader = null;
	}

	public final void resetInput() {
		if (this.input != null) {
			this.input.clear();
		}
	}

	public final void stopEngines() {
		this.speed = 0;
		this.boosting = false;
	}

	public final void startBoost() {
		if (this.stats.canSpend(BOOST_COST)) {
			this.stats.spend(BOOST_COST);
			this.boosting = true;
			this.boostTime = BOOST_TIME;
		}
	}

	public final boolean isBoosting() {
		return this.boosting;
	}

	/** Out of energy: no boost, no docking, no jump. */
	public final boolean isStalled() {
		return this.stats.getEnergy() <= 0;
	}

	/** Speed against the top speed without boost. */
	public final float getSpeedFactor() {
		return (float) this.speed / TOP_SPEED;
	}

	/** mode 0 is the engine; mode 1 is a burst of extra thrust that costs a unit of energy. */
	public final void thrust(int delta, int mode) {
		if (!this.controllable) {
			return;
		}
		// Boost doubles the cap to 3000. A burst raises it by half (2250, or 4500 boosted) and
		// adds half that cap at once, for example 1125.
		int limit = this.boosting ? 2 * TOP_SPEED : TOP_SPEED;
		int gain = MathUtil.perSecond(ACCELERATION, delta, this.carry, 0);
		if (mode == 1 && this.stats.canSpend(1)) {
			this.stats.spend(1);
			limit = limit * 3 / 2;
			gain = limit / 2;
		}
		this.speed = Math.min(limit, this.speed + gain);
		this.thrustLimit = limit;
		// update applies drag only in frames with no thrust, then resets this flag.
		this.thrusting = true;
		if (this.force != null) {
			this.force.enable();
		}
	}

	public final void turnLeft(int delta) {
		turn(-angle(delta), false);
	}

	public final void turnRight(int delta) {
		turn(angle(delta), false);
	}

	public final void pitchUp(int delta) {
		turn(angle(delta), true);
	}

	public final void pitchDown(int delta) {
		turn(-angle(delta), true);
	}

	/**
	 * A story wave with no objective ends once its hints (if it has any) have all been shown and
	 * either its ships are down or the ship has docked. Step 29's end leaves the ship without energy
	 * (GameScreen) and in flight: the step is then a flight to the station, settled on landing.
	 */
	public final boolean isLevelFinished() {
		if (this.level != null && this.level.objective == null && Codec.getMission().isCombat()) {
			TriggerCondition[] hints = this.level.getHints();
			// Only the last hint is checked.
			if ((hints == null || hints[hints.length - 1].isDone()) && (this.level.getActiveCount() <= 0 || isCarried())) {
				this.level.markFinished();
				if (Codec.getStageNumber() == 29) {
					Codec.getMission().setKind(0);
				}
			}
		}
		return this.level != null && this.level.isFinished();
	}

	/**
	 * One frame of flight: supplies, autopilot, thrust and drag, the move, and the weapons. The hint
	 * popup is kept for the level's stingers.
	 */
	public final void update(int delta, TargetSelector selector, HudPanel panel, MessagePopup popup, int keys) {
		this.popup = popup;
		this.selector = selector;
		if (this.target != null && (this.target.body.isDead() || !this.target.isEnabled())) {
			setTarget(null);
		}
		if (this.fade > 0) {
			// fade 25 scales to 3072 (0.75); fade 100 and above scales to 0.
			int size = 4096 * (100 - Math.min(this.fade, 100)) / 100;
			this.transform.scale(size, size, size);
		}
		Game.renderer.draw(this.transform);
		if (!this.controllable) {
			// While frozen, something else moves the node, and the body follows it.
			syncBody();
			return;
		}
		this.stats.regenerate(delta);
		if (this.boosting) {
			this.boostTime -= delta;
			if (this.boostTime <= 0) {
				this.boosting = false;
			}
		}
		readAxes();
		if (this.active) {
			autopilot(delta);
		}
		if (!this.thrusting) {
			int drag = MathUtil.perSecond(this.body.getDrag(), delta, this.carry, 1);
			this.speed = this.speed > drag ? this.speed - drag : 0;
		} else if (this.speed > this.thrustLimit) {
			this.speed = this.thrustLimit;
		}
		// Cleared each frame, so thrust has to be given again every frame for drag to stay off.
		this.thrusting = false;
		if (this.speed > 0) {
			// heading is a unit vector scaled by 4096. At speed 1500 facing +z, z moves 1500 a
			// second, spread over frames by delta.
			this.transform.setPosition(this.transform.getX() + MathUtil.perSecond((long) this.speed * this.heading.x >> 12, delta, this.carry, 3), this.transform.getY() + MathUtil.perSecond((long) this.speed * this.heading.y >> 12, delta, this.carry, 4), this.transform.getZ() + MathUtil.perSecond((long) this.speed * this.heading.z >> 12, delta, this.carry, 5));
		}
		syncBody();
		if (this.active) {
			fireWeapons();
		}
	}

	/** Draws the sight in the middle of the flight view: red while the locked target is in the line of fire. */
	public final void render(boolean visible, Scene3D camera) {
		if (!visible) {
			return;
		}
		Graphics g = Game.graphics;
		int x = Game.screenWidth >> 1;
		int y = Game.screenHeight >> 1;
		g.setColor(isInSight() ? 0xFF0000 : 0xFFFFFF);
		g.drawLine(x - 6, y, x - 2, y);
		g.drawLine(x + 2, y, x + 6, y);
		g.drawLine(x, y - 6, x, y - 2);
		g.drawLine(x, y + 2, x, y + 6);
	}

	public final void release() {
		for (int slot = 0; slot < 3; slot++) {
			this.weapons[slot] = null;
		}
		this.target = null;
		this.leader = null;
		this.dockTarget = null;
		this.carrier = null;
		this.selector = null;
		this.path = null;
		this.popup = null;
	}

	private void syncBody() {
		this.body.setPosition(this.transform.getX(), this.transform.getY(), this.transform.getZ());
	}

	/** Angle turned in delta ms at the ship's turn rate (4096 to a full turn). */
	private int angle(int delta) {
		return MathUtil.perSecond(this.body.getSpin(), delta, this.carry, 2);
	}

	/** Works out the ship's forward, right and up axes from its node. */
	private void readAxes() {
		this.heading.setPosition(0, 0, 4096);
		this.heading.applyRotation(this.transform.getOrientation());
		// right-handed like the camera (Scene3D): facing +z, the ship's right is -x
		this.heading.cross(new Vector3(0, 4096, 0), this.right);
		this.right.normalize();
		// Fallback for a vertical heading, where the cross product has no direction.
		if (this.right.x == 0 && this.right.y == 0 && this.right.z == 0) {
			this.right.setPosition(-4096, 0, 0);
		}
		this.right.cross(this.heading, this.up);
		this.up.normalize();
	}

	/** Turns the heading by angle about the up axis, or about the right axis for pitch. */
	private void turn(int angle, boolean pitch) {
		if (!this.controllable || angle == 0) {
			return;
		}
		readAxes();
		Vector3 side = pitch ? this.up : this.right;
		int sin = MathUtil.sin(angle);
		// 1024 is a quarter turn, so this gives the cosine.
		int cos = MathUtil.sin(angle + 1024);
		// Rotates the heading toward side in their common plane: heading * cos + side * sin.
		int x = (int) (((long) this.heading.x * cos + (long) side.x * sin) >> 12);
		int y = (int) (((long) this.heading.y * cos + (long) side.y * sin) >> 12);
		int z = (int) (((long) this.heading.z * cos + (long) side.z * sin) >> 12);
		// keep clear of straight up and down, where the world up no longer gives a right axis; the up axis
		// never points down, so a pitch back toward the horizon (its angle against y's sign) always turns
		if (pitch && (y > 3900 && angle > 0 || y < -3900 && angle < 0)) {
			return;
		}
		this.heading.setPosition(x, y, z);
		this.heading.normalize();
		this.transform.getOrientation().setDirection(this.heading);
	}

	/** Turns toward a point as fast as the ship turns; returns the squared distance to it. */
	private long steerTo(int x, int y, int z, int delta) {
		Vector3 wish = new Vector3(x - this.transform.getX(), y - this.transform.getY(), z - this.transform.getZ());
		// Squared distance, taken before wish is normalized.
		long distance = (long) wish.x * wish.x + (long) wish.y * wish.y + (long) wish.z * wish.z;
		wish.normalize();
		// Already at the point: there is no direction to turn to.
		if (wish.x == 0 && wish.y == 0 && wish.z == 0) {
			return distance;
		}
		// turn by at most the turn of this frame, in the plane of the heading and the wish
		int step = angle(delta);
		long dot = ((long) this.heading.x * wish.x + (long) this.heading.y * wish.y + (long) this.heading.z * wish.z) >> 12;
		// The part of wish square to the heading; the turn takes place in this plane.
		Vector3 side = new Vector3(wish.x - (int) (this.heading.x * dot >> 12), wish.y - (int) (this.heading.y * dot >> 12), wish.z - (int) (this.heading.z * dot >> 12));
		side.normalize();
		if (side.x == 0 && side.y == 0 && side.z == 0) {
			// straight ahead or straight behind: behind, turn right first
			side.setPosition(this.right.x, this.right.y, this.right.z);
		}
		// When the wish lies within this frame's turn (its cosine is at least cos(step)), the
		// heading snaps onto it.
		if (dot >= MathUtil.sin(step + 1024)) {
			this.heading.setPosition(wish.x, wish.y, wish.z);
		} else {
			int sin = MathUtil.sin(step);
			int cos = MathUtil.sin(step + 1024);
			this.heading.setPosition((int) (((long) this.heading.x * cos + (long) side.x * sin) >> 12), (int) (((long) this.heading.y * cos + (long) side.y * sin) >> 12), (int) (((long) this.heading.z * cos + (long) side.z * sin) >> 12));
			this.heading.normalize();
		}
		this.transform.getOrientation().setDirection(this.heading);
		// right and up follow the new heading.
		readAxes();
		return distance;
	}

	/** Flies the ship when it docks, jumps, follows, navigates or approaches a target. */
	private void autopilot(int delta) {
		// Docking comes first, then the jump, following, navigating and approaching.
		if (this.docking) {
			if (this.dockTarget == null || this.dockTarget.body.isDead()) {
				undock();
				return;
			}
			long distance = steerTo(this.dockTarget.x, this.dockTarget.y, this.dockTarget.z, delta);
			this.speed = DOCK_SPEED;
			this.thrusting = true;
			this.thrustLimit = DOCK_SPEED;
			// Docks inside half of NEAR_DISTANCE: dividing the square by 4 halves the distance.
			if (distance < (long) Actor.NEAR_DISTANCE * Actor.NEAR_DISTANCE / 4) {
				this.docking = false;
				this.docked = true;
				this.carrier = this.dockTarget;
				this.speed = 0;
			}
			return;
		}
		Actor[] allies;
		if (this.jumping && this.level != null && (allies = this.level.getAllies()) != null && allies[1] != null) {
			steerTo(allies[1].x, allies[1].y, allies[1].z, delta);
			thrust(delta, 0);
			return;
		}
		if (this.following && this.leader != null) {
			if (this.leader.body.isDead()) {
				resetCourse();
				return;
			}
			if (steerTo(this.leader.x, this.leader.y, this.leader.z, delta) > (long) STOP_DISTANCE * STOP_DISTANCE) {
				thrust(delta, 0);
			}
			return;
		}
		if (this.navigating) {
			// along the course the goal moves on as its waypoints are reached (TargetSelector)
			Vector3 goal = this.path != null ? this.path.getPoint() : this.waypoint;
			// Compared by identity with the final point. Only there does the ship stop; at earlier
			// points it keeps thrusting.
			boolean last = this.path == null || goal == this.path.getPoint(this.path.getCount() - 1);
			if (steerTo(goal.x, goal.y, goal.z, delta) < (long) STOP_DISTANCE * STOP_DISTANCE && last) {
				this.navigating = false;
			} else {
				thrust(delta, 0);
			}
			return;
		}
		// Only an unlocked target is approached; with a lock the player steers.
		if (this.target != null && !this.locked && steerTo(this.target.x, this.target.y, this.target.z, delta) > (long) STOP_DISTANCE * STOP_DISTANCE) {
			thrust(delta, 0);
		}
	}

	/** The locked target lies within the cone the guns and rockets fire into. */
	private boolean isInSight() {
		if (!isLocked()) {
			return false;
		}
		Vector3 toTarget = new Vector3(this.target.x - this.transform.getX(), this.target.y - this.transform.getY(), this.target.z - this.transform.getZ());
		toTarget.normalize();
		Vector3 forward = new Vector3(0, 0, 4096);
		forward.applyRotation(this.transform.getOrientation());
		// A dot of at least 3900/4096 (cosine about 0.95) means within about 18 degrees of
		// forward.
		return (((long) toTarget.x * forward.x + (long) toTarget.y * forward.y + (long) toTarget.z * forward.z) >> 12) >= AIM_CONE;
	}

	/** Each slot fires at the locked target within its reach: guns and rockets ahead, turrets all round. */
	private void fireWeapons() {
		if (!isLocked() || this.target.body.isHidden() || this.target.body.isDead()) {
			return;
		}
		Body aim = this.target.body;
		long distance = distanceTo(aim.x, aim.y, aim.z);
		Vector3 toTarget = new Vector3(aim.x - this.transform.getX(), aim.y - this.transform.getY(), aim.z - this.transform.getZ());
		toTarget.normalize();
		boolean inSight = isInSight();
		int x = this.transform.getX();
		int y = this.transform.getY();
		int z = this.transform.getZ();
		Projectile[] guns = this.weapons[0];
		for (int i = 0; guns != null && i < guns.length; i++) {
			// Every gun in slot 0 fires, each within its own range.
			if (guns[i] != null && inSight && distance <= (long) guns[i].getRange() * guns[i].getRange()) {
				guns[i].fire(x, y, z, this.right, this.up, this.heading, this.speed, aim);
			}
		}
		Projectile secondary = equippedWeapon(1);
		// Ammo is spent only when fire returns true. Kind 3 also counts a mine laid.
		if (secondary != null && this.stats.getAmmo() > 0 && inSight && distance <= (long) secondary.getRange() * secondary.getRange() && secondary.fire(x, y, z, this.right, this.up, this.heading, this.speed, aim)) {
			this.stats.useAmmo();
			if (secondary.kind == 3) {
				++this.stats.minesLaid;
			}
		}
		Projectile turret = equippedWeapon(2);
		if (turret != null && distance <= (long) turret.getRange() * turret.getRange()) {
			// The turret's frame is built on the line to the target, so it needs no sight. It
			// fires at speed 0.
			Vector3 side = new Vector3(0, 4096, 0).cross(toTarget, new Vector3());
			side.normalize();
			if (side.x == 0 && side.y == 0 && side.z == 0) {
				side.setPosition(4096, 0, 0);
			}
			turret.fire(x, y, z, side, toTarget.cross(side, new Vector3()), toTarget, 0, aim);
		}
	}

	private Projectile equippedWeapon(int slot) {
		Projectile[] list = this.weapons[slot];
		return list != null && list.length > 0 ? list[this.equipped[slot]] : null;
	}

	/** A hostile ship is near. */
	private boolean isInCombat() {
		Body[] bodies = this.body.getTargets();
		for (int i = 0; i < bodies.length; i++) {
			// Only bodies that are locked on, alive and not hidden count as hostile.
			if (bodies[i] != null && bodies[i].isLocked() && !bodies[i].isDead() && !bodies[i].isHidden() && distanceTo(bodies[i].x, bodies[i].y, bodies[i].z) < (long) SAFE_DISTANCE * SAFE_DISTANCE) {
				return true;
			}
		}
		return false;
	}

	private long distanceTo(int x, int y, int z) {
		return Actor.distanceSquared(this.transform.getX(), this.transform.getY(), this.transform.getZ(), x, y, z);
	}
}
