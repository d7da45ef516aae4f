/*
 * Draws and measures text with the system font through PointFont; the image, glyph tables and
 * several setters play no part in drawing. Every character moves the pen by its width plus one
 * pixel, in both measuring and drawing, so measured widths match drawn text. The Graphics target
 * is static and shared by all instances. The constructor or setGraphics must set it before any
 * draw call. The source path passed to the constructor only chooses the draw color.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FontRenderer {

	private byte[] glyphWidths;

	private short[] glyphIndices;

	private short[] glyphOffsets;

	private Image fontImage;

	private static javax.microedition.lcdui.Graphics graphics;

	private byte height;

	private byte spacing;

	private byte baseline;

	private byte tracking;

	private byte spaceWidth;

	public javax.microedition.lcdui.Font font;

	public int color;

	public FontRenderer(String fontSource, Graphics g, int reserved1, int reserved2, int reserved3) {
		// Replaces the shared static target, so building a renderer redirects drawing for every
		// existing instance too.
		FontRenderer.graphics = g;
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// Both height and baseline take the full font height, so getBaseline and getHeight return
		// the same value.
		this.baseline = this.height = (byte) PointFont.getHeight();

		this.spaceWidth = (byte) PointFont.stringWidth("\u554a");

		// Only these exact paths select their own color; any other path, including an unknown one,
		// gets the last default.
		if (fontSource.equals("/data/interface/font_r.png")) {
			this.color = 16742144;
		} else if (fontSource.equals("/data/interface/font_g.png")) {
			this.color = 12632256;
		} else if (fontSource.equals("/data/interface/font_void.png")) {
			this.color = 14745824;
		} else {
			this.color = 16777215;
		}
	}

	public static void setGraphics(javax.microedition.lcdui.Graphics g) {
		FontRenderer.graphics = g;
	}

	public final void setAlignment(int alignment) {
	}

	/**
	 * Counts a gap after every character, the last included: widths 5 and 6 give (5+1)+(6+1)=13,
	 * and an empty string gives 0.
	 */
	public final int measureWidth(String s) {
		int totalWidth = 0;

		for (int i = 0; i < s.length(); i++) {
			totalWidth += PointFont.charWidth(s.charAt(i)) + 1;
		}

		return totalWidth;
	}

	/**
	 * Clamps start up to 0 and end down to the length; when start is not below end the loop is
	 * skipped and 0 is returned.
	 */
	public final int measureRange(String s, int start, int end) {
		int totalWidth = 0;

		if (start < 0) {
			start = 0;
		}

		if (end > s.length()) {
			end = s.length();
		}

		for (int i = start; i < end; i++) {
			// The same 1 pixel gap as measureWidth and drawString.
			totalWidth += PointFont.charWidth(s.charAt(i)) + 1;
		}

		return totalWidth;
	}

	public final void setSpacing(int s) {
	}

	/**
	 * Sets the color once, then draws each character anchored at its top-left corner, moving right
	 * by width plus one.
	 */
	public final void drawString(String s, int x, int y) {
		int offset = 0;

		graphics.setColor(color);
		for (int i = 0; i < s.length(); i++) {
			char character = s.charAt(i);

			PointFont.drawChar(graphics, character, x + offset, y, Graphics.TOP | Graphics.LEFT);
			offset += PointFont.charWidth(character) + 1;
		}
	}

	public final void drawStringRight(String s, int x, int y) {
		// Moves x left by the full measured width, so the text ends near x; because that width
		// counts a gap after the last glyph, the last glyph ends one pixel short of x.
		x = x - measureWidth(s);
		int offset = 0;

		graphics.setColor(color);
		for (int i = 0; i < s.length(); i++) {
			char character = s.charAt(i);

			PointFont.drawChar(graphics, character, x + offset, y, Graphics.TOP | Graphics.LEFT);
			offset += PointFont.charWidth(character) + 1;
		}
	}

	public final int getHeight() {
		return this.height;
	}

	public final int getBaseline() {
		return this.baseline;
	}

	public final void setShadow(int s) {
	}

}
