/*
 * Configures the shared range panel for serials check-in work. buildPanel takes the panel from the
 * factory and the main panel from the application context. createLoader wraps that call in a
 * worker whose construct() runs it, and setPanel can also hand in a panel directly.
 * performSpecialOperation needs both panels to be set first. It disables browse mode toggling,
 * puts the browse search panel in the frame, limits which record types can be browsed and created,
 * selects the check-in function and leaves the panel in browse mode. The two type arrays are
 * static, so the first call builds them and every instance shares them afterwards.
 */
package com.taltalix;

import com.taltalix.record.RecordType;

import java.util.Collection;
import java.util.Vector;

import javax.swing.BorderFactory;

/**
 * UI implementation of a "Serials Check-in" mode.
 */
public class ILSRangePanelModeSerCheckin extends ILSRangePanelMode
{
	private SwingWorker m_ILSRangeLoader;

	public static final String NAME = "Serials Checkin";

	/**
	 * This array is built lazily on the first performSpecialOperation. The routing record type is
	 * added only if it was non-standard at that moment, because later calls reuse the cached
	 * array.
	 */
	private static RecordType[] m_SerBrowsableTypes = null;
	private static RecordType[] m_CreatableRectypes = null;

	public ILSRangePanelModeSerCheckin()
	{
		super(OptionKey.ILS_MODE_SER_CHK, "SerialsChec&kin",
			"Serials Chec&k-in", "Serials Check-in");
	}
	
	public Object buildPanel()
	{
		// m_ILSRangePanel and m_MainPanel are inherited fields. setPanel assigns only the range
		// panel, so only this method sets m_MainPanel.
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
		m_ILSRangePanel.getILSPanel().getBrowse().setCanToggleMode(false);		
		m_MainPanel.m_Frame.setSearchPanel(m_ILSRangePanel.getILSPanel().getBrowse().getBrowseSearchPanel());
		m_ILSRangePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 10));
		
		if(m_SerBrowsableTypes == null) {
			// The standard list is copied into a Vector so it can be extended and pruned.
			// Vector.remove drops the first equal entry and does nothing if that type is absent.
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

		if(m_CreatableRectypes == null) {
			m_CreatableRectypes = new RecordType[] { RecordType.BIB, RecordType.ORDER,
				RecordType.CHECKIN, RecordType.AUTHORITY,
				RecordType.ITEM, RecordType.ERM, RecordType.LICENSE };
		}

		m_ILSRangePanel.setPrimaryLinkType(RecordType.CHECKIN);
		m_ILSRangePanel.initializeRecentItems();
		m_ILSRangePanel.setFunction(ILSModel.FUNCTION_CHECKIN);
		m_ILSRangePanel.setCanToggleMode(true);

		ILSModel model = m_ILSRangePanel.getILSModel();
		model.getPolicy().setViewAllowed(ILSModel.MEDIA_VIEW, true);
		
		m_ILSRangePanel.setRectypes(m_SerBrowsableTypes);

		m_ILSRangePanel.setDefaultProgramMode("milser");

		AppContext.getAppContext().setProgramMode("milser");

		// Only the listed record types can be created in this mode
		model.setAllowCreateAny(false);
		model.setAllowCreateRectype(m_CreatableRectypes, true);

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
