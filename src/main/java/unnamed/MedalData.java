package unnamed;

/**
 * The medals: per medal (texts 745 + i and 782 + i) what it takes to reach levels 1 to 3, in
 * the order of Codec.measures(): money held, money earned, story steps, missions accomplished,
 * goods bought, bonus, goods harvested, weapons found, offers inspected, work, rest, jumps,
 * stations visited, hours played, escapes, collisions.
 */
public final class MedalData {
    /**
     * Each row holds the three thresholds for levels 1 to 3, rising. The row order must match
     * Codec.measures().
     */
    public static final int[][] table = {
            {10000, 100000, 1000000},
            {20000, 200000, 2000000},
            {10, 25, 44},
            {5, 20, 50},
            {50, 500, 5000},
            {10, 50, 200},
            {20, 200, 1000},
            {1, 5, 15},
            {1, 10, 30},
            {5, 25, 100},
            {5, 25, 100},
            {10, 50, 200},
            {5, 12, 24},
            {1, 5, 20},
            {1, 10, 50},
            {10, 100, 500}};
}
