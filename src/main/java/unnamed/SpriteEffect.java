package unnamed;

/**
 * The shots of one weapon drawn with a sprite model. Drawing is a stand-in (nothing is drawn); update
 * advances the weapon and its shots.
 */
public final class SpriteEffect extends Model implements Updatable {

	private final Projectile projectile;

	private final Model sprite;

	public SpriteEffect(Projectile projectile, Model sprite) {
		// The effect takes the sprite's id.
		super(sprite.id);
		this.projectile = projectile;
		this.sprite = sprite;
	}

	public final void update(long delta) {
		projectile.update(delta);
	}

	public final void drawAll() {
	}

	public final void clear() {
		super.clear();
		// The sprite is held by this effect, so it is cleared together with it.
		sprite.clear();
	}
}
