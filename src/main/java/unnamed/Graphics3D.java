package unnamed;

import javax.microedition.lcdui.Graphics;

/** Stand-in for the 3D render target: it only holds the Graphics bound for the frame. */
public final class Graphics3D {

	private Graphics target;

	public final void bindTarget(Graphics g) {
		// Held until releaseTarget. Outside a bind, getTarget returns null.
		target = g;
	}

	/** Nothing is buffered, so there is nothing to flush. */
	public final void flush() {
	}

	public final void releaseTarget() {
		target = null;
	}

	final Graphics getTarget() {
		return target;
	}
}
