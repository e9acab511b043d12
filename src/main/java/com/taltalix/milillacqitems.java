package com.taltalix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Vector;

/**
 * Process-wide list of acquisition methods offered by the server, built once on the first
 * getInstance. List calls delegate to it, so changes reach every caller.
 */
public class milillacqitems implements List
{
	public static final String OCLC = "oclc";
	public static final String ARTEMAIL = "artemail";
	public static final String ISO = "iso";
	public static final String EMAIL = "email";
	public static final String LETTER = "letter";
	public static final String PURCHASE = "purchase";
	public static final String ISOEMAIL = "isoemail";
	public static final String EMAIL_TAG = "email_tag";
	private static milillacqitems m_Instance = null;
	private Vector m_AcqMethods;
	private HashSet m_AvailableMethods;
	private String m_sEmailTag = "";

	private milillacqitems()
	{
		// This set must exist before parsing, which records available methods through
		// setAvailable.
		m_AvailableMethods = new HashSet();
		m_AcqMethods = parseAcquisitionTypes();
	}

	public static synchronized milillacqitems getInstance()
	{
		if (m_Instance == null)
			m_Instance = new milillacqitems();
		return m_Instance;
	}

	/**
	 * Indicates if a particular acquisition method is available/accessable
	 * by this server.
	 * 
	 * @param nAcqMethod
	 *					The acquisition method in question
	 * @return boolean
	 *					true if the acq. method is available to the system
	 */

	public boolean isAvailable(int nAcqMethod)
	{
		// Method codes are stored as strings, so the int is converted the same way before the
		// lookup.
		return m_AvailableMethods.contains(String.valueOf(nAcqMethod));
	}

	private void setAvailable(int nAcqMethod)
	{
		String s = String.valueOf(nAcqMethod);
		if (!m_AvailableMethods.contains(s))
			m_AvailableMethods.add(s);
	}

	/**
	 * 
	 * @return Vector
	 *					A vector of milillacqitem objects
	 */
	private Vector parseAcquisitionTypes()
	{
		Vector vAcqMethods = new Vector();
		// Slot 0 is a blank entry ahead of the server's methods.
		vAcqMethods.add("");
		milillprotocol protocol = milillprotocol.getInstance();
		Map mAcqTypes = protocol.getAcquisitionTypes();
		String sStatus = (mAcqTypes == null) ? null :
							(String)mAcqTypes.get("status");
		if (sStatus == null || sStatus.equals("error"))
		{
			// A missing map or error status leaves an empty list without the blank entry, and no
			// method is marked available.
			vAcqMethods.clear();
			return vAcqMethods;
		}

		Vector vTmp = null;
		// Groups are appended in this order, which differs from their numeric codes.
		String [] acqMethods = { OCLC, ARTEMAIL, ISO, ISOEMAIL, PURCHASE, EMAIL, LETTER };
		for (int i = 0; i < acqMethods.length; i++)
		{
			// Names for each method come under "<method>_names"; a missing or empty list skips
			// that method.
			vTmp = (Vector)mAcqTypes.get(acqMethods[i] + "_names");
			if (vTmp != null && vTmp.size() > 0)
			{
				List l = createAcquisitionMethods(acqMethods[i], vTmp);
				if (l != null && l.size() != 0)
					addMethodsToModel(vAcqMethods, l);
				// The e-mail tag is read only when e-mail names exist; otherwise it stays empty.
				if (acqMethods[i].equals(EMAIL))
					parseEmailTag(mAcqTypes);
			}
		}

		return vAcqMethods;
	}

	/**
	 * parseEmailTag
	 * 
	 * Retrieves the E-mail "tag" used for requests made via e-mail. 
	 * 
	 * @param Map mEmailTag - Receive the tag or an error
	 */
	private void parseEmailTag(Map mEmailTag)
	{
		String sStatus = (mEmailTag == null) ? null :
							(String)mEmailTag.get("status");
		if (sStatus == null || sStatus.equals("error"))
		{
			m_sEmailTag = "";
			return;
		}

		Object o = mEmailTag.get(EMAIL_TAG);
		m_sEmailTag = (o == null) ? "" : o.toString();
	}

	public String getEmailTag() {return m_sEmailTag;}

	/**
	 * Adds all entries from the list of acquisition method names retrieved
	 * from the server to the acqusition methods model.
	 * 
	 * @param List acqMethods
	 *					The acquisition method model
	 * @param List tmpAcqList
	 *					The acquisition methods retrieved from the server
	 */
	private void addMethodsToModel(List acqMethods, List tmpAcqList)
	{
		Iterator iter = tmpAcqList.iterator();
		while (iter.hasNext())
			acqMethods.add(iter.next());
	}

