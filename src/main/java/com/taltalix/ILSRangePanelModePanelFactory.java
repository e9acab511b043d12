package com.taltalix;

import com.taltalix.record.RecordType;

import javax.swing.border.Border;

/**
 * Provides attributes for the mode panels.
 * <p>
 * This is a cheap caching mechanism for keeping the attributes of the
 * shared ILSRangePanel instance.  When a user of this
 * class manipulates the instance of the ILSRangePanel, any changes
 * should be swiftly reverted then this object should be notified.  Example
 * of attributes: filter, display options and preferred links.
 */

public class ILSRangePanelModePanelFactory
{
    /**
     * A single panel instance for the whole JVM, created lazily in getInstance and shared by every
     * mode.
     */
    private static ILSRangePanel panel = null;

    private static RecordType[] availableRecTypes;
    private static RecordType primaryLinkType;
    private static RecordType originalRangeRecType;

    private static ILSModel originalILSModel;
    private static milrangepanel.Filter originalFilter;
    private static ILSRangePanel.Mode originalMode;
    private static Border originalBorder;
    private static boolean canToggle;
    private static boolean canToggleBrowse;
    private static boolean authoritySuppression;

    /**
     * Returns a ILSRangePanel instance.
     * @return instance ILSRangePanel
     */
    public static ILSRangePanel getInstance()
    {
        if (panel == null) {
            panel = new ILSRangePanel(true);
            panel.addCursorListener(AppContext.getAppContext().getMainPanel());
            panel.startPanel();
            // Defaults are captured only once, at creation, before any mode has modified the
            // panel.
            saveDefaultSettings();
        }

        return panel;
    }

    /**
     * Restores the default settings from the last call of
     * saveDefaultSettings().  Saved values that are null are skipped.
     */
    public static void restoreDefaultSettings() {
        // Does nothing until getInstance has created the panel. Once it has, saveDefaultSettings
        // has run, so the boolean fields below hold saved values.
        if (panel != null) {
            // simple objects
            if (availableRecTypes != null) {
                panel.setRectypes(availableRecTypes);
            }
            if (originalILSModel != null) {
                // The live model takes its attributes from the snapshot. It is not replaced by the
                // snapshot object.
                panel.getILSModel().copyAttributes(originalILSModel);
            }
            if (primaryLinkType != null) {
                panel.setPrimaryLinkType(primaryLinkType);
            }
            if (originalRangeRecType != null) {
                panel.setDefaultRangeRecType(originalRangeRecType);
            }
            if (originalFilter != null) {
                panel.setFilter(originalFilter);
            }
            if (originalMode != null) {
                panel.setMode(originalMode);
            }
            if (originalBorder != null) {
                panel.setBorder(originalBorder);
            }

            // testier objects
            panel.getILSPanel().setCanToggleMode(canToggle);
            panel.getILSPanel().getBrowse().setCanToggleMode(canToggleBrowse);
            panel.setSuppressAuthority(authoritySuppression);
        }
    }

    /**
     * Saves the settings from the ILSRangePanel with highll likelihood
     * of persisting between resets.  The ILSModel changes will only persist if
     * if is not modified by adding/removing/swapping tabs, If the ILSModel
     * changes can not be expected to last from reset to reset then never
     * perform this step.
     *
     * WARNING: if the ILSModel has functions which leverage the ILSRangePanel,
     * then restoring settings will make the ILSModel and the ILSRangePanel
     * inconsistent within each other.
     */
    public static void saveDefaultSettings() {
        if (panel != null) {
            availableRecTypes = panel.getRectypes();
            // The saved primary link type is the record type of the model's preferred summary
            // type.
            primaryLinkType = panel.getILSModel().getPreferredSummaryType().getRecordType();
            originalRangeRecType = panel.getDefaultRangeRecType();
            canToggle = panel.getILSPanel().getCanToggleMode();
            canToggleBrowse = panel.getILSPanel().getBrowse().getCanToggleMode();

            // A separate ILSModel holds the snapshot, so later edits to the live model do not
            // change the saved defaults.
            originalILSModel = new ILSModel();
            originalILSModel.copyAttributes(panel.getILSModel());
            // hard coded just for ILSRangePanelMode
            originalFilter = milrangepanel.Filter.NONE;
            authoritySuppression = panel.getSuppressAuthority();

            originalMode = panel.getMode();
            originalBorder = panel.getBorder();
        }
    }
}
