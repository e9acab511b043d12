package com.taltalix.print;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.text.Bidi;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.print.Doc;

/**
 * The purpose of this formatter is to allow multiple table columns to be
 * combined with columns individually sized.  The approach is weighted heavily
 * towards string formatting for tables. <br><br>
 * 
 * A cell starting with an ESC char in the first row of a section marks its
 * column as one whose words must not be split when the column is narrowed.
 * The ESC char is stripped from the cell. <br><br>
 * 
 * Documents are expected to be in List form.  A java.lang.String is expected
 * to be used for 1 line, multi-line cells are to be separated by the unicode char
 * \u0001.  If a String is detected in the document it is converted to a List<String>.
 * <br><br>
 * 
 * Implementation Notes:  When printer graphics are available, the width of the
 * 'm' character is used as the width of one column character. <br><br>
 * 
 * Column widths are computed separately for each section of a document, where a
 * section is a run of rows with the same number of columns. <br><br>
 */
public class WidePrintFormatter extends PrintFormatter
{                
    /** Separates the lines of a multi-line cell */
    private static final String LINE_BREAK = String.valueOf('\u0001');
    
    /** Indent used on the continuation lines of a wrapped first column. */
    private static final String WRAP_PAD = "   ";
    
    /**
     * Character width of the report.
     */
    private int m_nWidth;
    
    /**
     * Number of spaces between report columns
     */
    private int m_nInterCellSpacing;
        
    /** Flag indicating all document content is right justified */
    private boolean m_bRightJustified;
    
    /** Per column right justification flags */
    private boolean[] m_baRightJustified;
    
    /**
     * Flag indicating whether word wrap to be excercised on single column reports
     */
    private boolean m_bForceWrap;
    
    /**
     * Flag indicating that left-to-right marks are placed around cells
     * containing characters that require bidi handling
     */
    private boolean m_bForceLTR;
    
    /** Reference to the printer graphics */
    private Graphics2D m_graphics;
    
    /**
     * Constructor
     * @param width - character width of the report
     * @param interCellSpacing - number of spaces between columns
     */
    public WidePrintFormatter(int width, int interCellSpacing)
    {
        // Cache the params        
        m_nWidth = width;
        m_nInterCellSpacing = interCellSpacing;
    }
    
    /**
     * Tests on whether the column content is to be right justified
     * @param column - index of the column to test
     * @return boolean
     */
    private boolean isRightJustified(int column)
    {
        if(m_bRightJustified)
        {
            return true;
        }
        if(m_baRightJustified != null && m_baRightJustified.length > column)
        {
            if(m_baRightJustified[column])
                return true;
        }
        return false;
    }
    
    public void setForceLTR(boolean b){m_bForceLTR = b;}
    public void setGraphics(Graphics2D g){m_graphics = g;}
    private Graphics2D getGraphics(){return m_graphics;}
          
    @Override
    public List format(Doc doc, List prtData)
    {
        // Looks like it can be the case that we get nothing to print
        if(prtData.isEmpty())
        {
            return prtData;
        }
        // The output is expected to have at least as many lines as the input.
        // This code deals with rows that are Lists or Strings
        List output = new ArrayList(prtData.size());
        int justCnt;

        // Evaluate some document properties
        m_bRightJustified = PrintUtilities.isRightJustified(doc, false);
        justCnt = PrintUtilities.getJustifiedColumnCount(doc);
        m_baRightJustified = null;
        if(justCnt > 0)
        {
            m_baRightJustified = new boolean[justCnt];
            for(int i = 0; i < justCnt; i++)
            {
                m_baRightJustified[i] = PrintUtilities.isRightJustified(doc, i);
            }            
        }
        m_bForceWrap = PrintUtilities.isForceWrap(doc, false);
        boolean centerLines = PrintUtilities.isCenterLines(doc, true);
        
        // Get the preferred column widths for all sections.  Note - this method
        // also strips the leading ESC chars that shouldn't end up on the report
        List sectionWidths = getPreferredSectionWidths(prtData);
        List tableList = buildTableList(prtData);
        // Tweek the column widths so the sections fit the report width
        adjustSectionWidths(sectionWidths, tableList);
        
        // Setup for the print loop
        String sMargin = Padding.getSpaces(PrintUtilities.getCharacterMargin(doc, 0));
        String sInterCellSpacing = Padding.getSpaces(m_nInterCellSpacing);        
        int[] colWidths = null;
        int nRow;
        int cnt = prtData.size();
        for(nRow = 0; nRow < cnt; nRow++)
        {
            List row = null;
            Object rowObj = prtData.get(nRow); 
            if(rowObj instanceof String)
            {
                row = new ArrayList(1);
                if(centerLines)
                    row.add(center((String)rowObj, m_nWidth));
                else
                    row.add(rowObj);
                // The formatRow method modifies so we have to put back into the Collection
                prtData.set(nRow, row);
            }
            else
            if(rowObj instanceof List)
            {
                row = (List)rowObj;
            }
            else
            {
               // Rows of any other type are skipped
               continue;
            }
           
            // So for a single row a change in the number of columns will cause
            // a section separator...
            if(colWidths == null || colWidths.length != row.size())
            {
                if(PrintUtilities.getSectionSeparator(doc, true))
                    output.add(" ");
                
                // Get the column widths for the section and remove so we can use
                // as an indicator of section change on next row iteration
                colWidths = (int[])sectionWidths.remove(0);
            }
            
            // The doc is strongly expected to be a List <String | List<String>>
            formatRow(output, row, colWidths, sMargin, sInterCellSpacing);
        }
        return output;
    }
    
