/*
 * Holds one menu rule: a name, display text, label, placeholder, optional key and a list of option
 * strings with a cursor index. next and previous move the index around the list with wrap-around
 * and return the new option. select jumps to a named option, and current reads the option at the
 * index.
 */
package unnamed;

import java.util.Vector;

public final class Rule {

    private String name;
    private String text;
    private String label = null;
    /**
     * The placeholder defaults to "-" until set.
     */
    private String placeholder = "-";
    private String key;
    private Vector options = new Vector();
    /**
     * The cursor starts at 0, the first option.
     */
    private int index = 0;

    public Rule(String name) {
        this.name = name;

    }

    public final String getName() {
        return name;
    }

    public final String getText() {
        return text;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final String getLabel() {
        return label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public final String getPlaceholder() {
        return placeholder;
    }

    /**
     * A rule with a key is shown only while the game store holds a value for it.
     */
    public final String getKey() {
        return key;
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final void addOption(String option) {
        if (options == null) {
            options = new Vector();
        }

        options.addElement(option);
    }

    /**
     * Moves forward and wraps: with 3 options, index 2 goes to 0. With no options it returns "NA"
     * and leaves the index alone.
     */
    public final String next() {
        if (options == null || options.size() == 0) {
            return "NA";

        } else {
            index++;

            if (index > options.size() - 1) {
                index = 0;
            }
            return (String) options.elementAt(index);
        }
    }

    /**
     * Moves back and wraps: index 0 goes to the last option.
     */
    public final String previous() {
        if (options == null || options.size() == 0) {
            return "NA";
        } else {
            index--;

            if (index < 0) {
                index = options.size() - 1;
            }

            return (String) options.elementAt(index);
        }
    }

    /**
     * Compares with equals, and the first match wins if options repeat. An unknown option leaves
     * the index unchanged.
     */
    public final void select(String option) {
        for (int i = 0; i < options.size(); i++) {
            if (options.elementAt(i).equals(option)) {
                index = i;
                return;
            }
        }
    }

    /**
     * Unlike next and previous, this has no "NA" fallback, so it needs at least one option.
     */
    public final String current() {
        return (String) options.elementAt(index);
    }
}
