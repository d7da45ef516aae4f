package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The flight HUD: the ship's values, the numbered flight messages, the briefing box, and the
 * action panel. The panel offers mining at an asteroid in reach (it hosts the MiningGauge) and the
 * jump drive; while it is open it takes every key.
 */
public final class HudPanel {
    /** Flight message n (1 to 21) is text MESSAGE_TEXT + n. */
    private static final int MESSAGE_TEXT = 326;
    /**
     * A message stays up for this many ms; update counts it down by each frame's delta.
     */
    private static final int MESSAGE_TIME = 2000;
    private static final int ACTION_MINE = 0;
    private static final int ACTION_JUMP = 1;
    /** The item that lets the ship jump without a gate. */
    private static final int JUMP_DRIVE = 85;
    /** The ship's placement that mines; MiningGauge reads its values. */
    private static final int MINING_PLACEMENT = 19;
    private static final int MINING_LEVELS = 7;

    /** Item icons, one 16-pixel cell per item id + 11. */
    public Image itemIcons;

    private String message;
    private int messageTime;
    private String[] briefing;
    private int briefingTime;
    private boolean open;
    private int[] actions;
    private int selected;
    private boolean jumpRequested;
    private Actor asteroid;
    private Actor miningTarget;
    private MiningGauge gauge;
    private String result;
    /**
     * Asteroids already mined this level. setAsteroid hides them so each one is mined only once,
     * and clear empties the list.
     */
    private Vector mined = new Vector();
    private GameLevel level;

    public HudPanel() {
        this.itemIcons = ImageLoader.load("/data/interface/items.png", true);
    }

    public final void clear() {
        this.gauge = null;
        this.asteroid = null;
        this.miningTarget = null;
        this.mined.removeAllElements();
        this.message = null;
        this.briefing = null;
        this.open = false;
    }

    public final void showMessage(int id, InputState ship) {
        String text = Game.texts.getString(MESSAGE_TEXT + id);
        // the target messages name the target when it has a name
        if (id >= 10 && id <= 15 && id != 11 && ship.hasTarget() && ship.getTarget().name != null) {
            text = text + ": " + ship.getTarget().name;
        }
        this.message = text;
        this.messageTime = MESSAGE_TIME;
    }

    /** Shows text (lines split at "\n") in the briefing box for time ms; null hides the box. */
    final void showBriefing(String text, int time) {
        this.briefing = text == null ? null : TextRenderer.wrap(text, Game.screenWidth - 24);
        this.briefingTime = time;
    }

    /** The asteroid the ship is close enough to mine, or null; the selector sets it every frame. */
    final void setAsteroid(Actor asteroid) {
        // A mined asteroid counts as none, so the panel stops offering mining there.
        this.asteroid = this.mined.contains(asteroid) ? null : asteroid;
    }

    /** Whether the action panel has something to offer. */
    public final boolean hasActions() {
        return canMine() || Codec.getShip().hasItem(JUMP_DRIVE);
    }

    private boolean canMine() {
        return this.asteroid != null && Codec.getShip().findInstalled(MINING_PLACEMENT) != null;
    }

    public final boolean isJumpRequested() {
        return this.jumpRequested;
    }

    public final void setOpen(boolean open) {
        this.open = open;
        if (!open) {
            this.jumpRequested = false;
            this.gauge = null;
            this.result = null;
        }
    }

    /**
     * The action panel's keys. Closed, it opens on game key C or D when it has an action. Open, it
     * takes every key and returns false when it closes.
     */
    public final boolean handleKey(int key, GameLevel level, TargetSelector selector) {
        // Kept for finishMining, which takes a reserve from this level.
        this.level = level;
        if (!this.open) {
            if (key != 2048 && key != 4096) return false;
            int count = 0;
            // At most two actions: mining first, then the jump. The array is trimmed to count so
            // the selection wraps over just these.
            int[] list = new int[2];
            if (canMine()) list[count++] = ACTION_MINE;
            if (Codec.getShip().hasItem(JUMP_DRIVE)) list[count++] = ACTION_JUMP;
            if (count == 0) return false;
            this.actions = new int[count];
            System.arraycopy(list, 0, this.actions, 0, count);
            // setAsteroid changes every frame, so the asteroid in reach at opening is fixed here.
            // The labels and the mining use this copy.
            this.miningTarget = this.asteroid;
            this.selected = 0;
            this.result = null;
            this.open = true;
            Game.audio.playEffect(13);
            return true;
        }
        // While the gauge runs, every key is taken. Only 1024 and 8192 cancel it, with no ore and
        // no result.
        if (this.gauge != null) {
            // cancelling the mining yields nothing
            if (key == 1024 || key == 8192) this.gauge = null;
            return true;
        }
        // Once a result is shown, any key closes the panel; 1024 and 8192 close it without a
        // choice.
        if (this.result != null || key == 1024 || key == 8192) {
            this.open = false;
            return false;
        }
        // Adding length - 1 keeps the modulo non-negative: with two actions, 0 goes to 1.
        if (key == 2) this.selected = (this.selected + this.actions.length - 1) % this.actions.length;
        if (key == 64) this.selected = (this.selected + 1) % this.actions.length;
        if (key == 256) {
            Game.audio.playEffect(13);
            if (this.actions[this.selected] == ACTION_JUMP) {
                // The caller reads this flag; setOpen(false) clears it.
                this.jumpRequested = true;
                this.open = false;
                return false;
            }
            this.gauge = new MiningGauge(MINING_LEVELS, oreOf(this.miningTarget), this);
        }
        return true;
    }

