package unnamed;

/**
 * Stand-in for the flight frame's draw passes: the layers themselves draw nothing here; each frame it
 * moves the chase camera and works out the camera's place before the scene is rendered.
 */
public final class RenderPipeline {

	private Scene3D scene;

	private CameraRig camera;

	private InputHandler input;

	public final void setScene(Scene3D scene) {
		this.scene = scene;
	}

	public final void setCamera(CameraRig camera) {
		this.camera = camera;
	}

	public final void setInput(InputHandler input) {
		this.input = input;
	}

	/** With follow false the camera stays where it was. */
	public final void draw(boolean follow) {
		// The camera moves first, so the refresh below works from this frame's camera place. If
		// the camera or the scene is null, that step is skipped.
		if (follow && camera != null) {
			camera.update();
		}
		if (scene != null) {
			// true also refreshes every attached child node.
			scene.refresh(true);
		}
	}
}
