package unnamed;

/**
 * The online panel's text area: wrapped to its width, scrolled a line at a time. Replies change it
 * on the request thread while the game thread draws it.
 */
final class TextBox {

    /**
     * Empty until setText; draw wraps whatever is here.
     */
    private String text = "";
    private String[] lines;
    private int wrapWidth;
    private int top;

    synchronized final String getText() {
        return this.text;
    }

    synchronized final void setText(String text) {
        this.text = text;
        // Dropping the wrapped lines makes the next draw wrap the new text.
        this.lines = null;
    }

    /** Integer.MAX_VALUE scrolls to the end. */
    synchronized final void scrollTo(int line) {
        this.top = line;
    }

    synchronized final void scroll(int lines) {
        this.top += lines;
    }

    synchronized final void draw(int x, int y, int width, int height) {
        String[] shown = this.lines;
        // A change of width also forces a new wrap.
        if (shown == null || this.wrapWidth != width) {
            shown = TextRenderer.wrap(this.text, width);
            this.lines = shown;
            this.wrapWidth = width;
        }
        int rows = height / TextRenderer.lineHeight();
        // Keeps the last page full: 30 lines in 10 rows allow a top of at most 20, which is where
        // scrollTo(Integer.MAX_VALUE) lands.
        if (this.top > shown.length - rows) {
            this.top = shown.length - rows;
        }
        // With fewer lines than rows the clamp above goes negative, so start at the first line.
        if (this.top < 0) {
            this.top = 0;
        }
        for (int i = 0; i < rows && this.top + i < shown.length; i++) {
            TextRenderer.drawString(shown[this.top + i], x, y + i * TextRenderer.lineHeight(), 1);
        }
    }
}
