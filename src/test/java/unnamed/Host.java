package unnamed;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;

/**
 * Starts the game once per test JVM in MicroEmulator's headless host, from the built JAD, and
 * presses its keys through the host.
 */
final class Host {

	/**
	 * Set once; later calls reuse the game already running.
	 */
	static GameMidlet midlet;
	static MenuCanvas menu;

	/**
	 * Synchronized so that two callers cannot both start a host.
	 */
	static synchronized GameMidlet start() {
		if (midlet == null) {
			// The device size fixes the pixel coordinates the tests tap.
			Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320",
					"--propertiesjad", "target/game.jad", "unnamed.GameMidlet"});
			// Returns only after the first menu screen is set, because until then MenuCanvas shows
			// the intro.
			waitFor(new Condition() {
				public boolean holds() {
					return current() instanceof MenuCanvas && ((MenuCanvas) current()).getCurrentScreen() != null;
				}
			});
			midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
			menu = (MenuCanvas) current();
			// links and exits handed to the platform are recorded, and the host keeps running
			final MicroEmulator host = MIDletBridge.getMicroEmulator();
			MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Host.class.getClassLoader(),
					new Class[] {MicroEmulator.class}, new InvocationHandler() {
						public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
							if (m.getName().equals("platformRequest") || m.getName().equals("notifyDestroyed")) {
								platform.addElement(m.getName().equals("platformRequest") ? args[0] : "destroyed");
								// false means the MIDlet need not exit before the platform handles
								// the request.
								return Boolean.FALSE;
							}
							// Every other call goes to the real host unchanged.
							return m.invoke(host, args);
						}
					}));
		}
		return midlet;
	}

	/** What the game handed to the platform: links, and "destroyed" for an exit. */
	static final Vector platform = new Vector();

	static Process stub;

	/** Starts the stand-in server on the port the JAD names, as the README does. */
	static void startStub(final String... args) throws Exception {
		// An earlier stub is stopped first so the port is free.
		stopStub();
		// java, classpath option, classes, source file and port come first, then the caller's
		// arguments.
		final String[] cmd = new String[args.length + 5];
		cmd[0] = System.getProperty("java.home") + "/bin/java";
		cmd[1] = "-cp";
		cmd[2] = "target/classes";
		cmd[3] = "stubs/StubServer.java";
		cmd[4] = "8480";
		System.arraycopy(args, 0, cmd, 5, args.length);
		stub = new ProcessBuilder(cmd).inheritIO().start();
		// Ready once the port accepts a connection.
		waitFor(new Condition() {
			public boolean holds() {
				try {
					new Socket("127.0.0.1", 8480).close();
					return true;
				} catch (Exception e) {
					return false;
				}
			}
		});
	}

	static void stopStub() throws Exception {
		if (stub != null) {
			stub.destroy();
			// Waits for the process to end so the port is released before a later start.
			stub.waitFor();
			stub = null;
		}
	}

	interface Condition {
		boolean holds();
	}

	/** Waits up to twenty seconds for the condition, and fails when it never holds. */
	static void waitFor(final Condition c) {
		// 400 tries of 50 ms make the twenty seconds.
		for (int i = 0; i < 400; i++) {
			if (c.holds()) {
				return;
			}
			sleep(50);
		}
		throw new AssertionError("timed out");
	}

	static void sleep(final long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// An interrupt fails the test instead of being swallowed.
			throw new RuntimeException(e);
		}
	}

	private static DisplayAccess display;

	/** Kept from the start: an exit takes the MIDlet's context from the host, not its display. */
	static DisplayAccess display() {
		if (display == null) {
			display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		}
		return display;
	}

	static Displayable current() {
		return display().getCurrent();
	}

	/**
	 * Presses and releases a key at once, as a short press, then gives the game time to react. The
	 * game loop reads the arrows from the latched key states, once for each press.
	 */
	static void key(final int code) {
		display().keyPressed(code);
		display().keyReleased(code);
		// 250 ms lets the game loop take in the press.
		sleep(250);
	}

	static void tap(final int x, final int y) {
		display().pointerPressed(x, y);
		display().pointerReleased(x, y);
		sleep(150);
	}

	static MenuItem screen() {
		return menu.getCurrentScreen();
	}

	/** Moves the mark down to the visible rule of that name. */
	static void mark(final String name) {
		// Fails after one full pass over the visible rules without a match.
		for (int i = 0; !selected().getName().equals(name); i++) {
			if (i == screen().getVisibleRules().size()) {
				throw new AssertionError(name + " is not shown");
			}
			key(DOWN);
		}
	}

	/** Marks the visible rule of that name and runs it with FIRE. */
	static void choose(final String name) {
		mark(name);
		key(FIRE);
	}

	static Rule selected() {
		// Throws when the index lies past the visible rules.
		return (Rule) screen().getVisibleRules().elementAt(screen().getIndex());
	}

	static void showing(final String screenName) {
		waitFor(new Condition() {
			public boolean holds() {
				// Requires the menu canvas itself to be current, not only a screen of that name.
				return current() == menu && screenName.equals(screen().getName());
			}
		});
	}

	static void showing(final Class c) {
		waitFor(new Condition() {
			public boolean holds() {
				return c.isInstance(current());
			}
		});
	}

	/**
	 * Raw key codes pressed on the host; -6 and -7 are the codes KeyMapper turns into the soft
	 * keys.
	 */
	static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT1 = -6, SOFT2 = -7;
	static final int NUM0 = Canvas.KEY_NUM0;
}
