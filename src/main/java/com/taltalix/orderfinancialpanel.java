/*
 * Shows what saving an order will do to fund encumbrances. A top label says whether a purchase
 * order will be queued. The centre holds an orderinfo table of the changes, or a message when
 * nothing is encumbered or disencumbered. The edited record is compared with its server copy, or
 * with an empty work record when the order is new.
 */
package com.taltalix;

import com.taltalix.record.OrderRecord;
import com.taltalix.record.RecordUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class orderfinancialpanel extends iiipanel
{
	private orderinfo m_TableModel;
	private JLabel m_PrintPOLabel;
	private JLabel m_NoEncumLabel;
	private boolean m_bPrintPurchase;
	private JTable m_Table;
	public static milstring m_String = milstring.getInstance();

	orderfinancialpanel( OrderRecord newRec )
	{
		// By default the label reports that no purchase order will be queued.
		this(newRec, false);
	}

	orderfinancialpanel( OrderRecord newRec, boolean bPrintPurchase )
	{
		super();
		OrderRecord oldRec;
		
		m_bPrintPurchase = bPrintPurchase;

		// A new record has no server copy, so it is compared with an empty work record of the same
		// type.
		if ( RecordUtils.isNewRecord(newRec) == false)
		{
			oldRec = (OrderRecord)RecordUtils.getServerRecord( this, newRec.getRecordID() );
		}// if
		else
		{
			oldRec = (OrderRecord)RecordUtils.getEmptyWorkRec( this, newRec.getRecordType() );
		}// else
		
		m_TableModel = new orderinfo( newRec, oldRec );
		init();
	}
 
	private void init()
	{
		setLayout( new BorderLayout() );

		m_PrintPOLabel = getPurchaseOrderLabel();
		add( m_PrintPOLabel, BorderLayout.NORTH );

		// showTable is true when either encumbering or disencumbering is needed.
		if( m_TableModel.showTable() )
		{
			m_Table = new JTable( m_TableModel );
			JScrollPane scrollPane = new JScrollPane( m_Table );
			scrollPane.setPreferredSize( new Dimension( 400, 150 ) );
			add( scrollPane, BorderLayout.CENTER );
		}
		else
		{
		    m_NoEncumLabel = new JLabel(m_String.getString("No encumbering/disencumbering"));
		    add( m_NoEncumLabel, BorderLayout.CENTER );
		}
	}

	private JLabel getPurchaseOrderLabel()
	{
	    JLabel PO;
	    if(m_bPrintPurchase)
		PO = new JLabel(m_String.getString("Purchase order will be queued"));
	    else
		PO = new JLabel(m_String.getString("Purchase order will NOT be queued"));
	    return PO;
	}
}
