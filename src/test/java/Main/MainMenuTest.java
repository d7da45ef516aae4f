/*
 * Steps through the main menu with key presses, with the tests run in name order and each one
 * starting where the one before left the menu. The tests cover selection wrapping, the load page
 * for an empty slot, options read back from storage, a new game, and exit after a return from
 * flight. menu holds the main screen's session object, whose page and selected fields are read by
 * name.
 */
package Main;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.Codec;
import unnamed.Game;
import unnamed.InputState;
import unnamed.Transfer;

/** The main menu's navigation, new game, an empty slot, options and exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {
	/**
	 * Read again in e after the return from flight, so page and selection come from the current
	 * session object.
	 */
	private static Object menu;

	@BeforeClass
	public static void boot() {
		Device.startToMenu();
		menu = Device.field(Game.screens[0], "session");
	}

	private static int page() {
		return ((Integer) Device.field(menu, "page")).intValue();
	}

	private static int selected() {
		return ((Integer) Device.field(menu, "selected")).intValue();
	}

	@Test
	public void a_upDownFireAndBack() {
		Device.press(Device.UP);
		// From entry 0, Up wraps to 3, the last entry. Two Down presses then go 3 → 0 → 1.
		assertEquals("up wraps to exit", 3, selected());
		Device.press(Device.DOWN);
		Device.press(Device.DOWN);
		assertEquals(1, selected());
		Device.press(Device.FIRE);
		assertEquals("the load page", 1, page());
		Device.press(Device.RIGHT_SOFT);
		assertEquals(0, page());
		assertEquals(1, selected());
	}

	@Test
	public void b_anEmptySlotCannotBeLoaded() {
		// The first fire opens the load page. The second fire picks the first slot, which is
		// empty, so a message opens and the screen stays on the main menu.
		Device.press(Device.FIRE);
		Device.press(Device.FIRE);
		assertEquals(Boolean.TRUE, Device.field(menu, "messageOpen"));
		Device.sleep(200);
		assertTrue(Device.showing(0));
		Device.press(Device.FIRE);
		Device.press(Device.RIGHT_SOFT);
		assertEquals(0, page());
	}

	@Test
	public void c_optionsAreSavedWhenChanged() {
		// Down moves from entry 1 to entry 2. On the options page, Down then fire toggles the
		// music, and two more Downs then fire raise the volume by 10.
		Device.press(Device.DOWN);
		Device.press(Device.FIRE);
		assertEquals("the options page", 2, page());
		boolean music = Game.musicOn;
		int volume = Game.volume;
		Device.press(Device.DOWN);
		Device.press(Device.FIRE);
		Device.press(Device.DOWN);
		Device.press(Device.DOWN);
		Device.press(Device.FIRE);
		assertEquals(!music, Game.musicOn);
		assertEquals(volume + 10, Game.volume);
		// what a restart reads back
		Game.musicOn = music;
		Game.volume = 0;
		new Transfer().loadOptions();
		assertEquals(!music, Game.musicOn);
		assertEquals(volume + 10, Game.volume);
		Device.press(Device.RIGHT_SOFT);
	}

	@Test
	public void d_newGameStartsInFlight() {
		// start is the funds before the 5000 were added. A new game must bring the funds back to
		// that value.
		Codec.adjustFunds(5000);
		int start = Codec.getFunds() - 5000;
		while (selected() != 0) {
			Device.press(Device.UP);
		}
		Device.press(Device.FIRE);
		Device.until("flight", () -> Device.showing(2), 30000);
		assertEquals(0, Codec.getStageNumber());
		assertEquals("a fresh game state", start, Codec.getFunds());
		assertNotNull("the tutorial's gun", ((InputState) Device.field(Game.screens[2], "player")).getPrimaryWeapon());
	}

	@Test
	public void e_exitEndsTheMidlet() {
		// the pause menu's quit returns to the main menu
		PuzzleScreen pause = Device.openFlightPauseMenu();
		Device.holdUntil(Device.UP, () -> ((Integer) Device.field(pause, "selected")).intValue() == 3);
		Device.press(Device.FIRE);
		Device.until("the main menu", () -> Device.showing(0), 30000);
		menu = Device.field(Game.screens[0], "session");
		// Up wraps from entry 0 to 3, which is exit.
		Device.press(Device.UP);
		Device.press(Device.FIRE);
		Device.until("the end", () -> Game.shuttingDown, 5000);
	}
}
