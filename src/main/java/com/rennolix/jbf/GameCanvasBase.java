package com.rennolix.jbf;

import javax.microedition.lcdui.game.GameCanvas;

/**
 * A game canvas that runs on its own thread while running is set, with key events delivered.
 */
public abstract class GameCanvasBase extends GameCanvas implements Runnable {

	public boolean running;

	protected GameCanvasBase() {
		super(false);
	}

	/**
	 * MicroEmulator shows the off-screen buffer by calling paint, which a game canvas may
	 * override to draw a frame and flush again; while this is set, such a paint shows the buffer.
	 */
	protected boolean flushing;

	public void flushGraphics() {
		flushing = true;
		super.flushGraphics();
		flushing = false;
	}
}
