package com.taltalix;

import com.taltalix.util.iiitok;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A single request type as defined by customers. A request type defines
 * notes used, templates sent to the circ server, field labels and valid
 * ptypes used in requests. The request type is based off of what the
 * client is currently viewing as an item, order or bibliographic record.
 *
 * @see milillreqfield
 * @see milillorder
 * @see milillwebcatpanel
 * @see milillmode
 */
public class milillreqtype
{
    public static final int ITEM_TEMPLATE = 0;
    public static final int ORDER_TEMPLATE = 1;
    public static final int BIB_TEMPLATE = 2;
	/**
	 * Key of the cancel prompt in the field map; it comes from position 11 of each group of the
	 * list given to setFieldMap.
	 */
	public static final String CANCEL_QUESTION = "cancel_question";

	/** The request type id */
    private String m_sReqtype;

	private String m_sFollowUp;
    private String m_sItemTemplate;
    private String m_sOrderTemplate;
    private String m_sBibTemplate;
	//simple map, {fieldid:label}
	private Map m_FieldMap;
	private Vector m_MenuList;
	private Vector m_MenuHeader;
	private ArrayList m_Copyright;
	private ArrayList m_Header;
	private List m_FieldIdList;
	private List m_ValidPTypes;
	private boolean m_bAskCatalog = false;
	private boolean m_bAskBarcode = true;


	public milillreqtype(String sReqtype)
    {
        m_sReqtype = sReqtype;
		m_FieldMap = new HashMap();
		m_Copyright = new ArrayList();
		m_Header = new ArrayList();
		m_MenuList = new Vector();
		m_MenuHeader = new Vector();
		m_ValidPTypes = new ArrayList();
		m_FieldIdList = new ArrayList();
    }


    public String getReqtype()
    {
        return m_sReqtype;
    }


	/**
	 * Both lists are appended only when neither is null, so names and texts stay index-aligned
	 * with each other.
	 */
	public void setMenus(List menuNames, List menuText)
	{
		if (menuNames != null && menuText != null)
		{
			m_MenuList.addAll(menuNames);
			m_MenuHeader.addAll(menuText);
		}
	}

	public Vector getMenuList() {
		return m_MenuList;
	}

	public Vector getMenuHeader() {
		return m_MenuHeader;
	}

	/**
	 * Maps each menu name to its position as a string, e.g. ["a","b"] gives {a:"0", b:"1"}. A
	 * repeated name keeps its last position.
	 */
	private Map getMenuOrder(List menuNames) {
		//create order index
		HashMap m = new HashMap();
		int index = 0;
		for (Iterator i_menu = menuNames.iterator(); i_menu.hasNext();) {
			m.put(i_menu.next(), String.valueOf(index++));
		}
		return m;
	}


	public void setFieldMap(List fieldData)
	{
		if (fieldData != null)
		{
			// Fills the field id list from the same data before the prompts are read into the map.
			setFieldIdList(fieldData);
			Iterator iter = fieldData.iterator();

			// Each pass takes 12 entries in a fixed order, so the list length must be a multiple
			// of 12 or next() throws NoSuchElementException. A later group overwrites the labels
			// of an earlier one.
			while (iter.hasNext())
			{
				m_FieldMap.put("fld_author", iter.next());
				m_FieldMap.put("fld_title", iter.next());
				m_FieldMap.put("fld_pubinfo1", iter.next());
				m_FieldMap.put("fld_pubinfo2", iter.next());
				m_FieldMap.put("fld_pubinfo3", iter.next());
				m_FieldMap.put("fld_pubinfo4", iter.next());
				m_FieldMap.put("fld_pubinfo5", iter.next());
				m_FieldMap.put("fld_place", iter.next());
				m_FieldMap.put("fld_other1", iter.next());
				m_FieldMap.put("fld_other2", iter.next());
				m_FieldMap.put("fld_other3", iter.next());
				m_FieldMap.put(milillreqtype.CANCEL_QUESTION, iter.next());
			}
		}
	}


