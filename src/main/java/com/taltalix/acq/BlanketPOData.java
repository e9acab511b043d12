package com.taltalix.acq;

import com.taltalix.connect.money;
import com.taltalix.datefield;
import com.taltalix.milstdprotocol;
import com.taltalix.milstring;
import com.taltalix.print.PrintUtilities;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

public class BlanketPOData implements Printable {

    private String m_blanketnum;
    private String m_vendAcctNum;
    private List m_billTo;
    private List m_shipTo;
    private List m_vendAddr;
    private String m_libSan;
    private String m_planNum;
    private String m_vendMesg;
    private List m_ponums;
    private RecordID m_orderID;
    private pageTopLine m_topline;
    private String m_lastline;
    private int m_totalCopies;
    private money m_totalAmt;

    private static int[] SECTION3ENTRY_COLWIDTHS = {4, 10, 15, 33, 4, 8, 10};
    private static int getMinCharsPerLine() {
        int charsPerLine = 0;
        for (int i = 0; i < SECTION3ENTRY_COLWIDTHS.length; i ++) {
            charsPerLine += SECTION3ENTRY_COLWIDTHS[i] + 2;
        }
        return charsPerLine;
    }

    private final String m_horizontalLine = "--------------------------------------------------------------------------------------------------";
    private final String 	m_emptyLine = "";

    private List m_section1;
    private List m_section2;
    private List m_section3;

    private List m_lines;

    private Font m_font;
    private milstring m_string;

    private String m_errorMessage;

    private boolean m_isDataBuilt;


    public BlanketPOData(String blanketnum, ArrayList ponums) {
        m_font = PrintUtilities.getDefaultFont();
        m_string = milstring.getInstance();

        int conn_ind = blanketnum.indexOf("\u0002");
        if (conn_ind >= 0) {
            m_blanketnum = blanketnum.substring(0, conn_ind);
        } else {
            m_blanketnum = blanketnum;
        }
        m_ponums = ponums;

        String firstOrder = (String)ponums.get(0);
        m_orderID = new RecordID(RecordType.ORDER, Integer.parseInt(firstOrder));
        m_errorMessage = null;

        buildSections();
    }

    protected String getErrorMessage() {
        return m_errorMessage;
    }

    private void buildSections() {
        //  get blanket po data
        Map response = milstdprotocol.getBlanketPOData(m_orderID.getRecordNumber());
        System.out.println("response:\n" + response);

        m_vendAcctNum = (String)response.get("vendacctnum");
        m_topline = new pageTopLine(m_blanketnum, m_vendAcctNum != null ? m_vendAcctNum : "" );

        if ("error".equals(response.get("status"))) {
            m_errorMessage = (String)response.get("errmsg");
            if (m_errorMessage == null) {
                m_errorMessage = "error occured.";
            }
            return;
        }

        m_billTo = (List)response.get("bloc_address");
        m_shipTo = (List)response.get("rloc_address");
        m_vendAddr = (List)response.get("vendor_address");
        m_libSan = (String)response.get("libsan");
        m_planNum = (String)response.get("plannum");
        m_vendMesg = (String)response.get("vendmesg");
        if (m_vendMesg == null) m_vendMesg = "";

        buildSection1();
    }

    private void buildSection1() {
        m_section1 = new ArrayList();
        m_section1.add(m_horizontalLine);
        m_section1.add(m_emptyLine);

        String billtoStr = m_string.getString("Bill To") + ":";
        String shiptoStr = m_string.getString("Ship to") + ":";
        m_section1.add(padSpaces(billtoStr, 43) + shiptoStr);

        int bsize = m_billTo.size();
        int ssize = m_shipTo.size();
        int max = Math.max(bsize, ssize);
        for (int i = 0; i < max; i++) {
            String billto = null;
            if (bsize > 0 && i < bsize) {
                billto = (String)m_billTo.get(i);
            }
            if (billto == null) billto = "";
            String oneLine = padSpaces(billto, 43);

            String shipto = null;
            if (ssize > 0 && i < ssize) {
                shipto = (String)m_shipTo.get(i);
            }
            oneLine += (shipto != null ? shipto : "");

            m_section1.add(oneLine);
        }

        m_section1.add(m_emptyLine);
        m_section1.add(m_emptyLine);

        int vsize = m_vendAddr.size();
        max = Math.max(vsize, 2);
        for (int i = 0; i < max; i++) {
            String vendaddr = null;
            if (vsize > 0 && i < vsize) {
                vendaddr = (String)m_vendAddr.get(i);
            }
            if (vendaddr == null) vendaddr = "";
            String oneLine = padSpaces(vendaddr, 43);
            if (i == 0) {
                oneLine += m_string.getString("Library SAN")
                + ": " + (m_libSan != null ? m_libSan : "");
            } else if (i == 1) {
                oneLine += m_string.getString("Plan No")
                + ": " + (m_planNum != null ? m_planNum : "");
            }
            m_section1.add(oneLine);
        }
        m_section1.add(m_emptyLine);
    }

