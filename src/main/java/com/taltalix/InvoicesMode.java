/*
 * Provides the navigation mode for paying invoices, backed by an InvoicePanel that is made by
 * buildPanel, called directly or by the SwingWorker from createLoader, or supplied through
 * setPanel. The mode is offered only when the has_funds flag is true. Entering it sets the milpay
 * program mode and calls the panel's startUp. Login changes are passed on to the panel's options.
 */
package com.taltalix;

/**
 * This is the mode panel for Invoices mode.
 */
public class InvoicesMode extends milmainpanel.NavModeImpl
{


    private static final String NAME = "Pay an Invoice";

    public static final String PANEL = "invoices modes panel";

    private InvoicePanel m_ModePanel;
    private SwingWorker m_InvoicesLoader;

    public InvoicesMode()
    {
        super(OptionKey.INVOICES_MODE, "&Pay an Invoice",
                                  "&Pay an Invoice", "Invoice Processing");
    }

    public Object buildPanel()
    {
        m_ModePanel = new InvoicePanel();
        m_ModePanel.startPanel();
        m_ModePanel.setAuthorization();
        return m_ModePanel;
    }

    public void createLoader()
    {
        m_InvoicesLoader = new SwingWorker()
            {
                public Object construct() {
                    return InvoicesMode.this.buildPanel();
                }
            };
    }

    public SwingWorker getLoader() { return m_InvoicesLoader; }

    public String getName() { return NAME; }

    public void setPanel(Object panel)
    {
        m_ModePanel = (InvoicePanel)panel;
    }
    public InvoicePanel getPanel() { return m_ModePanel; }

    //----------------------------------------------------------
    // NavModeListener implementation
    //----------------------------------------------------------

    public String getPanelName() { return PANEL; }

    public boolean isAvailable()
    {
        // available only when the system has funds
        return EOFactory.getEOBoolean("has_funds", false);
    }

    public String toString()
    {
        return milstring.getInstance().getString("Pay an Invoice");
    }


    public boolean hasSpecialOperation() { return true; }

    public void performSpecialOperation()
    {

        // switch to the milpay program mode
        AppContext.getAppContext().setProgramMode("milpay");

        m_ModePanel.startUp();

    }

    public boolean doQuit()
    {
        // InvoicePanel.quit returns false when the invoice card is showing and its order panel
        // refuses to quit. The quit is then cancelled before the program mode is touched. A panel
        // that was never built does not block quitting.
        if(m_ModePanel != null && !(m_ModePanel.quit(true) ) )
            return false;

        AppContext appContext = AppContext.getAppContext();
        appContext.setProgramMode( appContext.getProgramMode() );
        return true;
    }

    public boolean hasLoginManagerUpdatedOperation() { return true; }
    public void performLoginManagerUpdatedOperation()
    {
        // The panel may not have been built yet, so option updates are skipped until it exists.
        if(m_ModePanel !=null)
          m_ModePanel.updateOptions();
    }
}