    /**
     * Gets the preferred column width required to fit all cells duly noting that 
     * this method does more than get the column widths.  Multi-line cells are
     * converted to a list of String here so the String Tokenizer is used only
     * one time. <br><br>
     * 
     * Columns marked as non split are returned with a negative width.
     * 
     * @param prtData
     * @return List<int[]> - the column widths of each section
     */
    private List getPreferredSectionWidths(List prtData)
    {
        List widths = new ArrayList();
        int colsPerSection = -1;
        int[] colWidths = null;
        int colWidth;
        // Columns whose first cell in the section starts with an ESC char are
        // not to have their words split when the column is narrowed.  The ESC
        // is stripped from the cell.
        boolean[] noSplit = null;
        int cnt = prtData.size();
        for(int row = 0; row < cnt; row++)
        {
            Object value = prtData.get(row);
            List aRow = null;
            if(value instanceof List)
            {
                aRow = (List)value;
            }
            else
            if(value instanceof String)
            {
                aRow = new ArrayList(1);
                aRow.add(value);
            }
            if(aRow == null)
            {
               // Rows of any other type are skipped
               continue;
            }

            // To keep things to a lower number of 'ifs' gather the widths as
            // we receive the row.
            if(aRow.size() != colsPerSection)
            {
                colsPerSection = aRow.size();
                // Since we are here .... The new width has to be added to Collection of widths
                colWidths = new int[colsPerSection];
                widths.add(colWidths);

                // Prune out the leading ESCs and remember the affected columns
                noSplit = new boolean[colsPerSection];
                for(int col = 0; col < colsPerSection; col++)
                {
                    Object obj = aRow.get(col);
                    if(obj != null)
                    {
                        String cell = obj.toString();
                        if(cell.length() > 0)
                        {
                            noSplit[col] = (cell.charAt(0) == '\u001b');
                            if(noSplit[col])
                            {
                                aRow.set(col, cell.substring(1));
                            }
                        }
                    }
                }
            }
            
            // Now figure the minimum width of the columns to hold the content - 
            // null cells are replaced by empty strings here
            for(int col = 0; col < colsPerSection; col++)
            {
                Object obj = aRow.get(col);
                String cell;
                if(obj == null)
                {
                    cell = "";
                    aRow.set(col, cell);
                }
                else
                {
                    cell = obj.toString();
                }
                colWidth = 0;
                if(cell.indexOf(LINE_BREAK) < 0)
                {
                    // Cool - nothing to do here except to get the column width
                    colWidth = cell.length();
                }
                else
                {
                    // A multi-line cell - split it into its lines keeping their order
                    List multiLines = new ArrayList();
                    // Delimiters aren't returned as tokens, so consecutive
                    // line breaks don't produce empty lines
                    StringTokenizer st = new StringTokenizer(cell, LINE_BREAK, false);
                    while(st.hasMoreTokens())
                    {
                        String line = st.nextToken();
                        if(line == null)
                            line = "";
                        if(line.length() > colWidth)
                            colWidth = line.length();
                        multiLines.add(line);
                    }
                    // The cell content to be replaced..
                    aRow.set(col, multiLines);
                }

                if(colWidth > Math.abs(colWidths[col]))
                {
                    if(noSplit[col])
                    {
                        colWidths[col] = -colWidth;
                    }
                    else
                    {
                        colWidths[col] = colWidth;
                    }
                }
            }
            // Put String rows back so their changes reach the report
            if(value instanceof String)
            {
                prtData.set(row, aRow.get(0) instanceof String ? aRow.get(0) : aRow);
            }
        }
        return widths;
    }
    
