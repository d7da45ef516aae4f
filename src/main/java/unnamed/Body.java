package unnamed;

/**
 * Health, damage and death of a ship or object, its side in a fight, and the bodies it fights. A
 * locked body is hostile to every body that is not locked; an allied body fights on the player's
 * side. The position is the owner's, copied in every frame.
 */
public final class Body {

	/** Sensor and weapon range (Ship sets it directly). */
	public int range = 15000;

	/** Set while the player has this body as target. */
	public boolean selected;

	private final int radius;

	private int health;

	private int maxHealth;

	private int shield;

	private int speed = 600;

	private int agility = 40;

	private int drag = 300;

	private int spin = 1200;

	private boolean allied;

	private boolean locked;

	private boolean dead;

	private boolean hidden;

	private boolean ready = true;

	private boolean killedByPlayer;

	private final Projectile[][] weapons;

	private Body[] neighbors = new Body[0];

	private Body[] targets = new Body[0];

	private Actor owner;

	int x;

	int y;

	int z;

	/**
	 * @param radius hit radius
	 * @param health full health
	 * @param slot0 weapon mounts of slot 0 (and so on for 1 and 2)
	 */
	public Body(float radius, int health, int slot0, int slot1, int slot2) {
		// The radius is cut to a whole number.
		this.radius = (int) radius;
		this.health = health;
		this.maxHealth = health;
		// Three slot arrays with the given number of mounts each; Actor.mountWeapon fills them.
		this.weapons = new Projectile[][] { new Projectile[slot0], new Projectile[slot1], new Projectile[slot2] };
	}

	public final void setHealth(int health) {
		this.health = health;
		// Health above the maximum raises the maximum too; lowering health never lowers it.
		if (health > this.maxHealth) {
			this.maxHealth = health;
		}
	}

	public final int getHealth() {
		return this.health;
	}

	public final int getMaxHealth() {
		return this.maxHealth;
	}

	public final void setDrag(int drag) {
		this.drag = drag;
	}

	public final void setSpin(int spin) {
		this.spin = spin;
	}

	public final void setLimits(int agility, int range) {
		this.agility = agility;
		this.range = range;
	}

	/** Top speed in world units per second. */
	public final void setSpeed(int speed) {
		this.speed = speed;
	}

	/** Fights on the player's side. */
	public final void setAllied(boolean allied) {
		this.allied = allied;
	}

	public final boolean isAllied() {
		return this.allied;
	}

	/** Hostile to everyone who is not locked. */
	public final void setLocked(boolean locked) {
		this.locked = locked;
	}

	public final boolean isLocked() {
		return this.locked;
	}

	public final boolean isDead() {
		return this.dead;
	}

	public final boolean isHidden() {
		return this.hidden;
	}

	/** Still under way: not yet at its destination and not disabled. */
	public final boolean isReady() {
		// A dead body is never ready, whatever the flag says.
		return this.ready && !this.dead;
	}

	public final void setNeighbors(Body[] neighbors) {
		this.neighbors = neighbors;
	}

	public final void setTargets(Body[] targets) {
		this.targets = targets;
	}

	/** The bodies set with setTargets; for the player these are the level's actors in order. */
	public final Body[] getTargets() {
		return this.targets;
	}

	/** The actor this body belongs to; null for the player. */
	public final Actor getOwner() {
		return this.owner;
	}

	final void setOwner(Actor owner) {
		this.owner = owner;
	}

	final void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	final void setReady(boolean ready) {
		this.ready = ready;
	}

	final Body[] getNeighbors() {
		return this.neighbors;
	}

	final int getRadius() {
		return this.radius;
	}

	final int getSpeed() {
		return this.speed;
	}

	final int getAgility() {
		return this.agility;
	}

	final int getDrag() {
		return this.drag;
	}

	final int getSpin() {
		return this.spin;
	}

	final int getShield() {
		return this.shield;
	}

	final void setShield(int shield) {
		this.shield = shield;
	}

	final boolean isKilledByPlayer() {
		return this.killedByPlayer;
	}

	final Projectile[] getWeapons(int slot) {
		return this.weapons[slot];
	}

	final void setPosition(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/** Whether this body and other fight each other. */
	final boolean isEnemy(Body other) {
		// Only locked decides sides: two locked or two unlocked bodies never fight, and allied
		// plays no part here. Null, self and dead bodies are never enemies.
		return other != null && other != this && !other.dead && this.locked != other.locked;
	}

	/**
	 * Takes a hit. The shield absorbs what it can; the rest comes off the health. At 0 the body dies and
	 * its owner is told who killed it. Returns true if the hull was hit.
	 */
	final boolean damage(int amount, boolean byPlayer) {
		// A hit on a dead body or one of 0 or less changes nothing.
		if (this.dead || amount <= 0) {
			return false;
		}
		if (this.shield > 0) {
			// The shield takes the smaller of the two: 30 against shield 20 leaves shield 0 and 10
			// for the hull.
			int absorbed = amount < this.shield ? amount : this.shield;
			this.shield -= absorbed;
			amount -= absorbed;
		}
		// A hit the shield takes in full does not reach onHit, so it neither alerts the owner nor
		// turns its faction.
		if (amount <= 0) {
			return false;
		}
		this.health -= amount;
		// onHit runs before the death check, so the killing hit reaches it too, before
		// onDestroyed.
		if (this.owner != null) {
			this.owner.onHit(byPlayer);
		}
		if (this.health <= 0) {
			// Health is clamped at 0, and dead is set before onDestroyed so any further hit
			// returns false at once.
			this.health = 0;
			this.dead = true;
			this.killedByPlayer = byPlayer;
			if (this.owner != null) {
				this.owner.onDestroyed(byPlayer);
			}
		}
		return true;
	}
}
