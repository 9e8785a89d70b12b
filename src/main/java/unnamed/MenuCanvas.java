/*
 * Draws the menu and turns keys and taps into commands for GameStore. Its run method, on its own
 * thread, shows the intro, asks GameStore to load the menu, polls every 100 ms until it is loaded,
 * then shows screen M0 and repaints every 100 ms until shutdown is called. showScreen swaps in the
 * current MenuItem, paint draws it and records where each rule row lies, and pointerPressed reads
 * those rows back. Running a rule posts the rule's name, such as "VN:M0", to GameStore as an
 * AppMessage.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennolix.jbf.AppMessage;
import com.rennolix.jbf.GameStore;

/**
 * Shows the intro while the menu loads, then the menu screens: their images, their text (lines
 * split at ';'), their visible rules with the selected one marked, and the soft-key labels.
 */
public final class MenuCanvas extends Canvas implements Runnable {

	public boolean inGame;

	/**
	 * Null until the menu has loaded, and paint shows the intro while it is.
	 */
	private MenuItem screen;
	private boolean running = true;
	// where each visible rule was drawn, for taps
	private int[] ruleTops = new int[0];
	/**
	 * The height of the last rule row drawn, which pointerPressed uses for every row.
	 */
	private int ruleHeight;

	public MenuCanvas() {
		setFullScreenMode(true);
	}

	/**
	 * Shows a screen with its rules filtered by the status, e.g. "check:start"; null filters by
	 * the stored keys.
	 */
	public final void showScreen(final MenuItem screen, final String status) {
		// The rules are filtered before the screen is set, so a paint never sees the new screen
		// with its old set of visible rules.
		screen.filterRules(status);
		this.screen = screen;
		repaint();
	}

	public final MenuItem getCurrentScreen() {
		return screen;
	}

	public final void shutdown() {
		running = false;
	}

	public final void run() {
		repaint();
		// This first repaint comes before the load message, so the intro shows while the menu
		// loads.
		GameStore.getInstance().postMessage(new AppMessage(this, "load_menu_xml:"));
		while (!GameStore.getInstance().isMenuLoaded()) {
			pause();
		}
		showScreen(GameStore.getInstance().getMenuScreen("M0"), null);
		while (running) {
			repaint();
			pause();
		}
	}

	private static void pause() {
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}
	}

	private static Image text(final String text) {
		return GameStore.getInstance().getTextImage(text, "font-oyun");
	}

	protected final void paint(final Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		// The screen is read once, so a showScreen from another thread during this paint cannot
		// mix two screens in one frame.
		final MenuItem s = screen;
		if (s == null) {
			final Image intro = GameStore.getInstance().getImage("si:/res/intro.png");
			if (intro != null) {
				g.drawImage(intro, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
			}
			return;
		}
		final Vector items = s.getItems();
		for (int i = 0; i < items.size(); i++) {
			final Action a = (Action) items.elementAt(i);
			final Image img = GameStore.getInstance().getImage("mi:" + a.getImage());
			if (img != null) {
				g.drawImage(img, a.getX(), a.getY(), Graphics.TOP | Graphics.LEFT);
			}
		}

		// Any alignment other than "center", null included, draws at the left padding.
		final boolean centred = "center".equals(s.getAlignment());
		final int x = centred ? getWidth() / 2 : s.getPadding();
		final int anchor = Graphics.TOP | (centred ? Graphics.HCENTER : Graphics.LEFT);
		int y = s.getPadding();
		final String[] lines = TextUtil.split(s.getText(), ';');
		for (int i = 0; i < lines.length; i++) {
			final Image line = text(lines[i]);
			g.drawImage(line, x, y, anchor);
			y += line.getHeight() + s.getSpacing();
		}

		final Vector rules = s.getVisibleRules();
		final int[] tops = new int[rules.size()];
		// An extra spacing separates the text from the first rule.
		y += s.getSpacing();
		for (int i = 0; i < rules.size(); i++) {
			final Rule r = (Rule) rules.elementAt(i);
			// A rule with fixed text shows that text, and a settings rule shows its label and
			// current value, such as "label: MEDIUM".
			final Image line = text(r.getText() != null ? r.getText() : r.getLabel() + ": " + r.current());
			ruleHeight = line.getHeight() + s.getSpacing();
			if (i == s.getIndex()) {
				g.setColor(0x3060c0);
				// The band starts half a spacing above the text, so with a 13-pixel line and
				// spacing 6 a row is 19 high and reaches from 3 above the text to 3 below it.
				g.fillRect(0, y - s.getSpacing() / 2, getWidth(), ruleHeight);
			}
			g.drawImage(line, x, y, anchor);
			tops[i] = y - s.getSpacing() / 2;
			y += ruleHeight;
		}
		// The array is replaced whole, so a tap never reads a half-filled one; until the first
		// paint it is empty and taps do nothing.
		ruleTops = tops;

		if (s.getLeftLabel() != null) {
			g.drawImage(text(s.getLeftLabel()), 2, getHeight() - 2, Graphics.BOTTOM | Graphics.LEFT);
		}
		if (s.getCenterLabel() != null) {
			g.drawImage(text(s.getCenterLabel()), getWidth() / 2, getHeight() - 2, Graphics.BOTTOM | Graphics.HCENTER);
		}
		if (s.getRightLabel() != null) {
			g.drawImage(text(s.getRightLabel()), getWidth() - 2, getHeight() - 2, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	private Rule selected() {
		final Vector rules = screen.getVisibleRules();
		// Null when the index lies past the visible rules, for example on a screen that shows
		// none.
		return screen.getIndex() < rules.size() ? (Rule) rules.elementAt(screen.getIndex()) : null;
	}

	private void run(final Rule r) {
		if (r != null) {
			GameStore.getInstance().postMessage(new AppMessage(this, r.getName()));
		}
	}

	/**
	 * Up and down move the selection, left and right change a setting and store it, FIRE or the
	 * left soft key runs the selected rule.
	 */
	protected final void keyPressed(final int keyCode) {
		if (screen == null) {
			return;
		}
		final Rule r = selected();
		// The left soft key counts as FIRE, and every other key goes by its game action.
		final int action = KeyMapper.getInstance().translate(keyCode) == -201 ? FIRE : getGameAction(keyCode);
		if (action == UP) {
			screen.previous();
		} else if (action == DOWN) {
			screen.next();
		} else if ((action == LEFT || action == RIGHT) && r != null && r.getText() == null) {
			GameStore.getInstance().saveMenuItemValue(screen, r, action == LEFT ? r.previous() : r.next());
		} else if (action == FIRE) {
			run(r);
		}
		repaint();
	}

	/**
	 * A tap on a rule selects and runs it.
	 */
	protected final void pointerPressed(final int x, final int y) {
		final int[] tops = ruleTops;
		for (int i = 0; screen != null && i < tops.length; i++) {
			if (y >= tops[i] && y < tops[i] + ruleHeight) {
				// Steps the selection with next until it reaches the tapped row, so the rule that
				// runs is the one under the finger.
				while (screen.getIndex() != i) {
					screen.next();
				}
				run(selected());
			}
		}
	}
}
