/*
 * Drives a ship entity through a timed cycle and keeps its scene placed and turned toward the
 * camera. The scene holds the ship model and ten particle models that follow it. update adds
 * elapsed time to phaseTime. The ship stays at full size from 0 to 40000, shrinks from 40000 to
 * 43000, and then either switches off or jumps to a random spot and regrows from -3000 to 0. Each
 * active frame then clamps the drawn position to 28000 units from the camera and rebuilds the
 * orientation from the camera direction.
 */
package unnamed;

public final class Ship extends Entity {

	private int phaseTime;

	private int scale;

	public Ship(int id, Model model, int x, int y, int z, boolean enabled) {
		super(6805, model, x, y, z);
		this.sprite = ModelLoader.loadTexture(269);
		this.setEnabled(enabled);

		scene = new Scene();

		// Speed, spin and mode are set only when the ship starts enabled; a disabled ship keeps
		// the model's own settings.
		if (enabled) {
			this.model.setSpeed(30);
			this.model.setSpin(-128, -128, 0);
			this.model.setMode((byte) 2);
		}

		scene.add(this.model);
		this.model.setOffset(0, 0, 0);
		scene.setPosition(x, y, z);
		body.range = 40000;

		// Each particle hangs off the ship model's root. Its delay is (i+1) times a value in
		// 0..399, so later particles may start later, and its speed is between 20 and 69.
		for (int i = 0; i < 10; i++) {
			Model particle = ModelLoader.loadModel(6806);
			particle.setParent(this.model.getRoot());
			particle.setDelay((i + 1) * Game.random.nextInt(400));
			particle.setMode((byte) 2);
			particle.setSpeed(20 + Game.random.nextInt(50));
			scene.add(particle);
		}

		this.resetPhase(false);
	}

	/**
	 * With shrinkSoon the ship starts at 39000, so shrinking begins after 1000 more units of time;
	 * otherwise it starts a full 40000 away.
	 */
	public final void resetPhase(boolean shrinkSoon) {
		phaseTime = shrinkSoon ? 39000 : 0;
		scale = 4096;
	}

	public final boolean isShrinking() {
		// True only while phaseTime is past 40000, i.e. during the shrink phase.
		if (phaseTime > 40000) {
			return true;
		}
		return false;
	}

	/**
	 * Stores the logical position and moves the scene there; update then overwrites the scene
	 * position each frame.
	 */
	public final void setPosition(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;

		scene.setPosition(x, y, z);
	}

	public final void render() {
		if (active) {
			Game.renderer.draw(scene);
		}
	}

	public final void update(long tick) {
		if (active) {
			phaseTime += tick;

			// Negative phaseTime is the regrow phase: phaseTime -3000 gives scale 0 and phaseTime -1500
			// gives 2048, reaching 4096 at 0.
			if (phaseTime < 0) {
				// grow back to full size after being moved
				scale = 4096
						- (int) ((-phaseTime / 3000.0f) * 4096.0f);
				if (phaseTime >= 0) {
					scale = 4096;
				}
			} else if (phaseTime > 40000) {
				int levelId = Codec.getStageNumber();

				// On these levels phaseTime is pinned at 40000, so the ship never shrinks or moves.
				if (levelId == 40 || levelId == 42) {
					phaseTime = 40000;
				}

				// shrink away before being moved
				scale = 4096
						- (int) (((phaseTime - 40000) / 3000.0f) * 4096.0f);
				// Past 43000 the ship ends its cycle. If respawn is not allowed and the mission is
				// unfinished, it switches off for good. Otherwise it restarts at -3000 so the
				// regrow branch runs next.
				if (phaseTime > 43000) {
					if (!Codec.canRespawn() && !Codec.getMission().isDone()) {
						this.active = false;
						scene.setVisible(false);
					} else {
						phaseTime = -3000;
						// Each axis gets a magnitude of 20000..59999 with a random sign.
						int deltaX = (20000 + Game.random.nextInt(40000))
								* (Game.random.nextInt(2) == 0 ? 1 : -1);
						int deltaY = (20000 + Game.random.nextInt(40000))
								* (Game.random.nextInt(2) == 0 ? 1 : -1);
						int deltaZ = (20000 + Game.random.nextInt(40000))
								* (Game.random.nextInt(2) == 0 ? 1 : -1);

						// On these levels the spot becomes the player's position plus four times
						// the offset, or the origin plus that offset when there is no player: an
						// offset of 20000 lands 80000 from the player.
						if (levelId == 29
								|| levelId == 41) {
							tmp = level.getPlayer() != null ? level.getPlayer().getPosition() : new Vector3();
							deltaX += tmp.x + (deltaX * 3);
							deltaY += tmp.y + (deltaY * 3);
							deltaZ += tmp.z + (deltaZ * 3);
						}

						setPosition(deltaX, deltaY, deltaZ);
						// A carried player is released: its carrier is notified and the link is
						// cleared.
						if (level.getPlayer() != null && level.getPlayer().isCarried()) {
							level.getPlayer().getCarrier().notify(6,
									level.getPlayer());
							level.getPlayer().setCarrier(null);
						}
					}
				}
			}

			// tmp is refilled with the camera position, and pose receives the ship's offset from
			// it, whose length the check below uses.
			tmp = Game.renderer.getScene().getCameraPosition(tmp);
			matrix.setPosition(x, y, z);
			matrix.subtract(tmp, pose);

			final int length = pose.getLength();

			// keep the ship within 28000 units of the camera, scaled down accordingly
			if (length > 28000) {
				pose.normalize();
				pose.setScale(28000);
				pose.add(tmp);
				scene.setPosition(pose);

				// Pulls the ship onto the 28000 sphere and scales it down in proportion: at
				// distance 56000 and scale 4096 the scene is drawn at 28000 with scale 2048.
				int scaleDelta = (int) ((28000.0f / length) * scale);
				scene.setScale(scaleDelta, scaleDelta, scaleDelta);
			} else {
				scene.setScale(scale, scale, scale);
				scene.setPosition(x, y, z);
			}

			// Builds a frame from the direction toward the camera and world up (0, 4096, 0) using
			// two cross products, then applies it so the scene turns toward the camera.
			pose = scene.getPosition();

			tmp.subtract(pose);
			tmp.normalize();
			pose.setPosition(0, 4096, 0);

			matrix = pose.cross(tmp, matrix);
			matrix.normalize();
			pose = matrix.cross(tmp, pose);
			pose.normalize();
			scene.apply(matrix, pose, tmp);
		}
	}

	/**
	 * Returns the logical position, not the clamped position the scene is drawn at.
	 */
	public final Vector3 getPosition(Vector3 out) {
		out.x = x;
		out.y = y;
		out.z = z;

		return out;
	}

}
