/*
 * Holds one collection-agency criteria setting: name, home libraries, patron-type range, money
 * thresholds, absolute and relative date windows, grace period, email fields and auto-submission
 * options. It loads the setting from one of two sources, chosen by
 * CollectagencyUtil.useDataservice(): a row of the "colagency" defx file, picked by position, or a
 * criteria object fetched by ID from the CollectionAgencyManager. getAllSettings builds every
 * record by running the int constructor once per row index or once per cached criteria ID. The
 * static m_Criteria cache is shared by all instances and is cleared only by refreshSettings. A
 * record can also be built from a Hashtable of labelled values and checked with validate against a
 * table model. The date helpers turn the stored timestamps into Unix seconds, adding the grace
 * period or falling back to the server clock.
 */
package com.taltalix.circ.collectagency;

import com.taltalix.BasicTableModel;
import com.taltalix.collectionagency.ColagencyCriteria;
import com.taltalix.collectionagency.ColagencyCriteriaHomeLibrary;
import com.taltalix.collectionagency.ColagencyCriteriaPtype;
import com.taltalix.collectionagency.CollectionAgencyManager;
import com.taltalix.collectionagency.stub.ColagencyCriteriaStub;
import com.taltalix.connect.money;
import com.taltalix.datefield;
import com.taltalix.defxparser;
import com.taltalix.genrecdata;
import com.taltalix.genrecnode;
import com.taltalix.genrecrow;
import com.taltalix.milstring;
import com.taltalix.user;
import com.taltalix.util.IntegerRange;
import com.taltalix.util.MilDenseTimestamp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Fields are filled once by a loader or by the Hashtable constructor. After that, only the
 * auto-submission and relative-date setters change them.
 */
public class ColagencyRecord
{
	/**
	 * Callback that validate uses to report the message of the first failing check, just before it
	 * returns false.
	 */
	public interface ColagencyRecordErrorHandler
	{
        public void displayError (String message);
	}

	/**
	 * Thrown only by the defx loader when the file cannot be read; getAllSettings skips any entry
	 * that throws it.
	 */
	public static class LoadFailedException extends Exception
	{
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Turns the grace period, counted in days, into seconds in getActualStartDateUnixTimeStamp.
	 */
	private static final int SECS_PER_DAY = 86400;

	private static final String COLAGENCY_FILE_NAME = "colagency";

	/**
	 * Column positions within one defx row. Each step of loadMySqlColagencyRecord reads the node
	 * at one of these indexes, so they must match the file's column order.
	 */
	private static final int NAME        = 0;
	private static final int HOME_LIB    = 1;
	private static final int PTYPES      = 2;
	private static final int MIN_OWED    = 3;
	private static final int START_DATE  = 4;
	private static final int END_DATE    = 5;
	private static final int GRACE       = 6;
	private static final int REQUIRE_BILL  = 7;
	private static final int REMOVE        = 8;
	private static final int AGENCY_FEE    = 9;
	private static final int EMAIL_SOURCE  = 10;
	private static final int EMAIL_TO      = 11;
	private static final int CC_EMAIL      = 12;
	private static final int EMAIL_SUBJECT = 13;

	private static final int SEND_NEW      = 14;
	private static final int SEND_UPDATE   = 15;

	/**
	 * Shared lookup that supplies the labels the Hashtable constructor compares its keys against.
	 */
	private static milstring m_String = milstring.getInstance();

	/**
	 * Row read by loadMySqlColagencyRecord. It stays null when the entry index is past the last
	 * row, and then every field keeps its default.
	 */
	private genrecrow m_row = null;

	/**
	 * Row index in defx mode, or -1 after a failed load. colagencyUniqueName and
	 * colagencyUniqueLocation skip table row m_ID - 1 when they compare against this record.
	 */
	private int           m_ID                 = -1;
	/**
	 * Criteria ID from the data service or from the Hashtable's ID key; getID returns it in
	 * data-service mode, or 0 when it is null.
	 */
	private Long 		  m_CritId 			   = null;
	private String        m_Name               = null;
	private List<String>  m_HomeLibList		   = null;
	private IntegerRange  m_PtypeRange     = null;
	/**
	 * Amount from money.valueOf(). The defx loader sets Long.MAX_VALUE when the column is missing,
	 * while the data-service loader leaves it at 0 when the amount is null.
	 */
	private long      m_MinOwed;
	private boolean m_UseRelativeDate = false;
	private String  m_RelativeStartDate = null;
	private String  m_RelativeEndDate   = null;

