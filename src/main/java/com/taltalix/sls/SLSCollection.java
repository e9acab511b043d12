/*
 * Holds one collection item's data as plain strings, with no parsing or validation. The
 * seven-argument constructor fills the barcode, ID, status, item count, due date and patron
 * fields, and leaves title, value, issue date and the notes null with the fully-loaded flag false.
 * The eighteen-argument constructor fills every field and sets the flag to true. Setters change
 * single fields and never touch the flag, which changes only through setFullyLoaded. Dates and
 * counts stay in whatever text form the caller passes.
 */
package com.taltalix.sls;

/**
* Presentation class for collection items in the
* Shared Library Services Protocol
*
*/
public class SLSCollection
{
	private String m_ID;
	private String m_Barcode;
	private String m_Title;
	private String m_Value;

	private String m_Status;
	/**
	 * Kept as text rather than a number, so code that converts it must handle null or non-numeric
	 * values itself.
	 */
	private String m_NumItems;
	/**
	 * Both dates are stored exactly as given, with no format enforced here.
	 */
	private String m_DueDate;
	private String m_IssueDate;
	private String m_PatronName;
	private String m_PatronRecnum;

	/**
	 * Eight free-text note slots; only the full constructor or the matching setters fill them, so
	 * they stay null after the partial constructor.
	 */
	private String m_Note1;
	private String m_Note2;
	private String m_Note3;
	private String m_Note4;
	private String m_Note5;
	private String m_Note6;
	private String m_Note7;
	private String m_Note8;

	/**
	 * Records how the object was built, not what its fields hold, so it can disagree with the
	 * field values once setters have run.
	 */
	private boolean m_bFullyLoaded = false;


	//// CONSTRUCTORS ////


	public SLSCollection()
	{
	}

	/**
	 * Partial constructor: barcode comes first and id second, the reverse of the full
	 * constructor's order, so swapped arguments will not be caught by the compiler.
	 */
	public SLSCollection(String barcode, String id, String status, String numitems,
		String duedate, String patronname, String patronrecnum)
	{
		m_Barcode = barcode;
		m_ID = id;
		m_Status = status;
		m_NumItems = numitems;
		m_DueDate = duedate;
		m_PatronName = patronname;
		m_PatronRecnum = patronrecnum;
	}

	/**
	 * Full constructor; argument order follows the field declarations, with id before barcode.
	 */
	public SLSCollection(String id, String barcode, String title, String value, String status, String numitems,
		String duedate, String issuedate, String patronname, String patronrecnum,
		String note1, String note2, String note3, String note4, String note5, String note6, String note7, String note8)
	{
		m_ID = id;
		m_Barcode = barcode;
		m_Title = title;
		m_Value = value;
		m_Status = status;
		m_NumItems = numitems;
		m_DueDate = duedate;
		m_IssueDate = issuedate;
		m_PatronName = patronname;
		m_PatronRecnum = patronrecnum;
		m_Note1 = note1;
		m_Note2 = note2;
		m_Note3 = note3;
		m_Note4 = note4;
		m_Note5 = note5;
		m_Note6 = note6;
		m_Note7 = note7;
		m_Note8 = note8;

		m_bFullyLoaded = true;	//--- guaranteed - this constructor has item data
	}



	//////////////////////////////////////////////////////////////////////////////
	// ACCESSORS
	//////////////////////////////////////////////////////////////////////////////


	public String getID()
	{
		return m_ID;
	}
	public void setID(String id)
	{
		m_ID = id;
	}

	public String getBarcode()
	{
		return m_Barcode;
	}
	public void setBarcode(String barcode)
	{
		m_Barcode = barcode;
	}

	public String getTitle()
	{
		return m_Title;
	}
	public void setTitle(String title)
	{
		m_Title = title;
	}

	public String getValue()
	{
		return m_Value;
	}
	public void setValue(String value)
	{
		m_Value = value;
	}

	public String getStatus()
	{
		return m_Status;
	}
	public void setStatus(String status)
	{
		m_Status = status;
	}

	public String getNumItems()
	{
		return m_NumItems;
	}
	public void setNumItems(String numitems)
	{
		m_NumItems = numitems;
	}

	public String getDueDate()
	{
		return m_DueDate;
	}
	public void setDueDate(String duedate)
	{
		m_DueDate = duedate;
	}

	public String getIssueDate()
	{
		return m_IssueDate;
	}
	public void setIssueDate(String issuedate)
	{
		m_IssueDate = issuedate;
	}

	public String getPatronName()
	{
		return m_PatronName;
	}
	public void setPatronName(String patronname)
	{
		m_PatronName = patronname;
	}

	public String getPatronRecnum()
	{
		return m_PatronRecnum;
	}
	public void setPatronRecnum(String patronrecnum)
	{
		m_PatronRecnum = patronrecnum;
	}

	public String getNote1()
	{
		return m_Note1;
	}
	public void setNote1(String note)
	{
		m_Note1 = note;
	}

	public String getNote2()
	{
		return m_Note2;
	}
	public void setNote2(String note)
	{
		m_Note2 = note;
	}

	public String getNote3()
	{
		return m_Note3;
	}
	public void setNote3(String note)
	{
		m_Note3 = note;
	}

	public String getNote4()
	{
		return m_Note4;
	}
	public void setNote4(String note)
	{
		m_Note4 = note;
	}

	public String getNote5()
	{
		return m_Note5;
	}
	public void setNote5(String note)
	{
		m_Note5 = note;
	}

	public String getNote6()
	{
		return m_Note6;
	}
	public void setNote6(String note)
	{
		m_Note6 = note;
	}

	public String getNote7()
	{
		return m_Note7;
	}
	public void setNote7(String note)
	{
		m_Note7 = note;
	}

	public String getNote8()
	{
		return m_Note8;
	}
	public void setNote8(String note)
	{
		m_Note8 = note;
	}


	public boolean isFullyLoaded()
	{
		return m_bFullyLoaded;
	}
	/**
	 * The only way to change the flag after construction, for example to mark an object built by
	 * the partial constructor as complete once its remaining fields are set.
	 */
	public void setFullyLoaded( boolean loaded )
	{
		m_bFullyLoaded = loaded;
	}



}