    /**
     * Extracts a new list of sections where within the section the number of columns
     * per row is consistent.  Each section is a List of rows.
     * 
     * @param prtData
     * @return List
     */
    private List buildTableList(List prtData)
    {
        // The return
        List sectionData = new ArrayList();
       
        // Now initial setup
        int colsPerSection = -1;
        int row;
        int rowCount = prtData.size();      
        List table = null;
        for(row = 0; row < rowCount; row++)
        {
            List aRow = null;
            Object value = prtData.get(row);
            if(value instanceof List)
            {
                aRow = (List)value;
            }
            else
            if(value instanceof String)
            {
                aRow = new ArrayList(1);
                aRow.add(value);
            }
            if(aRow == null)
            {
               // Rows of any other type are skipped
               continue;
            }
            
            if(aRow.size() != colsPerSection)
            {
                // We are switching columnar format
                colsPerSection = aRow.size();
                if(table != null)
                {
                    sectionData.add(table);
                }
                table = new ArrayList();
            }
            table.add(aRow);
        }
        // Last section
        sectionData.add(table);
  
        return sectionData;
    }
    
    /**
     * Narrows the column widths of each section so the section fits the report width
     * 
     * @param widths
     * @param tableList
     */
    private void adjustSectionWidths(List widths, List tableList)
    {
        int nbrSections = widths.size();
        for(int i = 0; i < nbrSections; i++)
        {
            int[] colWidths = (int[])widths.get(i);
            
            // Track configured columns
            boolean[] noSplit = new boolean[colWidths.length];
            
            // Negative widths mark non split columns, note the flag for each
            // column and convert back to absolutes
            for(int col = 0; col < colWidths.length; col++)
            {
                if(colWidths[col] < 0)
                {
                    // Keep it as a flag
                    noSplit[col] = true;
                    // Real number extracted
                    colWidths[col] = -colWidths[col];
                }
            }

            // So let's take the column widths and add up - at this juncture
            // don't forget about inter cell spacing!
            List currentTable = (List)tableList.get(i);
            int totalWidth = 0;
            for(int col = 0; col < colWidths.length; col++)
            {
                totalWidth += colWidths[col];
            }
            // Now the available width of the report  
            int availWidth = m_nWidth;
            availWidth -= ((colWidths.length - 1) * m_nInterCellSpacing);
            
            // Shrink the widest eligible column one char at a time until the
            // section fits or no column can be narrowed any more
            while(totalWidth > availWidth)
            {
                int widestIndex = -1;
                int widestWidth = -1;
                boolean foundOne = false;
                for(int j = 0; j < colWidths.length; j++)
                {
                    if(colWidths[j] > widestWidth)
                    {
                        if(noSplit[j])
                        {
                            // need to be careful when the width of the column is
                            // the actual size of the largest word
                            if(qualifyTableColumn(currentTable, j, colWidths[j] - 1))
                            {
                                widestIndex = j;
                                widestWidth = colWidths[widestIndex];
                                foundOne = true;
                            }
                        }
                        else
                        {
                            widestIndex = j;
                            widestWidth = colWidths[widestIndex];
                            foundOne = true;
                        }
                    }
                }
                if(!foundOne)
                {
                    // Nothing can be done, sorry! ...
                    break;
                }
                colWidths[widestIndex]--;
                totalWidth --;
            }
        }        
    }
    
