/*
 * Swing panel that uses a CardLayout to switch between a list of invoices awaiting approval and an
 * accept/reject card for one invoice. Choosing an invoice asks milpayprotocol to select a payment
 * session; an "error" status shows a warning and keeps the list on show, and otherwise the card
 * loads the invoice and is shown. A QUIT returns to the list, and VENID_UPDATED from the list is
 * passed on to this panel's own listeners. pack must run first, because it creates the cards and
 * sets m_sCurrentCard.
 */
package com.taltalix.acq.apprev;

import com.taltalix.iiipanel;
import com.taltalix.milmsgbox;
import com.taltalix.milpayprotocol;
import com.taltalix.milstring;
import com.taltalix.statusbar;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

public class ApprovalTab extends iiipanel implements ActionListener
{
   public static final String INVOICES_PANEL      = "Invoices";
   public static final String ACCEPT_REJECT_PANEL = "AcceptReject";
   public static final String SELECT              = "Select";
   
   /**
    * Name of the card on show. Each switch removes the old card's actions before adding the new
    * card's actions.
    */
   private String     m_sCurrentCard;
   private JPanel     m_CardPanel;
   private CardLayout m_CardLayout;
   
   private AcceptRejectCard m_AcceptRejectCard;
   private InvoicesAwaiting m_InvoiceList;
   private boolean m_refreshInvoiceList = true;

   /**
    * Three sources are registered here: the list, the card and the card's inner accept/reject
    * panel. actionPerformed tells them apart by event source.
    */
   public ApprovalTab ()
   {
      m_AcceptRejectCard = new AcceptRejectCard ();
      m_InvoiceList      = new InvoicesAwaiting ();

      m_InvoiceList.addActionListener (this);
      m_AcceptRejectCard.addActionListener (this);
      m_AcceptRejectCard.getAcceptRejectPanel ().addActionListener (this);
   }

   public void actionPerformed (ActionEvent e)
   {
      if (e.getSource() == m_InvoiceList && e.getActionCommand().equals (SELECT))
      {
         InvoicesAwaiting.InvoiceID id = m_InvoiceList.getSelectedInvoice ();
         String sPayfile = m_InvoiceList.getPayfile ();
         Map resp = milpayprotocol.getInstance ().apprevSelectPaySession (sPayfile, id.getFile ());
         String status = (String) resp.get ("status");
         // A missing status counts as success; only the exact value "error" stops the switch.
         if (status != null && status.equals ("error"))
         {
            showErrorDialog (milstring.getInstance ().getString ("Payment session not available"));
            return;
         }

         // The result of setInvoice tells showPanel to keep the status bar message rather than
         // clear it.
         boolean bhasMsg = m_AcceptRejectCard.setInvoice (id, sPayfile);
         showPanel (ACCEPT_REJECT_PANEL, bhasMsg);
      }
      if (e.getSource () == m_InvoiceList && e.getActionCommand ().equals ("VENID_UPDATED"))
      {
         fireActionEvent ("VENID_UPDATED");
      }
      if ((e.getSource () == m_AcceptRejectCard.getAcceptRejectPanel () || e.getSource () == m_AcceptRejectCard) &&  e.getActionCommand().equals ("QUIT"))
      {
         // Only a QUIT from the inner panel deletes the selected row; a QUIT from the card itself
         // returns without deleting it.
         if (e.getSource () == m_AcceptRejectCard.getAcceptRejectPanel ())
            m_InvoiceList.deleteSelectedRow ();
         // Turned off so that showPanel skips refreshing the list during this switch, then turned
         // back on for later switches.
         m_refreshInvoiceList = false;
         showPanel (INVOICES_PANEL);
         m_refreshInvoiceList = true;
      }
   }

   private void showErrorDialog (String sMsg)
   {
      milmsgbox m = new milmsgbox ("Error Processing Invoice", milmsgbox.WARNING_DIALOG);
      m.addMessage (sMsg);
      m.showDialog (this);
   }


   public void quit ()
   {
      m_InvoiceList.doQuit ();
      if (m_sCurrentCard.equals (ACCEPT_REJECT_PANEL))
         m_AcceptRejectCard.doQuit (true);
   }

   public void pack ()
   {
      setContentTitle ("Accept/Reject");
      removeAll ();

      m_InvoiceList.pack ();
      m_AcceptRejectCard.pack ();
      setLayout (new BorderLayout ());
      m_CardLayout = new CardLayout ();

      m_CardPanel = new JPanel (m_CardLayout, true);
      m_CardPanel.add (INVOICES_PANEL,      m_InvoiceList);
      m_CardPanel.add (ACCEPT_REJECT_PANEL, m_AcceptRejectCard);
      add (m_CardPanel, BorderLayout.CENTER);

      m_CardLayout.show (m_CardPanel, INVOICES_PANEL);
      m_sCurrentCard = INVOICES_PANEL;
   }

   public void setJustProcessed (List processed)
   {
      m_InvoiceList.setJustProcessed (processed);
   }

   public void showPanel (String sName)
   {
      showPanel (sName, false);   
   }
   
   private void showPanel (String sName, boolean bHasMsg)
   {
      // Skipped while no card is recorded, because removeActions reads m_sCurrentCard.
      if (m_sCurrentCard != null)
         removeActions ();
      m_CardLayout.show (m_CardPanel, sName);
      if (!bHasMsg)
      {
         statusbar.getStatusBar (this).setMessageTray (null);
      }

      m_sCurrentCard = sName;
      if (m_refreshInvoiceList && sName.equals (INVOICES_PANEL))
         m_InvoiceList.refresh ();
      setupActions ();
   }

   public void setupActions ()
   {
      if (m_sCurrentCard.equals (INVOICES_PANEL))
         m_InvoiceList.setupActions ();
      if (m_sCurrentCard.equals (ACCEPT_REJECT_PANEL))
         m_AcceptRejectCard.setupActions ();
   }

   public void removeActions ()
   {

      if (m_sCurrentCard.equals (INVOICES_PANEL))
         m_InvoiceList.removeActions ();
      if (m_sCurrentCard.equals (ACCEPT_REJECT_PANEL))
         m_AcceptRejectCard.removeActions ();
   }


//---------------------------------------------------------------------------
//  Supports firing action event
//-------------------------------------------------------------------------
   public void addActionListener (ActionListener l)
   {
      listenerList.add (ActionListener.class, l);
   }

   public void removeActionListener (ActionListener l)
   {
      listenerList.remove (ActionListener.class, l);
   }
   
   protected void fireActionEvent (String sAction)
   {
      ActionEvent actionEvent = new ActionEvent (this, ActionEvent.ACTION_PERFORMED, sAction);
      Object[] listeners = listenerList.getListenerList ();
      // The listener list holds class/listener pairs, so the loop steps by two from the end and
      // notifies ActionListeners in reverse order of registration.
      for (int i = listeners.length - 2; i >= 0; i -= 2)
         if (listeners[i] == ActionListener.class)
            ((ActionListener) listeners[i + 1]).actionPerformed (actionEvent);
   }

}
