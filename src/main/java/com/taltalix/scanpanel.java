package com.taltalix;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.IllegalComponentStateException;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * Holds a fixed-height top panel above a card panel of main views, plus a separate card panel of
 * top-left panels. One instance is shared through getInstance().
 */
public class scanpanel extends iiipanel
{
	private static scanpanel m_Instance = null;
	private iiipanel m_TopLeftPanel, m_TopPanel;
    private JPanel m_BlankPanel;
	private iiicardlayout m_CardLayout;
	private JPanel m_CardPanel;
	private iiipanel m_CurrentCard, m_VertPane;

	/* allows for customization of heights	*/
	private final int m_nHorizSetHeight = 130;
	
	private scanpanel()
	{
		super(new BorderLayout());
		setUseRoundedCorners(true);
		
		/* allows for individual cards to be shown.	*/
		m_CardLayout = new iiicardlayout();
		m_CardPanel = new JPanel(m_CardLayout);

		/* below is the panel that holds the actions offered in
		 * a patron's account.	*/
		m_TopLeftPanel = new iiipanel(new iiicardlayout());

		computil.applyComponentOrientation(this);
	}

	public static scanpanel getInstance()
	{
		return getInstance(false);
	}

	/**
	 * forceNew returns a separate panel and leaves the shared instance as it is, so later
	 * getInstance() calls still return the old one.
	 */
	public static scanpanel getInstance(boolean forceNew)
	{
		if (forceNew)
			return new scanpanel();
		if (m_Instance == null)
			m_Instance = new scanpanel();
		return m_Instance;
	}

	/**
	 * The passed border is ignored: this panel always gets a 10-pixel empty border.
	 */
	public void setBorder(Border b)
	{
		super.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
	}
	
	/**
	 * The current main card must be an iiipanel, or the cast fails.
	 */
	public void setupActions(iiiactionmanager actionMgr)
	{
		actionMgr.createMenu("&Tools");
		((iiipanel)m_CardLayout.getCurrentCard()).setupActions(actionMgr);
	}
	
	public void removeActions(iiiactionmanager actionMgr) 
	{
		((iiipanel)m_CardLayout.getCurrentCard()).removeActions(actionMgr);
	}

	public String getName() 
	{
		return "scan_panel";
	}
	
	/**
	 * setPanels() or setTopPanel() must be called first. showBriefPatron() and hideBriefPatron()
	 * need pack() to have run, since it creates m_VertPane.
	 */
	public void pack()
	{
		if (m_TopPanel == null)
			throw new IllegalComponentStateException("scanpanel::pack() - top panel is null");

		m_TopLeftPanel.setBorder(BorderFactory.createEmptyBorder());
		m_TopPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

		m_VertPane = new iiipanel(new BorderLayout());
		m_VertPane.add(m_TopPanel,BorderLayout.NORTH);
		m_VertPane.add(m_CardPanel,BorderLayout.CENTER);

		// keep the preferred width of the top panel but fix its height
		Dimension d = m_TopPanel.getPreferredSize();
		d.height = m_nHorizSetHeight;
		m_TopPanel.setPreferredSize(d);
		
		add(m_VertPane,BorderLayout.CENTER);
	}	// end of pack() method
	
	public iiipanel getTopPanel()
	{
		return m_TopPanel;
	}
	
	/**
	 * @param leftPanel
	 * @param topPanel
	 *
	 * This method assigns the two panels that this component uses.
	 */
	public void setPanels(iiipanel leftPanel, iiipanel topPanel)
	{
		if (leftPanel == null || topPanel == null)
			throw new IllegalArgumentException("panels must be non-null");
		// The left panel is added and shown before the top panel is stored.
		addTopLeftPanel(leftPanel,true);
		m_TopPanel = topPanel;
	}	// end of setPanels() method
	
	/**
	 * @param topPanel
	 *
	 * This method assigns the top panel that this component uses.
	 */
	public void setTopPanel(iiipanel topPanel)
	{
		if (topPanel == null)
			throw new IllegalArgumentException("panels must be non-null");
		m_TopPanel = topPanel;
	}	// end of setTopPanel() method
	
