package unnamed;

/**
 * An object of the flight world: a node (model) at x, y, z, a Body, and the level it reports to. The
 * base class stays where it is put; Structure adds flight and combat.
 */
public class Actor {

	/** Distance at which isNear holds (docking at the station, entering a gate). */
	static final int NEAR_DISTANCE = 5000;

	public Model model;

	public Body body;

	/** Unit class (faction) of the actor. */
	public int type;

	/** Name shown for the actor. */
	public String name;

	/** Gets guns (mountGuns). */
	public boolean getsGuns = true;

	/** Attacks enemies it sees. */
	public boolean engaging = true;

	public Path path;

	public int x;

	public int y;

	public int z;

	/** Engines knocked out: the actor drifts and no longer fights. */
	public boolean disabled;

	/** Updated and drawn (setEnabled). */
	boolean active = true;

	GameLevel level;

	final int id;

	Force force;

	boolean holding;

	boolean peaceful;

	/** Cruise speed; -1 uses the body's top speed. */
	int speed = -1;

	boolean controlled;

	int nameIndex;

	private boolean visible = true;

	/** What a frame leaves over of the speed step and the move (MathUtil.perSecond). */
	final int[] carry = new int[4];

	/**
	 * model may be null, and then nothing is drawn; body may not, since it gets this actor as
	 * owner and the start position.
	 */
	public Actor(int id, Body body, Model model, int x, int y, int z) {
		this.id = id;
		this.body = body;
		this.model = model;
		this.x = x;
		this.y = y;
		this.z = z;
		if (model != null) {
			model.setPosition(x, y, z);
		}
		body.setOwner(this);
		body.setPosition(x, y, z);
	}

	/** Registers with the level, which the actor reports kills and losses to. */
	public void attach(GameLevel level) {
		this.level = level;
	}

	public void setPosition(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
		if (this.model != null) {
			this.model.setPosition(x, y, z);
		}
		this.body.setPosition(x, y, z);
	}

	public Vector3 getPosition(Vector3 out) {
		out.x = this.x;
		out.y = this.y;
		out.z = this.z;
		return out;
	}

	/**
	 * A new path makes the body ready (under way) again.
	 */
	public final void setPath(Path path) {
		this.path = path;
		this.body.setReady(true);
	}

	/** Waits in place until alerted. */
	public final void hold() {
		this.holding = true;
	}

	/** Alerts the actor: it stops waiting and is ready to fight. */
	public final void alert() {
		this.holding = false;
		this.engaging = true;
	}

	public final void setSpeed(int speed) {
		this.speed = speed;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
		this.body.setHidden(!visible);
	}

	public final void setEnabled(boolean enabled) {
		this.active = enabled;
	}

	public final boolean isEnabled() {
		return this.active;
	}

	public final boolean isEngaging() {
		return this.engaging;
	}

	public final boolean isLocked() {
		return this.body.isLocked();
	}

	/** Mounts a gun in slot 0 or 1; it then fires on its own at the actor's enemy. */
	public final void mountWeapon(Projectile weapon, int slot) {
		// Slot picks one of the body's three mount arrays. The gun takes the first empty mount;
		// when every mount is taken it is not mounted, but setShooter still runs.
		Projectile[] mounts = this.body.getWeapons(slot);
		for (int i = 0; i < mounts.length; i++) {
			if (mounts[i] == null) {
				mounts[i] = weapon;
				break;
			}
		}
		weapon.setShooter(this);
	}

	public final void setForce(Force force) {
		this.force = force;
	}

	/** The ship type's name, shown unless the actor gets a name of its own. */
	public final void setLabel(String label, int variant) {
		// A name set before is kept; only an unnamed actor takes the label.
		if (this.name == null) {
			this.name = label;
		}
	}

	/** A named wingman: index is its place in the name list. */
	public final void setControlled(boolean controlled, int index) {
		this.controlled = controlled;
		this.nameIndex = index;
	}

	/** A traveller: it keeps to its course and does not attack until alerted. */
	public final void holdFire() {
		this.engaging = false;
	}

