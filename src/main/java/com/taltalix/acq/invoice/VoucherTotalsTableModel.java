/*
 * Holds voucher totals for one vendor, fetched on a background thread and filled into the model on
 * the Swing event thread. load() takes the vendor number from the first element of the vector and
 * asks a vendor manager bean for that vendor's invoice data as pipe-separated strings. It then
 * builds a hashtable of column types, column names, the row count under the vendor number, and one
 * "rowN" vector per string. After setDataVector and fireTableDataChanged, listeners get LOADED
 * when rows were added and EMPTY otherwise.
 */
package com.taltalix.acq.invoice;

import com.taltalix.AppContext;
import com.taltalix.connect.money;
import com.taltalix.millennium_ws_client.BeanLoader;
import com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean;
import com.taltalix.miltablemodel;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;
import com.taltalix.recordhash.client.ClientRecordHashManager;
import com.taltalix.util.iiitok;
import com.taltalix.vendor.VendorManager;

import java.util.EventListener;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

public class VoucherTotalsTableModel extends miltablemodel
{
	public static boolean DEBUG = false;
	/**
	 * These two match entries in the column-type string built by fetch, and VOUCHER_COLUMN_NAME
	 * matches a display name there.
	 */
	public static final String INVREC_COLTYPE = "InvRecNum";
	public static final String INVNUM_COLTYPE = "InvoiceNum";
	public static final String VOUCHER_COLUMN_NAME = "Voucher";
	private EventListenerList m_ListenerList;

	/**
	 * A non-empty vector starts an asynchronous load at once; null or empty leaves the model empty
	 * and fires no event.
	 */
	public VoucherTotalsTableModel(Vector recnums)
	{
		super();
		if (recnums != null && recnums.size() > 0)
		{
			load(recnums);
		}
	}

	public VoucherTotalsTableModel()
	{
		this(null);
	}

	/**
	 * Relative column widths: invoice number is widest at 0.14, line count and voucher number are
	 * narrowest at 0.05, and null or unknown types get 0.1.
	 */
	public float getColumnTypeWeight(String columnType)
	{
		if (columnType == null)
		{
			return 0.1f;
		}
		else if (columnType.equals("calendar")
                 || columnType.equals("date"))
        {
            return 0.1f;
        }
		else if (columnType.equals("NumLines"))
		{
			return 0.05f;
		}
		else if (columnType.equals("VoucherNum"))
		{
			return 0.05f;
		}
		else if (columnType.equals(INVREC_COLTYPE))
		{
			return 0.08f;
		}
		else if (columnType.equals("amount"))
		{
			return 0.1f;
		}
		else if (columnType.equals(INVNUM_COLTYPE))
		{
			return 0.14f;
		}
		return 0.1f;
	}

	/**
	 *	Event API ...
	 */
	public static interface Event
	{
		/**
		 * Codes returned by event(): LOADED means at least one row, EMPTY means none.
		 */
		public static final int LOADED = 0;
		public static final int EMPTY = 1;

		public int event();
	}

	public static abstract class Listener implements EventListener
	{
		/**
		 * Subclasses override this; the default ignores the event.
		 */
		public void totalsEvent(Event e){};
	}

	public void addListener(Listener listener)
	{
		// The list is created on first use; until then fireTotalsEvent does nothing.
		if (m_ListenerList == null)
		{
			m_ListenerList = new EventListenerList();
		}
		m_ListenerList.add(Listener.class, listener);
	}

	/**
	 * Returns the first column whose display name equals the argument, or -1, including for a null
	 * name.
	 */
	public int findColumnIndex(String columnName)
	{
		int col = -1;
		if (columnName == null) return col;
		for (int i = 0; i < getColumnCount(); i++)
		{
			if (getColumnName(i).equals(columnName))
			{
				col = i;
				break;
			}
		}
		return col;
	}