    private String padSpaces(String sIn, int leng) {
        int inLeng = sIn.length();
        if (inLeng == leng) return sIn;

        int numOfSpaces = leng - inLeng;
        StringBuffer sb = new StringBuffer(sIn);
        for (int i = 0; i < numOfSpaces; i ++) {
            sb.append(' ');
        }
        return sb.toString();
    }

    private void buildSection2(int pagewidth, FontMetrics fm) {
        m_section2 = new ArrayList();
        m_section2.add(m_horizontalLine);
        m_section2.add(m_string.getString("General Instructions") + ":");
        m_vendMesg = "    " + m_vendMesg;

        if (fm.stringWidth(m_vendMesg) > pagewidth) {
            // split the vendor message at a space so the first line fits
            int spaceInd = m_vendMesg.lastIndexOf(' ');
            String oneLine = m_vendMesg.substring(0, spaceInd);
            while (fm.stringWidth(oneLine) > pagewidth) {
                spaceInd = oneLine.lastIndexOf(' ');
                oneLine = oneLine.substring(0, spaceInd);
            }
            m_vendMesg = m_vendMesg.substring(spaceInd+1);
            m_section2.add(oneLine);
        }

        m_section2.add(m_vendMesg);
        m_section2.add(m_emptyLine);
    }

    private void buildSection2(int charsPerLine) {
        m_section2 = new ArrayList();
        m_section2.add(m_horizontalLine);
        m_section2.add(m_string.getString("General Instructions") + ":");
        m_vendMesg = "    " + m_vendMesg;

        if (m_vendMesg.length() > charsPerLine) {
            // split the vendor message at a space so the first line fits
            int spaceInd = m_vendMesg.lastIndexOf(' ');
            String oneLine = m_vendMesg.substring(0, spaceInd);
            while (oneLine.length() > charsPerLine) {
                spaceInd = oneLine.lastIndexOf(' ');
                oneLine = oneLine.substring(0, spaceInd);
            }
            m_vendMesg = m_vendMesg.substring(spaceInd+1);
            m_section2.add(oneLine);
        }

        m_section2.add(m_vendMesg);
        m_section2.add(m_emptyLine);
    }

    private Section3Entry printSection3Headers() {
        String item = milstring.getInstance().getString("Item");
        String ordernum = milstring.getInstance().getString("Order NO.");
        String isbn = milstring.getInstance().getString("ISBN");
        String title = milstring.getInstance().getString("Title/Description");
        String copies = milstring.getInstance().getString("Qty");
        String price = milstring.getInstance().getString("EPrice");
        String subtitle = milstring.getInstance().getString("Subtotal");
        return new Section3Entry(item, ordernum, isbn, title, copies, price, subtitle);
    }

