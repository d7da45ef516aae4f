package Main;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import unnamed.Audio;
import unnamed.Codec;
import unnamed.Game;
import unnamed.Graphics3D;
import unnamed.HudPanel;
import unnamed.LoadingScreen;
import unnamed.SceneRenderer;
import unnamed.Screen;
import unnamed.TipTable;
import unnamed.Transfer;
import unnamed.Uptime;

/**
 * The game's only Displayable. It creates the globals and the screens, runs the current screen once a
 * frame (loading it first, step by step, behind the LoadingScreen) and turns key events into key bits:
 * 2 up, 4 left, 32 right, 64 down, 256 fire, 512-4096 game A-D, 8192 right soft key, 16384 left soft
 * key, 32768 key 0, 65536 key *, 131072 key #, 262144 key 5.
 */
public final class MainCanvas extends GameCanvas {
	private static final int LEFT_SOFT_KEY = -6;
	private static final int RIGHT_SOFT_KEY = -7;

	private GOF2MIDlet midlet;
	// GameCanvas' own buffer is made before full screen mode, so it can be too small
	private Image buffer;
	private Screen current;
	private LoadingScreen loadingScreen;
	private boolean loading;
	private boolean paused;
	// what the station shows: 1 its menu, 2 the trade screen
	private int mode;
	private int heldKeys;
	// presses not yet handed to the current screen
	private int[] pressedKeys = new int[16];
	private int pressedCount;

	public MainCanvas(GOF2MIDlet midlet) {
		// false keeps key events flowing to keyPressed() and keyReleased(), which the key queue
		// relies on.
		super(false);
		this.midlet = midlet;
		// Full screen is set before the size is read, so the buffer and Game.screenWidth match the
		// full screen.
		setFullScreenMode(true);
		Uptime.start();
		Game.screenManager = this;
		Game.screenWidth = getWidth();
		Game.screenHeight = getHeight();
		this.buffer = Image.createImage(Game.screenWidth, Game.screenHeight);
		Game.graphics = this.buffer.getGraphics();
		Game.random = new Random();
		Game.texts = new TipTable();
		Game.texts.setLanguage(Game.language);
		Codec.newGame();
		Transfer transfer = new Transfer();
		transfer.loadOptions();
		// the full version only from the licence a paid purchase stored
		Game.fullVersion = transfer.hasFlag(6);
		Game.audio = new Audio();
		Game.renderer = new SceneRenderer();
		Game.graphics3d = new Graphics3D();
		Game.hud = new HudPanel();
		// Other classes use these indexes: 0 main menu scene, 1 station, 2 flight, 3 splash.
		Game.screens = new Screen[] { new GameplayScene(), new StationScreen(), new GameScreen(), new SplashScreen() };
		this.loadingScreen = new LoadingScreen();
		this.loadingScreen.setCanvas(this);
		this.current = Game.screens[3];
	}

	/** One frame: a load step while the current screen is not loaded, else its update and key presses. */
	public final void update() {
		Screen screen = this.current;
		if (this.paused) {
			this.paused = false;
			// The screen's clock is restarted on the first frame after a pause.
			screen.restartClock();
		}
		if (!screen.isRunning()) {
			if (!this.loading) {
				this.loading = true;
				this.loadingScreen.start(true);
			}
			screen.load();
			// Presses made during loading are thrown away.
			synchronized (this) {
				this.pressedCount = 0;
			}
			// load() is called once per frame until the screen reports that it runs.
			if (!screen.isRunning()) {
				return;
			}
			this.loadingScreen.stop();
			this.loading = false;
		}
		if (!Game.repeatActive) {
			this.heldKeys = 0;
		}
		screen.update(this.heldKeys);
		int[] keys;
		int count;
		synchronized (this) {
			keys = this.pressedKeys;
			count = this.pressedCount;
			// The queue is swapped under the lock, so keyPressed() fills a fresh array while this
			// frame reads the old one.
			this.pressedKeys = new int[keys.length];
			this.pressedCount = 0;
		}
		// a key pressed before a switch of screens is dropped
		for (int i = 0; i < count && this.current == screen && screen.isRunning(); i++) {
			screen.handleKey(keys[i]);
		}
	}

	public final void repaintFrame() {
		try {
			flushGraphics();
		} catch (NullPointerException e) {
			// MicroEmulator 2.0.4's event queue now and then throws here when its own thread clears a
			// paint event; the frame is shown by the next flush
		}
	}

	public final void paint(Graphics g) {
		g.drawImage(this.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	/** Stops the music, stops the game time and opens the pause menu of a flight. */
	public final void onPause() {
		this.paused = true;
		Game.audio.pauseTrack();
		if (this.current == Game.screens[2] && this.current.isRunning()) {
			((GameScreen) this.current).openPauseMenu();
		}
	}

	/** While paused the last frame stays on screen; key presses only resume. */
	public final void updatePaused() {
		synchronized (this) {
			this.pressedCount = 0;
		}
	}

	public final void shutdown() {
		Game.shuttingDown = true;
		this.loadingScreen.stop();
		Game.audio.stop();
	}

	/** Releases the current screen and makes screen current; the next update() loads it. */
	public final void show(Screen screen) {
		// The old screen is released before the switch; the new one loads over the following
		// frames.
		this.current.release();
		this.current = screen;
	}

	public final Screen getCurrent() {
		return this.current;
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	public final void setHeldKeys(int keys) {
		this.heldKeys = keys;
	}

	protected final void showNotify() {
		if (this.midlet.state != GOF2MIDlet.RUNNING) {
			this.midlet.resume();
		}
	}

	protected final synchronized void keyPressed(int keyCode) {
		// While paused, a press only resumes and is not queued.
		if (this.midlet.state == GOF2MIDlet.PAUSE) {
			this.midlet.resume();
			return;
		}
		int key = keyBit(keyCode);
		if (key == 0) {
			return;
		}
		this.heldKeys |= key;
		Game.repeatActive = true;
		// At most 16 presses are queued per frame; any further ones are dropped.
		if (this.pressedCount < this.pressedKeys.length) {
			this.pressedKeys[this.pressedCount++] = key;
		}
	}

	protected final synchronized void keyReleased(int keyCode) {
		// Key repeat ends when the last held key is released.
		this.heldKeys &= ~keyBit(keyCode);
		if (this.heldKeys == 0) {
			Game.repeatActive = false;
		}
	}

	private int keyBit(int keyCode) {
		switch (keyCode) {
		case LEFT_SOFT_KEY:
			return 16384;
		case RIGHT_SOFT_KEY:
			return 8192;
		case KEY_NUM0:
			return 32768;
		case KEY_STAR:
			return 65536;
		case KEY_POUND:
			return 131072;
		case KEY_NUM5:
			return 262144;
		}
		int action;
		try {
			// getGameAction() throws IllegalArgumentException for a code that is not a valid key;
			// such a key gets no bit.
			action = getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
			return 0;
		}
		// GameCanvas' key-state bits: UP_PRESSED is 1 << UP, and so on up to GAME_D
		return action == 0 ? 0 : 1 << action;
	}
}
