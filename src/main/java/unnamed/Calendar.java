package unnamed;

/**
 * The game's days: one day passes every ten minutes of play time (Codec.getTime).
 */
public final class Calendar {
    public static final long DAY = 600000L;

    public final int getDay() {
        // 600000 ms per day, rounded down: 25 minutes of play is day 2.
        return (int) (Codec.getTime() / DAY);
    }
}