	private MilDenseTimestamp m_StartDate = null;
	private MilDenseTimestamp m_EndDate   = null;
	private int   m_GracePeriod;
	private boolean   m_RequireBill;
	private long    m_RemoveIfLessThan;
	private long      m_AgencyFee;
	private String        m_EmailSource      = null;
	private String        m_EmailTo          = null;
	private String        m_EmailCC          = null;
	private String        m_EmailSubject     = null;

	private boolean m_AutoSendNewReport         = false;
	/**
	 * Parsed auto-update submission range. Null means not set, and validate checks the range only
	 * when it is present.
	 */
	private IntegerRange  m_UpdateReportDateange = null;

	/**
	 * Static cache of all data-service criteria. The first data-service getAllSettings call fills
	 * it, and it is shared by every instance until refreshSettings resets it.
	 */
	private static Collection m_Criteria = null;


	public ColagencyRecord() { }

	public static void refreshSettings()
	{
		// Makes the next data-service getAllSettings call fetch the criteria again.
		m_Criteria = null;
	}

	/**
	 * Loads a ColagencyRecord from a .defx entry.
	 */
	@SuppressWarnings("unchecked")
	private void loadMySqlColagencyRecord(int entry) throws LoadFailedException
	{
		// m_ID is set before the read so the record keeps its index even when the row is missing;
		// only the catch block resets it to -1.
		m_ID = entry;
		Long critId = new Long(m_ID);
		try
		{
			defxparser defx = new defxparser(COLAGENCY_FILE_NAME, true);
			genrecdata data = defx.getGenrecdata();
			genrecnode node = data.getRootNode();
			Vector v = node.getGenrecRows();

			// An out-of-range entry throws nothing: m_row stays null, and the record keeps its
			// defaults, including a null name.
			if (entry < v.size())
				m_row = (genrecrow)v.elementAt(entry);
		}
		catch (Exception e)
		{ // eat up this exception and set the id to invalid
			m_ID = -1;
			e.printStackTrace();
			System.err.println("Exception caught: " + e.getMessage());
			throw new LoadFailedException();
		}

		if (m_row != null)
		{
			genrecnode node = m_row.getGenrecnode(NAME);
			if (node != null && node.getLeaf())
				m_Name = node.getLeafString();
			else
				m_Name = "";

			List<String> homeLibList = new LinkedList<String>();

			// The home-library column is a non-leaf node whose sub-rows each hold one library in
			// column 0. Sub-rows with a null string are skipped, and a leaf or missing column
			// yields an empty list.
			node = m_row.getGenrecnode(HOME_LIB);
			if (node != null && !node.getLeaf())
			{
				Vector v = node.getGenrecRows();
				genrecrow grow = null;
				genrecnode gn = null;
				for (int i = 0; i < v.size(); i++)
				{
					grow = (genrecrow)v.elementAt(i);
					gn = grow.getGenrecnode(0);
					if (gn.getLeafString() != null)
					{
						homeLibList.add(gn.getLeafString());
					}
				}
			}
			m_HomeLibList = homeLibList;

			node = m_row.getGenrecnode(MIN_OWED);
			if (node != null && node.getLeaf())
			{
				String s = node.getLeafString();
				m_MinOwed = new money(s).valueOf();
			}
			else
				m_MinOwed = Long.MAX_VALUE;

			// A missing date becomes a timestamp built from 0L rather than null, so the getters
			// and validate can call methods on it without a null check.
			node = m_row.getGenrecnode(START_DATE);
			if (node != null && node.getLeaf())
				m_StartDate = new MilDenseTimestamp(node.getLeafString());
			else
				m_StartDate = new MilDenseTimestamp(0L);

			node = m_row.getGenrecnode(END_DATE);
			if (node != null && node.getLeaf())
				m_EndDate = new MilDenseTimestamp(node.getLeafString());
			else
				m_EndDate = new MilDenseTimestamp(0L);

			// Grace period in days. Text that does not parse is logged and becomes 0.
			node = m_row.getGenrecnode(GRACE);
			if (node != null && node.getLeaf())
			{
				String s = node.getLeafString();

				try
				{
					m_GracePeriod = Integer.parseInt(s);
				}
				catch (NumberFormatException nfe)
				{
					System.err.println(nfe.getMessage());
					m_GracePeriod = 0;
				}
			}
			else
				m_GracePeriod = 0;

			// Only the exact text "Y" counts as true; "y" or "Yes" give false.
			node = m_row.getGenrecnode(REQUIRE_BILL);
			if (node != null && node.getLeaf())
			{
				String s = node.getLeafString();

				if (s != null)
				{
					m_RequireBill = s.equals("Y");
				}
				else
					m_RequireBill = false;
			}
			else
				m_RequireBill = false;

			// Parsed with Integer.parseInt rather than money, so text such as 5.00 throws and the
			// value becomes 0.
			node = m_row.getGenrecnode(REMOVE);
			if (node != null && node.getLeaf())
			{
				String s = node.getLeafString();

				try
				{
					m_RemoveIfLessThan = Integer.parseInt(s);
				}
				catch (NumberFormatException nfe)
				{
					System.err.println(nfe.getMessage());
					m_RemoveIfLessThan = 0;
				}
			}
			else
				m_RemoveIfLessThan = 0;

			node = m_row.getGenrecnode(AGENCY_FEE);
			if (node != null && node.getLeaf())
			{
				String s = node.getLeafString();
				m_AgencyFee = new money(s).valueOf();
			}
			else
				m_AgencyFee = 0;

			// Each email field becomes an empty string when its column is missing.
			node = m_row.getGenrecnode(EMAIL_SOURCE);
			if (node != null && node.getLeaf())
				m_EmailSource = node.getLeafString();
			else
				m_EmailSource = "";

			node = m_row.getGenrecnode(EMAIL_TO);
			if (node != null && node.getLeaf())
				m_EmailTo = node.getLeafString();
			else
				m_EmailTo = "";

			node = m_row.getGenrecnode(CC_EMAIL);
			if (node != null && node.getLeaf())
				m_EmailCC = node.getLeafString();
			else
				m_EmailCC = "";

			node = m_row.getGenrecnode(EMAIL_SUBJECT);
			if (node != null && node.getLeaf())
				m_EmailSubject = node.getLeafString();
			else
				m_EmailSubject = "";

			// Read after the email fields, although its column index is 2. A missing column leaves
			// m_PtypeRange null, which validate skips.
			node = m_row.getGenrecnode(PTYPES);
			if (node != null && node.getLeaf())
			{
				String ptypes = node.getLeafString();
				if (ptypes != null)
				{
					IntegerRange ir = new IntegerRange(ptypes);
					m_PtypeRange = ir;
				}
			}

			// When the column is missing, the flag keeps its field default of false.
			node = m_row.getGenrecnode(SEND_NEW);
			if (node != null && node.getLeaf())
			{
				String temp = node.getLeafString();

				if (temp != null)
					m_AutoSendNewReport = temp.equals("Y");
				else
					m_AutoSendNewReport = false;
			}

			// When the column is missing, the range stays null.
			node = m_row.getGenrecnode(SEND_UPDATE);
			if (node != null && node.getLeaf())
			{
				String temp = node.getLeafString();

				if (temp != null)
					m_UpdateReportDateange = new IntegerRange(temp);
				else
					m_UpdateReportDateange = null;
			}
		}
	}

