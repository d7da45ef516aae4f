package unnamed;

/**
 * A jump gate (allies 1 and 2 of the level). open() opens it: its animation runs through frames 0 to
 * 99, and the ship passes while the frame is between 60 and 79.
 */
public final class Escort extends Entity {

	private static final int OPEN_SPEED = 40;

	public Escort(int id, Model model, int x, int y, int z, boolean primary) {
		super(id, model, x, y, z);
		model.setFrame(0, 99);
		model.setKind(1);
		// Speed 0 keeps the gate shut at frame 0 until open() starts it moving.
		model.setSpeed(0);
	}

	/** Opens the gate. */
	public final void open() {
		this.model.setAnimation(1);
		this.model.setSpeed(OPEN_SPEED);
	}
}
