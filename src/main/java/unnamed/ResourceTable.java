package unnamed;

/**
 * Static game data: the item types, the model ids the world loads for shots, visitors and station
 * backdrops, and the hull variants each unit class flies.
 */
public final class ResourceTable {
    public static final int ITEM_COUNT = 176;
    /** The mining laser (see MiningGauge), an equipment item among the guns. */
    private static final int MINING_LASER = 19;

    /** Projectile or marker model per item type; -1 means the shot is drawn as a walker trail. */
    public static final short[] modelIds = new short[ITEM_COUNT];

    /** Visitor model per spawn-info kind (the bar's people and things). */
    public static final short[] visitorModels = {14220, 14221, 14222, 14223, 14225, 14226, 14227, 14228};

    /** Scenery around the bar, one row per faction group (0, other, 1). */
    public static final short[][] barScenery = {
            {14240, 14241, 14242, 14243, 14244},
            {14250, 14251, 14252},
            {14260, 14261, 14262, 14263}};

    /**
     * Hangar pieces per faction group. The last three of a row are the fixed pieces (backdrop,
     * slot 5, slot 1); the ones before them are picked at random.
     */
    public static final short[][] hangarPieces = {
            {14300, 14301, 14302, 14303, 14304, 14305},
            {14310, 14311, 14312, 14313, 14314},
            {14320, 14321, 14322, 14323, 14324, 14325}};

    /** Hull variants per unit class (0-3 factions, 8 raiders, 9 drones). */
    private static final byte[][] classVariants = {
            {0, 1, 2, 13}, {3, 4, 5, 15}, {6, 7, 8}, {9, 10, 11},
            {0, 3, 6}, {1, 4, 7}, {2, 5, 8}, {9, 12},
            {12, 16, 17, 18}, {19, 20, 21}};

    private static ItemData[] itemTypes;
    private static Reference[] referenceTypes;

    static {
        for (int id = 0; id < ITEM_COUNT; id++) {
            // Every type starts at -1, and then 0-51 get 7000 + id, so item 5 uses model 7005.
            modelIds[id] = -1;
        }
        for (int id = 0; id < 52; id++) {
            modelIds[id] = (short) (7000 + id);
        }
        // the simple guns of these ids fire trails instead of sprites
        modelIds[10] = -1;
        modelIds[13] = -1;
        modelIds[16] = -1;
        modelIds[21] = -1;
    }

    /**
     * Item ids: 0-27 primary weapons (24-27 beams; 19 is the mining laser), 28-35 mines, 36-43
     * rockets, 44-51 turrets, 52-115 equipment (85 the jump drive), 116-131 special (mission goods
     * and story items), 132-153 rare goods (the unit items), 154-175 ores and refined goods.
     */
    public static ItemData[] getItemTypes() {
        if (itemTypes == null) {
            itemTypes = new ItemData[ITEM_COUNT];
            for (int id = 0; id < ITEM_COUNT; id++) {
                itemTypes[id] = createType(id);
            }
        }
        return itemTypes;
    }

