/*
 * A table model listing the encumbrance changes an edited order will cause. It compares the new
 * and old records' fund (field "12"), copies ("05"), status ("20") and estimated price ("10"). The
 * constructor runs getData to read these values, then needToDisencumber and needToEncumber to set
 * two flags. fillData then builds the rows: removal rows for the old record first, then posting
 * rows for the new one. Each row holds a label, fund, amount and over-spent warning. A "multi"
 * fund expands into one row per fund code of variable field '2'.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.connect.money;
import com.taltalix.record.OrderRecord;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.MultiField;
import com.taltalix.text.PaidField;
import com.taltalix.text.VarField;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class orderinfo extends AbstractTableModel
{
	public static milstring m_String = milstring.getInstance();

	/**
	 * Site setting "over_spent_percent" (default 0) as a fraction: a setting of 10 gives 0.1. It
	 * is used when a fund reports no warning percent of its own.
	 */
	private static double default_over_spent = new Double(String.valueOf(EOFactory.getEOInt("over_spent_percent", 0))).doubleValue() * 0.01;

	/**
	 * An order is encumbered or disencumbered only when its status is in PAID_STATUSES. A status
	 * change out of, or into, UNPAID_STATUSES forces an update.
	 */
	private static final String PAID_STATUSES   = "ocqe";
	private static final String UNPAID_STATUSES = "21adfgzqe";

	private static final String[] m_ColumnNames = {m_String.getString( "Encumbrance" ),
				m_String.getString( "Fund" ),
				m_String.getString( "Amount" ),
				m_String.getString("Over Spent") };

	private Vector             m_Data;
	private int                m_nOldCopies, m_nNewCopies, m_nNewRecnum;
	private money              m_NewAmount, m_OldAmount;
	private char               m_cNewStatus, m_cOldStatus;
	private String             m_sOldFund, m_sNewFund;
	private VarField m_NewMultiFld = null;
	private VarField m_OldMultiFld = null;
	/**
	 * Starts at 3 and becomes 4 once getOverspent finds a fund with a warning threshold. fillData
	 * runs in the constructor, so the count is settled before any JTable reads it.
	 */
	private int m_nNumCols = 3;
	
	private boolean			m_bDoEnc, m_bDoDis;

	orderinfo( OrderRecord newRec, OrderRecord oldRec )
	{
		// With a null record, both flags keep their default false, so showTable is false and the
		// panel never builds a table on this model.
		if( !getData(newRec,oldRec) )
		{
			return;
		}
	
		m_bDoDis = needToDisencumber();
		m_bDoEnc = needToEncumber();

		m_Data = new Vector();
		fillData();
	}

	public boolean showTable()
	{
		return m_bDoEnc || m_bDoDis;
	}

	public String getColumnName( int nCol ) { return m_ColumnNames[nCol]; };
	public int getRowCount() { return m_Data.size(); }
	public int getColumnCount() { return m_nNumCols; }

	/**
	 * Each row is a Vector of four values, and only the first getColumnCount of them are
	 * displayed.
	 */
	public Object getValueAt( int nRow, int nCol )
	{
		return ((Vector)m_Data.elementAt(nRow)).elementAt(nCol);
	}

	private void fillData()
	{
		if( m_bDoDis )
		{
			if( m_OldMultiFld == null )
			{
				String sAmt = m_OldAmount.toString();

				Vector data = new Vector(4);
				data.add( "Will be removed" );
				data.add( m_sOldFund );
				data.add( sAmt );
				data.add( getOverspent(m_sOldFund) );

				m_Data.add( data );
			}
			else
			{
				getMultiLineEnc( "Will be removed", (MultiField)m_OldMultiFld, m_OldAmount);
			}		
		}

		if( m_bDoEnc )
		{
			if( m_NewMultiFld == null )
			{
				String sAmt = m_NewAmount.toString();
				
				Vector data = new Vector(4);
				data.add( "Will be posted" );
				data.add( m_sNewFund );
				data.add( sAmt );
				data.add( getOverspent(m_sNewFund) );
				m_Data.add( data );
			}
			else
			{
				getMultiLineEnc( "Will be posted", (MultiField)m_NewMultiFld, m_NewAmount );
			}
		}
	}

	/**
	 * Paid copies are used up across funds in field order. Example: 3 paid copies, amount 10, fund
	 * A "2", fund B "4". For A, unpaid is -1, so the row is skipped and paid drops to 1. For B,
	 * unpaid is 3, so its row shows 30 and paid becomes 0. A copies string that cannot be parsed
	 * gives 0 copies and the fund is skipped.
	 */
	private void getMultiLineEnc( String sEnc, MultiField multiFld, money Amount )
	{
		int paid = multiFld.getNumOfPaidCopies();
		int unpaid = 0;
		
		for( int i = 0; i < multiFld.getCodeCount(); i++ )
		{
			money tempAmount = new money( Amount );

			String sFund = multiFld.getCode( i );
			String sCopies = multiFld.getCopiesStr( i );
			// "none " (with the trailing space) marks an empty fund slot. It is skipped without
			// using up any paid copies.
			if( sFund.equals("none ") )
			{
				continue;
			}
			int nCopies;
			// A "%" entry splits the amount by share ("%25" gives a quarter of it) and uses up no
			// paid copies. Its first character is read, so an empty copies string would fail here.
			if( sCopies.charAt( 0 ) == '%' )
			{
				double percent = (new Double(sCopies.substring(1))).doubleValue();
				percent /= 100;
				tempAmount.multiply( percent );
			}
			else
			{
				try
				{
					nCopies = Integer.parseInt( sCopies );
					unpaid = nCopies - paid;
				}
				catch( NumberFormatException nfe )
				{
					nfe.printStackTrace();
					nCopies = 0;
					unpaid = 0;
				}

				if( unpaid < 1 )
				{
					paid -= nCopies;
					continue;
				}
				paid = 0;
				tempAmount.multiply( unpaid );
			}

			String sAmt = tempAmount.toString();

			Vector data = new Vector(4);
			data.add( sEnc );
			data.add( sFund );
			data.add( sAmt );
			data.add( getOverspent(sFund) );
			m_Data.add( data );
		}
	}

	/**
	 * Returns the warning percent as text once the fund's expenditure plus encumbrance reaches
	 * that share of its appropriation. Example: warningpercent "25" and appropriation 1000 give a
	 * limit of 250, so 300 spent returns "25.0%". "multi", a status other than "ok", or no
	 * threshold anywhere returns "".
	 */
	private String getOverspent( String sFund )
	{
		if( sFund.equals("multi") )
		{
			return "";
		}

		Hashtable ht = milpayprotocol.getInstance().getAmountsForOneFund( sFund );
		String sStatus = (String)ht.get("status");
		if( !sStatus.equals("ok") )
		{
			return "";
		}

		double realPercent = (new Double((String)ht.get("warningpercent"))).doubleValue();
		realPercent *= 0.01;
		if( realPercent == 0 && default_over_spent == 0 )
		{
			return "";
		}
		if( realPercent == 0 )
		{
			// A zero fund threshold falls back to the site default.
			realPercent = default_over_spent;
		}
		// Set whenever a threshold exists, even when this fund is not over it.
		m_nNumCols = 4;
		double totalSpent = (new Double((String)ht.get("expenditure"))).doubleValue()
			+ (new Double((String)ht.get("encumberence"))).doubleValue();
		double approp = (new Double((String)ht.get("appropriation"))).doubleValue();
		if( totalSpent >= realPercent * approp )
		{
			String sOverSpent = String.valueOf( realPercent * 100 ) + "%";
			return sOverSpent;
		}
		return "";
	}

	/**
	 * Returns false for an amount under 1, no fund, or a new status outside PAID_STATUSES.
	 * Otherwise it returns true for a first save (record number 0) with status 'o', or for a
	 * status change out of an unpaid status. Failing those, it returns true unless fund, copies,
	 * amount and any multi-fund content all match the old record.
	 */
	private boolean needToEncumber()
	{
		if( m_NewAmount.valueOf() < 1 || m_sNewFund == null || m_sNewFund.equals("none ") || m_sNewFund.equals("none") || PAID_STATUSES.lastIndexOf( m_cNewStatus ) == -1 )
		{
			return false;
		}

		if( (m_nNewRecnum == 0) &&
			(m_cNewStatus == 'o' || m_cNewStatus == 'n') )
		{
			return true;
		}

		if( m_NewMultiFld != null && m_OldMultiFld != null )
		{
			if( (m_cOldStatus == 'd' || m_cOldStatus == 'a') && m_cNewStatus != 'c' )
			{
				if( m_cNewStatus == 'o' )
				{

				}
				else
				{
				}
			}
		} // If multifund

		// Example: the old status 'a' is in UNPAID_STATUSES, so a change from 'a' to 'o' posts the
		// encumbrance.
		if( m_cNewStatus != m_cOldStatus && UNPAID_STATUSES.lastIndexOf(m_cOldStatus) > -1 )
		{
			return true;
		}

		if( m_sOldFund.equals(m_sNewFund) &&
			(m_nOldCopies == m_nNewCopies) &&
			m_NewAmount.compareTo( m_OldAmount ) == 0 )
		{
			// no change
			if( m_NewMultiFld != null && m_OldMultiFld != null )
			{
				String sNewData = m_NewMultiFld.getContent();
				if( !sNewData.equals( m_OldMultiFld.getContent() ) )
				{
					return true;
				}
			}
			return false;
		}
		return true;

	}

	/**
	 * Mirrors needToEncumber for the old record. Here the old status must be in PAID_STATUSES, and
	 * a status change into an unpaid status removes the old encumbrance.
	 */
	private boolean needToDisencumber()
	{
		if( m_OldAmount.valueOf() < 1 || m_sOldFund == null || m_sOldFund.equals("none ") || m_sOldFund.equals("none") || PAID_STATUSES.lastIndexOf(m_cOldStatus) == -1 )
		{
			return false;
		}

		if( (m_NewMultiFld != null && m_OldMultiFld != null) )
		{
			if( (m_cOldStatus == 'd' || m_cOldStatus == 'a') && m_cNewStatus != 'c' )
			{
				if( m_cNewStatus == 'o' )
				{
				}
				else
				{
				}
			}
		}

		if( m_cNewStatus != m_cOldStatus && UNPAID_STATUSES.lastIndexOf(m_cNewStatus) > -1 )
		{
			return true;
		}

		if( m_sOldFund.equals(m_sNewFund) &&
			(m_nOldCopies == m_nNewCopies) &&
			m_NewAmount.compareTo(m_OldAmount) == 0 )
		{
			// no change
			if( m_NewMultiFld != null && m_OldMultiFld != null )
			{
				String sNewData = m_NewMultiFld.getContent();
				if( !sNewData.equals( m_OldMultiFld.getContent() ) )
				{
					return true;
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * Reads the fund, copies, status and amount of both records into fields and returns false only
	 * when either record is null. The new record's paid fields serve both sides: the sum of their
	 * amounts, and the copies of those with a non-negative amount.
	 */
	private boolean getData( OrderRecord newRec, OrderRecord oldRec )
	{
		money OriginalTotal = new money(0L);
		int nOriginalPaidCopies = 0;

		if( newRec == null || oldRec == null )
		{
			return false;
		}

		FieldSelector selector = newRec.getPaidFieldSelector();
		while( selector.hasNext() )
		{
			PaidField pfld = (PaidField)selector.next();
			OriginalTotal.add( pfld.getAmountPaid() );
			if( pfld.getAmountPaid().valueOf() >= 0 )
				nOriginalPaidCopies += pfld.getCopies();
		}
		selector.close();

		m_nNewRecnum = newRec.getRecordNumber();
		// Empty or unparsable copy counts become 0.
		String sCopies = FieldUtils.getContent( newRec, "05" );
		if( sCopies != null && sCopies.length() > 0 )
		{
			try
			{
				m_nNewCopies = Integer.parseInt( sCopies );
			}
			catch( NumberFormatException nfe )
			{
				m_nNewCopies = 0;
			}
		}
		else
		{
			m_nNewCopies = 0;
		}

		sCopies = FieldUtils.getContent( oldRec, "05" );
		if( sCopies != null && sCopies.length() > 0 )
		{
			try
			{
				m_nOldCopies = Integer.parseInt( sCopies );
			}
			catch( NumberFormatException nfe )
			{
				m_nOldCopies = 0;
			}
		}
		else
		{
			m_nOldCopies = 0;
		}

		String sStatus = FieldUtils.getContent( newRec, "20" );
		if( sStatus != null && sStatus.length() > 0 )
		{
			m_cNewStatus = sStatus.charAt(0);
		}
		else
		{
			// A missing status becomes ' ', which is in neither status list.
			m_cNewStatus = ' ';
		}

		sStatus = FieldUtils.getContent( oldRec, "20" );
		if( sStatus != null && sStatus.length() > 0 )
		{
			m_cOldStatus = sStatus.charAt(0);
		}
		else
		{
			m_cOldStatus = ' ';
		}

		String sFund = FieldUtils.getContent( newRec, "12" );
		if( sFund != null && sFund.length() > 0 )
		{
			m_sNewFund = sFund;
			// "multi" relies on variable field '2'. Without it the fund is treated as "none", so
			// nothing is encumbered for this side.
			if( m_sNewFund.equals( "multi" ) )
			{
				m_NewMultiFld = FieldUtils.getVarField( newRec, '2' );
				if( m_NewMultiFld == null )
				{
					m_sNewFund = "none";
				}
			}
		}
		else
		{
			m_sNewFund = "none";
		}

		sFund = FieldUtils.getContent( oldRec, "12" );
		if( sFund != null && sFund.length() > 0 )
		{
			m_sOldFund = sFund;
			if( m_sOldFund.equals( "multi" ) )
			{
				m_OldMultiFld = FieldUtils.getVarField( oldRec, '2' );
				if( m_OldMultiFld == null )
				{
					m_sOldFund = "none";
				}
			}
		}
		else
		{
			m_sOldFund = "none";
		}

		String sEprice = FieldUtils.getContent( newRec, "10" );
		if( sEprice != null && sEprice.length() > 0 )
		{
			money mm = (money)FieldUtils.getData( FieldUtils.getFixField( newRec, FieldSpecFactory.getFix("10") ) );
			m_NewAmount = new money(mm);

			// Example: price 20, status 'q', 5 copies, 2 of them paid gives 20 × 3 = 60. With 1
			// copy, the amount is price minus the paid total. Other statuses multiply by all
			// copies. A multi-fund order keeps the unit price because getMultiLineEnc applies the
			// copies per fund. Negative results are raised to 0.
			if( m_NewMultiFld == null &&
				(m_cNewStatus == 'e' || m_cNewStatus == 'q') )
			{
				if( m_nNewCopies == 1 )
				{
					m_NewAmount.subtract( OriginalTotal );
				}
				else
				{
					m_NewAmount.multiply( m_nNewCopies - nOriginalPaidCopies );
				}
			}
			else if( m_NewMultiFld == null ) 
			{
				m_NewAmount.multiply( m_nNewCopies );
			}

			if( m_NewAmount.valueOf() < 0 )
			{
				m_NewAmount.setValue(0L);
			}
		}
		else
		{
			m_NewAmount = new money(0L);
		}

		sEprice = FieldUtils.getContent( oldRec, "10" );
		if( sEprice != null && sEprice.length() > 0 )
		{
			money mm = (money)FieldUtils.getData( FieldUtils.getFixField( oldRec, FieldSpecFactory.getFix("10") ) );
			m_OldAmount = new money(mm);

			// The old amount subtracts the same paid total and paid copies, taken from the new
			// record.
			if( m_OldMultiFld == null &&
				(m_cOldStatus == 'e' || m_cOldStatus == 'q') )
			{
				if( m_nOldCopies == 1 )
				{
					m_OldAmount.subtract( OriginalTotal );
				}
				else
				{
					m_OldAmount.multiply( m_nOldCopies - nOriginalPaidCopies );
				}
			}
			else if( m_OldMultiFld == null )
			{
				m_OldAmount.multiply( m_nOldCopies );
			}

			if( m_OldAmount.valueOf() < 0 )
			{
				m_OldAmount.setValue(0L);
			}
		}
		else
		{
			m_OldAmount = new money("0");
		}
		return true;
	}

}