    private List formatSection3EntryTitleColumn(Map response, StringBuffer ret_title, FontMetrics fm) {
        String title_desc = (String)response.get("title_desc");
        ArrayList list = null;

        int charWidth = fm.charWidth('A');
        int colLen = charWidth * SECTION3ENTRY_COLWIDTHS[3];

        if (fm.stringWidth(title_desc) > colLen) {
            // split title_desc into lines
            int ind = 15;
            int len = title_desc.length();
            for (; ind < len; ind++) {
                int substrLen = fm.stringWidth(title_desc.substring(0, ind+1));
                if (substrLen > colLen) {
                    break;
                }
            }
            String temp = title_desc.substring(0, ind);
            int spaceInd = temp.lastIndexOf(' ');
            temp = title_desc.substring(spaceInd+1);
            title_desc = title_desc.substring(0, spaceInd+1);

            list = new ArrayList();
            if (temp.length() > 0) {
                while (fm.stringWidth(temp) > colLen) {
                    ind = 15;
                    int len1 = temp.length();
                    for (; ind < len1; ind++) {
                        int substrLen = fm.stringWidth(temp.substring(0, ind+1));
                        if (substrLen > colLen) {
                            break;
                        }
                    }
                    String oneLine = temp.substring(0, ind);
                    spaceInd = oneLine.lastIndexOf(' ');
                    if (spaceInd < 0) spaceInd = ind - 1;
                    oneLine = temp.substring(0, spaceInd+1);
                    temp = temp.substring(spaceInd+1);
                    list.add(new Section3ExtraLine(oneLine));
                }

                if (temp.length() > 0)
                    list.add(new Section3ExtraLine(temp));
            }

        }

        ret_title.append(title_desc);
        return list;
    }

    private List formatSection3EntryTitleColumn(Map response, StringBuffer ret_title) {
        String title_desc = (String)response.get("title_desc");
        ArrayList list = null;

        int colLen = SECTION3ENTRY_COLWIDTHS[3];

        if (title_desc.length() > colLen) {
            // split title_desc into lines
            int ind = 15;
            int len = title_desc.length();
            for (; ind < len; ind++) {
                int substrLen = title_desc.substring(0, ind+1).length();
                if (substrLen > colLen) {
                    break;
                }
            }
            String temp = title_desc.substring(0, ind);
            int spaceInd = temp.lastIndexOf(' ');
            temp = title_desc.substring(spaceInd+1);
            title_desc = title_desc.substring(0, spaceInd+1);

            list = new ArrayList();
            if (temp.length() > 0) {
                while (temp.length() > colLen) {
                    ind = 15;
                    int len1 = temp.length();
                    for (; ind < len1; ind++) {
                        int substrLen = temp.substring(0, ind+1).length();
                        if (substrLen > colLen) {
                            break;
                        }
                    }
                    String oneLine = temp.substring(0, ind);
                    spaceInd = oneLine.lastIndexOf(' ');
                    if (spaceInd < 0) spaceInd = ind - 1;
                    oneLine = temp.substring(0, spaceInd+1);
                    temp = temp.substring(spaceInd+1);
                    list.add(new Section3ExtraLine(oneLine));
                }

                if (temp.length() > 0)
                    list.add(new Section3ExtraLine(temp));
            }

        }

        ret_title.append(title_desc);
        return list;
    }

    private void formatSection3Entry(String order, Map response, int index, FontMetrics fm) {
        String isbn = (String)response.get("isbn");
        if (isbn == null) isbn = "";
        if (isbn.length() > SECTION3ENTRY_COLWIDTHS[2]) {
            isbn = isbn.substring(0, SECTION3ENTRY_COLWIDTHS[2]);
        }
        StringBuffer title_desc = new StringBuffer();
        List extraLines = formatSection3EntryTitleColumn(response, title_desc, fm);

        String copies = (String)response.get("copies");
        if (copies == null) copies = "1";

        String price = (String)response.get("price");
        if (price == null) price = "0.00";

        int nCopies = Integer.parseInt(copies);
        money eprice = new money(price);
        money subtotal = eprice.multiply(nCopies);

        m_section3.add(new Section3Entry(index, order, isbn, title_desc.toString(), copies, price, subtotal.toString()));
        if (extraLines != null && extraLines.size() > 0) {
            for (int i = 0; i < extraLines.size(); i ++) {
                m_section3.add(extraLines.get(i));
            }
        }

        m_totalCopies += nCopies;
        m_totalAmt.add(subtotal);
    }

