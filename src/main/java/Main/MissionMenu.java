/*
 * Shows the mission overview: an optional main-mission block, the side-mission block with the
 * leader's portrait, a scrollbar when the text is taller than the view, and a pop-up list of
 * accept and abort options. init derives every layout value and the option list from Codec's
 * current state, and it runs again after a mission is aborted. handleKey routes keys in this
 * order: to an open dialog, to the abort confirmation, to the option list, then to the base
 * screen. paint likewise hands the frame to the dialog while the dialog is active. isDone reports
 * that aborting removed an equipped item.
 */
package Main;

import javax.microedition.lcdui.Image;

import unnamed.ItemData;
import unnamed.ImageLoader;
import unnamed.MessageDialog;
import unnamed.Config;
import unnamed.Codec;
import unnamed.Unit;
import unnamed.Mission;
import unnamed.TipTable;
import unnamed.TextRenderer;
import unnamed.Game;
import unnamed.Draw;
import unnamed.MathUtil;
import unnamed.Hud;

/**
 * Mission menu
 */
public final class MissionMenu {

    /**
     * The DialogScreen shared with the station screen; while subViewActive is set, it receives all
     * keys and frames.
     */
    private DialogScreen subView;

    private MessageDialog confirmBox;
    private boolean confirmOpen;
    
    private int margin;
    
    /**
     * top is the fixed top edge of the view, and scrollY is the current top of the content.
     * scrollY is at most top and decreases as the content scrolls down. scrollRest keeps the
     * leftover milliseconds of scrolling between frames.
     */
    private int top, scrollY, contentHeight, visibleHeight, viewWidth, thumbHeight, scrollRest;
    private boolean focused, subViewActive;
    
    /**
     * selected holds 1 at selectedIndex and 0 everywhere else; it is null when no option is
     * offered.
     */
    private int listY, selected[], selectedIndex, listWidth;
    
    private String infoLines[], detailLines[];
    private boolean done;

    private Image icons[], iconMission, iconSide;
    private boolean altMode;
    /**
     * 1 when the main mission can be accepted, else 0. It shifts the side mission's entries in
     * selected.
     */
    private int extraOptions;

    public MissionMenu() {
        init();
    }
    
