package Main;

import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.Game;

/** Boots Main.GOF2MIDlet in the emulator's headless 240x320 device in this JVM and drives it with keys. */
final class Device {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	private Device() {
	}

	/** Starts the MIDlet (record stores in memory) and waits until the main menu is current. */
	static void startToMenu() {
		start();
		until("the sound question", () -> Game.screenManager != null
				&& Game.screenManager.getCurrent() == Game.screens[3] && Game.screens[3].isRunning(), 20000);
		press(FIRE);
		until("the main menu", () -> Game.screenManager.getCurrent() == Game.screens[0]
				&& Game.screens[0].isRunning(), 30000);
	}

	static void start() {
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

	static void until(String what, BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			sleep(20);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
