/*
 * Orders table rows stored as Vectors by the value in one column. Two Strings compare
 * case-insensitively, two money values go through money.compareTo, and any other pair, including
 * mixed types, is compared case-insensitively by its toString text. Setting ascending to false
 * negates every result, which reverses the order.
 */
package com.taltalix;

import com.taltalix.connect.money;

import java.util.Comparator;
import java.util.Vector;

class hiercomparator implements Comparator
{
	public int sortColumn;
	public boolean ascending = true;

	public hiercomparator( int col, boolean b )
	{
		sortColumn = col;
		ascending = b;
	}

	public int compare( Object o1, Object o2 )
	{
		Vector v1 = (Vector)o1;
		Vector v2 = (Vector)o2;
		if ( v1.elementAt( sortColumn ) instanceof String && v2.elementAt( sortColumn ) instanceof String )
		{
			String s1 = (String)v1.elementAt( sortColumn );
			String s2 = (String)v2.elementAt( sortColumn );
         int i = s1.compareToIgnoreCase( s2 );
         return ascending ? i : -i;
		}
		else
		if ( v1.elementAt( sortColumn ) instanceof money && v2.elementAt( sortColumn ) instanceof money )
		{
			money m1 = (money)v1.elementAt( sortColumn );
			money m2 = (money)v2.elementAt( sortColumn );
         int i = m1.compareTo( m2 );
         return ascending ? i : -i;
		}
		else
		{
			String s1 = v1.elementAt( sortColumn ).toString();
			String s2 = v2.elementAt( sortColumn ).toString();
         int i = s1.compareToIgnoreCase( s2 );
         return ascending ? i : -i;
		}
	}
}
