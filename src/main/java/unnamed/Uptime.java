/*
 * Counts whole seconds since the last call to start, which must come first.
 */
package unnamed;

/**
 * Time since the program started.
 */
public final class Uptime {
	private static long startTime;

	public static void start() {
		startTime = System.currentTimeMillis();
	}

	public static int elapsedSeconds() {
		return (int) ((System.currentTimeMillis() - startTime) / 1000L);
	}
}
