package unnamed;

import java.util.Random;

/**
 * The online panel drawn over the station: the account (register, log in), the save backup
 * (upload, download), the rankings and the full-version purchase. Its state decides the text and
 * the choices shown. Requests go out through a RequestClient; the replies come back through
 * ActionHandler and ResponseHandler on the client's thread and change the state.
 */
public final class Controller {

    /** The MIDlet property that holds the server address. */
    private static final String SERVER_PROPERTY = "Server-URL";

    private static final int REGISTER = 0;
    private static final int LOGIN = 1;
    private static final int UPLOAD = 2;
    private static final int DOWNLOAD = 3;
    private static final int RANKING = 4;
    private static final int SUBMIT = 5;
    private static final int LIST = 6;
    private static final int BUY = 7;
    private static final int BACK = 8;
    private static final int CLOSE = 9;
    // ErrorText ids of the choices above, in the same order
    private static final int[] LABELS = {25, 26, 27, 28, 29, 30, 31, 32, 34, 33};

    static int phase;
    /** The player's name on the server (setting 3). */
    static String playerName;
    static String[] names;
    static int[] scores;
    static int[] ranks;
    static int[] values;

    private static Controller current;
    private static int state;
    private static boolean waiting;
    private static boolean loading;
    private static boolean loggedIn;
    private static float progress;
    private static int result = -1;
    private static int[] itemIds;
    private static int lastBackupSlot;
    private static int lastRestoreSlot;

    ListMenu menu = new ListMenu();
    private final MessageDialog messageBox = new MessageDialog();
    private final TextBox text = new TextBox();
    private final RequestClient client;
    /** The account's password (setting 4). */
    private String password;
    private UrlView urlView;
    private String[] items;
    private int[] actions = new int[] {CLOSE};
    private boolean autoPlay;
    private String[] shownNames;
    private int shownResult = -1;

    public Controller() {
        // The static helpers work on the newest panel, which is set here.
        current = this;
        // Clears any error message left open by an earlier panel.
        waiting = false;
        Transfer transfer = new Transfer();
        playerName = transfer.loadStringSetting(3);
        this.password = transfer.loadStringSetting(4);
        Random random = new Random();
        if (playerName == null) {
            // The mask keeps 0 to 65535, which % 90000 leaves unchanged, so the name runs from
            // P10000 to P75535.
            playerName = "P" + (10000 + (random.nextInt() & 0xFFFF) % 90000);
        }
        if (this.password == null) {
            // A negative int gives eight hex digits; other values give one to eight.
            this.password = Integer.toHexString(random.nextInt());
        }
        this.client = new RequestClient(Game.midlet.getAppProperty(SERVER_PROPERTY), new ActionHandler(this),
                new ResponseHandler(this));
        Game.requestClient = this.client;
    }

    /** Enters state n: its text and its choices. */
    public final synchronized void setState(int n) {
        state = n;
        int[] choices;
        switch (n) {
            case 0:
            case 6:
                choices = new int[] {REGISTER, CLOSE};
                break;
            case 3:
            case 19:
                choices = new int[] {BUY, CLOSE};
                break;
            case 7:
                choices = new int[] {LOGIN, CLOSE};
                break;
            case 12:
                choices = new int[] {UPLOAD, DOWNLOAD, RANKING, CLOSE};
                break;
            case 20:
                choices = new int[] {SUBMIT, LIST, BACK};
                break;
            case 11:
            case 15:
            case 16:
            case 17:
            case 18:
                choices = new int[] {BACK};
                break;
            default:
                choices = new int[] {CLOSE};
                break;
        }
        String[] entries = new String[choices.length];
        for (int i = 0; i < choices.length; i++) {
            entries[i] = ErrorText.get(LABELS[choices[i]]);
        }
        // The menu index chooses from actions, so actions and the menu entries must be replaced
        // together.
        this.actions = choices;
        this.menu.setEntries(entries);
        this.text.setText(ErrorText.get(stateText(n)));
        this.text.scrollTo(0);
        // In state 20, the next frame then rebuilds the ranking text whenever names is set.
        this.shownNames = null;
        if (n == 4) {
            // the licence that handleCode has just stored
            Game.fullVersion = new Transfer().hasFlag(6);
        } else if (n == 12) {
            // A request for text 31 goes out every time the main menu is entered.
            this.client.requestText(31);
        }
    }

    /** ErrorText id of the text shown in state n. */
    private static int stateText(int n) {
        // States without a case use their own number as the text id, so state 12 shows text 12.
        switch (n) {
            case 3:
                return 2;
            case 15:
                return 13;
            case 16:
                return 19;
            case 17:
                return 20;
            case 18:
                return 21;
            case 19:
                return 22;
            case 20:
                return 23;
            case 21:
                return 24;
            default:
                return n;
        }
    }

    public final void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** With auto play on, takes the first choice without waiting for a key. */
    public final void start() {
        // If the first choice is CLOSE, act returns false and nothing happens, because start drops
        // that result.
        if (this.autoPlay) {
            this.act(this.actions[0]);
        }
    }

