package unnamed;

/**
 * A loaded save that can be put into play (Transfer.loadSlot gives one as a GameState).
 */
public interface TransferAction {
    /**
     * Puts this loaded save into play.
     */
    void execute();
}
