/*
 * Shows a dialog table of cancelled holds and lets staff place selected ones again, either at the
 * end of the queue or by their original placed date. The constructor turns a Hashtable reply into
 * HoldsCancelRow objects through HoldsCancelLogTableModel. Each TABLE_COLUMN constant reads its
 * own field from a row's input vector and hands back the display value. pack builds the table,
 * buttons, dialog and popup menu once, and showDialog makes the dialog visible. Button presses
 * resubmit holds through HoldUndeletionCallback and write each reply into the Result column.
 */
package com.taltalix.circ.holdscancelled;

import com.taltalix.AppContext;
import com.taltalix.BasicTable;
import com.taltalix.BasicTableColumn;
import com.taltalix.BasicTableModel;
import com.taltalix.EOFactory;
import com.taltalix.NumberRenderer;
import com.taltalix.computil;
import com.taltalix.connect.envvariables;
import com.taltalix.datefield;
import com.taltalix.iiidialog;
import com.taltalix.iiimenuitem;
import com.taltalix.iiipopupmenu;
import com.taltalix.milcircevent;
import com.taltalix.milcirctablepanel;
import com.taltalix.milholdspanel;
import com.taltalix.milmsgbox;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.popupevent;
import com.taltalix.print.PrintDoc;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.user;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Acts as the dialog's work panel and as a milprintable, so the Print button can pass this panel
 * to PrintDoc and the printer reads rows back through addPrintData.
 */
public class HoldsCancelLogPanel extends milcirctablepanel implements milprintable
{
    /**
     * Shared lookup for localized UI strings. It is used for labels, program names, notes and
     * message boxes.
     */
    static public milstring m_String = milstring.getInstance();

    /**
     * Holds one HoldsCancelRow per log entry. Column indexes here are model indexes, and each one
     * equals a TABLE_COLUMN ordinal, because every column lookup goes through
     * TABLE_COLUMN.m_eTcAry.
     */
    static class HoldsCancelLogTableModel extends BasicTableModel
    {
        /**
         * Stays null when the reply status is not "ok". The row count and value methods check for
         * null so that an empty table can still render.
         */
        private Vector<HoldsCancelRow> im_vRows;

        /**
         * Number of rows the reply declares under "total". It is also the initial capacity of
         * im_vRows.
         */
        private int im_nTotal = 0;
        private boolean im_bMySQLConnectionOkay = true;

        /**
         * Reads "status". Only on "ok" does it parse "total" and then read the vectors "row0"
         * through "row<total-1>". For example, a total of "3" reads row0, row1 and row2. Any other
         * status, or no status, leaves im_vRows null and clears the connection flag.
         */
        public HoldsCancelLogTableModel(Hashtable holdsCancelLog) {
            String sStatus = (String)holdsCancelLog.get("status");
            im_bMySQLConnectionOkay = true;

            if (null != sStatus && sStatus.equals("ok")) {
                // Integer.valueOf throws NumberFormatException when "total" is missing or not a
                // decimal number, so construction fails on such a reply.
                Integer nTotal = Integer.valueOf((String) holdsCancelLog.get("total"));
                im_nTotal = nTotal.intValue();

                im_vRows = new Vector<HoldsCancelRow>(im_nTotal);

                for (int i = 0; i < im_nTotal; i++) {
                    // Passes the loop index so that each row's position is numbered from 1.
                    HoldsCancelRow row = createHoldsCancelRow(i, (Vector) holdsCancelLog.get("row" + i));
                    im_vRows.add(row);
                }
            } else {
                // Records that the log could not be loaded, which isMySQLConnectionOkay reports to
                // callers.
                im_bMySQLConnectionOkay = false;
            }
        }

        public Class<?> getColumnClass( int columnIndex ) {
            // The class comes from the enum, so the ALL column renders as a Boolean checkbox and
            // NUM uses the Number renderer set up in pack.
            return TABLE_COLUMN.m_eTcAry[columnIndex].columnClass();
        }

        public int getColumnCount ()
        {
            return TABLE_COLUMN.m_eTcAry.length;
        }

        public String getColumnName(int col) {
            return TABLE_COLUMN.m_eTcAry[col].columnName();
        }

        public Object getColumnWeightKey ()
        {
           return "HoldsCancelLogPanel";
        }

        /**
         * Builds one weight per enum constant, in ordinal order. Hidden columns have weight 0, so
         * in practice only the visible columns share the width.
         */
        public float[] getDefaultColumnWeights ()
        {
           float[] weights = new float[TABLE_COLUMN.m_eTcAry.length];

           int i = 0;
           for ( TABLE_COLUMN e : TABLE_COLUMN.m_eTcAry ) {
              weights[i++] = e.columnWeight();
           }

           return weights;
        }

        /**
         * Static so that the comparator can read a cell of any row without a model instance. It
         * delegates to the column constant's getObject.
         */
        protected static Object getHoldsCancelRowData( HoldsCancelRow holdsCancelRow, int col )
        {
           return TABLE_COLUMN.m_eTcAry[col].getObject( holdsCancelRow );
        }

        public int getActualRowCount ()
        {
           // Zero when the log failed to load.
           return ( im_vRows == null ? 0 : im_vRows.size() );
        }

        public Object getActualValueAt ( int row, int col )
        {
            // Returns an empty string for a failed load rather than indexing a null vector.
            if ( im_vRows == null ) {
               return "";
            }

            HoldsCancelRow holdsCancelRow = im_vRows.get( row );

            // The # column is not stored in the row. It is computed from the current position, so
            // after a sort it shows 1, 2, 3 top to bottom. For example, row index 4 displays "5".
            if ( TABLE_COLUMN.m_eTcAry[col].equals( TABLE_COLUMN.NUM ) ) {
               return Integer.toString( row + 1 );
            }

            return getHoldsCancelRowData( holdsCancelRow, col );
        }

