package unnamed;

/**
 * A list of int values. toArray hands out a copy, so a caller that writes into it (Transfer's
 * loader) does not change the list.
 */
public final class IntList {
    private int[] values = new int[0];

    public IntList() {
    }

    public final void setValues(int[] values) {
        // Null is stored as an empty array, so the other methods never see null. The array passed
        // in is kept as it is, so later writes to it show through.
        this.values = values == null ? new int[0] : values;
    }

    public final int[] toArray() {
        int[] copy = new int[this.values.length];
        System.arraycopy(this.values, 0, copy, 0, copy.length);
        return copy;
    }

    /** True when entry index holds a non-zero value. */
    public final boolean hasPrice(int index) {
        return index >= 0 && index < this.values.length && this.values[index] != 0;
    }

    /** Entry index, 0 past the end. */
    public final int getPrice(int index) {
        return index >= 0 && index < this.values.length ? this.values[index] : 0;
    }
}
