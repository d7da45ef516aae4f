/*
 * Walks the MIDlet from a cold start through the splash and its sound question to the main menu.
 * It then checks that pausing the app freezes the game and that a key press resumes it. The tests
 * run in name order and each depends on the screen the one before reached.
 */
package Main;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.Game;

/** The start, the splash and its sound question, pausing and resuming the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
	private static long menuAt;

	@BeforeClass
	public static void boot() {
		Device.start();
	}

	@Test
	public void a_startShowsTheSplashAfterLoading() {
		Device.until("the splash", () -> Game.screenManager != null
				&& Game.screenManager.getCurrent() == Game.screens[3] && Game.screens[3].isRunning(), 20000);
		assertTrue(Game.screens[3] instanceof SplashScreen);
		assertNotNull(Game.texts.getString(62));
	}

	@Test
	public void b_soundQuestionThenLogosThenMainMenu() {
		// Selection 1 of the sound question turns both music and sound off, as the next two
		// assertions check.
		Device.pressUntil(Device.DOWN, () -> ((Integer) Device.field(Game.screens[3], "selection")).intValue() == 1);
		long chosen = System.currentTimeMillis();
		Device.press(Device.FIRE);
		assertFalse(Game.musicOn);
		assertFalse(Game.soundOn);
		Device.until("the main menu", () -> Game.screenManager.getCurrent() == Game.screens[0]
				&& Game.screens[0].isRunning(), 20000);
		menuAt = System.currentTimeMillis();
		// 8500 ms is a floor for three logos of about 3000 ms each, with some slack for timing.
		assertTrue("three logos of about 3 s each", menuAt - chosen >= 8500);
		assertTrue(Game.screens[0] instanceof GameplayScene);
	}

	@Test
	public void c_pauseFreezesTheGameAndResumeGoesOn() {
		// the menu's backdrop turns the camera with game time
		Device.sleep(500);
		Device.midlet().pauseApp();
		Device.until("pause", () -> Device.midlet().state == GOF2MIDlet.PAUSE, 2000);
		// The camera is read only after the state has reached PAUSE, so any movement seen after
		// the 1000 ms sleep would come from a running game.
		Device.sleep(100);
		int x = Game.renderer.getScene().getCameraX(), z = Game.renderer.getScene().getCameraZ();
		Device.sleep(1000);
		assertEquals(x, Game.renderer.getScene().getCameraX());
		assertEquals(z, Game.renderer.getScene().getCameraZ());
		// A key press, here fire, brings the app back from pause.
		Device.press(Device.FIRE);
		Device.until("running again", () -> Device.midlet().state == GOF2MIDlet.RUNNING, 2000);
		Device.sleep(500);
		assertTrue(x != Game.renderer.getScene().getCameraX() || z != Game.renderer.getScene().getCameraZ());
		assertSame("where it was", Game.screens[0], Game.screenManager.getCurrent());
	}
}