	public void addTopLeftPanel(iiipanel panel)
	{
		addTopLeftPanel(panel,false);
	}
	
	/**
	 * @param panel		a component to add to the list of top left panels
	 * @param bShow		determines if <code>panel</code> should be made the current
	 * 					panel
	 *
	 * This method adds a panel to the collection of panels that can show up
	 * in the top left panel
	 */
	public void addTopLeftPanel(iiipanel panel, boolean bShow)
	{
		if (panel == null)
			throw new IllegalArgumentException("panels must be non-null");
		// The panel's name is its card key, which showTopLeftPanel() uses to find it.
		m_TopLeftPanel.add(panel,panel.getPanelName());
		if (bShow)
			showTopLeftPanel(panel.getPanelName());
	}	// end of addTopLeftPanel() method

	/**
	 * @param sPanelName		the name of the panel that should be shown
	 * 
	 * This method sets the current panel to the one that was specified.
	 */
	public void showTopLeftPanel(String sPanelName)
	{
		// A null or empty name leaves the current top-left panel showing.
		if (sPanelName == null || sPanelName.length() <= 0)
			return;
		iiicardlayout l = (iiicardlayout) m_TopLeftPanel.getLayout();
		l.show(m_TopLeftPanel,sPanelName);
	}	// end of showTopLeftPanel() method

	/**
	 * This method shows the brief patron record panel.
	 */
	public void showBriefPatron()
	{
		// Puts the top panel back in place of the blank placeholder added by hideBriefPatron().
		m_VertPane.removeAll();
		m_VertPane.add(m_TopPanel,BorderLayout.NORTH);
		m_VertPane.add(m_CardPanel,BorderLayout.CENTER);
		m_VertPane.revalidate();
		m_VertPane.repaint();
	}	// end of showBriefPatron() method

	public void hideBriefPatron()
	{
		// The blank panel is built once, sized from the top panel at that first call. It keeps the
		// space the same so the cards below do not move.
		if (m_BlankPanel == null)
		{
			m_BlankPanel = new JPanel();
			m_BlankPanel.setPreferredSize(m_TopPanel.getPreferredSize());
			m_BlankPanel.setMinimumSize(m_TopPanel.getPreferredSize());
			m_BlankPanel.setBorder(BorderFactory.createEmptyBorder());
		}
		m_VertPane.removeAll();
		m_VertPane.add(m_BlankPanel,BorderLayout.NORTH);
		m_VertPane.add(m_CardPanel,BorderLayout.CENTER);
		m_VertPane.revalidate();
		m_VertPane.repaint();
	}

	public void showScanPanel()
	{
	}

	public void hideScanPanel()
	{
	}

	public void addCard(iiipanel aPanel, Object name)
	{
		m_CardPanel.add(aPanel, name);
	}

	public void showCard(String name)
	{
		m_CardLayout.show(m_CardPanel,name);
	}

	/**
	 * Enabling or disabling is passed on to the visible top-left card, the top panel and the
	 * visible main card. The top panel must implement enableable.
	 */
	public void setEnabled(boolean enable)
	{
		super.setEnabled(enable);
		iiicardlayout l;
		if (enable)
		{
			l = (iiicardlayout) m_TopLeftPanel.getLayout();
			if (l.getCurrentCard() != null && l.getCurrentCard() instanceof enableable)
				((enableable)l.getCurrentCard()).enableObject();
			if (m_TopPanel != null)
				((enableable)m_TopPanel).enableObject();
			Component comp = m_CardLayout.getCurrentCard();
			if (comp instanceof enableable)
				((enableable)comp).enableObject();
		}
		else
		{
			l = (iiicardlayout) m_TopLeftPanel.getLayout();
			if (l.getCurrentCard() != null && l.getCurrentCard() instanceof enableable)
				((enableable)l.getCurrentCard()).disableObject();
			if (m_TopPanel != null)
				((enableable)m_TopPanel).disableObject();
			Component comp = m_CardLayout.getCurrentCard();
			if (comp instanceof enableable)
				((enableable)comp).disableObject();
		}
	}
}