	/**
	 * Creates a new milillacqitem object for each entry in the list of
	 * acquisition title names.
	 * 
	 * @param String sAcqMethod
	 *					The type of acquisition method
	 * @param List acqMethodList
	 *					A list of names assigned per acquisition method
	 * @return List
	 *					A list of milillacqitem objects
	 */
	private List createAcquisitionMethods(String sAcqMethod, List acqMethodList)
	{
		// Codes are OCLC 0, ARTEMAIL 1, ISO 2, EMAIL 3, LETTER 4, PURCHASE 5, ISOEMAIL 6. Each
		// branch takes one name per pass, names must be Strings, and indexes count from 0 within
		// each method.
		List list = new ArrayList();
		Iterator iter = acqMethodList.iterator();
		int nIndex = 0;
		while (iter.hasNext())
		{
			if (sAcqMethod.equals(OCLC))
			{
				setAvailable(0);
				list.add(new milillacqitem(0, nIndex++, (String)iter.next()));
			}
			else if (sAcqMethod.equals(ARTEMAIL))
			{
				setAvailable(1);
				list.add(new milillacqitem(1, nIndex++, (String)iter.next()));
			}
			else if (sAcqMethod.equals(ISO))
			{
				setAvailable(2);
				list.add(new milillacqitem(2, nIndex++, (String)iter.next()));
			}
			else if (sAcqMethod.equals(ISOEMAIL))
			{
				setAvailable(6);
				list.add(new milillacqitem(6, nIndex++, (String)iter.next()));
			}
			else if (sAcqMethod.equals(PURCHASE))
			{
				setAvailable(5);
				list.add(new milillacqitem(5, nIndex++, (String)iter.next()));
			}
			else if (sAcqMethod.equals(EMAIL))
			{
				setAvailable(3);
				list.add(new milillacqitem(3, nIndex++, (String)iter.next()));
			}
			else if (sAcqMethod.equals(LETTER))
			{
				setAvailable(4);
				list.add(new milillacqitem(4, nIndex++, (String)iter.next()));
			}
		}

		return list;
	}

	/**
	 * The following methods deal with normal list operation of the
	 * data model.
	 */

	public void add(int index, Object element)
	{
		// These mutate the shared singleton list.
		m_AcqMethods.add(index, element);
	}

	public boolean add(Object o)
	{
		return m_AcqMethods.add(o);
	}

	public boolean addAll(Collection c)
	{
		return m_AcqMethods.addAll(c);
	}

	public boolean addAll(int index, Collection c)
	{
		return m_AcqMethods.addAll(index, c);
	}

	public void clear()
	{
		m_AcqMethods.clear();
	}

	public boolean contains(Object o)
	{
		return m_AcqMethods.contains(o);
	}

	public boolean containsAll(Collection c)
	{
		return m_AcqMethods.containsAll(c);
	}

	public boolean equals(Object o)
	{
		// Equality and hash follow the underlying Vector, so this equals any List holding the same
		// elements in order.
		return m_AcqMethods.equals(o);
	}

	public Object get(int index)
	{
		return m_AcqMethods.get(index);
	}

	public int hashCode()
	{
		return m_AcqMethods.hashCode();
	}

	public int indexOf(Object o)
	{
		return m_AcqMethods.indexOf(o);
	}

	public boolean isEmpty()
	{
		return m_AcqMethods.isEmpty();
	}

	public Iterator iterator()
	{
		return m_AcqMethods.iterator();
	}

	public int lastIndexOf(Object o)
	{
		return m_AcqMethods.lastIndexOf(o);
	}

	public ListIterator listIterator()
	{
		return m_AcqMethods.listIterator();
	}

	public ListIterator listIterator(int index)
	{
		return m_AcqMethods.listIterator(index);
	}

	public Object remove(int index)
	{
		return m_AcqMethods.remove(index);
	}

	public boolean remove(Object o)
	{
		return m_AcqMethods.remove(o);
	}

	public boolean removeAll(Collection c)
	{
		return m_AcqMethods.removeAll(c);
	}

	public boolean retainAll(Collection c)
	{
		return m_AcqMethods.retainAll(c);
	}

	public Object set(int index, Object element)
	{
		return m_AcqMethods.set(index, element);
	}

	public int size()
	{
		return m_AcqMethods.size();
	}

	public List subList(int fromIndex, int toIndex)
	{
		return m_AcqMethods.subList(fromIndex, toIndex);
	}

	public Object [] toArray()
	{
		return m_AcqMethods.toArray();
	}

	public Object [] toArray(Object [] array)
	{
		return m_AcqMethods.toArray(array);
	}
}
