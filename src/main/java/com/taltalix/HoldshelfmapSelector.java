package com.taltalix;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * selects by description (field name), i.e. Array Holdshelfmap
 * gets codes from the holdshelfmap sent by the server.
 * get code from getCode() method.
 *
 * @see combobox
 *
 */
public class HoldshelfmapSelector extends combobox
{
	private 		 Map		m_Holdshelfmap = null;
	private 		 Vector 	m_CodeVector;
	private 		 Vector  	m_DescVector = new Vector();
	private 		 String		m_DefaultLocation;
	
	public HoldshelfmapSelector()
	{
		this(false, false);
	}
	
	/**
		* constructor
		*
	 * @param incWildcard add "?????" wildcard character to list
	 * @param incDefSysThreshold add "<SYS> System-Wide Threshold" to list
		*/
	public HoldshelfmapSelector(boolean incWildcard, boolean incDefSysThreshold)
	{
		// The server's hold shelf map is fetched once, here; each key is used as the description
		// and its value is expected to be a list of codes.
		m_Holdshelfmap = new milproto().sendGet(new milproto.Request("holdshelfmap"));
		m_CodeVector = new Vector ();
		
		Iterator iter = m_Holdshelfmap.keySet().iterator();
		while (iter.hasNext()){
			Object heading = iter.next();
			Object val = m_Holdshelfmap.get(heading);
			
			// Only non-empty List values become entries, and the first element is taken as the
			// code, so both vectors always grow together and stay index-aligned.
			if (val instanceof List){
				List codeVect = (List)val;
				if (codeVect != null && codeVect.size() > 0){ 
					m_DescVector.add(heading);
					m_CodeVector.add(codeVect.get(0));
				}
			}
		}
		
		// Optional entries go after the server entries; sorting by description decides the shown
		// order.
		if (incWildcard){
		  m_DescVector.add(milstring.getInstance().getString("????? <wildcard>"));
		  m_CodeVector.add("?????");
		}
		if (incDefSysThreshold){
		  m_DescVector.add(milstring.getInstance().getString("<SYS> System-Wide Threshold"));
		  m_CodeVector.add("<SYS>");
		}
		
		setSortKey(SORT_BY_DESCRIPTION);
		setCodeVector(m_CodeVector, false);
		setDescVector(m_DescVector);
	}
	
	/**
		* getCode() returns code for current selection and
		* 'getSelectedItem()' returns description
		*
		* @return code for currently selected value
		*/
	public String getSelectedCode()
	  { return getCode(); }

}
