package unnamed;

/**
 * The level clock and the arrival intro. After a jump the ship comes out of the gate on its own
 * while a still camera ahead of it watches and the briefing shows; the player takes over when the
 * intro is done or skipped. During a cut-scene the input handler is disabled, and the player has no
 * control then either.
 */
public final class BattleController {
    private static final int INTRO_TIME = 6000;
    private static final int BRIEFING_TIME = 5000;

    /** Level time in ms; GameScreen advances it while the game is not paused. */
    public long elapsed;
    /** Time limit in ms, 0 for none. */
    public int timeLimit;

    private InputHandler input;
    private CameraRig camera;
    private GameLevel level;
    private HudPanel hud;
    private boolean briefing;
    private boolean introDone;
    private int introTime;
    private Vector3 point = new Vector3();

    public BattleController(InputHandler input, CameraRig camera, GameLevel level, HudPanel hud, TargetSelector selector) {
        this.input = input;
        this.camera = camera;
        this.level = level;
        this.hud = hud;
        input.setListener(selector);
        // showIntro sets both flags; without an intro the player has control from the first frame.
        this.briefing = GameLevel.showIntro;
        this.introDone = !this.briefing;
        if (this.briefing) {
            // the camera waits 6000 ahead of the ship and 1000 above it
            Model ship = input.getShip();
            // The offset is turned by the ship's orientation, so the camera waits ahead of the
            // ship's nose and not along world z.
            this.point.setPosition(0, 0, 6000);
            this.point.applyRotation(ship.getOrientation());
            input.getScene().setPosition(ship.getX() + this.point.x, ship.getY() + this.point.y + 1000, ship.getZ() + this.point.z);
            // Free, so the chase camera does not pull it back behind the ship during the intro.
            camera.setFree(true);
            // The briefing stays up as long as the intro, 6000 ms.
            hud.showBriefing(briefingText(), INTRO_TIME);
        }
    }

    public static void showLevel(InputHandler input, GameLevel level) {
        input.setView(InputHandler.VIEW_LEVEL);
    }

    public static void showMap(InputHandler input) {
        input.setView(InputHandler.VIEW_MAP);
    }

    public final boolean isIntroDone() {
        return this.introDone;
    }

    /** Whether the level opens with the arrival intro. */
    public final boolean isBriefing() {
        return this.briefing;
    }

    /** Returns true while the player has no control of the ship. */
    public final boolean update(int delta, InputHandler input) {
        if (!this.introDone) {
            this.introTime += delta;
            // The ship flies on by itself while the intro runs.
            this.level.getPlayer().thrust(delta, 0);
            // The intro ends after 6000 ms of frame deltas added up, the same as if it were
            // skipped.
            if (this.introTime >= INTRO_TIME) skipIntro();
            return true;
        }
        // After the intro, control is lost only while the input handler is disabled (cut-scenes).
        return !input.isEnabled();
    }

    /** During the intro the still camera turns to follow the ship. */
    public final void draw() {
        if (!this.introDone) this.input.getScene().lookAt(this.input.getShip().getPosition(this.point));
    }

    public final void skipIntro() {
        // Repeated calls change nothing, so resume() after the intro has no effect.
        if (this.introDone) return;
        this.introDone = true;
        this.camera.setFree(false);
        this.hud.showBriefing(null, 0);
    }

    /** Play goes on after a mission prompt: an intro still running ends. */
    public final void resume() {
        skipIntro();
    }

    /** Shows the briefing of this system again. */
    public final void replayBriefing() {
        this.hud.showBriefing(briefingText(), BRIEFING_TIME);
    }

    private static String briefingText() {
        String text = Codec.getCurrentStore() != null ? Codec.getCurrentStore().getName() : "";
        // The station name comes first, then text 270 and the course name on a new line; with no
        // station the name part is empty.
        if (GameLevel.course != null) text = text + "\n" + Game.texts.getString(270) + ": " + GameLevel.course.getName();
        return text;
    }
}
