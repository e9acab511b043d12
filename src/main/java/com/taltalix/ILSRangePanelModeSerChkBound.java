/*
 * Sets up the range panel for serials "check in bound" work, with the same build-then-configure
 * order as the other serial modes. buildPanel, called directly or through the worker from
 * createLoader, fills the inherited panel fields. performSpecialOperation then uses them to select
 * the bound function, restrict the browsable types, link to check-in records and switch to browse
 * mode. isAvailable makes the mode depend on the has_ser_bind flag, with true passed as the
 * default.
 */
package com.taltalix;

import com.taltalix.record.RecordType;

import java.util.Collection;
import java.util.Vector;

import javax.swing.BorderFactory;

/**
 * UI implementation of a Serials "Check in Bound" mode.
 */
public class ILSRangePanelModeSerChkBound extends ILSRangePanelMode
{
	private SwingWorker m_ILSRangeLoader;

	public static final String NAME = "Check In Bound";
	/**
	 * This array is static and built only once, on the first performSpecialOperation of any
	 * instance. Unlike check-in mode, this mode sets no limit on which types can be created.
	 */
	private static RecordType[] m_SerBrowsableTypes = null;
	
	public ILSRangePanelModeSerChkBound()
	{
		super(OptionKey.CHECK_IN_BOUND_MODE_SER, "Check&inBound", "Check &In Bound", "Check In Bound");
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

	public void performSpecialOperation()
	{
		m_MainPanel.m_Frame.setSearchPanel(m_ILSRangePanel.getILSPanel().getBrowse().getBrowseSearchPanel());
		m_ILSRangePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 10));
		
		if(m_SerBrowsableTypes == null) {
			Collection types = new Vector(RecordType.getStandardTypes());
			if(!RoutInfo.getRoutRecordType().isStandard()) {
				types.add(RoutInfo.getRoutRecordType());
			}

			types.remove(RecordType.VENDOR);
			types.remove(RecordType.CONTACT);
			types.remove(RecordType.INVOICE);
			types.remove(RecordType.PROGRAM);
			types.remove(RecordType.SECTION);	
			
			m_SerBrowsableTypes = (RecordType[])types.toArray(new RecordType[types.size()]);
		}

		m_ILSRangePanel.setFunction(ILSModel.FUNCTION_BOUND);
		
		ILSModel model = m_ILSRangePanel.getILSModel();
		model.getPolicy().setViewAllowed(ILSModel.MEDIA_VIEW, true);
				
		m_ILSRangePanel.setRectypes(m_SerBrowsableTypes);
		m_ILSRangePanel.setPrimaryLinkType(RecordType.CHECKIN);

		m_ILSRangePanel.setDefaultProgramMode("milbind");

		// The panel's default and the application context get the same program mode string, so the
		// two stay in step.
		AppContext.getAppContext().setProgramMode("milbind");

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
	
	public boolean isAvailable()
	{
		return EOFactory.getEOBoolean("has_ser_bind", true);
	}
}