    private static int oreOf(Actor asteroid) {
        // Asteroids are Gunship actors here; any other Actor throws ClassCastException.
        return ((Gunship) asteroid).getOreKind();
    }

    /** One frame of the flight HUD: the ship's values, time left and the current message. */
    public final void update(long delta, long timeLeft, InputState ship, boolean autoMove) {
        // Both timers may go negative; their texts show only while they are above 0.
        this.messageTime -= (int) delta;
        this.briefingTime -= (int) delta;
        int line = TextRenderer.lineHeight();
        TextRenderer.drawString(Hud.formatNumber(ship.getHull()), 3, 3, 0);
        TextRenderer.drawString(Hud.formatNumber(ship.stats.getShield()), 3, 3 + line, 1);
        TextRenderer.drawString(Hud.formatNumber(ship.stats.getEnergy()), 3, 3 + 2 * line, 1);
        TextRenderer.drawString(Hud.formatNumber(ship.stats.getAmmo()), 3, 3 + 3 * line, 1);
        // Percent of the top speed without boost, so boost shows up to 200%.
        TextRenderer.drawString((int) (ship.getSpeedFactor() * 100.0F) + "%", Game.screenWidth - 3, 3, autoMove ? 2 : 0, 18);
        if (timeLeft > 0) {
            // Minutes and zero-padded seconds: 125000 ms shows as "2:05".
            int seconds = (int) (timeLeft / 1000L);
            TextRenderer.drawString(seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60, Game.screenWidth / 2, 3, 2, 24);
        }
        drawTexts();
    }

    /** The action panel over the frame, and the mining gauge while it runs. */
    public final void render(int delta) {
        if (this.gauge != null) {
            // the gauge reads the held left and right keys
            if (!this.gauge.update(delta, Game.screenManager.getKeyStates())) finishMining();
            if (this.gauge != null) this.gauge.draw();
            return;
        }
        int line = TextRenderer.lineHeight() + 2;
        int width = Game.screenWidth - 40;
        // The padding, plus one line for the result or one line per action.
        int height = 14 + 6 + (this.result != null ? line : this.actions.length * line);
        int x = 20;
        int y = Game.screenHeight - height - 20;
        Hud.drawPanel(null, x, y, width, height);
        if (this.result != null) {
            TextRenderer.drawString(this.result, Game.screenWidth / 2, y + 10, 0, 24);
            return;
        }
        for (int i = 0; i < this.actions.length; i++) {
            // Text 569 + item id names the item; the ore kind is the item id it adds.
            String label = this.actions[i] == ACTION_MINE ? Game.texts.getString(569 + oreOf(this.miningTarget)) : Game.texts.getString(JUMP_DRIVE + 569);
            Hud.drawMenuItem(label, x, y + 10 + i * line, width, i == this.selected);
        }
    }

    private void finishMining() {
        MiningGauge done = this.gauge;
        // Cleared first, so render draws no gauge after this frame.
        this.gauge = null;
        // An overload yields 0 and leaves the asteroid unmarked, so it can be mined again.
        if (done.isOverloaded()) {
            this.result = Hud.formatNumber(0);
            return;
        }
        int ore = oreOf(this.miningTarget);
        // A score of 0 or less still gives one unit.
        int amount = done.getScore() > 0 ? done.getScore() : 1;
        Codec.getShip().addItem(ore, amount);
        this.mined.addElement(this.miningTarget);
        this.level.consumeReserve();
        this.result = Game.texts.getString(569 + ore) + " +" + Hud.formatNumber(amount);
    }

    /** Drawn while the player has no control: the briefing box and the current message. */
    public final void paint() {
        drawTexts();
    }

    private void drawTexts() {
        if (this.briefing != null && this.briefingTime > 0) {
            int height = TextRenderer.getHeight(this.briefing) + 8;
            int y = Game.screenHeight / 3;
            Hud.drawWindow(null, 10, y, Game.screenWidth - 20, height, true);
            TextRenderer.drawLines(this.briefing, 14, y + 4, 0);
        }
        if (this.message != null && this.messageTime > 0) {
            TextRenderer.drawString(this.message, Game.screenWidth / 2, Game.screenHeight - 20, 0, 40);
        }
    }

    /** Draws a number at (x, y), highlighted; right aligns it to x. */
    public final void drawNumber(int value, int x, int y, boolean right) {
        TextRenderer.drawString(Hud.formatNumber(value), x, y, 2, right ? 18 : 17);
    }
}
