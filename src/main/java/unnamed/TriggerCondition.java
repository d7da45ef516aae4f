/*
 * Holds one hint condition that its MessagePopup owner tests while a level runs. evaluate runs the
 * test picked by type against the InputState's body targets, stats and weapon. targets holds
 * indexes into the body target array, while target is the first of them or a count, time or hint
 * index. Once a test passes, satisfied latches and the owner is told through setActiveHint.
 * setOwner must be called before any test can pass, and before a TYPE_CHAIN test runs. done is a
 * separate flag set only by markDone and read only by isDone.
 */
package unnamed;

public final class TriggerCondition {

	/**
	 * Codes read by evaluate's switch; a code with no case there, such as 7 or 13, never
	 * completes.
	 */
	public static final int TYPE_SHOTS_FIRED = 0;

	public static final int TYPE_KILLED = 1;

	public static final int TYPE_SELECTED_KILLED = 2;

	public static final int TYPE_PLAYER_DEAD = 3;

	public static final int TYPE_AMMO_EMPTY = 4;

	public static final int TYPE_TIMED = 5;

	public static final int TYPE_CHAIN = 6;

	public static final int TYPE_ALL_KILLED = 9;

	public static final int TYPE_READY = 8;
	public static final int TYPE_SELECTED_READY = 10;
	public static final int TYPE_LEVEL_COMPLETED = 11;
	public static final int TYPE_HEALTH_BELOW_50 = 12;

	public static final int TYPE_STRUCTURE_DESTROYED = 14;
	public static final int TYPE_ALL_DESTROYED = 15;
	public static final int TYPE_ANY_UNLOCKED_SELECTED = 16;
	public static final int TYPE_ALL_EXCEPT_TARGET_KILLED = 17;
	public static final int TYPE_STRUCTURE_DAMAGED = 18;
	public static final int TYPE_HEALTH_BELOW_75 = 19;
	public static final int TYPE_NUM_KILLED = 20;

	public static final int TYPE_STRUCTURE_DISABLED = 21;

	public static final int TYPE_MINES_LAID = 22;

	public static final int TYPE_DOCKED_AT_STATION = 23;

	public static final int TYPE_NOT_READY = 24;

	private int textId;

	private int speaker;

	private int type;

	/**
	 * The first element of targets; single-body tests use it as an index, while TIMED, MINES_LAID
	 * and NUM_KILLED use it as a threshold and CHAIN as a hint index.
	 */
	private int target;
	private int[] targets;

	private MessagePopup owner;

	private boolean satisfied;

	private boolean done;

	/**
	 * Shot count seen on the previous TYPE_SHOTS_FIRED evaluation.
	 */
	private int lastValue;

	/**
	 * Wraps the single target in a one-element array, so the tests that loop over targets also
	 * work.
	 */
	public TriggerCondition(int textId, int speaker, int type, int target) {
		this.textId = textId;
		this.speaker = speaker;
		this.type = type;
		this.target = target;
		this.targets = new int[] {target};
		this.satisfied = false;
		this.done = false;
	}

	/**
	 * Leaves done at its default false. targets must be non-empty or targets[0] throws.
	 */
	public TriggerCondition(int textId, int speaker, int type, int[] targets) {
		this.textId = textId;
		this.speaker = speaker;
		this.type = type;
		this.target = targets[0];
		this.targets = targets;
		this.satisfied = false;
	}

	public final int getTextId() {
		return textId;
	}

	public final int getSpeaker() {
		return speaker;
	}

	public final void setOwner(MessagePopup popup) {
		this.owner = popup;
	}

	public final boolean isSatisfied() {
		return satisfied;
	}

	public final boolean isDone() {
		return done;
	}

	public final void markDone() {
		done = true;
	}

