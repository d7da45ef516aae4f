package unnamed;

/**
 * One stack of an item type: a template in ResourceTable.getItemTypes(), a stack in a station's
 * stock, or a stack in the ship's cargo. The type id is also the index of the item's name (text
 * 569 + id) and of its projectile model in ResourceTable.modelIds.
 */
public final class ItemData {
    /** Weapon stats read by getValue: damage, fire interval, range, spread and shot speed. */
    public static final int STAT_DAMAGE = 9;
    public static final int STAT_INTERVAL = 11;
    public static final int STAT_RANGE = 12;
    public static final int STAT_SPREAD = 13;
    public static final int STAT_SPEED = 14;

    private final int typeId;
    // 0 primary, 1 secondary, 2 turret (the weapon slot groups), 3 equipment, 4 goods, 5 special
    private final int type;
    private final int tier;
    private final int effectKind;
    private final int defaultCount;
    private final int[] stats;
    private int quantity;
    private int level;
    private int price;
    private boolean active;

    ItemData(int typeId, int type, int tier, int price, int effectKind, int defaultCount, int[] stats) {
        this.typeId = typeId;
        this.type = type;
        this.tier = tier;
        this.price = price;
        this.effectKind = effectKind;
        this.defaultCount = defaultCount;
        this.stats = stats;
        this.quantity = 1;
        // Level starts at defaultCount; for a secondary weapon that is its rounds (see isLoaded).
        this.level = defaultCount;
    }

    /**
     * The trade list of a station: every stack the station stocks, followed by one empty entry for
     * each cargo type it does not stock, so that every item the player could buy or sell has one
     * entry with this station's price. The stock stacks are the station's own objects.
     */
    public static ItemData[] create(ItemData[] cargo, ItemData[] stock) {
        // A null stock or cargo counts as empty.
        int stockCount = stock == null ? 0 : stock.length;
        // Sized for the worst case and trimmed to count at the end.
        ItemData[] list = new ItemData[stockCount + (cargo == null ? 0 : cargo.length)];
        int count = 0;
        for (int i = 0; i < stockCount; i++) {
            list[count++] = stock[i];
        }
        if (cargo != null) {
            for (int i = 0; i < cargo.length; i++) {
                // Special items get no entry. A cargo type already in the list is skipped,
                // including one added earlier in this loop, so each cargo type is added at most
                // once.
                boolean listed = cargo[i].type == 5;
                for (int j = 0; j < count && !listed; j++) {
                    listed = list[j].typeId == cargo[i].typeId;
                }
                if (!listed) {
                    ItemData template = ResourceTable.getItemTypes()[cargo[i].typeId];
                    // The added entry is a fresh stack of quantity 0 at the template's price and
                    // default level.
                    list[count++] = template.createItem(0, template.defaultCount);
                }
            }
        }
        ItemData[] result = new ItemData[count];
        System.arraycopy(list, 0, result, 0, count);
        return result;
    }

    /**
     * Unlike createItem, the copy keeps this stack's price and active flag.
     */
    public final ItemData copy() {
        ItemData item = this.createItem(this.quantity, this.level);
        item.price = this.price;
        item.active = this.active;
        return item;
    }

    public final ItemData createItem(int quantity) {
        return this.createItem(quantity, this.defaultCount);
    }

    public final ItemData createItem(int quantity, int level) {
        // The stats array is shared with this stack, not duplicated. The price comes from this
        // stack and active starts false.
        ItemData item = new ItemData(this.typeId, this.type, this.tier, this.price, this.effectKind, this.defaultCount, this.stats);
        item.quantity = quantity;
        item.level = level;
        return item;
    }

    public final int getTypeId() {
        return this.typeId;
    }

    public final int getType() {
        return this.type;
    }

    public final int getTier() {
        return this.tier;
    }

    public final int getDefaultCount() {
        return this.defaultCount;
    }

    public final int getQuantity() {
        return this.quantity;
    }

    public final void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * No bounds: a negative amount lowers the quantity and may take it below 0.
     */
    public final void addQuantity(int amount) {
        this.quantity += amount;
    }

    public final int getLevel() {
        return this.level;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    /** The price of one unit at the station that holds the stack. */
    public final int getPrice() {
        return this.price;
    }

    final void setPrice(int price) {
        this.price = price;
    }

    /** Installed equipment, or goods bound to a mission (which cannot be sold). */
    public final boolean isActive() {
        return this.active;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    /** A weapon with something to fire: secondary weapons fire their level (rounds left). */
    public final boolean isLoaded() {
        // Types 0 to 2 are weapons. A weapon without stats is never loaded.
        return this.type <= 2 && this.stats != null && (this.type != 1 || this.level > 0);
    }

    /** How the weapon's shots are made (GameLevel.createProjectile's kind). */
    public final int getEffectKind() {
        return this.effectKind;
    }

    public final int getValue(int stat) {
        // Missing stats or a stat past the end give 0. A negative stat throws
        // ArrayIndexOutOfBoundsException.
        return this.stats == null || stat >= this.stats.length ? 0 : this.stats[stat];
    }
}
