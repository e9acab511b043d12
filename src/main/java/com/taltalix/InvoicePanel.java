package com.taltalix;

import com.taltalix.acq.invoice.Invoice;
import com.taltalix.acq.invoice.InvoicingPanel;
import com.taltalix.acq.invoice.WorkRecInvoice;
import com.taltalix.acq.invoice.milpaypost;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * This class is the main container for the various elements
 * of the MilPay module.  It holds the session panel, the invoice
 * summary panel, the invoice panel and, while posting, the post panel,
 * and switches between them.
 *
 * This class coordinates all actions between the other MilPay objects.
 */

class InvoicePanel extends iiipanel
                   implements milpaylistener
{

    // The String that is supposed to discribe an event
    public static final String EVENT_TYPE = "InvoicePanel";

    // Different pages/cards which we need to have
    public static final int SESSION_MODE = 0;
    public static final int SUMMARY_MODE = 1;
    public static final int INVOICE_MODE = 2;
    public static final int POST_MODE = 3;

    public static final String INVOICE_PANEL = "InvoicePanel";
    public static final String SESSION_PANEL = "SessionPanel";
    public static final String SUMMARY_PANEL = "SummaryPanel";
    public static final String POST_PANEL = "PostPanel";



    //===========================
    //Properties of this object
    //===========================

    private InvoicingPanel m_OrderPanel;
    private milpaysessionpanel m_SessionPanel;
    private milpayinvoicesummarypanel m_SummaryPanel;
    private milpaypost m_PostPanel = null;

    private JPanel m_CardPanel; // the parent panel
    private CardLayout m_CardLayout; // the object that keeps track of the
                                     // child panels

    private boolean m_bPostAll = false; // true if we're posting all sessions
    private String  m_sSessionId;

    /**
     * Static, so every InvoicePanel shares the current mode and card. In the shown code only
     * showPanel changes them, and quit reads m_sCurrentCard.
     */
    public static int m_nCurrentMode = SESSION_MODE;

    public static String m_sCurrentCard = "";

    public static milstring m_String = milstring.getInstance();

    /**
     * Creates and wires the child panels but does not lay them out. pack must run before
     * showPanel, because m_CardLayout and m_CardPanel stay null until then.
     */
    InvoicePanel()
    {

        m_SummaryPanel = new milpayinvoicesummarypanel();
        // Each child reports its events to milpayAction through this listener.
        m_SummaryPanel.addMilPayListener(this);

        m_OrderPanel = new InvoicingPanel();
        m_OrderPanel.startPanel();
        m_OrderPanel.addMilPayListener(this);


        m_SessionPanel = new milpaysessionpanel();
        m_SessionPanel.addMilPayListener(this);
        m_SessionPanel.startPanel();
    }

    public void pack()
    {

        // Clearing first lets pack run again without adding a second card panel.
        this.removeAll();

        this.setLayout(new BorderLayout());
        this.m_CardLayout = new CardLayout();
        this.m_CardPanel = new JPanel(this.m_CardLayout, true);

        // Add the panels to the card layout
        m_CardPanel.add(SESSION_PANEL, m_SessionPanel);
        m_CardPanel.add(SUMMARY_PANEL, m_SummaryPanel);
        m_CardPanel.add(INVOICE_PANEL, m_OrderPanel);

        // Add the card layout to this panel
        this.add(m_CardPanel, BorderLayout.CENTER);

        // Set the panel to start with
        showPanel(SESSION_PANEL, SESSION_MODE);
    }

    public void updateOptions()
    {
        if (m_OrderPanel != null)
            m_OrderPanel.updateOptions();
    }

    /**
     * Clean up the bits of this panel. Return true on success,
     * false if the quit should be aborted and the program left
     * in it's current state.
     */

    public boolean quit(boolean bForce)
    {

        // Only the invoice card has its own quit check. If the order panel refuses, nothing is
        // changed and the quit is cancelled.
        if (m_sCurrentCard.equals(INVOICE_PANEL))
        {
            if (!quitFromOrderPanel(bForce))
                return false;     // must cancel the quit, return to the panel
        }

        m_SummaryPanel.quitFromSummary();
        showPanel(SESSION_PANEL, SESSION_MODE);
        return true;
    }

    /**
     * Clean up the bits of this panel. Return true on success,
     * false if the quit should be aborted and the program left
     * in it's current state.
     */

    public boolean quit()
    {
        return quit(false);
    }

    private boolean quitFromOrderPanel(boolean doLogOut)
    {
        // Without an order panel the quit is refused.
        if (m_OrderPanel == null)
            return false;

        return m_OrderPanel.doQuit(false);

    }

    /**
     * showPanel calls this before it updates the mode fields, so m_nCurrentMode still names the
     * card being left. POST_MODE only logs.
     */
    public void removeActions(iiiactionmanager actionMgr)
    {
        //
        // the actions displayed by this mode are
        // determined by the mode it will be switching to
        //
        switch (m_nCurrentMode)
        {
            case SESSION_MODE:
                m_SessionPanel.removeActions(actionMgr);
                break;
            case SUMMARY_MODE:
                m_SummaryPanel.removeActions(actionMgr);
                break;
            case INVOICE_MODE:
                m_OrderPanel.removeActions(actionMgr);
                break;
            default:
                debug("removeActions: unknown mode");
        }

    }


    /**
     * showPanel calls this after the mode fields are updated, so it sets up the card being shown.
     * The session card reloads its table instead, and POST_MODE does nothing.
     */
    public void setupActions(iiiactionmanager actionMgr)
    {
        //
        // the actions displayed by this mode are
        // determined by the mode it will be switching to
        //
        switch (m_nCurrentMode)
        {
            case SESSION_MODE:
                m_SessionPanel.reloadSessionTable();
                break;
            case SUMMARY_MODE:
                m_SummaryPanel.setupActions(actionMgr);
                break;
            case INVOICE_MODE:
                m_OrderPanel.setupActions(actionMgr);
                break;
        }

    }


    private void doSession()
    {
        // The session panel gets focus only when the quit succeeded. On a refused quit the current
        // card stays.
        if ( quit() )
            requestFocus();
    }

    private void doPosting(final String SessionId)
    {
        // Deferred with invokeLater, so posting starts on the event dispatch thread after the
        // current event returns. A null SessionId means post all; m_bPostAll keeps that for event
        // 110.
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    m_bPostAll = (SessionId == null);

                    m_PostPanel = new milpaypost();
                    m_PostPanel.addMilPayListener(InvoicePanel.this);

                    iiipanel postPanel = m_PostPanel.getDisplayPanel();
                    // If the post object has no display panel, posting still runs but the shown
                    // card is not changed.
                    if ( postPanel != null )
                    {
                        // Add the panel to the card layout
                        m_CardPanel.add(POST_PANEL, postPanel);
                        // Set the panel
                        showPanel(POST_PANEL, POST_MODE);
                        postPanel.requestFocus();
                    }
                    if (SessionId == null)
                        m_PostPanel.doPosting(InvoicePanel.this);
                    else
                        m_PostPanel.doPosting(SessionId,
                                              InvoicePanel.this);
                }
            });

    }
    /**
     * Set the authorization rights for this module
     */

    public void setAuthorization()
    {

        if (m_SummaryPanel != null)
            m_SummaryPanel.setAuthorization();

        if (m_SessionPanel != null)
            m_SessionPanel.setAuthorization();

        if (m_OrderPanel != null)
            m_OrderPanel.setAuthorization();
    }


    public void milpayAction(milpayevent e)
    {
        switch (e.getID())
        {
            // For these IDs the summary row is updated (except 130), then the next screen is
            // chosen. With invoices left, a suspended session or no auto-post shows the summary,
            // otherwise everything is posted. With none left, auto-post starts a new invoice,
            // otherwise the session card is shown.
            case milpayevent.SUSPEND_INVOICE:
            case milpayevent.DONE_INVOICE:
            case milpayevent.CANCEL_INVOICE:
            case milpayevent.CLOSE_INVOICE:

                updateInvoiceSummaryTable(e);

                // auto-post the next one if possible
                if (m_SummaryPanel.hasInvoices())
                {
                    if (m_SummaryPanel.getIsSuspended() ||
                        ! milpaypost.doAutoPost() )
                    {
                        showPanel(SUMMARY_PANEL, SUMMARY_MODE);
                        m_SummaryPanel.requestFocus();
                    }
                    else
                    {
                        doPosting(null);
                    }
                }
                else if (milpaypost.doAutoPost())
                {
                    m_SummaryPanel.doEnterInvoice(this, true);
                }
                else
                {

                    m_SummaryPanel.quitFromSummary();
                    showPanel(SESSION_PANEL, SESSION_MODE);
                    m_SessionPanel.requestFocus();
                }
                break;

            case milpayevent.QUIT:

                // The same ID means different things by source: from the summary it returns to
                // sessions, from the order panel it reloads the summary. Events from any other
                // source are ignored.
                Object source = e.getSource();
                if (source == m_SummaryPanel)
                {
                    doSession();
                }
                else if (source == m_OrderPanel)
                {
                    // display the summary panel again, updating it first to
                    // reflect the possible assignment of money to this invoice
                    if ( m_SummaryPanel.reloadInvoiceSummaryTable() )
                    {
                        if (m_SummaryPanel.hasInvoices())
                        {
                            showPanel(SUMMARY_PANEL, SUMMARY_MODE);
                            m_SummaryPanel.requestFocus();
                        }
                        else
                        {
                            doSession();
                        }
                    }
                    else
                    {
                        // On a failed reload the card is not changed; only the message is shown.
                        milmsgbox msg = new milmsgbox();
                        msg.addMessage(m_String.getString("Failed to reload invoices"));
                        msg.addMessage(m_String.getString("Contact Innovative staff"));
                        msg.showDialog(this);
                    }
                }
                break;

            case milpayevent.SELECT:
                // Kept so that event 104 can post this session later.
                m_sSessionId = m_SessionPanel.getSelectedID();
                boolean bSpecial = m_SessionPanel.isSpecialSession(m_sSessionId);
                m_SummaryPanel.setSessionId(m_sSessionId, bSpecial);
                if ( m_SummaryPanel.reloadInvoiceSummaryTable() )
                {
                    // A special session always shows the summary. Other sessions go straight to
                    // invoice entry when they have no invoices or auto-post is on. A failed reload
                    // changes nothing.
                    if (!bSpecial && (m_SummaryPanel.hasInvoices()==false||
                                     milpaypost.doAutoPost()) )
                        m_SummaryPanel.doEnterInvoice(this, true);
                    else
                    {
                        showPanel(SUMMARY_PANEL, SUMMARY_MODE);
                        m_SummaryPanel.requestFocus();
                    }
                }
                break;

            case milpayevent.POST:
                // On the web skin the update interval is changed with true before posting, and
                // with false when event 110 arrives.
                if(AppContext.isWebSkin())
                    AppContext.changeUpdateInterval(true);
                doPosting(m_sSessionId);
                break;

            case milpayevent.POSTALL:
                if(AppContext.isWebSkin())
                    AppContext.changeUpdateInterval(true);
                doPosting(null);
                break;

            case milpayevent.DONEPOSTING:

                // The post card and listener are dropped, so the next doPosting builds a fresh
                // post panel.
                if (m_PostPanel != null)
                {
                    if (m_PostPanel.getDisplayPanel() != null)
                        m_CardPanel.remove(m_PostPanel.getDisplayPanel());
                    m_PostPanel.removeMilPayListener(this);
                    m_PostPanel = null;
                }
                // After posting all sessions without auto-post, go back to sessions. Otherwise the
                // summary is reloaded first.
                if (m_bPostAll && ! milpaypost.doAutoPost() )
                {
                    showPanel(SESSION_PANEL, SESSION_MODE);
                }
                else
                {
                    m_SummaryPanel.reloadInvoiceSummaryTable();

                    if (milpaypost.doAutoPost())
                    {
                      // quit leaves the summary and shows the session card before the next invoice
                      // entry starts.
                      quit();
                      m_SummaryPanel.doEnterInvoice(this, true);
                    }
                    else
                    {

                      if (m_SummaryPanel.hasInvoices())
                      {
                        showPanel(SUMMARY_PANEL, SUMMARY_MODE);
                      }
                      else
                      {
                        doSession();
                      }
                    }
                }
                if(AppContext.isWebSkin())
                    AppContext.changeUpdateInterval(false);
                break;

            case milpayevent.SELECTINVOICE:
                debug("invoice selected "+e.getData());

                // Null data leaves the card unchanged. The invoice card is shown before the
                // invoice is loaded into it.
                Invoice inv = (Invoice) e.getData();

                if (inv != null)
                {
                    showPanel(INVOICE_PANEL, INVOICE_MODE);
                    m_OrderPanel.editInvoice(inv);
                }
                break;

            default:
        }
    }

    private void updateInvoiceSummaryTable(milpayevent e)
    {
        // For 130 the summary table is left alone. Every other ID routed here must carry an
        // InvoiceSummary, or the cast below throws.
        if (e.getID() == milpayevent.CLOSE_INVOICE) {
            // Do not bother the summary pane just yet
            return;
        }
        // call summarypanel to update this session in the summary table

        WorkRecInvoice.InvoiceSummary sum =
            (WorkRecInvoice.InvoiceSummary)e.getData();
        m_SummaryPanel.updateInvoiceSummaryTable(e.getID(), sum);
    }


    public void requestFocus()
    {
        // Focus always ends on the session panel, whichever card is showing.
        super.requestFocus();
        m_SessionPanel.requestFocus();
    }
    /**
     * Show the named card and switch the actions to the given mode.
     */

    public void showPanel(String sName, int nMode)
    {

        // Showing the invoice card also switches the program mode to "milpay", before the actions
        // are swapped.
        if(sName.equals(INVOICE_PANEL))
          AppContext.getAppContext().setProgramMode("milpay");

        // If getManager throws, the cards still switch, but no actions are removed or set up.
        iiiactionmanager actionMgr = null;
        try
        {
            actionMgr = iiiactionmanager.getManager(this);
        }
        catch (IllegalArgumentException e) {}
        if (actionMgr != null)
        {
            removeActions(actionMgr);
        }

        // These fields must change between removeActions and setupActions. That way the old card's
        // actions are removed and the new card's are added.
        m_sCurrentCard = sName;
        m_nCurrentMode = nMode;

        if (actionMgr != null)
        {
            setupActions(actionMgr);
        }

        m_CardLayout.show(m_CardPanel, sName);

    }


    public void startUp()
    {
        m_SessionPanel.selectAutoPost();
    }


    //-------------------------------------------
    // Debugging method
    //-------------------------------------------

    private void debug(String s)
    {
        iiilog.sysprint_abbr(this,EVENT_TYPE,s);
    }

}
