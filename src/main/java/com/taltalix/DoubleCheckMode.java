/*
 * Navigation mode that reuses the main panel's check-in panel inside the shared scan panel.
 * buildPanel stores the scan panel and the main panel; every later method reads m_MainPanel, so
 * buildPanel must run before them. performSpecialOperation switches the check panel into its
 * double-check scan mode and installs the Close action. It then clears charges and the table and
 * shows the check-in panel as a card. doQuit reverses the search panel and action setup.
 * updateProperty reloads the table when an item record arrives.
 */
package com.taltalix;

import com.taltalix.security.authfunc;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashSet;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class DoubleCheckMode
	extends milmainpanel.NavModeImpl
{
	private scanpanel	m_ModePanel;
	private static final String NAME = "Return to Deposit Collection";
	public static final String PANEL = "scan_panel";
	private SwingWorker			m_DoubleCheckLoader;
	/**
	 * Built on first request and then reused.
	 */
	private HashSet<authfunc>	m_AuthList;
	/**
	 * Null until buildPanel runs.
	 */
	milcircmainpanel m_MainPanel;
	/**
	 * Created once by setupActions and reused on every later entry.
	 */
	private iiiaction m_ClearActn;

	public DoubleCheckMode()
	{
		super(OptionKey.DOUBLE_CHECK_MODE, "&Return to Deposit Collection", "Return To Deposit_CIRC", "RETURN-TO-DEPOSIT-COLLECTION");
	}

	public Object buildPanel()
	{
		m_ModePanel = scanpanel.getInstance();
		m_ModePanel.setAuthorization();
		m_MainPanel =(milcircmainpanel)AppContext.getAppContext().getMainPanel();
		return m_ModePanel;
	}

	public void createLoader()
	{
		m_DoubleCheckLoader = new SwingWorker()
		{
			public Object construct()
			{
				return buildPanel();
			}
		};
	}

	public SwingWorker getLoader()
	{
		return m_DoubleCheckLoader;
	}

	public String getName()
	{
		return NAME;
	}

	public void setPanel(Object result)
	{
		m_ModePanel = (scanpanel)result;
	}

	public scanpanel getPanel()
	{
		return m_ModePanel;
	}

	public String getPanelName()
	{
		return PANEL;
	}

	public boolean isAvailable()
	{
		// Available only if has_doublecheck is non-empty and the checkin function's level is above
		// -1; for example, level -1 hides the mode.
		return !(EOFactory.getEOString("has_doublecheck", "").equals("")|| (milcircmainpanel.getAuthorizedFunction("checkin").getLevel() <= -1));
	}

	public String toString()
	{
		return milstring.getInstance().getString("Return to Deposit Collection");
	}

	public HashSet<authfunc> getPermissionsListToEnter()
	{
		if (m_AuthList == null)
		{
			m_AuthList = new HashSet<authfunc>(1);
			// Entry requires this single function, looked up by its numeric ID.
			m_AuthList.add(authfunc.getFunction(369));
		}
		return m_AuthList;
	}

	public boolean authorizationRequiredToEnter()
	{
		return true;
	}

	/**
	 * @return Always returns true.
	 */
	public boolean hasSpecialOperation()
	{
		return true;
	}

	/**
	 * Sets the check panel as the search panel and shows the check-in panel
	 * inside the scan panel.
	 */
	public void performSpecialOperation()
	{
		m_MainPanel.m_Frame.setSearchPanel(m_MainPanel.getCheckPanel());
		
		// set the double check scan mode
		m_MainPanel.getCheckPanel().setScanMode(2);
		
		iiipanel panel = getPanel();
		// Actions are added before the card switch and clear, so the Close action exists before
		// the table changes.
		setupActions(iiiactionmanager.getManager(m_MainPanel));
		m_MainPanel.showCard(panel.getName());
		milcircmainpanel.m_Protocol.setCheckinMode(false, false, false, true);
		m_MainPanel.getCheckInPanel().updateWaiveFinesOnServer();
		// Clears charges and table rows left by earlier use before the panel is shown again.
		clear();//clear the screen
		m_ModePanel.showScanPanel();
		m_ModePanel.hideBriefPatron();
        m_MainPanel.getCheckInPanel().setPatronPresent(false);        
        iiipanel workPanel = m_MainPanel.getCheckInPanel();
        // The name set here is the card key used by addCard and showCard just below.
        workPanel.setName("check_in");
        workPanel.startPanel();
        m_ModePanel.addCard(workPanel, workPanel.getName());
        m_ModePanel.showCard(workPanel.getName());
		m_ModePanel.setEnabled(true);	
		
		m_MainPanel.getCheckPanel().requestFocus();
	}

	/**
	 * Finishes the check panel, removes this mode's actions and clears the
	 * search panel.
	 * 
	 * @return True.
	 */
	public boolean doQuit()
	{
		m_MainPanel.getCheckPanel().doDone();
		removeActions(iiiactionmanager.getManager(m_MainPanel));
		m_MainPanel.m_Frame.setSearchPanel(null);
		return true;
	}

	public void clear()
	{
		/* Clear the accumulated fines. */
		m_MainPanel.getCheckInPanel().clearCharges();

		/* Clear the table contents. */
		m_MainPanel.getCheckInPanel().clearTable();

	}

	public void refresh()
	{
		m_MainPanel.getCheckInPanel().putTodaysDate();
	}

	/**
	 * Reloads the check-in table when the item_record property changes.
	 */
	public void updateProperty(String sName, Object value)
	{
		// Only the item_record property triggers a reload; any other name is ignored.
		if (sName.equals("item_record"))
		{
				
			m_MainPanel.getCheckInPanel().loadTable();
			m_MainPanel.getCheckInPanel().setEnabled(true);
			requestFocus();
		
		}

	}
	
	public void requestFocus() 
	 {
		 scanpanel.getInstance().requestFocus();
	 }
	 
	 public void setupActions(iiiactionmanager actionMgr)
	    {
	        // The guard also keeps the table listener from being added again each time the mode is
	        // entered.
	        if (m_ClearActn == null)
	        {
	            new iiiimageloader();

	            m_ClearActn = new iiiaction("Clear", "&Close", "Close", "Close", "close_file.png")
	            {
	                public void actionPerformed(ActionEvent evt)
	                {
	                    m_MainPanel.doCheckPanelDone();
	                    m_MainPanel.getCheckPanel().doDone();
	                }
	            };

	            m_ClearActn.setEnabled(false);
	       
	            m_ClearActn.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.ALT_MASK));
	            
	            m_MainPanel.getCheckInPanel().getTableModel().addTableModelListener(new TableModelListener()
	            {
	                public void tableChanged(TableModelEvent e)
	                {
	                    // Close is enabled exactly when the check-in table has at least one row.
	                    m_ClearActn.setEnabled(((TableModel)e.getSource()).getRowCount() > 0);
	                }
	            });
	        }
	        
	        // The action is added on each entry; doQuit removes it.
	        actionMgr.add(iiiactionmanager.FILE_MENU, m_ClearActn, true);
	       
	    }
	    
	    public void removeActions(iiiactionmanager actionMgr) 
	    {
	    	// Null if setupActions never ran, in which case there is nothing to remove.
	    	if (m_ClearActn != null)
	    	{
	    		actionMgr.remove(m_ClearActn);
	    	}
	    }
	   
}
