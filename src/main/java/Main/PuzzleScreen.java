package Main;

import unnamed.Game;
import unnamed.GameState;
import unnamed.Hud;
import unnamed.MessageDialog;
import unnamed.Transfer;

/**
 * The pause menu of flight (GameScreen) and of the station (StationScreen row 5): resume, save the
 * game to a slot, options, quit to the main menu. Game time stands still while it runs. The
 * callers pass every key to handleKey first and then to the method for that key; confirm and
 * cancel report whether the menu closed.
 */
public final class PuzzleScreen {

    private static final int PAGE_MAIN = 0, PAGE_SAVE = 1, PAGE_OPTIONS = 2;
    /** Slot 3 is the autosave made on arrival at a station, so it is not offered for saving. */
    private static final int SAVE_SLOTS = 3;

    private int page;
    private int selected;
    private boolean running;
    private GameState[] previews;
    private MessageDialog messageBox;
    private boolean messageOpen;
    /** The current key closed or was swallowed by the message, so the key's own method skips it. */
    private boolean keyTaken;

    public final void open() {
        this.page = PAGE_MAIN;
        this.selected = 0;
        this.messageOpen = false;
        this.keyTaken = false;
        // Each open makes a fresh message box, because release drops the old one.
        this.messageBox = new MessageDialog();
        this.running = true;
    }

    public final boolean isRunning() {
        return this.running;
    }

    public final void update(int keys, int delta) {
        Hud.tickBlink(delta);
    }

    public final void draw() {
        // The station draws nothing else while the menu runs; flight draws its paused scene first.
        if (Game.screenManager.getCurrent() instanceof GameScreen) {
            Hud.dimBackground();
        } else {
            Hud.drawBackground();
        }
        String[] rows;
        String title;
        if (this.page == PAGE_SAVE) {
            rows = GameSession.slotRows(this.previews, SAVE_SLOTS);
            title = Game.texts.getString(GameSession.TEXT_SAVE);
        } else if (this.page == PAGE_OPTIONS) {
            rows = GameSession.optionRows();
            title = Game.texts.getString(GameSession.TEXT_OPTIONS);
        } else {
            rows = new String[] {Game.texts.getString(GameSession.TEXT_RESUME), Game.texts.getString(GameSession.TEXT_SAVE),
                    Game.texts.getString(GameSession.TEXT_OPTIONS), Game.texts.getString(GameSession.TEXT_QUIT)};
            title = Game.texts.getString(GameSession.TEXT_MENU);
        }
        GameSession.drawMenu(title, rows, this.selected);
        // The left soft key label shows only on the options page, the one page where toggle acts.
        Hud.drawSoftkeys(this.page == PAGE_OPTIONS ? Game.texts.getString(253) : "", Game.texts.getString(65));
        if (this.messageOpen) {
            this.messageBox.draw();
        }
    }

    /**
     * Sees every key first. An open message swallows the key; fire or back also close it.
     */
    public final void handleKey(int key) {
        // keyTaken is read before the message closes. The fire or back that closes it is then not
        // also run by confirm or cancel.
        this.keyTaken = this.messageOpen;
        if (this.messageOpen && (key == 256 || key == 8192)) {
            this.messageOpen = false;
        }
    }

    /**
     * Fire: runs the selected row. True when the menu closed (resume or quit).
     */
    public final boolean confirm() {
        if (this.keyTaken) {
            return false;
        }
        if (this.page == PAGE_OPTIONS) {
            GameSession.changeOption(this.selected, 1);
        } else if (this.page == PAGE_SAVE) {
            Transfer transfer = new Transfer();
            transfer.saveSlot(this.selected);
            // Previews are read again after saving, so the page and the message show the slot just
            // written.
            this.previews = transfer.loadAllPreviews();
            // The saved slot's new preview is shown until fire or back closes it.
            this.messageBox.show(GameSession.slotRows(this.previews, SAVE_SLOTS)[this.selected]);
            this.messageOpen = true;
        } else {
            switch (this.selected) {
                case 0:
                    this.running = false;
                    return true;
                case 1:
                    // Previews are read on entering the save page because draw needs them there.
                    this.previews = new Transfer().loadAllPreviews();
                    this.page = PAGE_SAVE;
                    this.selected = 0;
                    break;
                case 2:
                    this.page = PAGE_OPTIONS;
                    this.selected = 0;
                    break;
                case 3:
                    this.running = false;
                    // Quitting shows screen 0 and plays track 0 before the caller sees true.
                    Game.screenManager.show(Game.screens[0]);
                    Game.audio.playTrack(0);
                    return true;
            }
        }
        return false;
    }

    /**
     * Back: leaves a page for the first one, or closes the menu from the first one (true).
     */
    public final boolean cancel() {
        if (this.keyTaken) {
            return false;
        }
        if (this.page != PAGE_MAIN) {
            // Going back selects the main row that opened the page: 1 for save, 2 for options.
            this.selected = this.page == PAGE_SAVE ? 1 : 2;
            this.page = PAGE_MAIN;
            return false;
        }
        this.running = false;
        return true;
    }

    /**
     * The left soft key changes the selected option, like fire on the options page.
     */
    public final void toggle() {
        if (!this.keyTaken && this.page == PAGE_OPTIONS) {
            GameSession.changeOption(this.selected, 1);
        }
    }

    public final void pressLeft() {
        if (!this.keyTaken && this.page == PAGE_OPTIONS) {
            GameSession.changeOption(this.selected, -1);
        }
    }

    public final void pressRight() {
        if (!this.keyTaken && this.page == PAGE_OPTIONS) {
            GameSession.changeOption(this.selected, 1);
        }
    }

    public final void scrollUp(int delta) {
        if (!this.messageOpen) {
            // Adding rowCount before subtracting keeps the remainder non-negative, so row 0 wraps
            // to the last row.
            this.selected = (this.selected + rowCount() - 1) % rowCount();
        }
    }

    public final void scrollDown(int delta) {
        if (!this.messageOpen) {
            this.selected = (this.selected + 1) % rowCount();
        }
    }

    public final void release() {
        this.previews = null;
        this.messageBox = null;
        this.running = false;
    }

    private int rowCount() {
        // The main page has the four rows built in draw; that list and this count change together.
        return this.page == PAGE_SAVE ? SAVE_SLOTS : (this.page == PAGE_OPTIONS ? GameSession.OPTION_COUNT : 4);
    }
}
