package unnamed;

/**
 * The online panel's text area: wrapped to its width, scrolled a line at a time.
 */
final class TextBox {

    private String text = "";
    private String[] lines;
    private int wrapWidth;
    private int top;

    final String getText() {
        return this.text;
    }

    final void setText(String text) {
        this.text = text;
        this.lines = null;
    }

    /** Integer.MAX_VALUE scrolls to the end. */
    final void scrollTo(int line) {
        this.top = line;
    }

    final void scroll(int lines) {
        this.top += lines;
    }

    final void draw(int x, int y, int width, int height) {
        String[] shown = this.lines;
        if (shown == null || this.wrapWidth != width) {
            shown = TextRenderer.wrap(this.text, width);
            this.lines = shown;
            this.wrapWidth = width;
        }
        int rows = height / TextRenderer.lineHeight();
        if (this.top > shown.length - rows) {
            this.top = shown.length - rows;
        }
        if (this.top < 0) {
            this.top = 0;
        }
        for (int i = 0; i < rows && this.top + i < shown.length; i++) {
            TextRenderer.drawString(shown[this.top + i], x, y + i * TextRenderer.lineHeight(), 1);
        }
    }
}
