package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Loads images from the program's resources.
 */
public final class ImageLoader {
	/** Returns null when the image cannot be read; report prints the reason then. */
	public static Image load(String path, boolean report) {
		try {
			// Any exception, not only a missing file, ends in null.
			return Image.createImage(path);
		} catch (Exception e) {
			if (report) {
				System.out.println("image " + path + ": " + e);
			}
			return null;
		}
	}
}