    public final synchronized void update(int inputBits, int frameDelta) {
        int lineHeight = TextRenderer.lineHeight();
        int x = 6;
        int y = 20;
        int width = Game.screenWidth - 12;
        // The window starts at 20 and ends 22 pixels above the bottom. On a 320-pixel screen,
        // height is 278; with 4 rows of 14 pixels, menuY = 20 + 278 - 7 - 56 = 235.
        int height = Game.screenHeight - 16 - 26;
        int rows = this.actions.length;
        int menuY = y + height - 7 - rows * lineHeight;
        // This compares references, so a new names array or a new rank triggers a rebuild.
        // Changing elements of the same array does not.
        if (state == 20 && (names != this.shownNames || result != this.shownResult)) {
            this.showRanking();
        }
        Hud.drawBackground();
        Hud.drawWindow("", x, y, width, height, true);
        this.text.draw(x + 7, y + 18, width - 14, menuY - y - 22);
        if (isBusy()) {
            Game.graphics.setColor(Hud.BORDER);
            // While busy, the bar takes the menu's place. At progress 0.5 with a width of 200, it
            // is 100 pixels wide.
            Game.graphics.fillRect(x + 7, menuY, (int) ((width - 14) * progress), 4);
        } else {
            this.menu.draw(x + 7, menuY, width - 14, rows);
        }
        Hud.drawSoftkeys(Game.texts.getString(253), Game.texts.getString(65));
        if (waiting) {
            this.messageBox.draw();
        }
    }

    /** The ranking table and the rank of the last score sent, one line each. */
    private void showRanking() {
        String[] shown = names;
        this.shownNames = shown;
        this.shownResult = result;
        StringBuffer sb = new StringBuffer(ErrorText.get(stateText(20)));
        if (result >= 0) {
            sb.append("\n#").append(result);
        }
        for (int i = 0; shown != null && i < shown.length; i++) {
            sb.append('\n').append(ranks[i]).append(". ").append(shown[i]).append("  ").append(scores[i]);
        }
        this.text.setText(sb.toString());
    }

    /** False once the panel closes. */
    public final synchronized boolean handleKey(int key) {
        if (waiting) {
            // Only the select keys and 8192 close the message, but every key is swallowed while it
            // is shown.
            if (key == 256 || key == 8192 || key == 16384) {
                waiting = false;
            }
            return true;
        }
        // Keys are dropped while a request runs, so a second request cannot start.
        if (isBusy()) {
            return true;
        }
        switch (key) {
            case 2:
                this.menu.move(-1);
                break;
            case 64:
                this.menu.move(1);
                break;
            case 4:
                this.text.scroll(-1);
                break;
            case 32:
                this.text.scroll(1);
                break;
            case 256:
            case 16384:
                return this.act(this.actions[this.menu.getSelected()]);
            case 8192:
                // the last choice is always back or close
                return this.act(this.actions[this.actions.length - 1]);
        }
        return true;
    }

    private boolean act(int action) {
        switch (action) {
            case REGISTER:
                this.client.register(playerName, this.password);
                break;
            case LOGIN:
                this.client.login(playerName, this.password);
                break;
            case UPLOAD:
                this.client.upload(new Transfer().serializeGameState());
                break;
            case DOWNLOAD:
                this.client.download();
                break;
            case RANKING:
                // Rankings open directly only after a login; otherwise rankLogin is sent first.
                if (loggedIn) {
                    this.setState(20);
                } else {
                    this.client.rankLogin();
                }
                break;
            case SUBMIT:
                this.client.submitScore(Codec.getScore());
                break;
            case LIST:
                this.client.listScores();
                break;
            case BUY:
                this.client.purchase();
                break;
            case BACK:
                this.setState(12);
                break;
            // CLOSE and any unknown action end up here, and handleKey passes false on so the panel
            // closes.
            default:
                return false;
        }
        return true;
    }

    static int getState() {
        return state;
    }

    static boolean isBusy() {
        // False when no panel has been built yet.
        return current != null && current.client.isBusy();
    }

    /** Makes c the panel that the static members below act on; every reply starts with it. */
    static void bindHandler(Controller c) {
        current = c;
    }

    static MessageDialog dialog(Controller c) {
        return c.messageBox;
    }

    /** True while an error message is shown; it takes the keys until it is closed. */
    static void setWaiting(boolean shown) {
        waiting = shown;
    }

    /** Transfer progress, 0 to 1. */
    static void setProgress(float fraction) {
        progress = fraction;
    }

    static String getPassword(Controller c) {
        return c.password;
    }

    static void setLoading(boolean on) {
        loading = on;
    }

    static void backupSlot(int slot) {
        lastBackupSlot = slot;
    }

    static void restoreSlot(int slot) {
        lastRestoreSlot = slot;
    }

    static TextBox textBox() {
        // Throws a NullPointerException if no panel has been built yet.
        return current.text;
    }

    /** Shows the text from its start after it changed. */
    static void refresh(Controller c) {
        c.text.scrollTo(0);
    }

    /** Shows the end of the text after something was added to it. */
    static void showEnd(boolean added) {
        if (added) {
            current.text.scrollTo(Integer.MAX_VALUE);
        }
    }

    static void setUrlView(Controller c, UrlView view) {
        c.urlView = view;
    }

    static UrlView getUrlView(Controller c) {
        return c.urlView;
    }

    /** The save downloaded from the server becomes the game in play. */
    static void restore(GameState save) {
        save.execute();
    }

    /** The rank of the score last sent, or -1. */
    static void setResult(int rank) {
        result = rank;
    }

    static void setItems(Controller c, String[] list) {
        c.items = list;
    }

    static void setItemIds(int[] ids) {
        itemIds = ids;
    }

    static void setLoggedIn(boolean on) {
        loggedIn = on;
    }
}
