package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for mesh and texture loading: there are no mesh files, so a model is an empty node that
 * carries its id, and every texture is one blank image.
 */
public final class ModelLoader {

	private static Image blankTexture;

	public static Model loadModel(int id) {
		return new Model(id);
	}

	public static Image loadTexture(int id) {
		// One 16 by 16 image is made on first use and returned for every id.
		if (blankTexture == null) {
			blankTexture = Image.createImage(16, 16);
		}
		return blankTexture;
	}

	/** Frees the loaded textures. */
	public static void clear() {
		// The next loadTexture makes a new image.
		blankTexture = null;
	}
}
