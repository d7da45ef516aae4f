package Main;

import javax.microedition.lcdui.Image;

import unnamed.Codec;
import unnamed.Game;
import unnamed.GameLevel;
import unnamed.Hud;
import unnamed.ImageLoader;
import unnamed.MessageDialog;
import unnamed.Mission;
import unnamed.RecipeTable;
import unnamed.Renderer;
import unnamed.RouteTable;
import unnamed.TextRenderer;
import unnamed.TipTable;

/**
 * The star map: the stations the player can set course for from here, the targets of the main and
 * side missions marked. It can open on a mission (naming its target) or on a blueprint just bought.
 * Fire sets the course (GameLevel.course); in jump mode it also confirms the jump
 * (jumpConfirmed). Normally only the stations the current system's routes lead to are listed; in
 * drive mode (a jump drive aboard) every station is. Back closes the map.
 */
public final class DialogScreen {
    /** The player chose a destination in jump mode; the flight screen starts the jump. */
    public boolean jumpConfirmed;

    /**
     * Set by open(); reset() clears it again.
     */
    private boolean jumpMode;
    private boolean driveMode;
    private int[] targets;
    private int selected;
    private int scroll;
    private String header;
    private boolean finished;
    private MessageDialog intro;
    private Image mainIcon;
    private Image sideIcon;

    /**
     * Both icons are loaded once here; reset() only rebuilds the list and header.
     */
    public DialogScreen(boolean missionView, Mission mission, boolean slotView, int slot) {
        this.mainIcon = ImageLoader.load("/data/interface/menu_map_mainmission.png", true);
        this.sideIcon = ImageLoader.load("/data/interface/menu_map_sidemission.png", true);
        this.reset(missionView, mission, slotView, slot);
    }

    public final void reset(boolean missionView, Mission mission, boolean slotView, int slot) {
        this.jumpMode = false;
        this.driveMode = false;
        this.jumpConfirmed = false;
        this.finished = false;
        this.intro = null;
        this.header = null;
        // The mission header wins over the slot header; a missing or empty mission falls through
        // to the slot view.
        if (missionView && mission != null && !mission.isEmpty()) {
            this.header = Game.texts.getString(270) + ": " + Codec.getStation(mission.getTargetStation()).getName();
        } else if (slotView) {
            // The table is constructed before its recipes are read; slot indexes getRecipes()
            // directly.
            new RecipeTable();
            this.header = RecipeTable.getRecipes()[slot].getTitle();
        }
        // listTargets() sets selected back to 0, so the mission preselection below must come after
        // it.
        this.listTargets();
        // the map opens on the mission's target when it is listed
        for (int i = 0; missionView && mission != null && i < this.targets.length; i++) {
            if (this.targets[i] == mission.getTargetStation()) {
                this.selected = i;
            }
        }
    }

    /** jump: choosing confirms a jump (flight); drive: a jump drive reaches every station. */
    public final void open(boolean jump, boolean drive) {
        this.jumpMode = jump;
        this.driveMode = drive;
        this.jumpConfirmed = false;
        // Rebuilding the list moves the cursor back to the first row, dropping any preselected
        // mission target.
        this.listTargets();
    }

    /** Shows the story text of the current step over the map until fire is pressed. */
    public final void showIntro() {
        // Once the story is complete no intro is shown and keys go straight to the map.
        if (Codec.isStoryComplete()) {
            return;
        }
        // The current stage number indexes the briefing table.
        String text = Game.texts.getString(TipTable.storyBriefingIds[Codec.getStageNumber()]);
        this.intro = new MessageDialog();
        this.intro.show(Codec.fillTemplate(text, Codec.getMission().getTitle(), "#"));
    }

    /** A course has been set since the map was opened. */
    public final boolean isFinished() {
        return this.finished;
    }