        public boolean isColumnHidden ( int modelIndex ) {
           return TABLE_COLUMN.m_eTcAry[modelIndex].isColumnHidden();
        }

        protected boolean isMySQLConnectionOkay() {
            return im_bMySQLConnectionOkay;
        }

        /**
         * Accepts only two edits: a Boolean in column 0 (ALL) toggles the checkbox, and any value
         * in column 9 (RESULT) replaces the result text. Every other column or value type is
         * ignored. Each accepted edit fires a single-cell change event so that only that cell
         * repaints.
         */
        public void setValueAtActualCell(Object aValue, int rowIndex, int columnIndex)
        {
            if (columnIndex == 0  &&  aValue != null  &&  aValue instanceof Boolean)
            {
                Boolean v = (Boolean)aValue;
                HoldsCancelRow holdsCancelRow = im_vRows.get(rowIndex);
                holdsCancelRow.setCheckBoxSelected(v);
                fireTableChanged(new TableModelEvent(this, rowIndex, rowIndex, columnIndex));
            }
            else if (columnIndex == 9) // Result
            {
                // A null result is stored as an empty string, which keeps later text sorts and
                // prints from meeting null.
                String v = (aValue == null ? "" : aValue.toString());
                HoldsCancelRow holdsCancelRow = im_vRows.get(rowIndex);
                holdsCancelRow.setResult(v);
                fireTableChanged(new TableModelEvent(this, rowIndex, rowIndex, columnIndex));
            }
        }

        /**
         * Returns false for an empty table so that nothing is sorted. Sorting on # leaves the
         * order alone but still returns true, because # is recomputed from position anyway.
         */
        protected boolean sortModel(final int column, final boolean ascending)
        {
           if ( getRowCount() <= 0 ) {
              return false;
           }

           if ( ! TABLE_COLUMN.m_eTcAry[column].equals( TABLE_COLUMN.NUM ) ) {
              Collections.sort( im_vRows, new HoldsCancelRowComparator( column, ascending ) );
           }

           return true;
        }

        /**
         * Returns the timestamp object rather than the formatted text, so callers get the placed
         * date independent of the display date format.
         */
        public MilDenseTimestamp getRawPlacedDate(int row)
        {
            HoldsCancelRow holdsCancelRow = im_vRows.get(row);
            return holdsCancelRow.im_DatePlaced;
        }
    }

    /**
     * Lets every column constant pull its own value out of the raw vector. For example, TITLE
     * reads data index 4, because its ordinal is 5 and it uses ordinal minus 1.
     */
    static HoldsCancelRow createHoldsCancelRow ( int row, Vector<String> data )
    {
       HoldsCancelRow holdsCancelRow = new HoldsCancelRow ();

       // setNum discards its argument. The # value is produced by getActualValueAt instead.
       holdsCancelRow.setNum( Integer.toString( row + 1 ) );

       for ( TABLE_COLUMN e : TABLE_COLUMN.m_eTcAry ) {
          e.setData( holdsCancelRow, data );
       }

       return holdsCancelRow;
    }

    // Class for the Table rows
    static class HoldsCancelRow {
        /**
         * Row fields are filled only through the setters. The String setters turn null into an
         * empty string, while the timestamp setters store what they are given.
         */
        private transient MilDenseTimestamp im_Date;
        private transient String im_sBarcode;
        private transient String im_sHiddenSortTitle;
        private transient String im_sLogin;
        private transient String im_sPatron;
        private transient String im_sProgram;
        private transient String im_sTitle;
        private transient boolean im_bCheckBoxSelected;
        /**
         * The raw placed timestamp. It is used both for display and as the insert date when a hold
         * is placed by its original date.
         */
        private transient MilDenseTimestamp im_DatePlaced;
        private transient String im_sResult;

        /**
         * Values kept out of view but needed to place the hold again: record id, pickup location,
         * not-needed-before date, location limit and note.
         */
        private transient String im_sRecId;
        private transient String im_sPickupLocation;
        private transient MilDenseTimestamp im_NotNeededBefore;
        private transient String im_sLimit2Loc;
        private transient String im_sNote;

        public HoldsCancelRow() {}

        protected String getBarcode() {
            return im_sBarcode;
        }

        protected boolean getCheckBoxSelected() {
            return im_bCheckBoxSelected;
        }

        protected MilDenseTimestamp getDate() {
            return im_Date;
        }

        protected MilDenseTimestamp getDatePlaced() {
            return im_DatePlaced;
        }

        protected String getHiddenSortTitle() {
            return im_sHiddenSortTitle;
        }

        protected String getLogin() {
            return im_sLogin;
        }

        protected String getPatron() {
            return im_sPatron;
        }

        protected String getProgram() {
            return im_sProgram;
        }

        protected String getResult() {
            return im_sResult;
        }

        protected String getTitle() {
            return im_sTitle;
        }

        protected String getHiddenRecId() {
            return im_sRecId;
        }

        protected String getHiddenPickupLocation() {
            return im_sPickupLocation;
        }

        protected MilDenseTimestamp getHiddenNotNeededBefore() {
            return im_NotNeededBefore;
        }

        protected String getHiddenLimit2Loc() {
            return im_sLimit2Loc;
        }

        protected String getHiddenNote() {
            return im_sNote;
        }

        public void setBarcode(String s) {
            im_sBarcode = notNull(s);
        }

        public void setCheckBoxSelected(boolean b) {
            im_bCheckBoxSelected = b;
        }

