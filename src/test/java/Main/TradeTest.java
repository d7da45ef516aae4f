/*
 * While the game thread is paused, sets up a game at story step 13 with a chosen station stock,
 * price records, a full hold and five carousel offers. It then resumes into the station and walks
 * rows 0 and 1 by key presses. Static fields keep the chosen stock items and offers so later tests
 * can find them. Tests run in name order, and each starts where the last one left the screens.
 * Helpers read private fields by name, page past tips, move list cursors to a known row, and wait
 * for the carousel camera to face an offer.
 */
package Main;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.Codec;
import unnamed.ErrorText;
import unnamed.Game;
import unnamed.GameState;
import unnamed.Hud;
import unnamed.ItemData;
import unnamed.LevelItem;
import unnamed.Model;
import unnamed.ResourceTable;
import unnamed.SpawnInfo;
import unnamed.Transfer;

/** The station's rows 0 (records menu) and 1 (carousel of offers). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TradeTest {
	private static StationScreen station;
	/**
	 * sold's records are set to bracket its price and unsold's to lie outside it; bound is the
	 * cheapest type-4 stock item, carried as a bound stack.
	 */
	private static ItemData sold, unsold, bound;
	private static SpawnInfo[] offers;

	@BeforeClass
	public static void boot() {
		Device.startToMenu();
		// the game thread is parked while the test sets up a game at story step 13
		Device.midlet().pauseApp();
		Device.until("pause", () -> Device.midlet().state == GOF2MIDlet.PAUSE, 2000);
		Codec.newGame();
		for (int i = 0; i < 13; i++) {
			Codec.advanceStory();
		}
		ItemData[] stock = Codec.getCurrentStore().getAllItems();
		// the new ship's gun (item 0) is installed, so its row is locked
		sold = stock[stock[0].getTypeId() == 0 ? 1 : 0];
		unsold = stock[2];
		for (int i = 3; i < stock.length; i++) {
			if (stock[i].getType() == 4 && (bound == null || stock[i].getPrice() < bound.getPrice())) {
				bound = stock[i];
			}
		}
		// sold's price is above its best (price - 1) and below its worst (price + 1), so opening
		// the records must replace both. unsold's price lies between its best (price + 5) and its
		// worst (price - 5), so both stay, as a_ checks.
		Codec.bestPrices[sold.getTypeId()] = sold.getPrice() - 1;
		Codec.worstPrices[sold.getTypeId()] = sold.getPrice() + 1;
		Codec.bestPrices[unsold.getTypeId()] = unsold.getPrice() + 5;
		Codec.worstPrices[unsold.getTypeId()] = unsold.getPrice() - 5;
		// Day 99 marks unsold's kept best, so a_ can see it was not rewritten with today's day.
		Codec.bestPriceDays[unsold.getTypeId()] = 99;
		// a full hold: one bound stack of the cheapest stocked goods and 19 free goods
		Codec.getShip().addBound(bound.getTypeId());
		Codec.getShip().mergeItem(ResourceTable.getItemTypes()[175].createItem(19));
		String text = "";
		// Ten lines, L0 to L9, give the talk offer more than one page; d_ sees the second page
		// start at offset 4.
		for (int i = 0; i < 10; i++) {
			text += "L" + i + "\n";
		}
		SpawnInfo talk = new SpawnInfo(0, "talk", 0, 1, 0, true, -1, -1, -1);
		talk.setText(text);
		talk.setState(1);
		// The last argument is the price: 1000 is bought in e_, 900 is refused while the game is
		// not the full version in f_, and 999999 is more than the funds. The job is offer 4.
		offers = new SpawnInfo[] { talk, new SpawnInfo(1, "goods", 1, 2, 0, true, 132, 2, 1000),
				new SpawnInfo(2, "rare", 2, 2, 0, true, 133, 1, 900), new SpawnInfo(3, "dear", 3, 2, 0, true, 135, 1, 999999),
				job() };
		Codec.getCurrentStore().setSpawns(offers);
		GameSession.play();
		Device.midlet().resume();
		Device.until("the station", () -> Device.showing(1), 20000);
		Device.sleep(300);
		station = (StationScreen) Game.screens[1];
		// fire past the hint, the medal views and the tips, as a player does
		for (int i = 0; i < 20 && (((Long) Device.field(station, "elapsedSinceHint")).longValue() < 6000
				|| flag(station, "medalActive") || flag(station, "popupPending")); i++) {
			Device.press(Device.FIRE);
		}
	}

	/** A job offer whose task brings goods aboard (kind 0). */
	private static SpawnInfo job() {
		// Tries ids from 10 upward until the generated job has kind 0; the loop ends only when
		// some id yields that kind.
		for (int id = 10;; id++) {
			SpawnInfo s = new SpawnInfo(id, "job", 4, 0, 0, true, -1, -1, -1);
			if (s.getJob().getKind() == 0) {
				return s;
			}
		}
	}

	private static boolean flag(Object o, String name) {
		return ((Boolean) Device.field(o, name)).booleanValue();
	}

	private static int num(Object o, String name) {
		return ((Integer) Device.field(o, name)).intValue();
	}

	/** A key, then fire while a tip covers the screen. */
	private static void press(int key) {
		Device.press(key);
		tips();
	}

	private static void tips() {
		// The cap of five fires keeps a tip that never closes from looping forever.
		for (int i = 0; i < 5 && flag(station, "popupPending"); i++) {
			Device.press(Device.FIRE);
		}
	}

	private static void openRow(int row) {
		// Presses up or down toward the row, whichever way is shorter from the cursor, then fires
		// until the row's flag is up: marketActive for row 0, offersActive for any other row.
		Device.pressUntil(row < num(station, "selectedIndex") ? Device.UP : Device.DOWN,
				() -> num(station, "selectedIndex") == row);
		Device.pressUntil(Device.FIRE, () -> flag(station, row == 0 ? "marketActive" : "offersActive"));
		tips();
	}

	private static MenuScreen records() {
		return (MenuScreen) Device.field(station, "marketScreen");
	}

	private static LevelMenu list() {
		return (LevelMenu) Device.field(records(), "menu");
	}

	/** Moves the list to the row of that item, from the top. */
	private static void select(LevelMenu m, ItemData item) {
		// Goes to the top first, then down to the matching type id; the item's type must be
		// listed, or the second loop does not end.
		while (m.getSelectedIndex() > 0) {
			Device.press(Device.UP);
		}
		while (((LevelItem) m.getSelectedItem()).getTypeId() != item.getTypeId()) {
			Device.press(Device.DOWN);
		}
	}

	private static String message(Object dialog) {
		return String.join(" ", (String[]) Device.field(dialog, "lines"));
	}

	@Test
	public void a_recordsAreUpdatedWhenTheMenuLoads() {
		openRow(0);
		assertTrue(flag(station, "marketActive"));
		int day = Codec.getCalendar().getDay();
		assertEquals("a higher price is the new best", sold.getPrice(), Codec.bestPrices[sold.getTypeId()]);
		assertEquals("a lower price is the new worst", sold.getPrice(), Codec.worstPrices[sold.getTypeId()]);
		assertEquals(day, Codec.bestPriceDays[sold.getTypeId()]);
		assertEquals(day, Codec.worstPriceDays[sold.getTypeId()]);
		assertEquals("a lower price leaves the best", unsold.getPrice() + 5, Codec.bestPrices[unsold.getTypeId()]);
		assertEquals(99, Codec.bestPriceDays[unsold.getTypeId()]);
		assertEquals("a higher price leaves the worst", unsold.getPrice() - 5, Codec.worstPrices[unsold.getTypeId()]);
		assertEquals(bound.getPrice(), Codec.bestPrices[bound.getTypeId()]);
		// they are saved with the game and come back when it loads
		new Transfer().saveSlot(2);
		GameState saved = new Transfer().loadSlot(2);
		assertArrayEquals(Codec.bestPrices, saved.bestPrices);
		assertArrayEquals(Codec.worstPrices, saved.worstPrices);
		assertArrayEquals(Codec.bestPriceDays, saved.bestPriceDays);
		assertArrayEquals(Codec.worstPriceDays, saved.worstPriceDays);
	}

	@Test
	public void b_tabsListHeldRepeatAndBack() {
		LevelMenu m = list();
		assertEquals("the tab left last time", 1, m.getTabIndex());
		press(Device.LEFT);
		assertEquals(0, m.getTabIndex());
		press(Device.RIGHT);
		press(Device.RIGHT);
		// A third right stays on the last tab: there are three and they do not wrap.
		press(Device.RIGHT);
		assertEquals("three tabs", 2, m.getTabIndex());
		Device.press(Device.LEFT);
		Device.press(Device.LEFT);
		Device.press(Device.DOWN);
		Device.press(Device.DOWN);
		assertEquals(2, m.getSelectedIndex());
		Device.press(Device.UP);
		assertEquals(1, m.getSelectedIndex());
		// the row of the goods in the full hold: the amount chooser
		select(m, bound);
		press(Device.FIRE);
		assertTrue(m.hasSubmenu());
		Device.press(Device.RIGHT);
		// The chooser starts at 1, so one press gives 2.
		assertEquals("a press is one step", 2, num(m, "amount"));
		Device.hold(Device.RIGHT, 1200);
		// 1200 ms covers the first step and at least one 500 ms repeat, so 2 reaches at least 4.
		assertTrue("held, it repeats every 500 ms", num(m, "amount") >= 4);
		int amount = num(m, "amount");
		Device.hold(Device.LEFT, 300);
		// 300 ms gives only the first step and no repeat, so the amount drops by exactly one.
		assertEquals("not before 500 ms", amount - 1, num(m, "amount"));
		Device.press(Device.RIGHT_SOFT);
		assertFalse("back closes the chooser", m.hasSubmenu());
		assertTrue(flag(station, "marketActive"));
		Device.press(Device.RIGHT_SOFT);
		assertFalse("back leaves to the station", flag(station, "marketActive"));
		assertTrue(Device.showing(1));
	}

	@Test
	public void c_detailsScrollAndALockedEntry() {
		openRow(0);
		LevelMenu m = list();
		m.previewHeight = 40; // a panel smaller than its text
		select(m, sold);
		// Left soft on an unlocked row opens the details panel (state 1) for the selected item; on
		// bound's row it shows a message instead.
		Device.press(Device.LEFT_SOFT);
		assertEquals("the details panel", 1, num(records(), "state"));
		MissionView panel = (MissionView) Device.field(records(), "infoPanel");
		assertSame(m.getSelectedItem(), Device.field(panel, "item"));
		// With the panel only 40 high, the text overflows, so scroll can rise above 0 and return.
		Device.holdUntil(Device.DOWN, () -> num(panel, "scroll") > 0);
		Device.holdUntil(Device.UP, () -> num(panel, "scroll") == 0);
		Device.press(Device.RIGHT_SOFT);
		assertEquals(0, num(records(), "state"));
		select(m, bound);
		Device.press(Device.LEFT_SOFT);
		assertTrue(flag(records(), "messageShown"));
		assertTrue(message(Device.field(records(), "messageBox")).contains(Game.texts.getString(82)));
		Device.press(Device.FIRE);
		assertFalse(flag(records(), "messageShown"));
		Device.press(Device.RIGHT_SOFT);
		Device.press(Device.RIGHT_SOFT);
		assertFalse(flag(station, "marketActive"));
	}

	private static ItemMenu carousel() {
		return (ItemMenu) Device.field(station, "offersScreen");
	}

	/** Waits until the camera looks at offer i's model from 1000 in front. */
	private static void facing(int i) {
		Model model = ((GameScene) Device.field(carousel(), "carousel")).stage.getActors()[i].model;
		// The coordinates are compared exactly, so the turn must finish, not just start.
		Device.until("the view turning to offer " + i, () -> Game.renderer.getScene().getCameraX() == model.getX()
				&& Game.renderer.getScene().getCameraZ() == model.getZ() - 1000, 2000);
	}

	/** From the carousel, an offer's text paged through to its action menu. */
	private static void actionMenu(int offer) {
		// Left steps one offer forward (d_ shows left from 0 gives 1), so this loop reaches any
		// offer.
		while (num(carousel(), "selectedIndex") != offer) {
			Device.press(Device.LEFT);
		}
		// Fire pages through the text until mode 2, the action menu.
		Device.pressUntil(Device.FIRE, () -> num(carousel(), "mode") == 2);
	}

	/** The action menu's option 2 tells the offer again; back on its first page leaves it. */
	private static void leaveActionMenu() {
		Device.press(Device.DOWN);
		Device.press(Device.DOWN);
		Device.press(Device.FIRE);
		assertEquals(1, num(carousel(), "mode"));
		Device.press(Device.RIGHT_SOFT);
		assertEquals(0, num(carousel(), "mode"));
	}

	private static int carried(int type) {
		int n = 0;
		ItemData[] cargo = Codec.getShip().getItemArray();
		for (int i = 0; i < cargo.length; i++) {
			// Sums over all stacks, since a type may be split across several.
			n += cargo[i].getTypeId() == type ? cargo[i].getQuantity() : 0;
		}
		return n;
	}

	@Test
	public void d_offersWrapTheViewTurnsAndTextPages() {
		openRow(1);
		ItemMenu m = carousel();
		// The carousel works on the very array set on the store, so marks made by purchases show
		// in offers.
		assertSame(offers, Device.field(m, "entries"));
		facing(0);
		// Up and down wrap across the ends, while left and right step between neighbours; facing
		// waits for the camera after each move.
		Device.press(Device.UP);
		assertEquals("up wraps to the last", 4, num(m, "selectedIndex"));
		facing(4);
		Device.press(Device.DOWN);
		assertEquals("down wraps to the first", 0, num(m, "selectedIndex"));
		Device.press(Device.LEFT);
		assertEquals(1, num(m, "selectedIndex"));
		facing(1);
		Device.press(Device.RIGHT);
		facing(0);
		Device.press(Device.FIRE);
		assertEquals(1, num(m, "mode"));
		assertEquals("L0", ((String[]) Device.field(m, "lines"))[0]);
		Device.press(Device.FIRE);
		// A page shows four lines, so the next page starts at L4.
		assertEquals("the next page", 4, num(m, "scrollOffset"));
		Device.press(Device.RIGHT_SOFT);
		assertEquals(0, num(m, "scrollOffset"));
		Device.press(Device.RIGHT_SOFT);
		assertEquals("back on the first page", 0, num(m, "mode"));
	}

	@Test
	public void e_actionsPurchaseAndRefusals() {
		ItemMenu m = carousel();
		int funds = Codec.getFunds(), count = Codec.getShip().getCount(), told = Codec.restActions;
		actionMenu(3);
		leaveActionMenu();
		// restActions rises by one each time option 2 tells an offer again.
		assertEquals("option 2 told the offer again", told + 1, Codec.restActions);
		actionMenu(3);
		Device.press(Device.FIRE);
		// Offer 3 costs 999999, so fire shows the shortfall, 999999 minus the funds.
		assertTrue(message(Device.field(m, "messageBox")).contains(Hud.formatNumber(999999 - funds)));
		Device.press(Device.FIRE);
		leaveActionMenu();
		actionMenu(4);
		Device.press(Device.FIRE);
		// Offer 4's goods do not fit the full hold, so a message opens without a yes or no
		// question and nothing changes.
		assertTrue("too little room", flag(m, "messageOpen"));
		assertFalse(flag(m, "awaitingConfirm"));
		Device.press(Device.FIRE);
		assertEquals(funds, Codec.getFunds());
		assertEquals(count, Codec.getShip().getCount());
		assertFalse(offers[3].isMarked() || offers[4].isMarked());
		leaveActionMenu();
		actionMenu(1);
		Device.press(Device.FIRE);
		assertTrue("yes or no", flag(m, "awaitingConfirm"));
		// Right picks no and funds stay the same; fire then asks again, left picks yes, the 1000
		// is paid and 2 of item 132 come aboard.
		Device.press(Device.RIGHT);
		Device.press(Device.FIRE);
		assertEquals(funds, Codec.getFunds());
		Device.press(Device.FIRE);
		Device.press(Device.LEFT);
		Device.press(Device.FIRE);
		assertEquals(funds - 1000, Codec.getFunds());
		assertEquals(2, carried(132));
		assertTrue(Codec.unlockedUnits[0]);
		assertTrue(offers[1].isMarked());
		assertEquals("the result text", 3, num(m, "mode"));
		Device.press(Device.FIRE);
		assertEquals(0, num(m, "mode"));
	}

	@Test
	public void f_trialLimitedOfferOpensThePurchasePanel() {
		ItemMenu m = carousel();
		actionMenu(2);
		Device.press(Device.FIRE);
		// Offer 2 is refused while Game.fullVersion is false; left then fire opens the online
		// panel in its purchase mode, state 19.
		assertTrue(message(Device.field(m, "messageBox")).contains(ErrorText.get(35)));
		Device.press(Device.LEFT);
		Device.press(Device.FIRE);
		Device.until("the online panel in its purchase mode", () -> Device.field(station, "helpPanel") != null
				&& num(Device.field(station, "helpPanel"), "state") == 19, 2000);
		Object panel = Device.field(station, "helpPanel");
		Device.press(Device.FIRE);
		// Allows up to 10000 ms for a reply to move the panel out of state 19.
		Device.until("the reply", () -> num(panel, "state") != 19, 10000);
		assertEquals("refused, with or without a server at the set address", 5, num(panel, "state"));
		Device.pressUntil(Device.FIRE, () -> Device.field(station, "helpPanel") == null);
		assertFalse(Game.fullVersion);
		Device.press(Device.FIRE);
		// fullVersion is still false, so fire on the same offer warns again; right then fire
		// declines, and nothing is carried.
		assertTrue("still locked: the warning again", flag(m, "confirmPending"));
		Device.press(Device.RIGHT);
		Device.press(Device.FIRE);
		assertFalse(flag(m, "messageOpen"));
		assertEquals(0, carried(133));
	}

	@Test
	public void g_backRestoresTheStationView() {
		// The station's own scene is kept before leaving, so the test can check that back puts it
		// back in place of the carousel's scene.
		Object view = Device.field(station.getMenuScreen(), "trackScene");
		leaveActionMenu();
		// While the carousel is open, its scene replaces the station's in the renderer.
		assertNotSame(view, Game.renderer.getScene());
		Device.press(Device.RIGHT_SOFT);
		assertFalse(flag(station, "offersActive"));
		assertSame(view, Game.renderer.getScene());
		assertTrue(Device.showing(1));
	}
}
