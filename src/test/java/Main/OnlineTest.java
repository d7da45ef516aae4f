/*
 * Checks the station's online panel against a server started from stubs/StubServer.java on port
 * 8080. boot makes sure the port is free, starts the server, waits until it accepts connections,
 * saves a game at story step 13 in slot 0 and loads it, so the station opens with the panel. Tests
 * run in name order and share that station and panel. The panel's integer state field marks each
 * screen, and reach waits for a state with no reply outstanding. otherPlayer talks to the server
 * over HTTP without going through the game.
 */
package Main;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.File;
import java.net.Socket;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.Codec;
import unnamed.Game;
import unnamed.SpawnInfo;
import unnamed.Transfer;
import unnamed.Uptime;

/** The online panel over the station, against the stand-in server in stubs/. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineTest {
	/**
	 * Destroyed in stopServer, and also in e, which checks the panel with the server stopped.
	 */
	private static Process server;

	@BeforeClass
	public static void boot() throws Exception {
		// Fails at once if something already listens on the port, since the tests would otherwise
		// talk to it.
		assertFalse("port 8080 is already in use", answers());
		// The running JVM's own java launcher runs the single source file, and inheritIO sends the
		// server's output to the test's console.
		server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"stubs/StubServer.java", "8080").inheritIO().start();
		Device.until("the stand-in server", OnlineTest::answers, 30000);
		Device.startToMenu();
		Codec.newGame();
		// story step 13 opens the trade screen
		for (int i = 0; i < 13; i++) {
			Codec.advanceStory();
		}
		new Transfer().saveSlot(0);
		Device.until("15 s of play", () -> Uptime.elapsedSeconds() >= 15, 20000);
		openStation();
	}

	@AfterClass
	public static void stopServer() {
		if (server != null) {
			server.destroy();
		}
	}

	private static boolean answers() {
		// Returns true when a TCP connection succeeds and false on any exception. The
		// try-with-resources closes the socket.
		try (Socket s = new Socket("127.0.0.1", 8080)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** From the main menu, loads slot 0: the station opens, and opens the panel by itself. */
	private static void openStation() {
		// the panel opens by itself once a run; a later open is as at a later start of the program
		Game.introDone = false;
		// Down selects the load entry, the first fire opens the load page, and the second fire
		// loads slot 0.
		Device.press(Device.DOWN);
		Device.press(Device.FIRE);
		Device.press(Device.FIRE);
		Device.until("the station", () -> Device.showing(1), 30000);
		Device.sleep(300);
	}

	/** Back to the main menu through the station's pause menu. */
	private static void leaveStation() {
		Object station = settle();
		// Entry 5 of the station menu opens its pause menu, and entry 3 of that menu returns to
		// the main menu.
		Device.pressUntil(Device.UP, () -> (Integer) Device.field(station, "selectedIndex") == 5);
		Device.press(Device.FIRE);
		Object pause = Device.field(Game.screens[1], "pauseMenu");
		Device.holdUntil(Device.UP, () -> ((Integer) Device.field(pause, "selected")).intValue() == 3);
		Device.press(Device.FIRE);
		Device.until("the main menu", () -> Device.showing(0), 30000);
		Device.sleep(300);
	}

	private static Object panel() {
		return Device.field(Game.screens[1], "helpPanel");
	}

	private static int state() {
		return ((Integer) Device.field(panel(), "state")).intValue();
	}

	private static String text() {
		return (String) Device.field(Device.field(panel(), "text"), "text");
	}

	/** Waits until the replies are in, the panel has reached state n and shows no error. */
	private static void reach(int n) {
		// Besides the state, the panel must not be waiting and its client must have no pending
		// requests.
		Device.until("state " + n, () -> state() == n && !(Boolean) Device.field(panel(), "waiting")
				&& ((Integer) Device.field(Device.field(panel(), "client"), "pending")).intValue() == 0, 10000);
		Device.sleep(100);
	}

	@Test
	public void a_registerThenALaterOpenLogsIn() {
		// State 0 means no account. Registering reaches state 12 and stores flags 0 and 1 and a
		// positive id in int settings 1. After the station is left and loaded again, the panel
		// opens at state 7 and logs in with the same id.
		assertNotNull("the panel opens by itself", panel());
		assertEquals("no account yet", 0, state());
		Device.press(Device.FIRE);
		reach(12);
		Transfer t = new Transfer();
		assertTrue(t.hasFlag(1) && t.hasFlag(0));
		int id = t.loadIntSettings(1)[0];
		assertTrue(id > 0);
		Device.press(Device.RIGHT_SOFT);
		assertNull("closed", panel());
		leaveStation();
		openStation();
		assertEquals("a stored account logs in", 7, state());
		Device.press(Device.FIRE);
		reach(12);
		assertEquals(id, new Transfer().loadIntSettings(1)[0]);
	}

	@Test
	public void b_uploadThenDownloadGivesTheSameGame() {
		// The game state is serialized before the upload. The funds are changed after it, so the
		// download must restore both the funds and the exact same bytes.
		byte[] uploaded = new Transfer().serializeGameState();
		int funds = Codec.getFunds();
		Device.press(Device.FIRE);
		reach(15);
		Codec.adjustFunds(777);
		Device.press(Device.RIGHT_SOFT);
		reach(12);
		Device.press(Device.DOWN);
		Device.press(Device.FIRE);
		reach(16);
		assertEquals("the downloaded game is in play", funds, Codec.getFunds());
		assertArrayEquals(uploaded, new Transfer().serializeGameState());
		Device.press(Device.RIGHT_SOFT);
		reach(12);
	}

	@Test
	public void c_rankingsListNamesScoresAndRanksInOrder() throws Exception {
		// Two players are registered with the server directly, so the rankings hold three entries
		// with this game's 13 between 50 and 5.
		otherPlayer("Ace", 50);
		otherPlayer("Rookie", 5);
		Device.press(Device.DOWN);
		Device.press(Device.DOWN);
		Device.press(Device.FIRE);
		reach(20);
		Device.press(Device.FIRE);
		reach(20);
		Device.press(Device.DOWN);
		Device.press(Device.FIRE);
		reach(20);
		Device.sleep(200);
		String me = (String) Device.field(panel(), "playerName");
		// The expected text is compared whole, including the rank line and the two spaces before
		// each score.
		assertEquals("E23\n#2\n1. Ace  50\n2. " + me + "  13\n3. Rookie  5", text());
		Device.press(Device.RIGHT_SOFT);
		reach(12);
	}

	@Test
	public void d_aRefusedPurchaseKeepsTheTrial() {
		Device.press(Device.RIGHT_SOFT);
		assertNull("closed", panel());
		Object station = settle();
		// a passage to another station: trial players may not take it
		SpawnInfo passage = new SpawnInfo(1, "T", 0, 6, 0, true, 1, 0, 800);
		Codec.getCurrentStore().setSpawns(new SpawnInfo[] { passage });
		Device.pressUntil(Device.DOWN, () -> (Integer) Device.field(station, "selectedIndex") == 1);
		Device.press(Device.FIRE);
		Object offers = Device.field(station, "offersScreen");
		assertNotNull("the offers", offers);
		settle();
		// Fire is pressed at most 10 times until the offers reach mode 2. The next fire then
		// brings up the trial warning.
		for (int i = 0; i < 10 && (Integer) Device.field(offers, "mode") != 2; i++) {
			Device.press(Device.FIRE);
		}
		Device.press(Device.FIRE);
		assertEquals("the trial warning", Boolean.TRUE, Device.field(offers, "confirmPending"));
		Device.press(Device.FIRE);
		Device.until("the purchase panel", () -> panel() != null, 2000);
		// State 19 is the purchase panel. Fire leads to state 5 with text E5, and the full version
		// and flag 6 stay unset.
		assertEquals(19, state());
		Device.press(Device.FIRE);
		reach(5);
		assertEquals("E5", text());
		assertFalse(Game.fullVersion);
		assertFalse(new Transfer().hasFlag(6));
		Device.press(Device.RIGHT_SOFT);
		assertNull(panel());
		// out of the offers: the description again, then back twice
		Device.press(Device.DOWN);
		Device.press(Device.DOWN);
		Device.press(Device.FIRE);
		Device.press(Device.RIGHT_SOFT);
		Device.press(Device.RIGHT_SOFT);
		assertEquals(Boolean.FALSE, Device.field(station, "offersActive"));
	}

	@Test
	public void e_withTheServerStoppedThePanelShowsTheConnectionError() throws Exception {
		// waitFor makes sure the process has ended before the login is tried.
		server.destroy();
		server.waitFor();
		leaveStation();
		openStation();
		assertEquals(7, state());
		Device.press(Device.FIRE);
		Device.until("the error", () -> (Boolean) Device.field(panel(), "waiting"), 10000);
		Object box = Device.field(panel(), "messageBox");
		// The error shows as E1 in the message box, and the panel stays in state 7.
		assertEquals("E1", ((String[]) Device.field(box, "lines"))[0]);
		assertEquals(7, state());
		Device.press(Device.FIRE);
		Device.press(Device.RIGHT_SOFT);
		assertNull("closed", panel());
		// the station goes on: its pause menu leads back to the main menu
		leaveStation();
	}

	/** Waits for the station's hint and dismisses its medal views and tips with fire. */
	private static Object settle() {
		Object station = Game.screens[1];
		// Waits until more than 6000 ms have passed since the station's hint, then uses at most 20
		// fire presses on medal views and popups.
		Device.until("the station's hint", () -> (Long) Device.field(station, "elapsedSinceHint") > 6000, 8000);
		for (int i = 0; i < 20 && ((Boolean) Device.field(station, "medalActive") || (Boolean) Device.field(station, "popupPending")); i++) {
			Device.press(Device.FIRE);
		}
		return station;
	}

	/** Another player registers and sends a score straight to the server. */
	private static void otherPlayer(String name, int score) throws Exception {
		// The register request carries the name in hex and ".00". The reply, after ask has checked
		// its leading 0, holds the id and a length-prefixed key, and both go back in the score
		// request with the key in hex.
		DataInputStream in = ask("register." + hex(name.getBytes()) + ".00");
		int id = in.readInt();
		byte[] key = new byte[in.readInt()];
		in.readFully(key);
		ask("score." + id + "." + hex(key) + "." + score);
	}

	private static DataInputStream ask(String request) throws Exception {
		DataInputStream in = new DataInputStream(new URL("http://127.0.0.1:8080/?input=" + request).openStream());
		// Each reply must begin with an int 0 before the rest is read.
		assertEquals(0, in.readInt());
		return in;
	}

	private static String hex(byte[] b) {
		// HexFormat.of() writes lowercase hex with no separators.
		return java.util.HexFormat.of().formatHex(b);
	}
}
