package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the 3D renderer: meshes are not drawn. It keeps the current scene (the camera), the
 * queue of models and groups drawn this frame, advances their animation, and marks each with a dot at
 * its projected place on the bound target.
 */
public final class SceneRenderer {

	private Scene3D scene;

	private Object[] queue = new Object[32];

	private int queued;

	/** Time of the last render(long); 0 after a frame drawn without time. */
	private long lastTime;

	private final Vector3 point = new Vector3();

	public final void setScene(Scene3D scene) {
		this.scene = scene;
	}

	public final Scene3D getScene() {
		return scene;
	}

	public final void draw(Model model) {
		enqueue(model);
	}

	public final void draw(Scene group) {
		enqueue(group);
	}

	/** Draws the queued frame at time now (ms), advancing the animations by the time since the last one. */
	public final void render(long now) {
		// The first frame after a pause, or a clock that goes backwards, advances the animations
		// by 0 instead of jumping.
		long delta = lastTime == 0 || now < lastTime ? 0 : now - lastTime;
		lastTime = now;
		for (int i = 0; i < queued; i++) {
			if (queue[i] instanceof Model) {
				((Model) queue[i]).animate(delta);
			} else {
				Model[] models = ((Scene) queue[i]).getModels();
				for (int j = 0; j < models.length; j++) {
					models[j].animate(delta);
				}
			}
		}
		paint();
	}

	/** Draws the queued frame without advancing the animations (the game is paused). */
	public final void render() {
		lastTime = 0;
		paint();
	}

	private void enqueue(Object drawable) {
		if (drawable == null) {
			return;
		}
		if (queued == queue.length) {
			// Doubles when full, so the first 33rd entry makes room for 64.
			Object[] grown = new Object[queue.length * 2];
			System.arraycopy(queue, 0, grown, 0, queued);
			queue = grown;
		}
		queue[queued++] = drawable;
	}

	private void paint() {
		Graphics g = Game.graphics3d.getTarget();
		if (g != null && scene != null) {
			g.setColor(0x808080);
			for (int i = 0; i < queued; i++) {
				if (queue[i] instanceof Model) {
					((Model) queue[i]).getPosition(point);
				} else if (((Scene) queue[i]).isVisible()) {
					Scene group = (Scene) queue[i];
					point.setPosition(group.x, group.y, group.z);
				} else {
					continue;
				}
				if (scene.toScreen(point)) {
					// A 2x2 dot centred on the projected point.
					g.fillRect(point.x - 1, point.y - 1, 2, 2);
				}
			}
		}
		// The queue empties even with no target or scene, so each frame starts fresh and drops its
		// references.
		for (int i = 0; i < queued; i++) {
			queue[i] = null;
		}
		queued = 0;
	}
}
