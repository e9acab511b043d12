/*
 * Configures the shared range panel for deleting items and keeps it in the inherited fields
 * m_ILSRangePanel and m_MainPanel. buildPanel fills both fields, and createLoader wraps that call
 * in the loader's construct. performSpecialOperation reads both fields, so buildPanel or setPanel
 * must run before it. It restricts the panel to a user-started browse of item-linked records over
 * most browsable types, with creation and mode toggling turned off.
 */
package com.taltalix;

import com.taltalix.record.RecordType;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BorderFactory;

/**
 * Navigation mode that is used for the Delete Items screen.
 */
public class DeleteItemsMode
	extends ILSRangePanelMode
{
	/**
	 * Null until createLoader runs.
	 */
	private SwingWorker m_ILSRangeLoader;

	public static final String NAME = "Delete Items";

	public DeleteItemsMode()
	{
		super(OptionKey.DELITEM_MODE_CAT, "&Delete Items", "&Delete Items", "Delete Items Functions");
	}

	public Object buildPanel()
	{
		m_ILSRangePanel = ILSRangePanelModePanelFactory.getInstance();
		m_MainPanel = (milcircmainpanel)AppContext.getAppContext().getMainPanel();
		return m_ILSRangePanel;
	}

	public void createLoader()
	{
		m_ILSRangeLoader = new SwingWorker()
		{
			public Object construct()
			{
				return buildPanel();
			}
		};
	}

	public SwingWorker getLoader()
	{
		return m_ILSRangeLoader;
	}

	public String getName()
	{
		return NAME;
	}

	public void setPanel(Object result)
	{
		m_ILSRangePanel = (ILSRangePanel)result;
	}

	public ILSRangePanel getPanel()
	{
		return m_ILSRangePanel;
	}

	public void performSpecialOperation()
	{
		m_ILSRangePanel.getILSPanel();
		// The frame's search panel comes from the range panel's own browse view, so searching
		// drives this panel.
		m_MainPanel.m_Frame.setSearchPanel(m_ILSRangePanel.getILSPanel().getBrowse().getBrowseSearchPanel());
		m_ILSRangePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		m_ILSRangePanel.setPrimaryLinkType(RecordType.ITEM);
		m_ILSRangePanel.setDefaultRangeRecType(RecordType.BIB);

		// No automatic search; the user starts the search.
		m_ILSRangePanel.setAutoFire(false);
		m_ILSRangePanel.setCanToggleMode(false);
		m_ILSRangePanel.enableCanCreateBib(false);
		m_ILSRangePanel.enableCanCreateAuthority(false);

		m_ILSRangePanel.initializeRecentItems();
		m_ILSRangePanel.setAuthorization();
		m_ILSRangePanel.setMode(ILSRangePanel.BROWSE_MODE);
		m_ILSRangePanel.setFilter(milrangepanel.Filter.NONE);
		m_ILSRangePanel.setFunction(ILSModel.FUNCTION_CHECKIN);

		m_ILSRangePanel.getILSModel().setAllowFRBR(false);
		
		// Browse every browsable type except the ones removed below.
		ArrayList list = new ArrayList(Arrays.asList(RecordType.getBrowsableTypes()));
		list.remove(RecordType.VENDOR);
		list.remove(RecordType.CONTACT);
		list.remove(RecordType.INVOICE);
		list.remove(RecordType.PROGRAM);
		list.remove(RecordType.SECTION);
		// The sized typed array makes toArray return a RecordType[] that the cast accepts.
		m_ILSRangePanel.setRectypes((RecordType[])list.toArray(new RecordType[list.size()]));
	}

	/**
    * Refreshes the range panel after a login manager update.
    */

   public void performLoginManagerUpdatedOperation()
   {
       // Does nothing if a login update arrives before any panel has been built.
       if (m_ILSRangePanel != null)
       {
           m_ILSRangePanel.initializeRecentItems();
           m_ILSRangePanel.updateOptions();
       }
   }

	public boolean doQuit()
	{
		return doQuit(false);
	}

	public String toString()
	{
		return milstring.getInstance().getString(NAME);
	}
}
