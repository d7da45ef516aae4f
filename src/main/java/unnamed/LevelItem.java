package unnamed;

/**
 * A row of the station's trade list (MenuScreen): one item type with this station's entry (price
 * and stock) and the player's stack of it, if any.
 */
public final class LevelItem {
    /**
     * The row can be acted on: bought (tab 0) or sold (tab 1), or on the records tab, it has
     * something to show in the details panel.
     */
    public boolean available;
    /**
     * The entry is never null (every getter reads it). The cargo may be null.
     */
    private final ItemData entry;
    private final ItemData cargo;

    public LevelItem(ItemData entry, ItemData cargo) {
        this.entry = entry;
        this.cargo = cargo;
    }

    public final ItemData getEntry() {
        return this.entry;
    }

    /** The player's stack, or null. */
    public final ItemData getCargo() {
        return this.cargo;
    }

    public final int getTypeId() {
        return this.entry.getTypeId();
    }

    public final String getName() {
        return Game.texts.getString(569 + this.entry.getTypeId());
    }

    /** The player carries some. */
    public final boolean isCarried() {
        return this.cargo != null && this.cargo.getQuantity() > 0;
    }

    /** The station has some for sale. */
    public final boolean isInStock() {
        return this.entry.getQuantity() > 0;
    }

    /** A highest and a lowest price have been recorded for the type. */
    public final boolean hasRecordedPrices() {
        // A bestPrices value of 0 stands for no record yet.
        return Codec.bestPrices[getTypeId()] != 0;
    }

    /** This station's price is the highest or the lowest one recorded. */
    public final boolean hasRecordPrice() {
        int price = this.entry.getPrice();
        // A match with either the highest or the lowest recorded price counts.
        return hasRecordedPrices() && (price == Codec.bestPrices[getTypeId()] || price == Codec.worstPrices[getTypeId()]);
    }

    /** Goods bound to a mission cannot be traded. */
    public final boolean isLocked() {
        return this.cargo != null && this.cargo.isActive();
    }

    public final boolean isValid() {
        // Only reads the flag; whoever builds the row sets it.
        return this.available;
    }
}
