/*
 * Shows a medal award over a dimmed screen. load must run before paint: it picks the sprite frame
 * from the level, wraps the title beside the medal image and the body below it, and computes the
 * window's top, height and OK position from the wrapped body. paint then draws the window, medal,
 * text and a centred OK.
 */
package Main;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.ImageLoader;
import unnamed.Game;
import unnamed.MedalData;
import unnamed.Codec;
import unnamed.TextRenderer;
import unnamed.Hud;

public final class MedalDialog {

	private int top;
	private int width;
	private int height;
	private int left = 10;
	private String[] titleLines;
	private String[] bodyLines;
	private Sprite medalSprite;
	private int okY;
	private int frame;

	/**
	 * The x argument is not stored; left stays 10. Height is a placeholder until load recomputes
	 * it.
	 */
	private MedalDialog(final int x, final int y, final int width) {
		this.top = y;
		this.width = width;
		height = Game.screenHeight / 2;
	}

	public MedalDialog() {
		this(10, Game.screenHeight / 2, Game.screenWidth - 20);
	}

	/**
	 * level is a 1-based medal level, used both as the sprite frame and as the row index level -
	 * 1 into the table.
	 */
	public final void load(final int medal, final int level) {
		frame = level;
		final String fileName = "/data/interface/medals.png";
		final Image img = ImageLoader.load(fileName, true);
		// The medal sheet is cut into 31 by 15 frames, selected later by frame.
		medalSprite = new Sprite(img, 31, 15);
		// The title wraps in the space right of the medal: 7 px margins on both sides (14), the 31
		// px image and a 4 px gap.
		titleLines = TextRenderer.wrap(Game.texts.getString(medal + 745),
				width - 14 - 31 - 4);
		bodyLines = TextRenderer.wrap(Codec.fillTemplate(
				Game.texts.getString(medal + 782),
				MedalData.table[medal][level - 1] + "", "#"), width - 14);
		// Centres vertically by the body's height.
		top = (Game.screenHeight >> 1) - ((TextRenderer.getHeight(bodyLines) + 15 + 4 + 2 * TextRenderer.lineHeight()) >> 1);
		// OK sits below the body lines plus the medal row; height then extends one line and 7 px
		// past it.
		okY = top + bodyLines.length * TextRenderer.lineHeight() + 15 + 4 + 14 + 2;
		height = okY + TextRenderer.lineHeight() + 7 - top;
	}

	public final void paint() {
		Hud.dimBackground();
		Hud.drawWindow(Game.texts.getString(178), left, top, width, height, true);
		medalSprite.setFrame(frame);
		medalSprite.setPosition(left + 7, top + 14 + 2);
		medalSprite.paint(Game.graphics);
		TextRenderer.drawLines(titleLines, left + 7 + 31 + 4, top + 14 + 2, 1);
		TextRenderer.drawLines(bodyLines, left + 7, top + 15 + 2 + 14, 0);
		Game.graphics.setColor(Hud.BORDER);
		// OK is centred on the window's middle by subtracting half its measured width.
		final int x = left + width / 2;
		TextRenderer.drawString("OK", x - TextRenderer.width("OK", 0) / 2, okY, 2);
	}
}
