package com.taltalix;

import com.taltalix.connect.money;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

/**
 * Contains functionality for the GUI for marking items as damaged
 * from the check in panel.
 *
 */
@SuppressWarnings("serial")
public class milcircdamagedpanel extends milcirctablepanel implements WindowListener
{
  private final JButton
      m_btChangeStatus,//change status to damaged
      m_btChangeStatusAndAddCharge,
      m_btChangeStatusAndAddBill,
      m_btClose;

    private iiitextfield m_TotalAmountFld;

  // The frame and dialog that this are displayed on
  private final Frame m_Frame;
  private final iiidialog m_Dialog;
  // List of item barcodes to be changed
  private List<String> m_vDamagedList = null;

  private final String damagedItemStatus;
  private final String billedItemExpandedStatus;

  private static final Logger logger = Logger.getLogger(milcircdamagedpanel.class);

  public milcircdamagedpanel(Frame parent)
  {
    super();
    m_sPanelName = "DamagedPanel";
        m_Frame = parent;

    //the items which the status is 'c' means damaged
    damagedItemStatus = EOFactory.getEOString("item_damaged_sts", "c", "");
    // This is the display text for status "n", written into the status column after billing. The
    // raw "n" itself is tested in the selection listener.
    billedItemExpandedStatus = fixcodes.getInstance().getDescription( "88", "n"); //get status'n' description
        //========= dialog ==========//
        m_Dialog = new iiidialog(m_Frame, m_String.getString("Mark Damaged Items"), true);
    // The close box does nothing by itself. windowClosing only hides the dialog, so the same
    // dialog can be shown again.
    m_Dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        m_Dialog.addWindowListener(this);
        m_Dialog.setWorkPanel(this);

    //==========buttons=========//
    m_btChangeStatus = computil.getJButton("&Mark Damaged");
        m_btChangeStatus.setEnabled(true);
        m_btChangeStatus.addActionListener(this);

    m_btChangeStatusAndAddBill = computil.getJButton("Mark Damaged And Add &Bill");
    m_btChangeStatusAndAddBill.setEnabled(true);
    m_btChangeStatusAndAddBill.addActionListener(this);

    m_btChangeStatusAndAddCharge = computil.getJButton("Mark Damaged And &Add Charge");
    m_btChangeStatusAndAddCharge.setEnabled(true);
    m_btChangeStatusAndAddCharge.addActionListener(this);

    m_btClose = computil.getJButton("&Close");
    m_btClose.setEnabled(true);
        m_btClose.addActionListener(this);

    m_TotalAmountFld = new iiitextfield(new money().toString(), 10)
    {
      @Override
      public boolean isFocusTraversable ()
      {
        // The read-only total field is left out of focus traversal, so tabbing moves only between
        // the table and the buttons.
        return false;
      }
    };

    // For updating the "Amount Charged ..."
        m_Table.getModel().addTableModelListener(this);

    // With single selection, getSelectedRow() can return just the first selected row.
    m_Table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    m_Table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
      @Override
      public void valueChanged(ListSelectionEvent evt)
      {
        // Events fired while the selection is still being adjusted are ignored, so button states
        // are set once per change.
        if (!evt.getValueIsAdjusting())
        {
          int row = m_Table.getSelectedRow();

          boolean isItemDamaged = false;
          boolean isItemDamagedOrBilled = false;

          if (row >= 0)
          {
            miltablemodel tm = getTableModel();
            String status = (String)tm.getValueAt(row, tm.findColumn("_itemstat"));
            if (status != null)
            {
              status = status.trim();
            }

            // An empty configured damaged status never matches, and a null status never matches
            // either.
            if (!damagedItemStatus.isEmpty() && damagedItemStatus.equalsIgnoreCase(status))
            {
              isItemDamaged = true;
            }

            logger.debug("row=" + row + ", item status =[" + status + "]");
            if(isItemDamaged) //item already damaged
            {
              isItemDamagedOrBilled = true;//don't bother also
            }
            else if("n".equalsIgnoreCase(status))//don't allow, item already billed
            {
              // An already billed item blocks only the bill button; marking it damaged and adding
              // a charge stay enabled.
              isItemDamagedOrBilled = true;
            }
          }

          else
          {
            isItemDamaged = true;
            isItemDamagedOrBilled = true;
          }

          // With no row selected both flags are set, so all three buttons are disabled.
          m_btChangeStatus.setEnabled(!isItemDamaged);
          m_btChangeStatusAndAddCharge.setEnabled(!isItemDamaged);
          m_btChangeStatusAndAddBill.setEnabled(!isItemDamagedOrBilled);
        }
      }
    });
  }

    //========= public ==========//
    public void setDamagedList(List<String> damagedList)
    {
        m_vDamagedList = damagedList;
    }

    /**
     * Display the dialog
     */
    public void showDialog()
    {
        // Without a list from setDamagedList, showDialog does nothing.
        if ( m_vDamagedList != null )
        {
            startPanel();
            m_Dialog.pack();
            m_Dialog.show();
        }
    }

    /**
     * Get the frame
     */
    @Override
  public Frame getTopLevelFrame()
    {
        return( ((milmainpanel)getMainPanel()).m_Frame );
    }

    //========= protected ==========//
    protected void initDataPanel(String totalFines)
    {
    // Initialize the fines amount
        m_TotalAmountFld.setText(totalFines);
        m_TotalAmountFld.setEditable(false);
        m_TotalAmountFld.  setHorizontalAlignment(SwingConstants.RIGHT);

    }

     /*
     * Do not request focus on the list directly from the milcircdamagedpanel.
     * Let the focus manager handle it - from milcirctablepanel
     */
    @Override
  public void requestFocus()
    {
    }

    //========= private ==========//
    /**
     * @return The total damged amount
     */
    private String getTotalDamaged()
    {
         money tot = new money();
         int cnt = getRowCount();
         money amount =  new money();

         miltablemodel tm = getTableModel();
         int col = tm.findColumn("amount");

         for(int row = 0; row < cnt; row++)
         {
              amount = new money();
              Object value = tm.getValueAt(row, col);
              if (value instanceof String)
              {
                   amount =  new money((String)value);
              }
              else if (value instanceof money)
              {
                   amount = (money)value;
              }

              tot.add (  amount);
         }

         return tot.toString();
    }
    /**
     * @return Panel at upper part of the fines dialog.
     */
    private JPanel createAmountPanel()
    {
      JPanel pA = new JPanel(new FlowLayout(FlowLayout.LEFT));

      JLabel lbTotalPrompt = computil.getJLabel( "Total Amount Charged:" );

    pA.add(lbTotalPrompt);
        pA.add(m_TotalAmountFld);
        pA.setBorder(BorderFactory.createEmptyBorder(10, //top
                                                     0, //left
                                                     0, //bottom
                                                     10));//right

        return pA;
    }

    /**
     * @return Panel at bottom with action buttons.
     */
    private JPanel createButtonPanel()
    {
        JPanel pB = new JPanel();
        pB.setLayout(new BoxLayout(pB, BoxLayout.X_AXIS));

        pB.setBorder(BorderFactory.createEmptyBorder(10, //top
                                                     10, //left
                                                     10, //bottom
                                                     10));//right

        pB.add(Box.createHorizontalGlue());
        pB.add(Box.createRigidArea(new Dimension(10, 0)));
    pB.add(m_btChangeStatus); //mark damaged
        pB.add(Box.createRigidArea(new Dimension(10, 0)));
    pB.add(m_btChangeStatusAndAddCharge); //mark damaged and add charge
    pB.add(Box.createRigidArea(new Dimension(10, 0)));
    pB.add(m_btChangeStatusAndAddBill);//mark damaged and add bill
    pB.add(Box.createRigidArea(new Dimension(10, 0)));
    pB.add(m_btClose);

    return pB;
    }

    /**
     * Closes the Damaged pane.
     *
     */
    private void closeDamagedPane()
    {
      if(m_Dialog != null)
      {
        m_Dialog.setVisible(false);
      }
    }
    /**
     * @return the index of the selected row in the jtable.
     */
    private int getSelectedRow()
    {
      int[] rows     = m_Table.getSelectedRows();
      int rowCount = m_Table.getSelectedRowCount();
      // When nothing is selected this logs and returns -1, and callers pass that value on
      // unchanged.
      if(rowCount > 0 && rows != null)
      {
        return rows[0];//returns an array of 1 element
      }
      
      logger.error("no rows selected");
      return -1;
    }

    private void disableActionButtons()
    {
       // don't allow the user to do any buttons until next refresh
      m_btChangeStatusAndAddCharge.setEnabled(false);
      m_btChangeStatus.setEnabled(false);
      m_btChangeStatusAndAddBill.setEnabled(false);
    }
    
    /**
     * the user has selected to mark this item as damaged.
     * We need to change the status in tha db and refresh the screen,
     * so that the user doesn't try to do the same thing twice.
     * @param row the index into the jtable.
     */
    private void changeStatusToDamaged(int row)
    {
      miltablemodel tm = getTableModel();
      // The table row index is used directly as an index into m_vDamagedList, so the rows must
      // stay in the same order as the barcodes passed to getDamaged.
      String barcode   = m_vDamagedList.get(row);
      java.util.Map response = milcircmainpanel.m_Protocol.changeStatusToDamaged(barcode);
      String result = (String)response.get("status");
      tm.setValueAt(result, row, tm.findColumn("status") ) ;

      // The buttons stay disabled until the selection listener runs again, so the same item is not
      // processed twice.
      disableActionButtons();

      updateSiblingTabPanel(tabpanel.CHECKED_OUT_ITEMS);
    }

    /**
     * Add a charge for the damaged item.
     * @param row The row in the table corresponding to the damaged item
     */
    private void changeStatusAndAddCharge(int row)
    {
      miltablemodel tm = getTableModel();
           // The hidden "_amount" column gives the default charge. The visible "amount" column
           // gets the charged amount only after the charge is applied.
           String price   = (String)tm.getValueAt(row, tm.findColumn("_amount"));
      String barcode = (String)tm.getValueAt(row, tm.findColumn("barcode"));
      String title   = (String)tm.getValueAt(row, tm.findColumn("title"));
      String header = m_String.getString("Damaged ");

      StringBuilder textToAppend = new StringBuilder(barcode);
      textToAppend.append(" ");
      textToAppend.append(title);


      StringBuilder defaultReason = new StringBuilder(header);
      defaultReason.append(" ");
      defaultReason.append(textToAppend);

      String loc = (String)tm.getValueAt(row, tm.findColumn("_portloca"));

      PredefinedChargeDialog predefChargeDlg = new PredefinedChargeDialog(m_Frame);
      // Reason length checking

      if(defaultReason.length() > 100)
      {
          predefChargeDlg.setReason(defaultReason.substring(0,100));
      }
      else
      {
        predefChargeDlg.setReason(defaultReason.toString());
      }
      predefChargeDlg.setTextToAppend(textToAppend.toString());
      predefChargeDlg.setAmount(price);
      predefChargeDlg.setLocation(loc);

      predefChargeDlg.requestFocus();
      predefChargeDlg.show();

      // The status changes only when the dialog reports that a charge was added; cancelling leaves
      // the item untouched.
      if (predefChargeDlg.addCharge())
      { // The fine was applied
          barcode   = m_vDamagedList.get(row);
          java.util.Map response = milcircmainpanel.m_Protocol.changeStatusToDamaged(barcode);
          String result = (String)response.get("status");
          tm.setValueAt(result, row, tm.findColumn("status") ) ;

          updateSiblingTabPanel(tabpanel.CHECKED_OUT_ITEMS);
          updateSiblingTabPanel(tabpanel.FINES);

          // The amount is written before the total is recomputed so that getTotalDamaged includes
          // it.
          tm.setValueAt(predefChargeDlg.getAmount(), row, tm.findColumn("amount"));
          m_TotalAmountFld.setText( getTotalDamaged() );

          disableActionButtons();
      }
    }

  private void changeStatusToBilledAndAddBill(int row)
  {
    // Billing runs on a one-element list holding just this row's barcode.
    List<String> damagedItems    = Collections.singletonList(m_vDamagedList.get(row));
    milcheckedoutpanel checkedOut;
    money amount;

    Hashtable itemsModelData     = milcircmainpanel.m_Protocol.getLost(damagedItems, "", "");

    // Add billing charges
    String amountChargedInternalRepresentation = milcirclostpanel.addBills("adddamagedbills", damagedItems, new miltablemodel(itemsModelData), getTopLevelFrame());

    // update the affected screens
    updateSiblingTabPanel(tabpanel.FINES);
    checkedOut = (milcheckedoutpanel)updateSiblingTabPanel(tabpanel.CHECKED_OUT_ITEMS);

    //change the status column for the row we clicked and
    //add the amount for just this item
    miltablemodel tm = getTableModel();
    tm.setValueAt(billedItemExpandedStatus, row, tm.findColumn("status") ) ;

    // The amount string returned by addBills is parsed into money, which getTotalDamaged sums like
    // any other value.
    amount = new money(amountChargedInternalRepresentation);
    tm.setValueAt(amount, row, tm.findColumn("amount"));
    m_TotalAmountFld.setText(getTotalDamaged());

    // updateSiblingTabPanel can return null, and then the tab title is left as it is. Otherwise
    // the title shows the current count minus the billed item.
    if (checkedOut != null)
    {
           //update the count in the "Checked Out Items" panel tab
           checkedOut.updateTitle( Integer.toString(checkedOut.getCheckedOutItemsCount() - 1) );
    }

    disableActionButtons();
  }

    /**
     * Updates the data on the panel
     */
    private void updateData()
    {
        Hashtable htDamaged = milcircmainpanel.m_Protocol.getDamaged(m_vDamagedList);

        m_Table.updateModel(htDamaged);
    }

    /**
     * Construct the GUI, as defined by the layout manager.
     */
    @Override
  public void pack()
    {
        // The layout is built only once, but the data and the total are reloaded on every pack().
        if (!m_bPacked)
        {
            m_Scrollpane = new JScrollPane(m_Table);
            m_Scrollpane.setBackground(getBackground());

            setLayout(new BorderLayout());

            // Lay out in order of tabbing from top to bottom
            JPanel plData1 = createAmountPanel();
            JPanel plData2 = createButtonPanel();
            add(plData1, BorderLayout.NORTH);
            add(m_Scrollpane, BorderLayout.CENTER);
            add(plData2, BorderLayout.SOUTH);

            m_bPacked = true;
        }

        updateData();
        initDataPanel(getTotalDamaged());

        m_Table.setVisible(true);
        // Selecting row 0 fires the selection listener, which sets the buttons for that row.
        // JTable requires at least one row here.
        m_Table.setRowSelectionInterval(0, 0);

        m_Scrollpane.setVisible(true);
    }

    /**
     * Action Listener for the dialog, handles all the important dialog events.
     */
    @Override
  public void actionPerformed(ActionEvent e)
    {
        // we must be in the main panel, it has all the stuff we talk to
        if (!(AppContext.getAppContext().getMainPanel() instanceof milcircmainpanel)){return;}

        // The early return above lets these actions run only under milcircmainpanel, because the
        // handlers call milcircmainpanel.m_Protocol. Under any other main panel even Close does
        // nothing.
        if (e.getSource() == m_btClose)
        {
              // close the pane
          closeDamagedPane();
          }
        else if (e.getSource() == m_btChangeStatus)
        {
          changeStatusToDamaged( getSelectedRow() );
        }
        else if (e.getSource() == m_btChangeStatusAndAddCharge)
        {
          // Add a fine
            changeStatusAndAddCharge( getSelectedRow() );
        }
        else if (e.getSource() == m_btChangeStatusAndAddBill)
        {
            changeStatusToBilledAndAddBill( getSelectedRow() );
        }
    }

    /**
     * Override for the Close button
     */
  @Override
    public void windowClosing(WindowEvent e)
  {
    closeDamagedPane();
  }

  /**
   * Nothing to release.
   */
  @Override
  public void prepareForGc()
  {
  }

  @Override
  public void windowClosed(WindowEvent e){    }
  @Override
  public void windowActivated(WindowEvent e){    }
  @Override
  public void windowDeactivated(WindowEvent e){    }
  @Override
  public void windowDeiconified(WindowEvent e){    }
  @Override
  public void windowIconified(WindowEvent e){    }
  @Override
  public void windowOpened(WindowEvent e){    }
}