        public void setDate(MilDenseTimestamp densetime) {
            im_Date = densetime;
        }

        public void setDatePlaced(MilDenseTimestamp densetime) {
            im_DatePlaced = densetime;
        }

        public void setHiddenSortTitle(String s) {
            im_sHiddenSortTitle = notNull(s);
        }

        public void setLogin(String s) {
            im_sLogin = notNull(s);
        }

        public void setRecId(String s) {
            im_sRecId = notNull(s);
        }

        public void setResult(String s) {
            im_sResult = notNull(s);
        }

        /**
         * Intentionally empty, because the displayed number depends on the current sort position.
         */
        public void setNum(String s) {
            // ignore
        }

        public void setPatron(String s) {
            im_sPatron = notNull(s);
        }

        /**
         * Maps the logged program string to a localized name by prefix, testing in the order
         * written. For example, "webpac ..." becomes "Web OPAC". Null becomes an empty string.
         */
        public void setProgram(String s) {
            if (s == null) {
                im_sProgram = "";
            }
            else if (s.startsWith("milcirc")) {
                im_sProgram = m_String.getString("Millennium Circulation");
            }
            else if (s.startsWith("clearholdshelf")) {
                im_sProgram = m_String.getString("Clear Holdshelf");
            }
            else if (s.startsWith("cedit -f0 -u")) {
                im_sProgram = m_String.getString("OPAC");
            }
            else if (s.startsWith("webpac")) {
                im_sProgram = m_String.getString("Web OPAC");
            }
            else if (s.startsWith("holdqueue -o")) {
                im_sProgram = m_String.getString("Priority Paging");
            }
            else if (s.startsWith("milcat")) {
                im_sProgram = m_String.getString("Millennium Cataloging");
            }
            else if (s.startsWith("milacq")) {
                im_sProgram = m_String.getString("Millennium Acquisitions");
            }
            else if (s.startsWith("milmyselfcheck")) {
                im_sProgram = m_String.getString("Express Lane");
            }
            else if (s.startsWith("sierra")) {
                im_sProgram = m_String.getString("Sierra Desktop");
            }
            else {
                // Any unmatched string, including an empty one, is shown as "Telnet Circulation".
                im_sProgram = m_String.getString("Telnet Circulation");
            }
        }

        public void setTitle(String s) {
            im_sTitle = notNull(s);
        }

        public void setPickupLocation(String s) {
            im_sPickupLocation = notNull(s);
        }

        public void setNotNeededBefore(MilDenseTimestamp densetime) {
            im_NotNeededBefore = densetime;
        }

        public void setLimit2Loc(String s) {
            im_sLimit2Loc = notNull(s);
        }

        public void setNote(String s) {
            im_sNote = notNull(s);
        }

        /**
         * Text representation is the title alone.
         */
        public String toString() {
            return getTitle();
        }

        /**
         * Normalizes null to an empty string, which the text comparator depends on when it calls
         * compareTo.
         */
        private String notNull(String s) {
            return (s == null ? "" : s);
        }
    } // End class HoldsCancelRow

    /**
     * Orders rows for sortModel by one model column. The ascending flag is applied by negating the
     * result.
     */
    private static class HoldsCancelRowComparator implements Comparator<HoldsCancelRow> {
        private transient int im_nSortCol;
        private final transient boolean im_bAscending;

        public HoldsCancelRowComparator(int sortCol, boolean ascending) {
           im_bAscending = ascending;

           //Column Title's sort should actually be applied to HIDDEN_SORT_TITLE
           if ( TABLE_COLUMN.m_eTcAry[sortCol].equals( TABLE_COLUMN.TITLE ) ) {
              // Sorting on Title uses the separate sort-title field, so the order follows that key
              // and not the displayed text.
              im_nSortCol = TABLE_COLUMN.HIDDEN_SORT_TITLE.ordinal();
           }
           else {
              im_nSortCol = sortCol;
           }
        }

        /**
         * Compares the cancellation and placed dates as timestamps, the checkbox as Booleans, and
         * every other column as text.
         */
        public int compare(HoldsCancelRow a, HoldsCancelRow b)
        {
           int retval;

           // The cancellation and placed dates are compared as timestamps, and the checkbox column
           // as Booleans. Every other column is compared by the String that getObject returns, so
           // those values must be Strings and are ordered as text.
           if ( TABLE_COLUMN.m_eTcAry[im_nSortCol].equals( TABLE_COLUMN.DATE ) ) {
              MilDenseTimestamp ta = a.getDate();
              MilDenseTimestamp tb = b.getDate();
              // Uses the timestamp's own ordering, so the sort stays chronological whatever date
              // format is on display.
              retval = ta.compareTo( tb );
           }
           else if ( TABLE_COLUMN.m_eTcAry[im_nSortCol].equals( TABLE_COLUMN.DATE_PLACED ) ) {
              retval = a.getDatePlaced().compareTo( b.getDatePlaced() );
           }
           else if ( TABLE_COLUMN.m_eTcAry[im_nSortCol].equals( TABLE_COLUMN.ALL ) ) {
              // Boolean ordering puts false before true, so an ascending sort lists unchecked rows
              // first.
              retval = Boolean.valueOf( a.getCheckBoxSelected() ).compareTo( Boolean.valueOf( b.getCheckBoxSelected() ) );
           }
           else {
              String sa = (String) HoldsCancelLogTableModel.getHoldsCancelRowData( a, im_nSortCol );
              String sb = (String) HoldsCancelLogTableModel.getHoldsCancelRowData( b, im_nSortCol );
              retval = sa.compareTo( sb );
           }

           // Negating gives the descending order. For example, a retval of -1, meaning a before b,
           // becomes 1 when ascending is false.
           return im_bAscending ? retval : -retval;
        }
    }

