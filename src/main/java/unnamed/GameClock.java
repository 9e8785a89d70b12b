package unnamed;

import java.util.TimerTask;

/**
 * The game's clock, run each second: the total play time, which is saved, and the time of the
 * level in play. It also hands TickTask's ticks on to the game canvas.
 */
public final class GameClock extends TimerTask {

	private int time;
	private int elapsed;

	public GameClock(final int seconds) {
		time = seconds;
	}

	/**
	 * Counts only while the game runs.
	 */
	public final void run() {
		if (GameConfig.gameRunning) {
			time++;
			// Both counters stand still while the game is paused, so they count play time, not
			// wall time.
			elapsed++;
		}
	}

	public final int getTime() {
		return time;
	}

	public final int getElapsedSeconds() {
		return elapsed;
	}

	public final void reset() {
		// Only the level time restarts; the saved total keeps counting.
		elapsed = 0;
	}

	/**
	 * Animates the level's pipes, plants and reflectors; skipped while no level is loaded.
	 */
	public final void onTick(final int ticks) {
		if (GameMidlet.gameScreen != null && TileMap.getInstance().boxLayer != null) {
			GameMidlet.gameScreen.update(ticks);
		}
	}
}
