/*
 * Lets a user search subscriptions by mobile number digits, tick rows and opt the ticked numbers
 * out. Typing into the numeric field enables Search once the text reaches MIN_PHONE_NUMBER_LEN.
 * Search asks SMSProtocol.lookupSubscriptions for rows and appends them to OptOutTableModel.
 * Clicks on the table toggle ticks on rows whose status allows opting out, and the model enables
 * the Opt Out button while its ticked count is above zero. performOptOut moves the ticked rows
 * aside, asks for confirmation, sends their precid values and writes each returned result back
 * into the row status.
 */
package com.taltalix.sms;

import com.taltalix.AppContext;
import com.taltalix.BasicTable;
import com.taltalix.BasicTableModel;
import com.taltalix.CheckBoxTableCellRenderer;
import com.taltalix.EOFactory;
import com.taltalix.SierraJTextField;
import com.taltalix.computil;
import com.taltalix.iiidefaultstyleddocument;
import com.taltalix.iiigbc;
import com.taltalix.iiipanel;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.sierraweb.ui.NumberField;
import com.taltalix.table.StringTableCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class OptOutPanel extends iiipanel implements DocumentListener, ActionListener
{
	private JButton	m_OptOutButton;
	private JButton	m_SearchButton;
	private JTextField m_Search;
	private JLabel m_SearchLabel;
	private OptOutTable m_Table;
	private OptOutTableModel m_TableModel;
	/**
	 * Set by pack so the layout is built only once, however often pack is called.
	 */
	private boolean m_bPacked;
	private MouseClickListener m_tableListener = null;

	public static final int SMALLEST_PHONE_NUMBER_LEN= 4;
	public static final int DEFAULT_DOMESTIC_PHONE_NUMBER_LEN = 7;
	/**
	 * Static and rewritten by each constructor from the SMS settings, so every panel uses the
	 * latest value. Search enables at this many characters.
	 */
	public static int MIN_PHONE_NUMBER_LEN = 7;

	public static milstring m_String = milstring.getInstance();

	public OptOutPanel()
	{
		// No listener is added here: OptOutDialog places this button in its own row and calls
		// performOptOut when it is pressed.
		m_OptOutButton = computil.getJButton("&Opt Out");
		m_OptOutButton.setEnabled(false);

		m_SearchButton = computil.getJButton("&Search");
		// Stays disabled until the field holds MIN_PHONE_NUMBER_LEN characters, and
		// actionPerformed ignores events while it is disabled.
		m_SearchButton.setEnabled(false);
		m_SearchButton.addActionListener(this);

		m_SearchLabel = new JLabel("Enter a mobile number:");

		if (AppContext.isWebSkin())
		{
			m_Search = new NumberField(MIN_PHONE_NUMBER_LEN);
		}
		else
		{
			m_Search = new SierraJTextField();
		}

		// Enter in the field runs the same search as the button, through actionPerformed.
		m_Search.addActionListener(this);
		// numeric input only, at most 15 characters
		iiidefaultstyleddocument doc = new iiidefaultstyleddocument(true, 15);
		doc.setNumericInputOnlyMode(true);
		// Every insert or removal checks the length again to enable or disable Search.
		doc.addDocumentListener(this);
		m_Search.setDocument(doc);

		m_TableModel = new OptOutTableModel();
		m_Table = new OptOutTable(m_TableModel);
		m_tableListener = new MouseClickListener();

		m_Table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		m_Table.setRowHeightResizable(false);
		m_Table.getTableHeader().setReorderingAllowed(false);

		// The same listener serves both header and body. A left click on the column 0 header
		// selects every row before toggling, and a click in the body toggles the selected rows.
		m_Table.getTableHeader().addMouseListener(m_tableListener);
		m_Table.addMouseListener(m_tableListener);

		// has_sms2 picks the rule: 1 uses the domestic length, 2 derives the minimum from
		// sms_phonedigits, and anything else uses SMALLEST_PHONE_NUMBER_LEN.
		int has_sms2 = EOFactory.getEOInt("has_sms2", 0);

		// sms_phonedigits is read only when sms_countrycode is non-empty. Otherwise tmp stays
		// empty, and has_sms2 == 2 falls through to the smallest length.
		String tmp = "";
		if (!EOFactory.getEOString("sms_countrycode","").equals("") )
			tmp = EOFactory.getEOString("sms_phonedigits", "");

		if (has_sms2 == 1)
		{
			MIN_PHONE_NUMBER_LEN = DEFAULT_DOMESTIC_PHONE_NUMBER_LEN;
		}
		else if (has_sms2 == 2 && !tmp.equals("") )
		{
			try
			{
				// Each comma-separated token is either a length or a range such as 7-10, and a
				// range contributes its lower bound. The result is the smallest bound: for 10,
				// 8-12 the value becomes 10, then min(10, 8) = 8. Any token of 4 or less stops the
				// loop at 4.
				String[] token_list = tmp.split(",");
				int tmpInt = 0;
				// Zero marks that no token has been read yet, so the first token sets the value
				// directly.
				MIN_PHONE_NUMBER_LEN = 0;
				for (String token : token_list)
				{
					token = token.trim();
					tmpInt = token.indexOf('-');
					if(tmpInt != -1)
					{
						tmpInt = Integer.parseInt(token.substring(0, tmpInt));
					}
					else
					{
						tmpInt = Integer.parseInt(token);
					}

					if (tmpInt <= SMALLEST_PHONE_NUMBER_LEN)
					{
						MIN_PHONE_NUMBER_LEN = SMALLEST_PHONE_NUMBER_LEN;
						break;
					}
					else if (MIN_PHONE_NUMBER_LEN == 0)
					{
						MIN_PHONE_NUMBER_LEN = tmpInt;
					}
					else
					{
						MIN_PHONE_NUMBER_LEN = Math.min(MIN_PHONE_NUMBER_LEN, tmpInt);
					}
				}
			}
			catch (NumberFormatException nfe)
			{
				// A token that is not a number, such as an empty token between two commas, falls
				// back to the smallest length.
				MIN_PHONE_NUMBER_LEN = SMALLEST_PHONE_NUMBER_LEN;
			}
			finally
			{
				// ensure its not less than smallest possible
				MIN_PHONE_NUMBER_LEN = (MIN_PHONE_NUMBER_LEN < SMALLEST_PHONE_NUMBER_LEN ? SMALLEST_PHONE_NUMBER_LEN : MIN_PHONE_NUMBER_LEN);
			}
		}
		else
			MIN_PHONE_NUMBER_LEN = SMALLEST_PHONE_NUMBER_LEN;

		startPanel();
	}

	/**
	 * Unticks every row, forgets the saved ticked rows and disables Opt Out. Always returns true.
	 */
	public boolean exit()
	{
		m_TableModel.clearTicked();
		return true;
	}

	public void pack()
	{
		if (m_bPacked)
			return;

		JPanel top = new JPanel();
		top.setLayout(new GridBagLayout());
		top.setBorder(new EmptyBorder(1,3,2,3));
		m_SearchLabel.setBorder(new EmptyBorder(1,3,1,0));

		top.add(m_SearchLabel, new iiigbc(0,0));
		top.add(m_Search, new iiigbc(0,1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
		top.add(m_SearchButton, new iiigbc(1,1, GridBagConstraints.CENTER, GridBagConstraints.NONE));

		JScrollPane jsp = new JScrollPane(m_Table);
		jsp.setBorder(LineBorder.createBlackLineBorder());

		setLayout(new BorderLayout());
		add(top, BorderLayout.NORTH);
		add(jsp, BorderLayout.CENTER);

		m_bPacked = true;
	}

	public JButton getOptOutButton()
	{
		return m_OptOutButton;
	}

	/**
	 * The web skin reads the field text and moves focus off the field on each edit. Other skins
	 * read the length from the event's document.
	 */
	private void enableSearchButton(DocumentEvent e)
	{
		if (AppContext.isWebSkin())
		{
			m_SearchButton.setEnabled(m_Search.getText().length() >= MIN_PHONE_NUMBER_LEN);
			m_Search.transferFocus();
		}
		else
		{
			m_SearchButton.setEnabled(e.getDocument().getLength() >= MIN_PHONE_NUMBER_LEN);
		}
	}

	private void showMessageDialog(String mesg)
	{
		milmsgbox msg = new milmsgbox(milmsgbox.WARNING_DIALOG);
		msg.addMessage(mesg);
		msg.showDialog(this);
	}

	/**
	 * Maps an errno from the server to a message. Any code other than MISSING_PROTOCOL_ELEMENT,
	 * including UNKNOWN_PROTOCOL, shows the unknown-protocol text.
	 */
	private void showErrorDialog(int errno)
	{
		String errMesg = null;
		switch (errno)
		{
			case SMSProtocol.MISSING_PROTOCOL_ELEMENT:
				errMesg = m_String.getString("A protocol element is absent");
				break;
			case SMSProtocol.UNKNOWN_PROTOCOL:
			default:
				errMesg = m_String.getString("An unknown protocol was used.");
				break;
		}

		milmsgbox msg = new milmsgbox(milmsgbox.WARNING_DIALOG);
		msg.setTitle(m_String.getString("SMS Error"));
		msg.addMessage(errMesg);
		msg.showDialog(this);
	}

	/**
	 * Turns a raw status code from SMSProtocol into its display label. Codes not listed here give
	 * UNKNOWN.
	 */
	private String getStatusStringFromValue(String value)
	{
		String status = m_String.getString("UNKNOWN");
		if (value.equals(SMSProtocol.OPTED_IN))
		{
			status = m_String.getString("Opted In");
		}
		else if (value.equals(SMSProtocol.PENDING_OPT_IN))
		{
			status = m_String.getString("Pending Opt In");
		}
		else if (value.equals(SMSProtocol.REJECTED_OPT_IN))
		{
			status = m_String.getString("Rejected Opt In");
		}
		else if (value.equals(SMSProtocol.PENDING_OPT_OUT))
		{
			status = m_String.getString("Pending Opt Out");
		}
		else if (value.equals(SMSProtocol.OPTED_OUT))
		{
			status = m_String.getString("Opted Out");
		}
		else if (value.equals(SMSProtocol.REJECTED_NUMBER_IN_USE))
		{
			status = m_String.getString("Rejected: Number In Use");
		}
		else if (value.equals(SMSProtocol.FAILED))
		{
			status = m_String.getString("Failed");
		}

		return status;
	}

	/**
	 * Returns true only for an ok or warning response that carries a result list. Each entry has
	 * the form precid:code, so 1234:0 maps precid 1234 to 0, which updateStatus turns into pending
	 * opt-out. Entries without exactly one colon are skipped. An error response shows the errno
	 * dialog and returns false.
	 */
	private boolean handleOptOutResult(Map m)
	{
		if (m == null  || m.size() == 0)
			return false;

		String status = (String) m.get(SMSProtocol.STATUS);
		if (status.equals("ok") || status.equals("warning"))
		{
			String[] tmp = null;
			Vector<String> resultList =(Vector) m.get("result");
			HashMap<String, Integer> resultMap = null;

			if (resultList != null)
			{
				resultMap = new HashMap<String, Integer>(resultList.size());

				for (String str : resultList)
				{
					tmp = str.split(":");
					if (tmp != null && tmp.length == 2)
						resultMap.put(tmp[0],new Integer(tmp[1]));
				}
				m_TableModel.updateStatus(resultMap);
				return true;
			}
		}
		else if (status.equals("error"))
		{
			String sErrno = (String) m.get(SMSProtocol.ERRNO);
			if (sErrno != null)
			{
				int errno = Integer.parseInt(sErrno);
				showErrorDialog(errno);
			}
		}
		return false;

	}

	/**
	 * saveTickedRows runs first, so the saved ticked rows, not the current selection, decide what
	 * is sent. Returns true when there is nothing to send, and false when the user declines or the
	 * response gives no result list.
	 */
	public boolean performOptOut()
	{
		Map map = null;
		m_TableModel.saveTickedRows();
		Vector<String> pRecList = m_TableModel.getTickedPatrons();

		if (pRecList.size() == 0)
			return true;

		boolean bYes = milmsgbox.doYesNo(this,m_String.getString("SMS Opt Out Confirmation"), m_String.format("Are you sure you want to opt out %0 mobile number(s)?", pRecList.size()));

		if (!bYes)
			return false;

		map = SMSProtocol.optOutOfSubscription(pRecList);

		return handleOptOutResult(map);
	}

	// BEGIN DOCUMENT LISTENER INTERFACE
	//
	public void insertUpdate(DocumentEvent e)
	{
		enableSearchButton(e);
	}

	public void removeUpdate(DocumentEvent e)
	{
		enableSearchButton(e);
	}

	public void changedUpdate(DocumentEvent e)
	{
		enableSearchButton(e);
	}
	// END DOCUMENT LISTENER INTERFACE

	// BEGIN ACTION LISTENER INTERFACE
	public void actionPerformed(ActionEvent e)
	{
		Map map = null;
		// Acts only while Search is enabled, so Enter in a field that is too short does nothing.
		// Ticked rows are saved aside before the search rows are cleared, so they stay listed and
		// ticked across searches.
		if (m_SearchButton.isEnabled() && (e.getSource() == m_SearchButton || e.getSource() == m_Search))
		{
			m_TableModel.saveTickedRows();
			m_TableModel.clear();
			m_TableModel.fireTableDataChanged();

			map = SMSProtocol.lookupSubscriptions(m_Search.getText());
			String status = (String) map.get(SMSProtocol.STATUS);
			if (status != null)
			{
				if (status.equals("ok"))
				{
					String total_rows = (String) map.get(SMSProtocol.TOTAL_ROWS);
					if (total_rows.equals("0"))
					{
						showMessageDialog(m_String.getString("No matching phone numbers were found."));
					}
					else
					{
						// appendRows skips numbers already held among the saved ticked rows, so a
						// repeat search does not list them twice.
						m_TableModel.appendRows(map);
						m_TableModel.fireTableDataChanged();
					}
				}
				else if (status.equals("error"))
				{
					String sErrno = (String) map.get(SMSProtocol.ERRNO);
					if (sErrno != null)
					{
						int errno = Integer.parseInt(sErrno);
						showErrorDialog(errno);
					}
				}
			}
		}
		// END ACTION LISTENER INTERFACE
	}

	/**
	 * Each left-button release toggles every selected row without firing per cell, then refreshes
	 * the whole table once. Rows that cannot be opted out stay as they are.
	 */
	private class MouseClickListener extends MouseAdapter
	{
		public void mouseReleased(MouseEvent e)
		{
			if (SwingUtilities.isLeftMouseButton(e)) //ignore right-clicks
			{
				if (e.getSource() != null)
				{
					// have we clicked the left header? If so, select all
					if (e.getSource() instanceof JTableHeader)
					{
						// Only the column 0 header, labelled All, selects all rows; other headers
						// are ignored.
						if (m_Table.columnAtPoint(e.getPoint()) != 0)
							return;

						if (m_Table.getRowCount() > 0)
							m_Table.setRowSelectionInterval(0,m_Table.getRowCount() - 1);
					}
				}
				// Each selected row flips, so select-all with some rows already ticked unticks
				// those rows and ticks the rest.
				for (int r : m_Table.getSelectedRows())
					m_TableModel.toggleRow(r, false);

				m_TableModel.fireTableDataChanged();
			}
		}
	}

	/**
	 * Paints the Status column red when its label equals the Failed label, which updateStatus
	 * writes for numbers that were not accepted.
	 */
	private class StatusColumnRenderer extends StringTableCellRenderer
	{
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			Component returnValue = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			if (column == 3)
			{
				if (((String) value).equals(getStatusStringFromValue("-1")))
				{
					returnValue.setForeground(Color.RED);
				}
			}

			return returnValue;
		}
	}

	private class OptOutTable extends BasicTable
	{
		StringTableCellRenderer m_stringRenderer;
		CheckBoxTableCellRenderer m_checkBoxRenderer;
		StatusColumnRenderer m_statusRenderer;

		public OptOutTable(TableModel newModel)
		{
			super(newModel);

			m_stringRenderer = new StringTableCellRenderer();
			m_stringRenderer.setHorizontalAlignment(SwingConstants.CENTER);

			m_statusRenderer = new StatusColumnRenderer();
			m_statusRenderer.setHorizontalAlignment(SwingConstants.CENTER);

			m_checkBoxRenderer = new CheckBoxTableCellRenderer(false);
		}

		/**
		 * Column 0 draws the tick as a check box, column 3 uses the status renderer, and all other
		 * columns are centered strings.
		 */
		public TableCellRenderer getCellRenderer(int row, int column)
		{
			if (column == 0)
				return m_checkBoxRenderer;
			else if (column == 3)
				return m_statusRenderer;

			return m_stringRenderer;
		}
	}

	/**
	 * Each row is a Vector of tick, mobile number, name, status label, precid and raw status code.
	 * Visible rows are im_DataVector followed by im_TickedData, so saved ticked rows appear after
	 * the search results. im_MobileNums holds the numbers of saved rows, and m_patronCount counts
	 * ticks to drive the Opt Out button.
	 */
	private class OptOutTableModel extends BasicTableModel
	{
		public static final int INDEX = 0;
		public static final int MOBILE_NUM = 1;
		public static final int PATRON_NAME = 2;
		public static final int STATUS_STR = 3;
		public static final int PRECID = 4;
		public static final int STATUS = 5;
		/**
		 * getColumnCount returns this, so only columns 0 to 3 are shown, and PRECID and STATUS
		 * stay hidden in the row data.
		 */
		public static final int MAX_COLUMN = PRECID;

		private Vector<Vector<Object>> im_DataVector;
		private Vector<Vector<Object>> im_TickedData;
		private HashSet<String>					im_MobileNums;
		private int m_patronCount = 0;

		public OptOutTableModel()
		{
			im_DataVector = new Vector<Vector<Object>>();
			im_TickedData = new Vector<Vector<Object>>();
			im_MobileNums = new HashSet<String>();
		}

		public Vector<String> getTickedPatrons()
		{
			Vector<String> returnValue = new Vector<String>(im_TickedData.size());
			for (int i = 0; i < im_TickedData.size(); i++)
				returnValue.add((String)im_TickedData.get(i).get(PRECID));

			return returnValue;
		}

		public boolean isSortable()
		{
			return false;
		}

		public int getColumnCount()
		{
			return MAX_COLUMN;
		}

		public int getActualRowCount()
		{
			return im_DataVector.size() + im_TickedData.size();
		}

		public void clearTicked()
		{
			im_MobileNums.clear();
			im_TickedData.clear();
			for (Vector<Object> v : im_DataVector)
				v.set(INDEX, false);
			m_patronCount = 0;
			m_OptOutButton.setEnabled(false);
			fireTableDataChanged();
		}

		/**
		 * Each saved row gets PENDING_OPT_OUT when the server returned 0 for its precid, and
		 * FAILED otherwise, including when its precid is absent. Each row lowers m_patronCount,
		 * which is floored at zero.
		 */
		public void updateStatus(HashMap<String, Integer> result)
		{
			if (result == null || result.size() == 0)
				return;

			Integer tmp = null;
			String newStatus = null;
			for (Vector<Object> v : im_TickedData)
			{
				m_patronCount--;
				tmp = result.get(v.get(PRECID));
				if (tmp != null && tmp.intValue() == 0)
					newStatus = SMSProtocol.PENDING_OPT_OUT;
				else
					newStatus = SMSProtocol.FAILED;

				v.set(STATUS_STR, getStatusStringFromValue(newStatus));
				v.set(STATUS, newStatus);
			}
			m_patronCount = Math.max(0,m_patronCount);
			m_OptOutButton.setEnabled(m_patronCount > 0);
			fireTableDataChanged();
		}

		/**
		 * First drops saved rows that are unticked, pending opt-out or failed, and frees their
		 * numbers. Then moves each ticked search row into the saved list. A row whose number is
		 * already saved is removed from the search list without being added again.
		 */
		public void saveTickedRows()
		{
			Vector<Object> v = null;
			for(int i = 0; i < im_TickedData.size(); )
			{
				v = im_TickedData.get(i);
				String status = (String) v.get(STATUS);

				// remove unticked numbers and ones that we cannot opt out from
				if(!((Boolean)v.get(0)) || (status.equals(SMSProtocol.FAILED) || status.equals(SMSProtocol.PENDING_OPT_OUT)))
				{
					im_TickedData.removeElementAt(i);
					im_MobileNums.remove(v.get(MOBILE_NUM));
				}
				else
					i++;
			}

			for(int i = 0; i < im_DataVector.size(); )
			{
				v = im_DataVector.get(i);
				if(((Boolean)v.get(0)).booleanValue())
				{
					if(!im_MobileNums.contains(v.get(MOBILE_NUM)))
					{
						im_MobileNums.add((String)v.get(MOBILE_NUM));
						im_TickedData.add(v);
					}
					im_DataVector.removeElementAt(i);
				}
				else
					i++;
			}
		}

		/**
		 * Only column 0, the tick, can be written; writes to any other column are ignored.
		 */
		public void setValueAtActualCell(Object o, int row, int col)
		{
			Vector<Object> rowVector;
			if ((row < 0) || (col < 0))
				return;

			if ((rowVector = _getRowAt(row)) == null)
				return;

			switch (col)
			{
				case 0:
					rowVector.set(INDEX, o);
					break;
			}

			return;
		}

		/**
		 * Rows below im_DataVector.size() come from the search list, and the rest index the saved
		 * list. With 3 search rows and 2 saved rows, row 4 maps to saved index 1.
		 */
		private Vector<Object> _getRowAt(int row)
		{
			Vector<Object> returnValue = null;
			if ((row < 0) || (row >= getRowCount()))
				return null;

			if (row >= im_DataVector.size())
			{
				if (row - im_DataVector.size() < im_TickedData.size())
					returnValue = (Vector)im_TickedData.elementAt((row - im_DataVector.size()));
			}
			else
				returnValue = (Vector)im_DataVector.elementAt(row);

			return returnValue;
		}

		/**
		 * No cell is edited in place: a click ticks a row through toggleRow, which keeps the
		 * ticked count and the Opt Out button in step.
		 */
		public boolean isCellEditable(int row, int col)
		{
			return false;
		}

		public Object getActualValueAt(int row, int col)
		{
			Vector<Object> rowVector;
			if ((row < 0) || (col < 0))
				return null;

			if ((rowVector = _getRowAt(row)) == null)
				return null;

			switch (col)
			{
				case INDEX:
					return rowVector.elementAt(INDEX);
				case MOBILE_NUM:
					return rowVector.elementAt(MOBILE_NUM);
				case PATRON_NAME:
					return rowVector.elementAt(PATRON_NAME);
				case STATUS_STR:
					return rowVector.elementAt(STATUS_STR);
				case PRECID:
					return rowVector.elementAt(PRECID);
				case STATUS:
					return rowVector.elementAt(STATUS);
				default:
					return " ";
			}
		}

		public String getColumnName(int col)
		{
			switch(col)
			{
				case INDEX:
					return m_String.getString("All");
				case MOBILE_NUM:
					return m_String.getString("Mobile Number");
				case PATRON_NAME:
					return m_String.getString("Name");
				case STATUS_STR:
					return m_String.getString("Status");
				default:
					return " ";
			}
		}

		public Class getColumnClass(int col)
		{
			if(col == 0)
				return Integer.class;
			else
				return String.class;
		}

		public float getColumnWeight(int col)
		{
			switch (col)
			{
				case INDEX:
					return 0.1f;
				case MOBILE_NUM:
					return 0.4f;
				case PATRON_NAME:
					return 0.4f;
				case STATUS_STR:
					return 0.3f;
				default:
					return (float) 0.3;
			}
		}

		public boolean isTicked(int row)
		{
			Vector<Object> v = _getRowAt(row);
			if(v != null)
				return ((Boolean)v.get(0)).booleanValue();

			return false;
		}

		/**
		 * Only rows that are pending opt-in or opted in can be ticked.
		 */
		public boolean canOptOut(int row)
		{
			Vector<Object> v = _getRowAt(row);
			if( v != null)
			{
				String status = (String)v.get(STATUS);
				return (status.equals(SMSProtocol.PENDING_OPT_IN) || status.equals(SMSProtocol.OPTED_IN));
			}
			else
				return false;
		}

		/**
		 * Returns false with no change when the row is out of range or cannot be opted out.
		 * Otherwise flips the tick, adjusts m_patronCount (floored at zero) and enables Opt Out
		 * while the count is positive. With fireUpdate false the repaint is left to the caller.
		 */
		public boolean toggleRow(int row, boolean fireUpdate)
		{
			if( row < 0 || row >= getRowCount() || !canOptOut(row))
				return false;

			boolean newState = !isTicked(row);
			if(canOptOut(row))
			{
				m_patronCount += (newState ? 1 : -1);
				m_patronCount = Math.max(0,m_patronCount);
				setValueAt(newState, row, 0);
				m_OptOutButton.setEnabled(m_patronCount > 0);

				if (fireUpdate)
					fireTableCellUpdated(row, 0);
			}
			else
				return false;

			return true;
		}

		/**
		 * Reads TOTAL_ROWS entries keyed row0, row1 and so on, each starting with the mobile
		 * number. A false tick is put in front, the raw status now at index 3 is replaced by its
		 * label, and the raw code is appended at index 5.
		 */
		public void appendRows(Map map)
		{
			String sTotalRows = (String)map.get(SMSProtocol.TOTAL_ROWS);
			int totalRows = Integer.parseInt(sTotalRows);
			Vector<Object> data = null;
			for(int i = 0; i < totalRows; i++)
			{
				data = (Vector<Object>) map.get(SMSProtocol.ROW + i);

				// the mobile number is the first element before the tick column is inserted
				if(!im_MobileNums.contains(data.elementAt(0)))
				{
					data.insertElementAt(false,0);

					// Set the status string for the status to be read
					String status_val = (String) data.get(STATUS_STR);
					data.set(STATUS_STR,getStatusStringFromValue(status_val));


					// Append the status value to the very end of the data elements.
					// It will be used internally by our table model.
					data.add(status_val);

					if(data != null)
						im_DataVector.add(data);
				}
			}
		}

		/**
		 * Drops only the search rows; saved ticked rows and their numbers stay.
		 */
		public void clear()
		{
			im_DataVector.clear();
		}
	}
}
