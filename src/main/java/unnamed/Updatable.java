package unnamed;

/** Something advanced once a frame by the time passed. */
public interface Updatable {

	/**
	 * Called once a frame with the time since the previous call.
	 */
	void update(long delta);
}
