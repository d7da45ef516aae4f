package unnamed;

/**
 * Decides what a trader offer (entry type 5) has left when the player talks to it: the goods are
 * still on offer (state 1, pending) until the offer has been taken (state 2, completed).
 */
public final class Loot {

    public final int stateOf(SpawnInfo entry) {
        // A marked offer has been taken. Every other offer is pending.
        return entry.isMarked() ? 2 : 1;
    }
}
