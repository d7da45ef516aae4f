/*
 * Drives the running game through the Device helper to check flight: leaving the station,
 * steering, picking targets, the map, landing, jumping at a gate, combat and objectives. The
 * helpers read private fields of the station screen (Game.screens[1]) and the flight screen
 * (Game.screens[2]) by name, so every check sees the live state of the current level. launch,
 * launchStep8 and settle bring the game to a known point in flight before a test acts. Tests run
 * in name order, and c and d fly on in the level that b left instead of launching their own.
 */
package Main;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.*;

/** The flight world, flying, targets, the map, landing and jumping (GameScreen, GameLevel). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FlightTest {
	/**
	 * The key codes are the characters themselves. In these tests KEY_3 cancels or opens the info
	 * menu, POUND toggles the map, KEY_1 toggles auto thrust and STAR boosts.
	 */
	static final int KEY_1 = '1', KEY_3 = '3', STAR = '*', POUND = '#';

	/**
	 * Runs once before all tests of the class. Every later test starts from whatever screen the
	 * previous one left.
	 */
	@BeforeClass
	public static void boot() {
		Device.startToMenu();
	}

	/** A new game at the story step, put in play as the main menu does, then flown out of the station. */
	static void launch(int stage, Runnable setup, Runnable atStation) {
		// setup is handed on as given, and most callers pass null.
		Device.arriveAtStation(stage, setup);
		// The station can open with a popup, a medal view and an event result stacked on each
		// other. Fire closes one at a time, and the loop goes on until none of the three flags is
		// set, so leaving is never tried while one is showing.
		while (station("popupPending") || station("medalActive") || station("eventActive")) {
			Device.press(Device.FIRE);
			Device.sleep(200);
		}
		// atStation runs once the station is clear of dialogs and before the ship leaves. g uses
		// it to check the station's own views.
		if (atStation != null) {
			atStation.run();
		}
		// Right soft is pressed until the station's message flag is set, then fire answers that
		// message. The wait for the flight screen allows 30 s, and the 300 ms pause lets flight
		// run before the test acts.
		Device.pressUntil(Device.RIGHT_SOFT, () -> station("messageActive"));
		Device.press(Device.FIRE);
		Device.until("flight", () -> Device.showing(2), 30000);
		Device.sleep(300);
	}

	/** In flight on story step 8, which has no wave: step 7's three hostiles are shot down and its result closed. */
	static void launchStep8() {
		// Actors 0 to 2 are the ones destroyed. After the result prompt is closed, the stage
		// number must read 8 within 1 s, and the ship stays in the same level.
		launch(7, null, null);
		settle();
		shootDown(0, 3);
		Device.until("the result", () -> flag("promptOpen"), 6000);
		Device.press(Device.FIRE);
		Device.until("step 8", () -> Codec.getStageNumber() == 8, 1000);
	}

	/** Waits out the level's first 5 s, closing the tips and the mission prompt they bring. */
	static void settle() {
		// This wait ends at the first of three events: a tip opens, the mission prompt opens, or
		// the level clock passes 5300 ms. It gives up after 12 s.
		Device.until("5 s of flight", () -> flag("dialogOpen") || flag("promptOpen") || clock().elapsed > 5300, 12000);
		// The loop always runs at least three rounds of 150 ms, so a dialog that opens just after
		// the wait is still closed. It runs at most 20 rounds, about 3 s, while dialogs keep
		// coming, and each open tip or prompt gets one fire press.
		for (int i = 0; i < 20 && (flag("dialogOpen") || flag("promptOpen") || i < 3); i++) {
			if (flag("dialogOpen") || flag("promptOpen")) {
				Device.press(Device.FIRE);
			}
			Device.sleep(150);
		}
	}

	static boolean station(String name) {
		// The value is cast to Boolean and unboxed, so a null field value throws
		// NullPointerException.
		return ((Boolean) Device.field(Game.screens[1], name)).booleanValue();
	}

	/** A field of the flight screen. */
	static Object fly(String name) {
		return Device.field(Game.screens[2], name);
	}

	static boolean flag(String name) {
		return ((Boolean) fly(name)).booleanValue();
	}

	static InputState ship() {
		return (InputState) fly("player");
	}

	/**
	 * Each accessor reads its field again on every call. After a jump swaps the level, world()
	 * returns the new GameLevel, and f relies on that for world() != before.
	 */
	static GameLevel world() {
		return (GameLevel) fly("world");
	}

	static BattleController clock() {
		return (BattleController) fly("levelTimer");
	}

	static TargetSelector selector() {
		return (TargetSelector) fly("selector");
	}

	static String message() {
		return (String) Device.field(fly("hud"), "message");
	}

	/** The level's actors from to to (exclusive) destroyed by the player; all the actors are returned. */
	static Actor[] shootDown(int from, int to) {
		// The actors keep the level's order, and indices from to to - 1 are destroyed. For
		// example, shootDown(2, 6) destroys actors 2, 3, 4 and 5. If to exceeds the array length,
		// the loop throws ArrayIndexOutOfBoundsException.
		Actor[] actors = world().getActors();
		for (int i = from; i < to; i++) {
			destroy(actors[i]);
		}
		return actors;
	}

	/** A shot that destroys the actor, fired by the player. */
	static void destroy(Actor a) {
		destroy(a, true);
	}

	/**
	 * With byPlayer false, the kill is credited to someone other than the player, and h checks
	 * that w.kills counts it while w.playerKills does not.
	 */
	static void destroy(Actor a, boolean byPlayer) {
		try {
			// damage is private to Body, so it is looked up and opened by reflection. The amount
			// is the actor's current health, which is just enough to bring it to zero.
			java.lang.reflect.Method damage = Body.class.getDeclaredMethod("damage", int.class, boolean.class);
			damage.setAccessible(true);
			damage.invoke(a.body, a.body.getHealth(), byPlayer);
		} catch (ReflectiveOperationException e) {
			// Reflection failures are turned into an AssertionError, so they fail the test rather
			// than having to be declared.
			throw new AssertionError(e);
		}
	}

	/** Cancel opens the info menu; its ship entry targets the station. */
	static void targetStation() {
		Device.press(KEY_3);
		InfoMenu menu = (InfoMenu) fly("selectionMenu");
		// Down is pressed until entry 2 of the menu is selected, which is the ship entry.
		Device.pressUntil(Device.DOWN, () -> menu.getSelected() == 2);
		Device.press(Device.FIRE);
	}

	/** Where a point shows on the screen now. */
	static Vector3 onScreen(Vector3 p) {
		// p is copied, so toScreen works on the copy and the caller's point stays as it was.
		Vector3 v = new Vector3(p);
		Game.renderer.getScene().toScreen(v);
		return v;
	}

	/** 20000 ahead of the ship. */
	static Vector3 ahead() {
		// The offset lies along the ship's local +z. The orientation turns it into the current
		// heading, and adding the position makes it a world point. After a turn, this point moves
		// away from the screen centre, and test a measures that move against the centre ± 10
		// pixels.
		Vector3 h = new Vector3(0, 0, 20000);
		h.applyRotation(ship().transform.getOrientation());
		h.add(ship().getPosition());
		return h;
	}

	/**
	 * The result is the squared distance, and it is never rooted. Callers compare it with other
	 * squared values, so in h, far / 2 means about 0.71 of the real distance.
	 */
	static long apart(Actor a, Vector3 p) {
		long dx = a.x - p.x, dy = a.y - p.y, dz = a.z - p.z;
		return dx * dx + dy * dy + dz * dz;
	}

	static long distance(Actor a) {
		return apart(a, ship().getPosition());
	}

	@Test
	public void a_flyTurnPitchThrustBoostAndAutoThrust() {
		launchStep8();
		Vector3 start = ship().getPosition();
		Vector3 p = ahead();
		Device.hold(Device.LEFT, 400);
		assertTrue("turned left: what was ahead is now on the right", onScreen(p).x > Game.screenWidth / 2 + 10);
		p = ahead();
		Device.hold(Device.RIGHT, 400);
		assertTrue("turned right", onScreen(p).x < Game.screenWidth / 2 - 10);
		p = ahead();
		Device.hold(Device.UP, 300);
		assertTrue("up pitches down", onScreen(p).y < Game.screenHeight / 2 - 10);
		// The flag is set back before the assertion, so a failed check does not leave steering
		// inverted for the tests after it.
		Game.invertSteering = true;
		p = ahead();
		Device.hold(Device.UP, 300);
		Game.invertSteering = false;
		assertTrue("inverted: up pitches up", onScreen(p).y > Game.screenHeight / 2 + 10);
		Device.hold(Device.FIRE, 500);
		// Thrust is shown two ways: by a positive speed factor and by a change in z since the
		// start of the test.
		assertTrue("fire held thrusts", ship().getSpeedFactor() > 0 && ship().getPosition().z != start.z);
		Device.press(STAR);
		assertTrue(ship().isBoosting());
		// The scene's private fov field must go above 750 while the ship boosts.
		assertTrue("the view widens", ((Integer) Device.field(Game.renderer.getScene(), "fov")).intValue() > 750);
		// KEY_1 toggles auto thrust. It is pressed a second time so the test ends with auto thrust
		// off.
		Device.press(KEY_1);
		assertTrue(flag("autoMove"));
		Device.sleep(3000);
		assertTrue("auto thrust keeps the speed", ship().getSpeedFactor() > 0.5f);
		Device.press(KEY_1);
		assertFalse(flag("autoMove"));
	}

	@Test
	public void b_targetsNavigationCancelAndInfoMenu() {
		launch(7, null, null);
		settle();
		// LEFT is held directly with keyPressed, so the ship keeps turning until the selector
		// picks something. The finally block releases it even if the wait times out, so no key
		// stays stuck for later tests.
		Device.display().keyPressed(Device.LEFT);
		try {
			Device.until("something in front", () -> selector().selected != null, 9000);
		} finally {
			Device.display().keyReleased(Device.LEFT);
			Device.sleep(60);
		}
		Actor picked = selector().selected;
		Device.press(Device.FIRE);
		assertSame("fire sets what is in front as the target", picked, ship().getTarget());
		// Any of the three message ids is accepted here.
		assertTrue(message(), message().matches("T33[68].*|T341.*"));
		// The squared distance must shrink within 1 s of the target being set.
		long far = distance(picked);
		Device.sleep(1000);
		assertTrue("the ship flies itself to its target", distance(picked) < far);
		Device.hold(Device.LEFT, 200);
		assertEquals("steering keys only tell the ship flies itself", "T333", message());
		Device.press(KEY_3);
		assertFalse("cancel drops the target", ship().hasTarget());
		assertEquals("T332", message());
		// in the map nothing is in front: fire flies to the mission's waypoint
		Device.press(POUND);
		Device.press(Device.FIRE);
		assertTrue(ship().isNavigating());
		assertEquals("T337", message());
		Device.press(KEY_3);
		assertFalse("then cancel drops the navigation", ship().isNavigating());
		// The second POUND press closes the map again, so the cancel key then opens the info menu
		// from the normal view.
		Device.press(POUND);
		targetStation();
		// allies[0] is the station in this level.
		assertSame("cancel opens the info menu, whose ship entry targets the station", world().getAllies()[0], ship().getTarget());
		assertTrue(message().startsWith("T336"));
	}

	@Test
	public void c_mapKeyTogglesTheMap() {
		// Test c continues the flight that b left. KEY_3 first drops the station target set at the
		// end of b. viewMode is 1 while the map is open and 0 when it is closed.
		Device.press(KEY_3);
		Device.press(POUND);
		assertEquals(1, ((Integer) fly("viewMode")).intValue());
		assertTrue("the selector draws the map", ((Boolean) Device.field(selector(), "map")).booleanValue());
		Device.press(POUND);
		assertEquals(0, ((Integer) fly("viewMode")).intValue());
		assertFalse(((Boolean) Device.field(selector(), "map")).booleanValue());
	}

	@Test
	public void d_noLandingDuringABattleStep() {
		// The level is still b's step 7. The ship targets the station and is put at (0, 0, -3000).
		// After 500 ms, only the hint message may show and the flight screen must stay up.
		targetStation();
		ship().moveTo(new Vector3(0, 0, -3000));
		Device.sleep(500);
		assertEquals("only a hint at the station", "T347", message());
		assertTrue(Device.showing(2));
	}

	@Test
	public void e_landingAtTheStation() {
		launchStep8();
		// The flag is set to true first, so the assertion proves that landing set it back to
		// false.
		GameLevel.showIntro = true;
		targetStation();
		Device.until("the station", () -> Device.showing(1), 20000);
		assertFalse("the landing briefing: the next launch is from the station", GameLevel.showIntro);
	}

	@Test
	public void f_jumpAtTheGate() {
		launchStep8();
		// allies[1] is the gate. The ship is put 3000 short of it on z, and the ammo is set to 3
		// so the test can show it is kept through the jump.
		Actor gate = world().getAllies()[1];
		ship().moveTo(new Vector3(gate.x, gate.y, gate.z - 3000));
		ship().stats.setAmmo(3);
		Device.until("the destinations", () -> flag("overlayOpen"), 3000);
		DialogScreen map = (DialogScreen) fly("overlayScreen");
		Device.press(Device.DOWN);
		// After one Down press, the overlay's targets[1] is the destination chosen. Its value must
		// equal the id of the store the ship arrives at.
		int chosen = ((int[]) Device.field(map, "targets"))[1];
		Device.press(Device.FIRE);
		assertTrue("the jump runs", flag("cinematic"));
		GameLevel before = world();
		// Energy and shield are read after the jump has started. Ammo, energy and shield must all
		// be the same in the new system.
		int energy = ship().stats.getEnergy(), shield = ship().stats.getShield();
		// A level that is a different GameLevel object, with the flight screen showing, marks the
		// arrival.
		Device.until("a new system", () -> world() != before && Device.showing(2), 30000);
		assertEquals(chosen, Codec.getCurrentStore().getStoreId());
		assertEquals(3, ship().stats.getAmmo());
		assertEquals(energy, ship().stats.getEnergy());
		assertEquals(shield, ship().stats.getShield());
	}

	/**
	 * Checks the scene's mode, that it is running with a stage loaded, and that its lastTime moves
	 * on within 400 ms, which shows that frames are being drawn.
	 */
	static void runs(GameScene view, int mode) {
		assertEquals(mode, ((Integer) Device.field(view, "sceneMode")).intValue());
		assertTrue("loaded", view.isRunning() && view.stage != null);
		long frame = ((Long) Device.field(view, "lastTime")).longValue();
		Device.sleep(400);
		assertTrue("frame after frame", ((Long) Device.field(view, "lastTime")).longValue() > frame);
	}

	@Test
	public void g_aSystemLoadsInEveryModeAndRuns() {
		// System.err is sent to a buffer so that errors the game prints can be caught. It is
		// restored in finally, and the assertion after that puts the printed text into the failure
		// message.
		java.io.PrintStream err = System.err;
		java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
		System.setErr(new java.io.PrintStream(printed, true));
		try {
			PuzzleScreen pause = Device.openFlightPauseMenu();
			// Entry 3 of the flight pause menu returns to the main menu.
			Device.holdUntil(Device.UP, () -> ((Integer) Device.field(pause, "selected")).intValue() == 3);
			Device.press(Device.FIRE);
			Device.until("the main menu", () -> Device.showing(0), 30000);
			// The expected scene modes are 2 for the main menu backdrop, 23 for the station menu
			// and 4 for the offers carousel.
			runs((GameScene) Device.field(Game.screens[0], "backdrop"), 2);
			launch(13, null, () -> {
				StationScreen station = (StationScreen) Game.screens[1];
				runs(station.getMenuScreen(), 23);
				Device.pressUntil(Device.DOWN, () -> ((Integer) Device.field(station, "selectedIndex")).intValue() == 1);
				Device.press(Device.FIRE);
				Device.until("the offers", () -> station("offersActive"), 3000);
				runs((GameScene) Device.field(Device.field(station, "offersScreen"), "carousel"), 4);
				// Any popups are closed before right soft leaves the offers.
				while (station("popupPending")) {
					Device.press(Device.FIRE);
				}
				Device.pressUntil(Device.RIGHT_SOFT, () -> !station("offersActive"));
			});
			// The level clock must move on during the 1 s sleep.
			long time = clock().elapsed;
			Device.sleep(1000);
			assertTrue("flight runs", clock().elapsed > time);
		} finally {
			System.setErr(err);
		}
		assertFalse(printed.toString(), printed.toString().contains("Exception"));
	}

	/** How far each asteroid is from the centre of its field (in hundreds). */
	static long[] field(Actor[] asteroids) {
		long[] at = new long[asteroids.length];
		for (int i = 0; i < at.length; i++) {
			// Takes the root of the squared distance to the asteroid's center field, then divides
			// by 100, so 12345 becomes 123. h allows a drift of 2 in these units.
			at[i] = (long) Math.sqrt(apart(asteroids[i], (Vector3) Device.field(asteroids[i], "center"))) / 100;
		}
		return at;
	}

	static int[] places(Actor[] a) {
		// Flattens the coordinates of the first three actors into nine ints. It throws if fewer
		// than three are given.
		return new int[] {a[0].x, a[0].y, a[0].z, a[1].x, a[1].y, a[1].z, a[2].x, a[2].y, a[2].z};
	}

	static long friends(Actor[] actors, Actor a) {
		// Returns the squared distance to whichever of actors 0 and 1 is nearer.
		Vector3 p = a.getPosition(new Vector3());
		return Math.min(apart(actors[0], p), apart(actors[1], p));
	}

	/** Puts the ship 5000 before an actor, facing it (+z). */
	static void nearTo(Actor a) {
		// The ship is placed 5000 behind the actor on z. The direction (0, 0, 4096) faces +z, with
		// 4096 as the unit length.
		ship().moveTo(new Vector3(a.x, a.y, a.z - 5000));
		ship().transform.getOrientation().setDirection(new Vector3(0, 0, 4096));
	}

	@Test
	public void h_enemiesAttackTheWeaponHitsAndKillsCount() {
		// The setup puts a copy of item type 24 in slot 0 of the ship before launch.
		launch(38, () -> Codec.getShip().add(ResourceTable.getItemTypes()[24].copy(), 0), null);
		settle();
		GameLevel w = world();
		Actor[] actors = w.getActors();
		long[] asteroids = field(w.getDebris());
		int[] gates = places(w.getAllies());
		// of the hostile ships 3 to 6, the one farthest from the friendly 0 and 1
		Actor b = actors[3];
		// Because the comparison is strict, a tie keeps the earlier actor.
		for (int i = 4; i < 7; i++) {
			b = friends(actors, actors[i]) > friends(actors, b) ? actors[i] : b;
		}
		Actor a = actors[2], enemy = b;
		// Both the first target and the chosen enemy must start out locked.
		assertTrue(a.body.isLocked() && b.body.isLocked());
		nearTo(a);
		Device.until("it in front", () -> selector().selected == a, 2000);
		Device.press(Device.FIRE);
		assertTrue(ship().isLocked());
		int full = a.body.getHealth();
		Device.until("hit", () -> a.body.getHealth() < full, 5000);
		Device.until("destroyed", () -> a.body.isDead(), 10000);
		assertEquals(1, w.kills);
		assertEquals(1, w.playerKills);
		// Destroys actor 4, or actor 5 if actor 4 is the chosen enemy, with the kill not credited
		// to the player.
		destroy(actors[4] == b ? actors[5] : actors[4], false);
		assertEquals("a kill by others counts too", 2, w.kills);
		assertEquals(1, w.escapes);
		nearTo(b);
		long far = distance(b);
		int shield = ship().stats.getShield();
		// The distances are squared, so far / 2 means the enemy must close to about 71% of its
		// starting distance.
		Device.until("the enemy comes", () -> distance(enemy) < far / 2, 10000);
		Device.until("and fires", () -> ship().stats.getShield() < shield, 10000);
		long[] now = field(w.getDebris());
		for (int i = 0; i < now.length; i++) {
			// The allowed delta of 2 is in the hundreds that field returns.
			assertEquals("the asteroids keep their place in their field", asteroids[i], now[i], 2);
		}
		assertArrayEquals("the station and the gates stay", gates, places(w.getAllies()));
	}

	@Test
	public void i_anObjectiveIsMetWhenItsConditionHoldsAndNotBefore() {
		launch(38, null, null);
		settle();
		// Actors 2 to 5 are destroyed, so actor 6 is the one target left.
		Actor[] actors = shootDown(2, 6);
		long tick = clock().elapsed;
		// Waits 5.2 s of level time, so at least one objective check passes with a target still
		// alive.
		Device.until("a check", () -> clock().elapsed > tick + 5200, 8000);
		assertFalse("one target left", world().objective.isFinished() || flag("promptOpen"));
		destroy(actors[6]);
		Device.until("the next check", () -> flag("promptOpen"), 6000);
		assertTrue("all targets destroyed", world().objective.isFinished());
	}
}
