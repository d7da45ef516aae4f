/*
 * Runs one 3D screen whose behaviour depends on the sceneMode given at construction. load builds
 * the GameLevel and, per mode, a camera scene or a MenuView. Each update call then advances and
 * renders the level through Game.renderer and runs that mode's animation. release drops the player
 * and the level. running is set only at the end of a successful load, so update does nothing until
 * then. Frame time is taken from System.currentTimeMillis between calls, and restartClock moves
 * the reference so a pause is not counted as one long frame.
 */
package Main;

import unnamed.ResourceTable;
import unnamed.Renderer;
import unnamed.Scene3D;
import unnamed.Scene;
import unnamed.Screen;
import unnamed.Game;
import unnamed.Structure;
import unnamed.Codec;
import unnamed.MenuView;
import unnamed.Spline;
import unnamed.InputState;
import unnamed.GameLevel;
import unnamed.Actor;
import unnamed.Decoration;
import unnamed.MathUtil;

public final class GameScene extends Screen {
	private InputState ship;
	public GameLevel stage;
	private Scene3D skyScene;
	private Renderer renderer;
	/**
	 * Set to true only when load gets past loadLevel without an exception; cleared by release.
	 */
	private boolean running;
	private long lastTime;
	private long now;
	private long deltaTime;
	private MenuView menuView;
	private int sceneMode;
	/**
	 * Sum of frame deltas since load; mode 4 resets it every 500 ms, so there it acts as a timer.
	 */
	private long elapsedTime;
	private Scene3D trackScene;
	private Scene cameraRig;
	/**
	 * Turn impulses: set to the frame delta while their key bit is held, then multiplied by 0.9 on
	 * each frame without it, so a released turn eases out.
	 */
	private float turnLeft;
	private float turnRight;
	private float turnAngle;
	/**
	 * The first actor's model Y and Z, captured at load in mode 23; update bobs the model around
	 * baseY.
	 */
	private int baseY;
	private int baseZ;

	public GameScene(final int sceneMode) {
		this.sceneMode = sceneMode;
	}

	/**
	 * Clearing running makes later update calls return at once until load runs again.
	 */
	public final void release() {
		if (ship != null) {
			ship.release();
		}
		ship = null;
		skyScene = null;
		if (stage != null) {
			stage.dispose();
		}
		stage = null;
		renderer = null;
		running = false;
		System.gc();

	}

	/**
	 * Rebinds Game.renderer to the scene this mode draws. Mode 4 creates the sky scene only once,
	 * so later calls reuse it and just reset its position and rotation. Mode 23 also stops the
	 * first actor thinking when its id is non-negative.
	 */
	public final void setupScene() {
		switch (sceneMode) {
		case 23:
			Game.renderer.setScene(trackScene);
			final Actor[] actors = stage.getActors();
			if (actors[0].getId() >= 0) {
				((Structure) actors[0]).setThinking(false);
			}
			break;
		case 4:
			if (skyScene == null) {
				skyScene = Scene3D.create(Game.screenWidth, Game.screenHeight, 1024, 200, 28000);
				skyScene.setRenderMode((short) 2);
			}
			Game.renderer.setScene(skyScene);
			skyScene.setPosition(920, 500, -1240);
			skyScene.setRotation(-160, 2048, 0);
			break;
		default:
			if (menuView != null) {
				Game.renderer.setScene(menuView.getScene());
			}
			break;
		}
	}

	/**
	 * An existing stage is reused. If loadLevel fails or anything throws, load returns without
	 * setting running, so the screen stays inert.
	 */
	public final void load() {
		try {
			if (stage == null) {
				stage = new GameLevel(sceneMode);
			}
			if (!stage.loadLevel()) {
				return;
			}
			ship = stage.getPlayer();
			if (ship != null) {
				ship.setActive(false);
			}
			switch (sceneMode) {
			case 23:
				trackScene = Scene3D.create(Game.screenWidth, Game.screenHeight, 900, 10, 31768);
				trackScene.setPosition(0, 1700, 1500);
				trackScene.setRotation(-256, 0, 0);
				Game.renderer.setScene(trackScene);
				// update only ever rotates cameraRig, so trackScene is attached to it here for
				// that rotation to move the view.
				cameraRig = new Scene();
				cameraRig.attach(trackScene);
				cameraRig.setPosition(0, 0, 10240);
				turnAngle = 1536.0F;
				cameraRig.refresh(true);
				final Actor[] actors = stage.getActors();
				if (actors[0].getId() >= 0) {
					baseY = actors[0].model.getY();
					baseZ = actors[0].model.getZ();
				}
				break;
			case 4:
				setupScene();
				break;
			case 2:
				menuView = new MenuView(0);
				Game.renderer.setScene(menuView.getScene());
				break;
			case 0:
				menuView = new MenuView(1);
				Game.renderer.setScene(menuView.getScene());
				break;
			}
		} catch (final Exception e) {
			e.printStackTrace();
			return;
		}

		System.gc();
		// Both clocks are reset after the slow loading work, so the first update sees a small
		// delta instead of the loading time.
		elapsedTime = 0;
		now = System.currentTimeMillis();
		lastTime = System.currentTimeMillis();
		running = true;
	}

