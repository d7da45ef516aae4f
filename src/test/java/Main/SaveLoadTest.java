/*
 * Drives one running game through key presses to check the flight pause menu, saving to a slot and
 * loading it from the main menu, the retry after death, stored options, and the raw settings
 * store. JUnit runs the tests in name order, and they share one started game. Each test begins
 * where the one before left the screens, so renaming or dropping a test can leave the next one on
 * the wrong screen. Helpers read private fields by name through Device.field. game() packs the
 * saved values into one string, so a save and a load can be compared with a single assertion.
 */
package Main;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.Codec;
import unnamed.Game;
import unnamed.GameState;
import unnamed.InputState;
import unnamed.ItemChooser;
import unnamed.Transfer;

/** Saving and loading a game, the retry, the settings, and the pause menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveLoadTest {
	@BeforeClass
	public static void boot() {
		// Boots once for the whole class and stops at the main menu; the first test starts play
		// from there with fire.
		Device.startToMenu();
	}

	private static int selected(Object menu) {
		// Reads the pause menu's private cursor. The tests press keys until it equals the wanted
		// row, so they do not depend on where the cursor starts.
		return ((Integer) Device.field(menu, "selected")).intValue();
	}

	/** Money, cargo, location, missions, story step and ship; play time apart. */
	private static String game() {
		// Play time keeps running between the save and the load, so d_ checks it separately with a
		// 5000 ms window. The tip flag is included because d_ sets it before saving and clears it
		// before loading.
		return Codec.getFunds() + " " + Codec.getShip().getCount() + " " + Codec.getCurrentStore().getStoreId() + " "
				+ Codec.getMission().getId() + " " + Codec.getJob().getId() + " " + Codec.getJob().getPrice() + " "
				+ Codec.getJob().getLeader().name + " " + Codec.getStageNumber() + " " + Codec.getShip().getTypeId() + " " + Game.tradeTipShown;
	}

	private static void dieAndRetry() {
		((InputState) Device.field(Game.screens[2], "player")).body.setHealth(0);
		Device.until("game over", () -> ((Boolean) Device.field(Game.screens[2], "gameOver")).booleanValue(), 3000);
		Device.sleep(3300);
		Device.press(Device.FIRE);
	}

	@Test
	public void a_menuKeyPausesFlightAndResumeGoesOn() {
		Device.press(Device.FIRE);
		Device.until("flight", () -> Device.showing(2), 30000);
		Device.sleep(300);
		PuzzleScreen menu = Device.openFlightPauseMenu();
		// Time is sampled after the menu is open, so any change during the sleep would mean the
		// clock kept running.
		long time = Codec.getTime();
		Device.sleep(500);
		assertEquals("game time stands still", time, Codec.getTime());
		// Fire here resumes play, as the closed menu and the later rise in time show.
		Device.press(Device.FIRE);
		assertFalse(menu.isRunning());
		Device.sleep(300);
		assertTrue("play goes on", Codec.getTime() > time);
	}

	@Test
	public void b_optionsChangeFromThePauseMenu() {
		PuzzleScreen menu = Device.openFlightPauseMenu();
		// Row 2 opens the options; row 1 inside them toggles music.
		Device.holdUntil(Device.DOWN, () -> selected(menu) == 2);
		Device.press(Device.FIRE);
		boolean music = Game.musicOn;
		Device.holdUntil(Device.DOWN, () -> selected(menu) == 1);
		Device.press(Device.FIRE);
		assertEquals(!music, Game.musicOn);
		// Music is put back in memory before loadOptions, so the next assertion only passes if the
		// toggle was written to storage.
		Game.musicOn = music;
		new Transfer().loadOptions();
		assertEquals("saved as from the main menu", !music, Game.musicOn);
		// Two backs: out of the options, then out of the pause menu.
		Device.press(Device.RIGHT_SOFT);
		Device.press(Device.RIGHT_SOFT);
		Device.until("the menu closed", () -> !menu.isRunning(), 1000);
	}

	@Test
	public void c_retryWithoutStationSaveGoesToTheMainMenu() {
		// An empty slot 3 is the precondition: with nothing there, retry ends at the main menu.
		assertNull(new Transfer().loadPreview(3));
		dieAndRetry();
		Device.until("the main menu", () -> Device.showing(0), 30000);
		Device.sleep(300);
	}

	@Test
	public void d_savedInFlightLoadsFromTheMainMenu() {
		Device.press(Device.FIRE);
		Device.until("flight", () -> Device.showing(2), 30000);
		Device.sleep(300);
		// Every value game() reads is moved off its new-game default, so a load that restored
		// defaults instead of the save would fail the comparison.
		Codec.adjustFunds(1234);
		Codec.getShip().addItem(60, 7);
		for (int i = 0; i < 4; i++) {
			Codec.advanceStory();
		}
		Codec.setCurrentStore(Codec.getStation(5));
		// a delivery to another station, so that arriving here settles nothing
		Codec.seed = 1;
		// The fixed seed lets generate(42) give the same job on each run.
		Codec.setJob(new ItemChooser().generate(42));
		Game.tradeTipShown = true;
		PuzzleScreen menu = Device.openFlightPauseMenu();
		// Row 1 of the pause menu is save. The next fire writes slot 0, as the preview check
		// shows.
		Device.holdUntil(Device.DOWN, () -> selected(menu) == 1);
		Device.press(Device.FIRE);
		String saved = game();
		// Time stands still while the menu is open (see a_), so slot 0's preview must hold exactly
		// this value.
		long time = Codec.getTime();
		Device.press(Device.FIRE);
		assertEquals("the preview", time, new Transfer().loadPreview(0).playTime);
		Device.press(Device.FIRE);
		Device.press(Device.RIGHT_SOFT);
		// Row 3 leaves to the main menu.
		Device.holdUntil(Device.UP, () -> selected(menu) == 3);
		Device.press(Device.FIRE);
		Device.until("the main menu", () -> Device.showing(0), 30000);
		Device.sleep(300);
		// Resetting the game and the tip flag before loading makes the compared values come from
		// the slot, not from memory.
		Codec.newGame();
		Game.tradeTipShown = false;
		// Down then fire opens loading from the main menu, and the next fire picks slot 0; the
		// loaded game lands at the station.
		Device.press(Device.DOWN);
		Device.press(Device.FIRE);
		Device.press(Device.FIRE);
		Device.until("the station", () -> Device.showing(1), 30000);
		assertEquals(saved, game());
		// Play time must come back at least as saved and less than 5000 ms later, which leaves
		// room for the time the load itself takes.
		assertTrue("play time", Codec.getTime() >= time && Codec.getTime() < time + 5000);
	}

	@Test
	public void e_stationRowFiveOpensThePauseMenu() {
		StationScreen station = (StationScreen) Game.screens[1];
		Device.sleep(300);
		// the online panel opens at a station while the intro is not done
		Device.pressUntil(Device.RIGHT_SOFT, () -> Device.field(station, "helpPanel") == null);
		Device.pressUntil(Device.FIRE, () -> ((Long) Device.field(station, "elapsedSinceHint")).longValue() > 6000
				&& !((Boolean) Device.field(station, "popupPending")).booleanValue());
		Device.pressUntil(Device.DOWN, () -> ((Integer) Device.field(station, "selectedIndex")).intValue() == 5);
		Device.press(Device.FIRE);
		PuzzleScreen menu = (PuzzleScreen) Device.field(station, "pauseMenu");
		assertTrue(menu.isRunning());
		long time = Codec.getTime();
		Device.sleep(300);
		assertEquals("game time stands still", time, Codec.getTime());
		// a second slot with other values shows its own preview
		Codec.newShip(2);
		Device.press(Device.DOWN);
		Device.press(Device.FIRE);
		assertEquals("2. " + Game.texts.getString(14), GameSession.slotRows((GameState[]) Device.field(menu, "previews"), 3)[1]);
		Device.press(Device.DOWN);
		Device.press(Device.FIRE);
		String[] rows = GameSession.slotRows((GameState[]) Device.field(menu, "previews"), 3);
		assertTrue(rows[0], rows[0].startsWith("1. " + Game.texts.getString(819) + " 0:"));
		assertTrue(rows[1], rows[1].startsWith("2. " + Game.texts.getString(821) + " 0:"));
		Device.press(Device.FIRE);
		Device.press(Device.RIGHT_SOFT);
		Device.press(Device.RIGHT_SOFT);
		assertEquals(Boolean.FALSE, Device.field(station, "pauseActive"));
	}

	@Test
	public void f_aGameLoadedAtAHostileStationIsNotAskedTheFee() {
		StationScreen station = (StationScreen) Game.screens[1];
		StationTest.hostile();
		Device.pressUntil(Device.FIRE, () -> ((Boolean) Device.field(station, "pauseActive")).booleanValue());
		PuzzleScreen menu = (PuzzleScreen) Device.field(station, "pauseMenu");
		Device.holdUntil(Device.DOWN, () -> selected(menu) == 1);
		Device.press(Device.FIRE);
		Device.press(Device.FIRE);
		Device.press(Device.FIRE);
		Device.press(Device.RIGHT_SOFT);
		Device.pressUntil(Device.DOWN, () -> selected(menu) == 3);
		Device.press(Device.FIRE);
		Device.until("the main menu", () -> Device.showing(0), 30000);
		Device.sleep(300);
		Device.press(Device.DOWN);
		Device.press(Device.FIRE);
		Device.press(Device.FIRE);
		Device.until("the station", () -> Device.showing(1), 30000);
		Device.sleep(300);
		assertFalse("no fee question", ((Boolean) Device.field(station, "messageActive")).booleanValue());
		assertTrue("the loaded game's line", ((Boolean) Device.field(station, "hintPending")).booleanValue());
	}

	@Test
	public void g_settingsRoundTrip() {
		Transfer transfer = new Transfer();
		assertFalse(transfer.hasFlag(5));
		assertNull(transfer.loadIntSettings(5));
		assertNull(transfer.loadByteSettings());
		assertNull(transfer.loadStringSetting(3));
		byte[] bytes = new byte[16];
		bytes[2] = -3;
		bytes[15] = 7;
		transfer.configure(0, bytes, null, 0);
		transfer.configure(1, null, null, 5);
		transfer.configure(0, null, "pilot", 3);
		assertTrue(transfer.hasFlag(5));
		assertEquals(1, transfer.loadIntSettings(5)[0]);
		assertArrayEquals(bytes, transfer.loadByteSettings());
		assertEquals("pilot", transfer.loadStringSetting(3));
	}
}
