package unnamed;

/**
 * Watches the medals while the player is at a station: update awards every level a medal's value
 * reaches, getCounts tells which ones came since reset, and markShown marks them as shown.
 */
public final class Progress {
    private static int[] counts = new int[MedalData.table.length];

    public static void reset() {
        counts = new int[MedalData.table.length];
    }

    public static void update(int money) {
        int[] measures = Codec.measures();
        // Measure 0 is always the money passed in.
        measures[0] = money;
        int[] values = Config.getValues();
        int[] awarded = Config.getMedals();
        for (int i = 0; i < values.length; i++) {
            // values keep the best ever seen; a lower measure never lowers them.
            if (measures[i] > values[i]) {
                values[i] = measures[i];
            }
            int level = 0;
            // The level is the count of thresholds reached, which must ascend: thresholds 10, 50,
            // 100 and value 60 give level 2.
            while (level < MedalData.table[i].length && values[i] >= MedalData.table[i][level]) {
                level++;
            }
            // Awarded only when the level rises past the stored one.
            if (level > awarded[i]) {
                Codec.award(i, level, values[i]);
                counts[i] = level;
            }
        }
    }

    /** Per medal, the level reached since reset, 0 for none. */
    public static int[] getCounts() {
        return counts;
    }

    /** Every medal is at its top level. */
    public static boolean isFull() {
        int[] levels = Config.getMedals();
        for (int i = 0; i < levels.length; i++) {
            // A level equal to the table length means every threshold is reached.
            if (levels[i] < MedalData.table[i].length) {
                return false;
            }
        }
        return true;
    }

    /** No medal has been awarded yet. */
    public static boolean isEmpty() {
        return Codec.getAchievements() == null;
    }

    public static void markShown() {
        counts = new int[MedalData.table.length];
    }
}
