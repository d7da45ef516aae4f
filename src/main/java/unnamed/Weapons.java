package unnamed;

/**
 * The player's ship as it flies: hull variant and unit class, the equipped items and how many of each
 * weapon slot (0 guns, 1 rockets and mines, 2 turrets) it mounts, its hull strength, drag
 * (slowing in world units per second squared), turn rate (4096 to a full turn per second) and the
 * level of its guns.
 */
public final class Weapons {

	/** Length of each hull variant in world units. */
	public static final int[] lengths = {
			900, 1000, 1200, 950, 1100, 1300, 1000, 1150, 1400, 800, 850, 900,
			700, 4000, 5000, 4500, 1100, 1250, 1500, 1000, 1200, 1350 };

	/**
	 * Index into lengths, 0 to 21.
	 */
	private final int variant;

	private final int kind;

	private final int level;

	private final int hull;

	private final int drag;

	/**
	 * 4096 is a full turn per second, so 1024 is a quarter turn.
	 */
	private final int spin;

	/**
	 * The caller's array is kept, not copied: changing it changes getCount. It needs at least 3
	 * entries.
	 */
	private final int[] counts;

	/**
	 * Also the caller's array, shared as it is.
	 */
	private final ItemData[] items;

	public Weapons(int variant, int kind, int level, int hull, int drag, int spin, int[] counts, ItemData[] items) {
		this.variant = variant;
		this.kind = kind;
		this.level = level;
		this.hull = hull;
		this.drag = drag;
		this.spin = spin;
		this.counts = counts;
		this.items = items;
	}

	public final ItemData[] getItems() {
		return this.items;
	}

	/** Weapons the ship mounts in slot (0 to 2). */
	public final int getCount(int slot) {
		// A slot outside the array throws ArrayIndexOutOfBoundsException.
		return this.counts[slot];
	}

	/** Hull strength. */
	public final int getHull() {
		return this.hull;
	}

	public final int getDrag() {
		return this.drag;
	}

	public final int getSpin() {
		return this.spin;
	}

	public final int getVariant() {
		return this.variant;
	}

	public final int getKind() {
		return this.kind;
	}

	public final int getLevel() {
		return this.level;
	}
}
