/*
 * Holds EPS shipment headers fetched from the server in a full list, plus a view list that the
 * table actually reads. loadEPSList replaces the full list from the "eps_headers" response,
 * parsing each "|"-separated line into an EPS, and then shows every entry; limitType narrows the
 * view to a single media type or restores the full list. Each row-based accessor indexes the view
 * list, so a row number is only valid for the filter in force when it was taken. Cells are
 * read-only Strings under five localized column labels.
 */
package com.taltalix;

import com.taltalix.util.iiitok;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A TableModel for the EPS Table
 */
public class EPSTableModel extends BasicTableModel {
	/**
	 * One static protocol object is shared by every instance for server requests.
	 */
	private static milproto m_Milproto = new milproto(1);

        /**
         * The length of this array is the column count, so the table asks for columns 0 to 4 only.
         */
        private static final String[] LABELS = {
		milstring.getInstance().getString("Vendor"),
                milstring.getInstance().getString("Shipment Number"),
                milstring.getInstance().getString("Shipment Date"),
                milstring.getInstance().getString("Type"),
                milstring.getInstance().getString("Status")
        };

        /**
         * Indexed by an entry's media type code; 0 and 1 are also the codes limitType compares
         * against.
         */
        public static final String[] MEDIA_TYPES = {
		milstring.getInstance().getString("ELECTRONIC"),
		milstring.getInstance().getString("PRINT")
        };

        /**
         * Indexed by an entry's status code; EPSPanel treats 2 as complete before a delete.
         */
        public static final String[] STATUS = {
		milstring.getInstance().getString("New"),
		milstring.getInstance().getString("Partial"),
                milstring.getInstance().getString("Complete")
        };

        private List m_Entries = new Vector();
        /**
         * Either the same list object as m_Entries, when all entries are shown, or a separate
         * filtered Vector.
         */
        private List m_CurrentEntries = new Vector();

        public EPSTableModel() {
        }


	/**
         * Limits the entries shown in the table to the given media type,
         * or shows all of them for -1
         */
        public void limitType(int nType) {
                if (nType == -1) { //ALL
                	// Shares m_Entries itself rather than copying it.
                	m_CurrentEntries = m_Entries;
                } else {
                        m_CurrentEntries = new Vector();
                        for (int i=0;i<m_Entries.size();i++) {
                                EPS entry = (EPS)m_Entries.get(i);
                                // For entries with types 0, 1, 0 and nType 0, the view holds the
                                // first and third entries in their original order.
                                if (entry.getMediaType() == nType) m_CurrentEntries.add(entry);
                        }
			}
                // Tells the table to re-read every row, since the row count may have changed.
                fireTableDataChanged();
        }

        public int getShipmentStatus(int row) {
                EPS entry = (EPS)m_CurrentEntries.get(row);
                return entry.getStatus();
        }

        // Overridden methods - make read-only
        public void setValueAtActualCell(Object value, int row, int column) {
        }

        public Object getActualValueAt(int row,int column) {
                EPS entry = (EPS)m_CurrentEntries.get(row);

                switch (column) {
                case 0:
                        return entry.getVendorID();
                case 1:
                        return entry.getShipmentNumber();
                case 2:
                        return entry.getShipmentDate();
		case 3:
                        // The codes index the arrays directly, so a media type outside 0..1 or a
                        // status outside 0..2 throws an index exception.
                        return MEDIA_TYPES[entry.getMediaType()];
                case 4:
                        return STATUS[entry.getStatus()];
                case 5:
                        return entry.getTimeReceived();
                }
                // Columns outside 0 to 5 give null.
                return null;
        }

        public int getActualRowCount() {
                return m_CurrentEntries.size();
        }
        public int getColumnCount() {
                return LABELS.length;
        }

        public Object getTableRowLabel(int row) {
                return null;
        }

        public String getColumnName(int column) {
                return LABELS[column];
        }

        public Class getColumnClass(int column) {
                return String.class;
        }


        public EPS getShipment(int row) {
                return (EPS)m_CurrentEntries.get(row);
        }

        /**
         * Loads Shipments
         */
        public void loadEPSList() throws Exception {
        	    // A fresh list leaves the visible rows untouched until loading completes.
        	    m_Entries = new Vector();
        		// Requests the header list for the current account unit.
        		milproto.Request req = new milproto.Request("milser_eps_load_hdr");
        	    req.putAcctunit();
				Map response = m_Milproto.sendPost(req);

                java.util.List list = (java.util.List)response.get("eps_headers");
                for (Iterator i=list.iterator();i.hasNext(); ) {
                	String line = (String)i.next();
                    iiitok toks = new iiitok(line,"|");
                    // Expects at least nine tokens per line, the last three integers; a
                    // non-numeric token throws NumberFormatException out of this method, leaving
                    // the view list unchanged.
                    EPS entry = new EPS(toks.nextToken(),toks.nextToken(),toks.nextToken(),toks.nextToken(), toks.nextToken(), toks.nextToken(), Integer.parseInt(toks.nextToken()),Integer.parseInt(toks.nextToken()),Integer.parseInt(toks.nextToken()));
                    m_Entries.add(entry);
                }

                // Any earlier filter is dropped and the view again shares the full list.
                m_CurrentEntries = m_Entries;
                fireTableDataChanged();
        }
}