    private void formatSection3Entry(String order, Map response, int index) {
        String isbn = (String)response.get("isbn");
        if (isbn == null) isbn = "";
        if (isbn.length() > SECTION3ENTRY_COLWIDTHS[2]) {
            isbn = isbn.substring(0, SECTION3ENTRY_COLWIDTHS[2]);
        }
        StringBuffer title_desc = new StringBuffer();
        List extraLines = formatSection3EntryTitleColumn(response, title_desc);

        String copies = (String)response.get("copies");
        if (copies == null) copies = "1";

        String price = (String)response.get("price");
        if (price == null) price = "0.00";

        int nCopies = Integer.parseInt(copies);
        money eprice = new money(price);
        money subtotal = eprice.multiply(nCopies);

        m_section3.add(new Section3Entry(index, order, isbn, title_desc.toString(), copies, price, subtotal.toString()));
        if (extraLines != null && extraLines.size() > 0) {
            for (int i = 0; i < extraLines.size(); i ++) {
                m_section3.add(extraLines.get(i));
            }
        }

        m_totalCopies += nCopies;
        m_totalAmt.add(subtotal);
    }

    private void buildSection3(FontMetrics fm) {
        m_totalCopies = 0;
        m_totalAmt = new money();

        m_section3 = new ArrayList();
        m_section3.add(printSection3Headers());
        m_section3.add(m_horizontalLine);

        int leng = m_ponums.size();
        for (int i = 0; i < leng; i ++) {
            String order = (String)m_ponums.get(i);
            Map response = milstdprotocol.getOrderInBlanket(order);
            order = "o" + order + RecordID.getCheckDigit(order);
            if ("ok".equals(response.get("status"))) {
                formatSection3Entry(order, response, i+1, fm);
                m_section3.add(m_emptyLine);
            }
        }
    }

    private void buildSection3() {
        m_totalCopies = 0;
        m_totalAmt = new money();

        m_section3 = new ArrayList();
        m_section3.add(printSection3Headers());
        m_section3.add(m_horizontalLine);

        int leng = m_ponums.size();
        for (int i = 0; i < leng; i ++) {
            String order = (String)m_ponums.get(i);
            Map response = milstdprotocol.getOrderInBlanket(order);
            order = "o" + order + RecordID.getCheckDigit(order);
            if ("ok".equals(response.get("status"))) {
                formatSection3Entry(order, response, i+1);
                m_section3.add(m_emptyLine);
            }
        }
    }

    private void buildTotalLine() {
        StringBuffer sb = new StringBuffer();
        String authString = m_string.getString("Authorized Signature") + ": ";
        String totalCopies = m_string.getString("Total Copies") + ": ";
        String totalAmtStr = m_string.getString("Total") + ": ";

        sb.append(padSpaces(authString, 70 - totalCopies.length()));
        sb.append(totalCopies + padSpaces("   " + m_totalCopies, 6));
        // pad so the total amount label ends at column 88
        sb.append(padSpaces("", 88 - sb.length() - totalAmtStr.length())
        + totalAmtStr + m_totalAmt);
        m_lastline = sb.toString();
    }

    private int combineAndCountLines() {
        m_lines = new ArrayList();
        m_lines.add(m_topline);
        m_lines.addAll(m_section1);
        m_lines.addAll(m_section2);
        m_lines.addAll(m_section3);
        m_lines.add(m_lastline);
        m_lines.add(m_horizontalLine);
        return m_lines.size();
    }

    private int determineNumOfLines(int wPage, int linesPerPage, FontMetrics fm) {
        buildSection2(wPage, fm);
        buildSection3(fm);
        buildTotalLine();

        int numLines = combineAndCountLines();
        int numPages = (int)Math.ceil((double)numLines/linesPerPage);

        if (numPages == 2 && (numLines - 1 == linesPerPage)) {
            // there will be just one line in the 2nd page;
            // add an empty line to the 1st page.
            m_lines.add(numLines - 3, " ");
        }

        if (numPages > 1) {
            for (int i = 1; i < numPages; i ++) {
                int indexToInsertTopLine = linesPerPage * i;
                m_lines.add(indexToInsertTopLine, m_topline);
                m_lines.add(indexToInsertTopLine+1, m_horizontalLine);
            }
            int newPages = (int)Math.ceil((double)m_lines.size()/linesPerPage);

            if (newPages > numPages) {
                // add lines for newly added pages
                int extraPages = newPages - numPages;
                for (int j = 0; j < extraPages; j++) {

                    if ((m_lines.size() - 1) == (linesPerPage * (numPages + j))) {
                        // there will be just one line in the page;
                        // add an empty line to the previous page.
                        m_lines.add(m_lines.size() - 3, " ");
                    }

                    int startPage = numPages + j;
                    int indexToInsertTopLine = linesPerPage * startPage;
                    m_lines.add(indexToInsertTopLine, m_topline);
                    m_lines.add(indexToInsertTopLine+1, m_horizontalLine);
                }
            }
        }

        moveLastLineToPageBottom(linesPerPage);
        m_isDataBuilt = true;
        return m_lines.size();
    }

