/*
 * Runs the game as a MIDlet whose one worker thread drives everything through the state field. The
 * constructor publishes the display and this MIDlet into Game's static fields and builds the
 * canvas and the thread. startApp shows the canvas and starts the thread only once. The lifecycle
 * calls only set state, and the loop acts on it about every 2 ms: PRE_PAUSE calls onPause once and
 * becomes PAUSE, and RESUME resumes music and becomes RUNNING. destroyApp sets the flag that ends
 * the loop.
 */
package Main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Game;

public class GOF2MIDlet extends MIDlet implements Runnable {
	private MainCanvas gameView;

	public int state;
	private Display display;
	public static final int RUNNING = 1;
	public static final int RESUME = 2;
	public static final int PAUSE = 3;
	public static final int PRE_PAUSE = 4;
	private boolean started = false;
	/**
	 * Set by destroyApp and polled by the game thread's loop; volatile so the loop sees the write.
	 */
	private volatile boolean destroyed = false;
	private Thread gameThread;

	public GOF2MIDlet() {
		try {
			this.display = Display.getDisplay(this);
			Game.display = this.display;
			Game.midlet = this;
			this.gameView = new MainCanvas(this);
			this.gameThread = new Thread(this);
			this.state = RUNNING;	
		} catch (Exception e) {
			return;
		}
	}

	public Display getDisplay() {
		return this.display;
	}

	@Override
	public void startApp() {
		try {
			this.display.setCurrent(this.gameView);
			this.gameView.setFullScreenMode(true);
			// startApp runs again after each pause, and a Thread may be started only once, so
			// later calls only reshow the canvas in full-screen mode.
			if (this.started)
				return;
			this.gameThread.start();
			this.started = true;
		} catch (Exception e) {
			return;
		}
	}

	@Override
	public void pauseApp() {
		pause();
	}

	public void resume() {
		this.state = RESUME;
	}

	public void pause() {
		this.state = PRE_PAUSE;
	}

	public void destroyApp(boolean unconditional) {
		try {
			this.destroyed = true;
			this.gameView.shutdown();
			notifyDestroyed();
		} catch (Exception e) {
			return;
		}
	}

	public void run() {
		try {
			while (!this.destroyed) {
				switch (this.state) { case RUNNING:
					if ((Game.musicOn) && (!this.destroyed)
							&& (Game.pendingTrack != -1))
						Game.audio.playTrack(Game.pendingTrack);
					this.gameView.update();
					this.gameView.repaintFrame();
					break;
				case PAUSE:
					this.gameView.updatePaused();
					this.gameView.repaintFrame();
					break;
				case RESUME:
					if ((Game.audio != null) && (Game.musicOn)) {
						Game.audio.resumeTrack();
					}
					Game.repeatActive = false;
					this.state = RUNNING;
					break;
				case PRE_PAUSE:
					this.gameView.onPause();
					this.state = PAUSE;
				}
				try {
					Thread.sleep(2L);
				} catch (InterruptedException e) {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void quit() {
		destroyApp(false);
	}
}
