/*
 * Opens station menu rows 2, 3 and 4 by key presses and checks what each shows and how back closes
 * it. It reuses StationTest's helpers by pointing their static station field at the station
 * screen, so the helpers act on whichever screen was set last. Each test arrives afresh through
 * Device.arriveAtStation, whose callback changes the game before the arrival. Tests run in name
 * order, and the two b_ tests sort by the word after missionMenu.
 */
package Main;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.Codec;
import unnamed.Game;
import unnamed.ItemChooser;
import unnamed.Mission;
import unnamed.MedalEntry;

/** The station's rows 2 (dialog screen), 3 (mission menu) and 4 (medal list). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StationRowsTest {

	@BeforeClass
	public static void boot() {
		Device.startToMenu();
		// StationTest.f, flag and selected all read this field, so it must be set before any
		// helper is used.
		StationTest.station = (StationScreen) Game.screens[1];
	}

	private static Object f(String name) {
		return StationTest.f(name);
	}

	private static boolean flag(String name) {
		return StationTest.flag(name);
	}

	private static void openRow(int row, String active) {
		// Moves the cursor to the row, opens it, and checks the row's active flag before closing
		// tips, since a tip can cover the opened view.
		Device.pressUntil(Device.DOWN, () -> StationTest.selected() == row);
		Device.press(Device.FIRE);
		assertTrue(flag(active));
		StationTest.closeTips();
	}

	@Test
	public void a_dialogScreenNotOverCapacityThenOpensAndBack() {
		// 200 of item 132 puts the ship over capacity, so opening row 2 is refused with a message
		// instead of the dialog.
		Device.arriveAtStation(14, () -> Codec.getShip().addItem(132, 200));
		StationTest.closeTips();
		Device.pressUntil(Device.DOWN, () -> StationTest.selected() == 2);
		Device.press(Device.FIRE);
		assertFalse(flag("dialogActive"));
		assertEquals("T84", StationTest.text(f("messageBox")));
		Device.press(Device.FIRE);
		// Removing the first sellable stack brings the load back under capacity, so the row opens.
		Codec.getShip().removeItem(Codec.getShip().getSellable()[0]);
		openRow(2, "dialogActive");
		DialogScreen map = (DialogScreen) f("dialogScreen");
		// From station 14 the routes are fixed. Index 1 is station 23, which the down-and-fire
		// below picks and which becomes the course id.
		assertArrayEquals("the routes from here", new int[] {1, 23, 3}, (int[]) Device.field(map, "targets"));
		Device.press(Device.DOWN);
		assertEquals(1, Device.field(map, "selected"));
		Device.press(Device.FIRE);
		assertTrue(map.isFinished());
		assertEquals(23, unnamed.GameLevel.course.getId());
		StationTest.closeTips();
		Device.press(Device.RIGHT_SOFT);
		assertFalse(flag("dialogActive"));
		// item 85 aboard: every other station is a choice
		Codec.getShip().addItem(85, 1);
		openRow(2, "dialogActive");
		assertEquals(Codec.STATIONS - 1, ((int[]) Device.field(map, "targets")).length);
		Device.press(Device.RIGHT_SOFT);
		assertFalse(flag("dialogActive"));
		// The short sleep lets the station screen take over again before showing(1) is checked.
		Device.sleep(200);
		assertTrue(Device.showing(1));
	}

	@Test
	public void b_missionMenuTextsScrollDetailsCancelAndBack() {
		Mission[] job = new Mission[1];
		Device.arriveAtStation(14, () -> {
			// The long repeated description pushes the detail text past 20 lines, so scrolling can
			// be checked.
			job[0] = new ItemChooser().generate(3);
			job[0].setTarget(5, 0);
			job[0].getLeader().setDescription("many words to scroll through ".repeat(40));
			Codec.setJob(job[0]);
		});
		StationTest.closeTips();
		openRow(3, "missionsActive");
		MissionMenu menu = (MissionMenu) f("missionMenu");
		String[] info = (String[]) Device.field(menu, "infoLines");
		assertEquals("the main mission's text with its target", "T" + unnamed.TipTable.storyBriefingIds[14] + " T870",
				String.join(" ", info));
		assertTrue(((String[]) Device.field(menu, "detailLines")).length > 20);
		assertEquals("the client's portrait", 1, ((Object[]) Device.field(menu, "icons")).length);
		// Scrolling down drives scrollY below zero; scrolling back up stops at 20, the top
		// position.
		Device.holdUntil(Device.DOWN, () -> ((Integer) Device.field(menu, "scrollY")).intValue() < 0);
		Device.holdUntil(Device.UP, () -> ((Integer) Device.field(menu, "scrollY")).intValue() == 20);
		// the option list: main mission, side mission, cancel the side mission
		Device.press(Device.LEFT_SOFT);
		Device.press(Device.DOWN);
		Device.press(Device.FIRE);
		assertTrue(flag("missionsActive"));
		// The second option, the side mission, opens its details in the station's dialog screen as
		// a sub view of the mission menu.
		assertTrue((Boolean) Device.field(menu, "subViewActive"));
		DialogScreen details = (DialogScreen) f("dialogScreen");
		assertEquals("T270: T875", Device.field(details, "header"));
		Device.press(Device.RIGHT_SOFT);
		assertFalse((Boolean) Device.field(menu, "subViewActive"));
		Device.press(Device.LEFT_SOFT);
		Device.press(Device.DOWN);
		Device.press(Device.FIRE);
		assertEquals("T240", StationTest.text(Device.field(menu, "confirmBox")));
		// Right moves to the second answer, which keeps the job; the repeat below confirms with
		// the first answer and removes it.
		Device.press(Device.RIGHT);
		Device.press(Device.FIRE);
		assertFalse("no keeps it", Codec.getJob().isEmpty());
		Device.press(Device.LEFT_SOFT);
		Device.press(Device.FIRE);
		Device.press(Device.FIRE);
		assertTrue(Codec.getJob().isEmpty());
		// The selected array lists the options, so after the cancel only the main mission's entry
		// is left.
		assertEquals("only the main mission is left", 1, ((int[]) Device.field(menu, "selected")).length);
		Device.press(Device.RIGHT_SOFT);
		assertFalse(flag("missionsActive"));
	}

	@Test
	public void b_missionMenuWithNoMainMissionCancelLeavesNoOptions() {
		// Arriving at LAST_STAGE + 1 leaves no main mission, as the two-entry option list shows.
		Device.arriveAtStation(Codec.LAST_STAGE + 1, () -> {
			Mission job = new ItemChooser().generate(3);
			job.setTarget(5, 0);
			Codec.setJob(job);
		});
		StationTest.closeTips();
		openRow(3, "missionsActive");
		MissionMenu menu = (MissionMenu) f("missionMenu");
		assertEquals("the side mission and its cancel", 2, ((int[]) Device.field(menu, "selected")).length);
		Device.press(Device.LEFT_SOFT);
		Device.press(Device.DOWN);
		Device.press(Device.FIRE);
		Device.press(Device.FIRE);
		assertTrue(Codec.getJob().isEmpty());
		// With no option left the array is null, not empty, and left soft then has no list to
		// focus.
		assertNull("no options left", Device.field(menu, "selected"));
		Device.press(Device.LEFT_SOFT);
		assertFalse("no list to open", (Boolean) Device.field(menu, "focused"));
		Device.press(Device.RIGHT_SOFT);
		assertFalse(flag("missionsActive"));
	}

	@Test
	public void c_medalListTabsRowsFooterAndBack() {
		// money held and money earned reach their first medal levels
		Device.arriveAtStation(3, () -> Codec.adjustFunds(20000));
		StationTest.closeTips();
		openRow(4, "recordActive");
		MedalListScreen list = (MedalListScreen) Device.field(f("recordScreen"), "list");
		// The list opens on tab 0; right moves to tab 1, whose footer counts the two medals
		// reached with the added funds out of 16.
		assertEquals(0, list.getTabIndex());
		Device.press(Device.RIGHT);
		assertEquals(1, list.getTabIndex());
		StationTest.closeTips();
		assertEquals("T63: 2/16", list.footerText);
		assertEquals(1, ((MedalEntry) list.getSelectedItem()).frame);
		Device.press(Device.DOWN);
		Device.press(Device.DOWN);
		assertEquals(2, list.getSelectedIndex());
		assertEquals(0, ((MedalEntry) list.getSelectedItem()).frame);
		Device.press(Device.UP);
		assertEquals(1, list.getSelectedIndex());
		Device.press(Device.LEFT);
		assertEquals(0, list.getTabIndex());
		Device.press(Device.RIGHT_SOFT);
		assertFalse(flag("recordActive"));
		Device.sleep(200);
		assertTrue(Device.showing(1));
	}
}