	/**
	 * Loads a ColagencyRecord from a dataservice entry.
	 * @param entry is the ID of the ColagencyCriteria.
	 */
	private void loadDsColagencyRecord(int entry)
	{
		// The criteria is fetched by ID through the current user's manager and wrapped in a stub
		// that supplies the getters used below.
		CollectionAgencyManager collectionAgencyManager = user.getCollectionAgencyManager();
		ColagencyCriteriaStub crit = new ColagencyCriteriaStub(collectionAgencyManager.getCriteriaById(new Long(entry)));
		// One Calendar is reused for both dates; each setTime call replaces the previous value
		// before it is converted.
		Calendar cal = Calendar.getInstance();

		m_CritId = crit.getId();
		m_Name = crit.getName();
		Set<ColagencyCriteriaHomeLibrary> homeLibs = crit.getHomeLibrary();
		m_HomeLibList = new LinkedList<String>();
		if (homeLibs!= null && homeLibs.size() > 0)
		{
			for (ColagencyCriteriaHomeLibrary h:homeLibs)
			{
				m_HomeLibList.add(h.getHomeLibrary());
			}
		}
		// The money amounts are assigned only when present; otherwise they keep the field default
		// of 0.
		if (crit.getMinimumOwedAmt() != null)
			m_MinOwed = new money(crit.getMinimumOwedAmt()).valueOf();
		// Relative dates are taken only when the criteria reports that they exist; otherwise both
		// are cleared and the flag is false.
		if (crit.relativeDatesExist())
		{
			m_UseRelativeDate = crit.getUseRelativeDate();
			if (crit.getRelativeStartDate() != null)
				m_RelativeStartDate = crit.getRelativeStartDate();
			if(crit.getRelativeEndDate() != null)
				m_RelativeEndDate = crit.getRelativeEndDate();
		}
		else
		{
			m_UseRelativeDate = false;
			m_RelativeStartDate = null;
			m_RelativeEndDate = null;
		}
		// A missing absolute date becomes a timestamp built from an empty string here, whereas the
		// defx path uses 0L.
		if (crit.getStartDate() != null)
		{
			cal.setTime(crit.getStartDate());
			m_StartDate = new MilDenseTimestamp(cal);
		}
		else
			m_StartDate = new MilDenseTimestamp("");
		if (crit.getEndDate() != null)
		{
			cal.setTime(crit.getEndDate());
			m_EndDate = new MilDenseTimestamp(cal);
		}
		else
			m_EndDate = new MilDenseTimestamp("");
		m_GracePeriod = crit.getGracePeriod();
		m_RequireBill = crit.getRequireBill();
		if (crit.getRemoveIfLessThanAmt() != null)
			m_RemoveIfLessThan = new money(crit.getRemoveIfLessThanAmt()).valueOf();
		if (crit.getAgencyFeeAmt() != null)
			m_AgencyFee = new money(crit.getAgencyFeeAmt()).valueOf();
		m_EmailSource = crit.getEmailSource();
		m_EmailTo = crit.getEmailTo();
		m_EmailCC = crit.getEmailCc();
		m_EmailSubject = crit.getEmailSubject();
		Set<ColagencyCriteriaPtype> ptypes = crit.getPtypes();
		// Patron types are joined with commas in the set's iteration order, so types 3 and 7 give
		// "3,7". An empty set gives "", so m_PtypeRange is never null on this path.
		StringBuffer sb = new StringBuffer();
		if (ptypes != null && ptypes.size() > 0)
		{
			for (ColagencyCriteriaPtype t:ptypes)
			{
				if (sb.length() > 0)
					sb.append(",");
				sb.append(t.getPtype().toString());
			}
		}
		m_PtypeRange = new IntegerRange(sb.toString());
		m_AutoSendNewReport = crit.getAutoNewSubmission();
		// When the value is absent, the range stays null.
		if (crit.getAutoUpdateSubmission() != null)
			m_UpdateReportDateange = new IntegerRange(crit.getAutoUpdateSubmission());
	}

