/*
 * Runs a mining minigame in which a cursor is pushed left or right at random while the player
 * holds direction keys to keep it inside a center zone. Time inside the zone fills the current
 * level and adds score. Time outside builds overload, which nothing here lowers, and past 2500 ms
 * it wipes the score and stops play. Each cleared level narrows the zone and shortens the time
 * needed, and finishing counts as a win only when maxLevel is 7. update advances the state each
 * frame and reports whether play goes on; draw renders the strips, overload marks, cursor and
 * score, and also tracks the best score.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MiningGauge {
    /**
     * Zone width in pixels for each level, shrinking from 44 to 13.
     */
    private int[] levelSizes = new int[]{44, 39, 34, 29, 23, 18, 13};
    private int threshold;
    private int maxLevel;
    private int level;
    private int levelProgress;
    private int swing;
    /**
     * Starting at -1 makes the first update begin a cursor push immediately.
     */
    private int nextEventTime;
    private float cursorDir;
    private float cursorSpeed;
    private float speedScale;
    private float drift;
    private float cursorX;
    private float overload;
    private float score;
    private float bestScore;
    private int newBestTimer;
    private int lastDelta;
    private float rate;
    private float damping;
    private Image bgImage;
    private Image cursorImage;
    private Image greenComplete;
    private Image greenEmpty;
    private Image redArea;
    private Image itemIcons;
    private HudPanel host;
    private int oreKind;
    private int originX;
    private int originY;
    private int barWidth;
    private int padding;
    private boolean finished;

    public MiningGauge(int maxLevel, int oreKind, HudPanel host) {
        if (bgImage == null) {
            bgImage = ImageLoader.load("/data/interface/mining_background.png", true);
            cursorImage = ImageLoader.load("/data/interface/mining_cursor.png", true);
            greenComplete = ImageLoader.load("/data/interface/mining_green_complete.png", true);
            greenEmpty = ImageLoader.load("/data/interface/mining_green_empty.png", true);
            redArea = ImageLoader.load("/data/interface/mining_redarea.png", true);
        }

        this.host = host;
        itemIcons = host.itemIcons;
        originX = Game.screenWidth / 2 - bgImage.getWidth() / 2;
        originY = Game.screenHeight / 2 + bgImage.getHeight() / 2;
        barWidth = bgImage.getWidth();
        padding = 2;
        nextEventTime = -1;
        cursorSpeed = 1.0F;
        finished = false;
        this.oreKind = oreKind;
        this.maxLevel = maxLevel;
        ItemData miningGear = Codec.getShip().findInstalled(19);
        this.threshold = 6000;
        // Settings come from installed item 19. If getValue(30) returns 50, gearFactor is 0.5,
        // speedScale 52.5 and damping 150; if getValue(31) returns 100, rate is 1.0.
        if (miningGear != null) {
            float gearFactor = (float)miningGear.getValue(30) / 100.0F;
            this.speedScale = 25.0F + gearFactor * 55.0F;
            this.damping = 50.0F + gearFactor * 200.0F;
            this.rate = (float)miningGear.getValue(31) / 100.0F;
        }

        // Starting at 400 keeps the new-best animation off until a best score is set.
        this.newBestTimer = 400;
    }

    public final boolean isOverloaded() {
        return this.overload >= 2500.0F;
    }

    public final int getScore() {
        return (int)this.score;
    }

    public final boolean isWon() {
        return this.finished && this.maxLevel == 7;
    }

    public final boolean update(int delta, int keys) {
        if (this.level >= this.maxLevel) {
            return false;
        } else {
            this.lastDelta = delta;
            // The cursor may travel half of three zone widths plus padding: at level 0 that is (4
            // + 132) / 2 = 68 pixels to each side, with 22 pixels each side inside the zone.
            int halfBar = (2 * this.padding + 3 * levelSizes[this.level]) / 2;
            int leftBoundary = -halfBar;
            this.swing += delta;
            int halfZone;
            if (MathUtil.abs((int)this.cursorX) <= (halfZone = levelSizes[this.level] / 2)) {
                this.levelProgress += delta;
                // Score per second rises with level, from about 0.49 at level 0 to 2.5 at level 6,
                // multiplied by the gear rate.
                float diff = 0.15F + (float)(this.level + 1) / 7.0F * 2.35F;
                float ratePerSec = diff * this.rate;
                this.score += ratePerSec / 1000.0F * (float)delta;
            } else if ((this.overload += (float)delta) > 2500.0F) {
                this.overload = 2500.0F;
                this.score = 0.0F;
                return false;
            }

            if (this.levelProgress > this.threshold) {
                this.levelProgress = 0;
                ++this.level;
                // Each level needs 17% less time: 6000, 4980, 4133 ms and so on.
                this.threshold = (int)((float)this.threshold * 0.83F);
                if (this.level >= this.maxLevel) {
                    this.finished = true;
                    return false;
                }

                // Forces a fresh random push at the check below and pulls the cursor 12% toward
                // the center.
                this.swing = this.nextEventTime + 1;
                this.cursorX *= 0.88F;
            }

            if (this.swing > this.nextEventTime) {
                this.swing = 0;
                // The next push comes after 500 to 2480 ms in a random direction; the old push
                // speed is dropped and drift is halved.
                this.nextEventTime = 500 + (int)((float)Game.random.nextInt(100) / 100.0F * 2000.0F);
                this.cursorDir = Game.random.nextInt(2) == 0 ? -1.0F : 1.0F;
                this.cursorSpeed = 0.0F;
                this.drift /= 2.0F;
            }

            // Each frame moves the cursor delta / speedScale pixels in the push direction; 30 ms
            // at speedScale 52.5 gives about 0.57.
            this.cursorSpeed = (float)delta / this.speedScale * this.cursorDir;
            // Holding bit 32 makes drift more negative and moves the cursor toward positive x; bit
            // 4 does the opposite. Drift builds while a key is held, so longer presses push
            // harder, and releasing both keys drops the correction at once.
            if ((keys & 32) != 0) {
                this.drift -= (float)delta / this.damping;
            } else if ((keys & 4) != 0) {
                this.drift += (float)delta / this.damping;
            } else {
                this.drift = 0.0F;
            }

            this.cursorX = this.cursorX + (this.cursorSpeed - this.drift);
            if (this.cursorX > (float)halfBar) {
                this.cursorX = (float)halfBar;
            } else if (this.cursorX < (float)leftBoundary) {
                this.cursorX = (float)leftBoundary;
            }

            return true;
        }
    }

    public final void draw() {
        // Anchor 36 is LEFT | BOTTOM, so images hang upward from the gauge's bottom-left origin.
        Game.graphics.drawImage(this.bgImage, this.originX, this.originY, 36);
        int totalHeight = this.maxLevel * 7;
        int currentHeight = (this.level + 1) * 7;
        // Each level is a 7-pixel strip stacked upward; the clips show empty strips for all levels
        // and full strips for cleared ones.
        Game.graphics.setClip(0, this.originY - totalHeight, Game.screenWidth, totalHeight);
        Game.graphics.drawImage(this.greenEmpty, this.originX + 50, this.originY, 36);
        if (this.level > 0) {
            int completedHeight = this.level * 7;
            Game.graphics.setClip(0, this.originY - completedHeight, Game.screenWidth, completedHeight);
            Game.graphics.drawImage(this.greenComplete, this.originX + 50, this.originY, 36);
        }

        int currentLevelSize = levelSizes[this.level];
        // The current strip fills from its center by the share of progress; 3000 of 6000 ms on a
        // 44-pixel zone gives 22 pixels.
        int fillWidth = (int)((float)this.levelProgress / (float)this.threshold * (float)currentLevelSize);
        int fillX = (Game.screenWidth >> 1) - (fillWidth >> 1);
        Game.graphics.setClip(fillX, this.originY - currentHeight, fillWidth, 7);
        Game.graphics.drawImage(this.greenComplete, this.originX + 50, this.originY, 36);
        int redH = 5;
        int redY = this.originY - this.level * 7;
        int redX = this.originX + (this.barWidth - 2 * this.padding - 3 * currentLevelSize) / 2;
        // Red marks grow outward from the zone on both sides, by the overload share of zone width
        // plus 5; 1250 ms at level 0 gives 24 pixels.
        int redW = (int)(this.overload / 2500.0F * (float)(currentLevelSize + redH));
        Game.graphics.setClip(redX + currentLevelSize - redW, redY - redH, redW, redH);
        Game.graphics.drawImage(this.redArea, this.originX, this.originY, 36);
        Game.graphics.setClip(redX + currentLevelSize * 2 + 2 * this.padding, redY - redH, redW, redH);
        Game.graphics.drawImage(this.redArea, this.originX, this.originY, 36);
        // The clip is reset so the cursor and text are drawn unclipped.
        Game.graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
        int cursorScreenX = (Game.screenWidth >> 1) + (int)this.cursorX;
        Game.graphics.drawImage(this.cursorImage, cursorScreenX, redY + 2, 33);
        int panelY = this.originY - this.bgImage.getHeight();
        if (this.maxLevel == 7) {
            // The ore icon appears only on a full 7-level gauge.
            Draw.drawTile(this.oreKind - 154 + 165, this.itemIcons, (Game.screenWidth >> 1) - 1, panelY + 10, 3);
        }

        int currentScore = (int)this.score;
        int bestScoreInt = (int)this.bestScore;
        boolean showAnimated;
        // The best score is tracked here in draw rather than in update, and a new best restarts
        // the 400 ms animated number.
        if (currentScore > bestScoreInt) {
            this.bestScore = this.score;
            this.newBestTimer = 0;
        }

        showAnimated = this.newBestTimer < 400;
        String text = "    t " + Game.texts.getString(569 + this.oreKind);
        TextRenderer.drawString(text, Game.screenWidth >> 1, this.originY + TextRenderer.lineHeight(), 2, 24);
        if (showAnimated) {
            this.host.drawNumber((int)this.score, (Game.screenWidth >> 1) - (TextRenderer.width(text, 0) >> 1) - 16, this.originY + TextRenderer.lineHeight() - 2, false);
            // Animation time advances by the frame delta last passed to update.
            this.newBestTimer += this.lastDelta;
        } else {
            String scoreText = (int)this.score + "";
            TextRenderer.drawString(scoreText, (Game.screenWidth >> 1) - (TextRenderer.width(text, 0) >> 1) + TextRenderer.width("   ", 0), this.originY + TextRenderer.lineHeight(), 2, 18);
        }

    }
}
