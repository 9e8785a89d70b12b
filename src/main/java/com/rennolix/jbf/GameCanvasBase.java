package com.rennolix.jbf;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * A game canvas that runs on its own thread while running is set, with key events delivered.
 */
public abstract class GameCanvasBase extends GameCanvas implements Runnable {

	public boolean running;

	protected GameCanvasBase() {
		// false keeps key events flowing to keyPressed and keyReleased, which GameCanvas would
		// otherwise suppress.
		super(false);
	}

	/**
	 * MicroEmulator shows the off-screen buffer by calling paint, which a game canvas may
	 * override to draw a frame and flush again; while this is set, such a paint shows the buffer.
	 */
	private boolean flushing;

	/**
	 * Returns once the buffer is shown, as MIDP asks. On MicroEmulator's event thread,
	 * serviceRepaints paints at once, and a repaint would queue one more paint, which the game's
	 * paint turns into a frame that flushes again. On other threads serviceRepaints returns early
	 * when the event thread has already taken the paint, so this waits for it, a second at most.
	 */
	public void flushGraphics() {
		flushing = true;
		if (!Thread.currentThread().getName().equals("event-thread")) {
			repaint();
		}
		serviceRepaints();
		synchronized (this) {
			// Twenty waits of 50 ms make the one-second limit, and a canvas that is not shown
			// stops at once because no paint will come.
			for (int i = 0; flushing && isShown() && i < 20; i++) {
				try {
					wait(50);
				} catch (InterruptedException e) {
					break;
				}
			}
			// Cleared even on a timeout, so a paint that arrives late is not taken as this flush's
			// and the game draws it instead.
			flushing = false;
		}
	}

	/** Shows the off-screen buffer if a flush asked for this paint, and tells whether it did. */
	protected synchronized boolean showBuffer(Graphics g) {
		if (!flushing) {
			return false;
		}
		super.paint(g);
		flushing = false;
		notifyAll();
		return true;
	}
}
