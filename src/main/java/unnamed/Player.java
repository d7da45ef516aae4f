package unnamed;

/**
 * A saved player record. Codec.getPlayers()[0] is the pilot: id is that of the home station and
 * rank rises with the score. The others stand for the four factions, in order: their id is the
 * faction's id. stats holds the standing with each faction (below zero: hostile).
 */
public final class Player {
    /**
     * getStats returns this same array, so writes to it change the record.
     */
    public int[] stats;
    public int id;
    public int score;
    public int rank;
    public boolean active;
    public String name;

    /** The new record gets stats of the same size as the given ones, all zero. */
    public Player(int[] stats) {
        // Only the length of the given array is used; its values are not copied.
        this.stats = new int[stats.length];
    }

    public final int[] getStats() {
        return this.stats;
    }

    public final int getId() {
        return this.id;
    }

    public final int getRank() {
        return this.rank;
    }

    /** The first promotion has been reached. */
    public final boolean isTip324Due() {
        return this.rank > 0;
    }
}
