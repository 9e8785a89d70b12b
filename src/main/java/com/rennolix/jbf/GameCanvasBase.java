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
}
