/*
 * Shows the player's medals as a list on tab 1 of a TabbedMenu, with a footer that counts earned
 * medals against the full medal table. The constructor builds one entry for each stored medal
 * value and builds the footer text once. paintItem draws each row as a sprite frame followed by
 * its name. paint adds the footer only on tab 1.
 */
package Main;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.ImageLoader;
import unnamed.Game;
import unnamed.Config;
import unnamed.MedalEntry;
import unnamed.TextRenderer;
import unnamed.Hud;

/**
 * Medal list screen
 */
public final class MedalListScreen extends TabbedMenu {

    private Sprite medalSprite;

    public MedalListScreen(String tabs[], String text) {
        super(tabs, text);

        String imgPath = "/data/interface/medals.png";
        Image medalsImage = ImageLoader.load(imgPath, true);
        // The sheet is cut into 31x15 frames, and each entry picks its frame. The 31 is used again
        // below as the icon width when placing the text.
        this.medalSprite = new Sprite(medalsImage, 31, 15);
        super.setLineHeight(17);
        int medals[]=  null;
        int numMedals = 0;
        // A medal counts as earned when its stored value is above zero, but unearned medals are
        // still listed. With no stored medals the list stays empty and the footer count reads 0.
        if((medals = Config.getMedals()) != null) {
            for(int index = 0; index < medals.length; index++) {
                if(medals[index] > 0) {
                    numMedals++;
                }
            }
            MedalEntry items[] = new MedalEntry[medals.length];
            for(int index = 0; index < items.length; index++) {
                items[index] = new MedalEntry(index, medals[index]);
            }
            super.setItems(1, items);
        }
        super.footerText = (new StringBuffer()).append(Game.texts.getString(63)).append(
            ": ").append(numMedals).append("/").append(unnamed.MedalData.table.length).toString();
    }
    
    public final void paint() {
        super.paint();
        if(super.tabIndex == 1) {
            this.drawFooter();
        }
    }
    
    /**
     * Draws a 12 px bar along the bottom of the menu: a fill, black inner lines, a bordered frame,
     * then the footer text placed at the right edge.
     */
    public final void drawFooter() {
        Game.graphics.setColor(Hud.BACKGROUND);
        Game.graphics.fillRect(super.left+2,
            super.top+super.height-(12+2), super.width-4, 12);
        Game.graphics.setColor(0);
        Game.graphics.drawLine(super.left+3, 
        super.top+super.height-(12+3), super.width-3, 
            super.top+super.height-(12+3));
        Game.graphics.drawLine(super.left+3, 
        super.top+super.height-1, super.width-3, super.top+super.height-1);
        Game.graphics.drawRect(super.left+3, 
        super.top+super.height-(12+1), super.width-6, 
        12-2);
        Game.graphics.setColor(Hud.BORDER);
        Game.graphics.drawRect(super.left+2,
            super.top+super.height-(12+2), super.width-4, 12);
        TextRenderer.drawString(
            super.footerText, super.left+super.width-3,
                super.top+super.height-(12+1), 1, 18);
    }

    public final void paintItem(Object row, int index) {
        MedalEntry medal;
        medal = (MedalEntry)row;
        this.medalSprite.setFrame(medal.frame);
        // Row position is relative to the first visible row. Example: row 5 with scrollOffset 3 and
        // 17 px rows gives contentY + 35.
        this.medalSprite.setPosition(
            super.textX+4, super.contentY+(index-super.scrollOffset)*super.lineHeight+1);
        this.medalSprite.paint(Game.graphics);
        // Name text ids start at 745 and follow the medal index. The selected row uses style 2 and
        // the others style 1.
        Hud.drawTextBox(Game.texts.getString(745+medal.index),
            super.textX+4+31+5, 
            super.contentY+(index-super.scrollOffset)*super.lineHeight+2, 
                super.width-super.textX-31-4-5-scrollBarInset-2, 
                    super.itemIndex == index ? 2 : 1);
    }
}