    private int determineNumOfLines(int charsPerLine, int linesPerPage) {
        buildSection2(charsPerLine);
        buildSection3();
        buildTotalLine();

        int numLines = combineAndCountLines();
        int numPages = (int)Math.ceil((double)numLines/linesPerPage);

        if (numPages == 2 && (numLines - 1 == linesPerPage)) {
            // there will be just one line in the 2nd page;
            // add an empty line to the 1st page.
            m_lines.add(numLines - 3, " ");
        }

        if (numPages > 1) {
            for (int i = 1; i < numPages; i ++) {
                int indexToInsertTopLine = linesPerPage * i;
                m_lines.add(indexToInsertTopLine, m_topline);
                m_lines.add(indexToInsertTopLine+1, m_horizontalLine);
            }
            int newPages = (int)Math.ceil((double)m_lines.size()/linesPerPage);

            if (newPages > numPages) {
                // add lines for newly added pages
                int extraPages = newPages - numPages;
                for (int j = 0; j < extraPages; j++) {

                    if ((m_lines.size() - 1) == (linesPerPage * (numPages + j))) {
                        // there will be just one line in the page;
                        // add an empty line to the previous page.
                        m_lines.add(m_lines.size() - 3, " ");
                    }

                    int startPage = numPages + j;
                    int indexToInsertTopLine = linesPerPage * startPage;
                    m_lines.add(indexToInsertTopLine, m_topline);
                    m_lines.add(indexToInsertTopLine+1, m_horizontalLine);
                }
            }
        }

        moveLastLineToPageBottom(linesPerPage);
        m_isDataBuilt = true;
        return m_lines.size();
    }

    private void moveLastLineToPageBottom(int linesPerPage) {
        int numPages = (int)Math.ceil((double)m_lines.size()/linesPerPage);
        int linesCapability = numPages*linesPerPage;
        if (linesCapability == m_lines.size()) return;

        int extra = linesCapability - m_lines.size();
        for (int i = 0; i < extra; i ++) {
            int lastLineInd = m_lines.size() - 2;
            m_lines.add(lastLineInd, " ");
        }
    }

    public int createFormattedLines(List<String> lines, int pageIndex, int charsPerLine, int linesPerPage) {
        int minCharsPerLine = getMinCharsPerLine();
        if (charsPerLine < minCharsPerLine) {
            charsPerLine = minCharsPerLine;
        }

        int lineIndex = linesPerPage * pageIndex;

        int numLines;
        if (!m_isDataBuilt) {
            numLines = determineNumOfLines(charsPerLine, linesPerPage);
        } else {
            numLines = m_lines.size();
        }
        int numPages = (int)Math.ceil((double)numLines/linesPerPage);
        if (pageIndex >= numPages) return Printable.NO_SUCH_PAGE;

        m_topline.setPageNumbering(pageIndex+1, numPages);
        m_topline.setCharsPerLine(charsPerLine);

        for (; lineIndex < numLines &&
        lineIndex < (linesPerPage * (pageIndex+1)); lineIndex ++) {

            StringBuilder buffer = new StringBuilder();
            String str = null;

            Object obj = m_lines.get(lineIndex);

            if (obj instanceof pageTopLine) {
                str = ((pageTopLine)obj).toPrintLine();
            } else if (obj instanceof Section3Entry) {
                ((Section3Entry)obj).print(buffer);
            } else if (obj instanceof Section3ExtraLine) {
                ((Section3ExtraLine)obj).print(buffer);
            } else {
                str = (String)obj;
            }

            if (str != null) {
                buffer.append(str);
            }
            lines.add(buffer.toString());
        }

        return Printable.PAGE_EXISTS;
    }

