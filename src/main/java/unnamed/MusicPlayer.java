/*
 * Singleton that plays the bundled MIDI resource in an endless loop at a volume from 0 to 100.
 * Nothing plays until enable has been called. play then builds, prefetches and starts a new
 * Player, and stop releases it.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
	private Player               player;
	private static final MusicPlayer _instance = new MusicPlayer();
	private boolean                enabled;
	private int                    volume;

	public static MusicPlayer getInstance() {
		return _instance;
	}

	private MusicPlayer() {
		enabled = false;
		volume  = 100;
	}

	public final void enable() {
		enabled = true;
	}

	/**
	 * Clamps the value, so 150 becomes 100 and -5 becomes 0. It takes effect only at the next
	 * play, because the level is applied there.
	 */
	public final void setVolume(int v) {
		if (v < 0)        this.volume = 0;
		else if (v > 100) this.volume = 100;
		else              volume = v;
	}

	public final void play() {
		if (!enabled) return;
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream("/sewer.mid"), "audio/midi");
			player.prefetch();
			VolumeControl volumeControl = (VolumeControl) player.getControl("VolumeControl");
			volumeControl.setLevel(volume);
			// A loop count of -1 makes the Player repeat indefinitely until it is stopped.
			player.setLoopCount(-1);
			player.start();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The player is freed and cleared, so a second stop() does nothing.
	 */
	public final void stop() {
		if (player != null) {
			player.deallocate();
			player.close();
			player = null;
		}
	}
}
