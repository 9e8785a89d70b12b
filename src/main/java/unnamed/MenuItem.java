/*
 * Holds one menu's display settings, its actions and its rules, and narrows the rules to those
 * visible for a given status. filterRules is the central step: it rebuilds visibleRules from
 * rules, may replace text with a status message or a score listing read from GameStore settings,
 * and pulls the selection index back into range. next and previous then move that index through
 * the visible list with wrap-around, so filterRules should run again whenever rules or the status
 * change.
 */
package unnamed;

import java.util.Vector;

import com.rennolix.jbf.GameStore;

public final class MenuItem
{
	private String name;
	private String text = "";
	/**
	 * Action objects in the order addItem received them; getItems hands out this same Vector, so
	 * changes made through it show up here.
	 */
	private Vector items = new Vector();
	private int spacing = 5;
	private int width = 5;
	private int height = 5;
	private int padding = 5;
	private int limit = 50;
	private String alignment = "left";
	/**
	 * Every Rule ever added; visibleRules below is the subset chosen by the last filterRules call.
	 */
	private Vector rules = new Vector();
	private Vector visibleRules = new Vector();
	/**
	 * Selected position within visibleRules, moved by next and previous.
	 */
	private int index = 0;
	private String leftLabel;
	private String rightLabel;
	private String centerLabel;

	public MenuItem(String name)
	{
		this.name = name;
	}

	public final String getName()
	{
		return name;
	}

	public final String getText()
	{
		return text;
	}

	public final void setText(String text)
	{
		this.text = text;
	}

	public final Vector getItems()
	{
		return items;
	}

	public final void addItem(Action item)
	{
		items.addElement(item);
	}

	public final int getSpacing()
	{
		return spacing;
	}

	public final void setSpacing(int spacing)
	{
		this.spacing = spacing;
	}

	public final int getWidth()
	{
		return width;
	}

	public final void setWidth(int width)
	{
		this.width = width;
	}

	public final int getHeight()
	{
		return height;
	}

	public final void setHeight(int height)
	{
		this.height = height;
	}

	public final int getPadding()
	{
		return padding;
	}

	public final void setPadding(int padding)
	{
		this.padding = padding;
	}

	public final int getLimit()
	{
		return limit;
	}

	public final void setLimit(int limit)
	{
		this.limit = limit;
	}

	public final String getAlignment()
	{
		return alignment;
	}

	public final void setAlignment(String alignment)
	{
		this.alignment = alignment;
	}

	public final void addRule(Rule rule)
	{
		rules.addElement(rule);
	}

	public final Vector getRules()
	{
		return rules;
	}

	public final Vector getVisibleRules()
	{
		return visibleRules;
	}