    /**
     * Describes every table column in model order: header text, class, default width weight and
     * whether it is hidden. Each constant also knows how to read its value from a row and how to
     * fill its field from the raw input vector. Reordering the constants changes the model indexes
     * and the input vector positions together.
     */
    protected enum TABLE_COLUMN
    {
       /**
        * Unlike the others, this column reads input index ordinal(), which is 0, because it is the
        * first constant and NUM before the rest has no input slot.
        */
       ALL (           "All"           , Boolean.class , 0.03f , false ) {
          protected final Object getObject ( HoldsCancelRow hcr ) {
             return hcr.getCheckBoxSelected();
          }
          protected final void setData ( HoldsCancelRow hcr,
             Vector<String> data ) {
             // Uses str2bool, so only "true", "Y" or "T" in any case checks the box.
             boolean b = str2bool( data.get( this.ordinal() ) );
             hcr.setCheckBoxSelected(b);
          }
       },
       /**
        * Has no stored data. Its value is produced by getActualValueAt and its setData does
        * nothing, which is why later constants read at ordinal minus 1.
        */
       NUM (           "#"          , Number.class  , 0.03f , false ) {
          protected final Object getObject ( HoldsCancelRow hcr ) {
             return null; // not implemented
          }
          protected final void setData ( HoldsCancelRow hcr, Vector<String> data ) {
             // not implemented
          }
       },
       /**
        * The display value is the timestamp formatted with the panel's shared date format.
        */
       DATE_PLACED (   "Date Placed"  , String.class  , 0.10f , false ) {
          protected final Object getObject ( HoldsCancelRow hcr ) {
             return hcr.getDatePlaced().toIIIFormat(getDateFormat());
          }
          protected final void setData ( HoldsCancelRow hcr,
             Vector<String> data ) {
             // Input index 1, which is ordinal 2 minus 1. The string is parsed into a
             // MilDenseTimestamp.
             MilDenseTimestamp densetime = new MilDenseTimestamp(data.get( this.ordinal() - 1 ));
             hcr.setDatePlaced(densetime);
          }
       },
       DATE (   "Date Cancelled"  , String.class  , 0.10f , false ) {
          protected final Object getObject ( HoldsCancelRow hcr ) {
              return hcr.getDate().toIIIFormat(getDateFormat());
          }
          protected final void setData ( HoldsCancelRow hcr,
             Vector<String> data ) {
             MilDenseTimestamp densetime = new MilDenseTimestamp(data.get( this.ordinal() - 1 ));
             hcr.setDate(densetime);
          }
       },
       /**
        * Hidden by its flag, so it is left out of the printout. It still occupies input index 3.
        */
       PATRON (        "Patron"        , String.class  , 0.08f , true ) {
          protected final Object getObject ( HoldsCancelRow hcr ) {
             return hcr.getPatron();
          }
          protected final void setData ( HoldsCancelRow hcr,
             Vector<String> data ) {
             hcr.setPatron( data.get( this.ordinal() - 1 ) );
          }
       },
       /**
        * Its value is displayed, while sorting on this column is redirected to HIDDEN_SORT_TITLE.
        */
       TITLE (         "Title"         , String.class  , 0.22f , false ) {
          protected final Object getObject ( HoldsCancelRow hcr ) {
             return hcr.getTitle();
          }
          protected final void setData ( HoldsCancelRow hcr,
             Vector<String> data ) {
             hcr.setTitle( data.get( this.ordinal() - 1 ) );
          }
       },
       BARCODE (       "Barcode"       , String.class  , 0.13f , false ) {
          protected final Object getObject ( HoldsCancelRow hcr ) {
             return hcr.getBarcode();
          }
          protected final void setData ( HoldsCancelRow hcr,
             Vector<String> data ) {
             hcr.setBarcode( data.get( this.ordinal() - 1 ) );
          }
       },
       LOGIN (         "Login"         , String.class  , 0.06f , false ) {
          protected final Object getObject ( HoldsCancelRow hcr ) {
             return hcr.getLogin();
          }
          protected final void setData ( HoldsCancelRow hcr,
             Vector<String> data ) {
             hcr.setLogin( data.get( this.ordinal() - 1 ) );
          }
       },
       PROGRAM (       "Program"       , String.class  , 0.06f , false ) {
          protected final Object getObject ( HoldsCancelRow hcr ) {
             return hcr.getProgram();
          }
          protected final void setData ( HoldsCancelRow hcr,
             Vector<String> data ) {
             hcr.setProgram( data.get( this.ordinal() - 1 ) );
          }
       },
       RESULT (         "Result"           , String.class  , 0.25f , false ) {
           protected final Object getObject ( HoldsCancelRow hcr ) {
              return hcr.getResult();
           }
           protected final void setData ( HoldsCancelRow hcr,
              Vector<String> data ) {
              hcr.setResult( data.get( this.ordinal() - 1 ) );
           }
        },
        /**
         * Hidden key used only to sort the Title column. It is read from input index 9.
         */
        HIDDEN_SORT_TITLE ( ""              , String.class  , 0.00f , true ) {
           protected final Object getObject ( HoldsCancelRow hcr ) {
              return hcr.getHiddenSortTitle();
           }
           protected final void setData ( HoldsCancelRow hcr,
              Vector<String> data ) {
              hcr.setHiddenSortTitle( data.get( this.ordinal() - 1 ) );
           }
        },
        HIDDEN_RECORD_ID ( ""              , String.class  , 0.00f , true ) {
           protected final Object getObject ( HoldsCancelRow hcr ) {
              return hcr.getHiddenRecId();
           }
           protected final void setData ( HoldsCancelRow hcr,
              Vector<String> data ) {
              hcr.setRecId( data.get( this.ordinal() - 1 ) );
           }
        },
        HIDDEN_PICKUP_LOCATION ( ""              , String.class  , 0.00f , true ) {
           protected final Object getObject ( HoldsCancelRow hcr ) {
              return hcr.getHiddenPickupLocation();
           }
           protected final void setData ( HoldsCancelRow hcr,
              Vector<String> data ) {
              hcr.setPickupLocation( data.get( this.ordinal() - 1 ) );
           }
        },
        /**
         * Returns the timestamp object itself rather than text. doUndeleteHold converts it with
         * toString before checking it.
         */
        HIDDEN_NOT_NEEDED_BEFORE ( ""              , String.class  , 0.00f , true ) {
           protected final Object getObject ( HoldsCancelRow hcr ) {
              return hcr.getHiddenNotNeededBefore();
           }
           protected final void setData ( HoldsCancelRow hcr,
              Vector<String> data ) {
              MilDenseTimestamp densetime = new MilDenseTimestamp(data.get( this.ordinal() - 1 ));
              hcr.setNotNeededBefore(densetime);
           }
        },
        HIDDEN_LIMIT2LOC ( ""              , String.class  , 0.00f , true ) {
           protected final Object getObject ( HoldsCancelRow hcr ) {
              return hcr.getHiddenLimit2Loc();
           }
           protected final void setData ( HoldsCancelRow hcr,
              Vector<String> data ) {
              hcr.setLimit2Loc( data.get( this.ordinal() - 1 ) );
           }
        },
        HIDDEN_NOTE ( ""              , String.class  , 0.00f , true ) {
           protected final Object getObject ( HoldsCancelRow hcr ) {
              return hcr.getHiddenNote();
           }
           protected final void setData ( HoldsCancelRow hcr,
              Vector<String> data ) {
              hcr.setNote( data.get( this.ordinal() - 1 ) );
           }
        };