    public final void init() {
        String label;
        this.margin = 9;
        this.top = 20;
        this.altMode = false;

        // The two button icons are loaded once and kept across later init calls.
        if(iconMission == null) {
            String imgPath = "/data/interface/menu_map_mainmission.png";
            this.iconMission = ImageLoader.load(imgPath, true);
            imgPath = "/data/interface/menu_map_sidemission.png";
            this.iconSide = ImageLoader.load(imgPath, true);
        }
        // Wrapped text is 4 px narrower than the space between the two 9 px margins; for example,
        // a 176 px screen gives 154 px.
        if(!Codec.isStoryComplete()) {
            String textBuf = Codec.fillTemplate(
                Game.texts.getString(
                    TipTable.storyBriefingIds[Codec.getStageNumber()]),
                    Codec.getMission().getTitle(), "#");

            this.infoLines = TextRenderer.wrap(
                textBuf, ((Game.screenWidth-(2*this.margin)-4)));
        } else if(Codec.isFreeFlight()) {
            // After the story ends, only free flight below rank 8 shows text 326 in altMode;
            // otherwise the main block is not drawn.
            boolean secondStory = Codec.getPlayer().getRank() == 8;
            if(!secondStory) {
                this.altMode = true;
                this.infoLines = TextRenderer.wrap(Game.texts.getString(326),
                    (Game.screenWidth-((2*this.margin))-4));
            }
        }
        if(Codec.getJob().isEmpty()) {
            String textBuf = Game.texts.getString(69);
            this.detailLines = TextRenderer.wrap(
                textBuf, ((Game.screenWidth-(2*this.margin)-4)));
        } else {
            // The leader's data is decoded into the portrait frames that paint draws.
            this.icons = Draw.decodeFrames(Codec.getJob().getLeader().getData());
            this.detailLines = TextRenderer.wrap(
                Codec.getJob().getLeader().getDescription(),
                ((Game.screenWidth-((2*this.margin))-4)));
        }
        this.scrollY = this.top;
        // The view ends 21 px above the bottom of the screen; for example, a 208 px screen gives
        // 208-20-21 = 167 px.
        this.visibleHeight = (Game.screenHeight-this.scrollY-(15+1)-5);
        this.viewWidth = (Game.screenWidth-(2*this.margin));
        // Mirrors the blocks drawn in paint: the info text and its 18 px button only when they are
        // shown, the detail text, its 18 px button, the portrait and spacing.
        this.contentHeight = 
            ((Codec.isStoryComplete()  && !this.altMode ? 0 : TextRenderer.getHeight(this.infoLines)+18)+TextRenderer.getHeight(this.detailLines)+
            8+(18)+(Draw.iconHeight)+4);
        // Without a side mission, paint draws no portrait, so its height is taken off.
        if(Codec.getJob().isEmpty()) {
            this.contentHeight -= Draw.iconHeight+4;
        }
        this.thumbHeight = 0;
        // The thumb shows the visible share of the track; for example, a 167 px view over 334 px
        // of content gives an 83 px thumb. The text column then gives up 5 px for the bar.
        if(this.contentHeight > this.visibleHeight) {
            this.thumbHeight = (int)(((float)this.visibleHeight/this.contentHeight)*this.visibleHeight);
            this.viewWidth -= 5;
        }
        this.focused = false;
        this.extraOptions = (Codec.isStoryComplete() || !Codec.getMission().isAvailable() ? 0 : 1);
        // the side mission adds two entries unless there is none
        int numOptions = Codec.getJob().isEmpty() ? this.extraOptions : this.extraOptions + 2;
        // With no options, selected stays null, which disables the list toggle and blanks the
        // accept softkey label.
        if(numOptions > 0) {
            this.selected = new int[numOptions];
            for(int index = 0; index < this.selected.length; index++) {
                this.selected[index] = 0;
            }
            this.selected[0] = 1;
            this.selectedIndex = 0;
            // The list is as wide as its widest offered label plus 18 px. Labels that are not
            // offered keep their width at -1 or 0, so they never win the maximum.
            int abortWidth=-1, sideWidth=-1 , mainWidth = -1;
            if(this.extraOptions > 0) {
                mainWidth = 18+TextRenderer.width(label =
                    (new StringBuffer()).append(Game.texts.getString(245)).
                        append(" (").append(Game.texts.getString(278)).append(")").toString(), 0);
            } else mainWidth = 0;
            if(!Codec.getJob().isEmpty()) {
                abortWidth =  18+TextRenderer.width(label = Game.texts.getString(244), 0);
                sideWidth = 18+TextRenderer.width(label = (new StringBuffer()).append(
                    Game.texts.getString(245)).append(" (").append(Game.texts.getString(279)).append(")").toString(), 0);
                int sideOptionsWidth = MathUtil.max(abortWidth, sideWidth);
                if(sideOptionsWidth > mainWidth) {
                    this.listWidth = sideOptionsWidth;
                } else {
                    this.listWidth = mainWidth;
                }
            } else {
                this.listWidth = mainWidth;
            }
            this.confirmBox = new MessageDialog();
            // The list sits 40 px above the bottom plus 10 px per option; for example, 3 options
            // on a 208 px screen put it at y 138.
            this.listY = (Game.screenHeight-40-(this.selected.length*10));
        } else {
            this.selected = null;
        }
        this.done = false;
    }
    
