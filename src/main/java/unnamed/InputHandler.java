package unnamed;

/**
 * Keeps the flight view (the level seen from the chase camera, or the map) and whether the player
 * steers the ship, and tells its two listeners when the view changes.
 */
public final class InputHandler {
    static final int VIEW_LEVEL = 0;
    static final int VIEW_MAP = 1;

    private Model ship;
    private Scene3D scene;
    private InputListener listener;
    private InputListener secondaryListener;
    private int view = VIEW_LEVEL;
    /**
     * The player steers from the start.
     */
    private boolean enabled = true;

    public InputHandler(Model ship, Scene3D scene) {
        this.ship = ship;
        this.scene = scene;
    }

    public final void setListener(InputListener listener) {
        this.listener = listener;
    }

    public final void setSecondaryListener(InputListener listener) {
        this.secondaryListener = listener;
    }

    /** The listeners drop what they picked: they are told the current view again. */
    public final void clear() {
        // Tells both listeners even though the view did not change.
        tellListeners();
    }

    /** Disabled during cut-scenes: the player has no control of the ship. */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    final void setView(int view) {
        // Setting the same view tells no one.
        if (this.view == view) return;
        this.view = view;
        tellListeners();
    }

    /**
     * The first listener is told before the second; a null listener is skipped.
     */
    private void tellListeners() {
        if (this.listener != null) this.listener.viewChanged(this.view);
        if (this.secondaryListener != null) this.secondaryListener.viewChanged(this.view);
    }

    final Model getShip() {
        return this.ship;
    }

    final Scene3D getScene() {
        return this.scene;
    }
}
