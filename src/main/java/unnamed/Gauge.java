package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the particle bursts of shots and hits: the texture, colour and burst settings (particle
 * count, life in ms, size, spread speed) are kept; nothing is drawn.
 */
public final class Gauge {

	private Image texture;

	private final int color;

	private final int count;

	private final int life;

	private final int size;

	private final int speed;

	public Gauge(Image texture, int red, int green, int blue, int alpha, int count, int life, int size, int speed) {
		this.texture = texture;
		// Packs ARGB into one int, each part 0 to 255: alpha 255 with red 16 gives 0xFF100000. A
		// part above 255 would spill into the next one.
		this.color = alpha << 24 | red << 16 | green << 8 | blue;
		this.count = count;
		this.life = life;
		this.size = size;
		this.speed = speed;
	}

	public final void clear() {
		// Only the texture is released. The burst settings stay.
		this.texture = null;
	}
}
