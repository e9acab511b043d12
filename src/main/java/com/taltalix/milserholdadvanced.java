package com.taltalix;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/** This panel shows the issues, supplements and indexes of a holding in tabs, with an editor for the selected node
*/
class milserholdadvanced extends iiipanel implements  recordlistener, ActionListener {
    iiitabpane m_TabPane;
    holdingstreepanel m_BBUTreePanel;
    holdingstreepanel m_SupplTreePanel;
    holdingstreepanel m_IndexTreePanel;
    holdtreenodeeditor m_Editor;
    iiipanel m_UpperPanel = new iiipanel();
    
    /**
     * These match the order the tabs are added in pack. actionPerformed compares the selected tab
     * index against them.
     */
    final static int BBU_TAB = 0;
    final static int SUPPL_TAB = 1;
    final static int INDEX_TAB = 2;

    JButton m_QuitBtn;
    public final static String DONE = "done";
    public milserholdadvanced() 
    {
        // Each tree panel reports its selected node through recordAction, which loads that node
        // into the editor.
        m_BBUTreePanel = new holdingstreepanel(BBU_TAB);
        m_BBUTreePanel.addRecordListener(this);
        m_SupplTreePanel = new holdingstreepanel(SUPPL_TAB);
        m_SupplTreePanel.addRecordListener(this);
        m_IndexTreePanel = new holdingstreepanel(INDEX_TAB);
        m_IndexTreePanel.addRecordListener(this);
        m_TabPane = new iiitabpane();
        m_Editor = new holdtreenodeeditor();
        m_Editor.addActionListener(this);
        m_QuitBtn = computil.getJButton("&Done");
        m_QuitBtn.addActionListener(this);
    }
    public void setHoldings(milserholding h) 
    {
        m_BBUTreePanel.setHoldings(h);
        m_SupplTreePanel.setHoldings(h);
        m_IndexTreePanel.setHoldings(h);
        // Since all the panel will have focus, we specify the first one to come up selected
        m_BBUTreePanel.setSelectedRow(1);
    }
    public void setBounds(int x, int y, int width, int height) 
    {    //The tab panel takes 55% of the height, the node editor the rest.
        super.setBounds(x, y, width, height);
        // BorderLayout.NORTH uses only the preferred height and stretches the width, so width 0 is
        // ignored. A height of 600 gives the tabs 330.
        m_UpperPanel.setPreferredSize(new Dimension(0, (int) (height  * 0.55)));
    }
    
    public void pack()
    {
        // Clearing this panel and the tab pane first lets pack run again without adding the
        // buttons and tabs twice.
        removeAll();
        iiipanel p = new iiipanel();
        p.add(m_QuitBtn);
        m_UpperPanel.setLayout(new GridLayout());
        m_Editor.startPanel();
        m_BBUTreePanel.startPanel();
        m_SupplTreePanel.startPanel();
        m_IndexTreePanel.startPanel();
        m_TabPane.removeAll();
        m_TabPane.addTab(computil.m_String.getString("Issues"), m_BBUTreePanel);
        m_TabPane.addTab(computil.m_String.getString("Supplements"), m_SupplTreePanel);
        m_TabPane.addTab(computil.m_String.getString("Indexes"), m_IndexTreePanel);
        setLayout(new BorderLayout());
        m_UpperPanel.add(m_TabPane);
        add(m_UpperPanel, BorderLayout.NORTH);
        add(m_Editor, BorderLayout.CENTER);
        add(p, BorderLayout.SOUTH);
    }
	/** Implements the ActionListener interface to listen for button presses
	* @param    e    Action event for the button pressed
	* @see ActionListener
	*/
    public void actionPerformed(ActionEvent e) 
    {
        if (e.getSource() == m_QuitBtn) 
        {
            fireActionEvent(DONE);
        }
        // This is checked separately from the Done button. Only the tree on the visible tab is
        // refreshed on "update".
        if (e.getSource() instanceof holdtreenodeeditor)
        {
            // Something changed in the tree editor.  Find out what and update the tree view
            if (e.getActionCommand().equals("update"))
            {
                if (m_TabPane.getSelectedIndex() == 0)
                    m_BBUTreePanel.updateView();
                if (m_TabPane.getSelectedIndex() == 1)
                    m_SupplTreePanel.updateView();
                if (m_TabPane.getSelectedIndex() == 2)
                    m_IndexTreePanel.updateView();
            }
        }
    }
    
    /** Implements the recordlistener interface 
    */
    public void recordAction(recordevent e) 
    {    
        Object source = e.getSource();
        if (source instanceof holdingstreepanel)
        {
            holdingsnode node = (holdingsnode)e.getData();
            int nCnt = m_Editor.getRowCount();
            m_Editor.setTreeNode(node);
            // setBounds(Rectangle) goes through the overridden setBounds, so the height split is
            // applied again once the editor has grown rows.
            if (nCnt < m_Editor.getRowCount())
                setBounds(getBounds());
        }
    }
	//---------------------------------------------------------------------------
	// routine to dispatch our events to all the listeners
	//---------------------------------------------------------------------------
    protected void fireActionEvent(String sAction) 
    {
        ActionEvent actionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, sAction);
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length-2; i>=0; i-=2) 
        {
            if (listeners[i] == ActionListener.class) 
            {
                ((ActionListener)listeners[i+1]).actionPerformed(actionEvent);
            }
        }
    }
    public void addActionListener(ActionListener l) 
    {
        listenerList.add(ActionListener.class, l);
    }
    public void removeActionListener(ActionListener l) 
    {
        listenerList.remove(ActionListener.class, l);
    }

}
