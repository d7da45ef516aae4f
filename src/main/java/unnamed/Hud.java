package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Paints the menu frames: background, title and softkey bars, windows, panels and their rows. Plain
 * coloured shapes stand in for the missing interface art.
 */
public final class Hud {
	public static final int BORDER = 0x7890A8;
	public static final int BACKGROUND = 0x102030;
	public static final int HIGHLIGHT = 0x30506C;
	private static final int BAR_COLOR = 0x203850;

	private static int hudColor = BAR_COLOR;
	private static int blinkTime;
	private static boolean blinkOn;
	private static Image cursorImage;

	public static void drawBackground() {
		// Resets the clip before clearing, so a clip left from earlier cannot leave parts
		// uncleared.
		Game.graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
		Game.graphics.setColor(0);
		Game.graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
	}

	/** The bar at the top, 14 pixels high; dimmed draws the title grey. */
	public static void drawTitle(String title, boolean dimmed) {
		// The border line is the bar's last row, y 13, just above the content.
		drawBar(0, 14, 13);
		TextRenderer.drawString(title, Game.screenWidth / 2, 2, dimmed ? 1 : 0, 24);
	}

	/** The bar at the bottom, 16 pixels high, with the labels of the left and right soft keys. */
	public static void drawSoftkeys(String left, String right) {
		int y = Game.screenHeight - 16;
		// Here the border line runs along the bar's top edge.
		drawBar(y, 16, y);
		TextRenderer.drawString(left, 3, y + 3, 0);
		TextRenderer.drawString(right, Game.screenWidth - 3, y + 3, 0, 18);
	}

	private static void drawBar(int y, int height, int lineY) {
		Game.graphics.setColor(hudColor);
		Game.graphics.fillRect(0, y, Game.screenWidth, height);
		Game.graphics.setColor(BORDER);
		Game.graphics.drawLine(0, lineY, Game.screenWidth, lineY);
	}

	/** Darkens everything drawn so far by blacking out every other line. */
	public static void dimBackground() {
		Game.graphics.setColor(0);
		// Only even rows are blacked out. Odd rows keep their colour.
		for (int y = 0; y < Game.screenHeight; y += 2) {
			Game.graphics.drawLine(0, y, Game.screenWidth, y);
		}
	}

	/** A framed window with a 14-pixel title row; fill paints its inside first. */
	public static void drawWindow(String title, int x, int y, int w, int h, boolean fill) {
		if (fill) {
			fillBox(x, y, w, h);
		}
		drawFrame(title, x, y, w, h);
	}

	public static void fillBox(int x, int y, int w, int h) {
		Game.graphics.setColor(BACKGROUND);
		Game.graphics.fillRect(x, y, w, h);
	}

	/** A filled menu frame; without a title (null) it has no title row. */
	public static void drawPanel(String title, int x, int y, int w, int h) {
		fillBox(x, y, w, h);
		drawFrame(title, x, y, w, h);
	}

	private static void drawFrame(String title, int x, int y, int w, int h) {
		Game.graphics.setColor(BORDER);
		// drawRect covers w + 1 by h + 1 pixels, hence the - 1 to fit the box exactly.
		Game.graphics.drawRect(x, y, w - 1, h - 1);
		if (title != null) {
			// The title row spans rows 0 to 12, with the divider at y + 13.
			Game.graphics.drawLine(x, y + 13, x + w - 1, y + 13);
			TextRenderer.drawString(title, x + w / 2, y + 2, 0, 24);
		}
	}

	/** One menu row; the selected row is highlighted and, with marker, gets a mark before it. */
	public static void drawOption(String text, int x, int y, int w, boolean selected, boolean disabled, boolean marker) {
		if (selected) {
			Game.graphics.setColor(HIGHLIGHT);
			// The highlight is inset 2 pixels on each side and is one text line high.
			Game.graphics.fillRect(x + 2, y, w - 4, TextRenderer.lineHeight());
			if (marker) {
				Game.graphics.setColor(0xFF7700);
				// A 3 by 3 mark, centred on the line, in the gap left of the text at x + 9.
				Game.graphics.fillRect(x + 4, y + TextRenderer.lineHeight() / 2 - 1, 3, 3);
			}
		}
		// The disabled style wins over selection.
		TextRenderer.drawString(text, x + 9, y, disabled ? 1 : (selected ? 2 : 0));
	}

	public static void drawMenuItem(String text, int x, int y, int w, boolean selected) {
		drawOption(text, x, y, w, selected, false, true);
	}

	/** One line of text, cut to fit w pixels. */
	public static void drawTextBox(String text, int x, int y, int w, int style) {
		int length = text.length();
		// Drops characters from the end until the text fits. If even one character is too wide,
		// nothing is drawn.
		while (length > 0 && TextRenderer.width(text.substring(0, length), style) > w) {
			length--;
		}
		TextRenderer.drawString(text.substring(0, length), x, y, style);
	}

	/** The corner mark of a tab or button; the active one is orange. */
	public static void drawTab(int x, int y, boolean active) {
		Game.graphics.setColor(active ? 0xFF7700 : BORDER);
		Game.graphics.fillRect(x, y, 3, 3);
	}

	/** Advances the blink clock; the blink is on for 500 ms, then off for 500 ms. */
	public static void tickBlink(int ms) {
		// Wraps every 1000 ms: a tick of 1200 ms moves the clock on by 200 ms.
		blinkTime = (blinkTime + ms) % 1000;
		blinkOn = blinkTime < 500;
	}

	public static void setBlink(boolean on) {
		blinkOn = on;
	}

	public static boolean isBlinkOn() {
		return blinkOn;
	}

	/** Groups the digits in threes: 1234567 gives "1,234,567". */
	public static String formatNumber(int value) {
		String digits = String.valueOf(Math.abs(value));
		// The sign goes first and stays out of the grouping: -1234 gives "-1,234".
		StringBuffer out = new StringBuffer(value < 0 ? "-" : "");
		for (int i = 0; i < digits.length(); i++) {
			// A comma goes wherever the digits left are a multiple of three: 1234567 gets commas
			// before indices 1 and 4.
			if (i > 0 && (digits.length() - i) % 3 == 0) {
				out.append(',');
			}
			out.append(digits.charAt(i));
		}
		return out.toString();
	}

	/** The colour of the title and softkey bars. */
	public static void setHudColor(int color) {
		hudColor = color;
	}

	public static int getHudColor() {
		return hudColor;
	}

	public static void resetHudColor() {
		hudColor = BAR_COLOR;
	}

	public static boolean isTouch() {
		// Asks the canvas on every call, so screenManager must be set.
		return Game.screenManager.hasPointerEvents();
	}

	/** The small mark drawn on entries that the trial version locks. */
	public static Image getCursorImage() {
		// Built on the first call. Later calls return the same image.
		if (cursorImage == null) {
			cursorImage = Image.createImage(5, 5);
			Graphics g = cursorImage.getGraphics();
			g.setColor(0xFF7700);
			g.fillRect(0, 0, 5, 5);
		}
		return cursorImage;
	}
}
