package Main;

import javax.microedition.lcdui.Canvas;

import unnamed.Codec;
import unnamed.Game;
import unnamed.GameState;
import unnamed.Hud;
import unnamed.MessageDialog;
import unnamed.TextRenderer;
import unnamed.Transfer;

/**
 * The main menu that GameplayScene draws over its 3D backdrop: new game, load game, options and
 * exit. The slot and option rows and the menu frame are shared with the pause menu (PuzzleScreen).
 */
public final class GameSession {

    // Text ids of the menu rows. Sound (6), on (15) and off (16) are the ones SplashScreen uses.
    static final int TEXT_NEW_GAME = 1, TEXT_LOAD = 2, TEXT_OPTIONS = 3, TEXT_EXIT = 4,
            TEXT_RESUME = 5, TEXT_SAVE = 7, TEXT_QUIT = 8, TEXT_EMPTY = 14, TEXT_MENU = 66;
    /**
     * This order is the row order of optionRows() and the case order of changeOption().
     */
    private static final int[] OPTION_TEXTS = {6, 9, 10, 11, 12, 13};
    static final int OPTION_COUNT = 6;
    static final int SLOT_COUNT = 4;

    private static final int PAGE_MAIN = 0, PAGE_LOAD = 1, PAGE_OPTIONS = 2;

    private int page;
    private int selected;
    private GameState[] previews;
    private MessageDialog messageBox;
    private boolean messageOpen;
    /** Set once a choice has switched the screen; later keys are refused. */
    private boolean leaving;

    public final void start(int firstPage) {
        this.page = firstPage;
        this.selected = 0;
        this.messageOpen = false;
        this.leaving = false;
        // A fresh dialog each start, so no message from an earlier visit stays open.
        this.messageBox = new MessageDialog();
    }

    public final void update(int keys, int elapsed) {
        Hud.tickBlink(elapsed);
    }

    public final void draw() {
        String[] rows;
        String title;
        if (this.page == PAGE_LOAD) {
            // previews is null until the load page is opened; slotRows() then shows every slot as
            // empty.
            rows = slotRows(this.previews, SLOT_COUNT);
            title = Game.texts.getString(TEXT_LOAD);
        } else if (this.page == PAGE_OPTIONS) {
            rows = optionRows();
            title = Game.texts.getString(TEXT_OPTIONS);
        } else {
            rows = new String[] {Game.texts.getString(TEXT_NEW_GAME), Game.texts.getString(TEXT_LOAD),
                    Game.texts.getString(TEXT_OPTIONS), Game.texts.getString(TEXT_EXIT)};
            title = "";
        }
        drawMenu(title, rows, this.selected);
        Hud.drawSoftkeys(Game.texts.getString(253), this.page == PAGE_MAIN ? "" : Game.texts.getString(65));
        if (this.messageOpen) {
            this.messageBox.draw();
        }
    }

    /**
     * An open message takes every key: fire, back or the menu key closes it. Either way the key
     * does nothing else.
     */
    public final boolean acceptsKey(int key) {
        if (this.leaving) {
            return false;
        }
        if (this.messageOpen) {
            if (key == 256 || key == 8192 || key == 16384) {
                this.messageOpen = false;
            }
            return false;
        }
        return true;
    }

    public final void pressLeft() {
        if (this.page == PAGE_OPTIONS) {
            changeOption(this.selected, -1);
        }
    }

    public final void pressRight() {
        if (this.page == PAGE_OPTIONS) {
            changeOption(this.selected, 1);
        }
    }

    public final void pressUp(int elapsed) {
        // Wraps both ways; adding rowCount() - 1 keeps the value non-negative.
        this.selected = (this.selected + rowCount() - 1) % rowCount();
    }

    public final void pressDown(int elapsed) {
        this.selected = (this.selected + 1) % rowCount();
    }

    public final void pressMenu() {
        // The menu key does whatever fire does on the current page.
        pressFire();
    }

    public final void pressFire() {
        if (this.page == PAGE_OPTIONS) {
            // On the options page fire steps an option forward, like right.
            changeOption(this.selected, 1);
        } else if (this.page == PAGE_LOAD) {
            GameState state = null;
            // Only slots with a preview are read. A slot whose load returns null also gets the
            // empty-slot message.
            if (this.previews[this.selected] != null) {
                state = new Transfer().loadSlot(this.selected);
            }
            if (state == null) {
                this.messageBox.show(Game.texts.getString(TEXT_EMPTY));
                this.messageOpen = true;
                return;
            }
            // The saved state must be executed before the stage check and play(), which both read
            // Codec.
            state.execute();
            this.leaving = true;
            if (Codec.getStageNumber() != 0) {
                // a saved game, not an arrival: no fee, stock or autosave
                ((StationScreen) Game.screens[1]).showHint();
            }
            play();
        } else {
            switch (this.selected) {
                case 0:
                    // play() then starts from the stage of the fresh game.
                    Codec.newGame();
                    this.leaving = true;
                    play();
                    break;
                case 1:
                    // Previews are read only when the load page opens, and pressBack() drops them.
                    this.previews = new Transfer().loadAllPreviews();
                    this.page = PAGE_LOAD;
                    this.selected = 0;
                    break;
                case 2:
                    this.page = PAGE_OPTIONS;
                    this.selected = 0;
                    break;
                case 3:
                    this.leaving = true;
                    ((GOF2MIDlet) Game.midlet).quit();
                    break;
            }
        }
    }

