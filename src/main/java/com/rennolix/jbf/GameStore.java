/*
 * Runs a single background thread that takes queued command messages and processes them one at a
 * time, pausing 100 ms whenever the queue is empty. The commands load the app config and menu XML,
 * cache images, switch menu screens, start, resume or leave a game, and exit. Image caches, menu
 * screens and two settings stores live here and are shared by the menu, game and network classes.
 * `gameMidlet` must be set before any command that uses it is processed; `JBMIDlet.startApp` sets
 * it and then runs two commands directly on its own thread.
 */
package com.rennolix.jbf;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameConfig2;
import unnamed.MenuItem;
import unnamed.MenuXmlLoader;
import unnamed.Messages;
import unnamed.Rule;
import unnamed.TextUtil;
import unnamed.TopLabels;

public final class GameStore implements Runnable {

	/**
	 * Eager singleton: building it starts the manager thread, so the queue loop is already running
	 * when `getInstance` first returns.
	 */
	private static final GameStore instance = new GameStore();
	/**
	 * Menu screens keyed by screen name, such as "M0" for the main menu and "P0" for the pause
	 * menu; filled on "load_menu_xml".
	 */
	private Hashtable menuScreens = new Hashtable();
	/**
	 * Maps a cache kind to its own `Hashtable`. "si" and "mi" hold `ImageEntry` objects by image
	 * name. "ti" holds rendered text images, keyed by text plus sheet name.
	 */
	private Hashtable caches = new Hashtable();
	private boolean running = true;
	/**
	 * FIFO of pending messages: `postMessage` appends at the end and `run()` takes from index 0.
	 */
	private Vector messageQueue = new Vector();

	/**
	 * Menu rule choices are stored here under keys of the form "screenName-placeholder".
	 */
	public final SettingsStore menuSettings = new SettingsStore("MENU_SETTINGS");
	public final SettingsStore gameSettings = new SettingsStore("GAME_SETTINGS");

	protected JBMIDlet gameMidlet;

	private GameStore() {
		new Thread(this).start();
	}

	public static GameStore getInstance() {
		return instance;
	}

	/**
	 * Returns at once. The command runs later on the manager thread, after every message queued
	 * before it.
	 */
	public final void postMessage(final AppMessage msg) {
		messageQueue.addElement(msg);
	}