	public List getFieldIdList()
	{
		return m_FieldIdList;
	}


	/**
	 * Picks field ids by position and keeps only those whose prompt is non-empty. For example
	 * ["A","","P"] adds fld_author and fld_pubinfo1. Positions 11 and above, including the cancel
	 * prompt, add nothing. A null element throws on length().
	 */
	public void setFieldIdList(List fieldData)
	{
		Iterator iter = fieldData.iterator();
		String stemp = null;
		int count = 0;

		while (iter.hasNext())
		{
			stemp = (String)iter.next();

			if (stemp.length() != 0)
			{
				switch(count) {
					case 0:
						m_FieldIdList.add("fld_author");
						break;
					case 1:
						m_FieldIdList.add("fld_title");
						break;
					case 2:
						m_FieldIdList.add("fld_pubinfo1");
						break;
					case 3:
						m_FieldIdList.add("fld_pubinfo2");
						break;
					case 4:
						m_FieldIdList.add("fld_pubinfo3");
						break;
					case 5:
						m_FieldIdList.add("fld_pubinfo4");
						break;
					case 6:
						m_FieldIdList.add("fld_pubinfo5");
						break;
					case 7:
						m_FieldIdList.add("fld_place");
						break;
					case 8:
						m_FieldIdList.add("fld_other1");
						break;
					case 9:
						m_FieldIdList.add("fld_other2");
						break;
					case 10:
						m_FieldIdList.add("fld_other3");
						break;
				}
			}

			count++;
		}
	}


	/**
	 * Counts the non-empty prompts from fld_pubinfo1 on and stops at the first missing or empty
	 * one. With prompts 1, 2 and 4 set the result is 2, and it is never above 5.
	 */
	public int getPubinfoPromptCount()
	{
		int count = 0;
        String[] keys = {"fld_pubinfo1", "fld_pubinfo2", "fld_pubinfo3", "fld_pubinfo4", "fld_pubinfo5"};

        for (count = 0; count < keys.length; count++)
        {
            String prompt = (String)m_FieldMap.get(keys[count]);

            if (prompt == null || prompt.length() == 0)
            {
                break;
            }
        }

		return count;
	}


	/**
	 * Works the same way over the three fld_other prompts, so the result ranges from 0 to 3.
	 */
	public int getOtherPromptCount()
	{
		int count = 0;
        String[] keys = {"fld_other1", "fld_other2", "fld_other3"};

        for (count = 0; count < keys.length; count++)
        {
            String prompt = (String)m_FieldMap.get(keys[count]);

            if (prompt == null || prompt.length() == 0)
            {
                break;
            }
        }

		return count;
	}

	/**
	 * Returns null for a field id with no prompt.
	 */
	public String getText(String sFieldId)
	{
		return (String)m_FieldMap.get(sFieldId);
	}


	public void setCopyright(List copyright)
	{
		if (copyright != null)
		{
			m_Copyright.addAll(copyright);
		}
	}


	public void setHeader(List header)
	{
		if (header != null)
		{
			m_Header.addAll(header);
		}
	}


	public ArrayList getHeader()
	{
		return m_Header;
	}


	public ArrayList getCopyright()
	{
		return m_Copyright;
	}


	public void setFollowUp(String sFollowUp)
    {
        m_sFollowUp = sFollowUp;
	}


	public Calendar getFollowUpDate()
    {
		// A null or non-numeric follow-up counts as 0 days, which gives the server date itself.
		// "14" gives 14 days later, and a negative value moves the date back.
		int days = 0;

        if (m_sFollowUp != null)
		{
			try
			{
                days = Integer.parseInt(m_sFollowUp);
			}
			catch (NumberFormatException nfe)
			{
				days = 0;
			}
        }

		// The server date is cloned so that adding days does not change the value it came from.
		Calendar date = (Calendar)(datefield.getDateFromServer().clone());
		date.add(Calendar.DATE, days);

		return date;
	}


