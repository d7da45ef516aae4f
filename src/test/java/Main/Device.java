package Main;

import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.Game;

/** Boots Main.GOF2MIDlet in the emulator's headless 240x320 device in this JVM and drives it with keys. */
final class Device {
	/**
	 * Negative codes for the non-character keys; character keys go by their char, as in
	 * FlightTest.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	private Device() {
	}

	/** Starts the MIDlet (record stores in memory) and waits until the main menu is current. */
	static void startToMenu() {
		start();
		// The first load can be slow, so 20 s are allowed before the sound question must be up.
		until("the sound question", () -> Game.screenManager != null
				&& Game.screenManager.getCurrent() == Game.screens[3] && Game.screens[3].isRunning(), 20000);
		// A stage above 0 on screen 3 means the answer was taken.
		pressUntil(FIRE, () -> ((Integer) field(Game.screens[3], "stage")).intValue() > 0);
		until("the main menu", () -> Game.screenManager.getCurrent() == Game.screens[0]
				&& Game.screens[0].isRunning(), 30000);
		// the frame that finished loading drops the keys pressed during it
		sleep(300);
	}

	static void start() {
		// The system class loader lets the tests read the same Game statics the MIDlet uses.
		Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "240", "320",
				"--propertiesjad", "game.jad", "Main.GOF2MIDlet" });
	}

	static GOF2MIDlet midlet() {
		return (GOF2MIDlet) Game.midlet;
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Presses and releases a key, giving the game a few frames to take it. */
	static void press(int keyCode) {
		display().keyPressed(keyCode);
		// The pause lets at least one frame see the key held before it is released.
		sleep(60);
		display().keyReleased(keyCode);
		sleep(60);
	}

	/** Holds a key for the given time. */
	static void hold(int keyCode, long ms) {
		display().keyPressed(keyCode);
		sleep(ms);
		display().keyReleased(keyCode);
		sleep(60);
	}

	/** Presses a key again until it takes effect, as a player does when a press falls into a load step. */
	static void pressUntil(int keyCode, BooleanSupplier condition) {
		// At most 10 presses; then the effect must show within 1 s or the wait fails.
		for (int i = 0; i < 10 && !condition.getAsBoolean(); i++) {
			press(keyCode);
		}
		until("a key's effect", condition, 1000);
	}

	/** Holds a key until the condition holds, as a player watching a held-key scroll does. */
	static void holdUntil(int keyCode, BooleanSupplier condition) {
		display().keyPressed(keyCode);
		try {
			until("a held key's effect", condition, 3000);
		} finally {
			display().keyReleased(keyCode);
			sleep(60);
		}
	}

	static void until(String what, BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			// The deadline is checked only after the condition, so a condition that holds at the
			// deadline still passes.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			sleep(20);
		}
	}

	/**
	 * A fresh game at the given story step and the test's own setup, put in play the way the main
	 * menu does (GameSession.play), while the game thread is held; then the 6 s hint is skipped.
	 */
	static void arriveAtStation(int stage, Runnable setup) {
		GOF2MIDlet midlet = midlet();
		// The game thread is held while the game is rebuilt, so no frame sees a half-built game.
		midlet.pause();
		until("pause", () -> midlet.state == GOF2MIDlet.PAUSE, 2000);
		unnamed.Codec.newGame();
		// Each call advances one story step; stage 0 leaves the new game as it is.
		for (int i = 0; i < stage; i++) {
			unnamed.Codec.advanceStory();
		}
		if (setup != null) {
			setup.run();
		}
		GameSession.play();
		midlet.resume();
		until("the station", () -> showing(1), 30000);
		sleep(300);
		// the online panel that opens over the station once the program has run for 15 s
		pressUntil(RIGHT_SOFT, () -> field(Game.screens[1], "helpPanel") == null);
		// Fire until the hint has run its 6000 ms.
		pressUntil(FIRE, () -> ((Long) field(Game.screens[1], "elapsedSinceHint")).longValue() >= 6000L);
		sleep(200);
	}

	/** In flight: dismisses what the intro shows with fire, then opens the pause menu with the menu key. */
	static PuzzleScreen openFlightPauseMenu() {
		// Up to 20 rounds: the menu key is tried, and if no menu opens, fire dismisses what the
		// intro shows.
		for (int i = 0; i < 20; i++) {
			press(LEFT_SOFT);
			PuzzleScreen menu = (PuzzleScreen) field(Game.screens[2], "pauseMenu");
			if (menu != null && menu.isRunning()) {
				return menu;
			}
			press(FIRE);
			sleep(200);
		}
		throw new AssertionError("the pause menu did not open");
	}

	/** A field of the game's own objects that the screen shows, for checks. */
	static Object field(Object owner, String name) {
		try {
			// Only fields declared on the owner's own runtime class are found, not inherited ones.
			java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			// A missing field fails the check instead of being skipped.
			throw new AssertionError(e);
		}
	}

	static boolean showing(int screen) {
		return Game.screenManager.getCurrent() == Game.screens[screen] && Game.screens[screen].isRunning();
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Unchecked, so callers need not declare it.
			throw new RuntimeException(e);
		}
	}
}