	/** Marks a special ship (a courier or the one to find): it never opens fire. */
	public final void setPeaceful(boolean peaceful) {
		this.peaceful = peaceful;
	}

	public final void setModel(Model model) {
		this.model = model;
		if (model != null) {
			model.setPosition(this.x, this.y, this.z);
		}
	}

	public final Model getModel() {
		return this.model;
	}

	public final boolean isNear(int x, int y, int z) {
		// Compared squared and in long: 5000 squared is 25,000,000, so the bound needs no square
		// root.
		return distanceSquared(this.x, this.y, this.z, x, y, z) < (long) NEAR_DISTANCE * NEAR_DISTANCE;
	}

	/** One frame of the actor's own behaviour; the base actor stays put. */
	public void update(long delta) {
	}

	public void render() {
		// Disabled, hidden and dead actors and ones without a model are not drawn.
		if (this.active && this.visible && !this.body.isDead() && this.model != null) {
			Game.renderer.draw(this.model);
		}
	}

	public void release() {
		this.path = null;
		this.force = null;
	}

	/** The id the actor was made with: negative for scenery without a ship behind it. */
	public final int getId() {
		return this.id;
	}

	/** A touch on the actor in a menu scene selects it (zone -1 is a miss). */
	public final void handleTouch(int zone, int x) {
		this.body.selected = zone >= 0;
	}

	/** Event 6: the player this actor carried was taken away from it. */
	public final void notify(int event, InputState player) {
		// Every other event is ignored.
		if (event == 6) {
			this.body.setReady(true);
			alert();
		}
	}

	/** The body its guns fire at now, or null. */
	Body getEnemy() {
		return null;
	}

	/** Gunnery skill: the higher, the closer its shots fall. */
	int getSkill() {
		return 0;
	}

	/** Whether a shot at px, py, pz hits the actor. */
	boolean isHit(int px, int py, int pz) {
		// Widened to long so r * r cannot overflow int. A point exactly on the sphere counts as a
		// hit.
		long r = this.body.getRadius();
		return distanceSquared(this.x, this.y, this.z, px, py, pz) <= r * r;
	}

	/** The body took damage (it may have died of it). */
	void onHit(boolean byPlayer) {
		// Any hit ends a hold(), even when the faction does not turn.
		this.holding = false;
		// Locked bodies are already hostile and allied ones fight for the player, so only a
		// neutral ship hit by the player turns its faction.
		if (byPlayer && !this.body.isLocked() && !this.body.isAllied() && this.level != null) {
			// attacking a neutral ship turns its whole faction against the player
			this.level.turnHostile(this.type, true);
		}
	}

	/** The body died: the actor vanishes and the level counts it. */
	void onDestroyed(boolean byPlayer) {
		// The body stops counting as under way; isReady is false for a dead body anyway.
		this.body.setReady(false);
		// An actor never attached to a level is not counted anywhere.
		if (this.level == null) {
			return;
		}
		// An allied death is a loss. Any other death counts as a kill, even when the player did
		// not fire it; recordKill is told who did.
		if (this.body.isAllied()) {
			this.level.onUnitLost();
		} else {
			++this.level.kills;
			this.level.recordKill(byPlayer);
		}
		// Wingmen listed after this one move up one place: with indexes 0, 1, 2 and 1 lost, the
		// one at 2 becomes 1.
		if (this.controlled) {
			this.controlled = false;
			GameLevel.removeName(this.nameIndex);
			Actor[] actors = this.level.getActors();
			// A null actor list is allowed and skips the loop; entries in it must not be null.
			for (int i = 0; actors != null && i < actors.length; i++) {
				if (actors[i].controlled && actors[i].nameIndex > this.nameIndex) {
					--actors[i].nameIndex;
				}
			}
		}
	}

	/**
	 * Squared distance in long, so callers compare it with a squared bound.
	 */
	static long distanceSquared(int ax, int ay, int az, int bx, int by, int bz) {
		long dx = ax - bx;
		long dy = ay - by;
		long dz = az - bz;
		return dx * dx + dy * dy + dz * dz;
	}
}
