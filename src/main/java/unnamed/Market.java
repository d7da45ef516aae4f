package unnamed;

import java.util.Random;

/**
 * The market deals offered at bars (ItemMenu type 7), in four categories. Prices change daily;
 * a category's deal is gone for the day once it was taken.
 */
public final class Market {
    /**
     * -1 marks a category not taken yet.
     */
    private final int[] takenOn = {-1, -1, -1, -1};

    /** Today's price level of the group, in percent (25 to 75). */
    public final int getPriceLevel(int group) {
        // Seeded by game seed, day and group, so the level stays the same all day and for every
        // call.
        Random random = new Random(Codec.seed + Codec.getCalendar().getDay() * 4L + group);
        return 25 + random.nextInt(51);
    }

    public final boolean hasStock(int category) {
        // Category must be 0 to 3.
        return this.takenOn[category] != Codec.getCalendar().getDay();
    }

    public final void take(int category) {
        this.takenOn[category] = Codec.getCalendar().getDay();
    }
}
