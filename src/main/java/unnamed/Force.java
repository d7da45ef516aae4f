package unnamed;

/** Stand-in for a ship's engine exhaust: its emitters and whether they are lit; nothing is drawn. */
public final class Force {

	private final int emitters;

	/**
	 * False until enable(). Nothing here turns it off again.
	 */
	private boolean lit;

	public Force(int emitters) {
		this.emitters = emitters;
	}

	/** Lights the exhaust. */
	public final void enable() {
		this.lit = true;
	}
}
