/*
 * Displays the invoices of one payment session in a single-selection table with New, Post and Quit
 * buttons, and turns user actions into milpayevent notifications for registered milpaylistener
 * objects. The table model holds a Vector of Hashtables, one per row, and the first row's COLTYPES
 * and NAMES vectors define the columns for every row. Invoices are opened or created through
 * InvoiceUtil, and the panel listens to each one so that its events insert it into or delete it
 * from the session. updateInvoiceSummaryTable and reloadInvoiceSummaryTable refresh the rows, and
 * each refresh ends in configureInvoiceSummaryPanel, which recomputes the flags and the Post
 * button state.
 */
package com.taltalix;

import com.taltalix.acq.invoice.Invoice;
import com.taltalix.acq.invoice.InvoiceUtil;
import com.taltalix.acq.invoice.WorkRecInvoice;
import com.taltalix.common.record.RecordOp;
import com.taltalix.core.PopModel;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

class milpayinvoicesummarypanel extends iiipanel
                                implements ActionListener,
                                           KeyListener,
                                           iiieventlistener
{
   /**
    * Keys under which every row Hashtable stores its column-type and column-name vectors; HIDDEN
    * is the leading character of a column type that marks that column as hidden.
    */
   static String COLTYPES = "coltypes";
   static String NAMES = "names";
   static char HIDDEN = '_';

   
   private static iiiimageloader m_ImageLoader = iiiimageloader.getInstance();
   private static milstring m_String = milstring.getInstance();
   /**
    * Used only by vectorToTableModel to fetch column definitions for a new summary row.
    */
   protected milproto m_Milproto = new milproto(1); 
   private milpayinvoicesummaryTable m_Table;
   private milpayinvoiceTableModel m_TableModel;
   /**
    * Options for the logged-in user, built once in the constructor and shared by getOptions and
    * getInvoiceAt.
    */
   private milinvoiceoptions m_InvOpt;
   private JLabel m_InvoiceSummaryHeader;
   private JButton m_QuitButton, m_NewButton, m_PostButton;
   private String m_sSessionId = "";
   private boolean m_bPacked = false;
   /**
    * Both flags are written only by configureInvoiceSummaryPanel, so they reflect the table as of
    * the last refresh.
    */
   private boolean m_bIsSuspended;
   private boolean m_bHasInvoices;
   /**
    * Overwritten by each successful load or creation; the panel registers itself as a listener on
    * it.
    */
   private Invoice m_CurrentInvoice;
   private int m_CurrentRow = -1;  // row of the invoice being worked on, -1 for a new invoice
   
   /**
    * Loads the selected invoice for writing when edit is true, otherwise read-only, and announces
    * it with event id 112. m_CurrentRow is recorded even if loading fails, and it is -1 when no
    * row is selected.
    */
   private void executeEditView(boolean edit)
   {
      Invoice inv = getSelectedInvoice(edit);
      
      m_CurrentRow = m_Table.getSelectedRow();
      if (inv != null) 
      {
         fireMilPayEvent(new milpayevent(this, 112, inv));
      }  
   }
   
   public milpayinvoicesummarypanel()
   {
      m_TableModel = new milpayinvoiceTableModel();
      m_Table = new milpayinvoicesummaryTable(m_TableModel);
      m_Table.setAutoCreateColumnsFromModel(true);
      m_Table.setColumnSelectionAllowed(false);
      m_Table.setRowSelectionAllowed(true);
      m_Table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      m_Table.addKeyListener(this);
      
      // A double click opens the selected invoice read-only, whereas Enter in keyPressed opens it
      // for writing.
      m_Table.addMouseListener(
        new MouseAdapter()
        {
          public void mouseClicked(MouseEvent e)
          {
            Object source = e.getSource();
            if (source == m_Table)
            {
               if (e.getClickCount() == 2)
                  executeEditView(false);
            }
          }
        }
      );
      
      m_QuitButton = computil.getJButton("&Quit", 0.0);
      m_NewButton = computil.getJButton("&New Invoice");
      m_PostButton = computil.getJButton("&Post", 0.0);
      m_InvoiceSummaryHeader = computil.getJLabel("Choose an invoice");
      m_InvoiceSummaryHeader.setFont(new Font (m_InvoiceSummaryHeader.getFont().getName(), Font.BOLD,16));
      
      m_QuitButton.addActionListener(this);
      m_NewButton.addActionListener(this);
      m_PostButton.addActionListener(this);
      
      m_QuitButton.addKeyListener(this);
      m_NewButton.addKeyListener(this);
      m_PostButton.addKeyListener(this);

      // Registers a global UIManager listener bound to the table, so look-and-feel property
      // changes reach it.
      uipropertychangelistener uiListen = new uipropertychangelistener(m_Table);
      UIManager.addPropertyChangeListener(uiListen);

      // Builds the layout now; later pack calls do nothing because of m_bPacked.
      pack();
      m_InvOpt = new milinvoiceoptions(login.instance().getUsername());
   }   
   
   /**
    * Every session call in this panel uses the stored id; a special session hides the New button.
    */
   public void setSessionId(String sId, boolean bSpecialSession)
   {
      m_sSessionId = sId;
      m_NewButton.setVisible(!bSpecialSession);
   }
   
   public void pack()
   {
      // The guard stops components from being added twice if pack is called again.
      if (m_bPacked == false)
      {
         setLayout(new BorderLayout());
         Border emptyBorder = BorderFactory.createEmptyBorder(10,10,10,10);
         Border innerBorder = BorderFactory.createBevelBorder(BevelBorder.LOWERED);
         // A lowered bevel outside, with 10 pixels of padding inside.
         this.setBorder(BorderFactory.createCompoundBorder(innerBorder, emptyBorder));              
         
         JScrollPane s = new JScrollPane(m_Table);
         
         add(m_InvoiceSummaryHeader, BorderLayout.NORTH);
         add(s, BorderLayout.CENTER);
         
         JPanel ButtonPanel = new JPanel();
         ButtonPanel.add(m_NewButton);
         ButtonPanel.add(m_PostButton);
         ButtonPanel.add(m_QuitButton);
         
         add(ButtonPanel, BorderLayout.SOUTH);
         
         m_bPacked = true;   
      }
   }
   
   /**
    * Focus goes to the table so that Enter, handled in keyPressed, opens the selected invoice.
    */
   public void requestFocus()
   {
      m_Table.requestFocus();
   }
   
   /**
    * Post ends up enabled only when rows exist, the user holds authorization 178, and no row has
    * _suspend_line "true". Example: with three rows and the second suspended, the loop stops at
    * row 1, disables Post and sets m_bIsSuspended.
    */
   private void configureInvoiceSummaryPanel()
   {
      m_bIsSuspended = false;
      m_PostButton.setEnabled(false);
      m_bHasInvoices = false;
      
      // An empty table leaves both flags false and Post disabled.
      if (m_TableModel.getRowCount() == 0) return;
      
      m_bHasInvoices = true;
      
      m_PostButton.setEnabled(hasPostInvoicesAuthority());
      
      int nSuspendCol;
      // findColumn matches on column type; a result of 0 or -1 skips the scan.
      if ((nSuspendCol = m_TableModel.findColumn("_suspend_line")) > 0)
      {
         for (int i = 0; i < m_TableModel.getRowCount(); i++)
            if (m_TableModel.getValueAt(i, nSuspendCol).equals("true"))
            { 
               m_PostButton.setEnabled(false);
               m_bIsSuspended = true;
               break;
            }
      }
   }
   
   /**
    * Either reopens the single suspended invoice after the user confirms, or creates a new one;
    * either way the invoice is announced with event id 112 only if its dedicated fund code is
    * empty or found in the fund model.
    */
   public void doEnterInvoice(JComponent parent, boolean openSuspended)
   {
      Invoice inv;
      // with a single suspended invoice in the session, offer to reopen it
      if (openSuspended && getIsSuspended() && m_TableModel.getRowCount() == 1)
      {
         milmsgbox mb = new milmsgbox("Continue suspended session", milmsgbox.YESORNO_DIALOG);
         mb.addMessage("Do you want to restart this invoice?");
         // A result of -1 abandons the request without opening any invoice.
         int result = ((Integer)mb.showDialog(this)).intValue();

         if (result == -1) return;
         inv = getInvoiceAt(parent, 0, RecordOp.WRITE);
      }
      else
      {
         inv = createNewInvoice(parent);
      }
      if (inv != null)
      {
         PopModel fundPopModel = fixcodes.getInstance().getModel("12");
         String sDedFund = inv.getDedicatedFund();
         // Codes shorter than five characters are right-padded with spaces before the lookup, e.g.
         // "AB" becomes "AB   "; longer codes are left unchanged.
         int sDedFundLen = sDedFund.length();
         if (sDedFundLen > 0 && sDedFundLen < 5)
            for (int i = 0; i < (5 - sDedFundLen); i++)
               sDedFund = sDedFund.concat(" ");
         // An unknown code only shows a warning, and the invoice is not announced.
         if ((sDedFund.length() > 0) && (fundPopModel.getEntry(sDedFund) == null))
         {
            System.out.println("Bad Dedicated Fund Code");
            milmsgbox msgbox = new milmsgbox("WARNING: Invalid Fund Code", milmsgbox.WARNING_DIALOG);
            msgbox.addMessage("The dedicated fund code could not be validated.");
            msgbox.showDialog(parent);
         }
         else
         {
            fireMilPayEvent(new milpayevent(this, 112, inv));
         }
      }
   }
   
   public boolean hasInvoices()
   {
      return m_bHasInvoices;
   }

   /**
    * Replaces or adds the row for the invoice being worked on. Example: with m_CurrentRow 2 and
    * event 128 or 66 carrying a summary, row 2 is removed and the new Hashtable inserted at index
    * 2, so the invoice keeps its position; with m_CurrentRow -1 the row is appended. Any other
    * event id only removes the current row.
    */
   public void updateInvoiceSummaryTable(int event, WorkRecInvoice.InvoiceSummary invsum)
   {
      boolean bTableChanged = false;
      
      if (m_TableModel.im_vData == null) 
      {
         m_TableModel.im_vData = new Vector();
         bTableChanged = true;
      }
      
      // Removal comes first so the same index can be reused for the insertion.
      if (m_TableModel.im_vData.size() > 0 && 
          m_CurrentRow != -1)
      {
         m_TableModel.im_vData.remove(m_CurrentRow);
         bTableChanged = true;
      }
         
      if (event == 128 ||
          event == 66)
      {
         if (invsum == null)
         {
            System.out.println("Null summary on finish or suspend invoice");
         }
         else
         {
            // This needs a server round trip; if it fails, the old row stays removed and nothing
            // replaces it.
            Hashtable ht = vectorToTableModel(invsum.toVector());
            if (ht == null)
               System.out.println("Unable to get session columns");
            else
            {
               if (m_CurrentRow == -1)
                  m_TableModel.im_vData.addElement(ht);
               else
                  m_TableModel.im_vData.add(m_CurrentRow, ht);
               bTableChanged = true;
            }
         }
      }
      
      if (bTableChanged)
      {
         // A structure change is fired because the columns are derived from the first row, and the
         // headers must be relabelled afterwards.
         m_TableModel.fireTableStructureChanged();
         m_Table.setColumnHeaders();
      }
      // Runs even when nothing changed, so the flags and the Post button are always recomputed.
      configureInvoiceSummaryPanel();
   }
   
   /**
    * Replaces all rows with the session data from the server. Returns true and selects the first
    * row when data arrives; when the reply is null, installs an empty vector and returns false.
    */
   public boolean reloadInvoiceSummaryTable()
   {
      Vector v = milpayprotocol.getInstance().getSession(m_sSessionId);
      
      if (v != null)
      {
         m_TableModel.im_vData = v;
   	   m_TableModel.fireTableStructureChanged();
         m_Table.setColumnHeaders();	   
         configureInvoiceSummaryPanel();
         // Comes after configureInvoiceSummaryPanel because hasInvoices reads the flag it sets.
         if (hasInvoices())
            m_Table.setRowSelectionInterval(0,0);
         return true;
      }
      else
      {
         m_TableModel.im_vData = new Vector();
         m_TableModel.fireTableStructureChanged();
         m_Table.setColumnHeaders();   
         configureInvoiceSummaryPanel();
         return false;
      } 
   }
   
   public void quitFromSummary()
   {
      // Locking the protocol singleton serializes this call with other code that synchronizes on
      // the same instance.
      synchronized(milpayprotocol.getInstance())
      {
         milpayprotocol.getInstance().quitFromSummary(m_sSessionId);
      }
   }
   
   public boolean getIsSuspended()
   {
      return m_bIsSuspended;
   }
   
   private Invoice getSelectedInvoice(boolean edit)
   {
      int row = m_Table.getSelectedRow();
      // A selected row of -1 makes getInvoiceAt return null.
      Invoice inv = getInvoiceAt(this, row, edit?RecordOp.WRITE:RecordOp.READ);
      return inv;
      
   }
   
   /**
    * Reads the row's key fields from hidden columns located by column type, then loads the invoice
    * with the requested operation; returns null for a negative row or a failed load.
    */
   private Invoice getInvoiceAt(JComponent parent, int row, RecordOp op)
   {
      if (row < 0) return null;
      
      String sInvNum = (String)m_TableModel.getValueAt(row, m_TableModel.findColumn("_hiddeninvnum"));
      String sRecnum = (String)m_TableModel.getValueAt(row, m_TableModel.findColumn("_recnum"));
      String sVoucherNum = (String)m_TableModel.getValueAt(row, m_TableModel.findColumn("_vouchernum"));
      // Suspension is stored as the string "true".
      boolean bSuspended = m_TableModel.getValueAt(row, m_TableModel.findColumn("_suspend_line")).equals("true");
      
      String sInvoiceRecNum = (String)m_TableModel.getValueAt(row, m_TableModel.findColumn("_invoicenum"));

      m_CurrentInvoice = InvoiceUtil.loadInvoice(m_InvOpt, m_sSessionId, sInvNum, sRecnum, sVoucherNum, bSuspended, parent, sInvoiceRecNum, op);
      
      if (m_CurrentInvoice == null) 
      {
         System.out.println("MPISP: retrieved null invoice");
         return null;
      }
      
      // Listening lets processiiievent mirror the invoice's insert and delete events into the
      // session.
      m_CurrentInvoice.addiiieventlistener(this);
      m_CurrentInvoice.setUpdateHandler(m_CurrentInvoice.createDefaultUpdateHandler(this));

      return m_CurrentInvoice;
   }
   
   /**
    * Fetches column types and names with get_session_columns, then pairs the i-th value with the
    * i-th name. Example: names [a, b] and values [x, y] give {coltypes, names, a=x, b=y}. Returns
    * null when the reply is null or its status is "error"; v may not be longer than the name
    * vector.
    */
   private Hashtable vectorToTableModel(Vector v)
   {
      milproto.Request req = new milproto.Request("get_session_columns");
      Hashtable map = (Hashtable) m_Milproto.sendPost(req);
      
      if (map == null || ((String)map.get("status")).equals("error"))
         return null;
      
      Vector vTypes = (Vector)map.get(milpayinvoicesummarypanel.COLTYPES);
      Vector vNames = (Vector)map.get(milpayinvoicesummarypanel.NAMES);
            
      Hashtable result = new Hashtable();
      result.put(milpayinvoicesummarypanel.COLTYPES, vTypes);
      result.put(milpayinvoicesummarypanel.NAMES, vNames);
   
      for (int i = 0; i < v.size(); i++)
         result.put(vNames.elementAt(i), v.elementAt(i));

      return result;
   }
   
   
   private Invoice createNewInvoice(JComponent parent)
   {
      // Resetting the row to -1 makes the summary returned after finishing append a new row
      // instead of replacing one.
      m_CurrentRow = -1;
      milinvoiceoptions options = getOptions();
      if (options == null)
         return null;
      
      m_CurrentInvoice = InvoiceUtil.createNewInvoice(options, parent);
      if (m_CurrentInvoice == null)
         return null;
      m_CurrentInvoice.addiiieventlistener(this);
      m_CurrentInvoice.setUpdateHandler(m_CurrentInvoice.createDefaultUpdateHandler(this));
 
      return m_CurrentInvoice;
   }
   
   /**
    * Shows the options panel in a dialog; OK (index 0) marks the options as set and applies them.
    * Any other result returns false and leaves them unset, so the next request asks again.
    */
   private boolean queryOptions(milinvoiceoptions invopt)
   {
      milmsgbox box = new milmsgbox("Options", 
                    milmsgbox.PLAIN_DIALOG);
      iiipanel p = invopt.createInvoicePanel(false);
      
      box.addObjElement(p);
      p.setPreferredSize(new Dimension(400, 250));
      box.addOptButton("&OK");
      box.addOptButton("&Cancel");
      box.setInitFocusButton(0);
      
      int value = ((Integer)box.showDialog(this)).intValue();
      if (value == 0)
      {
	invopt.setIsOptSet(true);
        invopt.updateOptions();
        return true;
      }
      return false;
   }
     
   /**
    * Only the first request shows the dialog; later ones call changeSettings instead. Returns null
    * if the user cancels.
    */
   private milinvoiceoptions getOptions()
   {
      if (m_InvOpt.getIsOptSet() == false)
      {
         if (queryOptions(m_InvOpt) == false)
            return null;
      }
      else
         m_InvOpt.changeSettings();
         
      return m_InvOpt;
   }
   
   
   public void keyReleased(KeyEvent e) {}
   public void keyTyped(KeyEvent e) {}

   /**
    * Enter on the table opens the selected invoice for editing; Enter on a button clicks it, so
    * the keyboard follows the same path through actionPerformed.
    */
   public void keyPressed(KeyEvent e)
   {
      Object source = e.getSource();
      int nKeyCode = e.getKeyCode();

      if (source == m_Table)
      {
         if (nKeyCode == KeyEvent.VK_ENTER)
         {
            executeEditView(true);
         } 
      }
      else if (source == m_QuitButton && nKeyCode == KeyEvent.VK_ENTER)
      {
         m_QuitButton.doClick();
      }
      else if (source == m_NewButton && nKeyCode == KeyEvent.VK_ENTER)
      {
         m_NewButton.doClick();
      }
      else if (source == m_PostButton && nKeyCode == KeyEvent.VK_ENTER)
      {
         m_PostButton.doClick();
      }      

   }

   /**
    * Quit and Post only fire event ids 100 and 104; New calls doEnterInvoice with openSuspended
    * false, which always creates a new invoice.
    */
   public void actionPerformed(ActionEvent e)
   {
      Object source = e.getSource();
      
      if (source == m_QuitButton)
      {
         fireMilPayEvent(new milpayevent(this, 100));
      }
      else if (source == m_NewButton)
      {
         doEnterInvoice(this, false);
      }
      else if (source == m_PostButton)
      {
         fireMilPayEvent(new milpayevent(this, 104));
      }
   }
   
   protected void fireMilPayEvent(milpayevent e)
   {
      // listenerList stores class and listener pairs, so stepping down by two from the end visits
      // the most recently added listener first, with the class at i and the instance at i+1.
      Object[] listeners = listenerList.getListenerList();

      for (int i = listeners.length - 2; i >= 0; i -= 2) 
      {
         if (listeners[i] == milpaylistener.class) 
         {
             ((milpaylistener)listeners[i+1]).milpayAction(e);
         }
      }
   }

   
   public void addMilPayListener(milpaylistener l)
   {
      listenerList.add(milpaylistener.class, l);
   } 
   
   public void removeMilPayListener(milpaylistener l)
   {
      listenerList.remove(milpaylistener.class, l);
   }
   
   /**
    * Id 201 inserts the source invoice into the session and id 202 deletes it; other ids are
    * ignored. The source must be an Invoice.
    */
   public void processiiievent(iiievent cEvent) 
   { 
      if (cEvent.getId() == 201)
      {
         Invoice inv = (Invoice)cEvent.getSource();
         
         InvoiceUtil.insertToSession(m_sSessionId, inv);
      }
      else if (cEvent.getId() == 202)
      {
         Invoice inv = (Invoice)cEvent.getSource();
        
         InvoiceUtil.deleteFromSession(m_sSessionId, inv);
      }
   }

   
   /**
    * Registers View and Edit menu actions, enabled only if the table has rows at the time of the
    * call.
    */
   public void setupActions(iiiactionmanager actionMgr)
   {
      actionMgr.add(iiiactionmanager.VIEW_MENU, new iiiaction("ViewInvoice", "View", "View", "View", "view_record.png")
      {
         public void actionPerformed(ActionEvent e)
         {
            executeEditView(false);
         }
      }, true);
         
      if (m_TableModel.getRowCount() > 0)
      {
         actionMgr.setEnabled("ViewInvoice", true);
      }
      else
      {
         actionMgr.setEnabled("ViewInvoice", false);
      }  

      actionMgr.add(iiiactionmanager.EDIT_MENU, new iiiaction("EditInvoice", 
                    "Edit", "Edit", "Edit", "edit.png")
      {
        public void actionPerformed(ActionEvent e)
        {
            executeEditView(true);
        }
      }, true);
        
      if (m_TableModel.getRowCount() > 0)
      {
         actionMgr.setEnabled("EditInvoice", true);
      }
      else
      {
         actionMgr.setEnabled("EditInvoice", false);
      }  

   }
   
   /**
    * Removes the actions by the same names used in setupActions.
    */
   public void removeActions(iiiactionmanager actionMgr)
   {
         actionMgr.remove("ViewInvoice");
         actionMgr.remove("EditInvoice");
   }
   
   public boolean hasPostInvoicesAuthority()
   {
      return user.getCurrentUser().hasAuthorization(178);
   }
   
   /**
    * Recomputes the Post state, then enables New only for users holding authorization 78.
    */
   public void setAuthorization()
   {
      configureInvoiceSummaryPanel();
      boolean bProcessInvoice = user.getCurrentUser().hasAuthorization(78);
      m_NewButton.setEnabled(bProcessInvoice);
   }
   
   /**
    * Colours rows with _suspend_line "true" red and the others black; if that column is not found,
    * the base renderer's colour is kept.
    */
   private class rowColorRenderer extends SierraDefaultTableCellRenderer 
   {
      public rowColorRenderer()
      {
         super();
      }
      
      public Component getTableCellRendererComponent(JTable table,
                                          Object value,
                                          boolean isSelected,
                                          boolean hasFocus,
                                          int row,
                                          int column)
      {
         Component cellRendererComponent = super.getTableCellRendererComponent(table,
                                                                           value, 
                                                                           isSelected,
                                                                           hasFocus,
                                                                           row,
                                                                           column);
         // This local shadows the panel field and reads the model from the table being painted.
         milpayinvoiceTableModel m_TableModel = (milpayinvoiceTableModel)table.getModel();
         int nSuspendCol;
         if ((nSuspendCol = m_TableModel.findColumn("_suspend_line")) > 0)
         {
            if (m_TableModel.getValueAt(row, nSuspendCol).equals("true"))
               cellRendererComponent.setForeground(new Color(255, 0, 0));
            else 
               cellRendererComponent.setForeground(new Color(0, 0, 0));
         }
         
         return cellRendererComponent;
      }

   }
   
   /**
    * Installs rowColorRenderer for Object.class, so every column uses the suspended-row colouring.
    */
   class milpayinvoicesummaryTable extends BasicTable
   {
      milpayinvoicesummaryTable(milpayinvoiceTableModel m)
      {
         super(m);
      }
      
      protected void createDefaultRenderers() 
      {
         super.createDefaultRenderers();
         setDefaultRenderer(Object.class,
            new rowColorRenderer()        
         );
      }
      
      /**
       * Labels only visible columns, through the string lookup on the column key; hidden columns
       * keep their default header.
       */
      public void setColumnHeaders()
      {
      	milpayinvoiceTableModel m = (milpayinvoiceTableModel)getModel();
      	if (m != null)
      	{
      		for (int i=0; i < m.getColumnCount(); i++)
      		{
      			if (!m.isColumnHidden(i))
      				this.getColumnModel().getColumn(i).setHeaderValue(m.getTableColumnLabel(i));
      		}
      	}
      }
   }
   
   /**
    * Each row is a Hashtable keyed by column name; the column schema comes from the first row
    * only.
    */
   class milpayinvoiceTableModel extends BasicTableModel
   {
      Vector im_vData;
      private int im_nCols, im_nRows;
      
      public int getActualRowCount()
      {
         if (im_vData != null)
            return im_vData.size();
         return 0;
      }
      
      /**
       * A column is hidden when its type starts with HIDDEN, e.g. "_recnum"; out-of-range indexes
       * and an empty table report not hidden.
       */
      public boolean isColumnHidden(int ColumnIndex)
      {
         boolean bHidden = false;
         if (im_vData == null) return false;
         if (im_vData.size() <= 0) return false;
         Hashtable ht = (Hashtable)im_vData.elementAt(0);
         if (ht == null) return false;
         
         Vector ColTypes = (Vector) ht.get(milpayinvoicesummarypanel.COLTYPES);
         if (ColumnIndex < ColTypes.size())
         {
            String sColType = (String)ColTypes.elementAt(ColumnIndex);
            if (sColType.charAt(0) == milpayinvoicesummarypanel.HIDDEN)
            {
               bHidden = true;
            }
         }
         
         return bHidden;
      }
      
      public int getColumnCount()
      {
         return getTotalNumColumns();
      }
      
      public Object getTableColumnLabel(int column)
      {
         return m_String.getString(getColumnKey(column));
      }
      
      /**
       * Returns "" when the first row, its name vector or the requested index is missing.
       */
      public String getColumnKey(int column)
      {
         if (im_vData != null)
         if (im_vData.size() <= 0) return "";
         Hashtable ht = (Hashtable)im_vData.elementAt(0);
         if (ht == null) return "";
         Vector Names = (Vector) ht.get(NAMES);
         if (Names == null) return "";
         if (column >= Names.size()) return "";
         return (String) Names.elementAt(column);
      }
      
      /**
       * Looks up the row's value by column name and returns "" when the value or the data is
       * missing.
       */
      public Object getActualValueAt(int row, int column)
      {
         if (im_vData != null)
         if (im_vData.size() > 0)
         {
            Hashtable ht = (Hashtable)im_vData.elementAt(row);

            if (ht != null)
            {
               Object sValue = ht.get(getColumnKey(column));
               if (sValue == null) return "";
               return sValue;
            }
         }
         return "";
      }
      
      private String getColumnType(int column)
      {
         if (im_vData.size() <= 0) return "";
         Hashtable ht = (Hashtable)im_vData.elementAt(0);
         if (ht == null) return "";
         Vector ColTypes = (Vector) ht.get(COLTYPES);
         if (ColTypes == null) return "";
         if (column >= ColTypes.size()) return "";
         return (String) ColTypes.elementAt(column);
      }
      
      /**
       * The column count is the length of the first row's type vector, and 0 when there is no
       * data.
       */
      private int getTotalNumColumns()
      {
         if (im_vData == null) return 0;
         if (im_vData.size() <= 0) return 0;
         Hashtable ht = (Hashtable)im_vData.elementAt(0);
         if (ht == null) return 0;
         Vector ColTypes = (Vector) ht.get(COLTYPES);
         return ColTypes.size();
      }
      
      /**
       * Matches against column types rather than names, returns the first match and returns -1 if
       * none. Example: types ["invno", "_recnum"] make findColumn("_recnum") return 1.
       */
      public int findColumn(String columnName)
      {
         int i, cnt;
         cnt = getTotalNumColumns();
         
         for (i = 0; i < cnt; i++)
         {
            final String s = getColumnType(i);
            if (s.compareTo(columnName) == 0)
               return i;
         }
         return -1;
      }

   }

}
