/*
 * Defines the Binding mode on the shared ILSRangePanel from ILSRangePanelModePanelFactory,
 * configured like To Bindery with a few changes. The type lists are cached statically on the first
 * performSpecialOperation call, and so are the bind function, media viewing, CHECKIN primary link,
 * "milbind" program mode and creation limits. Unlike To Bindery, it then sets the check-in card as
 * the submit tab and switches to range mode with CHECKIN as the default range type. Last, it moves
 * input focus to the range filter.
 */
package com.taltalix;

import com.taltalix.record.RecordType;

import java.util.Collection;
import java.util.Vector;

import javax.swing.BorderFactory;

/**
 * The "Binding" panel.
 */
public class ILSRangePanelModeSerBinding extends ILSRangePanelMode {

    /**
     * Assigned only by createLoader.
     */
    private SwingWorker m_ILSRangeLoader;

    public static final String NAME = "Binding";

    /**
     * Static and built once on the first performSpecialOperation, then shared by all instances.
     */
    private static RecordType[] m_SerBrowsableTypes = null;

    /**
     * Also static and filled once, holding the seven types this mode may create.
     */
    private static RecordType[] m_CreatableRectypes = null;

    /**
     * Creates a ILSRangePanelModeSerBinding.
     */
    public ILSRangePanelModeSerBinding() {
        super(OptionKey.BINDING_MODE_SER, "Bi&nding", "Bi&nding", "Binding");
    }

    /*
     * ILSRangePanelMode interface.
     */

    public Object buildPanel() {
        m_ILSRangePanel = ILSRangePanelModePanelFactory.getInstance();
        m_MainPanel =
            (milcircmainpanel) AppContext.getAppContext().getMainPanel();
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

    public String getName() {
        return NAME;
    }

    public void setPanel(Object panel) {
        m_ILSRangePanel = (ILSRangePanel) panel;
    }

    public ILSRangePanel getPanel() {
        return m_ILSRangePanel;
    }

    public void performSpecialOperation() {
        m_MainPanel.m_Frame.setSearchPanel
            (m_ILSRangePanel.getILSPanel().getBrowse().getBrowseSearchPanel());

        m_ILSRangePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 10));

        // Runs only while the cache is still null.
        if (m_SerBrowsableTypes == null) {
            // add specific models to the list of browseable types
            Collection c = new Vector(RecordType.getStandardTypes());
            // The routing type is added only if it is not already a standard type, which avoids a
            // duplicate entry in the Vector.
            if (!RoutInfo.getRoutRecordType().isStandard()) {
                c.add(RoutInfo.getRoutRecordType());
            }
            // Removing a type that is not present has no effect.
            c.remove(RecordType.VENDOR);
            c.remove(RecordType.CONTACT);
            c.remove(RecordType.INVOICE);
            c.remove(RecordType.PROGRAM);
            c.remove(RecordType.SECTION);
            m_SerBrowsableTypes =
                (RecordType[]) c.toArray(new RecordType[c.size()]);
        }

        if (m_CreatableRectypes == null) {
            m_CreatableRectypes =
                new RecordType[] { RecordType.BIB, RecordType.ORDER,
                                   RecordType.CHECKIN, RecordType.AUTHORITY,
                                   RecordType.ITEM, RecordType.ERM,
                                   RecordType.LICENSE };

        }

        // Sets the panel's function to binding.
        m_ILSRangePanel.setFunction(ILSModel.FUNCTION_BIND);

        ILSModel model = m_ILSRangePanel.getILSModel();

        // Allow media viewing in Binding mode
        model.getPolicy().setViewAllowed(ILSModel.MEDIA_VIEW, true);

        m_ILSRangePanel.setRectypes(m_SerBrowsableTypes);
        m_ILSRangePanel.setPrimaryLinkType(RecordType.CHECKIN);
        m_ILSRangePanel.setDefaultProgramMode("milbind");
        // The program mode goes to both the panel default and the application context.
        AppContext.getAppContext().setProgramMode("milbind");
        // All creation is turned off, then re-enabled for just the cached seven types.
        model.setAllowCreateAny(false);
        model.setAllowCreateRectype(m_CreatableRectypes, true);
        // The check-in card becomes the model's submit tab.
        model.setSubmitTab(tabpanel.CHECKIN_CARD);
        // Range mode here, where To Bindery uses browse mode; CHECKIN is then the default range
        // record type.
        m_ILSRangePanel.setMode(ILSRangePanel.RANGE_MODE);
        m_ILSRangePanel.setDefaultRangeRecType(RecordType.CHECKIN);

        // Force input cursor in filter field rather than in search field.
        m_ILSRangePanel.forceFocusOnRangeFilter();

    }

    public void performLoginManagerUpdatedOperation() {
        // Guards against updates arriving before the panel is built.
        if (m_ILSRangePanel != null) {
            m_ILSRangePanel.initializeRecentItems();
            m_ILSRangePanel.updateOptions();
        }
    }

    public boolean doQuit() {
        // Passes false to the base doQuit.
        return super.doQuit(false);
    }

    public String toString() {
        // Returns milstring's lookup of NAME.
        return milstring.getInstance().getString(NAME);
    }

    public boolean isAvailable() {
        // Availability follows the "has_ser_bind" flag, the same one To Bindery reads.
        return EOFactory.getEOBoolean("has_ser_bind", true);
    }
}
