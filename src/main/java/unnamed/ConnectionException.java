package unnamed;

/**
 * Thrown by HttpSender when a request could not be sent.
 */
public final class ConnectionException extends Exception {

    /**
     * It keeps no message or cause, so callers can tell it apart only by its type.
     */
    public ConnectionException() {
        super();
    }
}