	public void setTemplate(int nTemplate, String sTemplate)
	{
		// An index other than the three template constants is ignored.
		switch (nTemplate)
		{
			case ITEM_TEMPLATE:
				m_sItemTemplate = sTemplate;
				break;
			case ORDER_TEMPLATE:
				m_sOrderTemplate = sTemplate;
				break;
			case BIB_TEMPLATE:
				m_sBibTemplate = sTemplate;
				break;
		}
	}


	public void setAskCatalog(String sAsk)
	{
		// Any non-null value turns asking on, even an empty string.
		m_bAskCatalog = sAsk != null;
	}


	public void setAskBarcode(String sDontAsk)
	{
		// Here the logic is inverted: a non-null value turns barcode asking off.
		m_bAskBarcode = sDontAsk == null;
	}


	public boolean askBarcode()
	{
		return m_bAskBarcode;
	}


	public void setValidPTypes(String sPTypes)
	{
        m_ValidPTypes.clear();

		if (sPTypes != null)
		{
			String sPType = null;
			// Entries are comma-separated. One containing "-" is expanded as a range, so "1,5-7"
			// gives ["1","5","6","7"].
			iiitok tok = new iiitok(sPTypes, ",");

			while (tok.hasMoreTokens())
			{
				sPType = tok.nextToken();

				if (sPType.indexOf("-") != -1)
				{
					m_ValidPTypes.addAll(parsePTypeRange(sPType));
				}
				else
				{
					m_ValidPTypes.add(sPType);
				}
			}
		}
	}


	/**
	 * The range is inclusive at both ends. A start above the end yields an empty list, a
	 * non-numeric bound throws NumberFormatException, and tokens after the second are ignored.
	 */
	private List parsePTypeRange(String sRange)
	{
		List list = new ArrayList();
		iiitok tok = new iiitok(sRange, "-");

		int nStart = Integer.parseInt(tok.nextToken());
		int nEnd = Integer.parseInt(tok.nextToken());

        for (int i = nStart; i < nEnd + 1; i++) {
			list.add(String.valueOf(i));
		}

		return list;
	}


	public String toString()
	{
		String s = "";

        s += "---reqtype: " + m_sReqtype;
		s += "\n";
		s += "---followup: " + m_sFollowUp;
		s += "\n";
        s += "---i templage: " + m_sItemTemplate;
		s += "\n";
        s += "---o template: " + m_sOrderTemplate;
		s += "\n";
        s += "---b template: " + m_sBibTemplate;
		s += "\n";
		s += "---field map: " + m_FieldMap;
		s += "\n";
		// The line labelled "menu map" prints the menu name list.
		s += "---menu map: " + m_MenuList;
		s += "\n";
		s += "---copyright: " + m_Copyright;
		s += "\n";
		s += "---header: " + m_Header;
		s += "\n";
		s += "---valid ptypes: " + m_ValidPTypes;
		s += "\n";
		s += "---ask catalog: " + m_bAskCatalog;
		s += "\n";

		return s;
	}


	/**
	 * Orders menu names by the position strings in the map that getMenuOrder builds. Each name
	 * must have an entry, because a null position makes new Integer throw NumberFormatException.
	 */
	static class MenuComparator implements Comparator
	{
		Map im_OrderedMenuMap;


		public MenuComparator(Map m)
		{
			im_OrderedMenuMap = m;
		}


		public int compare(Object obj1, Object obj2)
		{
			Integer num1;
			Integer num2;

			try
			{
				String sMenuIndex1 = (String)im_OrderedMenuMap.get((String)obj1);
				String sMenuIndex2 = (String)im_OrderedMenuMap.get((String)obj2);

				num1 = new Integer(sMenuIndex1);
				num2 = new Integer(sMenuIndex2);
			}
			catch (ClassCastException cce)
			{
				// A key that is not a String sorts after the other key.
				return 1;
			}

			return num1.compareTo(num2);
        }
    }
}