	/**
	 * The normal constructor for ColagencyRecord.
	 */
	public ColagencyRecord(int entry) throws LoadFailedException
	{
		// The source is chosen on each call. In defx mode, entry is a row position; in
		// data-service mode, it is a criteria ID. Only the defx path can throw
		// LoadFailedException.
		if (!CollectagencyUtil.useDataservice())
			loadMySqlColagencyRecord(entry);
		else
			loadDsColagencyRecord(entry);
	}

	/**
	 * Constructs a ColagencyRecord using a hashtable.
	 */
	public ColagencyRecord(Hashtable<String, ?> settings)
	{
		// Keys are compared, ignoring case, against milstring lookups of fixed labels, and unknown
		// keys are ignored. Each value must have the type its branch casts to (String,
		// MilDenseTimestamp, Integer or Boolean), or the cast throws. Money, email and
		// home-library fields are never set here.
		Enumeration<String> keys = settings.keys();
		while (keys.hasMoreElements())
		{
			String key = keys.nextElement();

			// Set the name...
			// ////////////////
			if (key.equalsIgnoreCase(m_String.getString("name")))
			{
				m_Name = (String)settings.get(key);
			}
			// set the absolute start date...
			// ///////////////////////////////
			else if (key.
			         equalsIgnoreCase(m_String.
			                          getString("absolute start date")))
			{
				m_StartDate = (MilDenseTimestamp)settings.get(key);
			}
			// set the absolute end date...
			// ////////////////////////////
			else if (key.
			         equalsIgnoreCase(m_String.
			                          getString("absolute end date")))
			{
				m_EndDate = (MilDenseTimestamp)settings.get(key);
			}
			else if (key.
					equalsIgnoreCase(m_String.
							getString("relative start date")))
			{
				m_RelativeStartDate = (String)settings.get(key);
			}
			else if (key.
					equalsIgnoreCase(m_String.
							getString("relative end date")))
			{
				m_RelativeEndDate = (String)settings.get(key);
			}
			else if (key.
					equalsIgnoreCase(m_String.
							getString("ID")))
			{
				m_ID = (Integer) settings.get(key);
				m_CritId = new Long(m_ID);
			}
			// Auto submission options
			// ////////////////////////
			else if (key.
			         equalsIgnoreCase(m_String.
			                          getString("Auto New Submission")))
			{
				m_AutoSendNewReport = ((Boolean)settings.get(key)).booleanValue();
			}
			else if (key.
			         equalsIgnoreCase(m_String.
			                          getString("Auto Update Submission")))
			{
				m_UpdateReportDateange = new IntegerRange((String)settings.get(key));
			}
			// set the ptypes...
			// //////////////////
			else if (key.
			         equalsIgnoreCase(m_String.
			                          getString("PTYPES to include")))
			{
				m_PtypeRange = new IntegerRange((String)settings.get(key));
			}
		}
		// These defaults let validate call name.equals and m_StartDate.isValid without a null
		// check.
		if (m_Name == null)
			m_Name = "";
		if (m_StartDate == null)
			m_StartDate = new MilDenseTimestamp(0L);
		if (m_EndDate == null)
			m_EndDate = new MilDenseTimestamp(0L);
	}

