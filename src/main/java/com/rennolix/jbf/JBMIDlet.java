/*
 * Abstract MIDlet that ties the platform lifecycle to `GameStore` and a menu canvas. Subclasses
 * supply four hooks, called when a game starts, pauses, resumes from a menu action or is left.
 * `menuCanvas.inGame` records whether a game is on, which decides what a resume shows.
 */
package com.rennolix.jbf;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.MenuCanvas;

public abstract class JBMIDlet extends MIDlet {

	protected MenuCanvas menuCanvas;
	protected GameCanvasBase gameCanvas;
	
	protected abstract void onStart(final String message);	
	protected abstract void onPause();
	protected abstract void onMenuAction(final String action);
	protected abstract void onExit();

	public void openPauseMenu() {
		// The pause hook runs before the pause screen "P0" is shown.
		onPause();
		menuCanvas.showScreen(GameStore.getInstance().getMenuScreen("P0"), null);
		showMenuCanvas();
	}

	public GameCanvasBase getJbGameCanvas() {
		return gameCanvas;
	}
	
	protected final void startApp() {
		// A resume after pauseApp keeps the running menu canvas, and a game shows its pause menu.
		if (menuCanvas != null) {
			if (menuCanvas.inGame)
				openPauseMenu();
			else
				showMenuCanvas();
			return;
		}
		// This must come first: "load_config_xml" reads JAD attributes through `gameMidlet`. Both
		// commands run synchronously here rather than being queued, so the intro image and config
		// exist before the menu canvas is built.
		GameStore.getInstance().gameMidlet = this;
		
		GameStore.getInstance().processMessage(new AppMessage(this, "si:/res/intro.png"));
		GameStore.getInstance().processMessage(new AppMessage(this,"load_config_xml:"));
		
		menuCanvas = new MenuCanvas();
		Display.getDisplay( this ).setCurrent(menuCanvas);
		new Thread(menuCanvas).start();
	}

	protected final void pauseApp() {
		if (gameCanvas != null)
			onPause();
	}

	protected final void destroyApp(final boolean unconditional) throws MIDletStateChangeException {
		System.err.println("destroyApp");
		menuCanvas.shutdown();
		notifyDestroyed();
	}

	protected final void showMenuCanvas() {
		Display.getDisplay( this ).setCurrent(menuCanvas);
		// Clearing the flag makes the next `startApp` show the menu instead of the pause screen.
		menuCanvas.inGame = false;
	}

	
	protected final void startGameCanvas(final String message) {
		// `onStart` must assign `gameCanvas`; if it leaves it null, a `RuntimeException` is
		// thrown.
		onStart(message);
		
		if (gameCanvas == null)
			throw new RuntimeException("Aloooo jbGameCanvas'i neden set etmedin :)");
		
		gameCanvas.running = true;
		new Thread(gameCanvas).start();
		Display.getDisplay( this ).setCurrent(gameCanvas);
	}

	
	protected final void showGameCanvas(final String message) {
		// The flag is set before the hook runs, so a resume during the hook opens the pause menu.
		menuCanvas.inGame = true;
		onMenuAction(message);		
		Display.getDisplay(this).setCurrent(gameCanvas);
	}
	
}
