package unnamed;

/** A piece of scenery or a visitor in a menu scene; a visitor now and then plays a gesture. */
public final class Decoration extends Entity {

	private static final int GESTURE_TIME = 2000;

	private long busyUntil;

	public Decoration(int id, Model model, int x, int y, int z) {
		super(id, model, x, y, z);
	}

	/** Whether a gesture is still playing. */
	public final boolean isBusy() {
		// Stays false until the first gesture, as busyUntil starts at zero.
		return System.currentTimeMillis() < this.busyUntil;
	}

	/** Plays animation track once (a gesture). */
	public final void playGesture(int track) {
		this.model.setAnimation(track);
		// Busy for 2000 ms after the call, whatever the length of the track.
		this.busyUntil = System.currentTimeMillis() + GESTURE_TIME;
	}
}
