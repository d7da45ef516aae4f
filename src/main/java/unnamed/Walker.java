package unnamed;

/**
 * The shots of an instant weapon (a beam walking to its target). Drawing is a stand-in (nothing is
 * drawn, so the level it would trace the beam through is not kept); update advances the weapon.
 */
public final class Walker extends Model implements Updatable {

	private final Projectile projectile;

	public Walker(Projectile projectile, int itemId, GameLevel level) {
		super(itemId);
		this.projectile = projectile;
	}

	public final void update(long delta) {
		// Passes the frame's time on to the projectile; nothing else of this model changes here.
		projectile.update(delta);
	}

	public final void drawAll() {
	}
}