	public final void filterRules(String status)
	{
		// Emptied first so no rule carries over from an earlier status.
		visibleRules.removeAllElements();
		if (status != null)
		{
			// check:start, check:success:N, check:error and top:error all keep only rules named
			// VN:M0, every such rule in list order, and swap text for a fixed message.
			if(status.equals("check:start"))
			{
	
				for (int i = 0; i < rules.size(); i++)
				{
					Rule rule = (Rule) rules.elementAt(i);
					if (rule.getName() != null && rule.getName().equals("VN:M0"))
					{
						visibleRules.addElement(rule);
						continue;
					}
				}
				this.text = Messages.checkStart;
			}
			else if(status.equals("check:success:A"))
			{
	
				for (int i = 0; i < rules.size(); i++)
				{
					Rule rule = (Rule) rules.elementAt(i);
					visibleRules.addElement(rule);
				}
				this.text = Messages.checkSuccessA;			
			}		
			else if(status.equals("check:success:Y"))
			{
	
				// check:success:Y also keeps rules named GO:download, mixed with VN:M0 rules in
				// their original order.
				for (int i = 0; i < rules.size(); i++)
				{
					Rule rule = (Rule) rules.elementAt(i);
					if (rule.getName() != null && (rule.getName().equals("VN:M0") || rule.getName().equals("GO:download")))
					{
						visibleRules.addElement(rule);
						continue;
					}
				}
				this.text = Messages.checkSuccessY;			
			}		
			else if(status.equals("check:success:N"))
			{
	
				for (int i = 0; i < rules.size(); i++)
				{
					Rule rule = (Rule) rules.elementAt(i);
					if (rule.getName() != null && rule.getName().equals("VN:M0"))
					{
						visibleRules.addElement(rule);
						continue;
					}
				}
				this.text = Messages.checkSuccessN;			
			}
			else if(status.equals("check:error"))
			{
	
				for (int i = 0; i < rules.size(); i++)
				{
					Rule rule = (Rule) rules.elementAt(i);
					if (rule.getName() != null && rule.getName().equals("VN:M0"))
					{
						visibleRules.addElement(rule);
						continue;
					}
				}
				this.text = Messages.checkError;			
			}
			else if(status.equals("top:start"))
			{
	
				for (int i = 0; i < rules.size(); i++)
				{
					Rule rule = (Rule) rules.elementAt(i);
					visibleRules.addElement(rule);
				}
				// Builds a ';'-separated listing: the title, then last and best score entries only
				// when GameStore holds them, then an empty segment, then the stored top scores.
				// Example: mylast 120, no mytop, only score:top1 set to X gives title;<last label>
				// : 120;;X.
				String topText = TopLabels.topTitle;
	
				String myLast = GameStore.getInstance().gameSettings.get("score:mylast");
				String myTop = GameStore.getInstance().gameSettings.get("score:mytop");
	
				if (myLast != null)
				{
					topText += ";" + TopLabels.lastScoreLabel + " : " + myLast;
				}
				if (myTop != null)
				{
					topText += ";" + TopLabels.topScoreLabel + " : " + myTop;
				}
	
				topText += ";";
				// Missing slots are skipped, so an absent score:top3 leaves no empty segment
				// between top2 and top4.
				for (int j = 1; j <= 10; j++)
				{
					String score = GameStore.getInstance().gameSettings.get("score:top" + j);
					if (score != null)
					{
						topText += ";" + score;
					}
				}
	
				this.text = topText;
			}
			else if(status.equals("top:error"))
			{
	
				for (int i = 0; i < rules.size(); i++)
				{
					Rule rule = (Rule) rules.elementAt(i);
					if (rule.getName() != null && rule.getName().equals("VN:M0"))
					{
						visibleRules.addElement(rule);
						continue;
					}
				}
				this.text = TopLabels.errorText;			
			}
			else if(status.equals("top:success"))
			{
	
				for (int i = 0; i < rules.size(); i++)
				{
					Rule rule = (Rule) rules.elementAt(i);
					if (rule.getName() != null && rule.getName().equals("VN:M0"))
					{
						visibleRules.addElement(rule);
						continue;
					}
				}
				// top:success shows only VN:M0 rules but builds the same score listing as
				// top:start.
				String topText = TopLabels.topTitle;
	
				String myLast = GameStore.getInstance().gameSettings.get("score:mylast");
				String myTop = GameStore.getInstance().gameSettings.get("score:mytop");
	
				if (myLast != null)
				{
					topText += ";" + TopLabels.lastScoreLabel + " : " + myLast;
				}
				if (myTop != null)
				{
					topText += ";" + TopLabels.topScoreLabel + " : " + myTop;
				}
	
				topText += ";";
				for (int j = 1; j <= 10; j++)
				{
					String score = GameStore.getInstance().gameSettings.get("score:top" + j);
					if (score != null)
					{
						topText += ";" + score;
					}
				}
	
				this.text = topText;
			}

			else
			{
				// Any other status shows every rule and leaves text as it was.
				for (int i = 0; i < rules.size(); i++)
				{
					Rule rule = (Rule) rules.elementAt(i);
					visibleRules.addElement(rule);
				}
			}
		}
		else
			// filter store
		{
			// With no status, a rule without a key is shown, and a keyed rule is shown only when
			// GameStore settings hold a value for that key.
			for (int i = 0; i < rules.size(); i++)
			{
				Rule rule = (Rule) rules.elementAt(i);
				if (rule.getKey() == null)
				{
					visibleRules.addElement(rule);
					continue;
				}
				else
				{
					String value = GameStore.getInstance().gameSettings.get(rule.getKey());
					if (value != null)
					{
						visibleRules.addElement(rule);
						continue;
					}
				}
			}
		}

		// The list may have shrunk; an index past its end goes back to 0. An empty list gives a
		// bound of -1, so index becomes 0.
		if (index > visibleRules.size() - 1)
		{
			index = 0;
		}
	}

	public final int next()
	{
		// Returns 0 without moving when no rules were added at all.
		if (rules.size() == 0)
		{
			return 0;
		}
		index++;
		// Wraps forward: with three visible rules, index 2 becomes 3 and then 0.
		if (index > visibleRules.size() - 1)
		{
			index = 0;
		}
		return index;
	}

	public final int previous()
	{
		if (rules.size() == 0)
		{
			return 0;
		}
		index--;
		// Wraps backward: from 0 it goes to the last visible position, 2 for three rules.
		if (index < 0)
		{
			index = visibleRules.size() - 1;
		}
		return index;
	}

	public final int getIndex()
	{
		return index;
	}

	public final String getLeftLabel()
	{
		return leftLabel;
	}

	public final void setLeftLabel(String leftLabel)
	{
		this.leftLabel = leftLabel;
	}

	public final String getRightLabel()
	{
		return rightLabel;
	}

	public final void setRightLabel(String rightLabel)
	{
		this.rightLabel = rightLabel;
	}

	public final String getCenterLabel()
	{
		return centerLabel;
	}

	public final void setCenterLabel(String centerLabel)
	{
		this.centerLabel = centerLabel;
	}
}