        /**
         * Cached values() in declaration order, so an index into this array is both a model column
         * index and an ordinal.
         */
        protected static final TABLE_COLUMN[] m_eTcAry = values();
        private final Class<?> m_cClass;
        private final String m_sColumnName;
        private final float m_fColumnWeight;
        /**
         * The hidden flag comes from the constructor only. No code shown here changes it.
         */
        private boolean m_bIsHidden;

        TABLE_COLUMN ( String sColumnName, Class<?> cClass,
           float fColumnWeight, boolean bIsHidden )
        {
           m_sColumnName = sColumnName;
           m_cClass = cClass;
           m_fColumnWeight = fColumnWeight;
           m_bIsHidden = bIsHidden;
        }

        protected final Class<?> columnClass ()
        {
           return m_cClass;
        }

        /**
         * The header is localized each time it is asked for, through the stored key.
         */
        protected final String columnName ()
        {
           return computil.m_String.getString( m_sColumnName );
        }

        protected final float columnWeight ()
        {
           return m_fColumnWeight;
        }

        /**
         * Returns the cell value that the model displays and that the comparator reads as text for
         * non-date columns.
         */
        protected abstract Object getObject ( HoldsCancelRow hcr );

        protected final boolean isColumnHidden() {
           return m_bIsHidden;
        }

        /**
         * Fills one field of a new row from the raw vector. Each constant chooses its own index.
         */
        protected abstract void setData (
           HoldsCancelRow hcr, Vector<String> data );
    }

    /**
     * Fixed name string for the panel.
     */
    public final static String m_sName = "HoldsCancelLogPanel";
    /**
     * Created in pack. Methods that use the table need pack to have run first.
     */
    private transient BasicTable m_Table;
    private final transient HoldsCancelLogTableModel m_Model;
    /**
     * Gateway for every hold operation and patron check made from this panel.
     */
    private final transient HoldUndeletionCallback m_HoldUndeletionCallback;
    /**
     * Columns swapped by toggleColumn when doClose restores the barcode view.
     */
    private transient BasicTableColumn m_CallNumCol;
    private transient BasicTableColumn m_BarcodeCol;
    private transient boolean m_bBarcodeShowing;

    /**
     * Static, so every row formatter reads the format set by the most recently constructed panel.
     */
    protected static String getDateFormat() {
        return m_DateFormat;
    }

    private transient boolean m_bPacked = false;
    private transient JButton m_PlaceAtQueueEndButton;
    private transient JButton m_InsertByOriginalDateButton;
    private transient JButton m_PrintButton;
    private transient JButton m_OkayButton;
    /**
     * Set in pack and cleared by doClose.
     */
    private transient iiidialog m_Dialog;
    private final transient Frame m_Parent;
    private final transient Dimension m_PreferredSize;
    private final transient JLabel m_HoldsCancelledLabel;
    /**
     * Assigned by each constructor call. The value is shared by all instances of this panel.
     */
    private static String m_DateFormat;

    private iiimenuitem m_menuAddHolds;

    /**
     * Only stores state and loads the model. The Swing components are built later, in pack.
     */
    public HoldsCancelLogPanel(Frame parent, Dimension preferredSize, String sLabel, Hashtable holdsCancelLog, HoldUndeletionCallback holdUndeletionCallback) {
        // Date format from the environment, with a default.
        envvariables envvar = new envvariables();
        String date_format = envvar.getDateFmt();
        // Falls back to the built-in format key when the environment gives none.
        m_DateFormat =  ( date_format == null ? "mdymo-dy-yr" : date_format );

        m_Model = new HoldsCancelLogTableModel(holdsCancelLog);
        m_HoldUndeletionCallback=holdUndeletionCallback;
        m_Parent = parent;
        m_PreferredSize = preferredSize;
        m_HoldsCancelledLabel = new JLabel(m_String.format("Holds cancelled for %0", sLabel));
    }

