package unnamed;

/**
 * Goods waiting for the player at a station: amount units of item type itemType, handed over on
 * the next arrival at the station whose id is sessionId.
 */
public final class RewardEntry {
    public int sessionId;
    public int itemType;
    public int amount;

    public RewardEntry(int sessionId, int itemType, int amount) {
        this.sessionId = sessionId;
        this.itemType = itemType;
        this.amount = amount;
    }
}
