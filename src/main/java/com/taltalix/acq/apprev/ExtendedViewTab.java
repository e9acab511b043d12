/*
 * Shows an extended report of the approval entries as a table and prints it. updateRecnumList
 * turns the entries' record numbers into strings, and the inner model sends them to the server
 * through apprevExpandedView to get headers and rows. pack must run before the table exists, and
 * until then addPrintData adds nothing. Double-clicking a cell in the order record column opens
 * that order in a ShowRecord dialog. Model column 0 is a row counter, so model column col reads
 * array index col-1 of a server row.
 */
package com.taltalix.acq.apprev;

import com.taltalix.BasicTable;
import com.taltalix.BasicTableModel;
import com.taltalix.ShowRecord;
import com.taltalix.iiipanel;
import com.taltalix.milpayprotocol;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.print.PrintDoc;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JScrollPane;

/**
 *  Class ExtendedViewTab
 *          Class for viewing the report for the extended invoice view
 */
public class ExtendedViewTab extends iiipanel implements milprintable {

    private BasicTable  m_table;
    private ExtendedViewModel  m_model;
    /**
     * Holds the record numbers as decimal strings, which update sends to the server.
     */
    private List  m_recNums=new ArrayList();

  public ExtendedViewTab() {
        // Only the model is built here. The table is created by pack.
        m_model = new ExtendedViewModel();
  }
  public void pack() {
        // pack clears the panel and builds a new table on the same model, so calling it again
        // replaces the old table.
        removeAll();

        setLayout(new BorderLayout());
        m_table = new BasicTable(m_model);


        m_table.addMouseListener(new MouseAdapter() {
                        public void mousePressed(MouseEvent e) {
                            // The browse opens only on a double-click while the selected column is
                            // the order record column.
                            if(e.getClickCount()==2
                                && ((m_table.getSelectedColumn()==m_model.getRecnumCol()))
                            )
                                doBrowseOrder();

                        }
                    } );

        JScrollPane sp = new JScrollPane(m_table);
        add(sp,BorderLayout.CENTER);
  }
  private void  doBrowseOrder()
  {
        int  row = m_table.getSelectedRow();

        if ( row < 0 || row >= m_table.getRowCount() )
            return;

        // A negative result means the row has no usable order number, so nothing is opened.
        int recnum = m_model.getRecnum(row);
        if ( recnum < 0 )
            return;
        RecordID   recid = new RecordID(RecordType.ORDER,recnum);

        WorkRec rec = WorkRec.getRecord(this, recid, WorkRec.Op.READ);

        if ( rec != null )
        {
            // A record with no data is passed to the dialog as null, so the dialog still opens. A
            // loaded record is closed once the dialog returns.
            if (!RecordUtils.hasData(rec)) rec = null;
            else
                rec.load();
        }
        ShowRecord sr = new ShowRecord();
        sr.setSearchString("");
        sr.showDialog(this,rec,milstring.getInstance().getString("Browse Order Record -- Accept/Reject "));

        sr = null;

        if ( rec != null ) rec.close();
  }
  public void addPrintData(List prtData)
  {
    if ( m_table == null ) return;

    int rowCount = m_table.getRowCount();
    int colCount = m_table.getColumnCount();

    Vector  v = new Vector(colCount);
    for ( int col = 0; col < colCount; col++ )
    {
        v.add(m_table.getColumnName(col));
    }
    prtData.add(v);

    for ( int row = 0; row < rowCount; row++ )
    {
        v = new Vector(colCount);
        for ( int col = 0; col < colCount; col++ )
        {
            v.add(m_table.getValueAt(row,col).toString());
        }
        prtData.add(v);
    }

  }
  public void doPrint()
  {
    milprinter printer = milprinter.getStandardPrinter();
    printer.setParent(this);
    if ( !printer.select(true,true) )
        return;

    printer.print(new PrintDoc(this));

  }
  public void updateRecnumList(List approvalEntries){
        m_recNums.clear();
        int leng = approvalEntries.size();
        for(int i=0;i<leng;i++){
            // For example, entries with record numbers 1234 and -2 give the strings "1234" and
            // "-2".
            m_recNums.add(""+((ApprovalEntry)approvalEntries.get(i)).getRecordNumber());
        }
        m_model.update();            //go get the entries
        m_model.fireTableDataChanged();            //notify the listeners
  }
protected class ExtendedViewModel extends BasicTableModel{
        private List  m_entries;
        private List  m_header;
        private boolean   m_bLoaded;
        private int  m_recnumColumn;
        private int  m_bibRecnumCol;

