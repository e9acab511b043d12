/*
 * Prepares the range panel for serials claiming. As in the other serial modes, buildPanel (run
 * directly or through the worker from createLoader) sets the inherited panel fields, and
 * performSpecialOperation depends on them. Unlike check-in, this mode opens in range mode rather
 * than browse mode. Check-in records are the default range type, the check-in card is the submit
 * tab, and focus ends on the range filter. The browsable and creatable type arrays are static and
 * filled once, on first use.
 */
package com.taltalix;

import com.taltalix.record.RecordType;

import java.util.Collection;
import java.util.Vector;

import javax.swing.BorderFactory;

/**
 * UI implementation of a Serials "Claiming" mode.
 */
public class ILSRangePanelModeSerClaiming extends ILSRangePanelMode
{
	private SwingWorker m_ILSRangeLoader;

	public static final String NAME = "Claiming";
	private static RecordType[] m_SerBrowsableTypes = null;
	private static RecordType[] m_CreatableRectypes = null;

	public ILSRangePanelModeSerClaiming()
	{
		super(OptionKey.CLAIMING_MODE_SER, "Claimin&g",
			"Claimin&g", "Claiming");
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
		return EOFactory.getEOBoolean("has_ser_claim", true);
	}

	public void performSpecialOperation()
	{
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

		// Holds seven types: bib, order, check-in, authority, item, ERM and license. It is the
		// same list as in check-in mode, but kept in a separate static array.
		if(m_CreatableRectypes == null) {
			m_CreatableRectypes = new RecordType[] { RecordType.BIB, RecordType.ORDER,
				RecordType.CHECKIN, RecordType.AUTHORITY,
				RecordType.ITEM, RecordType.ERM, RecordType.LICENSE };
		}

		m_ILSRangePanel.setFunction(ILSModel.FUNCTION_CLAIM);
		
		ILSModel model = m_ILSRangePanel.getILSModel();
		model.getPolicy().setViewAllowed(ILSModel.MEDIA_VIEW, true);
				
		m_ILSRangePanel.setRectypes(m_SerBrowsableTypes);
		m_ILSRangePanel.setPrimaryLinkType(RecordType.CHECKIN);

		m_ILSRangePanel.setDefaultProgramMode("milclaim");

		AppContext.getAppContext().setProgramMode("milclaim");

		// Only the listed record types can be created in this mode
		model.setAllowCreateAny(false);
		model.setAllowCreateRectype(m_CreatableRectypes, true);

		model.setSubmitTab(tabpanel.CHECKIN_CARD);
		// The mode and default range type are set before forceFocusOnRangeFilter, which comes
		// last.
		m_ILSRangePanel.setMode(ILSRangePanel.RANGE_MODE);
		m_ILSRangePanel.setDefaultRangeRecType(RecordType.CHECKIN);
		m_ILSRangePanel.forceFocusOnRangeFilter();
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
