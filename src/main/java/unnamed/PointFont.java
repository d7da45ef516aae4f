package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The device's small system font, the one FontRenderer draws its text with.
 */
public final class PointFont {
	private static final Font FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public static int getHeight() {
		return FONT.getHeight();
	}

	public static int stringWidth(String s) {
		return FONT.stringWidth(s);
	}

	public static int charWidth(char c) {
		return FONT.charWidth(c);
	}

	public static void drawChar(Graphics g, char c, int x, int y, int anchor) {
		// Set on every call, since the Graphics keeps whatever font was last set and other drawing
		// may change it.
		g.setFont(FONT);
		g.drawChar(c, x, y, anchor);
	}
}
