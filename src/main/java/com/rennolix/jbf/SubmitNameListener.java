package com.rennolix.jbf;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import unnamed.TopLabels;

/**
 * Takes the name asked for on the first score submission: stores it, returns to the menu and
 * submits the score from the screen shown there.
 */
public final class SubmitNameListener implements CommandListener {

	private final JBMIDlet midlet;
	private final TextField name;

	public SubmitNameListener(final JBMIDlet midlet, final TextField name) {
		this.midlet = midlet;
		this.name = name;
	}

	public final void commandAction(final Command c, final Displayable d) {
		// Any command on the form saves the name, an empty one included.
		GameStore.getInstance().gameSettings.putAndSave("score:myname", name.getString());
		midlet.showMenuCanvas();
		// The menu is shown before its current screen is read, so TopLabels gets the screen shown
		// there.
		new TopLabels(midlet.menuCanvas.getCurrentScreen()).start();
	}
}