    @Override
    public int print(Graphics pg, PageFormat pageFormat, int pageIndex) {

        pg.translate((int)pageFormat.getImageableX(),
        (int)pageFormat.getImageableY());
        int wPage = (int)pageFormat.getImageableWidth();
        int hPage = (int)pageFormat.getImageableHeight();

        pg.setClip(0, 0, wPage, hPage);
        pg.setFont(m_font);
        FontMetrics fm = pg.getFontMetrics();
        int hLine = fm.getHeight();
        int linesPerPage = Math.max(hPage / hLine, 1);
        int lineIndex = linesPerPage * pageIndex;

        int numLines;
        if (!m_isDataBuilt) {
            numLines = determineNumOfLines(wPage, linesPerPage, fm);
        } else {
            numLines = m_lines.size();
        }
        int numPages = (int)Math.ceil((double)numLines/linesPerPage);
        if (pageIndex >= numPages) return Printable.NO_SUCH_PAGE;

        m_topline.setPageNumbering(pageIndex+1, numPages);
        m_topline.setPageWidth(wPage);
        m_topline.setFontMetrics(fm);

        int x = 0;
        int y = fm.getAscent();
        for (; lineIndex < numLines && y < hPage &&
        lineIndex < (linesPerPage * (pageIndex+1));
        y += hLine, lineIndex ++) {

            String str = null;

            Object obj = m_lines.get(lineIndex);

            if (obj instanceof pageTopLine) {
                str = ((pageTopLine)obj).toPrintLine();
            } else if (obj instanceof Section3Entry) {
                ((Section3Entry)obj).print(pg, y);
            } else if (obj instanceof Section3ExtraLine) {
                ((Section3ExtraLine)obj).print(pg, y);
            } else {
                str = (String)obj;
            }

            if (str != null)
                pg.drawString(str, x, y);
        }
        return Printable.PAGE_EXISTS;
    }

    private class pageTopLine {
        private String im_blanketNum;
        private String im_acctNum;
        private String im_date;
        private String im_pageNumbering;
        private FontMetrics im_fm;
        private int im_pageWidth;
        private int im_charsPerLine;

        pageTopLine(String blanketnum, String acctnum) {
            im_blanketNum = blanketnum;
            im_acctNum = acctnum;
            im_date = datefield.calendarToFmtString(new GregorianCalendar(), false, true);
            im_pageNumbering = "1 of 1";
        }

        void setPageNumbering(int index, int total) {
            im_pageNumbering = index + " of " + total;
        }

        void setFontMetrics(FontMetrics fm) {
            im_fm = fm;
        }

        void setPageWidth(int pgwid) {
            im_pageWidth = pgwid;
        }

        void setCharsPerLine(int charsPerLine) {
            im_charsPerLine = charsPerLine;
        }

        String toPrintLine() {
            StringBuffer sb = new StringBuffer(m_string.getString("Purchase Order No") + ": ");
            sb.append(im_blanketNum);
            sb.append("    " + m_string.getString("Account No") + ": ");
            sb.append(im_acctNum);

            sb.append("   " + m_string.getString("Order Date") + ": " + im_date);

            String pageNumInfo = m_string.getString("Page") + " " + im_pageNumbering;

            if (im_charsPerLine != 0) {
                int leftSideLeng = sb.toString().length();
                int pageNumInfoLeng = pageNumInfo.length();

                int pad = im_charsPerLine - leftSideLeng - pageNumInfoLeng;

                System.out.println("\nim_charsPerLine: " + im_charsPerLine + "\n");
                for (int i = 0; i < pad; i ++) {
                    sb.append(' ');
                }
                sb.append(pageNumInfo);
            }

            else if (im_fm != null && im_pageWidth != 0) {
                int charWidth = im_fm.charWidth('A');

                int leftSideLeng = im_fm.stringWidth(sb.toString());
                int pageNumInfoLeng = im_fm.stringWidth(pageNumInfo);

                int pad = (im_pageWidth - leftSideLeng - pageNumInfoLeng)/charWidth;

                System.out.println("\nim_pageWidth: " + im_pageWidth + "\n");

                for (int i = 0; i < pad; i ++) {
                    sb.append(' ');
                }
                sb.append(pageNumInfo);
            } else {
                sb.append("    " + pageNumInfo);
            }
            return sb.toString();
        }

