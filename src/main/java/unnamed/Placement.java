package unnamed;

/** A crew member at a post of the ship: the values of his skills, in percent. */
public final class Placement {

	private final int[] values;

	public Placement(int[] values) {
		// The array is kept, not copied, so the caller's later changes show here.
		this.values = values;
	}

	/** The value of skill stat, 0 if he lacks it. */
	public final int getValue(int stat) {
		// Negative or too large stats also give 0.
		return stat >= 0 && stat < this.values.length ? this.values[stat] : 0;
	}
}