	/**
	 * In defx mode, getAllSettings counts the rows and then loads each index through the
	 * constructor, which parses the file again for every record. In data-service mode, it loads
	 * each cached criteria by its ID. Entries that fail to load are left out of the list.
	 */
	@SuppressWarnings("unchecked")
	public static List<ColagencyRecord> getAllSettings()
	{
		List<ColagencyRecord> list = null;
		ColagencyRecord record = null;

		if (!CollectagencyUtil.useDataservice())
		{
			int count = 0;
			// figure out how many entries we've got to work with here
			try
			{
				defxparser defx = new defxparser(COLAGENCY_FILE_NAME, true);
				genrecdata data = defx.getGenrecdata();
				genrecnode node = data.getRootNode();
				Vector v = node.getGenrecRows();
				count = v.size();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				System.err.println("Exception caught: " + e.getMessage());
				// If the file cannot be read, the count is 0 and an empty list is returned instead
				// of throwing.
				count = 0;
			}
			list = new ArrayList<ColagencyRecord>(count);

			for (int i = 0; i < count; i ++)
			{
				try
				{
					record = new ColagencyRecord(i);
				}
				catch (LoadFailedException exp)
				{
					continue;
				}

				list.add(record);
			}
		}
		else
		{
			// The cache is filled only when it is null, so criteria added later are not seen until
			// refreshSettings is called.
			if (m_Criteria == null)
			{
				CollectionAgencyManager collectionAgencyManager = user.getCollectionAgencyManager();
				m_Criteria = collectionAgencyManager.getAllCriteria();
			}
			list = new ArrayList<ColagencyRecord>(m_Criteria.size());
			Iterator it = m_Criteria.iterator();
			ColagencyCriteria cc = null;
			while(it.hasNext())
			{
				cc = (ColagencyCriteria)it.next();
				try
				{
					// The Long ID is narrowed with intValue, and the constructor fetches the
					// criteria again by that ID.
					record = new ColagencyRecord(cc.getId().intValue());
				}
				catch (LoadFailedException exp)
				{
					continue;
				}

				list.add(record);
			}
		}

		return list;
	}