    /** Returns false when the map closes. */
    public final boolean handleKey(int key) {
        // While the intro is open it swallows every key and only fire closes it, so back cannot
        // close the map yet.
        if (this.intro != null) {
            if (key == 256) {
                this.intro = null;
            }
            return true;
        }
        if (key == 8192) {
            return false;
        }
        // With nothing listed only back does anything.
        if (this.targets.length == 0) {
            return true;
        }
        if (key == 2) {
            // Adding length - 1 instead of subtracting 1 keeps the remainder non-negative: with 5
            // targets, 0 goes to 4.
            this.selected = (this.selected + this.targets.length - 1) % this.targets.length;
        } else if (key == 64) {
            this.selected = (this.selected + 1) % this.targets.length;
        } else if (key == 256 || key == 16384) {
            GameLevel.course = RouteTable.getLocation(this.targets[this.selected]);
            this.finished = true;
            if (this.jumpMode) {
                this.jumpConfirmed = true;
            }
        }
        return true;
    }

    /** Draws the map; keys and delta are those of the frame (the list moves by key presses). */
    public final void update(int keys, int delta) {
        Hud.drawBackground();
        Hud.drawTitle(Game.texts.getString(72), false);
        int x = 5;
        int y = 18;
        int width = Game.screenWidth - 10;
        int line = TextRenderer.lineHeight();
        if (Codec.getCurrentStore() != null) {
            TextRenderer.drawString(Codec.getCurrentStore().getName(), x, y, 0);
            y += line;
        }
        Renderer course = GameLevel.course;
        if (course != null) {
            TextRenderer.drawString(Game.texts.getString(270) + ": " + course.getName(), x, y, 1);
            y += line;
        }
        if (this.header != null) {
            Hud.drawTextBox(this.header, x, y, width, 1);
            y += line;
        }
        y += 4;
        // The rows that fit between y and 20 px above the bottom, e.g. (208 - 20 - 40) / 12 = 12.
        int rows = (Game.screenHeight - 16 - 4 - y) / line;
        // Keeps the selected row inside the visible window. With no room for a row, scrolling only
        // follows upwards.
        if (this.selected < this.scroll) {
            this.scroll = this.selected;
        } else if (rows > 0 && this.selected >= this.scroll + rows) {
            this.scroll = this.selected - rows + 1;
        }
        Hud.drawPanel(null, 0, y - 2, Game.screenWidth, rows * line + 4);
        Mission main = Codec.getMission();
        Mission side = Codec.getJob();
        for (int i = this.scroll; i < this.targets.length && i < this.scroll + rows; i++) {
            int id = this.targets[i];
            Hud.drawOption(Codec.getStation(id).getName(), 0, y, Game.screenWidth, i == this.selected, false, true);
            int iconX = Game.screenWidth - 6;
            // The side mission icon sits right-most, and the main one sits 2 px to its left on a
            // shared target.
            if (!side.isEmpty() && side.getTargetStation() == id && this.sideIcon != null) {
                iconX -= this.sideIcon.getWidth();
                Game.graphics.drawImage(this.sideIcon, iconX, y, 0);
            }
            if (main != null && !main.isEmpty() && main.getTargetStation() == id && this.mainIcon != null) {
                iconX -= this.mainIcon.getWidth() + 2;
                Game.graphics.drawImage(this.mainIcon, iconX, y, 0);
            }
            y += line;
        }
        Hud.drawSoftkeys(this.targets.length > 0 ? Game.texts.getString(212) : "", Game.texts.getString(65));
        if (this.intro != null) {
            this.intro.draw();
        }
    }

    public final void dispose() {
        this.intro = null;
        this.targets = null;
        this.mainIcon = null;
        this.sideIcon = null;
    }

    private void listTargets() {
        int here = Codec.getCurrentStore() == null ? -1 : Codec.getCurrentStore().getStoreId();
        if (this.driveMode || Codec.getArena() == null) {
            // The current station is left out, so 10 stations seen from station 3 give 9 entries.
            // When docked nowhere (-1) all are listed.
            this.targets = new int[Codec.STATIONS - (here >= 0 ? 1 : 0)];
            int count = 0;
            for (int id = 0; id < Codec.STATIONS; id++) {
                if (id != here) {
                    this.targets[count++] = id;
                }
            }
        } else {
            // Without drive mode and with an arena, only the stations its routes reach are
            // offered.
            this.targets = Codec.getArena().getRoutes();
        }
        this.selected = 0;
        this.scroll = 0;
    }
}
