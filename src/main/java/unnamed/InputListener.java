package unnamed;

/**
 * Told by an InputHandler when the flight view changes between the level and the map, and when
 * the handler is cleared.
 */
public interface InputListener {

    /**
     * view is InputHandler.VIEW_LEVEL or VIEW_MAP.
     */
    void viewChanged(int view);
}