        /**
         * Cells in a server row are separated by the \002 control character.
         */
        private static final String CONTENT_DELIMITER = ""+('\002');
        void  update(){
                // m_bLoaded is set only when both the headers and the rows are present. Until then
                // the model reports no rows and no columns.
                Map resp = milpayprotocol.getInstance().apprevExpandedView(m_recNums,"milapprev");
                m_header = (List)resp.get("column_headers");
                m_recnumColumn = determineRecnumColumn();
                m_bibRecnumCol = determineBibRecnumColumn();
                m_entries = parseEntries((List)resp.get("table_data"));
                if(m_header != null && m_entries!=null)
                        m_bLoaded = true;

        }
        /**
         * Model columns are one more than header indexes, so "order record" as the third header
         * gives column 3. The column defaults to 1 when the header is absent.
         */
        private int   determineRecnumColumn(){
                if(m_header == null)
                        return 1;
                int leng = m_header.size();
                for(int i=0;i<leng;i++){
                        if("order record".equals(m_header.get(i)))
                                return i+1;
                }
                return 1;
        }

        private int   determineBibRecnumColumn(){
                if(m_header == null)
                        return 2;
                int leng = m_header.size();
                for(int i=0;i<leng;i++){
                        if("bib record".equals(m_header.get(i)))
                                return i+1;
                }
                // When no "bib record" header exists, column 2 is assumed.
                return 2;
        }

        protected  int  getRecnumCol(){return m_recnumColumn;}
        private List parseEntries(List data){
                if(data == null)
                        return null;
                List  entries = new ArrayList();
                int leng = data.size();
                String strs[];
                for(int i=0;i<leng;i++){
                        List  onerow = new ArrayList();
                        String  str = (String)data.get(i);
                        // String.split drops trailing empty cells, so a row can be shorter than
                        // the headers. getActualValueAt shows an empty string past its end.
                        strs = str.split(CONTENT_DELIMITER);
                        entries.add(strs);
                }
                return entries;
        }

        protected int  getRecnum(int row){
                String onerow[] = (String [])m_entries.get(row);
                // Returns -1 when the row is too short or the cell is empty. Otherwise the first
                // character is dropped and the rest is parsed, so one leading letter followed by
                // 1234567 gives 1234567.
                if(onerow.length < m_recnumColumn)
                        return -1;
                String  recnum = onerow[m_recnumColumn-1];
                if(recnum.length() == 0)
                        return -1;
                return Integer.parseInt(recnum.substring(1));

        }

        @Override
        public int getActualRowCount() {
                if(m_bLoaded && m_entries!=null)
                        return m_entries.size();
                return 0;
        }

        @Override
        public Object getActualValueAt(int row, int col) {
                if(m_bLoaded && m_entries != null){
                        if(row<0||row > m_entries.size() || col<0||col>m_header.size())
                                return "";
                        // Column 0 shows the 1-based row number, so row 0 shows "1".
                        if(col == 0)
                                return ""+(row+1);
                        String onerow[] = (String [])m_entries.get(row);
                        if(onerow.length == 0 || col> onerow.length)
                                return "";
                        // The order and bib record cells are turned into record names through
                        // RecordID.Utils.createID. Other cells are shown exactly as received.
                        if(col==m_recnumColumn){
                                return (RecordID.Utils.createID(null,onerow[col-1]
                                        ,false,false)).getName();
                        }
                        else if(col==m_bibRecnumCol){
                                return (RecordID.Utils.createID(null,onerow[col-1]
                                        ,false,false)).getName();
                        }
                        else
                                return onerow[col-1];
                }
                return "";
        }

        @Override
        public int getColumnCount() {
                // Adds one column ahead of the headers for the row number.
                if(m_header != null && m_bLoaded)
                        return m_header.size()+1;
                else
                        return 0;
        }

        @Override
        public String getColumnName(int col) {
               if(col == 0)
                       return "#";
               return milstring.getInstance().getString((String)m_header.get(col-1));
        }
        @Override
        public float getColumnWeight(int column){
                // The row-number column gets weight 0.065 and each data column 0.3, keeping the
                // counter narrow.
                if(column == 0)
                        return .065f;
                return .3f;
        }
  };

}
