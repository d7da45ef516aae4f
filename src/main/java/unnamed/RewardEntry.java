package unnamed;

/**
 * Goods waiting for the player at a station: amount units of item type itemType, handed over on
 * the next arrival at the station whose id is stationId.
 */
public final class RewardEntry {
    public int stationId;
    public int itemType;
    public int amount;

    /**
     * Argument order is station, item type, amount. All three are ints, so a swap still compiles.
     */
    public RewardEntry(int stationId, int itemType, int amount) {
        this.stationId = stationId;
        this.itemType = itemType;
        this.amount = amount;
    }
}
