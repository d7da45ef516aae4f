package unnamed;

/**
 * The star system the player is in: its size, the ids of the systems its routes lead to, its kind,
 * tech tier and ruling faction, and whether it is open (no gate to leave by).
 */
public final class Arena {

	public final float width;

	public final float height;

	public final float depth;

	private final int kind;

	private final int tier;

	private final int faction;

	private final boolean open;

	private final int[] routes;

	/**
	 * The routes array is stored as passed in, not copied. Codec builds it and passes open as id %
	 * 5 != 4.
	 */
	public Arena(int kind, int tier, int faction, boolean open, int[] routes, float width, float height, float depth) {
		this.kind = kind;
		this.tier = tier;
		this.faction = faction;
		this.open = open;
		this.routes = routes;
		this.width = width;
		this.height = height;
		this.depth = depth;
	}

	public final boolean isOpen() {
		return this.open;
	}

	public final int[] getRoutes() {
		return this.routes;
	}

	public final int getKind() {
		return this.kind;
	}

	public final int getTier() {
		return this.tier;
	}

	public final int getFaction() {
		return this.faction;
	}
}
