/*
 * Counts timer ticks while GameConfig.gameRunning and passes every fifth count to the game clock.
 */
package unnamed;

import java.util.TimerTask;

public final class TickTask extends TimerTask {

	private int ticks;

	public TickTask(int start) {
		ticks = 0;
	}

	public final void run() {
		if (GameConfig.gameRunning) {
			ticks += 1;
			if (ticks % 5 == 0) {
				GameMidlet.clock.onTick(ticks);
			}
		}

	}

}
