package unnamed;

/**
 * A top-level screen. MainCanvas calls load() again and again until isRunning(), then update() once
 * a frame with the held keys and handleKey() with each key press. release() frees it; the next
 * load() builds it anew.
 */
public abstract class Screen {
	/**
	 * Called again and again by MainCanvas until isRunning() turns true, so it must cope with
	 * being called more than once.
	 */
	public abstract void load();

	public abstract boolean isRunning();

	/** One frame of logic and drawing into Game.graphics; keys holds the bits of the held keys. */
	public abstract void update(int keys);

	/** One key press, a single key bit. */
	public abstract void handleKey(int key);

	/**
	 * After this, load() has to build the screen anew before isRunning() is true again.
	 */
	public abstract void release();

	/** Restarts the frame clock, so that a pause is not counted as game time. */
	public void restartClock() {
	}
}