	public void load(Vector recnums)
	{
		// Null or empty input returns without fetching or firing any event.
		if (recnums == null || recnums.size() <= 0)
		{
			return;
		}

		// load() returns at once; the fetch runs on a background thread and the table update runs
		// later on the Swing event thread through invokeLater.
		Thread serverThread = new Thread()
		{
			public void run()
			{
				// The server fetch runs off the event thread.
				TablePainter painter = new TablePainter(recnums);
				painter.fetch();
				SwingUtilities.invokeLater(painter);
			}

			class TablePainter implements Runnable
			{
				private VendorManager m_vendorManager;

				Hashtable m_tableData = null;
				private Vector m_recnums;

				public TablePainter(Vector recnums)
				{
					m_recnums = recnums;
				}

				/**
				 * Looked up by bean name on first use and kept for later calls.
				 */
				public VendorManager getVendorManager()
				{
					if(m_vendorManager == null)
					{
						RetrieveMillenniumWSBean beanFinder = new RetrieveMillenniumWSBean();
						m_vendorManager  = (VendorManager)beanFinder.findBeanByName("vendorManager");
					}
					return m_vendorManager;
				}

				public void fetch()
				{
					debug(">>> VTTM: Swing starting thread.");
					debug("####### m_recnums is: " + m_recnums.toString());
					debug("####### m_recnums.get(0) is: " + m_recnums.get(0));
					// Only the first element is used, as the vendor number.
					String vendorNum = (String)m_recnums.get(0);
					List<String> dataList = getVendorManager().getInvoiceDataList(vendorNum, getAcctUnit());
					debug("####### dataList is: " + dataList);
					Hashtable hashtab = new Hashtable();
					Vector coltypes = new Vector();
					// Eight column types and names, in the same order as the fields of each data
					// string.
					hashtab.put("coltypes", "_VendorCode|InvRecNum|InvoiceNum|calendar|calendar|VoucherNum|NumLines|amount");
					hashtab.put("names", "Vendor Code|Record #|Invoice Number|Paid Date|Invoice Date|Voucher|Line Items|Voucher Total");


					if(dataList.size()>0)
					{
						// The row count is stored under the vendor number, a third non-row key
						// that the LOADED check accounts for.
						hashtab.put(vendorNum, dataList.size());
						int count = 0;
						String data,amount;
						Long recId;
						RecordKey recKy;
						int externalNum;

						for(String invData:dataList)
						{
							Vector<String> rowVec = new Vector<String>();
							iiitok token =	new iiitok(invData,"|");
							int index=0;
							while(token.hasMoreTokens())
							{
								data = token.nextToken();
								// Field 1 is a numeric record id, shown as its record type code
								// followed by its record number.
								if(index == 1)
								{
									recId = new Long(data);
									recKy = new RecordKey(recId.longValue());
									externalNum = recKy.getRecordNumber();
									debug("####### externalNum is: " + externalNum);
									data = recKy.getRecordType().getCodeStr()+externalNum;   // the actual record number for the UI
									debug("####### record # is:" + data);
								} else if (index == 7)
								{
									amount = "";
									int len = data.length();
 									if (data != null && len >= 2)
    								{
        								money moneyFormat = new money();
        								moneyFormat.setValue(data);
        								amount = moneyFormat.toString();
    								}
									data = amount;
								}
								index++;
								rowVec.add(data);
							}
							// Rows are keyed row0, row1 and so on, in data-list order.
							hashtab.put(("row"+count),rowVec);
							debug("####### rowVec is: " + rowVec.toString());
							count++;

						}
					}


					m_tableData = hashtab;
				}

				public void run()
				{
					// Runs on the event thread, so the table update is safe for Swing.
					setDataVector(m_tableData);
					fireTableDataChanged();

					Event e = new Event()
					{
						public int event()
						{
							// More than three keys means at least one row. Two data strings give
							// coltypes, names, the vendor count, row0 and row1, five keys in all,
							// so LOADED; no data leaves two keys, so EMPTY.
							if (m_tableData != null && m_tableData.size() > 3)
							{
								return LOADED;
							}
							return EMPTY;
						}
					};
					fireTotalsEvent(e);
				}
			}
		};
		serverThread.start();
	}

	protected int getAcctUnit()
	{
		// Uses the current accounting unit, or 0 when the record hash manager reports that vendor
		// records are not multi.
		int acctunit = AppContext.getAppContext().getAcctunit();
		ClientRecordHashManager clientRecordHashMng = (ClientRecordHashManager)BeanLoader.getRecordHashManager();
		if (clientRecordHashMng != null && ! clientRecordHashMng.isRectypeMulti(RecordType.VENDOR))
		{
			acctunit = 0; //Important when the customer has only one vendor table.
		}
		return acctunit;
	}

	private void fireTotalsEvent(Event e)
	{
		if (m_ListenerList == null)
		{
			return;
		}
		Object[] listeners = m_ListenerList.getListenerList();
		// Calls the most recently added listener first; the list stores class and listener in
		// pairs, so listeners sit at the odd indexes.
		for (int i = listeners.length - 2; i >= 0; i-=2)
		{
			((Listener)listeners[i+1]).totalsEvent(e);
		}
	}

	private static void debug(String msg)
	{
		if (DEBUG)
		{
			System.err.println(msg);
		}
	}
}
