package unnamed;

/**
 * The tip box and the mission box of the flight and station screens. A tip is closed by its
 * screen; the mission box (briefing, result or failure of a mission) closes itself on fire or a
 * soft key. Long texts scroll with up and down.
 */
public final class Popup {
    private static final int MODE_BRIEFING = 0;
    private static final int MODE_RESULT = 1;
    /**
     * Both times are in ms.
     */
    private static final int OPEN_TIME = 150;
    private static final int SCROLL_TIME = 150;

    private String title;
    private String[] lines;
    private int openTime;
    private int scrollTime;
    private int firstLine;

    public Popup() {
    }

    public Popup(String text) {
        setText(Game.texts.getString(277), text);
    }

    /** A tip naming a creditor (#S) and the debt owed (#C). */
    public Popup(String text, String creditor, int debt) {
        // #S is filled with the creditor first, then #C with the formatted debt.
        this(Codec.fillTemplate(Codec.fillTemplate(text, creditor, "#S"), Hud.formatNumber(debt), "#C"));
    }

    public Popup(Mission mission, GameLevel level, int mode) {
        showMission(mission, mode);
    }

    /** Fills the box with a mission: mode 0 its briefing, 1 its result with the reward, 2 its failure. */
    public final void showMission(Mission mission, int mode) {
        // the result settles an open mission: accomplished (1) or failed (2); the briefing is shown once
        if (mode != MODE_BRIEFING && mission.getState() == Mission.STATE_OPEN) mission.setState(mode == MODE_RESULT ? Mission.STATE_DONE : Mission.STATE_FAILED);
        // The state set above decides this: a mission already failed gets failure openers even in
        // mode 1.
        short[] openers = mode == MODE_BRIEFING ? TipTable.briefingOpenerIds : (mission.isFailed() ? TipTable.failureOpenerIds : TipTable.resultOpenerIds);
        StringBuffer text = new StringBuffer(Game.texts.getString(openers[Game.random.nextInt(openers.length)]));
        if (mode == MODE_BRIEFING) {
            mission.setBriefed();
            // a story step's briefing names its target (#); a job has its own description
            if (mission.isStory() && Codec.getStageNumber() < TipTable.storyBriefingIds.length) {
                text.append('\n').append(Codec.fillTemplate(Game.texts.getString(TipTable.storyBriefingIds[Codec.getStageNumber()]), mission.getTitle(), "#"));
            } else if (mission.getDescription() != null) {
                text.append('\n').append(mission.getDescription());
            }
        }
        // The reward line needs a done mission with a nonzero price, in any mode.
        if (mission.isDone() && mission.getPrice() != 0) text.append('\n').append('+').append(Hud.formatNumber(mission.getPrice()));
        setText(mission.getName(), text.toString());
    }

    private void setText(String title, String text) {
        this.title = title;
        // The box is the screen less 10 px each side and the text sits 7 px in, so lines get the
        // width less 34.
        this.lines = TextRenderer.wrap(text, Game.screenWidth - 34);
        // New text opens the box again and scrolls back to the top.
        this.openTime = 0;
        this.firstLine = 0;
    }

    public final void update(int keys, int delta) {
        if (this.openTime < OPEN_TIME) this.openTime += delta;
        this.scrollTime += delta;
        // scrollTime runs without keys, so the first press moves at once; a held key steps once
        // per 150 ms.
        if (this.scrollTime < SCROLL_TIME) return;
        this.scrollTime = 0;
        if ((keys & 2) != 0 && this.firstLine > 0) this.firstLine--;
        // firstLine stops at lines.length less visibleLines, so the last page ends on the last
        // line.
        if ((keys & 64) != 0 && this.firstLine < this.lines.length - visibleLines()) this.firstLine++;
    }

    /** Returns false once the box is closed. */
    public final boolean handleKey(int key) {
        // Any of these three keys closes the box; every other key keeps it open.
        return key != 256 && key != 16384 && key != 8192;
    }

    public final void draw() {
        paint();
    }

    public final void drawMission() {
        Hud.dimBackground();
        paint();
    }

    private int visibleLines() {
        return (Game.screenHeight - 80) / TextRenderer.lineHeight();
    }

    private void paint() {
        if (this.lines == null) return;
        int shown = Math.min(this.lines.length - this.firstLine, visibleLines());
        // 22 px of frame plus the lines: 5 lines of 12 px make 82.
        int height = 14 + 8 + shown * TextRenderer.lineHeight();
        // the box opens from its middle during its first 150 ms
        if (this.openTime < OPEN_TIME) height = Math.max(14, height * this.openTime / OPEN_TIME);
        int x = 10;
        int y = (Game.screenHeight - height) / 2;
        Hud.drawWindow(this.title, x, y, Game.screenWidth - 20, height, true);
        // Text is drawn only once the box is fully open.
        if (this.openTime < OPEN_TIME) return;
        for (int i = 0; i < shown; i++) {
            TextRenderer.drawString(this.lines[this.firstLine + i], x + 7, y + 18 + i * TextRenderer.lineHeight(), 0);
        }
    }

    /** Steps the mission prompt is allowed on: not on the first two, which the story's keys skip. */
    public static boolean allowsPrompt(int level) {
        return level > 1;
    }

    /** A story mission's result is prompted except on the story waves that end through the level (29, 40). */
    public static boolean allowsStoryPrompt(int level) {
        return level != 29 && level != 40;
    }

    public final void dispose() {
        this.lines = null;
        this.title = null;
    }
}
