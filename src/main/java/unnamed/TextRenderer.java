package unnamed;

import java.util.Vector;

/**
 * Draws and measures text with FontRenderer. Styles: 0 white, 1 grey, 2 orange (the selected
 * entry), 3 purple. Anchors are this class's own: 1 left, 2 right, 8 centre, 16 top, 32 bottom.
 */
public final class TextRenderer {
	private static final FontRenderer[] FONTS = {
			new FontRenderer("/data/interface/font.png", Game.graphics, 0, 0, 0),
			new FontRenderer("/data/interface/font_g.png", Game.graphics, 0, 0, 0),
			new FontRenderer("/data/interface/font_r.png", Game.graphics, 0, 0, 0),
			new FontRenderer("/data/interface/font_void.png", Game.graphics, 0, 0, 0) };

	public static int width(String s, int style) {
		return FONTS[style].measureWidth(s);
	}

	public static int lineHeight() {
		return FONTS[0].getHeight();
	}

	public static int getHeight(String[] lines) {
		return lines.length * lineHeight();
	}

	public static String[] wrap(String text, int maxWidth) {
		return wrapAroundIcon(text, maxWidth, 0, 0, 0);
	}

	/**
	 * Breaks text at spaces and at "\n" into lines of at most maxWidth pixels; the lines beside an
	 * icon of iconWidth x iconHeight in the top left corner are iconWidth shorter.
	 */
	public static String[] wrapAroundIcon(String text, int maxWidth, int style, int iconWidth, int iconHeight) {
		Vector lines = new Vector();
		int start = 0;
		// The <= gives a text ending in "\n" a final empty line, and an empty text one empty line.
		while (start <= text.length()) {
			// A line is narrowed while the lines above it have not yet passed the icon's height.
			int width = lines.size() * lineHeight() < iconHeight ? maxWidth - iconWidth : maxWidth;
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			int cut = end;
			if (width(text.substring(start, end), style) > width) {
				int space = -1;
				// At least one character per line, so a character wider than the line still moves
				// start on.
				cut = start + 1;
				for (int i = start + 1; i <= end && width(text.substring(start, i), style) <= width; i++) {
					cut = i;
					if (i < end && text.charAt(i) == ' ') {
						space = i;
					}
				}
				// Break at the last space that fits; with none, the word itself is cut.
				if (space > start) {
					cut = space;
				}
			}
			lines.addElement(text.substring(start, cut));
			// When the whole segment fit, the newline is skipped; otherwise the next line starts
			// at the cut.
			start = cut == end ? end + 1 : cut;
			// A continued line does not start with the spaces it was broken at.
			while (start < end && text.charAt(start) == ' ') {
				start++;
			}
			// If only spaces were left before the newline, the newline is skipped as well, so no
			// empty line follows.
			if (start == end && cut != end) {
				start = end + 1;
			}
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	public static void drawString(String s, int x, int y, int style) {
		FONTS[style].drawString(s, x, y);
	}

	public static void drawString(String s, int x, int y, int style, int anchor) {
		// Right moves the text left by its width and centre by half of it; left and top need no
		// shift.
		if ((anchor & 2) != 0) {
			x -= width(s, style);
		} else if ((anchor & 8) != 0) {
			x -= width(s, style) / 2;
		}
		if ((anchor & 32) != 0) {
			y -= lineHeight();
		}
		FONTS[style].drawString(s, x, y);
	}

	public static void drawLines(String[] lines, int x, int y, int style) {
		drawAroundIcon(lines, x, y, style, 0, 0);
	}

	/** Draws lines made by wrapAroundIcon; those beside the icon start iconWidth further right. */
	public static void drawAroundIcon(String[] lines, int x, int y, int style, int iconWidth, int iconHeight) {
		for (int i = 0; i < lines.length; i++) {
			// The same test as in wrapAroundIcon, so the narrowed lines are the ones moved right.
			FONTS[style].drawString(lines[i], i * lineHeight() < iconHeight ? x + iconWidth : x, y + i * lineHeight());
		}
	}
}
