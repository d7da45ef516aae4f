package unnamed;

/**
 * The game's difficulty setting (Codec.difficulty, saved with the game) and which faction is the
 * rival of another.
 */
public final class Difficulty {
    /** Factions 0 and 1 are rivals, and so are 2 and 3. */
    private static final int[] RIVALS = {1, 0, 3, 2};

    public static boolean isHard() {
        // Any nonzero setting counts as hard, not only 1.
        return Codec.difficulty != 0;
    }

    /**
     * Any class without a rival faction meets the pirates, class 8.
     */
    public static int rivalOf(int faction) {
        // Negative and larger faction numbers fall through to the pirates.
        if (faction >= 0 && faction < RIVALS.length) {
            return RIVALS[faction];
        }
        return 8;
    }
}
