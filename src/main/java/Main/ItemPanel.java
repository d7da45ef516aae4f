package Main;

import javax.microedition.lcdui.Image;

import unnamed.Draw;
import unnamed.Game;
import unnamed.Hud;
import unnamed.ItemSlot;
import unnamed.TextRenderer;

/**
 * A window over the trade screen with one item type: its name as the title, its icon and the icon
 * of its kind, and an optional text.
 */
public final class ItemPanel {
    private ItemSlot slot;
    private Image items;
    private Image itemTypes;
    private String title;
    private String[] lines;
    private boolean marked;

    /**
     * A null title shows the item's name; a null text shows no text; marked puts the marker on
     * the icon.
     */
    public final void open(ItemSlot slot, Image items, Image itemTypes, String title, String text, boolean marked) {
        this.slot = slot;
        this.items = items;
        this.itemTypes = itemTypes;
        this.title = title == null ? slot.getName() : title;
        // The text is wrapped to the window width minus 7 px on each side (20 + 14 = 34).
        this.lines = text == null ? new String[0] : TextRenderer.wrap(text, Game.screenWidth - 34);
        this.marked = marked;
    }

    public final void update() {
        int left = 10;
        int width = Game.screenWidth - 20;
        // Without an items image no room is kept for icons.
        int iconSize = this.items == null ? 0 : this.items.getHeight();
        // Title 14, then 4 px, the icon, 4 px, the text and a 7 px bottom margin.
        int height = 14 + 4 + iconSize + 4 + TextRenderer.getHeight(this.lines) + 7;
        int top = (Game.screenHeight - height) / 2;
        Hud.dimBackground();
        Hud.drawWindow(this.title, left, top, width, height, true);
        if (this.items != null) {
            Draw.drawTile(this.slot.getIcon(), this.items, left + 7, top + 18, 20);
        }
        if (this.itemTypes != null) {
            // The kind icon sits 4 px to the right of the item icon.
            Draw.drawTile(this.slot.getKind(), this.itemTypes, left + 7 + iconSize + 4, top + 18, 20);
        }
        if (this.marked) {
            // The marker's corner sits 3 px inside the icon's bottom-right corner.
            Game.graphics.drawImage(Hud.getCursorImage(), left + 7 + iconSize - 3, top + 18 + iconSize - 3, 20);
        }
        TextRenderer.drawLines(this.lines, left + 7, top + 18 + iconSize + 4, 0);
    }
}
