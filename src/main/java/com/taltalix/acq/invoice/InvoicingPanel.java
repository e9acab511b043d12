/*
 * Swaps between an invoice workspace and a blanket PO workspace, held as two cards in one
 * CardPanel. Each workspace gets a Switcher that processes search data in the other workspace
 * under a busy cursor and shows the other card only when that succeeds. The children are created
 * lazily by a synchronized init guarded by a flag. Public entry points call it, so listeners,
 * options, authorization and invoices can be handed over before pack lays the cards out. The
 * invoice given to editInvoice is remembered and passed to the blanket workspace when switching to
 * it.
 */
package com.taltalix.acq.invoice;

import com.taltalix.CardPanel;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiilog;
import com.taltalix.iiipanel;
import com.taltalix.milpaylistener;

import java.awt.BorderLayout;

public class InvoicingPanel extends iiipanel {
    private static final String EVENT_TYPE = "InvoicingPanel";
    /**
     * Implementations return false when the target workspace rejects the data, leaving the current
     * card shown.
     */
    public interface Switcher {
        boolean Switch(BlanketPOWorkspace.SearchData data);
    }

    private static final String INVOICE_WORK = "InvoiceWorkspace";
    private static final String BLANKET_WORK = "BlanketWorkspace";
    private Invoice m_Invoice;
    private InvoiceWorkspace m_InvoiceWorkspace;
    private BlanketPOWorkspace m_BlanketPOWorkspace;
    private CardPanel m_TabPane;
    private boolean m_bInitted = false;

    public void InvoicingPanel() {
    }

    private synchronized void init() {
        if (m_bInitted) return;
        m_TabPane = new CardPanel();
        m_InvoiceWorkspace = new InvoiceWorkspace();
        m_BlanketPOWorkspace = new BlanketPOWorkspace();

        m_InvoiceWorkspace.setSwitcher(new SwitchToBlanketWorkspace());
        m_BlanketPOWorkspace.setSwitcher(new SwitchToInvoiceWorkspace());
        m_bInitted = true;
    }

    /**
     * @see com.taltalix.iiipanel#pack()
     */
    @Override
    public void pack() {
        // Rebuilds on each call: clears this panel and the card panel, packs both workspaces again
        // and re-adds them under their card names.
        removeAll();
        init();
        m_TabPane.removeAll();
        m_InvoiceWorkspace.pack();
        m_BlanketPOWorkspace.pack();
        m_TabPane.add(INVOICE_WORK,m_InvoiceWorkspace);
        m_TabPane.add(BLANKET_WORK,m_BlanketPOWorkspace);
        setLayout(new BorderLayout());
        add(m_TabPane, BorderLayout.CENTER);
    }
    /**
     * @see com.taltalix.iiipanel#setupActions(com.taltalix.iiiactionmanager)
     */
    @Override
    public void setupActions(iiiactionmanager actionMgr) {
       m_TabPane.setupActions(actionMgr);
    }

    /**
     * @see com.taltalix.iiipanel#removeActions(com.taltalix.iiiactionmanager)
     */
    @Override
    public void removeActions(iiiactionmanager actionMgr) {
        m_TabPane.removeActions(actionMgr);
    }

    private void showCard(String sID) {

        // The card panel's actions are removed before the card changes and set up again after,
        // bracketing the switch with the same action manager.
        iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
        m_TabPane.removeActions(actionMgr);
        m_TabPane.showCard(sID);
        m_TabPane.setupActions(actionMgr);
        m_TabPane.requestFocus();
    }

    private class SwitchToInvoiceWorkspace implements Switcher {

        @Override
        public boolean Switch(BlanketPOWorkspace.SearchData data) {
            debug("SwitchToInvoiceWorkspace: switching");
            busyCursor();
            if (!m_InvoiceWorkspace.process(data)) {
                unbusyCursor();
                return false;
            }
            showCard(INVOICE_WORK);
            unbusyCursor();
            return true;
        }
    }
    private class SwitchToBlanketWorkspace implements Switcher {
        @Override
        public boolean Switch(BlanketPOWorkspace.SearchData data) {
            debug("SwitchToBlanketWorkspace: switching");
            busyCursor();
            // m_Invoice is whatever editInvoice last received and is null if it was never called.
            if (!m_BlanketPOWorkspace.process(data, m_Invoice)) {
                unbusyCursor();
                return false;
            }
            unbusyCursor();
            showCard(BLANKET_WORK);
            return true;
        }
    }

    public void addMilPayListener(milpaylistener l) {
        init();
        m_InvoiceWorkspace.addMilPayListener(l);
    }

    public void updateOptions() {
        init();
        m_InvoiceWorkspace.updateOptions();
    }

    public boolean doQuit(boolean bFireInvoiceDone) {
        init();
        // When the blanket workspace is showing it must agree to quit first; a refusal returns
        // false before the invoice workspace is asked.
        if (m_TabPane.getVisibleCard() == m_BlanketPOWorkspace)
           if (!m_BlanketPOWorkspace.doQuit())
               return false;
        return m_InvoiceWorkspace.doQuit(bFireInvoiceDone);
    }

    /**
     * @see com.taltalix.iiipanel#setAuthorization()
     */
    @Override
    public void setAuthorization() {
        init();
        m_InvoiceWorkspace.setAuthorization();
    }

    public void editInvoice(Invoice inv) {
        init();
        m_Invoice = inv;
        m_InvoiceWorkspace.editInvoice(inv);
    }

    /**
     * Specialized debug switch
     */
    private void debug(String msg) {
         iiilog.sysprint_abbr(this,EVENT_TYPE,msg);
    }
}
