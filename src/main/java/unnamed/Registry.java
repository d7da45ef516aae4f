package unnamed;

/**
 * Lookups Transfer needs when it saves and loads: the unlock flags of the unit items, and a ship
 * of a given hull.
 */
public final class Registry {

    public static boolean[] getUnlockedUnits() {
        // Returns the shared array itself, so writes through it change Codec.unlockedUnits.
        return Codec.unlockedUnits;
    }

    public static Equipment getEquipmentById(int hull) {
        // Each call builds a new ship.
        return new Equipment(hull);
    }
}
