package com.taltalix;

import java.util.HashSet;

/**
 * Singleton mode. Its panel is built on the first successful enter and reused afterwards.
 */
public class 	DeleteRecsCircMode extends circmode
{
	static private DeleteRecsCircMode instance = null;
	private deleterecspanel modePanel = null;


/******************************************************************************
getPanel - Return the mode specific panel
******************************************************************************/

public iiipanel getPanel()
{
	// Null until enter has run once.
	return modePanel;
}


/******************************************************************************
enter - execute the necessary steps for entering this application mode
******************************************************************************/

public boolean enter()
{
	if(! super.enter()) return false;
	m_MainPanel.getModeLabel().setText(getDisplayName());
	// The panel is created and added as a card only once. Authorization is still reapplied on
	// every entry.
	if (modePanel==null)
	{
		modePanel = new deleterecspanel();
		modePanel.setName("DeleteRecsPanel");
		modePanel.startPanel();
		m_MainPanel.addCard(modePanel,modePanel.getName());
	}
	modePanel.setAuthorization();
	m_MainPanel.showCard(modePanel.getName());
	modePanel.requestFocus();
	m_MainPanel.revalidate();
	m_MainPanel.repaint();
	return true;
}


/******************************************************************************
exit - execute the necessary steps for exiting this application mode
******************************************************************************/

public boolean exit()
{	
	return super.exit();
}

/******************************************************************************
getPermissionsList - returns the list of functions approved for this mode
******************************************************************************/
public HashSet getPermissionsList()
{
	// Returns null rather than an empty set.
	return null;
}
/******************************************************************************
getDisplayName - returns a formally formatted name for this mode
******************************************************************************/

public String getDisplayName()
{
	return milstring.getInstance().getString("Delete Records");
}

/******************************************************************************
	clear - clear the mode
******************************************************************************/
public void	clear()
{}

/******************************************************************************
	refresh - refresh the mode
******************************************************************************/
public void	refresh()
{}

/**
 * The main panel is bound only on the first call, and later calls keep it whatever they pass. A
 * panel that is not a milcircpanel throws ClassCastException.
 */
public static DeleteRecsCircMode getInstance(milmainpanel mainPanel)
{
	if (instance == null)
	{
		instance = new DeleteRecsCircMode();
		instance.m_MainPanel = (milcircpanel)mainPanel;
	}
	return instance;
}

}
