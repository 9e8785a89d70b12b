/*
 * Parses /res/menu.xml by plain text search into one MenuItem for each screen element, put into
 * the given table under its name, so a later screen with the same name replaces an earlier one.
 * Each screen's header fields are read first, then its items, whose images are announced to
 * GameStore as "mi:" messages, then its rules with their options. A missing or non-numeric
 * spacing, padding, x or y makes Integer.parseInt throw.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import com.rennolix.jbf.AppMessage;
import com.rennolix.jbf.GameStore;

/**
 * Reads the menu screens from /res/menu.xml into MenuItems, one a screen, keyed by name. A screen
 * holds its name, text, soft-key labels and layout first, then its items and rules.
 */
public final class MenuXmlLoader {

	public MenuXmlLoader(final Hashtable screens) throws IOException {
		final InputStream in = getClass().getResourceAsStream("/res/menu.xml");
		final StringBuffer sb = new StringBuffer();
		int ch;
		while ((ch = in.read()) != -1) {
			// Each byte becomes one char.
			sb.append((char) ch);
		}
		in.close();

		final Vector screenTexts = blocks(sb.toString(), "screen");
		for (int i = 0; i < screenTexts.size(); i++) {
			final String s = (String) screenTexts.elementAt(i);
			int end = s.length();
			if (s.indexOf("<item>") != -1) {
				end = s.indexOf("<item>");
			}
			if (s.indexOf("<rule>") != -1) {
				end = Math.min(end, s.indexOf("<rule>"));
			}
			// Rules also have name and text tags, so the header is cut before the first item or
			// rule to keep extractValue from finding a rule's name as the screen's.
			final String head = s.substring(0, end);

			final MenuItem mi = new MenuItem(HexSheet.extractValue(head, "name"));
			// Text is set only when present, so a screen without it keeps the MenuItem's own
			// value.
			if (HexSheet.extractValue(head, "text") != null) {
				mi.setText(HexSheet.extractValue(head, "text"));
			}
			mi.setLeftLabel(HexSheet.extractValue(head, "left"));
			mi.setRightLabel(HexSheet.extractValue(head, "right"));
			mi.setCenterLabel(HexSheet.extractValue(head, "center"));
			mi.setSpacing(Integer.parseInt(HexSheet.extractValue(head, "spacing")));
			mi.setPadding(Integer.parseInt(HexSheet.extractValue(head, "padding")));
			mi.setAlignment(HexSheet.extractValue(head, "alignment"));

			final Vector items = blocks(s, "item");
			for (int j = 0; j < items.size(); j++) {
				final String item = (String) items.elementAt(j);
				final String image = HexSheet.extractValue(item, "image");
				mi.addItem(new Action(image, Integer.parseInt(HexSheet.extractValue(item, "x")),
						Integer.parseInt(HexSheet.extractValue(item, "y"))));
				GameStore.getInstance().postMessage(new AppMessage(this, "mi:" + image));
			}

			final Vector rules = blocks(s, "rule");
			for (int j = 0; j < rules.size(); j++) {
				final String rule = (String) rules.elementAt(j);
				final Rule r = new Rule(HexSheet.extractValue(rule, "name"));
				r.setText(HexSheet.extractValue(rule, "text"));
				r.setLabel(HexSheet.extractValue(rule, "label"));
				// The placeholder is set only when present, like the screen's text.
				if (HexSheet.extractValue(rule, "placeholder") != null) {
					r.setPlaceholder(HexSheet.extractValue(rule, "placeholder"));
				}
				r.setKey(HexSheet.extractValue(rule, "key"));
				final Vector options = blocks(rule, "option");
				for (int k = 0; k < options.size(); k++) {
					r.addOption((String) options.elementAt(k));
				}
				mi.addRule(r);
			}
			screens.put(mi.getName(), mi);
		}
	}

	/**
	 * The contents of every "<tag>" element of the text, in order.
	 */
	private static Vector blocks(String text, final String tag) {
		final Vector v = new Vector();
		String value;
		while ((value = HexSheet.extractValue(text, tag)) != null) {
			v.addElement(value);
			// Cuts the text just past the closing tag of the element just read: "</" and ">" add 3
			// to the tag's length, so for "rule" the cut skips the 7 characters of "</rule>". Both
			// searches start at the first opening tag, which keeps them in step.
			text = text.substring(text.indexOf("</" + tag + ">", text.indexOf("<" + tag + ">")) + tag.length() + 3);
		}
		return v;
	}
}