    /**
     * Routes the four buttons. Both placement buttons share doUndeleteHold and differ only in
     * whether the original placed date is sent.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource().equals(m_PlaceAtQueueEndButton)) {
            doUndeleteHold(false);
        }
        else if (e.getSource().equals(m_InsertByOriginalDateButton)) {
            doUndeleteHold(true);
        }
        else if (e.getSource().equals(m_PrintButton)) {
            // Prints on the receipt printer, which calls back into addPrintData for the content.
            milprinter.getReceiptPrinter().print(new PrintDoc(this));
        }
        else if (e.getSource().equals(m_OkayButton)) {
            doClose();
        }
    }

    /**
     * Emits the header label, the current date, a vector of visible column names and then one
     * vector of visible cell strings per row. Skipping hidden columns in both the names and the
     * rows keeps them aligned, giving nine columns each.
     */
    @Override
    public void addPrintData(List prtData) {
        // Header: label and current date.
        prtData.add(m_HoldsCancelledLabel.getText());
        // Uses the local machine's current time in Date.toString form, not the configured date
        // format.
        prtData.add( new Date().toString() );

        Vector<String> columnNames = new Vector<String>( TABLE_COLUMN.m_eTcAry.length );

        for ( TABLE_COLUMN e : TABLE_COLUMN.m_eTcAry ) {
           if ( ! e.isColumnHidden() ) {
              columnNames.addElement( e.columnName() );
           }
        }

        prtData.add(columnNames);

        final int rows = m_Model.getRowCount();

        for (int row = 0; row < rows; row++) {

           Vector<Object> rowData = new Vector<Object>( TABLE_COLUMN.m_eTcAry.length );

           for ( TABLE_COLUMN e : TABLE_COLUMN.m_eTcAry ) {
              if ( ! e.isColumnHidden() ) {
                 // Calls toString on each visible cell, so each printed cell has to be non-null.
                 rowData.addElement(m_Model.getValueAt(row, e.ordinal()).toString() );
              }
           }
           prtData.add(rowData);
        }
    }

    /**
     * For each selected row, this resubmits the hold with its stored record id, pickup location,
     * location limit and note. The placed date goes to insertWithDate only when useOriginalDate is
     * true. Each reply is written into that row's Result cell, and a warning appears once if any
     * reply differs from HOLD_PLACED. The callback is refreshed at the end in every case, unless
     * authorization stops the method first.
     */
    public void doUndeleteHold(boolean useOriginalDate) {

       // Returns without placing anything when getAuthorization(45, this) yields null.
       if ( user.getCurrentUser().getAuthorization(45, this) == null ) {
          return;
       }

       //Only display MilMsgBox dialog if there is at least 1 failed hold.
       boolean isDoDialog = false;
       // Indices are captured before the loop, so deselecting rows inside the loop does not change
       // which rows are processed.
       int[] indices = m_Table.getSelectedRows();
       for (int i = 0; i < indices.length; i++) {
           int row = indices[i];
           System.out.println("" + row + " " + m_Model.getValueAt(row, 0) + " useOriginalDate=" + useOriginalDate);

           // The placed timestamp's toString is sent only when inserting by original date.
           // Otherwise an empty string is sent.
           String dateToInsertAt = useOriginalDate ? getModelRawPlacedDate(row).toString() : "";

           boolean bEoPagelist = EOFactory.getEOBoolean("pagelist", false);
           RecordID recID = RecordID.getRecordID(getModelValue(row, TABLE_COLUMN.HIDDEN_RECORD_ID));
           // Sends "all locs" only when the pagelist option is on and the record id is a volume or
           // bib record. Otherwise the string is empty.
           String sSelectedLocations = (bEoPagelist
                   && (recID.getRecordType() == RecordType.VOLUME || recID.getRecordType() == RecordType.BIB) ? "all locs" : "");
           // The staff-note argument gets getNewNote, and the recall patron and fill info are sent
           // empty.
           String res = m_HoldUndeletionCallback.resubmitHold(
                 getModelValue(row, TABLE_COLUMN.HIDDEN_RECORD_ID),
                 getModelValue(row, TABLE_COLUMN.HIDDEN_PICKUP_LOCATION),
                 getValidNotWantedBefore(getModelValue(row, TABLE_COLUMN.HIDDEN_NOT_NEEDED_BEFORE)),
                 "", // recall patron
                 getModelValue(row, TABLE_COLUMN.HIDDEN_LIMIT2LOC),
                 getNewNote(row),
                 "1", // hold quantity,
                 sSelectedLocations, // selected locations
                 "", // fill info
                 false, // bSendNotice,
                 false, // bMakePublic,
                 dateToInsertAt
           );
           // Latches to true at the first reply other than HOLD_PLACED and stays true for the rest
           // of the loop.
           isDoDialog = isDoDialog || ( ! res.equals( milholdspanel.HOLD_PLACED ) );
           // Stores the reply text through the model's column 9 path, which fires a change event
           // for that cell.
           m_Model.setValueAtActualCell(res, row, TABLE_COLUMN.RESULT.ordinal());

           // Deselecting and painting immediately shows progress row by row while the loop is
           // still running on the UI thread.
           m_Table.removeRowSelectionInterval(row, row);
           this.paintImmediately(getVisibleRect());
       }//END for int i;

       if (isDoDialog) {
           milmsgbox mb = new milmsgbox(m_String.getString("Message"), milmsgbox.WARNING_DIALOG);
           mb.addMessage(m_String.getString("Some holds could not be placed. See the table for details"));
           mb.showDialog(this);
       }

       m_HoldUndeletionCallback.refreshAfterChanges();
    }

