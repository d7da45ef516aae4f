package unnamed;

/**
 * The system's backdrop: the star and one lane for each route out of the arena. The lanes' directions
 * (getPaths) are real; the drawing passes (begin, clear, flush) are a stand-in that draws nothing.
 */
public final class Backdrop {

	/** Distance of a lane's point from the origin. */
	private static final int LANE_DISTANCE = 20000;

	private final Path[] paths;

	/** Path 0 points at the star; path i + 1 at the lane of the arena's route i. */
	public Backdrop() {
		Arena arena = Codec.getArena();
		int[] routes = arena != null ? arena.getRoutes() : null;
		// Without an arena or routes only path 0, the star, exists.
		paths = new Path[routes != null ? routes.length + 1 : 1];
		// The star lies ahead and above: 10000 up and 20000 along -z.
		paths[0] = new Path(new int[] { 0, LANE_DISTANCE / 2, -LANE_DISTANCE });
		for (int i = 1; i < paths.length; i++) {
			// each route id always gives the same direction
			int angle = routes[i - 1] * 1499 & 4095;
			int height = routes[i - 1] * 613 % 4000 - 2000;
			// sin and cos are scaled by 4096, so >> 12 puts the lane 20000 from the vertical axis.
			paths[i] = new Path(new int[] { (int) ((long) LANE_DISTANCE * Orientation.sin(angle) >> 12), height, (int) ((long) LANE_DISTANCE * Orientation.cos(angle) >> 12) });
		}
	}

	public final Path[] getPaths() {
		return paths;
	}

	public final void begin() {
	}

	public final void clear() {
	}

	public final void flush() {
	}
}
