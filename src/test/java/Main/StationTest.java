/*
 * Drives the station screen through arrivals set up by Device.arriveAtStation and its callback. It
 * checks stock renewal, the entry fee at a hostile station, deliveries and medals, the six-row
 * menu, pending events, leaving and tips. The static station field and the helpers that read its
 * private fields are shared with StationRowsTest and SaveLoadTest. Tests run in name order, and
 * the fee tests assume each arrival starts with 5000 in funds.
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
import unnamed.ItemData;
import unnamed.Mission;
import unnamed.RewardEntry;

/** The station screen (StationScreen): arrival, deliveries, medals, menu, events, leaving, tips. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StationTest {
	/**
	 * Set in boot here and in StationRowsTest; every helper reads through it.
	 */
	static StationScreen station;

	@BeforeClass
	public static void boot() {
		Device.startToMenu();
		station = (StationScreen) Game.screens[1];
	}

	/** Closes the tip boxes and medals that show on the way. */
	static void closeTips() {
		Device.sleep(200);
		// Loops while a tip or medal view is up, so one call clears any number of them; each 200
		// ms pause lets the next one appear before the check.
		while (flag("popupPending") || flag("medalActive")) {
			Device.press(Device.FIRE);
			Device.sleep(200);
		}
	}

	static Object f(String name) {
		return Device.field(station, name);
	}

	static boolean flag(String name) {
		return ((Boolean) f(name)).booleanValue();
	}

	static int selected() {
		return ((Integer) f("selectedIndex")).intValue();
	}

	/** The text a message box or tip box shows. */
	static String text(Object box) {
		// Message and tip boxes keep their text as a lines array; joining it with spaces lets
		// tests compare a whole box as one string.
		return String.join(" ", (String[]) Device.field(box, "lines"));
	}

	static void hostile() {
		// Writes -50 into every entry of the player's stats array in place, which makes the
		// station hostile, so arrival asks an entry fee.
		int[] standing = Codec.getPlayer().stats;
		for (int i = 0; i < standing.length; i++) {
			standing[i] = -50;
		}
	}

	@Test
	public void a_arrivalRenewsTheStockAfterALongAbsenceAndSortsIt() {
		// 60000 ms past the session start renews the stock once (step 2); the next arrival, at
		// 20000 ms, keeps it (step 1).
		Device.arriveAtStation(4, () -> Codec.setPlayTime(Codec.sessionStart + 60000L));
		assertEquals("renewed once", 2, Codec.getCurrentStore().getStep());
		closeTips();
		int[] kept = new int[1];
		Device.arriveAtStation(4, () -> {
			Codec.setPlayTime(Codec.sessionStart + 20000L);
			ItemData[] stock = Codec.getCurrentStore().getAllItems();
			// Reversing the stock and emptying its new first stack lets the checks below see both
			// the sort by type id and the removal of the sold-out stack, which leaves length - 1
			// stacks.
			java.util.Collections.reverse(java.util.Arrays.asList(stock));
			stock[0].setQuantity(0);
			kept[0] = stock.length - 1;
		});
		assertEquals("a short absence keeps the stock", 1, Codec.getCurrentStore().getStep());
		ItemData[] stock = Codec.getCurrentStore().getAllItems();
		assertEquals("sold out stacks go", kept[0], stock.length);
		for (int i = 1; i < stock.length; i++) {
			assertTrue("sorted", stock[i - 1].getTypeId() < stock[i].getTypeId());
		}
	}

	@Test
	public void b_entryFeeYesPays() {
		Device.arriveAtStation(4, StationTest::hostile);
		assertTrue(flag("messageActive"));
		int price = ((Integer) f("entryFee")).intValue();
		assertTrue(price >= 1300 && price < 1500);
		assertEquals("T85 " + price, text(f("messageBox")));
		// Fire answers yes and takes the fee out of the 5000 starting funds.
		Device.press(Device.FIRE);
		assertEquals(5000 - price, Codec.getFunds());
		assertFalse(flag("messageActive"));
		Device.sleep(200);
		assertTrue(Device.showing(1));
	}

	@Test
	public void c_entryFeeShortOfMoneyShowsTheShortfallAndLeaves() {
		Device.arriveAtStation(4, () -> {
			hostile();
			// This leaves 100 of the 5000, so the message shows price - 100 as the shortfall and
			// nothing is paid.
			Codec.adjustFunds(-4900);
		});
		int price = ((Integer) f("entryFee")).intValue();
		Device.press(Device.FIRE);
		assertEquals("T83 " + unnamed.Hud.formatNumber(price - 100), text(f("messageBox")));
		assertEquals(100, Codec.getFunds());
		Device.press(Device.FIRE);
		Device.until("flight", () -> Device.showing(2), 30000);
	}

	@Test
	public void d_entryFeeNoLeaves() {
		Device.arriveAtStation(4, StationTest::hostile);
		// Right picks no, so the ship departs and funds stay at 5000.
		Device.press(Device.RIGHT);
		Device.press(Device.FIRE);
		Device.until("flight", () -> Device.showing(2), 30000);
		assertEquals(5000, Codec.getFunds());
	}

	@Test
	public void e_deliveriesOnceThenMedalsOneAfterAnother() {
		RewardEntry[] rewards = {new RewardEntry(0, 132, 3), new RewardEntry(5, 133, 1)};
		Device.arriveAtStation(4, () -> {
			// goods waiting here and at station 5 (Codec keeps the list without a setter)
			try {
				java.lang.reflect.Field list = Codec.class.getDeclaredField("rewards");
				list.setAccessible(true);
				// The test's own array is stored, so it can see the entries the station nulls
				// afterwards.
				list.set(null, rewards);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
			// money held and money earned reach their first medal levels
			Codec.adjustFunds(20000);
		});
		// the medals earned show first, one after another, then the deliveries' message
		assertTrue(flag("medalActive"));
		// Both new medals queue up in the order named above, and the dialog starts on the first.
		assertArrayEquals(new int[] {0, 1}, ((int[][]) f("newMedals"))[0]);
		assertArrayEquals(new int[] {1, 1}, ((int[][]) f("newMedals"))[1]);
		assertEquals(1, Device.field(f("medalDialog"), "frame"));
		Device.press(Device.FIRE);
		// Fire moves medalIndex to the next medal; after the last, the deliveries' message opens.
		assertEquals(1, ((Integer) f("medalIndex")).intValue());
		assertTrue(flag("medalActive"));
		Device.press(Device.FIRE);
		assertFalse(flag("medalActive"));
		assertTrue(flag("messageActive"));
		assertEquals("T92  3x T701", text(f("messageBox")));
		// The entry for here is nulled so its 3 items are handed over only once; the one for
		// station 5 stays.
		assertNull("handed over once", rewards[0]);
		assertNotNull("for another station", rewards[1]);
		Device.press(Device.FIRE);
		Device.sleep(200);
		assertFalse(flag("messageActive"));
		assertEquals(3, Codec.getShip().getCount());
	}

	@Test
	public void f_sixRowMenuLockedRowsHudAndView() {
		Device.arriveAtStation(4, null);
		closeTips();
		assertEquals(0, selected());
		Device.press(Device.UP);
		// Up from row 0 wraps to row 5, the sixth row.
		assertEquals("wraps to the last row", 5, selected());
		Device.press(Device.DOWN);
		assertEquals(0, selected());
		Device.press(Device.FIRE);
		assertTrue(flag("popupPending"));
		assertEquals("T277", Device.field(f("popup"), "title"));
		// Fire on a locked row only raises a popup and opens nothing.
		assertEquals("locked below step 5", "T257", text(f("popup")));
		closeTips();
		// Left soft toggles the HUD, so two presses bring it back.
		Device.press(Device.LEFT_SOFT);
		assertFalse(flag("hudVisible"));
		Device.press(Device.LEFT_SOFT);
		assertTrue(flag("hudVisible"));
		GameScene view = station.getMenuScreen();
		float angle = ((Float) Device.field(view, "turnAngle")).floatValue();
		Device.hold(Device.RIGHT, 500);
		// Holding right for 500 ms must lower turnAngle by more than 200.
		assertTrue("turned right", ((Float) Device.field(view, "turnAngle")).floatValue() < angle - 200);
	}

	@Test
	public void g_pendingEventOpensAndClosingAppliesItsKind() {
		Mission[] job = new Mission[1];
		Device.arriveAtStation(4, () -> {
			job[0] = new ItemChooser().generate(7);
			// Kind 0 with target 0 makes the job end at this station, so the arrival raises the
			// event.
			job[0].setKind(0);
			job[0].setTarget(0, 0);
			Codec.setJob(job[0]);
			// the goods the client handed over for the carry job
			Codec.getShip().addBound(116);
		});
		Device.until("the event", () -> flag("eventActive"), 2000);
		int funds = Codec.getFunds();
		int score = Codec.getScore();
		// Closing the event applies kind 0: the bound goods leave, the job's amount becomes
		// bonusScore, the score rises by one, and the price is paid.
		Device.press(Device.FIRE);
		assertFalse(flag("eventActive"));
		assertFalse("goods delivered", Codec.getShip().hasItem(116));
		assertEquals(job[0].getAmount(), Codec.bonusScore);
		assertEquals(score + 1, Codec.getScore());
		assertEquals(funds + job[0].getPrice(), Codec.getFunds());
		assertTrue(Codec.getJob().isEmpty());
	}

	@Test
	public void h_leavingAsksAndIsBlockedOverCapacity() {
		Device.arriveAtStation(4, () -> Codec.getShip().addItem(132, 200));
		closeTips();
		// Leaving while over capacity shows a message and keeps the ship docked.
		Device.press(Device.RIGHT_SOFT);
		assertTrue(flag("messageActive"));
		assertEquals("T84", text(f("messageBox")));
		Device.press(Device.FIRE);
		Device.sleep(200);
		assertTrue(Device.showing(1));
		Codec.getShip().removeItem(Codec.getShip().getSellable()[0]);
		// Back under capacity, leaving asks first; fire confirms and the ship departs.
		Device.press(Device.RIGHT_SOFT);
		assertEquals("T217", text(f("messageBox")));
		Device.press(Device.FIRE);
		Device.until("flight", () -> Device.showing(2), 30000);
	}

	@Test
	public void i_tipsShowOnce() {
		// Clears a shown-tip flag, so the first opening below comes with a tip.
		Game.fishingTipShown = false;
		Device.arriveAtStation(4, null);
		closeTips();
		Device.pressUntil(Device.UP, () -> selected() == 4);
		Device.press(Device.FIRE);
		assertTrue(flag("recordActive"));
		assertEquals("T322", text(f("popup")));
		closeTips();
		Device.press(Device.RIGHT_SOFT);
		assertFalse(flag("recordActive"));
		// The cursor is still on row 4, so fire opens the records view again, this time with no
		// tip.
		Device.press(Device.FIRE);
		assertTrue(flag("recordActive"));
		assertFalse("not again", flag("popupPending"));
		Device.press(Device.RIGHT_SOFT);
	}

	@Test
	public void j_atHomeOnStep20TheStockHoldsTenOf41AndLeavingIsHeldBack() {
		Device.arriveAtStation(20, null);
		// step 20 has no wave: it is settled here, and step 21 follows
		Device.until("the event", () -> flag("eventActive"), 2000);
		Device.press(Device.FIRE);
		assertEquals(21, Codec.getStageNumber());
		closeTips();
		// Sums item 41 over all stacks, since it may be split across several.
		int count = 0;
		ItemData[] stock = Codec.getCurrentStore().getAllItems();
		for (int i = 0; i < stock.length; i++) {
			count += stock[i].getTypeId() == 41 ? stock[i].getQuantity() : 0;
		}
		assertEquals(10, count);
		// At this step, leaving is held back with a popup instead of the leave question.
		Device.press(Device.RIGHT_SOFT);
		assertFalse(flag("messageActive"));
		assertEquals("T260", text(f("popup")));
		closeTips();
		assertTrue(Device.showing(1));
	}
}
