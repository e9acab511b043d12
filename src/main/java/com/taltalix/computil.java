/*
 * Builds localized Swing components and manages their keyboard bindings, teardown and layout
 * direction. Text for buttons, labels, check boxes and radio buttons comes from the shared
 * m_String translator by key. Translations can be shortened with an ellipsis when they grow too
 * wide relative to the key's own rendered width. Keyboard helpers bind the ENTER release or ESCAPE
 * keystrokes to small shared actions. Teardown helpers walk a component tree to drop bindings,
 * tool tips and UI delegates, and remove children. Default orientation is read once from the
 * application context and cached in a static field until reset.
 */
package com.taltalix;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.resources.MessageKey;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.FocusManager;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.table.JTableHeader;
import javax.swing.text.JTextComponent;

/*
 * 	Shared helper methods used by almost all the components, so that
 * 	they are implemented here once instead of inside every component.
 */

public final class computil
{
	/**
	 * Evaluated on every call, so a language change in the registered context takes effect for
	 * components built afterwards; a result of DO_NOT_TRUNCATE makes every caller skip truncation.
	 */
	private static double getDefaultI18nTruncationFactor()
	{
		// Some additional space is required to display the truncated
    		// string, including the ellipsis string (...). Chinese text
    		// is not truncated.

		return (isChineseLanguage() ? DO_NOT_TRUNCATE : 1.4 );
	}

    /**
     * Returns true only for the two language codes below; with no registered context, or a null
     * language, the result is false.
     */
    private static boolean isChineseLanguage()
    {
	ApplicationContext appContext = ApplicationContext.Registry.lookup();
	String lang = (appContext == null) ? null : appContext.getLanguage();
	return ("cht".equals(lang) || "chx".equals(lang));
    }

	/**
	 * Shared translator used for every lookup here: getString gives display text for a key, and
	 * getMnemonic gives the mnemonic char, with '\0' meaning the key has none.
	 */
	public static milstring m_String = milstring.getInstance();

	/**
	 * Clicks a fixed button when one was supplied; otherwise it clicks the event source, but only
	 * if that source is a JButton, and does nothing for any other source.
	 */
	public static class ClickButtonAction extends AbstractAction
	{
		private JButton im_button;

		public ClickButtonAction()
		{
		}

		public ClickButtonAction(JButton button)
		{
			im_button = button;
		}

		/**
		 * A bound button takes priority, so an action bound on some other component still clicks
		 * that button rather than the event source.
		 */
		public void actionPerformed(ActionEvent e)
		{
			// A button was pressed.
			if (im_button != null)
			{
				im_button.doClick();
				return;
			}

			Object obj = e.getSource();
			if (obj instanceof JButton)
				((JButton)obj).doClick();
		}
	}

	/** public static void makeButtonDefault()
	 *
	 *  Sets or clears the default state of a SierraButton and repaints it.
	 */
	public static void makeButtonDefault(JButton button, boolean defaultButton)
	{
		// Buttons of any other class are left untouched, so no default state is set or cleared for
		// them.
		if (button instanceof SierraButton)
		{
			((SierraButton)button).makeButtonDefault(defaultButton);
			button.repaint(); // repaint the button when default property changes
		}
	}

	/**
	 * Action map key used to click a button when ENTER is released.
	 */
	public static final String BUTTON_PRESS = "$button_press";

	public static JButton getJButton(String sKey,
										String sCommand,
										double factor,
										boolean bClickOnEnter,
										boolean showText)
	{
		return getJButton(sKey, null, sCommand, factor, bClickOnEnter, showText, true);
	}

