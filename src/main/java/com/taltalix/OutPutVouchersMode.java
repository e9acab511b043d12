/*
 * A navigation mode that shows a HistfileSummary panel from a shared factory. It is offered only
 * when the "has_chargeact" flag is true, defaulting to false, and the superclass also reports it
 * available. Its special operation reloads the panel and shows the output voucher, and doQuit
 * clears that voucher.
 */
package com.taltalix;

import com.taltalix.acq.HistfileSummary;

public class OutPutVouchersMode
    extends milmainpanel.NavModeImpl
{
    private HistfileSummary m_ModePanel;
    private static final String NAME = "Output Vouchers";
    public static final String PANEL ="output vouchers panel";
    private SwingWorker m_AsrsLoader;

    public OutPutVouchersMode()
    {
        super(OptionKey.HISTSUMMARY_MODE, "Output Vouchers (&3)", "Output Vouchers", "Output Vouchers");
    }

    public Object buildPanel()
    {
        // Authorization is set on the factory panel before it is returned and stored as the mode's
        // panel.
        m_ModePanel = HistfileSummaryPanelFactory.getInstance();
        m_ModePanel.setAuthorization();
        return m_ModePanel;
    }

    public void createLoader()
    {
        // getLoader() returns null until this has run. The worker's construct() calls
        // buildPanel(), which also stores the panel in m_ModePanel.
        m_AsrsLoader = new SwingWorker()
            {
                public Object construct()
                {
                    return buildPanel();
                }
            };
    }

    public SwingWorker getLoader()
    {
        return m_AsrsLoader;
    }

    public String getName()
    {
        return NAME;
    }

    public void setPanel(Object o)
    {
        m_ModePanel = (HistfileSummary) o;
    }

    public HistfileSummary getPanel()
    {
        return m_ModePanel;
    }

    public String getPanelName()
    {
        return PANEL;
    }

    public boolean isAvailable()
    {
        return EOFactory.getEOBoolean("has_chargeact", false) && super.isAvailable();
    }

    /**
     * Returns the localized name of this mode.
     *
     * @return name of mode
     */
    public String toString()
    {
        return milstring.getInstance().getString(NAME);
    }

    public boolean hasSpecialOperation()
    {
        return true;
    }

    public void performSpecialOperation()
    {
        // Needs a built panel. The panel is reloaded before the voucher is shown.
        m_ModePanel.reload();
        m_ModePanel.showOutputVoucher();
    }

    public boolean doQuit()
    {
        // The null check lets quitting succeed before any panel is built, and quitting always
        // returns true.
        if (m_ModePanel != null) {
            m_ModePanel.clearOutputVoucher();
        }

        return true;
    }
}
