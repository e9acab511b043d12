/*
 * Configures the range panel for serials routing lists. After buildPanel sets the inherited panel
 * fields, performSpecialOperation replaces the model's policy with one that gives patron records a
 * tabbed display and a summary parent view. It also makes the routing record type the parent type,
 * hides media view and limits browsing to the routing browse types. Whether those types can be
 * created depends on routing settings. Patron-based routing allows it; otherwise routing must be
 * enabled and the current user must hold authorization 83. Availability follows the has_ser_rout
 * flag.
 */
package com.taltalix;

import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;

import javax.swing.BorderFactory;

/**
 * UI implementation of a "Routing" mode.
 */
public class ILSRangePanelModeSerRouting extends ILSRangePanelMode
{
	private SwingWorker m_ILSRangeLoader;
	
	public static final String NAME = "Routing";
	
	public ILSRangePanelModeSerRouting()
	{
		super(OptionKey.ILS_MODE_SER_ROUT, "Ro&uting",
			"Ro&uting", "Routing");
	}
	
	public Object buildPanel()
	{
		m_ILSRangePanel = ILSRangePanelModePanelFactory.getInstance();
		m_MainPanel = (milcircmainpanel)AppContext.getAppContext().getMainPanel();

		return m_ILSRangePanel;
	}
	
	public void createLoader() 
	{
		m_ILSRangeLoader = new SwingWorker() {
			public Object construct() {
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
	
	public void setPanel(Object panel)
	{
		m_ILSRangePanel = (ILSRangePanel)panel;
	}
	
	public ILSRangePanel getPanel()
	{
		return m_ILSRangePanel;
	}

	public boolean isAvailable()
	{
		return EOFactory.getEOBoolean("has_ser_rout", true);
	}

	public void performSpecialOperation()
	{
		m_MainPanel.m_Frame.setSearchPanel(m_ILSRangePanel.getILSPanel().getBrowse().getBrowseSearchPanel());
		m_ILSRangePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 10));		
		
		ILSModel model = m_ILSRangePanel.getILSModel();
		
		// Patron records get a tabbed display and a summary parent view
		model.setPolicy(new ILSPolicy() {
			public boolean hasTabbedDisplay(WorkRec wrec) {
				if ((wrec != null) && (wrec.getRecordType() == RecordType.PATRON))
					return true;
				else
					return super.hasTabbedDisplay(wrec);
			}

			public ILSModel.ParentView getPreferredParentView(RecordType parentType) {
				if (parentType == RecordType.PATRON)
					return ILSModel.SUMMARY_VIEW;
				else
					return super.getPreferredParentView(parentType);
			}
		});
		
		model.setParentRectype(RoutInfo.getRoutRecordType());

		m_ILSRangePanel.setFunction(ILSModel.FUNCTION_CHECKIN);
		
		model.getPolicy().setViewAllowed(ILSModel.MEDIA_VIEW, false);
				
		m_ILSRangePanel.setRectypes(RoutInfo.getRoutBrowseType());
		m_ILSRangePanel.setPrimaryLinkType(RecordType.CHECKIN);

		m_ILSRangePanel.setDefaultProgramMode("milser");
		AppContext.getAppContext().setProgramMode("milser");

		model.setAllowCreateAny(false);		
		
		// enforce routing privileges unless routing is patron-based
		if(!RoutInfo.isPatronRouting()) {
			// For example, with routing enabled but authorization 83 missing, bCanCreate is false.
			// Since create-any was turned off above, the routing browse types then stay
			// non-creatable.
			user theUser = user.getCurrentUser();
			boolean bCanCreate = RoutInfo.isRoutingEnabled() && theUser.hasAuthorization(83);
			model.setAllowCreateRectype(RoutInfo.getRoutBrowseType(), bCanCreate);
		} else if(RoutInfo.isPatronRouting()) {
			model.setAllowCreateRectype(RoutInfo.getRoutBrowseType(), true);
		}
		
		m_ILSRangePanel.setMode(ILSRangePanel.BROWSE_MODE);	
	}
	
	public void performLoginManagerUpdatedOperation()
	{
		if(m_ILSRangePanel != null)
		{
			m_ILSRangePanel.initializeRecentItems();
			m_ILSRangePanel.updateOptions();
		}
	}
	
	public boolean doQuit()
	{
		return super.doQuit(false);
	}
	
	public String toString() 
	{
		return milstring.getInstance().getString(NAME);
	}
}