    /**
     * Reads a model cell as text.
     */
    private String getModelValue(int row, TABLE_COLUMN table_column) {
        return m_Model.getValueAt(row, table_column.ordinal()).toString();
    }

    private MilDenseTimestamp getModelRawPlacedDate(int row)
    {
        return m_Model.getRawPlacedDate(row);
    }

    /**
     * Keeps the not-needed-before date only if it parses and is not earlier than the server's
     * date. For example, a date in the past yields an empty string, so the new hold carries no
     * stale restriction.
     */
    private String getValidNotWantedBefore(String notWantedBefore) {
        Calendar notWatedBeforeCalendar = MilDenseTimestamp.milDenseTimestampToCalendar(notWantedBefore);
        if (notWatedBeforeCalendar!=null && notWatedBeforeCalendar.compareTo(datefield.getDateFromServer())>=0)
            return notWantedBefore;
        else
            return "";
    }

    /**
     * Reuses the stored note when it has text. Otherwise it builds "Originally placed <date>" from
     * the formatted placed-date cell, so the note records when the cancelled hold was first
     * placed.
     */
    private String getNewNote(int row) {
        String oldNote=m_Model.getValueAt(row,TABLE_COLUMN.HIDDEN_NOTE.ordinal()).toString();
        if (oldNote==null || oldNote.trim().isEmpty()) {
            String origDate = m_Model.getValueAt(row, TABLE_COLUMN.DATE_PLACED.ordinal()).toString();
            return m_String.format("Originally placed %0", origDate);
        } else {
            return oldNote;
        }
    }

    /**
     * Unhooks the button listeners, puts the barcode column back if it was toggled and resets the
     * weights to the enum defaults. It then hides and empties the dialog. The null checks let
     * doClose run even when pack never did.
     */
    public void doClose() {
        if (m_PlaceAtQueueEndButton != null) {
            m_PlaceAtQueueEndButton.removeActionListener(this);
        }
        if (m_InsertByOriginalDateButton != null) {
            m_InsertByOriginalDateButton.removeActionListener(this);
        }
        if (m_PrintButton != null) {
            m_PrintButton.removeActionListener(this);
        }
        if (m_OkayButton != null) {
            m_OkayButton.removeActionListener(this);
        }

        // Swaps the columns back so that the next display starts from the default layout.
        if (m_bBarcodeShowing) {
            toggleColumn(m_BarcodeCol, m_CallNumCol, TABLE_COLUMN.BARCODE.ordinal()-1);
            m_bBarcodeShowing = false;
        }

        // Writes the default weights back, overwriting any column widths the user changed in this
        // session.
        float[] weights = m_Model.getDefaultColumnWeights();
        if (weights != null) {
            m_Model.updateColumnWeights(weights);
        }

        // Dropping the dialog reference releases its components once it is hidden.
        if (m_Dialog != null) {
            m_Dialog.setVisible(false);
            m_Dialog.removeAll();
            m_Dialog = null;
        }
    }

    public int getCount() {
        return m_Model.getRowCount();
    }

    public HoldsCancelLogTableModel getM_Model()
    {
        return m_Model;
    }

    public boolean isMySQLConnectionOkay()
    {
        return m_Model.isMySQLConnectionOkay();
    }

    /**
     * Runs once. The m_bPacked flag makes repeat calls return at once, so the table, buttons and
     * dialog are never built twice.
     */
    public void pack() {
        if (m_bPacked) {
            return;
        }
        m_bPacked = true;
        setLayout(new BorderLayout());
        add(m_HoldsCancelledLabel, BorderLayout.NORTH);

        // Create the JTable, add it to a JScrollPanel and add it to this.
        m_Table = new BasicTable(m_Model) {
            // Points the table at the "IIIBasicTableUI" UI delegate key.
            public String getUIClassID() {
                return "IIIBasicTableUI";
            }
        };
        m_Table.setJToolTip(true);
        m_Table.setRowHeightResizable(false);

        JScrollPane jsp = new JScrollPane(m_Table);
        // Matches the Number class that NUM reports, so the # column uses this renderer.
        m_Table.setDefaultRenderer(Number.class, new NumberRenderer());
        // Allows any set of rows to be selected for batch placement, while clicks select whole
        // rows only.
        m_Table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        m_Table.setColumnSelectionAllowed(false);
        add(jsp, BorderLayout.CENTER);

        // Create the buttons
        JPanel buttonPanel = new JPanel();
        // The ampersand in each button label passes through computil.getJButton.
        m_PlaceAtQueueEndButton = computil.getJButton("P&lace Title Hold at Queue End", 0.0f);
        m_PlaceAtQueueEndButton.addActionListener(this);
        m_InsertByOriginalDateButton = computil.getJButton("&Insert Title Hold by Original Placed Date", 0.0f);
        m_InsertByOriginalDateButton.addActionListener(this);
        m_PrintButton = computil.getJButton("Print", 0.0f);
        m_PrintButton.addActionListener(this);
        m_OkayButton = computil.getJButton("&OK", 0.0f);
        m_OkayButton.addActionListener(this);
        buttonPanel.add(m_PlaceAtQueueEndButton);
        buttonPanel.add(m_InsertByOriginalDateButton);
        buttonPanel.add(m_PrintButton);
        buttonPanel.add(m_OkayButton);
        add(buttonPanel, BorderLayout.SOUTH);

        setPreferredSize(m_PreferredSize);
        m_Dialog = new iiidialog(m_Parent);
        m_Dialog.setTitle(m_String.getString("Cancelled Holds"));
        // Enter in the dialog triggers OK, which closes it.
        m_Dialog.getRootPane().setDefaultButton(m_OkayButton);
        m_Dialog.setWorkPanel(this);

        m_Dialog.pack();

        // Needs m_Table to exist, so it must run after the table is created above.
        initPopupMenu();
    }

