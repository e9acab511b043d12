package com.taltalix;

import com.taltalix.resources.IconProxy;
import com.taltalix.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

/**
 * The navigation bar on the left of an application window: one button per iiinavaction.
 * Actions are grouped in menus (iiinavaction.MENU_NAME, "Default" for the top level); only the
 * buttons of the current menu are shown. add() puts a plain button, addMenuItem() a mode button
 * (the one whose id is the current state shows pressed) and addMenu() a button that opens a
 * sub menu. A click hands the event on to the action.
 */
public class iiinavbar extends iiipanel {

	/**
	 * How the buttons are drawn. toString() is the value kept in OptionKey.NAVIGATION_BAR_MODE.
	 */
	public static final class Mode {
		private final String m_sName;

		private Mode(String sName) {
			m_sName = sName;
		}

		public String toString() {
			return m_sName;
		}
	}

	public static final Mode TEXT_ONLY = new Mode("text");
	public static final Mode IMAGE_ONLY = new Mode("image");
	public static final Mode IMAGE_AND_TEXT = new Mode("both");

	private static final int PLAIN = 0;
	private static final int MODE_ITEM = 1;
	private static final int SUB_MENU = 2;

	/** One action on the bar. */
	private static class Entry {
		iiinavaction action;
		int kind;
		AbstractButton button;
	}

	private final List<Entry> m_Entries = new ArrayList<Entry>();
	private final JPanel m_ButtonPanel = new JPanel(new stacklayout(2));
	private Mode m_Mode = IMAGE_AND_TEXT;
	private String m_sCurrMenu = iiinavaction.DFLT_MENU;
	private String m_sCurrState = null;
	private boolean m_bEnabled = true;

	public iiinavbar() {
		super(new BorderLayout());
		m_ButtonPanel.setOpaque(false);
		add(m_ButtonPanel, BorderLayout.NORTH);
	}

	/**
	 * Adds a plain button for the action to the action's menu.
	 */
	public void add(iiinavaction action) {
		addEntry(action, PLAIN);
	}

	/**
	 * Adds a mode button for the action to the action's menu.
	 */
	public void addMenuItem(iiinavaction action) {
		addEntry(action, MODE_ITEM);
	}

	/**
	 * Adds a mode button; the flag makes its mode the current state at once.
	 */
	public void addMenuItem(iiinavaction action, boolean bSelected) {
		addEntry(action, MODE_ITEM);
		if (bSelected)
			setCurrState(action.getID());
	}

	/**
	 * Adds a button that opens the sub menu named by the action's id.
	 */
	public void addMenu(iiinavaction action) {
		addEntry(action, SUB_MENU);
	}

	private void addEntry(iiinavaction action, int kind) {
		Entry e = new Entry();
		e.action = action;
		e.kind = kind;
		m_Entries.add(e);
		rebuild();
	}

	/**
	 * Removes every button.
	 */
	public void removeAllButtons() {
		m_Entries.clear();
		m_sCurrState = null;
		m_sCurrMenu = iiinavaction.DFLT_MENU;
		rebuild();
	}

	/**
	 * Shows the buttons of the named menu.
	 * @return true when the menu shown changed
	 */
	public boolean setCurrMenu(String sMenu) {
		if (sMenu == null)
			sMenu = iiinavaction.DFLT_MENU;
		if (sMenu.equals(m_sCurrMenu))
			return false;
		m_sCurrMenu = sMenu;
		rebuild();
		return true;
	}

	public String getCurrMenu() {
		return m_sCurrMenu;
	}

	/**
	 * Marks the mode button with this action id as the current one.
	 */
	public void setCurrState(String sActionID) {
		m_sCurrState = sActionID;
		for (Entry e : m_Entries) {
			if (e.button != null)
				e.button.setSelected(e.action.getID().equals(sActionID));
		}
	}

	public String getCurrState() {
		return m_sCurrState;
	}

	public void setButtonMode(Mode mode) {
		m_Mode = (mode != null) ? mode : IMAGE_AND_TEXT;
	}

