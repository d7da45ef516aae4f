/*
 * Keeps a list of strings with a selected index and a scroll offset. setEntries resets both to the
 * top, move wraps the selection, and draw first scrolls the offset so the selection is visible,
 * then draws those rows.
 */
package unnamed;

/**
 * The online panel's list of choices.
 */
final class ListMenu {

    private String[] entries = new String[0];
    private int selected;
    private int offset;

    final void setEntries(String[] entries) {
        this.entries = entries;
        this.selected = 0;
        this.offset = 0;
    }

    final void select(int index) {
        this.selected = index;
    }

    final void setOffset(int offset) {
        this.offset = offset;
    }

    final int getSelected() {
        return this.selected;
    }

    /** Moves the selection by step, wrapping round at either end. */
    final void move(int step) {
        int count = this.entries.length;
        if (count > 0) {
            // Adding count before the modulo keeps a step of -1 from going negative: with selected
            // 0 and 5 entries, (0 - 1 + 5) % 5 gives 4.
            this.selected = (this.selected + step + count) % count;
        }
    }

    final void draw(int x, int y, int width, int rows) {
        String[] shown = this.entries;
        // Scrolls only as far as needed: with 4 rows, offset 0 and selected 6, the offset becomes
        // 3, showing rows 3 to 6.
        if (this.selected < this.offset) {
            this.offset = this.selected;
        } else if (this.selected >= this.offset + rows) {
            this.offset = this.selected - rows + 1;
        }
        for (int i = this.offset; i < shown.length && i < this.offset + rows; i++) {
            Hud.drawMenuItem(shown[i], x, y + (i - this.offset) * TextRenderer.lineHeight(), width, i == this.selected);
        }
    }
}
