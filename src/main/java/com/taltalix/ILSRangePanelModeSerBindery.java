/*
 * Defines the To Bindery mode on the shared ILSRangePanel from ILSRangePanelModePanelFactory, with
 * availability controlled by the "has_ser_bind" flag. buildPanel or the createLoader worker stores
 * the panel and main panel. performSpecialOperation builds two static type lists on its first call
 * and reuses them afterwards. It then sets the bind function, media viewing, browsable types, a
 * CHECKIN primary link, program mode "milbind", creation limited to seven types, and browse mode.
 */
package com.taltalix;

import com.taltalix.record.RecordType;

import java.util.Collection;
import java.util.Vector;

import javax.swing.BorderFactory;

public class ILSRangePanelModeSerBindery extends ILSRangePanelMode
{
    /**
     * Null until createLoader runs.
     */
    private SwingWorker m_ILSRangeLoader;

    public static final String NAME = "To Bindery";
    /**
     * Static and filled lazily by the first performSpecialOperation, so every instance shares one
     * list for the life of the class. Later changes to the standard types or the routing type are
     * not re-read.
     */
    private static RecordType[] m_SerBrowsableTypes = null;
    private static RecordType[] m_CreatableRectypes = null;

    /**
     * Creates a ILSRangePanelModeSerBindery.
     */
    public ILSRangePanelModeSerBindery()
    {
        // The menu label "ToBin&dery" differs from the other two labels.
        super (OptionKey.BINDERY_MODE_SER, "ToBin&dery", "To Bin&dery", "To Bindery");
    }

    /*
     *  ILSRangePanelMode interface.
     */

    public Object buildPanel()
    {
        m_ILSRangePanel = ILSRangePanelModePanelFactory.getInstance();
        m_MainPanel = (milcircmainpanel)
            AppContext.getAppContext().getMainPanel();
        return m_ILSRangePanel;
    }

    public void createLoader() {
        m_ILSRangeLoader = new SwingWorker() {
                public Object construct() {
                    return buildPanel();
                }
            };
    }

    public SwingWorker getLoader() {
        return m_ILSRangeLoader;
    }

    public String getName() { return NAME; }

    public void setPanel(Object panel)
    {
        m_ILSRangePanel = (ILSRangePanel) panel;
    }

    public ILSRangePanel getPanel() {
        return m_ILSRangePanel;
    }

    public void performSpecialOperation()
    {
        m_MainPanel.m_Frame.setSearchPanel
            (m_ILSRangePanel.getILSPanel().getBrowse().getBrowseSearchPanel());

        m_ILSRangePanel.setBorder
            (BorderFactory.createEmptyBorder(0, 0, 10, 10));

        // Built only while still null, so this runs once per class rather than per call.
        if (m_SerBrowsableTypes == null)
        {
            // add specific models to the list of browseable types
            Collection c = new Vector(RecordType.getStandardTypes());
            // A Vector accepts duplicates, so the routing record type is added only when it is not
            // already among the standard types.
            if (!RoutInfo.getRoutRecordType().isStandard()) {
                c.add(RoutInfo.getRoutRecordType());
            }
            // Vector.remove(Object) drops the first occurrence and ignores types that are not
            // present.
            c.remove(RecordType.VENDOR);
            c.remove(RecordType.CONTACT);
            c.remove(RecordType.INVOICE);
            c.remove(RecordType.PROGRAM);
            c.remove(RecordType.SECTION);
            m_SerBrowsableTypes = (RecordType[])
                c.toArray(new RecordType[c.size()]);
        }

        if (m_CreatableRectypes == null)
        {
            // The fixed set of seven record types that may be created in this mode.
            m_CreatableRectypes = new RecordType[]
                                  { RecordType.BIB,
                                    RecordType.ORDER,
                                    RecordType.CHECKIN,
                                    RecordType.AUTHORITY,
                                    RecordType.ITEM,
                                    RecordType.ERM,
                                    RecordType.LICENSE };

        }

        // Sets the panel's function to binding.
        m_ILSRangePanel.setFunction(ILSModel.FUNCTION_BIND);

        ILSModel model = m_ILSRangePanel.getILSModel();

        // Media viewing is allowed through the model's policy.
        model.getPolicy().setViewAllowed(ILSModel.MEDIA_VIEW, true);

        m_ILSRangePanel.setRectypes(m_SerBrowsableTypes);
        m_ILSRangePanel.setPrimaryLinkType(RecordType.CHECKIN);
        m_ILSRangePanel.setDefaultProgramMode("milbind");
        // The program mode is set both as the panel's default and on the application context
        // immediately.
        AppContext.getAppContext().setProgramMode("milbind");
        // Creation is first turned off for all types, then turned on only for the seven in
        // m_CreatableRectypes.
        model.setAllowCreateAny(false);
        model.setAllowCreateRectype(m_CreatableRectypes, true);
        // This mode opens in browse mode.
        m_ILSRangePanel.setMode(ILSRangePanel.BROWSE_MODE);
    }

    public void performLoginManagerUpdatedOperation() {
        // No refresh until a panel exists.
        if (m_ILSRangePanel != null) {
            m_ILSRangePanel.initializeRecentItems();
            m_ILSRangePanel.updateOptions();
        }
    }

    public boolean doQuit()
    {
        // Passes false to the base doQuit.
        return super.doQuit(false);
    }

    public String toString()
    {
        return milstring.getInstance().getString(NAME);
    }

    public boolean isAvailable() {
        // Reads the same "has_ser_bind" flag as the Binding mode, so the two modes are shown or
        // hidden together.
        return EOFactory.getEOBoolean("has_ser_bind", true);
    }

}
