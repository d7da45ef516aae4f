package unnamed;

/**
 * Animation clock of the flight screen; it runs only while enabled.
 */
public final class Ticker {
	private static boolean enabled;
	private static int time;

	public static void setEnabled(boolean on) {
		enabled = on;
	}

	/**
	 * Time passed while disabled is lost, not caught up later.
	 */
	public static void advance(int ms) {
		if (enabled) {
			time += ms;
		}
	}
}