    public final boolean handleKey(int pressed) {
        // Keys go to the open dialog until it returns false, which closes it. Nothing else handles
        // the key in the meantime.
        if(this.subViewActive) {
            if(!this.subView.handleKey(pressed)) {
                this.subViewActive = false;
            }
            return true;
        }
        // Bits 2 and 5 pick yes or no, and bit 8 closes the box, aborting the side mission only on
        // yes. Every other key is swallowed here, so bit 13 cannot leave the menu while the box is
        // open.
        if(this.confirmOpen) {
            if(pressed == (1<<2)) {
                this.confirmBox.selectYes();
            }
            if(pressed == (1<<5)) {
                this.confirmBox.selectNo();
            }
            if(pressed == (1<<8)) {
                if(this.confirmBox.isYesSelected()) {
                    // Mission types 0, 3 and 5 remove the first equipped item with id 116 and report
                    // done; type 11 resets progress instead.
                    int type = Codec.getJob().getKind();
                    if(type == 0 || type == 3 || 
                       type == 5) {                        
                        ItemData items[];
                        if((items = Codec.getShip().getItemArray()) != null) {
                            for(int index = 0; index < items.length; index++) {
                                if(items[index].isActive() && items[index].getTypeId()
                                == 116) {
                                    Codec.getShip().removeItem(items[index]);
                                    this.done = true;
                                    break;
                                }
                            }
                        }
                    } else if(type == 11) {
                        Codec.setStockpile(0);
                    }
                    if(!Codec.getJob().getLeader().isRevealed()) {
                        Codec.getJob().getLeader().setRevealed(false);
                    }
                    // Clearing the job and rerunning init rebuilds the text, the layout and the
                    // option list, which can leave one option or none.
                    Codec.setJob(Mission.NONE);
                    this.init();
                }
                this.confirmOpen = false;
            }
            return true;
        } else if(this.focused) {
            // Down and up move the one-hot mark with wraparound: with three options, down from
            // index 2 goes to 0, and up from 0 goes to 2.
            if(pressed == (1<<6)) {
                this.selected[this.selectedIndex] = 0;
                if(this.selectedIndex < (this.selected.length-1)) {
                    this.selectedIndex++;
                } else {
                    this.selectedIndex = 0;
                }
                this.selected[this.selectedIndex] = 1;
            }
            if(pressed == (1<<1)) {
                this.selected[this.selectedIndex] = 0;
                if(this.selectedIndex > 0) {
                    this.selectedIndex--;
                } else {
                    this.selectedIndex = (this.selected.length-1);
                }
                this.selected[this.selectedIndex] = 1;
            }
            if(pressed == (1<<8)) {
                // The meaning of each index depends on extraOptions. With 1, index 0 is the main
                // mission, 1 the side mission and 2 abort. With 0, index 0 is the side mission and
                // 1 abort.
                switch(this.selectedIndex) {
                case 0:
                case 1:
                    Mission squad = null;
                    if(this.extraOptions > 0) {
                        if(this.selectedIndex == 0) {
                            squad = Codec.getMission();
                        } else {
                            squad = Codec.getJob();
                        }
                    } else if(this.selectedIndex == 0) {
                        squad = Codec.getJob();
                    } else {
                        // Abort in the two-option layout: opens the confirmation and returns at
                        // once.
                        this.confirmBox.showWith(
                            Game.texts.getString(240), true);
                        this.confirmOpen = true;
                        this.focused  = false;
                        return true;
                    }
                    // One DialogScreen is kept on the station screen at Game.screens[1]. It is
                    // reused through reset, or created there on first use.
                    this.subView = ((StationScreen)Game.screens[1]).dialogScreen;
                    if(this.subView == null) {
                        ((StationScreen)Game.screens[1]).dialogScreen =
                            new DialogScreen(true, squad, false, -1);
                        this.subView = ((StationScreen)Game.screens[1]).dialogScreen;
                    } else {
                        this.subView.reset(true, squad, false, -1);
                    }
                    this.subViewActive = true;
                break;
                case 2:
                    this.confirmBox.showWith(
                        Game.texts.getString(240), true);
                    this.confirmOpen = true;
                break;
                }
                this.focused  = false;
            }
        }
        // Reached only when no dialog or confirmation is open. Bit 13 returns false to leave the
        // menu, and bit 14 shows or hides the option list when options exist.
        if(pressed == (1<<13)) {
            return false;
        }
        if(pressed == (1<<14)) {
            if(this.selected != null) {
                this.focused = !this.focused;
            }
        }
        return true;
    }
    
