/*
 * Shows one table row per record ID, with an editable column holding the text of that item's
 * label. The labels come back from milstdprotocol as one flat list of lines; labelsToHashtable
 * cuts that list into blocks of a fixed height and stores each block in m_hLabel under its
 * RecordID. When printing, hashtableToLabels reverses this: it wraps each stored label to a fixed
 * width and pads or trims it back to the same height, so the list sent back to the server has the
 * layout it produced.
 */
package com.taltalix;

import com.taltalix.print.PrintDoc;
import com.taltalix.print.Printer;
import com.taltalix.print.ServerPrintDoc;
import com.taltalix.print.SimplePrintable;
import com.taltalix.record.BibRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.WorkRec;

import java.awt.Component;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.print.Doc;

public class EditMonoLabelsTableModel
                extends BasicTableModel
{
    public static final String VERSION        =
        "150%A% %G% %U%";

    public static final int INDEX_COL         = 0;
    public static final int RECORDNUM_COL     = INDEX_COL + 1;
    public static final int LABEL_COL         = RECORDNUM_COL + 1;
    public static final int MAX_COLUMNS       = LABEL_COL + 1;



    /**
     * Holds the rows, and is the caller's own vector, so items that recIDsToLabels removes also
     * disappear from that vector.
     */
    private Vector m_vItems;        /* Vector of RecordIDs */
    private String m_sFormat;
    private Vector m_vBadItems;
    /**
     * Stays null when the constructor gets no items; then the row count is zero, so no lookup
     * reaches it.
     */
    private Hashtable m_hLabel;     /* key: RecordID -> value: String */

    private LabelParams  m_LabelParams;



    public EditMonoLabelsTableModel ( Vector vItems, LabelParams labelParams )
    {
        m_vItems = vItems;	        /* Vector of RecordIDs */

        m_LabelParams = labelParams;
        m_sFormat = labelParams.getName();

        // With no items the server is not called at all.
        if ( vItems.size() < 1 )
            return;

        recIDsToLabels ( vItems,
                         m_LabelParams.getName() );
    }	/* EditMonoLabelsTableModel */



    public EditMonoLabelsTableModel ( BibRecord bRec, 
				      Vector vItems, 
				      LabelParams labelParams )
    {
        m_vItems = vItems;	        /* Vector of RecordIDs */

        m_LabelParams = labelParams;
        m_sFormat = labelParams.getName();

        if ( vItems.size() < 1 )
            return;

        itemsToLabels ( bRec,
			vItems,
                        m_LabelParams.getName() );
    }	/* EditMonoLabelsTableModel */



    /**
     * Asks the server for labels for each record ID, then takes out of vRecIDs every item it
     * reports as bad before the label lines are split up, so that the row count matches the number
     * of label blocks returned.
     */
    private void recIDsToLabels ( Vector vRecIDs,
                                  String sFormat )
    {
        Hashtable  ht;
        Vector vBadItems;
        Vector vLabels;
        RecordID badItem;

        ht = milstdprotocol.batlabEditLabels ( vRecIDs,
                                               m_sFormat );

        m_vBadItems = new Vector();
        vBadItems = (Vector) ( ht.get ("baditems") );
        for ( int i = 0; i < vBadItems.size(); ++i )
        {
            String sBadItem = (String) ( vBadItems.elementAt(i)) ;
            badItem = ( RecordID.getRecordID ( sBadItem ) );
            m_vBadItems.addElement ( badItem );
            // Only the first matching entry is removed, because of the break, so a record ID
            // listed twice keeps one row.
            for ( int j = 0; j < vRecIDs.size(); ++j )
            {
                if ( badItem.equals ( (RecordID) vRecIDs.elementAt(j) ) )
                {
                    vRecIDs.removeElementAt(j);
                    break;
                }
            }
        }

        vLabels = (Vector)( ht.get ("labels") );

        labelsToHashtable ( vLabels );

    }



    /**
     * Builds labels for item records that belong to one bibliographic record; no bad-item list is
     * handled on this path.
     */
    private void itemsToLabels ( BibRecord bRec,
				 Vector    vItemRecs,
                                 String    sFormat )
    {
        Vector vLabels;

        vLabels = milstdprotocol.editMonoLabels ( bRec,
                                                  vItemRecs, 
						  sFormat );

        labelsToHashtable ( vLabels );
    }



    private void labelsToHashtable ( Vector vLabels )
    {
        String sSegment;
        String sOneLabel;

	// An empty table means every label lookup returns null instead of throwing.
	if (vLabels == null) { // to ensure null is returned for an item
	    m_hLabel = new Hashtable();
	    return;
	}

        int nHeight = m_LabelParams.getMaxLines() +
                      m_LabelParams.getNullLines();

        m_hLabel = new Hashtable();
        for ( int i = 0; i < m_vItems.size(); ++i )
        {
            sOneLabel = "";
            for ( int j = i * nHeight;
                  j < (i + 1) * nHeight && j < vLabels.size();
                  ++j )
            {
                sSegment = ( (String) ( vLabels.elementAt(j) ) );
                sOneLabel += sSegment + "\n";
            }
            m_hLabel.put ( m_vItems.elementAt(i),
                           sOneLabel );
        }
    }



    /**
     * The label printer is shared, so its parent is saved and put back on every exit path,
     * including cancel and failure.
     */
    public void print ( Component parent )
    {
	milprinter labelPrinter = milprinter.getLabelPrinter();
	Component savedParent = labelPrinter.getParent();
	labelPrinter.setParent ( parent );

        Doc source = null;
	
	// The server-formatted document is used when the server formats labels or the format is
	// "sheet"; otherwise source stays null and is built later from the server's reply.
	if (monolabel.printServerFormattedLabels() 
		|| "sheet".equals(m_LabelParams.getName())) {
	    source = new ServerPrintDoc();
	}

	Printer p = labelPrinter.getPrinter();
        // The user is asked to choose a printer only when none is set or it is local; declining
        // leaves the method without contacting the server.
        if ((p == null 
            || p.isLocal()) 
            && !labelPrinter.selectForDocument( source, true, false)) {
	    labelPrinter.setParent ( savedParent );
	    // canceled
	    return;
        }

	Vector  vItemsToPrint = hashtableToLabels();

	Map response = milstdprotocol.batlabPrintEditLabels ( vItemsToPrint,
							       m_LabelParams.getName() );
	String status = (String)response.get("status");
	// A missing status counts as failure, just like any value other than "ok".
	if (status == null || ! status.equals("ok")) {
	    milmsgbox dlg = new milmsgbox ("WARNING: Failed to initialize printing" );
	    String message = (String)response.get("message");
	    if (message == null) {
		message = milstring.getInstance().getString("Unknown error.");
	    }
	    dlg.addMessage(message);
	    dlg.showDialog( parent );

	    labelPrinter.setParent ( savedParent );
	    return;   // failed to initialize printing
	}

	// Local printing happens only here; for a printer that is not local, nothing more is done
	// after the server call.
	if (labelPrinter.isLocalPrinter()) {
	    if (source == null) { // pre-formatted, not using ServerPrintDoc
		List labels = (List) response.get("labels");
		if (labels != null) {
		    // Each label becomes one single-element row for SimplePrintable.
		    Vector[] data = new Vector[labels.size()];
		    for (int i = 0; i < data.length; i++) {
			data[i] = new Vector(1);
			data[i].add(labels.get(i));
		    }
		    PrintDoc labelDoc = new PrintDoc(new SimplePrintable(null, data));
		    labelDoc.setPageNumbering(false);
		    labelDoc.useSectionSeparator(false);
		    source = labelDoc;
		}
	    }
	    if (source != null) { // print Document
		labelPrinter.print(source);
	    }
	}

        labelPrinter.setParent ( savedParent );
        
    }



    /**
     * Flattens the labels into exactly nHeight lines per item, in row order. nWidth is spine, gap
     * and label columns plus 2. StringTokenizer skips empty tokens, so blank lines the user typed
     * are dropped before padding.
     */
    private Vector hashtableToLabels()
    {
        String sSegment;
        String sOneLabel;

        Vector vLabels = new Vector();
        int nHeight = m_LabelParams.getMaxLines() +
                      m_LabelParams.getNullLines();
        int nWidth = m_LabelParams.getSpineCols() +
                     m_LabelParams.getGapCols() +
                     m_LabelParams.getLabelCols() +
                     2;
        StringTokenizer st;
        for ( int i = 0; i < m_vItems.size(); ++i )
        {
            sOneLabel = ( (String) ( m_hLabel.get(m_vItems.elementAt(i)) ) );
            st = new StringTokenizer ( sOneLabel == null ? "" : sOneLabel, "\n" );

            while ( st.hasMoreTokens() )
            {
                // Splits long lines into chunks of nWidth characters: with nWidth 10, a
                // 23-character line gives chunks of 10, 10 and 3.
                for ( sSegment = st.nextToken();
                      sSegment.length() > nWidth;
                      sSegment = sSegment.substring ( nWidth ) )
                {
                    vLabels.addElement ( sSegment.substring ( 0,
                                                              nWidth ) );
                }

                vLabels.addElement ( sSegment );
            }

            // Pads this item's block with empty lines up to its end, (i+1)*nHeight.
            for ( int j = vLabels.size(); j < (i + 1) * nHeight; ++j )
            {
                vLabels.addElement ( "" );
            }

            // Drop lines beyond the label height
            for ( int j = vLabels.size() - 1;
                  j >= (i + 1) * nHeight;
                  --j )
            {
System.out.println ("remove element");
                vLabels.removeElementAt(j);
            }
        }

        return vLabels;
    }



    public RecordID getRecordID ( int row )
    {
        RecordID recId = ((RecordID) m_vItems.elementAt( row ));
        return recId;
    }



    public int getActualRowCount()
    {
        return m_vItems.size() ;
    }



    public int getColumnCount()
    {
        return MAX_COLUMNS;
    }



    public Object getActualValueAt(int row, int column)
    {
        switch(column)
        {
            case INDEX_COL:
                // Row numbers shown to the user start at 1.
                return new Integer ( row+1 );
            case RECORDNUM_COL:
                return m_vItems.elementAt(row);
	    case LABEL_COL:
                return ( (String) ( m_hLabel.get(m_vItems.elementAt(row)) ) );
            default:
                return "";
        }
    }



    /**
     * Only the label column is stored; the value is cast to String, and it replaces the label that
     * hashtableToLabels will send when printing.
     */
    public void setValueAtActualCell (  Object value, int row, int column )
    {
        if ( column == LABEL_COL ) {
            String sLabel;
            sLabel = (String) value;
            m_hLabel.put ( m_vItems.elementAt(row),
                           sLabel );
            System.out.println("Put label for " + m_vItems.elementAt(row) + ", label=" + sLabel );
        }
    }



    public boolean isCellEditable ( int row, int column )
    {
        return ( column == LABEL_COL );
    }



    public String getColumnName ( int i )
    {
        switch ( i )
        {
		        case INDEX_COL:
            return "";
            case RECORDNUM_COL:
                return milstring.getInstance().getString("Record");
            case LABEL_COL:
                return milstring.getInstance().getString("Label");
            default:
                return "";
        }
    }



    public Class getColumnClass ( int column )
    {
        switch(column)
        {
		        case INDEX_COL:
			    return Number.class;
            case RECORDNUM_COL:
                return WorkRec.class;
            case LABEL_COL:
                return String.class;
            default:
                return Object.class;
        }
    }



    /**
     * These are relative widths; the label column gets ten times the record column's share.
     */
    public float getColumnWeight ( int column )
    {
        switch(column)
        {
	        case INDEX_COL:
		    return 0.2f;
	        case RECORDNUM_COL:
                return .4f;
            case LABEL_COL:
                return 2f;
            default:
                return 0f;
        }
    }

    public String getLabelFormat() {
	return m_sFormat;
    }


}