    private static ItemData createType(int id) {
        // Checked before the weapon branch, even though 19 < 52, so the mining laser is type 3
        // with mining stats and no weapon stats.
        if (id == MINING_LASER) {
            // ItemData stats 30 and 31: how well and how fast it mines, in percent
            int[] stats = new int[32];
            stats[30] = 50;
            stats[31] = 60;
            return new ItemData(id, 3, 2, 4000, -1, 0, stats);
        }
        if (id < 52) {
            int type = id < 28 ? 0 : (id < 44 ? 1 : 2);
            int first = type == 0 ? 0 : (type == 2 ? 44 : (id < 36 ? 28 : 36));
            int span = type == 0 ? 28 : 8;
            // Spreads tiers 1-5 across the block. Primary 27 gives 1 + 27*5/28 = 5, rocket 36
            // gives 1, and rocket 43 gives 1 + 7*5/8 = 5.
            int tier = 1 + (id - first) * 5 / span;
            int kind;
            if (type == 0) {
                // Beams 24-27 alternate between kind 4 (even id) and kind 5 (odd id). Other
                // primaries are 1 if they fire a trail, otherwise 0.
                kind = id >= 24 ? (id % 2 == 0 ? 4 : 5) : (modelIds[id] < 0 ? 1 : 0);
            } else if (type == 1) {
                // Ids 28-35 (mines) are kind 3 and ids 36-43 (rockets) are kind 2.
                kind = id < 36 ? 3 : 2;
            } else {
                kind = 0;
            }
            int[] stats = new int[15];
            // Id 0 gets damage 12. Id 30 is tier 2 with 30 % 3 = 0, giving 120 * 2 = 240.
            stats[ItemData.STAT_DAMAGE] = (type == 1 ? 120 : 12) * tier + (id % 3) * 4;
            stats[ItemData.STAT_INTERVAL] = type == 1 ? 1500 : 420 - tier * 40;
            stats[ItemData.STAT_RANGE] = 3000 + tier * 500;
            stats[ItemData.STAT_SPREAD] = type == 2 ? 32 : 16;
            stats[ItemData.STAT_SPEED] = type == 1 ? 200 : 600 + tier * 80;
            // Price grows with tier squared, so a tier 3 gun costs 1800 * 9 = 16200.
            int price = (type == 1 ? 600 : 1800) * tier * tier;
            return new ItemData(id, type, tier, price, kind, type == 1 ? 5 + tier : 0, stats);
        }
        if (id < 116) {
            // Tiers cycle 1-5. Id 85 has (85 - 52) % 5 = 3, giving tier 4 and price 6000 + 250 * 6
            // = 7500.
            int tier = 1 + (id - 52) % 5;
            return new ItemData(id, 3, tier, 1500 * tier + 250 * ((id - 52) / 5), -1, 0, null);
        }
        if (id < 132) {
            return new ItemData(id, 5, 1, 0, -1, 0, null);
        }
        if (id < 154) {
            int tier = 3 + (id - 132) % 3;
            // Tiers cycle 3-5. Id 132 is tier 3 at 1200.
            return new ItemData(id, 4, tier, 400 * tier + 30 * (id - 132), -1, 0, null);
        }
        // Ids 154-163 are tiers 1-2 and ids 164-175 are tiers 2-4, in fours. Price runs from 30
        // (id 154) to 975 (id 175).
        int tier = id < 164 ? 1 + (id - 154) / 5 : 2 + (id - 164) / 4;
        return new ItemData(id, 4, tier, 30 + 45 * (id - 154), -1, 0, null);
    }

    /** A hull variant for a unit of the given class. */
    public static int pickVariant(int unitClass) {
        // Classes beyond the table wrap round, so class 10 uses row 0.
        byte[] row = classVariants[unitClass % classVariants.length];
        return row[Game.random.nextInt(row.length)];
    }

    /** The name a unit of that hull variant goes by (the hull names are texts 819 on). */
    public static String hullName(int variant, int unitClass) {
        // Variant 3 takes text 822.
        return Game.texts.getString(819 + variant);
    }

    /** The hulls in order of size; a new game starts with the first. */
    public static int[] getHulls() {
        int[] hulls = new int[Equipment.HULL_COUNT];
        for (int i = 0; i < hulls.length; i++) {
            hulls[i] = i;
        }
        return hulls;
    }

    /** One template per kind of stored record; only the ship's locker (0) exists. */
    public static Reference[] getReferenceTypes() {
        if (referenceTypes == null) {
            // Built once, and later calls return the same array.
            referenceTypes = new Reference[] {new Reference(0)};
        }
        return referenceTypes;
    }

    /** The name of some station, for the talk at a bar. */
    public static String randomStationName() {
        return Codec.getStation(Game.random.nextInt(Codec.STATIONS)).getName();
    }

    /** The touch zone at a screen point: 0 on the ship in the middle of the hangar, else -1. */
    public static int touchZone(int x, int y) {
        int w = Game.screenWidth;
        int h = Game.screenHeight;
        // Strict bounds around the middle half of the screen. On a 240x320 screen that is x 61-179
        // and y 81-239.
        return x > w / 4 && x < w * 3 / 4 && y > h / 4 && y < h * 3 / 4 ? 0 : -1;
    }
}
