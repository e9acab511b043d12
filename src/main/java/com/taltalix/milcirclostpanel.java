/*
 * Lists the items about to be marked lost in a modal dialog and lets the operator bill them, edit
 * one row's bill, view an item or cancel. Every server exchange goes through m_Protocol.getLost on
 * m_vLostList, with the action string choosing what happens: "" loads the table, "addbills" bills
 * the items, "updatebill" sends one row's amounts and "unbusy" releases the list. setLostList must
 * come before showDialog. AppContext.isWebSkin chooses between two kinds of edit field,
 * amountfield or SWTextAmountField3. Change or focus events from those fields recompute GST and
 * the row total.
 */
package com.taltalix;

import com.taltalix.connect.money;
import com.taltalix.record.RecordID;
import com.taltalix.sierraweb.ui.MonetaryAmountField;
import com.taltalix.sierraweb.ui.SWTextAmountField3;
import com.taltalix.util.iiitok;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.TableModelEvent;

public class milcirclostpanel
  extends milcirctablepanel
  implements enableable, ActionListener, ChangeListener, ItemListener, WindowListener, FocusListener
{
	/**
	 * Cached sales tax rate, shared by every instance because it is static; -1 means not read yet,
	 * and getSalesTaxRate replaces it with the parsed value or 0.
	 */
	private static double      m_dSalesTaxRate = -1.;
	private final JButton			btAddBills;
	private final JButton			btCancel;
  private final JButton      btViewItem;
  private final JButton      btUpdateBill;
	private final iiitextfield			jtTotalValue;

  /**
   * Editable amount fields of the update dialog, in the order their columns appear; updateBillPane
   * fills them by index j, and updateBillTab, updateTotalAmount and sendUpdateBill read them back
   * by that same order.
   */
  private final amountfield []        afAmounts = new amountfield[3];
  private iiitextfield       m_TotalAmountFld;
  private iiimenuitem        m_UpdateBill = null;
  private amountfield        m_ItemCostFld;
  private amountfield        m_GstFld;
  /**
   * Web-skin counterpart of afAmounts, filled instead of it when AppContext.isWebSkin is true and
   * read in the same index order.
   */
  private SWTextAmountField3      []  sw_array = new SWTextAmountField3[3];
  private SWTextAmountField3         m_ItemCost_sw;
  private SWTextAmountField3        m_Gst_sw;
  
	private final iiidialog	m_Dialog;
	/**
	 * Item list passed to every getLost call; it stays null until setLostList, and showDialog does
	 * nothing while it is null.
	 */
	private Vector<String>			m_vLostList = null;


	/**
	 * The dialog is modal and ignores its own close box, so windowClosing can route the close
	 * through closeLostPane; Add Bills starts disabled until initDataPanel sees a total.
	 */
	public milcirclostpanel( Frame parent )
	{
		super();

		m_sPanelName = "LostPanel";
		m_Dialog = new iiidialog( parent, m_String.getString( "Mark Lost Items" ),
			true );
		m_Dialog.setDefaultCloseOperation( JFrame.DO_NOTHING_ON_CLOSE );
		m_Dialog.addWindowListener( this );
		m_Dialog.setWorkPanel( this );

	  btUpdateBill = computil.getJButton( "&Update Bill" );
	  btUpdateBill.setEnabled( true );
	  btUpdateBill.addActionListener( this );
	  
		btViewItem = computil.getJButton( "&View Item" );
		btViewItem.setEnabled( true );
		btViewItem.addActionListener( this );

		btAddBills = computil.getJButton( "Add Bills" );
		btAddBills.setEnabled( false );
		btAddBills.addActionListener( this );

		btCancel = computil.getJButton( "Cancel" );
		btCancel.setEnabled( true );
		btCancel.addActionListener( this );

		// Kept out of focus traversal so tabbing skips the read-only total.
		jtTotalValue = new iiitextfield( ( new money() ).toString(), 10 )
		{
			public boolean isFocusTraversable()
			{
				return false;
			}
		};

		// Row inserts and deletes then reach tableChanged, which refreshes the total and the Add
		// Bills state.
		m_Table.getModel().addTableModelListener( this );
	}


	public void setLostList( Vector<String> lostList )
	{
		m_vLostList = lostList;
	}


	public void showDialog()
	{
		if( m_vLostList != null )
		{
			startPanel();
			m_Dialog.pack();
			m_Dialog.show();
		}
	}


	public Frame getTopLevelFrame()
	{
		return ( (milmainpanel)getMainPanel() ).m_Frame;
	}


	/**
	 * Add Bills is enabled only for a total of zero or more, so a total of "0.00" enables it and
	 * any negative total disables it.
	 */
	protected void initDataPanel( money totalFines )
	{
		jtTotalValue.setText( totalFines.toString() );
		jtTotalValue.setEditable( false );
		jtTotalValue.setHorizontalAlignment( SwingConstants.RIGHT );

		boolean b = ( totalFines.valueOf() >= 0 );

		btAddBills.setEnabled( b );
	}


	/**
	 * Overridden to do nothing, so a focus request on this panel has no effect.
	 */
	public void requestFocus()
	{
	}


	/**
	 * Sums the "amount" column by adding each cell's string to a money value; with no rows the
	 * result is a fresh money().
	 */
	private money getTotalLost()
	{
		money tot = new money();

		int cnt = getRowCount();
		miltablemodel tm = getTableModel();
		int col = tm.findColumn( "amount" );

		for( int row = 0; row < cnt; row++ )
		{
			String sAmt = (String)tm.getValueAt( row, col );
			tot.add( sAmt );
		}
		return tot;
	}


	private JPanel createAmountPanel()
	{
		JPanel pA = new JPanel( new FlowLayout( FlowLayout.LEFT ) );

		JLabel lbTotalPrompt = computil.getJLabel( "Total bill:" );
		pA.add( lbTotalPrompt );
		pA.add( jtTotalValue );
		pA.setBorder( BorderFactory.createEmptyBorder( 10, 0, 0, 10 ) );
		return pA;
	}


	private JPanel createButtonPanel()
	{
		JPanel pB = new JPanel();
		pB.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
		pB.add( Box.createHorizontalGlue() );
		pB.add( btAddBills );
		pB.add( Box.createRigidArea( new Dimension( 10, 0 ) ) );
		pB.add( btUpdateBill );
		pB.add( Box.createRigidArea( new Dimension( 10, 0 ) ) );
		pB.add( btViewItem );
		pB.add( Box.createRigidArea( new Dimension( 10, 0 ) ) );
		pB.add( btCancel );
		return pB;
	}


	/**
	 * The list is released on the server with "unbusy" before the dialog is hidden; Cancel, the
	 * window close box and addBills all end here.
	 */
	private void closeLostPane()
	{
		milcircmainpanel.m_Protocol.getLost( m_vLostList, "unbusy", "" );
		if ( m_Dialog != null )
		{
			m_Dialog.setVisible( false );
		}
	}


	/**
	 * Returns the first selected row, or -1 when nothing is selected.
	 */
	private int getSelectedRow()
	{
		int[] rows = m_Table.getSelectedRows();
		int rowCount = m_Table.getSelectedRowCount();

		if( rowCount > 0 && rows != null )
		{
			return rows[ 0 ];
		}
		else
			return -1;
	}


	/**
	 * Opens the selected row's "_recnum" record in edit mode; with no selection nothing happens.
	 */
	private void viewItem()
	{
		miltablemodel tm = getTableModel();
		int recidCol = tm.findColumn( "_recnum" );
		int selRow = getSelectedRow();

		if( selRow != -1 )
		{
			String recid = (String)tm.getValueAt( selRow, recidCol );
			doViewItem( recid, tabpanel.EDIT_RECORD );
		}
	}


	/**
	 * After billing, the dialog closes, the fines tab is reloaded and the checked-out tab is
	 * reloaded and retitled with its count minus this table's rows; for example, 12 checked out
	 * and 3 lost gives a title of "9".
	 */
	private void addBills()
	{
		addBills( "addbills", m_vLostList, getTableModel(), getTopLevelFrame() );
		closeLostPane();

		milcircfinespanel fines = (milcircfinespanel)milcircdatapanel.getInstance().getTab( tabpanel.FINES );
		if( fines != null )
			fines.loadTable();

		milcheckedoutpanel checkedOut = (milcheckedoutpanel)milcircdatapanel.getInstance().getTab( tabpanel.CHECKED_OUT_ITEMS );
		if( checkedOut != null )
		{
			checkedOut.loadTable();
			checkedOut.updateTitle( "" + (checkedOut.getCheckedOutItemsCount() - getRowCount()) );
		}
	}


	/**
	 * Sends the bills of the given items (action "addbills" for lost items, "adddamagedbills" for
	 * damaged ones) and asks about the holds and bookings the server reports on them; tm is the
	 * table the items are listed in (its "_recnum" and "index" columns name them).
	 * @return the amount charged, in money's internal form ("0" when the reply has none)
	 */
	static String addBills( String action, List<String> items, miltablemodel tm, Frame frame )
	{
		// The reply may carry "holds_and_bookings" entries to resolve and an "amount" charged.
		Hashtable<String, Vector<String>> ht = milcircmainpanel.m_Protocol.getLost(
			items, action, "");

		Vector<String> vHoldsAndBookings = ht.get( "holds_and_bookings" );

		if( vHoldsAndBookings != null && !vHoldsAndBookings.isEmpty() )
		{
			removeHoldsAndBookings( vHoldsAndBookings, tm, frame );
		}

		Object amount = ht.get( "amount" );
		return ( amount != null ) ? amount.toString() : "0";
	}

	/**
	 * Each entry is a "|"-separated record number followed by type tokens: "h" asks whether to
	 * remove holds, "b" asks whether to remove bookings, and a token starting with "x" shows a
	 * warning. An entry such as "123|h|b" asks both questions for the row whose "_recnum" is 123.
	 * Entries whose record is not in the table are skipped.
	 */
	private static void removeHoldsAndBookings( Vector<String> vHoldsAndBookings, miltablemodel tm, Frame frame )
	{
		int indexCol = tm.findColumn( "index" );

		for( String s : vHoldsAndBookings )
		{
			iiitok st = new iiitok( s, "|" );
			String sRecnum = st.nextToken();

			int nRow = tm.findRow( "_recnum", sRecnum );
			if( nRow < 0 )
				continue;

			// The row's "index" value is the item number shown in every prompt for this entry.
			String sIndex = (String)tm.getValueAt( nRow, indexCol );

			while( st.hasMoreTokens() )
			{
				String sType = st.nextToken();

				if( sType.equals( "h" ) )
				{
					// remove holds for this record.
					milmsgbox msgbox = new milmsgbox( "Remove Holds", milmsgbox.YESORNO_DIALOG );
					msgbox.addMessage( m_String.format( "Remove hold(s) on item #%0", sIndex ) );
					int nResult = ( (Integer)msgbox.showDialog( frame )).intValue();
					// A result of 0 removes the holds; any other answer leaves them in place.
					if( nResult == 0 )
					{
						milcircmainpanel.m_Protocol.removeHolds( sRecnum );
					}
				}
				else if( sType.equals( "b" ) )
				{
					// remove bookings for this record.
					milmsgbox msgbox = new milmsgbox( "Remove Bookings", milmsgbox.YESORNO_DIALOG );
					msgbox.addMessage( m_String.format( "Remove booking(s) on item #%0", sIndex ) );
					int nResult = ( (Integer)msgbox.showDialog( frame )).intValue();
					// As with holds, only a result of 0 removes the bookings.
					if( nResult == 0 )
					{
						milcircmainpanel.m_Protocol.removeBookings( sRecnum );
					}
				}
				else if( sType.startsWith( "x" ) )
				{
					// A bare "x" means the owning site could not be notified, while text after the
					// "x" names a busy patron; for example, "x456" gives sPrecNum "456".
					String sPrecNum = null;
					if( sType.length() > 1 )
					{
						sPrecNum = sType.substring( 1 );
					}

					String sCaption = m_String.format( "Could Not Update %0 Item",
							EOFactory.getUnionName());

					milmsgbox msgbox = new milmsgbox( sCaption, milmsgbox.WARNING_DIALOG );

					if( sPrecNum == null )
					{
						msgbox.addMessage( m_String.format( "Failed to notify owning site for item #%0", sIndex ) );
					}
					else
					{
						msgbox.addMessage( m_String.format( "Can't tranfer hold for item #%0. Patron %1 is busy", sIndex, sPrecNum ) );
					}
					msgbox.showDialog( frame );
				}
			}
		}
	}


  /**
   * Sends "recnum|a0|a1|a2", built from the valueOf of the first three amount fields of whichever
   * field kind is active, through getLost with the "updatebill" action.
   */
  private void sendUpdateBill( int row )
  {
      String recnum = (String)getTableModel().getValueAt( row, "_recnum" );
      String data = null;
 	  if ( !AppContext.isWebSkin() ) {
	      data = recnum + '|' + afAmounts[0].getAmount().valueOf() + '|' + afAmounts[1].getAmount().valueOf() + '|' + afAmounts[2].getAmount().valueOf();
          milcircmainpanel.m_Protocol.getLost( m_vLostList, "updatebill", data );
 	  } else {
 	      data = recnum + '|' + sw_array[0].getAmount().valueOf() + '|' + sw_array[1].getAmount().valueOf() + '|' + sw_array[2].getAmount().valueOf();
	      milcircmainpanel.m_Protocol.getLost( m_vLostList, "updatebill", data );
 	  }
  }

  /**
   * Builds one label and field pair per column, skipping the last two columns. "NONE" and
   * "itemcost" columns get editable amount fields and "gst" gets a read-only one, each stored at
   * the next index j. Any other column is shown read-only in a new m_TotalAmountFld, so after the
   * loop that field is the last such column built.
   */
  private JPanel updateBillPane(int row)
  {
      JPanel upBillPane = new JPanel();
      int y = 0;
      JLabel label;
      miltablemodel tm = getTableModel();
      upBillPane.setLayout (new GridBagLayout());
      int j = 0;
      for(int i = 0; i < tm.getColumnCount() - 2; i++)
      {
           label = new JLabel( tm.getColumnName( i ) + ':');
           upBillPane.add(label, new iiigbc(0, y));
           String columnType =  tm.getColumnType( i );
           if (columnType.equals( "NONE" ))
           {
        	   if ( !AppContext.isWebSkin() ) {
		            afAmounts[j] = new amountfield(new money( (String)tm.getValueAt( row, i ) ));
		            afAmounts[j].addChangeListener(this);
		            upBillPane.add(afAmounts[j], new iiigbc(1, y));
		           
        	   } else {
 	               sw_array[j] = new SWTextAmountField3();		               
 	               sw_array[j].setAmount(new money( (String)tm.getValueAt( row, i ) ));
	               sw_array[j].addFocusListener (this);
	               upBillPane.add(sw_array[j], new iiigbc(1, y));	               	
        	   }
               j++;
           } else if (columnType.equals( "itemcost" ) ) {
        	  if ( !AppContext.isWebSkin() ) {
            	m_ItemCostFld = new amountfield(new money((String)tm.getValueAt( row, i )));
            	m_ItemCostFld.addChangeListener(this);
            	afAmounts[j++] = m_ItemCostFld;
            	upBillPane.add(m_ItemCostFld, new iiigbc(1, y));        		  
        	  } else {
 	               m_ItemCost_sw = new SWTextAmountField3();               
 	               m_ItemCost_sw.setAmount(new money( (String)tm.getValueAt( row, i ) ));
 	               m_ItemCost_sw.addFocusListener( this );
 	               sw_array[j++] = m_ItemCost_sw;             	   
 	               upBillPane.add(m_ItemCost_sw, new iiigbc(1, y));
        	  }
           } else if (columnType.equals( "gst" ) ) {
        		   if ( !AppContext.isWebSkin() ) {
	            		m_GstFld = new amountfield(new money((String)tm.getValueAt( row, i )));
	            		m_GstFld.setEditable(false);
	            		afAmounts[j++] = m_GstFld;
	            		upBillPane.add(m_GstFld, new iiigbc(1, y));	        		   
        		   } else {
        		               m_Gst_sw = new SWTextAmountField3();
        		               
        		               m_Gst_sw.setAmount(new money( (String)tm.getValueAt( row, i ) ));
        		               m_Gst_sw.setEditable(false);
        		               sw_array[j++] = m_Gst_sw;  
        		               upBillPane.add(m_Gst_sw, new iiigbc(1, y));
        		   }
           }
           else
           {
               m_TotalAmountFld = new iiitextfield(40)
               {
                  public boolean isFocusTraversable()
                  {
                      return false;
                  } 
               };

               m_TotalAmountFld.setText( (String)tm.getValueAt( row, i ) );
               if (tm.getColumnType( i ).equals( "amount" ))
               {
                   m_TotalAmountFld.setHorizontalAlignment( SwingConstants.RIGHT );
               }
               m_TotalAmountFld.setEditable(false);
               upBillPane.add(m_TotalAmountFld, new iiigbc(1, y));
           }
           y = y + 1;
      }

      return upBillPane;
  }


  /**
   * Copies the edited amounts back into the row, matching columns to fields by the same j order
   * used in updateBillPane. "amount" columns receive the text of m_TotalAmountFld.
   */
  private void updateBillTab(int row)
  {
      miltablemodel tm = getTableModel();
      int j = 0;
      for(int i = 0; i < tm.getColumnCount(); i++)
      {
           String columnType =  tm.getColumnType( i );
           if (columnType.equals( "NONE" ) || columnType.equals( "itemcost" ) || columnType.equals( "gst" ) )
           {
        	   String sAmount = AppContext.isWebSkin() ? sw_array[j].getAmount().toString() :  afAmounts[j].getAmount().toString();
        	   
        	  tm.setValueAt(sAmount, row, i);
        	   j++;
           }
           else
           {
                if (columnType.equals( "amount" ))
                    tm.setValueAt(m_TotalAmountFld.getText(), row, i);
           }
      }
  }


  /**
   * Only OK, result 0, writes the edits back, refreshes the total and sends them to the server;
   * Cancel leaves the table and server untouched.
   */
  private void updateBill(int row)
  {
      milmsgbox updateBillBox = new milmsgbox( "Updating Bill", milmsgbox.PLAIN_DIALOG );

      updateBillBox.addObjElement(updateBillPane(row));

      updateBillBox.addOptButton("&OK");
      updateBillBox.addOptButton("&Cancel");
      Object ret = updateBillBox.showDialog(this); 
      int retval = ( (Integer)ret ).intValue();

      if (retval == 0)
      {
          updateBillTab(row);  
          jtTotalValue.setText(getTotalLost().toString());
          initDataPanel(getTotalLost());
          sendUpdateBill(row);
      }
  }


  private void updateMenuBill()
  {
    // Uses the row under the point where the popup was opened, not the selected row.
    int row = m_Table.rowAtPoint( m_PopupMenu.getPointInvokedAt() );
    updateBill( row );
  }


  private void updateButtonBill()
  {
        int selRow = getSelectedRow();
        if(selRow != -1)
        {
            updateBill(selRow);
        }

  }


  /**
   * The layout is built only once, guarded by m_bPacked, but every call reloads the table from the
   * server with an empty action, recomputes the total and selects the first row if there is one.
   */
  public void pack()
	{
		if( !m_bPacked )
		{
			initializePopupMenu();
			m_Scrollpane = new JScrollPane( m_Table );
			m_Scrollpane.setBackground( getBackground() );

			setLayout( new BorderLayout() );

			JPanel plData1 = createAmountPanel();
			JPanel plData2 = createButtonPanel();

			add( plData1, BorderLayout.NORTH );
			add( m_Scrollpane, BorderLayout.CENTER );
			add( plData2, BorderLayout.SOUTH );
			m_bPacked = true;
		}
		m_Table.updateModel( milcircmainpanel.m_Protocol.getLost(
			m_vLostList, "", ""));
		initDataPanel(getTotalLost());

		m_Table.setVisible( true );
		if( m_Table.getRowCount() > 0 )
			m_Table.setRowSelectionInterval( 0, 0 );
		m_Scrollpane.setVisible( true );
	}
	
	/**
	 * Reads "sales_tax_rate" once with a default of "0", so "7" becomes 7.0. A failed parse stores
	 * 0, which is not negative, so the value is never read again.
	 */
	private double getSalesTaxRate(){
		
		try
		{
			if ( m_dSalesTaxRate < 0  )
			{
				String salesTaxRate = EOFactory.getEOString("sales_tax_rate", "0" );
				System.out.println("getting sales_tax_rate_eo.  Value = " + salesTaxRate );
				if ( salesTaxRate != null  )
					m_dSalesTaxRate = java.lang.Double.parseDouble( salesTaxRate);
				else
					m_dSalesTaxRate = 0; 
			}
		}
		catch ( Exception e)
		{
			m_dSalesTaxRate = 0;
			System.out.println("Threw an exception");
		}
		
		return m_dSalesTaxRate;
	}
	
	/**
	 * Returns without change unless both desktop fields exist. Traced: an item cost valueOf of
	 * 1000 gives itemCost 10.0; with a rate of 7, (10.0*7+.5)/100 gives 0.705, and 0.705*100
	 * truncated to long gives 70.
	 */
	private void updateGST(){
		System.out.println("Updating GST");
		if( m_ItemCostFld == null || m_GstFld == null )
			return;
		
		// The item cost and GST are passed in as integer cents
		// Convert to dollars
		double itemCost = m_ItemCostFld.getAmount().valueOf() / 100.0;
		
		// Now calculate the GST, rounded to the nearest cent
		double newGst = ( ( itemCost * getSalesTaxRate() + .5 ) ) / 100.0;
		System.out.println("itemCost = " + itemCost +
				" newGst = " + newGst);
		
		// Set it in the amount field, shifting the decimal
		m_GstFld.setAmount( new money((long) (newGst * 100.0)));		
	} 

	/**
	 * Adds every amount field in column order and shows the sum as the row total.
	 */
	private void updateTotalAmount(){
		miltablemodel tm = getTableModel();
		money		totalAmt = new money();
		
		int j = 0;
		    for(int i = 0; i < tm.getColumnCount(); i++)
		    {
		         String columnType =  tm.getColumnType( i );
		         if (columnType.equals( "NONE" ) || columnType.equals( "itemcost" ) || columnType.equals( "gst" ) )
		         {
			    	   totalAmt.add( AppContext.isWebSkin() ? sw_array[j].getAmount() : afAmounts[j].getAmount());
		        	   j++;
		         }
		    }
		    
		    // Now set the total in the text field 
		    m_TotalAmountFld.setText( totalAmt.toString());
	}


	/**
	 * Fired by the desktop amount fields; GST is recomputed only for a positive tax rate, and the
	 * total always.
	 */
	public void stateChanged( ChangeEvent e )
	{
		if ( getSalesTaxRate() > 0. )
			updateGST();
		
		updateTotalAmount();
	}

	
	public void focusGained( FocusEvent e ) {
	}

	/**
	 * Web-skin counterpart of stateChanged; focus losses from anything but a MonetaryAmountField
	 * are ignored.
	 */
	public void focusLost( FocusEvent e ) {
		if ( !(e.getSource() instanceof MonetaryAmountField))
			return;
		
		if ( getSalesTaxRate() > 0. )
			updateGST();
		
		updateTotalAmount();
	}


	public void actionPerformed( ActionEvent e )
	{
		// No button does anything unless the main panel is the circulation main panel.
		if( !( AppContext.getAppContext().getMainPanel() instanceof milcircmainpanel ) )
			return;

		if( e.getSource() == btCancel )
		{
			closeLostPane();
		}
		else if( e.getSource() == btAddBills )
		{
			addBills();
		}
		else if( e.getSource() == btViewItem )
		{
			viewItem();
		}
		else if( e.getSource() == btUpdateBill )
		{
			updateButtonBill();
		}
	}


	public void itemStateChanged( ItemEvent e )
	{
	}


	/**
	 * Only inserts and deletes refresh the total, so updateBill recomputes it itself after editing
	 * a row.
	 */
	public void tableChanged( TableModelEvent e )
	{
		miltablemodel tm = (miltablemodel)e.getSource();

		if( e.getType() == TableModelEvent.DELETE
				|| e.getType() == TableModelEvent.INSERT )
		{
			if( tm.getRowCount() <= 0 )
			{
				initDataPanel(new money());
			}
			else
			{
				initDataPanel(getTotalLost());
			}
		}
	}
	
	
	/**
	 * Builds the popup as a separator, View Item, Update Bill, a separator, then Print Table.
	 */
	protected void addItemsToPopupMenu()
	{
	    if ( m_PopupMenu == null )
	        initializePopupMenu();
	    
	    m_UpdateBill = new iiimenuitem( m_String.getString( "Update Bill" ), popupevent.UPDATE_BILL );

	    m_PopupMenu.addSeparator();
		m_PopupMenu.addMenuItem( m_ViewItem );
	    m_PopupMenu.addMenuItem( m_UpdateBill );
	    m_PopupMenu.addSeparator();
	    m_PopupMenu.addMenuItem( m_PrintTable );
	}

	
	public void popupAction( popupevent e )
	{
	    switch( e.getID() )
	    {
	        // "Update Bill" menu item
	        case popupevent.UPDATE_BILL:
	            updateMenuBill();
	            break;
	                
	        default:
	            super.popupAction( e );
	    }
	}


	public void popupMenuWillBecomeVisible( PopupMenuEvent e )
	{
		super.popupMenuWillBecomeVisible( e );
        // Update Bill is turned off for rows whose record ID is virtual; the check runs only while
        // the item is enabled, so this method never turns it back on.
        if ( m_UpdateBill.isEnabled())
        {
            String sRecId = getRecIDAtPoint( m_PopupMenu.getPointInvokedAt() );
            RecordID recID = RecordID.Utils.createID( null, sRecId );
            m_UpdateBill.setEnabled( !recID.isVirtual());
        }
	}


	/**
	 * Closing the window goes through closeLostPane so the server still receives "unbusy".
	 */
	public void windowClosing( WindowEvent e )
	{
		closeLostPane();
	}


	public void windowClosed( WindowEvent e )
	{
	}


	public void windowActivated( WindowEvent e )
	{
	}


	public void windowDeactivated( WindowEvent e )
	{
	}


	public void windowDeiconified( WindowEvent e )
	{
	}


	public void windowIconified( WindowEvent e )
	{
	}


	public void windowOpened( WindowEvent e )
	{
	}


	public void prepareForGc()
	{
	}
}