    public final void paint(int keys, int delta) {
        // While the dialog is open, it gets the whole frame, including the keys and delta.
        if(this.subViewActive) {
            this.subView.update(keys, delta);
            return;
        }
        Hud.drawBackground();
        Hud.drawTitle(Game.texts.getString(33), false);
        // Scrolling is switched off while the option list is shown.
        if(this.thumbHeight > 0 && !this.focused) {
            // Bits 2 and 64 are the held up and down keys. Scrolling moves delta/8 px, e.g. delta
            // 40 gives 5 px. It is clamped so the content top never drops below top and its bottom
            // never rises above the view's bottom. What short frames leave over carries on.
            int step = (this.scrollRest + delta) / 8;
            this.scrollRest = (keys & 66) != 0 ? (this.scrollRest + delta) % 8 : 0;
            if((keys & 2) != 0) {
                this.scrollY += step;
                if(this.scrollY > this.top) {
                    this.scrollY = this.top;
                }
            }
            if((keys & 64) != 0) {
                this.scrollY -= step;
                if((this.scrollY+this.contentHeight) < (this.top+this.visibleHeight)) {
                    this.scrollY = (this.top+this.visibleHeight)-this.contentHeight;
                }
            }
        }
        Hud.drawSoftkeys((this.selected == null ? "" : Game.texts.getString(136)),
            Game.texts.getString(65));
        Game.graphics.setColor(0);
        // The clip hides content scrolled above top or below the view. Content is laid out from
        // scrollY downward, in the same order that init measured it.
        Game.graphics.setClip(this.margin, this.top, this.viewWidth, visibleHeight);
        int y = this.scrollY;
        if(!Codec.isStoryComplete() || this.altMode) {
            drawButton(y, Game.texts.getString(278), this.iconMission);
            y += 20;
            TextRenderer.drawLines(this.infoLines, this.margin+4, y, 1);
            y += (TextRenderer.getHeight(this.infoLines))+4;
        }
        drawButton(y, Game.texts.getString(279), this.iconSide);
        Mission squad;
        if((squad = Codec.getJob()).isEmpty()) {
            y += 20;
        } else {
            // Steps 22 px past the button to the portrait row.
            y += 15+4+3;
            Draw.drawImages(this.icons, this.margin, y, 20);            
            Unit unit = squad.getLeader();
            String name = unit.name;
            // The name style depends on whether the leader's status is above zero; the title is
            // drawn two text lines lower.
            TextRenderer.drawString(name, this.margin+this.viewWidth,
                y, (squad.getLeader().getStatus() > 0
                ? 0 : 1), 18);
            TextRenderer.drawString(
                squad.getLeader().getTitle(),
                this.margin+this.viewWidth,
                y+(TextRenderer.lineHeight()<<1), 1, 18);
            y += ((Draw.iconHeight)+2);
        }
        TextRenderer.drawLines(this.detailLines, this.margin+4, y, 1);
        // The clip goes back to the full screen before the scrollbar and overlays are drawn
        // outside the view.
        Game.graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
        if(this.thumbHeight > 0) {
            int scrollMax = this.contentHeight-this.visibleHeight;
            int thumbMax = this.visibleHeight-this.thumbHeight;
            Game.graphics.setColor(Hud.BORDER);
            Game.graphics.drawLine(this.margin+this.viewWidth+3, this.top, this.margin+
                this.viewWidth+3, this.top+this.visibleHeight-1);
            // The thumb offset is the scrolled distance scaled to the free track. For example,
            // with content 334, view 167 and thumb 83, scrolling fully to scrollY -147 gives
            // 167/167 of 84 = 84 px.
            int thumbY = (int)(((float)(this.top-this.scrollY)/scrollMax)*thumbMax);
            Game.graphics.setColor(0xFF7700);
            Game.graphics.fillRect(this.margin+this.viewWidth+2, this.top+
                thumbY, (3), this.thumbHeight);
            Game.graphics.setColor(0xB65500);
            Game.graphics.drawLine(this.margin+
                this.viewWidth+2, this.top+1+thumbY, this.margin+this.viewWidth+2, 
                this.top+this.thumbHeight-2+thumbY);
            Game.graphics.drawLine(
                this.margin+this.viewWidth+2, this.top+this.thumbHeight-1+thumbY, 
                this.margin+this.viewWidth+3, this.top+this.thumbHeight-1+thumbY);
            Game.graphics.setColor(0xFFD300);
            Game.graphics.drawLine(this.margin+this.viewWidth+3, this.top+
                1+thumbY, this.margin+this.viewWidth+3, 
                this.top+this.thumbHeight-2+thumbY);
            Game.graphics.setColor(Hud.BORDER);
        }
        if(this.focused) {
            Hud.dimBackground();
            Hud.drawSoftkeys((this.selected == null ? "" : Game.texts.getString(136)),
                Game.texts.getString(65));
            Hud.drawPanel(
                "", 1, this.listY, this.listWidth, (12+(this.selected.length+1)*10));
            int baseY = this.listY;
            if(this.extraOptions > 0) {
                Hud.drawOption((new StringBuffer()).append(Game.texts.getString(245)).
                    append(" (").append(Game.texts.getString(278)).append(")").toString(), 1, baseY+15, 
                    this.listWidth, this.selected[0] == 1, false, true);
            } 
            if(!Codec.getJob().isEmpty()) {
                // The side-mission rows follow the main-mission row, so their marks are read at
                // extraOptions and extraOptions+1.
                baseY += (this.extraOptions*10);
                Hud.drawOption((new StringBuffer()).append(Game.texts.getString(245)).append(" (").
                    append(Game.texts.getString(279)).append(")").toString(), 1, 
                        baseY+15, this.listWidth, this.selected[extraOptions] == 1, false, true);
                Hud.drawOption(Game.texts.getString(244), 1, baseY+15+10, 
                    this.listWidth, this.selected[this.extraOptions+1] == 1, false, true);
            }
        }
        if(this.confirmOpen) {
            this.confirmBox.draw();
        }
    }
    
    /**
     * Draws a 17 px header bar at y with an inner and an outer frame and a tab. The icon is drawn
     * top-left anchored 6 px in, and the label starts 4 px after the icon.
     */
    private void drawButton(int y, String label, Image icon) {
        Game.graphics.setColor(Hud.BACKGROUND);
        Game.graphics.fillRect(this.margin, y, this.viewWidth, 17);
        Game.graphics.setColor(0);
        Game.graphics.drawRect(this.margin+1, y+1, this.viewWidth-3, 16);
        Game.graphics.setColor(Hud.BORDER);
        Game.graphics.drawRect(this.margin, y, this.viewWidth-1, 18);
        Hud.drawTab(this.margin, y, false);
        Game.graphics.drawImage(icon, this.margin+6, y+4, 20);
        TextRenderer.drawString(label, this.margin+6+icon.getWidth()+4, y+4, 0);
    }
    
    public final boolean isDone() {
        return this.done;
    }
    
    /**
     * Resets the done flag, so isDone reports false until another abort removes an item.
     */
    public final void clearDone(boolean remove) {
        this.done = false;
    }
}
