/*
 * Formats print rows for narrow output by writing each cell on its own line cut to the set width.
 * Non-list rows become single-cell rows, centered when the document asks for it. A blank line is
 * added when the cell count changes and after each multi-cell row, and eject lines are added at
 * the end.
 */
package com.taltalix.print;

import java.util.ArrayList;
import java.util.List;

import javax.print.Doc;

public class NarrowPrintFormatter extends PrintFormatter
	{
	private int m_nWidth;
	
	public NarrowPrintFormatter(final int width)
		{
		super();
		m_nWidth = width;
		}
	
	public List format(final Doc doc, final List prtData)
		{
		final List output = new ArrayList(prtData.size());
		final boolean centerLines = PrintUtilities.isCenterLines( doc, true );
		
		List row;
		Object rowObj;
		
		int lastColCount = -1;
		
		
		for (int i = 0, size = prtData.size(); i < size; i++)
			{
			rowObj = prtData.get(i);
			
			if (rowObj instanceof List)
				row = (List) rowObj;
			else
				{
				row = new ArrayList(1);
				if (centerLines)
					row.add( center(rowObj.toString(),m_nWidth));
				else
					row.add( rowObj.toString() );
				}
			
			// Example: rows with 2, 2 and 3 cells get a separator only before the third row,
			// besides the blank line after each multi-cell row.
			if (lastColCount != row.size() &&
						lastColCount != -1)
				output.add(" ");
			
			lastColCount = row.size();
			formatRow(output, row);
			}
		
		
		int cntEject = PrintUtilities.getLinesToEject( doc, 0 );
		
		for (int i = 0; i < cntEject; i++)
			output.add("");
		
		return output;
		}
	
	private void formatRow( final List output, final List row )
		{
		final int cnt = row.size();
		String s;
		
		for (int i = 0; i < cnt; i++)
			{
			s = row.get(i).toString();
			if (s.length() > m_nWidth)
				s = s.substring(0,m_nWidth);
			
			output.add(s);
			}
		
		if (cnt > 1)
			output.add(" ");
		}
	
	} // end NarrowPrintFormatter
