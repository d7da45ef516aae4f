package unnamed;

/**
 * A ship: its hull type and everything aboard. items holds installed equipment (isActive, in slot
 * order, first) and cargo; units is the crew aboard; references are stored records of the ship.
 * Codec.getShip() is the player's ship, Codec.getHangar() the ships parked in the hangar.
 */
public final class Equipment {
    public static final int HULL_COUNT = 10;
    // hull names are texts 819 to 843
    private static final int NAME_TEXT = 819;

    private final int typeId;
    private ItemData[] items;
    private Reference[] references;
    private Unit[] units;
    private int slots;
    private int level;

    public Equipment(int typeId) {
        this.typeId = typeId;
        // One extra slot every three hull types: type 0 has 8 slots, type 9 has 11.
        this.slots = 8 + typeId / 3;
    }

    public final int getTypeId() {
        return this.typeId;
    }

    public final String getName() {
        // The text id is 819 plus the hull type, so hull 3 reads text 822.
        return Game.texts.getString(NAME_TEXT + this.typeId);
    }

    public final ItemData[] getItemArray() {
        return this.items;
    }

    public final void setItems(ItemData[] items) {
        this.items = items;
    }

    public final Reference[] getReferences() {
        return this.references;
    }

    public final void setReferences(Reference[] references) {
        this.references = references;
    }

    public final Unit[] getUnits() {
        return this.units;
    }

    public final void setUnits(Unit[] units) {
        this.units = units;
    }

