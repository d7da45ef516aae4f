package unnamed;

/**
 * The 3D backdrop behind the menus: a camera circling the station at the origin, looking at it.
 * Variant 0 circles close and low, variant 1 wider, higher and slower.
 */
public final class MenuView {

	private final Scene3D scene;

	private final int radius;

	private final int height;

	/** Turn per second, 4096 to a full turn. */
	private final int turnRate;

	private long elapsed;

	private final Vector3 centre = new Vector3();

	public MenuView(int variant) {
		scene = Scene3D.create(Game.screenWidth, Game.screenHeight, 900, 100, 32000);
		radius = variant == 0 ? 9000 : 16000;
		height = variant == 0 ? 1500 : 4000;
		turnRate = variant == 0 ? 80 : 40;
		// Places the camera before the first frame is drawn.
		update(0);
	}

	public final Scene3D getScene() {
		return scene;
	}

	public final void update(long delta) {
		elapsed += delta;
		// Masking keeps the angle in 0 to 4095. Variant 0 circles in about 51 s (4096 / 80),
		// variant 1 in about 102 s.
		int angle = (int) (elapsed * turnRate / 1000 & 4095);
		// The sine is scaled by 4096, and the shift by 12 undoes that. The multiply is done in
		// long.
		scene.setPosition((int) ((long) radius * Orientation.sin(angle) >> 12), height, (int) ((long) radius * Orientation.cos(angle) >> 12));
		scene.lookAt(centre);
	}
}
