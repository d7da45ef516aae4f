package unnamed;

/**
 * An item type as the item panel shows it: its name, its icon (frame typeId of items.png) and its
 * kind (frame of item_types.png: primary, secondary, turret, equipment, goods, special).
 */
public final class ItemSlot {
    private final ItemData type;

    public ItemSlot(ItemData type) {
        this.type = type;
    }

    /**
     * Name and icon follow from the type id alone; the stack's quantity and price play no part.
     */
    public final String getName() {
        return Game.texts.getString(569 + this.type.getTypeId());
    }

    public final int getIcon() {
        return this.type.getTypeId();
    }

    public final int getKind() {
        return this.type.getType();
    }
}