	/**
	 * Central factory behind the getJButton overloads. The tool tip always gets the full
	 * translation, even when the visible text was shortened, and a mnemonic is set only when text
	 * is shown. With showText false, the key supplies only the tool tip, and the icon is used when
	 * one is given.
	 */
	public static JButton getJButton(String sKey,
										Icon icon,
										String sCommand,
										double factor,
										boolean bClickOnEnter,
										boolean showText,
										boolean useRoundedEdge)
	{
		SierraButton button = new SierraButton(useRoundedEdge);
		if(showText)
		{
			// A factor of zero or less shows the translation whole; a positive factor allows up to
			// factor times the key's own width before truncation.
			if(factor > 0.0)
			{
				// A translation equal to its key is never truncated, since its width would already
				// match the allowed base width at any factor of 1 or more.
				String i18nText = m_String.getString(sKey);
				if(!i18nText.equals(sKey))
		    			i18nText = truncI18nString(sKey, i18nText, factor, button.getFont());

				button.setText(i18nText);
			}
			else
		    	{
				button.setText(m_String.getString(sKey));
		    	}
		}
		else
		{
			// In case we have an Icon button, then we need to add it over here.
			if (icon != null)
				button.setIcon(icon);
		}

		button.setToolTipText(m_String.getString(sKey));
		char cMnemonic = m_String.getMnemonic(sKey);
		if (cMnemonic != '\0' && showText)
		{
			button.setMnemonic(cMnemonic);
			// Under the web skin the button is also flagged through setSWMnemonic, on top of the
			// standard mnemonic.
			if( AppContext.isWebSkin() )
			{
				button.setSWMnemonic(true);
			}
		}
		
		// Null and empty commands both leave the button's default action command in place.
		if (sCommand != null && !sCommand.equals(""))
			button.setActionCommand(sCommand);

		if (bClickOnEnter)
		{
			// The keystroke fires on release (the final true), so holding ENTER does not click
			// repeatedly.
			button.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), BUTTON_PRESS);
			button.getActionMap().put(BUTTON_PRESS, new ClickButtonAction(button));
		}
		return button;
	}

	public static JButton getJButton(String sKey, String sCommand, double factor, boolean bClickOnEnter)
	{
		return getJButton(sKey, sCommand, factor, bClickOnEnter, true);
	}

	public static JButton getJButton(String sKey, String sCommand)
	{
		// The two-argument form uses the default factor, so its text may be truncated unless the
		// language is Chinese.
		return getJButton(sKey, sCommand, getDefaultI18nTruncationFactor(), false);
	}

	public static JButton getJButton(String sKey, String sCommand, double factor)
	{
		return getJButton(sKey, sCommand, factor, false);
	}

	public static JButton getJButton(String sKey, String sCommand, boolean bClickOnEnter)
	{
		return getJButton(sKey, sCommand, getDefaultI18nTruncationFactor(), bClickOnEnter);
	}

	public static JButton getJButton(String sKey, boolean bClickOnEnter)
	{
		return getJButton(sKey, null, getDefaultI18nTruncationFactor(), bClickOnEnter);
	}

    public static JButton getJButton(String sKey, double factor, boolean bClickOnEnter)
	{
		return getJButton(sKey, null, factor, bClickOnEnter);
	}

	public static JButton getJButton(String sKey, double factor)
	{
		return getJButton(sKey, null, factor, false);
	}

	public static JButton getJButton(String sKey)
	{
		return getJButton(sKey, null, getDefaultI18nTruncationFactor(), false);
	}

	/**
	 * Builds a button as getJButton does: buttonBuilder().forKey(key).withoutTruncation().build().
	 */
	public static ButtonBuilder buttonBuilder()
	{
		return new ButtonBuilder();
	}

	/**
	 * Collects options and then delegates to getJButton; the command is always null and ENTER
	 * clicking is always off for buttons made here.
	 */
	public static class ButtonBuilder
	{
		/**
		 * An empty key is used if forKey is never called before build.
		 */
		private String m_sKey = "";
		private String m_sCommand = null;
		/**
		 * Read once, when the builder is constructed, so a later language change does not affect a
		 * builder that already exists.
		 */
		private double m_dFactor = getDefaultI18nTruncationFactor();

		private ButtonBuilder()
		{
		}

		/** The text of the button, with its mnemonic marked by '&'. */
		public ButtonBuilder forKey(MessageKey key)
		{
			// The English text of the message key is the lookup key, so truncation widths are
			// measured against that English text.
			m_sKey = key.english();
			return this;
		}

		/** The translated text is shown whole, however long. */
		public ButtonBuilder withoutTruncation()
		{
			// Equal to DO_NOT_TRUNCATE; any factor of zero or less disables shortening in
			// getJButton.
			m_dFactor = 0.0;
			return this;
		}

		public JButton build()
		{
			return getJButton(m_sKey, m_sCommand, m_dFactor, false);
		}
	}

	/**
	 * In right-to-left layouts the two image names swap, so "left" means backwards in reading
	 * order; getRightArrow mirrors this.
	 */
	public static ImageIcon getLeftArrow()
	{
		return ( new ImageIcon( SierraImage.getInstance().getImage(
			0, getDefaultComponentOrientation().isLeftToRight() ?
										"tbarrowleft.png" : "tbarrowright.png")  ) );
	}

	public static ImageIcon getRightArrow()
	{
	    return ( new ImageIcon( SierraImage.getInstance().getImage(
		0, getDefaultComponentOrientation().isLeftToRight() ?
					"tbarrowright.png" : "tbarrowleft.png")  ) );
	}

	/**
	 * Retexts an existing button. A null button is ignored. When args are given, the text is
	 * formatted from them, has its mnemonic marker stripped, and is never truncated, so the factor
	 * only matters when args is null.
	 */
	public static void changeJButton(JButton btn,
										String sKey,
										Object[] args,
										String sCommand,
										double factor)
	{
		if (btn == null)
			return;

		String i18nText;
		if (args != null){
			i18nText = milstring.removeMnemonicIndicator(m_String.format(sKey, args));			
		}else{
			i18nText = m_String.getString(sKey);
		}
		if(factor > 0.0 && args==null)
		{
			String s = i18nText;

			// As in getJButton, a translation equal to its key is left whole.
			if(!s.equals(sKey))
					s = truncI18nString(sKey, i18nText, factor, btn.getFont());
			btn.setText(s);
		}
		else
		{
			btn.setText(i18nText);
		}
		// The tool tip always carries the full, untruncated text.
		btn.setToolTipText(i18nText);
		char cMnemonic = m_String.getMnemonic(sKey);
		if (cMnemonic != '\0')
		{
			btn.setMnemonic(cMnemonic);
			// Under the web skin the button must be a SierraButton, because it is cast without a
			// check.
			if( AppContext.isWebSkin() )
			{
				((SierraButton)btn).setSWMnemonic(true);
			}
		}

		if (sCommand != null && !sCommand.equals(""))
		btn.setActionCommand(sCommand);
	}
	public static void changeJButton(JButton btn,
										String sKey,
										Object[] args){
			changeJButton(btn,
					sKey,
					args,
					null,getDefaultI18nTruncationFactor());
	}
	public static void changeJButton(JButton button,
										String sKey,
										String sCommand,
										double factor)
	{
		changeJButton(button, sKey, null, sCommand, factor);
	}

	public static void changeJButton(JButton button,
										String sKey)
	{
		// The cast to String selects the sCommand overload; a bare null would match both the
		// String and the Object[] forms.
		changeJButton(button, sKey, (String) null);
	}

	public static void changeJButton(JButton button,
										String sKey,
										String sCommand)
	{
		changeJButton(button, sKey, sCommand, getDefaultI18nTruncationFactor());
	}

	public static void changeJButton(JButton button,
										String sKey,
										double factor)
	{
		changeJButton(button, sKey, null, factor);
    }

    /**
     * Same text, tool tip and mnemonic rules as getJButton with text shown, but it builds a plain
     * JToggleButton and never binds ENTER.
     */
    public static JToggleButton getJToggleButton(String sKey, String sCommand, double factor)
	{
		JToggleButton button = new JToggleButton();
		if(factor > 0.0)
		{
			String i18nText = m_String.getString(sKey);
			if(!i18nText.equals(sKey))
				i18nText = truncI18nString(sKey, i18nText, factor, button.getFont());
			button.setText(i18nText);
		}
		else
		    button.setText(m_String.getString(sKey));

		button.setToolTipText(m_String.getString(sKey));
		char cMnemonic = m_String.getMnemonic(sKey);
		if (cMnemonic != '\0')
		    button.setMnemonic(cMnemonic);
		if (sCommand != null && !sCommand.equals(""))
		    button.setActionCommand(sCommand);
	return button;
    }

    public static JToggleButton getJToggleButton(String sKey)
    {
	return getJToggleButton(sKey, null, getDefaultI18nTruncationFactor());
    }

	/**
	 * Like getJToggleButton but with no action command. The tool tip holds the full translation,
	 * even when the visible text was truncated.
	 */
	public static JRadioButton getJRadioButton(String sKey, double factor)
	{
		JRadioButton button = new JRadioButton();
		if(factor > 0.0)
		{
			String i18nText = m_String.getString(sKey);
			if(!i18nText.equals(sKey))
				i18nText = truncI18nString(sKey, i18nText, factor, button.getFont());
			button.setText(i18nText);
		}
		else
		    button.setText(m_String.getString(sKey));
		button.setToolTipText(m_String.getString(sKey));
		char cMnemonic = m_String.getMnemonic(sKey);
		if (cMnemonic != '\0')
			button.setMnemonic(cMnemonic);
		return button;
	}

	public static JRadioButton getJRadioButton(String sKey)
	{
		return getJRadioButton(sKey, getDefaultI18nTruncationFactor());
	}

	public static void associateLabel(JLabel label, String sKey, Component c)
	{
		associateLabel(label, sKey, c, getDefaultI18nTruncationFactor());
	}

	/**
	 * Fills an existing label and sets its labelFor to c, so pressing the label's displayed
	 * mnemonic moves focus to c.
	 */
	public static void associateLabel(JLabel label, String sKey, Component c, double factor)
	{
		String i18nText = m_String.getString(sKey);

		if(factor > 0.0 && !i18nText.equals(sKey))
			i18nText = truncI18nString(sKey, i18nText, factor, label.getFont());

		label.setText(i18nText);
		label.setToolTipText(m_String.getString(sKey));
		char cMnemonic = m_String.getMnemonic(sKey);
		if (cMnemonic != '\0')
			label.setDisplayedMnemonic(cMnemonic);
		label.setLabelFor(c);
	}

	public static JLabel getJLabelFor(String sKey, Component c)
	{
		return getJLabelFor(sKey, c, getDefaultI18nTruncationFactor());
	}

	public static JLabel getJLabelFor(String sKey, Component c, double factor)
	{
		// The label itself is built with the same truncation rules, and only the labelFor link is
		// added here.
		JLabel label = getJLabel(sKey, factor);
		label.setLabelFor(c);
		return label;
	}

	public static JLabel getJLabelForNoI18N(String sKey, Component c)
	{
		JLabel label = getJLabelNoI18N(sKey);
		label.setLabelFor(c);
		return label;
	}

	public static JLabel getJLabel(String sKey)
	{
		return getJLabel(sKey, getDefaultI18nTruncationFactor());
	}

	public static JLabel getJLabel(String sKey, double factor)
	{
		JLabel label = new SierraJLabel();
		if(factor > 0.0)
		{
			String i18nText = m_String.getString(sKey);
			if(!i18nText.equals(sKey))
			    i18nText = truncI18nString(sKey, i18nText, factor, label.getFont());
			label.setText(i18nText);
		}
		else
			label.setText(m_String.getString(sKey));
		label.setToolTipText(m_String.getString(sKey));
		char cMnemonic = m_String.getMnemonic(sKey);
		if (cMnemonic != '\0')
			label.setDisplayedMnemonic(cMnemonic);
		return label;
    }

	public static JLabel getJLabelNoI18N(String sKey)
	{
		JLabel label = new SierraJLabel();
		// The key is shown literally, with only its mnemonic marker removed; the mnemonic is still
		// read from the translator for that key.
		String i18nText = milstring.removeMnemonicIndicator(sKey);
		label.setText(i18nText);
		label.setToolTipText(i18nText);
		char cMnemonic = m_String.getMnemonic(sKey);
		if (cMnemonic != '\0')
		    label.setDisplayedMnemonic(cMnemonic);
		return label;
	}

	public static JCheckBox getJCheckbox(String sKey)
	{
		return getJCheckbox(sKey, getDefaultI18nTruncationFactor());
	}

	public static JCheckBox getJCheckbox(String sKey, boolean bFocusTraversable)
	{
		return getJCheckbox(sKey, getDefaultI18nTruncationFactor(), bFocusTraversable);
	}

	public static JCheckBox getJCheckbox(String sKey, double factor)
	{
		JCheckBox checkbox = new SierraJCheckBox();
		if(factor > 0.0)
		{
			String i18nText = m_String.getString(sKey);
			if(!i18nText.equals(sKey))
			    i18nText = truncI18nString(sKey, i18nText, factor, checkbox.getFont());
			checkbox.setText(i18nText);
		}
		else
		    checkbox.setText(m_String.getString(sKey));
		checkbox.setToolTipText(m_String.getString(sKey));

		char cMnemonic = m_String.getMnemonic(sKey);
		if (cMnemonic != '\0')
		    checkbox.setMnemonic(cMnemonic);
		return checkbox;
	}

	public static JCheckBox getJCheckbox(String sKey, double factor, boolean bFocusTraversable)
	{
		if (bFocusTraversable)
		    return getJCheckbox(sKey, factor);

    		// Non-traversable variant: the anonymous subclass reports false from
    		// isFocusTraversable, so focus traversal passes over it while its text and mnemonic
    		// are set as in the other overload.
    		JCheckBox checkbox = new SierraJCheckBox()
		{
		  public boolean isFocusTraversable() { return false; }
		};

	  if(factor > 0.0)
	  {
	      String i18nText = m_String.getString(sKey);
	      if(!i18nText.equals(sKey))
				  i18nText = truncI18nString(sKey, i18nText, factor, checkbox.getFont());

	      checkbox.setText(i18nText);
	  }
	  else
	      checkbox.setText(m_String.getString(sKey));

	  checkbox.setToolTipText(m_String.getString(sKey));
	  char cMnemonic = m_String.getMnemonic(sKey);
	  if (cMnemonic != '\0')
	      checkbox.setMnemonic(cMnemonic);

	  return checkbox;
	}

	/**
	 * Binds ENTER release on the component, not on the button, so pressing ENTER while the
	 * component has focus clicks the given button.
	 */
	public static void associateButton(JButton button, JComponent component)
	{
		component.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), BUTTON_PRESS);
		component.getActionMap().put(BUTTON_PRESS, new ClickButtonAction(button));
	}

	/**
	 * Any factor of zero or less has this effect; the builders test factor > 0.0 rather than
	 * comparing with this value.
	 */
	public static final double DO_NOT_TRUNCATE = 0.0;

	/**
	 * Shortens i18nText so its width fits within factor times engText's width, counting the
	 * ellipsis. Widths skip mnemonic markers through stringWidth. Text that already fits is
	 * returned unchanged.
	 */
	static String truncI18nString(String   engText,
											String   i18nText,
					      			double 	factor,
					      			Font     font)
  {
    // Metrics come from the component's font, so the allowed width follows that font, not the
    // screen's default.
    FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(font);
    int engLen = stringWidth(engText,fm);
    int i18nLen = stringWidth(i18nText,fm);

    // Example: an English width of 100 px at factor 1.4 allows (int)(140 + 0.5) = 140 px, so a 180
    // px translation must be shortened.
    if( ((int)((engLen * factor)+0.5)) < i18nLen )  // Round off to nearest int.
    {
	// Continuing the example, with "..." measuring 12 px the shortened text may use 128 px before
	// the ellipsis is appended.
	int requiredI18nLen = ((int)((engLen * factor)+0.5)) - stringWidth("...",fm);
	int i18nTextLen = i18nText.length();

	// Drops one char at a time from the end until the rest fits. If the budget is negative,
	// nothing fits, the loop ends at length zero, and an empty string comes back with no ellipsis.
	while(i18nTextLen > 0)
	{
	        i18nTextLen--;
	        i18nText = i18nText.substring(0, i18nTextLen);

	        if(stringWidth(i18nText,fm) <= requiredI18nLen)
	        {
		    i18nText += "...";
		    break;
		}
	}
    }
    return i18nText;
  }

	/**
	 * Measures text as displayed, with the mnemonic marker removed, so the '&' does not count
	 * toward width.
	 */
	private static int stringWidth(String s, FontMetrics fm)
	{
	    return fm.stringWidth(milstring.removeMnemonicIndicator(s));
	}

	public static TitledBorder createTitledBorder(String sTitle)
	{
		return BorderFactory.createTitledBorder(m_String.getString(sTitle));
	}

	/**
	 * Recursive teardown in which each component is cleaned before its children. Key bindings are
	 * removed first so no action runs during cleanup, then the tool tip registration and the UI
	 * delegate go. Classes with their own listeners get removeAllListeners, and child components
	 * follow.
	 */
	public static void doRemoveAllListeners(Component c)
	{
		if (c == null)
		    return;

		// Remove the keyboard actions and tool tip managers.

		if (c instanceof JComponent)
		{
		    // First remove the bindings so that actionPerformed is not called.

		    Hashtable bindings =
				(Hashtable)((JComponent) c).getClientProperty("_KeyboardBindings");

		    // Only components holding the "_KeyboardBindings" Hashtable client property have
		    // keystroke bindings removed; each key is unregistered before resetKeyboardActions
		    // clears the rest.
		    if (bindings != null)
		    {
				Enumeration enumer = bindings.keys();
				while (enumer.hasMoreElements())
				{
				    KeyStroke key = (KeyStroke)enumer.nextElement();
				    ((JComponent) c).unregisterKeyboardAction(key);
				}
				((JComponent) c).resetKeyboardActions();
		    }

		    // Second remove the tool tip component.

		    ToolTipManager toolTipManager = ToolTipManager.sharedInstance();
		    // Unregistering removes the component from the shared ToolTipManager, which would
		    // otherwise keep listening to it.
		    toolTipManager.unregisterComponent((JComponent) c);

		    clearUI((JComponent)c);
		}

		// Call a component to remove any special listeners it has created.

		if (c instanceof iiipanel)
		    ((iiipanel) c).removeAllListeners();
		else if (c instanceof combobox)
		    ((combobox) c).removeAllListeners();

		// Process children if this is a Menu or a Container.

		Component[] children = null;
		// For a JMenu, its items come from getMenuComponents, and removeNotify is called on it
		// before they are read.
		if (c instanceof JMenu)
		{
		    ((JMenu) c).removeNotify();
		    children = ((JMenu) c).getMenuComponents();
		}
		else if (c instanceof Container)
		    children = ((Container)c).getComponents();

		if (children != null)
		{
		    for (int i = 0; i < children.length; i++)
				doRemoveAllListeners(children[i]);
		}
    }

    /**
     * Depth-first removal: children are emptied before their parent's removeAll, and iiipanel's
     * prepareForGc runs last, after its children are gone.
     */
    public static void doRemoveAllComponents(Component c)
    {
		if (c == null)
		    return;

		// Remove children if this is a Menu or a Container so they will not hang around
		// until the garbage collector comes along.

		Component[] children = null;
		if (c instanceof JMenu)
		    children = ((JMenu) c).getMenuComponents();
		else if (c instanceof Container)
		    children = ((Container)c).getComponents();

		if (children != null)
		{
			for (int i = 0; i < children.length; i++)
			    doRemoveAllComponents(children[i]);
		}

		// Removal option is only availble at the Container level.

		if (c instanceof Container)
		    ((Container) c).removeAll();

		if (c instanceof iiipanel)
		    ((iiipanel) c).prepareForGc();
	}

	/**
	 * Sets the UI delegate to null and refreshes the tree for the first matching Swing type. Only
	 * one branch runs per component, and any other type keeps its delegate.
	 */
	private static void clearUI(JComponent c)
	{
		if (c instanceof AbstractButton)
		{
			((AbstractButton)c).setUI(null);
			SwingUtilities.updateComponentTreeUI(c);
		}
		else if (c instanceof JColorChooser)
		{
			((JColorChooser)c).setUI(null);
			SwingUtilities.updateComponentTreeUI((JColorChooser)c);
		}
		else if (c instanceof JComboBox)
		{
			((JComboBox)c).setUI(null);
			SwingUtilities.updateComponentTreeUI((JComboBox)c);
		}
		else if (c instanceof JInternalFrame.JDesktopIcon)
		{
			((JInternalFrame.JDesktopIcon)c).setUI(null);
			SwingUtilities.updateComponentTreeUI((JInternalFrame.JDesktopIcon)c);
		}
		else if (c instanceof JDesktopPane)
		{
			((JDesktopPane)c).setUI(null);
			SwingUtilities.updateComponentTreeUI((JDesktopPane)c);
		}
		else if (c instanceof JInternalFrame)
		{
			((JInternalFrame)c).setUI(null);
			SwingUtilities.updateComponentTreeUI((JInternalFrame)c);
		}
		else if (c instanceof JLabel)
		{
			((JLabel)c).setUI(null);
			SwingUtilities.updateComponentTreeUI((JLabel)c);
		}
		else if (c instanceof JList)
		{
			((JList)c).setUI(null);
			SwingUtilities.updateComponentTreeUI((JList)c);
		}
		else if (c instanceof JMenuBar)
		{
			((JMenuBar)c).setUI(null);
			SwingUtilities.updateComponentTreeUI((JMenuBar)c);
		}
		else if (c instanceof JMenuItem)
		{
			((JMenuItem)c).setUI(null);
			SwingUtilities.updateComponentTreeUI((JMenuItem)c);
		}
		else if (c instanceof JOptionPane)
		{
			((JOptionPane)c).setUI(null);
			SwingUtilities.updateComponentTreeUI((JOptionPane)c);
		}
		else if (c instanceof JPopupMenu)
		{
			((JPopupMenu)c).setUI(null);
			SwingUtilities.updateComponentTreeUI((JPopupMenu)c);
		}
		else if (c instanceof JProgressBar)
		{
			((JProgressBar)c).setUI(null);
			SwingUtilities.updateComponentTreeUI((JProgressBar)c);
		}
		else if (c instanceof JScrollPane)
		{
			((JScrollPane)c).setUI(null);
			SwingUtilities.updateComponentTreeUI((JScrollPane)c);
		}
		else if (c instanceof JSeparator)
		{
			((JSeparator)c).setUI(null);
			SwingUtilities.updateComponentTreeUI((JSeparator)c);
		}
		else if (c instanceof JSlider)
		{
			((JSlider)c).setUI(null);
			SwingUtilities.updateComponentTreeUI((JSlider)c);
		}
		else if (c instanceof JSplitPane)
		{
			((JSplitPane)c).setUI(null);
			SwingUtilities.updateComponentTreeUI((JSplitPane)c);
		}
		else if (c instanceof JTabbedPane)
		{
			((JTabbedPane)c).setUI(null);
			SwingUtilities.updateComponentTreeUI((JTabbedPane)c);
		}
		else if (c instanceof JTableHeader)
		{
			((JTableHeader)c).setUI(null);
			SwingUtilities.updateComponentTreeUI((JTableHeader)c);
		}
		else if (c instanceof JTable)
		{
			((JTable)c).setUI(null);
			SwingUtilities.updateComponentTreeUI((JTable)c);
		}
		else if (c instanceof JTextComponent)
		{
			((JTextComponent)c).setUI(null);
			SwingUtilities.updateComponentTreeUI((JTextComponent)c);
		}
		else if (c instanceof JToolBar)
		{
			((JToolBar)c).setUI(null);
			SwingUtilities.updateComponentTreeUI((JToolBar)c);
		}
		else if (c instanceof JTree)
		{
			((JTree)c).setUI(null);
			SwingUtilities.updateComponentTreeUI((JTree)c);
		}
	}
	
	/**
	 * Action to focus on next component when ENTER key is
	 * pressed.
	 */
	private static final String FOCUS_NEXT = "$focus_next";

	/**
	 * The event source must be a JComponent, since it is cast to one; the next component is found
	 * by the current FocusManager.
	 */
	public static class FocusNextAction extends AbstractAction
	{
		public void actionPerformed(ActionEvent e)
		{
			FocusManager focusManager = FocusManager.getCurrentManager();
			if (focusManager != null)
			    focusManager.focusNextComponent((JComponent) e.getSource());
	    	}
	}

	/**
	 * Binds ENTER release on the component so that pressing ENTER moves focus to the next
	 * component instead of firing the component's own ENTER behavior.
	 */
	public static void applyFocusNextOnEnter(JComponent component)
	{
		component.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), FOCUS_NEXT);
		component.getActionMap().put(FOCUS_NEXT, new FocusNextAction());
	}

	private static final String FOCUS_PREV = "$focus_prev";

    /**
     * Shows label and message pairs in a read-only scrolling dialog offering OK and Print. An
     * empty list shows nothing. Items must be String[] arrays; any array not of length 2 is
     * skipped.
     */
    public static void showScrollablePrintableMessage(Component parent, String title, List msgList)
    {
	if (msgList.size() <= 0)
	    return;

	// Display the message in a window. User has the option to print the
	// message for a later referene if required.

	StringBuffer buffer = new StringBuffer(500);

	Iterator iter = msgList.iterator();
	while (iter.hasNext())
	{
	    String[] array = (String[]) iter.next();
	    if (array.length != 2)
		continue;

	    // Each pair becomes "label:", a line break, the message, and a blank line, e.g. {"Name",
	    // "missing"} gives "Name:\nmissing\n\n".
	    buffer.
		append(array[0]).
		append(":").
		append("\n").
		append(array[1]).
		append("\n\n");
	}

	final String errMsgs = buffer.toString();

	JTextArea textArea = new JTextArea(errMsgs);
	textArea.setFont(computil.getUserDefinedFont());
	textArea.setLineWrap(true);
	textArea.setWrapStyleWord(true);
	textArea.setEditable(false);

	JScrollPane areaScrollPane = new JScrollPane(textArea);
	areaScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
	areaScrollPane.setPreferredSize(new Dimension(250, 250));

	milmsgbox msgbox = new milmsgbox(title, milmsgbox.PLAIN_DIALOG);
	msgbox.addObjElement(areaScrollPane);
	msgbox.addOptButton("&OK");
	msgbox.addOptButton("&Print");
	Integer value = (Integer)msgbox.showDialog(parent);
	// A result greater than zero prints the text; the Print button is the second option added.
	if (value.intValue() > 0) // Print the text
	{
	    // The shared printer's parent is swapped to this dialog's parent for the print call and
	    // restored afterwards, so other users of the shared printer keep their own parent.
	    Component old = milprinter.getStandardPrinter().getParent();

	    milprinter.getStandardPrinter().setParent(parent);

	    milprinter.getStandardPrinter().print(
			new milprintable()
			    {
				public void addPrintData(List prtData)
				{ prtData.add(errMsgs); }
		    });

	    milprinter.getStandardPrinter().setParent(old);
	}
    }

    // Cached user preferences, used to look up the control font.
    static private loginOptions m_Preferences = null;
    /**
     * Fetches the preferences from optionscache on first use and returns the CONTROL_FONT option.
     */
    public static Font getUserDefinedFont() {
        if (m_Preferences == null)  m_Preferences = optionscache.getInstance();

        Font controlFont = m_Preferences.getFont(OptionKey.CONTROL_FONT);

        m_Preferences = optionscache.getInstance();
        return controlFont;
    }

    /**
     * Returns the chosen color, or null when the dialog is cancelled, as JColorChooser.showDialog
     * does.
     */
    public static Color chooseColor(Component parent,
				    String title,
				    Color c)
    {
	Color color = null;
	try {
	    color = JColorChooser.showDialog(parent,
					     title,
					     c);
	} catch(IllegalArgumentException e) {
	    // The color chooser can fail on its swatches mnemonic settings;
	    // disable them and try again.

	    System.out.println("########## computil.chooseColor: caught IllegalArgumentException");
	    System.out.println("########## swatchesNameText='" + UIManager.getString("ColorChooser.swatchesNameText") + "'");
	    System.out.println("########## swatchesMnemonic=" + UIManager.get("ColorChooser.swatchesMnemonic"));
	    System.out.println("########## swatchesDisplayedMnemonicIndex=" + UIManager.get("ColorChooser.swatchesDisplayedMnemonicIndex"));
	    // These UIManager entries are global, so every later color chooser in this application
	    // also runs without swatch mnemonics.
	    UIManager.put("ColorChooser.swatchesMnemonic", "-1");
	    UIManager.put("ColorChooser.swatchesDisplayedMnemonicIndex", "-1");

	    // One retry only; a second IllegalArgumentException propagates to the caller.
	    color = JColorChooser.showDialog(parent,
					     title,
					     c);
	}
	return color;
    }

    /**
     * Binds ESCAPE to hide the enclosing window. Tables use the ancestor-of-focused condition, and
     * every other component uses the whole-window condition.
     */
    public static void registerEscape(JComponent c)
    {
	int condition = JComponent.WHEN_IN_FOCUSED_WINDOW;

	if (c instanceof JTable)
	    condition = JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;

	InputMap im = c.getInputMap(condition);
	if (im != null)
	{
	    ActionMap am = c.getActionMap();
	    if (am != null)
	    {
		// A repeat call replaces the entry under "close_window" rather than adding a second one.
		im.put(KeyStroke.getKeyStroke("ESCAPE"),"close_window");
		am.put("close_window", new CloseWindowAction());
	    }
	}
    }

    /**
     * This Action hides the window containing the event source.
     */
    private static class CloseWindowAction extends AbstractAction
    {
	/**
	 * Hides the window with setVisible(false) rather than disposing it, so it can be shown again;
	 * a source with no window ancestor is ignored.
	 */
	public void actionPerformed(ActionEvent e) {
	    Object source = e.getSource();
	    if (source instanceof Component)
	    {
		Component c = (Component)source;
		Window win = SwingUtilities.getWindowAncestor(c);
		if (win != null)
		    win.setVisible(false);
	    }
	}
    }

	/**
	 * Installs the table header cell border on a component unless the
	 * Macintosh system look and feel is installed.
	 *
	 * @param c a component
	 */
    public static void installHeaderCellBorder(JComponent c)
    {
		if (!lookandfeelsupport.isMacSystemLAFInstalled())
		{
			c.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		}
    }

    /**
     * Returns true, after showing a "Posting" dialog, only when status is "error" and target is
     * "histfile_conversion_failed"; any other response returns false with no dialog.
     */
    public static boolean isHistFilesAreNotUpdated(Map response, Component cmp) {

	boolean result = false;

	if ("error".equals(response.get("status"))
	&&
	    "histfile_conversion_failed".equals(response.get("target"))
	) {

	    milmsgbox msgbox = new milmsgbox("Posting");
	    msgbox.addMessage("Histfiles are not updated. Please contact Example Vendor for assistance");
	    msgbox.showDialog(cmp);
	    result = true;
	}

	return result;
    }

	//-----------------------------------------------------------------------
	// Support for JDK Orientation (LtoR, RtoL support). [BEGIN]
	//-----------------------------------------------------------------------
	public static ComponentOrientation dfltComponentOrientation = null;

	/**
	 * Passing null clears the cache, so the next getDefaultComponentOrientation call reads the
	 * application context again.
	 */
	public static void setDefaultComponentOrientation(ComponentOrientation co)
	{
		dfltComponentOrientation = co;
	}

	/**
	 * Lazily caches the orientation: "rtl" maps to RIGHT_TO_LEFT, "ltr" to LEFT_TO_RIGHT, and null
	 * or any other value to UNKNOWN, which ComponentOrientation reports as left to right.
	 */
	public static ComponentOrientation getDefaultComponentOrientation()
	{
		if (dfltComponentOrientation == null)
		{
			ComponentOrientation co = ComponentOrientation.UNKNOWN;
			String s = AppContext.getAppContext().getDefaultOrientation();
			if (s != null)
			{
				if (s.equals("rtl"))
					co = ComponentOrientation.RIGHT_TO_LEFT;
				else if (s.equals("ltr"))
					co = ComponentOrientation.LEFT_TO_RIGHT;
			}
			dfltComponentOrientation = co;
		}
		return dfltComponentOrientation;
	}

	public static boolean isLeftToRight(Component c)
	{
		return c.getComponentOrientation().isLeftToRight();
	}

	/**
	 * Applies the default orientation only when c's direction differs, so a component already
	 * matching keeps its exact orientation value. Containers get it recursively for all
	 * descendants. Null is ignored.
	 */
	public static void applyComponentOrientation(Component c)
	{
		if (c == null)
			return ;

		ComponentOrientation dfltOrient = getDefaultComponentOrientation();
		if (dfltOrient.isLeftToRight() != isLeftToRight(c))
		{
			if (c instanceof Container)
				((Container)c).applyComponentOrientation(dfltOrient);
			else
				c.setComponentOrientation(dfltOrient);
		}
	}

	/**
	 * Copies from's orientation to to, using the same direction test and recursion as the
	 * one-argument form; neither argument may be null.
	 */
	public static void applyComponentOrientation(Component from, Component to)
	{
		ComponentOrientation aOrient = from.getComponentOrientation();
		if (aOrient.isLeftToRight() != isLeftToRight(to))
		{
			if (to instanceof Container)
				((Container)to).applyComponentOrientation(aOrient);
			else
				to.setComponentOrientation(aOrient);
		}
	}
	//-----------------------------------------------------------------------
	// Support for JDK Orientation (LtoR, RtoL support). [END]
	//-----------------------------------------------------------------------

	public static void invokeRevalidateAndRepaint(final JComponent c) {
		// Can be called from any thread; both calls run later on the event dispatch thread, in
		// this order so the layout is updated before painting.
		Runnable r = new Runnable() {
			public void run()  {
				c.revalidate();
				c.repaint();
			}
		};
		SwingUtilities.invokeLater(r);
	}

	/**** Make an EventQueue as the current default queue.  Calling threads
		* need NOT be An EventDispatchThreads. *********************************/
	public static void pushEventQueue(final EventQueue q) {
		Runnable r = new Runnable() {
			public void run()  {
				Toolkit.getDefaultToolkit().getSystemEventQueue().push(q);
			}
		};
		// On the dispatch thread the push runs directly, because SwingUtilities.invokeAndWait
		// throws an Error when called from that thread.
		if( EventQueue.isDispatchThread()  ) {
			r.run();
		} else {
			// Waits until the push completes; an interruption or a failure inside the push is only
			// logged, and the caller is not told.
			try {
				SwingUtilities.invokeAndWait(r);
			} catch (Exception e)  {
				System.err.println("Failed to push new EventQueue");
			}
		}
	}

	/**
	 * Centers the window within the usable screen area and shrinks it first if it is larger.
	 * Example: bounds of 0,0,1920x1040 and an 800x600 window give x = 560, y = 220; a 2000 px wide
	 * window is cut to 1920 and placed at x = 0.
	 */
	public static void centerWindow(Window window)
	{
		GraphicsEnvironment ge = 
			GraphicsEnvironment.getLocalGraphicsEnvironment();
		Rectangle sd = ge.getMaximumWindowBounds();
		Rectangle wd = window.getBounds();
		wd.width  = Math.min(sd.width, wd.width);
		wd.height = Math.min(sd.height, wd.height);
		window.setBounds(sd.x + (sd.width  - wd.width)/2,
						 sd.y + (sd.height - wd.height)/2,
						 wd.width,
						 wd.height);
	}

}
