/*
 * Serves as a table model for a four-row summary of list price, discount, value added and Eprice,
 * with a label column and three money columns. Setting a data file name starts a background thread
 * that asks milpayprotocol for that file's totals about once a second. The thread refills the
 * session and branch totals and notifies listeners, and each new thread first stops and waits out
 * the one before it. The third column shows the EpriceUnit last passed to setEpriceDelta, and
 * addPrintData copies the same rows into a print list.
 */
package com.taltalix.acq;

import com.taltalix.EOFactory;
import com.taltalix.connect.money;
import com.taltalix.milpayprotocol;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class SelTotals
	extends AbstractTableModel
	implements milprintable
{
	public static final String HEADER_1 = milstring.getInstance().getString( "Selection List Totals" );
	public static final String HEADER_2 = milstring.getInstance().getString( "Branch Totals" );
	public static final String HEADER_3 = milstring.getInstance().getString( "Session Totals" );
	public static final String LISTPRICE = milstring.getInstance().getString( "List Price" );
	public static final String DISCOUNT = milstring.getInstance().getString( "Discount Amount" );
	public static final String VALUE_ADDED = milstring.getInstance().getString( "Value Added" );
	public static final String EPRICE = milstring.getInstance().getString( "EPrice" );

	private static final String DISPLAY_LISTPRICE = "displaylistprice";
	private static final String DISPLAY_DISCOUNT = "displaydiscount";
	private static final String DISPLAY_VALUE_ADDED = "displayvalueadded";
	private static final String DISPLAY_EPRICE = "displayeprice";
	private static final String BRANCH_LISTPRICE = "branchlistprice";
	private static final String BRANCH_DISCOUNT = "branchdiscount";
	private static final String BRANCH_VALUE_ADDED = "branchvalueadded";
	private static final String BRANCH_EPRICE = "brancheprice";

	/**
	 * Milliseconds between polls, and between checks that a replaced thread has finished.
	 */
	private static int REFRESH_TIME_INTERVAL = 1000;
	private static final int NUM_COLUMNS = 4;

	private static final int LABEL_COLUMN = 0;
	private static final int TOTAL_COLUMN = 1;
	private static final int LIMITED_COLUMN = 2;
	private static final int DELTA_COLUMN = 3;

	private static final int LISTPRICE_ROW = 0;
	private static final int DISCOUNT_ROW = 1;
	private static final int VALUE_ADDED_ROW = 2;
	private static final int EPRICE_ROW = 3;

	private String m_sHeader1 = HEADER_1;
	private String m_sHeader2 = HEADER_2;

	/* This boolean keeps track of whether the Eprice totals are available or not.
	 */
	private static boolean m_bHasSelTotal = EOFactory.getEOBoolean( "has_seltotal", false );

	/**
	 * The units behind columns 1, 2 and 3, in that order; the data thread refreshes the first two
	 * in place, and setEpriceDelta replaces the third.
	 */
	EpriceUnit m_SessionTotal;
	EpriceUnit m_LimitedTotal;
	EpriceUnit m_TotalChanged;
	SelTotalDataThread m_DataThread;
	String m_sDataFileName = null;

	public SelTotals() {

		m_SessionTotal = new EpriceUnit();
		m_LimitedTotal = new EpriceUnit();
		m_TotalChanged = new EpriceUnit();	
	}

	/**
	 * Each call, even with null, starts a new data thread; with null the new thread only stops the
	 * old one and zeroes the totals.
	 */
	public void setDataFileName( String sFileName ) {

		m_sDataFileName = sFileName;
		startDataQuery( m_sDataFileName );
	}

	/**
	 * Column 1 shows the session total under HEADER_1, column 2 the branch total under the
	 * adjustable m_sHeader2, and column 3 the delta under HEADER_3.
	 */
	public String getColumnName( int columnIndex ) {

		switch( columnIndex ) {

			case 0 :
				return( " " );

			case TOTAL_COLUMN :
				return( m_sHeader1 );
			case LIMITED_COLUMN :
				return( m_sHeader2 );
			case DELTA_COLUMN :
				return( HEADER_3 );

			default :
				return( " " );
		}
	}

	public int getColumnCount() {

		return( NUM_COLUMNS );
	}

	public int getRowCount() {

		return( 4 );
	}

	/**
	 * Column 0 holds the row labels, other columns read the matching unit through getData, and
	 * indexes out of range give null.
	 */
	public Object getValueAt( int rowIndex, int columnIndex ) {

		if( columnIndex == LABEL_COLUMN ) {

			switch( rowIndex ) {

				case LISTPRICE_ROW :
					return( LISTPRICE );
				case DISCOUNT_ROW :
					return( DISCOUNT );
				case VALUE_ADDED_ROW :
					return( VALUE_ADDED );
				case EPRICE_ROW :
					return( EPRICE );

				default:
					return( null );
			}
		}

		if( columnIndex == TOTAL_COLUMN ) {

			return( getData( m_SessionTotal, rowIndex ) );
		}

		if( columnIndex == LIMITED_COLUMN ) {

			return( getData( m_LimitedTotal, rowIndex ) );
		}

		if( columnIndex == DELTA_COLUMN ) {

			return( getData( m_TotalChanged, rowIndex ) );
		}

		return( null );
	}

	private String getData( EpriceUnit eprice, int index ) {

		switch( index ) {

			case LISTPRICE_ROW :
				return( eprice.getListPriceAmountstr() );

			case DISCOUNT_ROW :
				return( eprice.getDiscountAmountstr() );

			case VALUE_ADDED_ROW :
				return( eprice.getValueAddedAmountstr() );

			case EPRICE_ROW :
				return( eprice.getEPricestr() );

			default:

				return( null );
		}
	}

	/**
	 * A new header text is signalled as a structure change so a JTable rebuilds its columns and
	 * shows the new name; passing X gives HEADER_2 followed by " ( X )".
	 */
	public void change_branchHeader( String branchDisplay ) {

		if( branchDisplay != null ) {

			m_sHeader2 = HEADER_2 + " ( " + branchDisplay + " )";
		}
		else {

			m_sHeader2 = HEADER_2;
		}

		fireTableStructureChanged();
	}

	public void setEpriceDelta( EpriceUnit EpriceDelta ) {

		m_TotalChanged = EpriceDelta;

		fireTableDataChanged();
	}

	private void resetData() {

		m_SessionTotal.zero();
		m_LimitedTotal.zero();
	}

	/**
	 * Synchronized so that concurrent calls chain, with each new thread receiving the thread it
	 * replaces.
	 */
	private synchronized void startDataQuery( String sDataFileName ) {

		SelTotalDataThread oldThread = m_DataThread;
		m_DataThread = new SelTotalDataThread( "SelTotalThread", sDataFileName, oldThread );
		m_DataThread.start();
	}

	private class SelTotalDataThread
		extends Thread
	{
		String im_sFileName;
		boolean m_bKeepRunning = true;
		SelTotalDataThread im_OldThread;

		public SelTotalDataThread( String sThreadName, String sFileName, SelTotalDataThread OldThread ) {

			super( sThreadName );
			im_sFileName = sFileName;
			im_OldThread = OldThread;
		}

		public void run() {

			// Stops the old thread in two steps: clearing the flag ends its loop, and the
			// interrupt cuts short its timed wait so it sees the flag at once instead of up to a
			// second later.
			if( im_OldThread != null ) {
				synchronized( im_OldThread ) {

					if( im_OldThread.isAlive() ) {

						im_OldThread.stopWhenSafe();
						im_OldThread.interrupt();
					}
				}

				// Waits until the old thread ends so two threads never write the shared totals
				// together; the totals are zeroed only after this.
				while( im_OldThread.isAlive() ) {

					try {

						sleep( REFRESH_TIME_INTERVAL );
					}
					catch( InterruptedException e ) {
					}
				}

				im_OldThread = null;
			}

			resetData();
			if( im_sFileName != null ) {

				Map results;
				String sStatus;
				money TotalListprice = new money();
				money TotalDiscount = new money();
				money TotalValueAdded = new money();
				money TotalEprice = new money();
				money LimitedListprice = new money();
				money LimitedDiscount = new money();
				money LimitedValueAdded = new money();
				money LimitedEprice = new money();

				while( m_bKeepRunning ) {

					results = milpayprotocol.getInstance().getSelTotalValues( im_sFileName );
					sStatus = (String) results.get( "status" );

					// A null or non-ok status ends the thread after an error message, and the
					// totals keep their values from the last good poll.
					if( sStatus == null || !sStatus.equals( "ok" ) ) {

						System.err.println( "error requesting seltotal data for file " + im_sFileName );
						return;
					}

					// Session values come from the display keys and branch values from the branch
					// keys; the money objects are reused on each poll, and each total is zeroed
					// and then given the new unit.
					TotalListprice.setValue( (String) results.get( DISPLAY_LISTPRICE ) );
					TotalDiscount.setValue( (String) results.get( DISPLAY_DISCOUNT ) );
					TotalValueAdded.setValue( (String) results.get( DISPLAY_VALUE_ADDED ) );
					TotalEprice.setValue( (String) results.get( DISPLAY_EPRICE ) );

					EpriceUnit newEprice = new EpriceUnit( TotalListprice, TotalEprice, TotalValueAdded, TotalDiscount, null );
					m_SessionTotal.zero();
					m_SessionTotal.add( newEprice );

					LimitedListprice.setValue( (String) results.get( BRANCH_LISTPRICE ) );
					LimitedDiscount.setValue( (String) results.get( BRANCH_DISCOUNT ) );
					LimitedValueAdded.setValue( (String) results.get( BRANCH_VALUE_ADDED ) );
					LimitedEprice.setValue( (String) results.get( BRANCH_EPRICE ) );

					newEprice = new EpriceUnit( LimitedListprice, LimitedEprice, LimitedValueAdded, LimitedDiscount, null );
					m_LimitedTotal.zero();
					m_LimitedTotal.add( newEprice );

					fireTableDataChanged();

					try {
						// Waits on this thread's own monitor, so the interrupt from a replacing
						// thread ends the pause early.
						synchronized( this ) {

							wait( REFRESH_TIME_INTERVAL );
						}
					}
					catch( InterruptedException e ) {
					}
				}
			}
		}

		protected void stopWhenSafe() {

			m_bKeepRunning = false;
		}
	}

	/**
	 * Writes a centered title, a row of column names and then the four data rows, with each cell
	 * as text and null written as an empty string; values are whatever the data thread last
	 * stored.
	 */
	public void addPrintData( List prtData ) {

		int rows = getRowCount();
		int cols = getColumnCount();

		milprinter.addCenteredLine( "Selection List Eprice Summary", prtData );
		Vector v = new Vector( cols );
		int col;
		for( col = 0; col < cols; col++ ){
			v.addElement( getColumnName( col ) );
		}

		prtData.add( v );
		
		for( int row = 0; row < rows; row++ ) {

			v = new Vector( cols );

			for( col = 0; col < cols; col++ ) {
				
				Object value = getValueAt( row, col );
				v.addElement(( value != null ) ? value.toString() : "" );
			}

			prtData.add(v);
		}
	}
	
	public static boolean hasSelTotal() {

		return( m_bHasSelTotal );
	}
}