    public final void pressBack() {
        if (this.page != PAGE_MAIN) {
            // The cursor goes back to the row that opened the page.
            this.selected = this.page == PAGE_LOAD ? 1 : 2;
            this.page = PAGE_MAIN;
            // The previews are re-read the next time the load page opens.
            this.previews = null;
        }
    }

    private int rowCount() {
        // The main page has four rows: new game, load, options and exit.
        return this.page == PAGE_LOAD ? SLOT_COUNT : (this.page == PAGE_OPTIONS ? OPTION_COUNT : 4);
    }

    /**
     * Goes to the first screen of play for the game now in Codec: flight while the story is at its
     * first step (the flight intro), otherwise the station.
     */
    static void play() {
        // Index 2 is the flight screen (GameScreen) and 1 the station, as built in MainCanvas.
        Game.screenManager.show(Codec.getStageNumber() == 0 ? Game.screens[2] : Game.screens[1]);
    }

    /**
     * One row per option: sound, music, vibration, volume, brightness, full screen.
     */
    static String[] optionRows() {
        String[] rows = new String[OPTION_COUNT];
        rows[0] = Game.texts.getString(OPTION_TEXTS[0]) + ": " + onOff(Game.soundOn);
        rows[1] = Game.texts.getString(OPTION_TEXTS[1]) + ": " + onOff(Game.musicOn);
        rows[2] = Game.texts.getString(OPTION_TEXTS[2]) + ": " + onOff(Game.vibrationOn);
        rows[3] = Game.texts.getString(OPTION_TEXTS[3]) + ": " + Game.volume;
        rows[4] = Game.texts.getString(OPTION_TEXTS[4]) + ": " + Game.brightness;
        rows[5] = Game.texts.getString(OPTION_TEXTS[5]) + ": " + onOff(Game.fullscreen);
        return rows;
    }

    private static String onOff(boolean on) {
        return Game.texts.getString(on ? 15 : 16);
    }

    /**
     * Flips an on/off option, or moves volume or brightness by 10 within 0..100 (step 1 wraps from
     * 100 to 0). The options are applied and saved at once. Sound is the sound effects (Audio
     * plays them while soundOn).
     */
    static void changeOption(int option, int step) {
        switch (option) {
            case 0:
                Game.soundOn = !Game.soundOn;
                break;
            case 1:
                Game.musicOn = !Game.musicOn;
                if (Game.musicOn) {
                    Game.audio.resumeTrack();
                } else {
                    Game.audio.pauseTrack();
                }
                break;
            case 2:
                Game.vibrationOn = !Game.vibrationOn;
                break;
            case 3:
                Game.volume = stepValue(Game.volume, step);
                Game.audio.setMusicVolume(Game.volume);
                Game.audio.setSoundVolume(Game.volume);
                break;
            case 4:
                Game.brightness = stepValue(Game.brightness, step);
                break;
            case 5:
                Game.fullscreen = !Game.fullscreen;
                if (Game.display.getCurrent() instanceof Canvas) {
                    ((Canvas) Game.display.getCurrent()).setFullScreenMode(Game.fullscreen);
                }
                break;
        }
        // Every change, including each step of volume or brightness, is saved at once.
        new Transfer().saveOptions();
    }

    private static int stepValue(int value, int step) {
        // Going past 100 wraps to 0 (95 + 10 goes to 0), and going below 0 stops at 0 instead of
        // wrapping.
        value += step * 10;
        if (value > 100) {
            return 0;
        }
        return value < 0 ? 0 : value;
    }

    /**
     * One row per slot: its number, the ship's name and the play time, or the empty-slot text.
     */
    static String[] slotRows(GameState[] previews, int count) {
        String[] rows = new String[count];
        for (int i = 0; i < count; i++) {
            if (previews == null || previews[i] == null) {
                rows[i] = (i + 1) + ". " + Game.texts.getString(TEXT_EMPTY);
            } else {
                // playTime is in milliseconds: 5,430,000 ms is 90 minutes, shown as "1:30".
                long minutes = previews[i].playTime / 60000L;
                long m = minutes % 60;
                rows[i] = (i + 1) + ". " + previews[i].shipName + " " + minutes / 60 + (m < 10 ? ":0" : ":") + m;
            }
        }
        return rows;
    }

    /**
     * A centred frame with a title row and one 10 px row per entry.
     */
    static void drawMenu(String title, String[] rows, int selected) {
        // The widest of the title and the rows plus 19 px, capped at the screen width minus 2.
        int width = TextRenderer.width(title, 0) + 19;
        for (int i = 0; i < rows.length; i++) {
            if (TextRenderer.width(rows[i], 0) + 19 > width) {
                width = TextRenderer.width(rows[i], 0) + 19;
            }
        }
        if (width > Game.screenWidth - 2) {
            width = Game.screenWidth - 2;
        }
        // Works out to 10 px per row plus one, e.g. 4 rows give 60.
        int height = 15 + (rows.length + 1) * 10 - 5;
        int left = (Game.screenWidth - width) / 2;
        int top = (Game.screenHeight - height) / 2;
        Hud.drawPanel(title, left, top, width, height);
        for (int i = 0; i < rows.length; i++) {
            // The first row starts 14 px below the top, under the title.
            Hud.drawOption(rows[i], left, top + 14 + i * 10, width, i == selected, false, true);
        }
    }
}