	/**
	 * Runs the checks in a fixed order (unique name, absolute dates, relative dates, update range,
	 * patron types) and stops at the first failure.
	 */
	public boolean validate(BasicTableModel model, Vector<?> homeLibLoc, ColagencyRecordErrorHandler h)
	{
		// m_ID is passed as the index, so the table row at index - 1 is not counted against this
		// record's name.
		if (!colagencyUniqueName(model, m_ID, m_Name))
		{
			h.displayError("'" + m_Name + "'" +
                " is already in use as a collection name.  Please create another name for this collection.");
			return false;
		}

		// The dates are compared only when both are valid, so an unset date never triggers this
		// error.
		if (m_StartDate.isValid() && m_EndDate.isValid()
		    && m_StartDate.compareTo(m_EndDate) > 0)
		{
			h.displayError("The start date must be before the end date.");
			return false;
		}
		try
		{
			// The relative start must not be smaller than the end: start 60 with end 30 passes,
			// while start 30 with end 60 is reported. A null value also throws
			// NumberFormatException, so it skips the check.
			if (Integer.parseInt(m_RelativeStartDate) < Integer.parseInt(m_RelativeEndDate))
			{
				h.displayError("The start date must be before the end date.");
				return false;
			}
		}
		catch (NumberFormatException nfe)
		{
			// relative dates that are not plain numbers are not compared
		}
		if (m_UpdateReportDateange != null)
		{
			if (!m_UpdateReportDateange.isValid())
			{
				h.displayError("The value(s) entered in the Auto Update Submissions field are invalid.");
				return false;
			}
		}

		if (m_PtypeRange != null)
		{
			if (!m_PtypeRange.isValid())
			{
				h.displayError("The patron types specified are invalid");
				return false;
			}
		}
		return true;
	}

	public boolean validateColagencyLoc(BasicTableModel model, ColagencyRecordErrorHandler h, String loc, Vector<?> homeLibLocVector)
	{
		return true;
	}

	public String getName()
	{
		return m_Name;
	}

	public List<String> getHomeLibraryList()
	{
		return m_HomeLibList;
	}

	public long getMinOwed()
	{
		return m_MinOwed;
	}

	public MilDenseTimestamp getStartDate()
	{
		return m_StartDate;
	}

	public MilDenseTimestamp getEndDate()
	{
		return m_EndDate;
	}

	public int getGracePeriod()
	{
		return m_GracePeriod;
	}

	public boolean getRequireBill()
	{
		return m_RequireBill;
	}

	public long getRemoveIfLessThan()
	{
		return m_RemoveIfLessThan;
	}

	public long getAgencyFee()
	{
		return m_AgencyFee;
	}

	public String getEmailSource()
	{
		return m_EmailSource;
	}

	public String getEmailTo()
	{
		return m_EmailTo;
	}

	public String getCcEmail()
	{
		return m_EmailCC;
	}

	public String getEmailSubject()
	{
		return m_EmailSubject;
	}

	public IntegerRange getPtypesRanges()
	{
		return m_PtypeRange;
	}

	/**
	 * The grace period is added only when both the start time and the grace period are positive.
	 * For example, a start of 1000000 seconds with a grace period of 3 gives 1000000 + 3 * 86400 =
	 * 1259200.
	 */
	public long getActualStartDateUnixTimeStamp()
	{
		long time = getStartDate().toUnixTimestamp();

		if (time > 0)
		{
			int gracePeriod = getGracePeriod();

			if (gracePeriod > 0)
			{
				time += (gracePeriod * SECS_PER_DAY);
			}
		}
		return time;
	}

