package unnamed;

/**
 * Told by HttpSender how far a transfer has got: sending is true while the request goes out and
 * false while the reply comes in.
 */
public interface ProgressListener {

    /**
     * done counts up toward total within the phase that sending names.
     */
    void onProgress(boolean sending, int done, int total);
}
