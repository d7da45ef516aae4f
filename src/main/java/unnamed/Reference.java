package unnamed;

/**
 * A stored record of a type (id) with a value and two item lists: slots, which may be empty
 * (null), and extras. ResourceTable keeps one template per type; createReference makes a fresh
 * record of that type.
 */
public final class Reference {
    /**
     * The type never changes, because createReference copies it onto every record made from a
     * template.
     */
    private final int id;
    private int value;
    private ItemData[] items;
    private ItemData[] extras;

    public Reference(int id) {
        this.id = id;
    }

    /**
     * The new record shares only the id. Its value is 0 and both item lists are null.
     */
    public final Reference createReference() {
        return new Reference(this.id);
    }

    public final int getId() {
        return this.id;
    }

    public final int getValue() {
        return this.value;
    }

    public final void setValue(int value) {
        this.value = value;
    }

    public final ItemData[] getItems() {
        return this.items;
    }

    public final void setItems(ItemData[] items) {
        this.items = items;
    }

    public final ItemData[] getExtras() {
        return this.extras;
    }

    public final void setExtras(ItemData[] extras) {
        this.extras = extras;
    }
}
