package com.taltalix.print;

import com.taltalix.milprintable;
import com.taltalix.milprinter;

import java.util.List;
import java.util.Vector;

/**
 *	This class provides a simple means of creating printable data object.
 *  Instances need to be initialized with data and header objects.
 *  A value of null header or footer parameter means the parameter is ignored.
 *	<blockquote><pre>
 *	Vector	header = new Vector();
 *	header.add("This is the header line 1");
 *	header.add("This is the header line 2");
 *	Vector[] data = new Vector[3];
 *	// First row has 2 cells
 *	Vector row1 = new Vector();
 *	row1.add("Cell 1"); row1.add(" "); row1.add("Cell 2");
 *	data[0] = row1;
 *	// Second row has 2 cells with varying font color on last cell
 *	Vector row2 = new Vector();
 *	row2.add("Cell 1"); row1.add(" "); row1.add("Cell 2");
 *	row2.add(" "); row2.add(new Integer(4)); row2.add("Red Cell Value");
 *	data[1] = row2;
 *	// last row has 2 cells
 *	Vector row3 = new Vector();
 *	row3.add("Cell 1"); row1.add(" "); row1.add("Cell 2");
 *	data[2] = row3;
 *	// Add footer data
 *	Vector[] footer = new Vector[2];
 *	Vector row1 = new Vector();
 *	row1.add("This is the first footer row with all cataloging items on line one text"); 
 *	row1.add(" "); row1.add(new Integer(8)); row1.add("232.8"); 
 *	row1.add(" "); row1.add(new Integer(11)); row1.add("Engleska knjizevnost"); 
 *	row1.add(" "); row1.add(new Integer(18)); row1.add("yot 035 2034"); 
 *	row1.add(" "); row1.add(new Integer(29)); row1.add("pob 07654 f"); 
 *	row1.add(" "); row1.add(new Integer(39)); row1.add("1"); 
 *	row1.add(" "); row1.add(new Integer(41)); row1.add("Pers1/Pers2"); 
 *	row1.add(" "); row1.add(new Integer(54)); row1.add("1/8/01"); 
 *	row1.add(" "); row1.add(new Integer(62)); row1.add("1234"); 
 *	footer[0] = row1;
 *	Vector row2 = new Vector();
 *	row2.add("   oi");
 *	footer[1] = row2;
 *	
 *	SimplePrintable spr = new SimplePrintable(header, data, footer);
 *	doc.print(spr, DocFlavor.SERVICE_FORMATTED.PRINTABLE, null, progressParent, "");
 *	</pre></blockquote>
 */
public class SimplePrintable implements milprintable
{
	private Vector m_header;
	/**
	 * Declared as Object[] so both data constructors can share it. Only Vector elements are
	 * printed.
	 */
	private Object[]	m_data;
	/**
	 * The two-argument constructors leave this null, so no footer is added.
	 */
	private Vector[]	m_footer;

	/**
	 * @param header	a {@link Vector} of header lines to print. Use null to
	 *									skip header
	 * @param data	data rows to print
	 */
	public SimplePrintable(Vector header, Vector[] data)
	{
		m_header = header;
		m_data = data;
	}

	public SimplePrintable(Vector header, Object[] data)
	{
		m_header = header;
		m_data = data;
	}

	/**
	 * @param footer	footer rows to print. Use null to skip footer.
	 */
	public SimplePrintable(Vector header, Vector[] data, Vector[] footer)
	{
		m_header = header;
		m_data = data;
		m_footer = footer;
	}

	/**
	 *	Adds the print data to the list. The list provides the means
	 *	to represent print data items that need more information
	 *	to justify or format the line using additional information about
	 *	the printer.
	 *	For example, a list of columns can be added along with a Boolean
	 *	to indicate a right-justified column.
	 */
	public void addPrintData(List prtData)
	{
		// Each header line is passed through toString and added centered. A null header adds
		// nothing.
		if (m_header != null)
		{
			for (int i = 0; i < m_header.size(); ++i)
				milprinter.addCenteredLine(m_header.get(i).toString(), prtData);
		}

		// A null data array throws here. Elements that are not Vectors, including nulls, are
		// skipped.
		for (int row = 0; row < m_data.length; ++row)
		{
			if( m_data[row] instanceof Vector )
				prtData.add( (Vector)(m_data[ row ]) );
		}
		
		if (m_footer != null)
		{
			// Footer rows are appended as given, without checking their type.
			for (int i = 0; i < m_footer.length; ++i)
				prtData.add(m_footer[i]);
		}
	}
}