	/**
	 * A command has the form "name:arg", so parts[0] is the name and parts[1] the argument. Only
	 * IOException is caught here; any other exception reaches the caller, and on the manager
	 * thread that ends run().
	 */
	public final void processMessage(final AppMessage msg) {
		System.gc();
		final String[] parts = TextUtil.split(msg.getCommand(), ':');

		try {			
			if (parts[0].equals("load_config_xml")) {
				// The config is built from the JAD attributes "p" and "u".
				appConfig = new GameConfig2(
						gameMidlet.getAppProperty("p"),
						gameMidlet.getAppProperty("u"));
				// The JAD's "server" attribute points the version and score checks at another
				// server; without it they keep their own list.
				final String server = gameMidlet.getAppProperty("server");
				if (server != null) {
					// Both classes get the same one-element array, so their server loops try only
					// this server.
					Messages.serverUrls = TopLabels.serverUrls = new String[] {server};
				}
			} else if (parts[0].equals("load_menu_xml")) {
				new MenuXmlLoader(menuScreens);
				
				// For every screen, each rule without fixed text is selectable and persisted. A
				// stored value reselects that rule; otherwise the rule's current choice is stored
				// as its default. All new defaults are written by the single save() after the
				// loop.
				for ( Enumeration e = menuScreens.keys(); e.hasMoreElements(); ) {
					Object key = e.nextElement();
					
					final MenuItem mi = (MenuItem) menuScreens.get(key);
					
					for (int i=0; i < mi.getRules().size(); i++) {
						final Rule r = (Rule) mi.getRules().elementAt(i);
						
						if (r.getText() == null) {
							final String settingsKey = mi.getName() + "-" + r.getPlaceholder();
							final String value = menuSettings.get(settingsKey);
							if (value != null)
								r.select(value);
							else
								menuSettings.put(settingsKey, r.current());
						}
					}
				}
				
				menuSettings.save();
				// `isMenuLoaded` turns true only after the menu settings have been saved.
				menuLoaded = true;
			}
			else if (parts[0].equals("si") || parts[0].equals("mi")) {
				// For "si:/res/intro.png", the cache kind is "si" and the name is
				// "/res/intro.png".
				final String name = parts[1]; // image name
				Hashtable t = (Hashtable) caches.get(parts[0]);
				if (t == null) {
					t = new Hashtable();
					caches.put(parts[0], t);
				}

				Object o = t.get(name);
				// The entry is cached before `load()` runs, so a later command for the same name
				// does not load it again.
				if (o == null) {
					// not in the cache yet
					ImageEntry e = new ImageEntry(name);
					t.put(name, e);
					e.load();
				}
			}
			else if (parts[0].equals("clearti")) {
				// Drops every rendered text image; `getTextImage` renders each one again on its
				// next use.
				Hashtable t = (Hashtable) caches.get("ti");
				t.clear();
			}
			else if (parts[0].equals("VN")) {				
				// "VN:name" shows the named screen, then queues clearing the text images.
				gameMidlet.menuCanvas.showScreen((MenuItem) menuScreens.get(parts[1]), null);
				postMessage(new AppMessage(this, "clearti"));
			}
			else if (parts[0].equals("CHECK")) {
				final MenuItem n = (MenuItem) menuScreens.get(parts[1]);
				
				gameMidlet.menuCanvas.showScreen(n, "check:start");
				postMessage(new AppMessage(this, "clearti"));
				
				new Messages(n).start();
			}
			else if (parts[0].equals("GO")) {				
				// "GO:download" opens the update URL and "GO:related" the info URL. Any argument
				// then exits the app through a queued "EG:".
				if (parts[1].equals("download")) {
					gameMidlet.platformRequest(Messages.updateVersion);
				}
				else if (parts[1].equals("related")) {
					gameMidlet.platformRequest(Messages.updateInfo);
				}
				
				postMessage(new AppMessage(this, "EG:"));				
			}
			else if (parts[0].equals("MG")) {
				// The URL carries the config's versions, game id, name and base path as query
				// parameters.
				final String url = 
					"http://games.example/?vj=" + appConfig.getJbfVersion() +
					"&vc=" + appConfig.getCoreVersion() +
					"&vg=" + appConfig.getGameVersion() +
					"&id=" + appConfig.getGameId() +
					"&p=" + appConfig.getName() +
					"&u=" + appConfig.getBasePath();
				
				gameMidlet.platformRequest(url);
				postMessage(new AppMessage(this, "EG:"));
			}
			else if (parts[0].equals("TOP")) {
				final MenuItem n = (MenuItem) menuScreens.get(parts[1]);
				
				gameMidlet.menuCanvas.showScreen(n, "top:start");
				postMessage(new AppMessage(this, "clearti"));				
			}
			else if (parts[0].equals("SUBMIT")) {
				// With no stored player name, a form asks for one and `SubmitNameListener` takes
				// it from there. Otherwise the score is sent at once on a `TopLabels` thread for
				// the current screen.
				if (gameSettings.get("score:myname") == null) {
					final JBMIDlet midlet = gameMidlet;

					final Form f = new Form("Enter your name");
					final TextField t = new TextField("Name", "", 32, 0);
					f.append(t);
					f.addCommand(new Command("SUBMIT", "Submit", Command.OK, 0));
					f.setCommandListener(new SubmitNameListener(midlet, t));

					Display.getDisplay(midlet).setCurrent(f);
				} else {
					new TopLabels(gameMidlet.menuCanvas.getCurrentScreen()).start();
				}
				
				postMessage(new AppMessage(this, "clearti"));				
			}
			else if (parts[0].equals("RG")) {
				// "RG" resumes the game already running. It releases the menu's "si" and "mi"
				// images, clears the text images and collects garbage. It then shows the game
				// canvas and passes `parts[1]` on as the menu action.
				gameMidlet.menuCanvas.inGame = true;

				for (Enumeration e = ((Hashtable) caches.get("si")).elements(); e.hasMoreElements();) {
					final ImageEntry entry = (ImageEntry) e.nextElement();
					entry.release();
				}
				for (Enumeration e = ((Hashtable) caches.get("mi")).elements(); e.hasMoreElements();) {
					final ImageEntry entry = (ImageEntry) e.nextElement();
					entry.release();
				}
				((Hashtable) caches.get("ti")).clear();

				System.gc();

				try {
					Thread.sleep( 500 );
				} catch (Exception e) {}

				gameMidlet.showGameCanvas(parts[1]);
			}
			else if (parts[0].equals("MM")) {
				// "MM" shows main menu "M0" and lets the subclass clean up in `onExit`. It then
				// stops the game canvas loop and drops the canvas.
				gameMidlet.menuCanvas.showScreen((MenuItem) menuScreens.get("M0"), null);
				gameMidlet.onExit();
				
				gameMidlet.gameCanvas.running = false;
				gameMidlet.gameCanvas = null;
				
				postMessage(new AppMessage(this, "clearti"));				
			}
			else if (parts[0].equals("SG")) {
				// A start command while a game is already on is ignored, so a repeated "SG" cannot
				// start a second game canvas.
				if (gameMidlet.menuCanvas.inGame)
					return;

				gameMidlet.menuCanvas.inGame = true;
				
				for (Enumeration e = ((Hashtable) caches.get("si")).elements(); e.hasMoreElements();) {
					ImageEntry entry = (ImageEntry) e.nextElement();
					entry.release();
				}
				for (Enumeration e = ((Hashtable) caches.get("mi")).elements(); e.hasMoreElements();) {
					ImageEntry entry = (ImageEntry) e.nextElement();
					entry.release();
				}
				((Hashtable) caches.get("ti")).clear();

				System.gc();

				try {
					Thread.sleep( 250 );
				} catch (Exception e) {}

				// `parts[1]` becomes the message for `onStart`, for example "start" or "continue".
				gameMidlet.startGameCanvas(parts[1]);
			}
			else if (parts[0].equals("EG")) {
				try {
					// "EG" ends the app through `destroyApp(true)`.
					gameMidlet.destroyApp(true);					
				}
				catch(MIDletStateChangeException ex) {
					ex.printStackTrace();
				}
			}
			else if (parts[0].equals("ED")) {
				// Queued in this order, so the game is torn down by "MM" before "EG" destroys the
				// app.
				postMessage(new AppMessage(this, "MM:"));
				postMessage(new AppMessage(this, "EG:"));				
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Takes a name such as "si:/res/intro.png" and returns null if that kind or entry is not
	 * cached. If the entry's image was released, it is reloaded synchronously on the caller's
	 * thread.
	 */
	public final Image getImage(final String name) {
		final String[] parts = TextUtil.split(name, ':');

		final Hashtable cache = (Hashtable) caches.get(parts[0]);
		if (cache == null) {
			return null;
		}

		final ImageEntry e = (ImageEntry) cache.get(parts[1]);
		if (e == null) {
			return null;
		}

		Image img = e.getImage();
		if (img == null) {
			e.load();
			img = e.getImage();
		}

		return img;
	}

	/**
	 * The cache key is the text joined to the sheet name, e.g. "YES" + "font-oyun". On a miss the
	 * config's sheet renders the text, so `appConfig` must already be loaded.
	 */
	public final Image getTextImage(final String text, final String sheetName) {
		Hashtable ti = (Hashtable) caches.get("ti");
		if (ti == null) {
			ti = new Hashtable();
			caches.put("ti", ti);
		}

		Image img = (Image) ti.get(text + sheetName);
		if (img == null) {
			img = appConfig.getSheet(sheetName).renderText(text);
			((Hashtable) caches.get("ti")).put(text + sheetName, img);
		}
		return img;
	}

	public final MenuItem getMenuScreen(final String name) {
		return (MenuItem) menuScreens.get(name);
	}

	// manager thread
	public final void run() {
		// Drains the whole queue before each sleep. `running` stays true in this class, so the
		// loop ends only if `processMessage` throws.
		while (running) {
			while (messageQueue.size() > 0) {
				final AppMessage msg = (AppMessage) messageQueue.elementAt(0);
				messageQueue.removeElementAt(0);

				processMessage(msg);
			}
			
			try {
				Thread.sleep(100);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Uses the same "screenName-placeholder" key as the menu load. The whole settings store is
	 * rewritten on each call.
	 */
	public final void saveMenuItemValue(final MenuItem source, final Rule r, final String value) {
		final String settingsKey =(source.getName() + "-" + r.getPlaceholder());
		menuSettings.putAndSave(settingsKey, value);
	}

	private GameConfig2 appConfig;

	public final GameConfig2 getAppConfig() {
		return appConfig;
	}
	
	private boolean menuLoaded = false;
	
	public final boolean isMenuLoaded() {
		return menuLoaded;
	}
}
