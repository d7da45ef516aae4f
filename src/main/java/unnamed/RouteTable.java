package unnamed;

/** The locations by index, and the ores a station's debris field holds. */
public final class RouteTable {

	/** Item id of the first ore. */
	private static final int FIRST_ORE = 154;

	private static final int ORE_KINDS = 10;

	/** The location with that index: the station of that id. */
	public static Renderer getLocation(int index) {
		// Each call builds a new Renderer.
		return new Renderer(index, Codec.getStation(index).getName());
	}

	/**
	 * The ores of the station's debris field as pairs of ore item id and percent chance, the same on
	 * every visit: three kinds, the commonest first.
	 */
	public static int[] build(ItemStore station) {
		int seed = station != null ? station.getStoreId() : 0;
		// The mask keeps the remainder non-negative when seed * 7 is negative or overflows. Seed 2
		// gives ores 158, 161 and 154.
		int first = FIRST_ORE + (seed * 7 & 0x7fffffff) % ORE_KINDS;
		int second = FIRST_ORE + (seed * 7 + 3 & 0x7fffffff) % ORE_KINDS;
		int third = FIRST_ORE + (seed * 7 + 6 & 0x7fffffff) % ORE_KINDS;
		// The chances add up to 100. A null station uses seed 0, giving ores 154, 157 and 160.
		return new int[] { first, 60, second, 30, third, 10 };
	}
}
