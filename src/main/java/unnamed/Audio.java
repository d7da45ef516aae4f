package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Music and sound effects through the MIDP media API. Track n plays /data/sound/track<n>.wav in a
 * loop while Game.musicOn; effect n plays /data/sound/effect<n>.wav once while Game.soundOn. A sound
 * that cannot be played is skipped.
 */
public final class Audio {
	private Player music;
	private int track = -1;
	private Player[] effects = new Player[16];
	private int musicVolume = 100;
	private int soundVolume = 100;

	/** Starts a track, unless it is already playing. */
	public final void playTrack(int track) {
		// A queued track request is cleared, whether or not this call starts any music.
		Game.pendingTrack = -1;
		// The same track still playing is kept, not restarted from the beginning.
		if (track == this.track && this.music != null && this.music.getState() == Player.STARTED) {
			return;
		}
		// Any other case closes the old player; resumeTrack makes a new one for the new track.
		this.stopTrack();
		this.track = track;
		this.resumeTrack();
	}

	/** Plays the current track again after a pause. */
	public final void resumeTrack() {
		// With music off, only the track number is kept, so a later resumeTrack can start it.
		if (!Game.musicOn || this.track < 0) {
			return;
		}
		try {
			if (this.music == null) {
				this.music = create("/data/sound/track" + this.track + ".wav", this.musicVolume);
				// A loop count of -1 repeats the track without end.
				this.music.setLoopCount(-1);
			}
			this.music.start();
		} catch (Exception e) {
			// A track that fails to load or start is dropped; the next call tries again from the
			// file.
			this.music = null;
		}
	}

	/** Stops the music; resumeTrack() starts it again. */
	public final void pauseTrack() {
		if (this.music != null) {
			try {
				this.music.stop();
			} catch (Exception e) {
			}
		}
	}

	private void stopTrack() {
		if (this.music != null) {
			this.music.close();
			this.music = null;
		}
	}

	public final void playEffect(int effect) {
		if (!Game.soundOn) {
			return;
		}
		try {
			// effect must be 0 to 15, the size of the player cache.
			if (this.effects[effect] == null) {
				this.effects[effect] = create("/data/sound/effect" + effect + ".wav", this.soundVolume);
			}
			// Stopped and rewound first, so an effect played again restarts from its beginning.
			this.effects[effect].stop();
			this.effects[effect].setMediaTime(0L);
			this.effects[effect].start();
		} catch (Exception e) {
			this.effects[effect] = null;
		}
	}

	/** Volume in percent. */
	public final void setMusicVolume(int volume) {
		// The value is kept for players made later; with no player yet only the value changes.
		this.musicVolume = volume;
		setVolume(this.music, volume);
	}

	/** Volume in percent. */
	public final void setSoundVolume(int volume) {
		this.soundVolume = volume;
		for (int i = 0; i < this.effects.length; i++) {
			setVolume(this.effects[i], volume);
		}
	}

	/** Stops and frees every sound. */
	public final void stop() {
		this.stopTrack();
		for (int i = 0; i < this.effects.length; i++) {
			if (this.effects[i] != null) {
				this.effects[i].close();
				this.effects[i] = null;
			}
		}
	}

	private static Player create(String path, int volume) throws Exception {
		InputStream in = Audio.class.getResourceAsStream(path);
		Player player = Manager.createPlayer(in, "audio/x-wav");
		player.realize();
		player.prefetch();
		setVolume(player, volume);
		return player;
	}

	private static void setVolume(Player player, int volume) {
		if (player != null) {
			// A player without a volume control keeps its own level.
			VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
			if (control != null) {
				control.setLevel(volume);
			}
		}
	}
}
