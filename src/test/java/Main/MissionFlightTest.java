/*
 * Flies story steps to check missions and their prompts, hints, failure and completion, timed side
 * missions, game over, mining, docking and landing at the next station. FlightTest's static
 * helpers are shared through the static import, and the dialogs are read from the flight screen's
 * fields. Tests run in name order and carry state forward: b and c stay in a's step 38 level, and
 * i goes on in the step 5 flight that h reaches by docking.
 */
package Main;

import static Main.FlightTest.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.*;

/** Missions, game over, hints and mining in flight. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MissionFlightTest {

	@BeforeClass
	public static void boot() {
		Device.startToMenu();
	}

	static Popup prompt() {
		return (Popup) fly("actionPrompt");
	}

	static String text(Object box) {
		// The box's lines are joined with single spaces, so patterns can match the first line's id
		// at the start.
		return String.join(" ", (String[]) Device.field(box, "lines"));
	}

	/** Waits for the mission prompt, closing the tips that come before it. */
	static void awaitPrompt() {
		untilClosingTips("the prompt", () -> flag("promptOpen"), 12000);
	}

	static void untilClosingTips(String what, java.util.function.BooleanSupplier condition, long ms) {
		// The condition is polled, and on each poll a fire press first closes any open tip, so
		// tips cannot stall the wait.
		Device.until(what, () -> {
			if (flag("dialogOpen")) {
				Device.press(Device.FIRE);
			}
			return condition.getAsBoolean();
		}, ms);
	}

	/** Landed: past the online panel, the station shows a settled step's result. */
	static void awaitStationResult() {
		// Right soft is pressed until the online panel is gone. Then the station's event result
		// must show within 10 s.
		Device.pressUntil(Device.RIGHT_SOFT, () -> Device.field(Game.screens[1], "helpPanel") == null);
		Device.until("the result", () -> station("eventActive"), 10000);
	}

	@Test
	public void a_theMissionPromptShowsAfter5s() {
		launch(38, null, null);
		awaitPrompt();
		// The prompt must not open before 5000 ms of level time.
		assertTrue(clock().elapsed >= 5000);
		// The expected id is storyBriefingIds[38] with "T" in front of it.
		assertTrue("the story step's briefing", text(prompt()).contains("T" + TipTable.storyBriefingIds[38]));
		assertFalse("briefed once", Codec.getMission().hasBriefing());
		Device.press(Device.FIRE);
		assertFalse(flag("promptOpen"));
	}

	@Test
	public void b_aHintShowsAfter2sForItsTimeOnce() {
		MessagePopup hints = (MessagePopup) fly("hints");
		TriggerCondition timed = world().getHints()[0];
		// The hint being waited for is hint 0 of the level.
		Device.until("the hint", () -> Device.field(hints, "activeHint") == timed, 3000);
		long shown = ((Long) Device.field(hints, "shownAt")).longValue();
		int time = ((Integer) Device.field(hints, "visibleMs")).intValue();
		assertTrue("its condition: 5 s of the level", shown >= 5000);
		Device.until("its end", () -> Device.field(hints, "activeHint") == null, 12000);
		// The hint must end no sooner than its shownAt plus 2000 ms plus its visibleMs.
		assertTrue("shown 2 s later for its time", clock().elapsed >= shown + 2000 + time);
		assertTrue(timed.isDone());
		long tick = clock().elapsed;
		// Waits a further 5.2 s of level time. The hint must not show again and the prompt must
		// stay closed.
		Device.until("a while", () -> clock().elapsed > tick + 5200, 8000);
		assertNull("once", Device.field(hints, "activeHint"));
		assertFalse("the mission prompt does not come back", flag("promptOpen"));
	}

	@Test
	public void c_failingShowsTheFailurePromptAndEndsTheStory() {
		Actor[] actors = world().getActors();
		// Actors 0 and 1 are the two friends. Losing one does not fail the mission, but losing
		// both does.
		destroy(actors[0]);
		Device.sleep(300);
		assertFalse("one of the two friends still lives", flag("promptOpen"));
		destroy(actors[1]);
		Device.until("the failure prompt", () -> flag("promptOpen"), 2000);
		assertTrue(Codec.getMission().isFailed());
		// Accepts any id from T206 to T210 as the failure text.
		assertTrue(text(prompt()).matches("T20[6-9].*|T210.*"));
		Device.press(Device.FIRE);
		Device.until("the main menu", () -> Device.showing(0), 30000);
		assertEquals("the story starts again", 0, Codec.getStageNumber());
	}

	@Test
	public void d_completingMovesTheStoryAndSetsTheNextSideMission() {
		// Every actor except index 0 is destroyed.
		launch(14, null, null);
		settle();
		Actor[] actors = world().getActors();
		for (int i = 1; i < actors.length; i++) {
			destroy(actors[i]);
		}
		Device.until("the result", () -> flag("promptOpen"), 6000);
		Mission done = Codec.getMission();
		assertTrue(done.isDone());
		int funds = Codec.getFunds();
		Device.press(Device.FIRE);
		assertEquals(15, Codec.getStageNumber());
		// The reward is the mission's price, added to the funds when fire closes the result.
		assertEquals("the reward", funds + done.getPrice(), Codec.getFunds());
		assertFalse("the next side mission", Codec.getJob().isEmpty());
		Device.until("the station", () -> Device.showing(1), 30000);
	}

	@Test
	public void e_aTimedMissionOverItsTimeFails() {
		Mission[] job = new Mission[1];
		// in the free flight after the story, where no mission is flown
		launch(Codec.LAST_STAGE + 1, () -> {
			job[0] = new ItemChooser().generate(7);
			job[0].setTimeLimit(1);
			job[0].setTarget(5, 0);
			Codec.setJob(job[0]);
		}, null);
		awaitPrompt();
		assertTrue(job[0].isFailed());
		assertTrue("the failure text", text(prompt()).matches("T20[6-9].*|T210.*"));
		Device.press(Device.FIRE);
		assertFalse(flag("promptOpen"));
		assertFalse("free flight fails no mission of its own", Mission.NONE.isFailed());
	}

	/** Hull at zero; the question comes after 3 s. */
	static void gameOver() {
		// Setting the hull health to 0 ends the game. The first fire press, before 3 s have
		// passed, must leave the flight screen up, and the 3200 ms sleep passes the 3 s so the
		// next key answers.
		ship().body.setHealth(0);
		Device.until("game over", () -> flag("gameOver"), 2000);
		assertEquals("T255", text(fly("messageBox")));
		Device.press(Device.FIRE);
		assertTrue("no answer before 3 s", Device.showing(2));
		Device.sleep(3200);
	}

	@Test
	public void f_gameOverYesRetriesAtTheStationNoEndsTheGame() {
		// The funds are read before 777 is added. Retrying with yes lands at the station with the
		// funds of its save, so the 777 is gone. The second game over moves to no with RIGHT, and
		// that leads to the main menu.
		int funds = Codec.getFunds();
		Codec.adjustFunds(777);
		gameOver();
		Device.press(Device.FIRE);
		Device.until("the station", () -> Device.showing(1), 30000);
		assertEquals("the station's save", funds, Codec.getFunds());
		launch(2, null, null);
		gameOver();
		Device.press(Device.RIGHT);
		Device.press(Device.FIRE);
		Device.until("the main menu", () -> Device.showing(0), 30000);
	}

	static Object panel() {
		return fly("hud");
	}

	static MiningGauge gauge() {
		return (MiningGauge) Device.field(panel(), "gauge");
	}

	/** At an asteroid: the action panel opens and fire starts the mining; the first time, fire first closes the tip over the panel. */
	static Gunship mine(Actor[] asteroids, int i) {
		// The ship is placed on the asteroid, and key '7' is pressed until the action panel opens.
		// If a tip covers the panel, that fire press only closes the tip.
		ship().moveTo(asteroids[i].getPosition(new Vector3()));
		Device.pressUntil('7', () -> flag("actionActive"));
		if (flag("dialogOpen")) {
			Device.press(Device.FIRE);
			assertFalse(flag("dialogOpen"));
			assertTrue("the panel stays open", flag("actionActive") && flag("inputLocked"));
			assertNull("the key went to the tip", gauge());
		}
		Device.press(Device.FIRE);
		assertNotNull("the mining gauge", gauge());
		return (Gunship) asteroids[i];
	}

	@Test
	public void g_miningAddsTheOreOverloadEndsWithNothing() {
		// The setup puts a copy of item type 19 in slot 0.
		launch(2, () -> Codec.getShip().add(ResourceTable.getItemTypes()[19].copy(), 0), null);
		settle();
		Actor[] asteroids = world().getDebris();
		assertFalse("the panel's tip comes first", Game.tip321Shown);
		int ore = mine(asteroids, 0).getOreKind();
		assertTrue(Game.tip321Shown);
		int had = Codec.getShip().getCount();
		long end = System.currentTimeMillis() + 40000;
		int held = 0;
		// Holds the cursor within ±2 by holding the key that pushes it back: x > 2 holds LEFT, x <
		// -2 holds RIGHT, and otherwise no key is held. Keys are only released or pressed when the
		// choice changes, the cursor is polled every 15 ms, and the loop stops after 40 s.
		while (gauge() != null && System.currentTimeMillis() < end) {
			float x = ((Float) Device.field(gauge(), "cursorX")).floatValue();
			int key = x > 2 ? Device.LEFT : x < -2 ? Device.RIGHT : 0;
			if (key != held) {
				if (held != 0) {
					Device.display().keyReleased(held);
				}
				if (key != 0) {
					Device.display().keyPressed(key);
				}
				held = key;
			}
			Device.sleep(15);
		}
		// Releases the last held key, so no key stays down after the loop.
		if (held != 0) {
			Device.display().keyReleased(held);
		}
		assertNull("finished", gauge());
		assertTrue("the ore mined", Codec.getShip().hasItem(ore) && Codec.getShip().getCount() > had);
		Device.press(Device.FIRE);
		assertFalse(flag("actionActive"));
		mine(asteroids, 1);
		int count = Codec.getShip().getCount();
		// Holding RIGHT pushes the cursor out until the overload closes the gauge. The count must
		// stay the same, and the panel's result shows formatNumber(0).
		Device.display().keyPressed(Device.RIGHT);
		Device.until("overload", () -> gauge() == null, 8000);
		Device.display().keyReleased(Device.RIGHT);
		assertEquals("nothing", count, Codec.getShip().getCount());
		assertEquals(Hud.formatNumber(0), Device.field(panel(), "result"));
	}

	@Test
	public void h_aWaveWithNoObjectiveEndsWhenTheShipDocks() {
		launch(4, null, null);
		settle();
		// Step 4 has no objective, and the stage stays at 4 until the ship docks.
		assertNull(world().objective);
		assertEquals("not by itself", 4, Codec.getStageNumber());
		Actor carrier = world().getAllies()[2];
		nearTo(carrier);
		// The wait needs the carrier as the dock target and nothing selected, so that fire docks
		// instead of picking a target.
		Device.until("the dock in reach", () -> selector().dockTarget == carrier && selector().selected == null, 3000);
		Device.press(Device.FIRE);
		assertTrue(ship().isDocking());
		// past the docking tip
		untilClosingTips("the next step", () -> Codec.getStageNumber() == 5, 30000);
		Device.until("its flight", () -> Device.showing(2), 30000);
	}

	@Test
	public void i_aStepWithNoWaveEndsAtTheNextStation() {
		// Carries on in the step 5 flight that h reached. After landing, the first result moves
		// the story to 6, and a second result follows within 2 s and moves it to 7.
		settle();
		targetStation();
		Device.until("the station", () -> Device.showing(1), 30000);
		awaitStationResult();
		assertTrue(Codec.getMission().isDone());
		Device.press(Device.FIRE);
		assertEquals(6, Codec.getStageNumber());
		Device.until("the result", () -> station("eventActive"), 2000);
		Device.press(Device.FIRE);
		assertEquals("step 7 has a wave", 7, Codec.getStageNumber());
		Device.sleep(300);
		assertFalse(station("eventActive"));
	}

	@Test
	public void j_step7sFirstHintWaitsForTheEscortToBeTheTarget() {
		launch(7, null, null);
		settle();
		TriggerCondition hint = world().getHints()[0];
		Device.sleep(1500);
		assertFalse("not before the escort is the target", hint.isSatisfied());
		// The hint must stay unmet for 1.5 s, then become met within 2 s once actor 3 is the
		// target.
		ship().setTarget(world().getActors()[3]);
		Device.until("the hint", () -> hint.isSatisfied(), 2000);
	}

	@Test
	public void k_step29EndsByLandingOnceItsWaveIsOver() {
		launch(29, null, null);
		settle();
		shootDown(0, 3);
		// the last hints wait for 2 min of flight
		clock().elapsed = 120000;
		untilClosingTips("no energy", () -> ship().isStalled(), 30000);
		Device.sleep(500);
		assertEquals(29, Codec.getStageNumber());
		assertTrue("still in flight", Device.showing(2));
		targetStation();
		untilClosingTips("the station", () -> Device.showing(1), 60000);
		awaitStationResult();
		Device.press(Device.FIRE);
		assertEquals(30, Codec.getStageNumber());
	}
}
