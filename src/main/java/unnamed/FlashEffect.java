package unnamed;

/**
 * The flash of a weapon that hits at once, drawn with a blended model. Drawing is a stand-in (nothing
 * is drawn); update advances the weapon.
 */
public final class FlashEffect extends Model implements Updatable {

	private final Projectile projectile;

	private final Model flash;

	public FlashEffect(Projectile projectile, Model flash, boolean continuous) {
		// Shares the id of the flash model it wraps.
		super(flash.id);
		this.projectile = projectile;
		this.flash = flash;
	}

	public final void update(long delta) {
		// Every update moves the projectile on.
		projectile.update(delta);
	}

	public final void drawAll() {
	}

	/** Starts a new frame's flash; the stand-in draws none. */
	public final void resetFlash() {
	}

	public final void clear() {
		super.clear();
		// Clearing also clears the wrapped flash model, so both are released together.
		flash.clear();
	}
}