	/**
	 * Runs once per call and latches: after a call sets satisfied, later calls return false at
	 * once, so the owner's setActiveHint fires only on the first evaluation that holds.
	 */
	public final boolean evaluate(long levelTime, InputState state) {
		boolean complete = false;

		if (satisfied) {
			return false;
		}

		switch (type) {
			case TYPE_DOCKED_AT_STATION:
				complete = state.getCarrier() != null
						&& state.getCarrier() instanceof PlayerShip;
				break;
			case TYPE_ALL_KILLED: {
				Body[] bodies = state.body.getTargets();

				// Starts true, so an empty targets array completes at once; any listed body that
				// is not dead clears it.
				complete = true;
				for (int i = 0; i < targets.length; i++) {
					if (!bodies[targets[i]].isDead()) {
						complete = false;
						break;
					}
				}
			}
			break;
			case TYPE_SHOTS_FIRED:
				// Passes only when the previous call saw exactly target shots and the count has
				// since risen: with target 2, going from 2 to 3 passes, but going from 1 to 3 in
				// one step does not, and lastValue then moves past target.
				if (state.getPrimaryWeapon() != null) {
					complete = state.getPrimaryWeapon().getFired() > lastValue
							&& lastValue == target;
					lastValue = state.getPrimaryWeapon().getFired();
				}
				break;
			case TYPE_KILLED: {
				Body[] bodies = state.body.getTargets();

				// Passes if any listed body is dead.
				for (int i = 0; i < targets.length; i++) {
					if (bodies[targets[i]].isDead()) {
						complete = true;
						break;
					}
				}
			}
			break;
			case TYPE_SELECTED_KILLED: {
				Body[] bodies = state.body.getTargets();

				for (int i = 0; i < targets.length; i++) {
					if (bodies[targets[i]].selected && bodies[targets[i]].isDead()) {
						complete = true;
						break;
					}
				}
			}
			break;
			case TYPE_PLAYER_DEAD:
				complete = state.stats.getHullLeft() <= 0;
				break;
			case TYPE_AMMO_EMPTY:
				complete = state.stats.getAmmoLeft() <= 0;
				break;
			case TYPE_TIMED:
				complete = levelTime >= target;
				break;
			case TYPE_CHAIN:
				// Reads another condition's latched flag, so this passes on the first evaluation
				// after that condition was satisfied.
				TriggerCondition condition = owner.getHint(target);
				complete = condition.satisfied;
				break;
			case TYPE_HEALTH_BELOW_50: {
				Body[] bodies = state.body.getTargets();

				for (int i = 0; i < targets.length; i++) {
					// Uses integer halves: with max health 7 the bar is 3, so health 2 passes and
					// 3 does not.
					if (bodies[targets[i]].getHealth() < (bodies[targets[i]].getMaxHealth() / 2)) {
						complete = true;
						break;
					}
				}
			}
			break;
			case TYPE_HEALTH_BELOW_75: {
				Body[] bodies = state.body.getTargets();

				for (int i = 0; i < targets.length; i++) {
					// Divides before multiplying: with max health 10 the bar is (10/4)*3 = 6, so
					// health 5 passes but 6 and 7 do not.
					if (bodies[targets[i]].getHealth() < ((bodies[targets[i]].getMaxHealth() / 4) * 3)) {
						complete = true;
						break;
					}
				}
			}
			break;

			case TYPE_READY: {
				Body[] bodies = state.body.getTargets();

				for (int i = 0; i < targets.length; i++) {
					if (!bodies[targets[i]].isHidden() && bodies[targets[i]].isReady()) {
						complete = true;
						break;
					}
				}
			}
			break;
			case TYPE_ANY_UNLOCKED_SELECTED: {
				Body[] bodies = state.body.getTargets();

				// Scans every body, not only the listed targets.
				for (int i = 0; i < bodies.length; i++) {
					if (bodies[i].selected && !bodies[i].isHidden() && bodies[i].isReady() && !bodies[i].isLocked()) {
						complete = true;
						break;
					}
				}
			}
			break;
			case TYPE_ALL_EXCEPT_TARGET_KILLED: {
				Body[] bodies = state.body.getTargets();

				complete = true;
				for (int i = 0; i < bodies.length; i++) {
					// Body index target is skipped; any other visible body that is not dead
					// clears the result.
					if (i != target && !bodies[i].isHidden() && !bodies[i].isDead()) {
						complete = false;
						break;
					}
				}
			}
			break;
			case TYPE_STRUCTURE_DAMAGED: {
				Body[] bodies = state.body.getTargets();
				// The body at target must belong to a Structure, or the cast throws
				// ClassCastException.
				Structure structure = (Structure) bodies[target].getOwner();
				complete = structure.isDamaged() || structure.isDestroyed();
			}
			break;
			case TYPE_NUM_KILLED: {
				int killed = 0;
				Body[] bodies = state.body.getTargets();

				complete = false;
				// Stops as soon as target dead bodies have been counted; a target of 0 or less
				// completes on the first body.
				for (int i = 0; i < bodies.length; i++) {
					if (bodies[i].isDead()) {
						killed++;
					}
					// With target 2 and dead bodies at indexes 1 and 4, the count reaches 2 at
					// index 4 and the loop stops.
					if (killed >= target) {
						complete = true;
						break;
					}
				}
			}
			break;
			case TYPE_STRUCTURE_DISABLED: {
				Body[] bodies = state.body.getTargets();
				complete = bodies[target].getOwner().disabled;
			}
			break;

			case TYPE_STRUCTURE_DESTROYED: {
				Body[] bodies = state.body.getTargets();
				Structure structure = (Structure) bodies[target].getOwner();
				complete = structure.isDestroyed();
			}
			break;
			case TYPE_SELECTED_READY: {
				Body[] bodies = state.body.getTargets();

				for (int i = 0; i < targets.length; i++) {
					if (bodies[targets[i]].selected && bodies[targets[i]].isReady()) {
						complete = true;
						break;
					}
				}
			}
			break;
			case TYPE_LEVEL_COMPLETED:
				// Calls isMet on a null reference, so reaching this case throws
				// NullPointerException.
				complete = ((Level) null).isMet((int) levelTime);
				break;
			case TYPE_ALL_DESTROYED: {
				Body[] bodies = state.body.getTargets();

				complete = true;
				for (int i = 0; i < bodies.length; i++) {
					// Hidden bodies are ignored; passes when every visible body is dead, or when
					// there are no bodies.
					if (!bodies[i].isDead() && !bodies[i].isHidden()) {
						complete = false;
						break;
					}
				}
			}
			break;
			case TYPE_MINES_LAID:
				complete = state.stats.minesLaid >= target;
				break;
			case TYPE_NOT_READY:
				Body[] bodies = state.body.getTargets();
				// Passes while the target body is neither ready nor dead.
				complete = !bodies[target].isReady() && !bodies[target].isDead();
				break;
			default:
				break;
		}

		// A failed test leaves satisfied false, so the condition is tried again on the next call.
		satisfied = complete;

		if (satisfied) {
			owner.setActiveHint(this);
		}

		return complete;
	}

}
