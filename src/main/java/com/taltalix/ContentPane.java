package com.taltalix;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The content pane of every iiiframe and iiidialog (see RootPane). The top panel
 * (an UpperContentPane: label, mode label, button, mode combo box, separator, search panel
 * and toolbar) sits at the top, the navigation bar or mode tree on the left, the work
 * panel in the centre and the status bar at the bottom.
 */
public class ContentPane extends JPanel {

	private UpperContentPane m_TopPanel;
	private JPanel m_WestPanel;
	private iiinavbar m_NavigationBar;
	private iiipanel m_ModeTree;
	private iiipanel m_WorkPanel;
	private statusbar m_StatusBar;

	public ContentPane() {
		super(new BorderLayout());
		m_WestPanel = new JPanel(new BorderLayout());
		m_WestPanel.setOpaque(false);
		add(m_WestPanel, BorderLayout.WEST);
		setTopPanel(new UpperContentPane());
	}

	// T O P   P A N E L ------------------------------------------------------------------

	public UpperContentPane getTopPanel() {
		return m_TopPanel;
	}

	/**
	 * Replaces the top panel; the controls already placed on the old one move to the new one.
	 */
	public void setTopPanel(UpperContentPane topPanel) {
		UpperContentPane old = m_TopPanel;
		if (old != null)
			remove(old);
		m_TopPanel = topPanel;
		if (topPanel == null)
			return;
		if (old != null) {
			String[] slots = { UpperContentPane.UpperContentPaneLayout.LABEL,
					UpperContentPane.UpperContentPaneLayout.MODE_LABEL,
					UpperContentPane.UpperContentPaneLayout.BUTTON,
					UpperContentPane.UpperContentPaneLayout.COMBO_BOX,
					UpperContentPane.UpperContentPaneLayout.SEPARATOR,
					UpperContentPane.UpperContentPaneLayout.SEARCH_PANEL,
					UpperContentPane.UpperContentPaneLayout.SEARCH_STR_DISP };
			for (int i = 0; i < slots.length; i++) {
				Component c = old.getComponent(slots[i]);
				if (c != null)
					topPanel.add(c, slots[i]);
			}
			iiitoolbar toolbar = getToolbarOf(old);
			if (toolbar != null)
				topPanel.setToolbar(toolbar);
		}
		add(topPanel, BorderLayout.NORTH);
		revalidate();
	}

	private static iiitoolbar getToolbarOf(UpperContentPane pane) {
		Component hsp = pane.getComponent(UpperContentPane.UpperContentPaneLayout.TOOLBAR);
		if (hsp instanceof HorizontalScrollPane) {
			Component view = ((HorizontalScrollPane) hsp).getViewport().getView();
			if (view instanceof iiitoolbar)
				return (iiitoolbar) view;
		}
		return null;
	}

	/**
	 * The top panel; a new one is made when it has been removed.
	 */
	private UpperContentPane top() {
		if (m_TopPanel == null)
			setTopPanel(new UpperContentPane());
		return m_TopPanel;
	}

	public JLabel getLabel() {
		return top().getLabel();
	}

	public JLabel getModeLabel() {
		return top().getModeLabel();
	}

	public JButton getButton() {
		return top().getButton();
	}

	public void setButton(JButton button) {
		top().setButton(button);
	}

	public unselectableEntryComboBox getComboBox() {
		return top().getComboBox();
	}

	public JLabel getSeparator() {
		return top().getSeparator();
	}

	public iiitoolbar getToolbar() {
		return top().getToolbar();
	}

	public void setToolbar(iiitoolbar toolbar) {
		top().setToolbar(toolbar);
		revalidate();
	}

	public void setSearchPanel(iiipanel searchPanel) {
		top().setSearchPanel(searchPanel);
		revalidate();
	}

	public void setSearchStringDisplay(JLabel searchStringDisplay) {
		top().setSearchStringDisplay(searchStringDisplay);
		revalidate();
	}

	public void setUseLongerLabel(boolean b) {
		top().setUseLongerLabel(b);
	}

	// N A V I G A T I O N ----------------------------------------------------------------

	public iiinavbar getNavigationBar() {
		return m_NavigationBar;
	}

	public void setNavigationBar(iiinavbar navbar) {
		if (m_NavigationBar != null)
			m_WestPanel.remove(m_NavigationBar);
		m_NavigationBar = navbar;
		if (navbar != null)
			m_WestPanel.add(navbar, BorderLayout.WEST);
		revalidate();
		repaint();
	}

	public iiipanel getModeTree() {
		return m_ModeTree;
	}

	public void setModeTree(iiipanel modeTree) {
		if (m_ModeTree != null)
			m_WestPanel.remove(m_ModeTree);
		m_ModeTree = modeTree;
		if (modeTree != null)
			m_WestPanel.add(modeTree, BorderLayout.CENTER);
		revalidate();
		repaint();
	}

	// W O R K   P A N E L ----------------------------------------------------------------

	public iiipanel getWorkPanel() {
		return m_WorkPanel;
	}

	public void setWorkPanel(iiipanel workPanel) {
		if (m_WorkPanel != null)
			remove(m_WorkPanel);
		m_WorkPanel = workPanel;
		if (workPanel != null)
			add(workPanel, BorderLayout.CENTER);
		revalidate();
		repaint();
	}

	// S T A T U S   B A R ----------------------------------------------------------------

	/**
	 * The status bar; one is made when none has been set.
	 */
	public statusbar getStatusBar() {
		if (m_StatusBar == null)
			setStatusBar(new statusbar());
		return m_StatusBar;
	}

	public void setStatusBar(statusbar statusBar) {
		if (m_StatusBar != null)
			remove(m_StatusBar);
		m_StatusBar = statusBar;
		if (statusBar != null)
			add(statusBar, BorderLayout.SOUTH);
		revalidate();
	}

	/**
	 * Empties the pane; a top panel, status bar or work panel set later is placed again.
	 */
	public void removeAll() {
		super.removeAll();
		m_TopPanel = null;
		m_WorkPanel = null;
		m_StatusBar = null;
		m_NavigationBar = null;
		m_ModeTree = null;
		m_WestPanel.removeAll();
		add(m_WestPanel, BorderLayout.WEST);
	}

	/**
	 * Removing the top panel, work panel or status bar also forgets it.
	 */
	public void remove(Component comp) {
		super.remove(comp);
		if (comp == m_TopPanel)
			m_TopPanel = null;
		else if (comp == m_WorkPanel)
			m_WorkPanel = null;
		else if (comp == m_StatusBar)
			m_StatusBar = null;
	}
}