	public Mode getButtonMode() {
		return m_Mode;
	}

	/**
	 * Redraws the buttons, e.g. after the button mode changed.
	 */
	public void resetButton() {
		rebuild();
	}

	public void setEnabled(boolean bEnabled) {
		super.setEnabled(bEnabled);
		m_bEnabled = bEnabled;
		for (Entry e : m_Entries) {
			if (e.button != null)
				e.button.setEnabled(bEnabled && e.action.isEnabled());
		}
	}

	/**
	 * Builds the buttons; called when the panel is started.
	 */
	public void pack() {
		rebuild();
	}

	private void rebuild() {
		m_ButtonPanel.removeAll();
		for (final Entry e : m_Entries) {
			e.button = null;
			String sMenu = (String) e.action.getValue(iiinavaction.MENU_NAME);
			if (!m_sCurrMenu.equals(sMenu))
				continue;
			AbstractButton b = (e.kind == MODE_ITEM) ? new JToggleButton() : new JButton();
			decorate(b, e.action);
			b.setSelected(e.action.getID().equals(m_sCurrState));
			b.setEnabled(m_bEnabled && e.action.isEnabled());
			b.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					if (e.kind == MODE_ITEM)
						e.button.setSelected(e.action.getID().equals(m_sCurrState));
					e.action.actionPerformed(new ActionEvent(e.button, ActionEvent.ACTION_PERFORMED, e.action.getID()));
				}
			});
			e.button = b;
			m_ButtonPanel.add(b);
		}
		revalidate();
		repaint();
	}

	private void decorate(AbstractButton b, iiinavaction action) {
		String sText = action.getSpecialButtonLabel();
		if (sText == null)
			sText = (String) action.getValue(iiiaction.SHORT_NAME);
		if (sText == null)
			sText = (String) action.getValue(Action.NAME);
		if (sText != null)
			sText = sText.replace("&", "");
		String sTip = (String) action.getValue(Action.SHORT_DESCRIPTION);
		b.setToolTipText(sTip != null ? sTip.replace("&", "") : sText);
		b.setFocusable(false);

		Icon icon = null;
		String sIcon = (String) action.getValue(iiinavaction.ICON_NAME);
		if (m_Mode != TEXT_ONLY && sIcon != null && sIcon.length() > 0)
			icon = ResourceManager.getInstance().getIcon(IconProxy.getProxy(sIcon));

		if (m_Mode == TEXT_ONLY || icon == null)
			b.setText(sText);
		else if (m_Mode == IMAGE_AND_TEXT)
			b.setText(sText);
		if (icon != null && m_Mode != TEXT_ONLY) {
			b.setIcon(icon);
			b.setVerticalTextPosition(SwingConstants.BOTTOM);
			b.setHorizontalTextPosition(SwingConstants.CENTER);
		}
	}

	/**
	 * A nav bar action whose work is done in performAction.
	 */
	public static abstract class iiinavbaritem extends iiinavaction {
		public iiinavbaritem(String sMenu, String id, String name, String shortName, String desc, String sIcon) {
			super(sMenu, id, name, shortName, desc, sIcon);
		}

		public void actionPerformed(ActionEvent e) {
			performAction(e);
		}

		public abstract void performAction(ActionEvent e);
	}

	/**
	 * A nav bar action that enters a mode; its work is done in actionPerformed.
	 */
	public static abstract class ModeButton extends iiinavaction {
		public ModeButton(String sMenu, String id, String name, String shortName, String desc, String sIcon) {
			super(sMenu, id, name, shortName, desc, sIcon);
		}
	}

	/**
	 * A nav bar action that leaves the application for the chooser (control bar);
	 * its work is done in actionPerformed.
	 */
	public static abstract class ChooserButton extends iiinavaction {
		public ChooserButton(String sMenu, String id, String name, String shortName, String desc, String sIcon) {
			super(sMenu, id, name, shortName, desc, sIcon);
		}
	}
}
