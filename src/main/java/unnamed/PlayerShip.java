package unnamed;

/** The station of the system (ally 0 of the level), at the origin; the player lands or docks here. */
public final class PlayerShip extends Actor {

	/** Model id of the station. */
	private static final int STATION_MODEL = 6800;

	public PlayerShip(ItemStore station) {
		super(STATION_MODEL, new Body(6000.0F, 1, 0, 0, 0), ModelLoader.loadModel(STATION_MODEL), 0, 0, 0);
		this.getsGuns = false;
		this.engaging = false;
		// Without a store the name is left as Actor set it.
		if (station != null) {
			this.name = station.getName();
		}
	}
}