	public final boolean isRunning() {
		return running;
	}

	public final void restartClock() {
		lastTime = System.currentTimeMillis();
	}

	public final void handleKey(final int keyCode) {
	}

	/**
	 * The spline is saved before handleTouch and put back afterwards, so a touch cannot leave the
	 * model on a different spline.
	 */
	public final void dispatchInput(final int x, final int y) {
		if (stage.getActors() == null || stage.getActors()[0] == null
				|| stage.getActors()[0].model == null) {
			return;
		}
		final Spline spline = stage.getActors()[0].model.getSpline();
		stage.getActors()[0].handleTouch(ResourceTable.touchZone(x, y), x);
		stage.getActors()[0].model.setSpline(spline);
	}

	public final void update(final int keyState) {
		if (!running) {
			return;
		}
		now = System.currentTimeMillis();
		deltaTime = now - lastTime;
		lastTime = now;
		elapsedTime += deltaTime;
		// In mode 2 the menu view animates throughout; in other modes it animates only while
		// elapsedTime is under 10000 ms.
		if (menuView != null && (sceneMode == 2 || elapsedTime < 10000)) {
			menuView.update(deltaTime);
		}
		try {
			stage.update(deltaTime);
			stage.render(deltaTime);
			Game.graphics3d.bindTarget(Game.graphics);
			Game.renderer.render(System.currentTimeMillis());
			Game.graphics3d.flush();
			Game.graphics3d.releaseTarget();
		} catch (final Exception e) {
			// Releasing the target here too keeps graphics3d from staying bound after a failed
			// frame.
			Game.graphics3d.releaseTarget();
			e.printStackTrace();
		}
		if (sceneMode == 23) {
			int y;
			// Bob offset is the sine of elapsed milliseconds shifted right by 7; for example, a
			// sine value of 4096 lifts the model by 32.
			y = MathUtil.sin((int) elapsedTime) >> 7;
			final Actor[] actors = stage.getActors();
			if (actors[0].getId() >= 0) {
				actors[0].model.setPosition(0, baseY + y, baseZ);
			}
			boolean turn = false;
			if ((keyState & 0x0004) != 0) {
				turnLeft = deltaTime;
				turn = true;
			} else {
				turnLeft *= 0.9f;
			}
			if ((keyState & 0x0020) != 0) {
				turnRight = deltaTime;
				turn = true;
			} else {
				turnRight *= 0.9f;
			}

			// Example: left held in a 40 ms frame sets turnLeft to 40 and adds 40; the next frames
			// without it add 36, then 32.4.
			turnAngle += turnLeft - turnRight;
			// without input the camera keeps rotating slowly
			if (!turn) {
				// Integer division: a 16 ms frame adds 2, and a 5 ms frame adds nothing.
				turnAngle += (float) ((int) deltaTime / 6);
			}

			cameraRig.setRotation(0, (int) turnAngle, 0);
			cameraRig.refresh(true);
		} else if (sceneMode == 4) {
			// Every 500 ms, each spawn's decoration that is not busy gets a 10 percent chance to
			// play gesture 1. Actors are indexed by spawn count, so the first that many actors
			// must be Decorations.
			if (elapsedTime > 500) {
				elapsedTime = 0;
				final Actor[] actors = stage.getActors();
				for (int i = 0; i < Codec.getCurrentStore().getSpawns().length; ++i) {
					if (Game.random.nextInt(100) < 10) {
						if (!((Decoration) actors[i]).isBusy()) {
							((Decoration) actors[i]).playGesture((byte) 1);
						}
					}
				}
			}
		} else {
			stage.prepareRender();
		}
	}
}
