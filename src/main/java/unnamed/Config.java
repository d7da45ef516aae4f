package unnamed;

/**
 * The medal records of the game: the best value reached per medal (saved with the game) and the
 * level awarded per medal (from Codec.getAchievements()).
 */
public final class Config {
    private static int[] values = new int[MedalData.table.length];

    static void reset() {
        values = new int[MedalData.table.length];
    }

    /** The best value reached per medal. */
    public static int[] getValues() {
        return values;
    }

    static void restore(int[] saved) {
        values = new int[MedalData.table.length];
        // Copies only the overlap. Five saved values into a table of eight fill medals 0 to 4 and
        // leave 5 to 7 at 0; a longer save drops its extra entries.
        System.arraycopy(saved, 0, values, 0, saved.length < values.length ? saved.length : values.length);
    }

    /** The level awarded per medal, 0 for none. */
    public static int[] getMedals() {
        int[] levels = new int[MedalData.table.length];
        Achievement[] awarded = Codec.getAchievements();
        for (int i = 0; awarded != null && i < awarded.length; i++) {
            // Ids outside the table are skipped, and a later entry with the same id overwrites an
            // earlier level.
            if (awarded[i].id >= 0 && awarded[i].id < levels.length) {
                levels[awarded[i].id] = awarded[i].level;
            }
        }
        return levels;
    }
}
