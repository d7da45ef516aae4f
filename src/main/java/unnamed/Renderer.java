package unnamed;

/** A location the player can travel to: its id (also its index in the route table) and its name. */
public final class Renderer {

	private final int id;

	private final String name;

	public Renderer(int id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Same value as the index passed to RouteTable.getLocation.
	 */
	public final int getId() {
		return this.id;
	}

	public final String getName() {
		return this.name;
	}
}