    /**
     * Determines the displayable length of a string, not counting
     * left-to-right and right-to-left marks
     *
     * @param s
     * @return length
     */
    private int visLen(String s)
    {
        int nLen = 0;
        for (int i = 0; i < s.length(); i++)
        {
            switch ((int) s.charAt(i))
            {
                case 0x200e:
                case 0x200f:
                    break;
                default:
                    nLen++;
                    break;
            }
        }
        return nLen;
    }
   
    /**
     * Method validates whether the table column will fit the wanted width without
     * splitting any of its words.
     * 
     * @param table
     * @param column
     * @param wantedLen
     * @return boolean
     */
    private boolean qualifyTableColumn(List table, int column, int wantedLen)
    {
        int cnt = table.size();
        for(int i = 0; i < cnt; i++)
        {
            List row = (List)table.get(i);
            Object value = row.get(column);
            String cell = value.toString();
            if(value instanceof List)
            {
                StringBuffer sb = new StringBuffer();
                for(Object line : (List)value)
                {
                    if(sb.length() > 0)
                        sb.append(' ');
                    sb.append(line);
                }
                cell = sb.toString();
            }
            StringTokenizer tokens = new StringTokenizer(cell);
            if(!tokens.hasMoreTokens() && cell.length() > wantedLen)
            {
                // A blank cell longer than the wanted width
                return false;
            }
            while(tokens.hasMoreTokens())
            {
                String token = tokens.nextToken();
                if(token.length() > wantedLen)
                {
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * Formats a row into one or more output lines
     * 
     * @param output
     * @param aRow
     * @param colWidths
     * @param sMargin
     * @param sInterCellSpacing
     */
    private void formatRow(List output, List aRow, int[] colWidths, String sMargin, String sInterCellSpacing)
    {
        int multiLines = 0;
        int subLine = 0;
        wrapRow(aRow, colWidths);
        
        // Cells are either a String (single line) or a List<String> (multi-line).
        // One output line is produced per sub line until all multi-line cells are done
        StringBuffer line = new StringBuffer();
        do
        {
            // reset line
            line.setLength(0);
            // bump margin
            line.append(sMargin);
            // loop over each of the table cells
            String cell = "";
            for(int col = 0; col < aRow.size(); col++)
            {
                Object value = aRow.get(col);
                if(value instanceof String)
                {
                    // A single line cell only prints on the first sub line
                    cell = (subLine == 0 ? (String)value : "");
                }
                else
                if(value instanceof List)
                {
                    if(subLine == 0)
                    {
                        multiLines++;
                    }
                    List v = (List)value;
                    cell = (subLine < v.size() ? (String)v.get(subLine) : "");
                    // A list with zero items is treated the same as a null
                    if(v.size() == 0)
                    {
                       cell = ""; 
                       multiLines--;
                    }
                    if(subLine == v.size() - 1)
                    {
                        multiLines--;
                    }
                }
                else
                {
                    // Print an empty cell for anything else
                    cell = "";
                }
                
                // Now get the length of the content and pad
                // or truncate appropriately.  
                // The code test for more than one column to truncate
                // simply due to the fact that single column reports need to
                // proceed to the next line as there isn't a terminator...
                int len = visLen(cell);
                if(len > colWidths[col] && colWidths.length > 1)
                {
                    cell = cell.substring(0, colWidths[col]);
                }
                else
                if(len < colWidths[col])
                {
                    if(isRightJustified(col))
                    {
                        cell = pad(Padding.LEFT, cell, colWidths[col] - len);
                    }
                    else
                    {
                        cell = pad(Padding.RIGHT, cell, colWidths[col] - len);                
                    }                    
                }

                // Surround content that needs bidi handling with left-to-right marks
                if(m_bForceLTR && Bidi.requiresBidi(cell.toCharArray(), 0, cell.length()))
                {
                    line.append('\u200e');
                    line.append(cell);
                    line.append('\u200e');
                }
                else
                {
                    line.append(cell);
                }
                
                // Add the spacing between cells
                if(col < colWidths.length - 1)
                {
                    line.append(sInterCellSpacing);
                }
            }
            
            // Trim the trailing spaces of the line
            for(int i = line.length() - 1; i >= 0; i--)
            {
                if(line.charAt(i) != ' ')
                {
                    line.setLength(i + 1);
                    break;
                }                
            }                
            
            // Add the line into the report segments
            output.add(line.toString());

            // Time to move onto the next row of the vertical cell wrap
            if(multiLines > 0)
            {
                subLine++;
            }
        } while(multiLines > 0);
    }
    
    /**
     * Forces cell content to a lower width.  Primary scope of work:  Multi-word 
     * cells with a narrow column to hold the content.  Secondary:  Long alphanumerics 
     * or a column w/ a single space.
     * 
     * @param aRow
     * @param colWidths
     */
    private void wrapRow(List aRow, int[] colWidths)
    {
        // for a single column, the space to flow content isn't constrained, so return
        if(colWidths.length == 1 && !m_bForceWrap)
        {
            return;
        }
        
        for(int col = 0; col < aRow.size(); col++)
        {
            Object value = aRow.get(col);            
            if(value instanceof String)
            {
                // word wrap the column content
                String cell = (String)value;
                if(cell != null && !lineFits(cell, colWidths[col]))
                {
                    int numLines = 444;

                    // Initialize the temp vars
                    String tmp = new String(cell);
                    List multiLines = new ArrayList(numLines);
                    
                    // The line does not fit its space, so start breaking off
                    // lines until there is none left or numLines is reached
                    for(int i = 0; i < numLines; i++)
                    {
                        // Continuation lines of the first column are indented
                        String sPad = "";
                        if(i > 0)
                        {
                            if (col == 0 && colWidths[col] > 6)
                                sPad = WRAP_PAD;
                        }
                        
                        // The space for the line
                        int colWidth = colWidths[col] - sPad.length();
                        
                        // The real end of line, no more pads to work with
                        if(lineFits(tmp, colWidth))
                        {
                            multiLines.add(tmp);
                            break;
                        }
                        
                        // Now the pragmatic end of line, look for the last space so we can somewhat have linefeed hinting
                        String block = breakLine(tmp, colWidth);
                        int lastSpace = block.lastIndexOf(' ');
                        if(lastSpace > 0)
                        {
                            multiLines.add(sPad + block.substring(0, lastSpace));
                            tmp = tmp.substring(lastSpace + 1);
                        }
                        else
                        {
                            multiLines.add(sPad + block);
                            tmp = tmp.substring(block.length());
                        }
                    }
                    // Now that we have a list - set the value...
                    aRow.set(col, multiLines);
                }                
            }
            else
            if(value instanceof List)
            {
                List multiLines = (List)value;
                for(int i = 0; i < multiLines.size(); i++)
                {
                    String line = (String)multiLines.get(i);
                    if(line != null)
                    {
                        if(line.length() > colWidths[col])
                        {
                            multiLines.set(i, line.substring(0, colWidths[col]));
                        }
                    }
                }        
            }
        }
    }
            
    /**
     * Tests whether the line fits in the given number of characters, using
     * the font metrics when printer graphics are available
     * @param line
     * @param numChars
     * @return boolean
     */
    private boolean lineFits(String line, int numChars)
    {
        if(getGraphics() != null)
        {
            FontMetrics fm = getGraphics().getFontMetrics();
            int oneCharWidth = fm.charWidth('m');
            int lineWidth = oneCharWidth * numChars;
            return fm.stringWidth(line) <= lineWidth && line.length() <= numChars;
        }
        return line.length() <= numChars;
    }
    
    /**
     * Find the break point for line
     * 
     * @param line
     * @param numChars
     * @return String
     */
    private String breakLine(String line, int numChars)
    {
        if(getGraphics() != null)
        {
            FontMetrics fm = getGraphics().getFontMetrics();
            int oneCharWidth = fm.charWidth('m');
            int lineWidth = oneCharWidth * numChars;
            
            // Set up to iterate from the proposed zeroth entry
            int breakIndex = Math.min(line.length(), numChars);
            String tmp = line.substring(0, breakIndex);
            while(fm.stringWidth(tmp) > lineWidth)
            {
                if(--breakIndex < 0)
                {
                    break;
                }
                tmp = tmp.substring(0, breakIndex);
            }

            // Step back one more character so the font version of the
            // substring is below the target width
            if(tmp.length() > 1)
            {
                tmp = tmp.substring(0, tmp.length() - 1);
            }
            return tmp;
        }
        return line.substring(0, numChars);
    }
}
