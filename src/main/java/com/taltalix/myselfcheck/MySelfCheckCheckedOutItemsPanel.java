/*
 * Builds the table of checked-out items shown in a dialog. The constructor fetches the current
 * checkouts from the protocol, merges the new checkouts into them by record id, and passes the row
 * map to pack. The map holds the row count under "rows", the "|"-separated "names" and "coltypes",
 * and lists under "row0" through "rowN-1". tableModelMapFilter returns a copy cut down to the
 * title, due date and record number columns.
 */
package com.taltalix.myselfcheck;

import com.taltalix.milstring;

import java.awt.Container;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class MySelfCheckCheckedOutItemsPanel extends MySelfCheckTablePanel
{
	private List            checkoutsList;

	private MySelfCheckCheckedOutItemsPanel(List newCheckoutsList)
	{
		super(MySelfCheckPreferences.getInstance().get("CHKDOUT_ITEMS_TABLE_TITLE"));

		Hashtable  map = combineCheckoutLists(newCheckoutsList);

		pack(map);
	}

	// Reduce the table to the title, due date and record number columns.
	public Hashtable tableModelMapFilter(Hashtable  map)
	{
		// The column names are split on "|" so the title column's name can be looked up by index.
		int  rowCount = Integer.parseInt((String)map.get("rows"));
		List  namesList = new ArrayList();
		String  namesString = (String)map.get("names");
		StringTokenizer  tokens = new StringTokenizer(namesString,"|");
		String  token;
		
		while ( tokens.hasMoreTokens() )
		{	token = tokens.nextToken();
			namesList.add(token);
		}
		
		// Each index is the position of its type within coltypes; if that type is absent, the
		// index stays -1.
		int  titleColIndex = -1;
		int  duedateColIndex = -1;
		int  recnumColIndex = -1;
		int  index = 0;
		String  columnTypesString = (String)map.get("coltypes");
		
		tokens = new StringTokenizer(columnTypesString,"|");
		
		while ( tokens.hasMoreTokens() )
		{	token = tokens.nextToken();
			
			if ( token.equals("title") )
				titleColIndex = index;
			else if ( token.equals("_duedate") )
				duedateColIndex = index;
			else if ( token.equals("_recnum") )
				recnumColIndex = index;
				
			index++;
		}
		
		// Every key is copied first, so entries other than names, coltypes and the rows survive
		// while the input map stays unchanged.
		Hashtable  newMap = new Hashtable();
		Iterator  keys = map.keySet().iterator();
		Object  key;
		
		while ( keys.hasNext() )
		{	key = keys.next();
			newMap.put(key,map.get(key));
		}
		
		newMap.put("names",namesList.get(titleColIndex) + "|" +
			milstring.getInstance().getString("Due Date") + "|hidden_recnum");
		newMap.put("coltypes","title|calendar1|_recnum");
		
		Vector  entry;
		Vector  row;
		
		// Each row is reduced in the same order as the new coltypes: with coltypes
		// "author|title|_duedate|_recnum", the row [a,t,d,r] becomes [t,d,r].
		for ( int i = 0; i < rowCount; i++ )
		{	entry = new Vector(3);
			row = (Vector)map.get("row" + i);
			entry.add(row.get(titleColIndex));
			entry.add(row.get(duedateColIndex));
			entry.add(row.get(recnumColIndex));

			newMap.put("row" + i,entry);
		}

		return newMap;
	}

	// create mapping between newCheckoutList and currentCheckoutList
	private Hashtable combineCheckoutLists(List newCheckoutsList)
	{
		MySelfCheckProtocol  protocol = MySelfCheckProtocol.getInstance();
		// retrieve all current checkouts
		Hashtable map = protocol.getCheckedOutItems();
		int  resultSize = Integer.parseInt((String)map.get("rows"));
		List  row;
		List  entry;
		
		// key the new checkouts by recid
		Map                  recidMap = new HashMap();
		Iterator             iterator = newCheckoutsList.iterator();

		while ( iterator.hasNext() )
		{	entry = (List)iterator.next();
			// Element 2 of each entry is its record id; if two entries share an id, the later one
			// is kept.
			recidMap.put(entry.get(2),entry);
		}

		// replace current rows that match a new checkout
		for ( int i = 0; i < resultSize ; i++ )
		{
			row = (List) map.get("row" + i);
			Object recid = row.get(2);
			entry = (List)recidMap.get(recid);

			if ( entry != null )
			{	List  newRow = new Vector(3);
				
				newRow.addAll(entry);
				
				// The matched entry is removed from the caller's list, so only unmatched checkouts
				// are left to append.
				newCheckoutsList.remove(entry);
				map.put("row" + i,newRow);
			}
		}

		// append the remaining new checkouts
		for ( int i = 0; i < newCheckoutsList.size(); i++ )
		{	row = new Vector(2);
			row.addAll((List)newCheckoutsList.get(i));
		
			// Appended rows are numbered after the existing ones: with 3 current rows and 2
			// unmatched new checkouts, they become row3 and row4, and "rows" becomes "5".
			map.put("row" + (resultSize + i),row);
		}

		map.put("rows",Integer.toString(resultSize + newCheckoutsList.size()));

		return map;
	}

	public static void displayDialog(Container parent, List newCheckoutsList)
	{	MySelfCheckCheckedOutItemsPanel   panel = new MySelfCheckCheckedOutItemsPanel(newCheckoutsList);

		MySelfCheckTablePanel.displayDialog(parent,panel);
	}
}
