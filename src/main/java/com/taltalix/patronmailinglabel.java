package com.taltalix;

import com.taltalix.util.iiitok;

import java.util.List;
import java.util.Vector;

/*
	An instance of this class represents a set of label data for a
	specific patron: the name followed by the '$'-delimited address
	lines, padded with blank lines above and below.
*/
public class patronmailinglabel implements milprintable
{
	private String m_sName;
	private String m_sAddress;

	/**
	 * A null name or address prints as empty text.
	 */
	public patronmailinglabel( String sName, String sAddress )
	{
		m_sName = (sName != null) ? sName : "";
		m_sAddress = (sAddress != null) ? sAddress : "";
	}

	public void addPrintData( List prtData )
	{
		Vector label = new Vector();
		Vector row;	
		
		//add some blank lines at the top
		row = new Vector();
		row.add("\n\n\n");
		label.add(row);
		
		row = new Vector();
		row.add( m_sName );
		label.add( row );

		// Each '$'-separated part becomes its own row, and every part but the last gets a trailing
		// newline. Example: "1 Main St$Springfield" gives the rows ["1 Main St", "\n"] and
		// ["Springfield"].
		String delim = String.valueOf('$');
		iiitok tokens = new iiitok(m_sAddress, delim);
		String tok = null;
		while ( tokens.hasMoreTokens())
		{
			row = new Vector();
			tok = tokens.nextToken();
			row.add( tok );
			if ( tokens.hasMoreTokens())
				row.add("\n");
			label.add( row );
		}
				
		//add some blank lines at the bottom
		row = new Vector();
		row.add("\n\n\n");
		label.add(row);
		
		Vector copy = new Vector();
		copy.addAll( label );
		prtData.addAll( copy );
	}
}
