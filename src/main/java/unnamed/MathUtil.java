package unnamed;

/**
 * Integer helpers. Angles are fixed point: 4096 is a full turn, and sin returns 4096 for 1.0.
 */
public final class MathUtil {
	public static int sin(int angle) {
		// 1024 is a quarter turn: sin(1024) gives 4096. The cast truncates toward zero.
		return (int) (Math.sin(angle * Math.PI / 2048.0) * 4096.0);
	}

	public static int max(int a, int b) {
		return a > b ? a : b;
	}

	public static int min(int a, int b) {
		return a < b ? a : b;
	}

	public static int abs(int a) {
		return a < 0 ? -a : a;
	}

	public static float atLeast(int floor, float value) {
		return value < floor ? floor : value;
	}

	/**
	 * A rate a second times ms, in whole units. What a frame leaves under one unit is kept in carry[slot]
	 * for the next, so that short frames add up to rate times the time.
	 */
	public static int perSecond(long rate, long ms, int[] carry, int slot) {
		// Example: rate 3, 250 ms, carry 0 gives 0 units and keeps 750. The next 250 ms give 1500:
		// 1 unit, 500 kept.
		long total = rate * ms + carry[slot];
		carry[slot] = (int) (total % 1000);
		return (int) (total / 1000);
	}

	/** A stored percentage as a float: 50 gives 50.0. */
	public static float asFloat(int percent) {
		// No scaling; the value is only converted.
		return (float) percent;
	}
}
