package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import Main.MainCanvas;

/**
 * Global state shared by all screens. MainCanvas fills the objects when the program starts.
 */
public final class Game {
	public static Display display;
	public static MIDlet midlet;
	/**
	 * Set by MainCanvas at start-up. setHeldKeys and Hud.isTouch need it.
	 */
	public static MainCanvas screenManager;
	/** 0 main menu, 1 station, 2 flight, 3 splash. */
	public static Screen[] screens;
	/** Off-screen buffer of MainCanvas; every screen draws into it. */
	public static Graphics graphics;
	/**
	 * The size of the whole screen, used for full-screen clears and the bars.
	 */
	public static int screenWidth;
	public static int screenHeight;
	public static SceneRenderer renderer;
	public static Graphics3D graphics3d;
	public static Audio audio;
	public static TipTable texts;
	public static Random random;
	public static RequestClient requestClient;
	/** The flight HUD drawn while the player has no control. */
	public static HudPanel hud;

	/** 1 is English (TipTable reads /data/lang/en/en.lang). */
	public static int language = 1;
	public static boolean soundOn;
	public static boolean musicOn;
	public static boolean vibrationOn;
	public static boolean fullscreen;
	public static int volume;
	public static int brightness;
	public static int playerSlots;
	public static int opponentSlots;
	/** Music track waiting to be started by the game loop, -1 for none. */
	public static int pendingTrack = -1;
	/** True while a key is held; cleared on resume so no key stays held through a pause. */
	public static boolean repeatActive;
	public static boolean fullVersion;
	public static boolean introDone;
	public static boolean online;
	public static boolean inGame;
	public static boolean shuttingDown;
	public static boolean invertSteering;
	/** Item equipped at the start of a flight if the profile holds it, -1 for none. */
	public static int pendingItem = -1;

	/** Saved flags with no tip in these files (texts 301-303 and 317). */
	public static boolean tip301Shown, tip302Shown, tip303Shown, tip317Shown;

	// each help text is shown once; Transfer saves flag N for text 299 + N
	public static boolean tip300Shown, tip304Shown, tip305Shown, tip306Shown, tip307Shown, tip308Shown,
			tip319Shown, tip320Shown, tip321Shown, tip324Shown;
	/**
	 * Stand for the other texts of the 299 + N rule, in GameState's order: battleTipShown is text
	 * 309, craftTipShown 318, progressEmptyTipShown 326.
	 */
	public static boolean battleTipShown, battleLeftTipShown, battleItemTipShown, battleRightTipShown,
			battleConfirmTipShown, tradeTipShown, dialogAdvancedTipShown, dialogTipShown, craftTipShown,
			fishingTipShown, fishingRightTipShown, progressFullTipShown, progressEmptyTipShown;

	/** Sets the held-key state that the current screen sees; 0 releases every key. */
	public static void setHeldKeys(int keys) {
		// Call only once screenManager is set.
		screenManager.setHeldKeys(keys);
	}
}
