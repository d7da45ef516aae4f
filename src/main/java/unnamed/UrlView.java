package unnamed;

/**
 * A web page the online service points at. The device's browser shows it.
 */
final class UrlView {

    final void setUrl(String url) {
        try {
            // Failures are only printed; the caller is never told.
            Game.midlet.platformRequest(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
