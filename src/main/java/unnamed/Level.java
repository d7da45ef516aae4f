package unnamed;

/**
 * An objective (or a failure condition) of a level, tested on the level's actors by index. Once met it
 * stays finished.
 */
public final class Level {

	/** actors[first] destroyed. */
	private static final int TYPE_DESTROYED = 1;

	/** The time passed in reaches first ms. */
	private static final int TYPE_TIME = 3;

	/** actors 0 to first - 1 all destroyed. */
	private static final int TYPE_FIRST_DESTROYED = 7;

	/** The player has reached actors[first] while it lives. */
	private static final int TYPE_REACHED = 11;

	/** actors[first] destroyed (the one to be reached). */
	private static final int TYPE_LOST = 12;

	/** actors first to last - 1 all destroyed. */
	private static final int TYPE_RANGE_DESTROYED = 18;

	/** The player destroyed most of actors first to last - 1. */
	private static final int TYPE_PLAYER_MAJORITY = 20;

	/** Others destroyed most of actors first to last - 1. */
	private static final int TYPE_RIVAL_MAJORITY = 21;

	/** Every actor but actors[first] destroyed. */
	private static final int TYPE_ALL_BUT_DESTROYED = 22;

	/** actors[first] at the end of its trip. */
	private static final int TYPE_ARRIVED = 25;

	private final int type;

	private final int first;

	private final int last;

	private final GameLevel level;

	private boolean finished;

	public Level(int type, int first, GameLevel level) {
		// A single-actor objective covers the range first to first + 1.
		this(type, first, first + 1, level);
	}

	public Level(int type, int first, int last, GameLevel level) {
		this.type = type;
		this.first = first;
		this.last = last;
		this.level = level;
	}

	/** Tests the objective; value is the time passed (ms) for a timer. */
	public final boolean isMet(int value) {
		boolean met = test(value);
		// Finished is never cleared; a later false test leaves it set.
		if (met) {
			this.finished = true;
		}
		return met;
	}

	/** Met at some test so far. */
	public final boolean isFinished() {
		return this.finished;
	}

	private boolean test(int value) {
		// The timer is tested before the actors, so it works when there are none.
		if (this.type == TYPE_TIME) {
			return value >= this.first;
		}
		Actor[] actors = this.level.getActors();
		if (actors == null) {
			return false;
		}
		switch (this.type) {
		case TYPE_DESTROYED:
		case TYPE_LOST:
			// An index past the actors counts as not met.
			return this.first < actors.length && actors[this.first].body.isDead();
		case TYPE_FIRST_DESTROYED:
			return allDead(actors, 0, this.first, -1);
		case TYPE_RANGE_DESTROYED:
			return allDead(actors, this.first, this.last, -1);
		case TYPE_ALL_BUT_DESTROYED:
			// Every actor but first must be dead; first itself is skipped.
			return allDead(actors, 0, actors.length, this.first);
		case TYPE_REACHED: {
			InputState player = this.level.getPlayer();
			if (player == null || this.first >= actors.length || actors[this.first].body.isDead()) {
				return false;
			}
			Vector3 position = player.getPosition();
			return actors[this.first].isNear(position.x, position.y, position.z);
		}
		case TYPE_PLAYER_MAJORITY:
		case TYPE_RIVAL_MAJORITY: {
			int count = 0;
			// Only the actors present are counted.
			int end = Math.min(this.last, actors.length);
			for (int i = this.first; i < end; i++) {
				if (actors[i].body.isDead() && actors[i].body.isKilledByPlayer() == (this.type == TYPE_PLAYER_MAJORITY)) {
					++count;
				}
			}
			// The majority is of the whole range, so actors missing from the array count against
			// it. Example: first 0, last 5 needs 3 kills; 2 of 4 does not do.
			return 2 * count > this.last - this.first;
		}
		case TYPE_ARRIVED:
			// Only a Structure can arrive; any other actor never does.
			return this.first < actors.length && actors[this.first] instanceof Structure && ((Structure) actors[this.first]).isComplete();
		default:
			return false;
		}
	}

	private static boolean allDead(Actor[] actors, int from, int to, int except) {
		// Only the upper bound is clipped. An empty range (from >= to) counts as all dead.
		if (to > actors.length) {
			to = actors.length;
		}
		for (int i = from; i < to; i++) {
			if (i != except && !actors[i].body.isDead()) {
				return false;
			}
		}
		return true;
	}
}
