package com.taltalix.acq;

import com.taltalix.milmsgbox;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.print.BrowserPrintDoc;
import com.taltalix.print.attribute.JobCompletion;
import com.taltalix.print.attribute.PageSize;
import com.taltalix.printclaimtablemodel;

import java.awt.Container;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.attribute.Attribute;
import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.HashDocAttributeSet;

/**
 * Groups the model rows into blankets at construction time. doPrint then sends one document per
 * blanket, m_copies times.
 */
public class BlanketPOPrinting
{
    public BlanketPOPrinting(Container parentPanel, printclaimtablemodel model,
        boolean hasBlanketPO, int nCopies, java.util.Vector vEntries)
    {
        m_parentPanel       = parentPanel;
        m_model             = model;
        m_hasBlanketPO      = hasBlanketPO;
        m_copies            = nCopies;
        m_entries           = vEntries;
        m_BlanketPOList     = new BlanketPOList(m_hasBlanketPO);
        determineBlankets();
    }


    /**
     * Rows come from m_entries when it is non-null, otherwise from 0 up to getActualRowCount().
     * Both paths subtract the model offset; for example, with offset 100 the entry 105 reads model
     * row 5.
     */
    private void determineBlankets()
    {
        //We could be passing in selections made from a seledtion list
        //or browser counts in the model
        int cnt = m_entries != null ? m_entries.size()
                                : m_model.getActualRowCount();
        int  noneOrNullCount = 0;
        int offset = m_model.getOffset();
        for( int i = 0; i < cnt; i ++ ) {
            //This value needs to be reset of each pass through
            String blanket = "";
            //The row to retrieve from the model depends on if
            //we have selections in the Entries Vector
            int row = m_entries != null ?
                ((Integer)m_entries.get(i)).intValue() - offset : i - offset;
            // the column numbers below identify columns in the full
            // printclaimtablemodel, not in the printing jlist or the
            // posted jlist, which are subsets of it
            //There is no need to get this is we do not have Blanket PO's
            if (m_hasBlanketPO) {
                // Column 2 is the blanket number only when blanket POs are on. The PO and vendor
                // columns shift by one to match.
                blanket = (String)m_model.getValueAt(row, 2);
            }

            // Lower-casing and trimming let blanket numbers that differ only in case or outer
            // spaces group together.
            if(blanket != null && blanket.length() != 0)
                blanket = blanket.toLowerCase().trim();

            String poNum = (String)m_model.getValueAt(row, m_hasBlanketPO ?
                3 : 2);
            String vendor = (String)m_model.getValueAt(row,
                            m_hasBlanketPO ? 8 : 7);
            // Drops the first and last character, so "abcde" becomes "bcd". poNum must be non-null
            // and at least two characters long, or this throws.
            poNum = poNum.substring(1, poNum.length()-1);
            m_BlanketPOList.add(blanket, vendor, poNum);
        }
    }

    public BlanketPOList getBlankets()
    {
        return m_BlanketPOList;
    }

    /**
     * Set only in doPrint and never cleared.
     */
    public boolean hasErrorOccured()
    {
        return m_hasErrorOccured;
    }


    /**
     * A blanket whose data reports an error shows a dialog, sets the error flag and is skipped.
     * The remaining blankets still print.
     */
    public void doPrint(milprinter printer)
    {
        if( m_BlanketPOList.isEmpty())
            return;

        Iterator i = m_BlanketPOList.iterator();
        while( i.hasNext() ) {
            BlanketPO blanketPO = (BlanketPO)i.next();
            String blanketnum = blanketPO.getBlanketNum();
            ArrayList ponums = blanketPO.getPOList();
            BlanketPOData blanketData =
                new BlanketPOData(blanketnum, ponums);

            String errmesg = blanketData.getErrorMessage();

            if(errmesg != null)
            {
                milmsgbox m = new milmsgbox(milstring.getInstance().getString(
                    "Blanket Printing Error"), 0);
                m.addMessage(errmesg);
                m.showDialog(m_parentPanel);
                m_hasErrorOccured = true;
                continue;
            }

            BlanketPOPrintDoc bpDoc =
                new BlanketPOPrintDoc(blanketData);
            // Zero or negative m_copies prints nothing for this blanket.
            for(int j = 0; j < m_copies; j ++)
                printer.print(bpDoc);
        }
    }


    /**
     *
     * A class that implements a Doc for the print dialog
     *
     */
    class BlanketPOPrintDoc implements Doc, BrowserPrintDoc
    {

        public BlanketPOPrintDoc(BlanketPOData data)
        {
            m_data = data;
        }

        public DocFlavor getDocFlavor()
        {
            return DocFlavor.SERVICE_FORMATTED.PRINTABLE;
        }

        public DocAttributeSet getAttributes()
        {
            return new HashDocAttributeSet();
        }

        public Object getPrintData()
        {
            return m_data;
        }

        // not applicable
        public Reader getReaderForText()
        {
            return null;
        }

        // not applicable
        public InputStream getStreamForBytes()
        {
            return null;
        }

        /**
         * This is preformatted output so we don't return UnFormattedLine objects here.
         */
        public java.util.List<Object> createUnFormattedLines() throws IOException
        {
            return null;
        }

        /**
         * @see com.taltalix.print.BrowserPrintDoc
         */
        public java.util.List<String> createFormattedLines() throws IOException
        {
            // As written, getAttributes returns a new empty set, so ps is null here. The defaults
            // then apply: 0 characters per line and 60 lines per page.
            PageSize ps = (PageSize) getAttributes().get(PageSize.class);
            int charsPerLine = (ps != null ? ps.getCharsPerLine() : 0);
            final int linesPerPage = (ps != null ? ps.getLinesPerPage() : 60);

            List<String> lines = new ArrayList<String>();

            int pageIndex = 0;
            // a page status of 1 means the last page has been produced
            int pageStatus = 0;

            // Each pass asks m_data for one page, and the loop ends when it returns 1.
            while (pageStatus != 1)
            {
                // A null entry marks a page break before every page after the first.
                if (pageIndex > 0)
                    lines.add(null);  // add page break placeholder

                pageStatus = m_data.createFormattedLines(lines, pageIndex, charsPerLine, linesPerPage);


                // check for extra line created by page break
                if (pageStatus == 1 && pageIndex > 0)
                {
                    final int numLines = lines.size();
                    if (numLines > 0)
                    {
                        final int lastIndex = numLines - 1;
                        if (lines.get(lastIndex) == null)
                            lines.remove(lastIndex);
                    }
                }

                ++pageIndex;
            }

            // The final empty line is added only for FORM_FEED or FORM_FEED_AUTO_CUT. With the
            // empty attribute set above, it is not added.
            Attribute attr = getAttributes().get(JobCompletion.class);
            if (JobCompletion.FORM_FEED.equals(attr) || JobCompletion.FORM_FEED_AUTO_CUT.equals(attr))
                lines.add("");  // add form feed line

            return lines;
        }

        BlanketPOData m_data;
    }


    /**
     * Same value as BlanketPO.BLANKET_CONNECTOR.
     */
    protected static final String BLANKET_CONNECTOR = "\002";

    private Container m_parentPanel;
    private printclaimtablemodel m_model;
    private int m_copies;
    private Vector m_entries;
    private BlanketPOList m_BlanketPOList;
    private boolean m_hasBlanketPO;
    private boolean m_hasErrorOccured;

}