	/**
	 * When the stored end is not positive, the current server time is used, converted from
	 * milliseconds to seconds.
	 */
	public long getActualEndDateUnixTimeStamp()
	{
		long time = getEndDate().toUnixTimestamp();

		if (time > 0)
			return time;
		else
			return datefield.getDateFromServer().getTimeInMillis()/1000;
	}

	/**
	 * In defx mode, this returns the row index, or -1 after a failed load. In data-service mode,
	 * it returns the narrowed m_CritId, or 0 when the ID is unset.
	 */
	public int getID()
	{
		if (!CollectagencyUtil.useDataservice())
			return m_ID;
		else
		{
			if (m_CritId == null)
				return 0;
			Long l = new Long(m_CritId.longValue());
			return l.intValue();
		}
	}

	public Long getCritId()
	{
		return m_CritId;
	}

	/**
	 * Counts table rows whose column 1 equals the name, skipping row index - 1; any match means
	 * the name is not unique. For example, a record with m_ID 3 ignores row 2. The name must be
	 * non-null.
	 */
	private boolean colagencyUniqueName(BasicTableModel model, int index,
	                                    String name)
	{
		int nameCount = 0;

		for (int i = 0; i < model.getRowCount(); i ++)
		{
			if (name.equals(model.getValueAt(i, 1)) && i != index - 1)
				nameCount ++;
		}

		if (nameCount > 0)
			return false;
		return true;
	}

	private boolean colagencyUniqueLocation(BasicTableModel model, String loc,
	                                        Vector<?> homeLibLocVector)
	{
		StringBuffer listOfLocations = new StringBuffer();
		String[] arrayOfLocations;

		for (int i = 0; i < model.getRowCount(); i ++)
		{
			if (i != m_ID - 1)
			{
				listOfLocations.append((String)model.getValueAt(i, 2));
				listOfLocations.append(",");
			}
		}
		if (homeLibLocVector != null)
		{
			for (int j = 0; j < homeLibLocVector.size(); j ++)
			{
				Vector<?> homeLibLoc = (Vector<?>)homeLibLocVector.elementAt(j);
				if (!homeLibLoc.isEmpty())
				{
					String s = (String)homeLibLoc.elementAt(0);

					if (s.trim().equals(""))
						s = "     ";
					listOfLocations.append(s);
					listOfLocations.append(",");
				}
			}
		}
		arrayOfLocations = listOfLocations.toString().split(",");
		for (int j = 0; j < arrayOfLocations.length; j ++)
			arrayOfLocations[j] = arrayOfLocations[j].trim();
		List<String> list = Arrays.asList(arrayOfLocations);
		if (list.isEmpty())
			return true;
		if (loc != null && loc.trim().length() > 0)
		{
			if (list.contains(loc.trim()))
				return false;
			return true;
		}
		else
			return true;
	}

	public boolean isAutoSendNewReport()
	{
		return m_AutoSendNewReport;
	}

	public IntegerRange getUpdateReportDateange()
	{
		return m_UpdateReportDateange;
	}

	public void setAutoSendNewReport(boolean b)
	{
		m_AutoSendNewReport = b;
	}

	public void setUpdateReportDateange(IntegerRange range)
	{
		m_UpdateReportDateange = range;
	}

	public void setRelativeStartDate(String relativeStartDate)
	{
		m_RelativeStartDate = relativeStartDate;
	}

	public String getRelativeStartDate()
	{
		return m_RelativeStartDate;
	}

	public void setRelativeEndDate(String relativeEndDate)
	{
		m_RelativeEndDate = relativeEndDate;
	}

	public String getRelativeEndDate()
	{
		return m_RelativeEndDate;
	}

	/**
	 * Set only by the data-service loader and this setter; the Hashtable constructor leaves it
	 * false.
	 */
	public void setUseRelativeDate(boolean useRelativeDate)
	{
		m_UseRelativeDate = useRelativeDate;
	}

	public boolean useRelativeDate()
	{
		return m_UseRelativeDate;
	}
}
