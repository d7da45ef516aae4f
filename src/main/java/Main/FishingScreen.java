package Main;

import unnamed.Config;
import unnamed.Game;
import unnamed.Hud;
import unnamed.TextRenderer;

/**
 * The pilot's record (station row 4, text 64), a two-tab list: tab 0 the best value reached
 * towards each medal, named by the medal (text 745 + i); tab 1 the medals themselves
 * (MedalListScreen). Left and right change the tab, up and down scroll, back closes it.
 */
public final class FishingScreen {
    private MedalListScreen list;
    private int statScroll;

    /** Builds the lists anew, so that they show the values and medals of now. */
    public final void start() {
        // The list is rebuilt on every start, so the medal tab reflects the medals held now.
        this.list = new MedalListScreen(new String[] {Game.texts.getString(64), Game.texts.getString(63)},
                Game.texts.getString(64));
        this.statScroll = 0;
    }

    public final void update(int keys, int delta) {
        Hud.drawBackground();
        this.list.paint();
        // Tab 0's values are drawn over the list after paint().
        if (this.list.getTabIndex() == 0) {
            this.drawValues();
        }
        Hud.drawSoftkeys("", Game.texts.getString(65));
    }

    /** Returns false when the screen closes. */
    public final boolean onKey(int key) {
        boolean values = this.list.getTabIndex() == 0;
        switch (key) {
        case 2:
            if (values) {
                // Scrolling up stops at 0.
                this.statScroll = this.statScroll > 0 ? this.statScroll - 1 : 0;
            } else {
                this.list.selectPrevious();
            }
            break;
        case 64:
            if (values) {
                // Scrolling stops once the last value sits on the last row: 20 values in 8 rows
                // allow a scroll of 12 at most.
                if (this.statScroll < Config.getValues().length - this.visibleRows()) {
                    this.statScroll++;
                }
            } else {
                this.list.selectNext();
            }
            break;
        case 4:
            this.list.previousTab();
            break;
        case 32:
            this.list.nextTab();
            break;
        case 8192:
            return false;
        default:
            break;
        }
        return true;
    }

    public final void release() {
        this.list = null;
    }

    private int visibleRows() {
        // The rows of rowHeight() that fit between contentY and 4 px above the list's bottom.
        return (this.list.top + this.list.height - 4 - this.list.contentY) / this.rowHeight();
    }

    private int rowHeight() {
        return TextRenderer.lineHeight() + 2;
    }

    private void drawValues() {
        int[] values = Config.getValues();
        int x = this.list.textX;
        int right = this.list.left + this.list.width - 6;
        int y = this.list.contentY;
        for (int i = this.statScroll; i < values.length && i < this.statScroll + this.visibleRows(); i++) {
            String value = Hud.formatNumber(values[i]);
            int valueWidth = TextRenderer.width(value, 1);
            // The name box is narrowed by the value's width plus 4 px so the right-aligned value
            // never overlaps it.
            Hud.drawTextBox(Game.texts.getString(745 + i), x, y, right - x - valueWidth - 4, 1);
            TextRenderer.drawString(value, right, y, 1, 18);
            y += this.rowHeight();
        }
    }
}