    /** Cargo units the hold takes; each extension level adds 10. */
    public final int getCapacity() {
        // Hull 2 at level 1 takes 20 + 24 + 10 = 54 units.
        return 20 + 12 * this.typeId + 10 * this.level;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final int getDefaultEnergy() {
        // Hull 2 gets 180 energy, 110 shield and 18 ammo.
        return 100 + 40 * this.typeId;
    }

    public final int getDefaultShield() {
        return 50 + 30 * this.typeId;
    }

    public final int getDefaultAmmo() {
        return 10 + 4 * this.typeId;
    }

    /** Units of cargo aboard: every stack that is not installed equipment. */
    public final int getCount() {
        int count = 0;
        for (int i = 0; this.items != null && i < this.items.length; i++) {
            // Counts quantities, not stacks. Bound goods of a type above 3 are counted as cargo
            // too.
            if (!isInstalled(this.items[i])) {
                count += this.items[i].getQuantity();
            }
        }
        return count;
    }

    /** Cargo stacks that may be sold (bound goods may not). */
    public final ItemData[] getSellable() {
        // Two passes: the first sizes the array exactly, the second fills it in item order.
        int count = 0;
        for (int i = 0; this.items != null && i < this.items.length; i++) {
            // Anything active is left out, whether installed or bound.
            if (!this.items[i].isActive()) {
                count++;
            }
        }
        ItemData[] cargo = new ItemData[count];
        count = 0;
        for (int i = 0; this.items != null && i < this.items.length; i++) {
            if (!this.items[i].isActive()) {
                cargo[count++] = this.items[i];
            }
        }
        return cargo;
    }

    /** The installed equipment, in slot order. */
    final ItemData[] installed() {
        // Sized by getFilled, which applies the same isInstalled test, so the array fills exactly.
        ItemData[] installed = new ItemData[this.getFilled()];
        int count = 0;
        for (int i = 0; this.items != null && i < this.items.length; i++) {
            if (isInstalled(this.items[i])) {
                installed[count++] = this.items[i];
            }
        }
        return installed;
    }

    public final boolean hasItem(int typeId) {
        return this.find(typeId) != null;
    }

    /** The installed item of the given type, or null. */
    public final ItemData findInstalled(int typeId) {
        for (int i = 0; this.items != null && i < this.items.length; i++) {
            if (isInstalled(this.items[i]) && this.items[i].getTypeId() == typeId) {
                return this.items[i];
            }
        }
        return null;
    }

    private ItemData find(int typeId) {
        for (int i = 0; this.items != null && i < this.items.length; i++) {
            // Empty stacks (quantity 0 or less) never match. Installed and bound items do.
            if (this.items[i].getTypeId() == typeId && this.items[i].getQuantity() > 0) {
                return this.items[i];
            }
        }
        return null;
    }

    /** Adds the stack as a stack of its own. */
    public final void addItem(ItemData item) {
        // The result is always a new array one longer, so an array got earlier from getItemArray
        // keeps the old list.
        int length = this.items == null ? 0 : this.items.length;
        ItemData[] list = new ItemData[length + 1];
        if (length > 0) {
            System.arraycopy(this.items, 0, list, 0, length);
        }
        list[length] = item;
        this.items = list;
    }

    public final void addItem(int typeId, int amount) {
        // typeId indexes the ResourceTable item types directly.
        this.mergeItem(ResourceTable.getItemTypes()[typeId].createItem(amount));
    }

    /** Joins the stack to a cargo stack of the same type, or adds it. */
    public final void mergeItem(ItemData item) {
        for (int i = 0; this.items != null && i < this.items.length; i++) {
            // Only stacks that are not active take the merge. Installed and bound items always
            // stay separate.
            if (!this.items[i].isActive() && this.items[i].getTypeId() == item.getTypeId()) {
                this.items[i].addQuantity(item.getQuantity());
                return;
            }
        }
        this.addItem(item);
    }

    /** Hands one item of the type over for keeps: it is bound and cannot be sold. */
    public final void addBound(int typeId) {
        ItemData item = ResourceTable.getItemTypes()[typeId].createItem(1);
        // Set active before it is added, which keeps it out of getSellable and out of later
        // merges.
        item.setActive(true);
        this.addItem(item);
    }

    public final void removeItem(ItemData item) {
        for (int i = 0; this.items != null && i < this.items.length; i++) {
            // Matched by identity, not by type. An item that is not in the list leaves the list
            // unchanged.
            if (this.items[i] == item) {
                // Removing the last item leaves an empty array, not null.
                ItemData[] list = new ItemData[this.items.length - 1];
                System.arraycopy(this.items, 0, list, 0, i);
                System.arraycopy(this.items, i + 1, list, i, list.length - i);
                this.items = list;
                return;
            }
        }
    }

    /** Empties the ship and gives it count equipment slots. */
    public final void initSlots(int count) {
        this.slots = count;
        // Drops installed items and cargo alike. Every loop here treats a null list as empty.
        this.items = null;
    }

    /** Installs the item in the slot (at most after the installed ones). */
    public final void add(ItemData item, int slot) {
        int installed = this.getFilled();
        // A slot past the installed run is clamped to its end: with 3 installed, slot 7 becomes
        // index 3.
        int at = slot < installed ? slot : installed;
        // Set active before it is inserted, so the item counts as installed at once.
        item.setActive(true);
        int length = this.items == null ? 0 : this.items.length;
        ItemData[] list = new ItemData[length + 1];
        if (length > 0) {
            // at is never above length, because getFilled counts at most every item.
            System.arraycopy(this.items, 0, list, 0, at);
            System.arraycopy(this.items, at, list, at + 1, length - at);
        }
        list[at] = item;
        this.items = list;
    }

    /** Installed items. */
    public final int getFilled() {
        int count = 0;
        for (int i = 0; this.items != null && i < this.items.length; i++) {
            if (isInstalled(this.items[i])) {
                count++;
            }
        }
        return count;
    }

    public final int getSlotCount() {
        return this.slots;
    }

    /** Equipment in the hold that still waits to be installed. */
    public final int countUninstalled() {
        int count = 0;
        for (int i = 0; this.items != null && i < this.items.length; i++) {
            // Types 0 to 3 are equipment. Inactive equipment is counted per stack, not per unit.
            if (!this.items[i].isActive() && this.items[i].getType() <= 3) {
                count++;
            }
        }
        return count;
    }

    public final boolean isCargoEmpty() {
        return this.getCount() == 0;
    }

    /** Drops the cargo stacks that were sold out. */
    public final void removeSoldOut() {
        // Walks from the end because removeItem shifts later items down. Going forward would skip
        // the item after each removal.
        for (int i = this.items == null ? -1 : this.items.length - 1; i >= 0; i--) {
            // Bound and installed items stay even at zero quantity.
            if (!this.items[i].isActive() && this.items[i].getQuantity() <= 0) {
                this.removeItem(this.items[i]);
            }
        }
    }

    /** A turret is installed. */
    public final boolean isTip304Due() {
        // Groups follow the tip comments: 2 for turrets here, 1 for isTip305Due and 3 for
        // isTip306Due.
        return this.hasInstalled(2);
    }

    /** A secondary weapon is installed. */
    public final boolean isTip305Due() {
        return this.hasInstalled(1);
    }

    /** A piece of equipment is installed. */
    public final boolean isTip306Due() {
        return this.hasInstalled(3);
    }

    private static boolean isInstalled(ItemData item) {
        // Installed means active and of type 3 or below. Active items of a higher type are bound
        // goods.
        return item.isActive() && item.getType() <= 3;
    }

    private boolean hasInstalled(int group) {
        for (int i = 0; this.items != null && i < this.items.length; i++) {
            if (isInstalled(this.items[i]) && this.items[i].getType() == group) {
                return true;
            }
        }
        return false;
    }
}