        @Override
        public String toString() {
            return im_blanketNum + "&&" + im_acctNum + "&&" + im_date + "&&" + im_pageNumbering;
        }
    }

    private class Section3ExtraLine {

        private int im_start;
        private String im_text;

        Section3ExtraLine(String text) {
            im_start = 35; // start column of the title/description field
            im_text = text;
        }

        void print(Graphics g, int y) {
            int charWidth = g.getFontMetrics().charWidth(' ');
            int x = charWidth*im_start - 1;
            g.drawString(im_text, x, y);
        }

        void print(StringBuilder buffer) {
            buffer.append(String.format("%1$" + (im_text.length() + im_start) + "s", im_text));
        }
    }

    private class Section3Entry {
        private String im_item;
        private String im_ordernum;
        private String im_isbn;
        private String im_title_desc;
        private String im_copies;
        private String im_price;
        private String im_subtotal;

        Section3Entry(int index, String order, String isbn, String title, String copies, String price, String subtotal) {
            this(" " + index, order, isbn, title, copies, price, subtotal);
        }

        Section3Entry(String item, String order, String isbn, String title, String copies, String price, String subtotal) {
            im_item = item;
            im_ordernum = order;
            im_isbn = isbn;
            im_title_desc = title;
            im_copies = copies;
            im_price = price;
            im_subtotal = subtotal;
        }

        void print(Graphics g, int y) {

            int charWidth = g.getFontMetrics().charWidth(' ');
            System.out.println("charWidth: " + charWidth);

            int ind = 0;

            int x = 0;
            g.drawString(im_item, x, y);

            x += charWidth*(SECTION3ENTRY_COLWIDTHS[ind++]+2) - 1;
            System.out.println("x: " + x + ", im_ordernum: " + im_ordernum );
            g.drawString(im_ordernum, x, y);

            x += charWidth*(SECTION3ENTRY_COLWIDTHS[ind++]+2) - 1;
            System.out.println("x: " + x + ", im_isbn: " + im_isbn );
            g.drawString(im_isbn, x, y);

            x += charWidth*(SECTION3ENTRY_COLWIDTHS[ind++]+2) - 1;
            System.out.println("x: " + x + ", im_title_desc: " + im_title_desc );
            g.drawString(im_title_desc, x, y);

            x += charWidth*(SECTION3ENTRY_COLWIDTHS[ind++]+2) - 1;
            System.out.println("x: " + x + ", im_copies: " + im_copies );
            g.drawString(" " + im_copies, x, y);

            x += charWidth*(SECTION3ENTRY_COLWIDTHS[ind++]+2) - 1;
            System.out.println("x: " + x + ", im_price: " + im_price );
            g.drawString(im_price, x, y);

            x += charWidth*(SECTION3ENTRY_COLWIDTHS[ind++]+2) - 1;
            System.out.println("x: " + x + ", im_subtotal: " + im_subtotal );
            g.drawString(im_subtotal, x, y);
        }

        void print(StringBuilder buffer) {
            int ind = 0;

            buffer.append(
            String.format("%1$-" + (SECTION3ENTRY_COLWIDTHS[ind++]+2) + "s", im_item));
            buffer.append(
            String.format("%1$-" + (SECTION3ENTRY_COLWIDTHS[ind++]+2) + "s", im_ordernum));
            buffer.append(
            String.format("%1$-" + (SECTION3ENTRY_COLWIDTHS[ind++]+2) + "s", im_isbn));
            buffer.append(
            String.format("%1$-" + (SECTION3ENTRY_COLWIDTHS[ind++]+2) + "s", im_title_desc));
            buffer.append(
            String.format("%1$-" + (SECTION3ENTRY_COLWIDTHS[ind++]+2) + "s", im_copies));
            buffer.append(
            String.format("%1$-" + (SECTION3ENTRY_COLWIDTHS[ind++]+2) + "s", im_price));
            buffer.append(
            String.format("%1$-" + (SECTION3ENTRY_COLWIDTHS[ind++]+2) + "s", im_subtotal));
        }
    }
}
