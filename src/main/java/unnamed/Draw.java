package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Icons and portraits. An icon is an array of layers drawn on top of each other. Portrait data holds
 * one byte per layer; plain grey squares stand in for the missing portrait art.
 */
public final class Draw {
	public static final int iconWidth = 40;
	public static final int iconHeight = 40;

	/** The icon stored at path, a single layer. */
	public static Image[] loadImages(String path) {
		return new Image[] { ImageLoader.load(path, true) };
	}

	/** Portrait data of the four built-in speakers, index 0 to 3. */
	public static byte[] loadIconData(boolean builtIn, int index) {
		// The shade grows by 32 per speaker: index 0 gives 64, index 3 gives 160. builtIn is not
		// read.
		return new byte[] { (byte) (64 + 32 * index) };
	}

	/** A portrait without data has no layers. */
	public static Image[] decodeFrames(byte[] data) {
		if (data == null) {
			return new Image[0];
		}
		Image[] layers = new Image[data.length];
		for (int i = 0; i < data.length; i++) {
			// The mask keeps the byte unsigned, so 0xC0 reads as 192, not -64.
			int shade = data[i] & 0xFF;
			// Each layer is 4 pixels smaller than the one before (40, 36, 32 and so on), never
			// below 4.
			int size = Math.max(4, iconWidth - 4 * i);
			layers[i] = Image.createImage(size, size);
			Graphics g = layers[i].getGraphics();
			g.setColor(shade, shade, shade);
			g.fillRect(0, 0, size, size);
		}
		return layers;
	}

	public static void drawImages(Image[] layers, int x, int y, int anchor) {
		// Layers are drawn in array order, so later ones land on top. Null entries are skipped.
		for (int i = 0; i < layers.length; i++) {
			if (layers[i] != null) {
				Game.graphics.drawImage(layers[i], x, y, anchor);
			}
		}
	}

	/** Draws cell index of a sheet of square cells laid out in a row, each as high as the sheet. */
	public static void drawTile(int index, Image sheet, int x, int y, int anchor) {
		int size = sheet.getHeight();
		// Skips indices past the last whole cell: a sheet 100 wide and 20 high has cells 0 to 4.
		if (index >= 0 && (index + 1) * size <= sheet.getWidth()) {
			Game.graphics.drawRegion(sheet, index * size, 0, size, size, Sprite.TRANS_NONE, x, y, anchor);
		}
	}
}
