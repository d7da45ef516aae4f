package unnamed;

/**
 * The supplies of the player's ship in flight: energy (boost and extra thrust), the shield (it takes
 * hits before the hull), ammunition of the secondary weapons, and the hull left. Energy and shield
 * come back slowly; the full values are the profile's defaults or what the ship carried in.
 */
public final class Stats {

	/** Energy regained per second. */
	private static final int ENERGY_RATE = 2;

	/** Shield regained per second, after a quiet spell. */
	private static final int SHIELD_RATE = 5;

	/**
	 * Milliseconds without a hit before the shield starts to come back.
	 */
	private static final int SHIELD_DELAY = 3000;

	/** Mines laid this flight. */
	public int minesLaid;

	private final Body hull;

	private int energy;

	private int maxEnergy;

	private int ammo;

	private int maxShield;

	private int lastShield;

	private int quiet;

	private int energyTime;

	private int shieldTime;

	Stats(Body hull, int energy, int shield, int ammo) {
		this.hull = hull;
		this.energy = energy;
		this.ammo = ammo;
		// The shield lives on the hull Body, so hits there lower it directly; regenerate sees them
		// as a drop below lastShield.
		hull.setShield(shield);
		// maxEnergy and maxShield start at 0, so the starting values become the full ones.
		init();
	}

	/** The values now are the full ones, unless those are higher already. */
	final void init() {
		if (this.energy > this.maxEnergy) {
			this.maxEnergy = this.energy;
		}
		if (this.hull.getShield() > this.maxShield) {
			this.maxShield = this.hull.getShield();
		}
		this.lastShield = this.hull.getShield();
	}

	public final int getEnergy() {
		return this.energy;
	}

	public final void setEnergy(int energy) {
		this.energy = energy;
	}

	public final int getShield() {
		return this.hull.getShield();
	}

	public final void setShield(int shield) {
		this.hull.setShield(shield);
		// Setting lastShield too keeps regenerate from taking this change for a hit.
		this.lastShield = shield;
	}

	public final int getAmmo() {
		return this.ammo;
	}

	public final void setAmmo(int ammo) {
		this.ammo = ammo;
	}

	public final boolean canSpend(int energy) {
		return this.energy >= energy;
	}

	/** Hull left. */
	public final int getHullLeft() {
		return this.hull.getHealth();
	}

	/** Ammunition left. */
	public final int getAmmoLeft() {
		return this.ammo;
	}

	final void spend(int energy) {
		this.energy -= energy;
		if (this.energy < 0) {
			this.energy = 0;
		}
	}

	final void useAmmo() {
		--this.ammo;
	}

	final void refill() {
		this.energy = this.maxEnergy;
		this.hull.setShield(this.maxShield);
		this.lastShield = this.maxShield;
	}

	/** Regains energy, and shield once no hit has come for a while. */
	final void regenerate(int delta) {
		this.energyTime += delta;
		// Counts whole seconds only and keeps the rest in energyTime. For example, delta 2500 adds
		// 4 energy and leaves 500.
		while (this.energyTime >= 1000) {
			this.energyTime -= 1000;
			if (this.energy < this.maxEnergy) {
				this.energy = Math.min(this.maxEnergy, this.energy + ENERGY_RATE);
			}
		}
		int shield = this.hull.getShield();
		// Any drop since the last call counts as a hit and restarts the quiet spell.
		if (shield < this.lastShield) {
			this.quiet = 0;
			this.shieldTime = 0;
		} else if (this.quiet < SHIELD_DELAY) {
			this.quiet += delta;
		} else if (shield < this.maxShield) {
			this.shieldTime += delta;
			while (this.shieldTime >= 1000 && shield < this.maxShield) {
				this.shieldTime -= 1000;
				shield = Math.min(this.maxShield, shield + SHIELD_RATE);
			}
			this.hull.setShield(shield);
		}
		// Set on every call, so the next drop is measured from this frame's value.
		this.lastShield = shield;
	}
}