    /**
     * Builds the popup menu only once, with Copy and Add Holds attached to the table. This panel
     * listens both for its actions and for its visibility.
     */
    private void initPopupMenu()
    {
        if (m_PopupMenu == null)
        {
            m_PopupMenu = new iiipopupmenu();
            m_CopyTableCell = new iiimenuitem(m_String.getString("Copy"), popupevent.COPY_TABLE_CELL);
            m_PopupMenu.addMenuItem(m_CopyTableCell);
            m_PopupMenu.addSeparator();
            // The id 75 given here is the case that popupAction switches on.
            m_menuAddHolds = new iiimenuitem(m_String.getString("Add Holds"), 75);
            m_PopupMenu.addMenuItem(m_menuAddHolds);
            m_PopupMenu.addPopupComponent(m_Table);
            m_PopupMenu.addPopupListener(this);
            m_PopupMenu.addPopupMenuListener(this);
        }
    }

    /**
     * On the web skin, it prepares the Copy item with the value of the cell under the popup point
     * before the menu shows.
     */
    public void popupMenuWillBecomeVisible(final PopupMenuEvent e)
    {
        Point p = m_PopupMenu.getPointInvokedAt();
        if (AppContext.isWebSkin())
            AppContext.makeClipboardCopier(m_CopyTableCell,
                m_Table.getValueAt(m_Table.rowAtPoint(p), m_Table.columnAtPoint(p)));
    }

    public void popupMenuWillBecomeInvisible(final PopupMenuEvent e)
    {
        // Do nothing
    }

    public void popupMenuCanceled(final PopupMenuEvent e)
    {
        // Do nothing
    }

    /**
     * Both menu actions use the table cell at the point where the popup was opened, not the
     * current selection.
     */
    public void popupAction(final popupevent e)
    {
        switch (e.getID())
        {
            case popupevent.COPY_TABLE_CELL: // Copy
            {
               Point p = m_PopupMenu.getPointInvokedAt();
               m_Table.copyValueAt(m_Table.rowAtPoint(p), m_Table.columnAtPoint(p), true);
               break;
            }
            // Checks the patron first. A block stops with a message, and if the patron cannot
            // place one hold the action stops quietly. Otherwise it fires event 701 with that
            // row's hidden record id.
            case 75: { // Add Holds
               Point p = m_PopupMenu.getPointInvokedAt();

               // Stops here when the block was not overridden, before any event is sent.
               if ( m_HoldUndeletionCallback.isPatronBlocked() ) {
                  milmsgbox dlg = new milmsgbox();
                  dlg.addMessage( m_String.getString(
                     "Could not place hold because the patron block was not overridden." ) );
                  dlg.showDialog( this );
                  break;
               }

               if ( ! m_HoldUndeletionCallback.canPatronPlaceOneHold() ) {
                   break;
               }

               m_HoldUndeletionCallback.fireMilcircEvent(
                  new milcircevent (
                     m_Dialog,
                     701,
                     m_Model.getValueAt(
                        m_Table.rowAtPoint(p),
                        TABLE_COLUMN.HIDDEN_RECORD_ID.ordinal()
                     )
                  )
               );
               break;
            }

            default:
               break;
        }
    }

    /**
     * Builds the panel on first use, then shows the dialog.
     */
    public void showDialog() {
        if (!m_bPacked) {
            startPanel();
        }
        m_Dialog.setVisible(true);
    }

    /**
     * Replaces startCol with toggleCol and moves the new column from the end to selCol. Nothing
     * happens when either column is null.
     */
    private void toggleColumn(TableColumn startCol, TableColumn toggleCol, int selCol) {
        if (startCol == null || toggleCol == null) {
            return;
        }
        TableColumnModel tcm = m_Table.getColumnModel();
        tcm.removeColumn(startCol);
        tcm.addColumn(toggleCol);
        // addColumn appends at the end, so the move takes the last index to the requested
        // position.
        tcm.moveColumn(tcm.getColumnCount()-1, selCol);
        m_Table.sizeColumnsToFit(-1);   // Causes scaling to make sure columns are correct.
    }

    /**
     * Accepts "true", "Y" and "T" in any letter case. Anything else, including null or "yes",
     * gives false.
     */
    static boolean str2bool( String s )
    {
       return "true".equalsIgnoreCase( s ) || "Y".equalsIgnoreCase( s ) ||
          "T".equalsIgnoreCase( s );
    }


    /**
     * Operations the panel needs from its host. resubmitHold returns a result string compared with
     * HOLD_PLACED, refreshAfterChanges runs after each batch, and the remaining methods support
     * the Add Holds popup action.
     */
    public interface HoldUndeletionCallback {
        public String resubmitHold(String recordID, String pickupAt, String notWantedBefore,String recallPatron, String notePublic, String noteStaff,
                String quantity, String selectedLocations, String fillInfo, boolean bSendNotice, boolean bMakePublic, String insertWithDate);
        public void refreshAfterChanges();
        public void fireMilcircEvent(milcircevent event);
        public boolean isPatronBlocked();
        public boolean canPatronPlaceOneHold();
    }

}
