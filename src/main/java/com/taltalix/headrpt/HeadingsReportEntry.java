/*
 * Turns catalog-maintenance entries into formatted entries for the headings report. getEntry picks
 * one of twelve subclasses by the entry's condition code, and setData copies the source entry's
 * values into the shared fields. Each subclass then builds its own HTML display and names a
 * HeadingsEntryProcessor; getEntryPrint strips that HTML for plain-text output. The static pop
 * models supply the filter lists for report type, program, user and statistic group. The viewed
 * flag is kept on the object and passed on to HeadingsReportSQL.
 */
package com.taltalix.headrpt;

import com.taltalix.AppContext;
import com.taltalix.EOFactory;
import com.taltalix.StatName;
import com.taltalix.branch.StatisticGroup;
import com.taltalix.catmaint.CatmaintEntry;
import com.taltalix.computil;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopModel;
import com.taltalix.iiiuser.BriefUser;
import com.taltalix.indexlabelinfo;
import com.taltalix.milstdprotocol;
import com.taltalix.milstring;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.user;
import com.taltalix.util.iiitok;
import com.taltalix.varflds;

import java.security.AccessController;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import sun.security.action.GetPropertyAction;

/**
 *	A HeadingsReportEntry is one entry of the headings report, built from a
 * CatmaintEntry according to its condition code.
 *
 */
public abstract class HeadingsReportEntry {

	/**
	 * Platform line separator, read through a privileged action; convertHTML puts it in place of
	 * each newLine marker when building print text.
	 */
	protected static final String textNewLine =
		AccessController.doPrivileged(new GetPropertyAction("line.separator"));
	/**
	 * HTML line break placed between the lines of each display string; convertHTML searches for
	 * this exact text, so both must change together.
	 */
	protected static final String newLine = "<BR>";
	/**
	 * Shared placeholder whose display is "Not Loaded" and whose processor is null; setData never
	 * runs on it.
	 */
	public static HeadingsReportEntry BlankEntry = new BlankReportEntry();

	/**
	 * Static fields initialise in textual order, so this must stay above hTypes, whose
	 * TypesPopModel constructor reads it.
	 */
	public static milstring m_String = milstring.getInstance();

	// All entry types
	protected long m_nId;					// key value in index
	/**
	 * Selects the subclass in getEntry and the description in getType; codes 6 to 12 also carry
	 * authority-side data.
	 */
	protected int m_nConditionCode;			// condition code

	// entry types that are not updated
	protected String m_sItag = "";
	protected String m_sIndexEntry = "";
	/**
	 * Built from the source entry's record key; its record type feeds getRectype and the index tag
	 * label.
	 */
	protected RecordID m_Recid;
	protected int m_nTerminal; 				// Terminal (Group Information)
	protected Date m_dProcessDate;		// Date Program was run
	protected String m_sProgramCode = "";  // identification of program
	protected String m_sUserCode = "";   // which user ran the program

	// entry types that are auto updates
	protected String m_s1XXEntry;
	protected RecordID m_AuthRecid;		// Authority record recid


	/**
	 * Filled only for condition codes 6 to 12; UpdatedBib shows it as the field before the change.
	 */
	protected String m_sOldField;
	/**
	 * Filled only for codes 6 to 12 and read here only by toString.
	 */
	protected String m_sNew240Field;

	protected String m_sIndexTagName;
	protected String m_sFieldTag;
	/**
	 * Field text with any trailing '|' removed by setData; its first character becomes
	 * m_sFieldTag.
	 */
	protected String m_sField;
	protected Date m_dCatDate;
	
	/**
	 * Not set by setData, so it starts false until setViewed or refreshViewed runs.
	 */
	private boolean m_bViewed;

	/**
	 * Starts with a space, then author, space and title, so it can be appended directly after a
	 * record name.
	 */
	protected String m_sRecDesc = "";

	/**
	 * Neighbouring index entries, shown by FirstTimeUse through formatIndex.
	 */
	protected String m_sIndexPrev;

	protected String m_sIndexNext;
	
	/**
	 * Shown only by InvalidHeading.
	 */
	protected String m_sCorrectHeading;

	/**
	 * Shared lookup that setData uses to turn the record type and index tag into a singular label.
	 */
	protected static indexlabelinfo ilabels = new indexlabelinfo();
	
	/**
	 * Cleared when the field ends in '|'; getFieldContent then uses the non-MARC rule.
	 */
	protected boolean m_bIsMARC = true;
	
	/**
	 * When true, the display methods escape angle brackets in record text before wrapping it in
	 * HTML tags.
	 */
	protected boolean m_bCleanEntry = true;
	
	/**
	 * Built once when the class loads, so the option checks in its constructor run only at that
	 * time, and every caller shares this instance.
	 */
	protected static DefaultPopModel hTypes = new TypesPopModel();

	public static DefaultPopModel getTypesModel()
	{
		return hTypes;
	}

	/**
	 * Unlike the types model, this and the next two factories build a new model on each call, so
	 * they query their sources again each time.
	 */
	public static PopModel getFunctionsModel()
	{
		return new FunctionsPopModel();
	}

	public static PopModel getUsersModel()
	{
		return new UsersPopModel();
	}

	public static PopModel getGroupsModel()
	{
		return new GroupsPopModel();
	}

	/**
	 * Keys "1" to "5" are always present, "6" to "10" only when the auto_auth_ctrl option is on,
	 * and "11" and "12" only when use_subfield_8 is on; getType looks these keys up by condition
	 * code.
	 */
	static public class TypesPopModel extends DefaultPopModel
	{
		public TypesPopModel()
		{
			add(new Entry("1",m_String.getString("Headings used for the first time")));
			add(new Entry("2",m_String.getString("Invalid headings")));
			add(new Entry("3",m_String.getString("Duplicate entries")));
			add(new Entry("4",m_String.getString("Blind references")));
			add(new Entry("5",m_String.getString("Duplicate authority records")));

			if ( EOFactory.getEOBoolean("auto_auth_ctrl", false) )
			{
				add(new Entry("6",m_String.getString("Updated bibliographic headings")));
				add(new Entry("7",m_String.getString("Near matches")));
				add(new Entry("8",m_String.getString("Records busy, not updated")));
				add(new Entry("9",m_String.getString("Non-unique 4XXs")));
				add(new Entry("10",m_String.getString("Cross-thesaurus matches")));
			}

			if ( EOFactory.getEOBoolean("use_subfield_8", false) )
			{
				add(new Entry("11",m_String.getString("Authority heading Missing Subfield 8")));
				add(new Entry("12",m_String.getString("Bibliographic heading Missing Subfield 8")));
			}
		}
	}	

	/**
	 * Lists the programs that can be filtered on, read from the shared file "catmaintprogs", plus
	 * a final "Other" entry whose key negates each listed code.
	 */
	static public class FunctionsPopModel extends DefaultPopModel
	{
		public FunctionsPopModel()
		{
			milstring ms = milstring.getInstance();
			ApplicationContext context = ApplicationContext.Registry.lookup();

			Request req = new Request("shared");
			req.put("file","catmaintprogs");
			Response response = context.sendRequest(req);
			
			List file = response.getList("file");

			// With no file, five fixed entries are used; the "Other" key here negates the four
			// program codes above it.
			if (file == null)
			{ 
				add(new Entry("mcu",ms.getString("Global Update"),""));
				add(new Entry("mra",ms.getString("Rapid Update"),""));
				add(new Entry("oclc",ms.getString("Record Downloading"),""));
				add(new Entry("meeit",ms.getString("Record Maintenance"),""));
				add(new Entry("!meeit,!oclc,!mcu,!mra",ms.getString("Other"),""));
			}
			else
			{
				List entries = new ArrayList();
				Iterator iter = file.iterator();
				String sLine;
				iiitok tok;
				String sCodes;
				String sDesc;
				String sAll = "";
				while (iter.hasNext())
				{
					sLine = iter.next().toString();
					// Blank lines and lines starting with '#' are skipped.
					if (sLine.length() == 0 || sLine.charAt(0) == '#') continue;
					// Each line holds codes, description and view code separated by '|'; for
					// example, "mcu,mra|Updates|v" gives key "mcu,mra" and adds "!mcu,!mra," to
					// sAll.
					tok = new iiitok(sLine,"|");
					sCodes = tok.nextToken();
					sDesc = tok.nextToken();
					String sViewCode = tok.nextToken();
					String[] skipCodes = sCodes.split(",");
					for (String skipCode : skipCodes)
					{
						sAll += "!" + skipCode + ",";
					}
					// The description is localised before sorting, and a null view code becomes an
					// empty string.
					entries.add(new Entry(sCodes,ms.getString(sDesc),(sViewCode != null ? sViewCode : "")));
				}

				// Entries sort by localised description with String.compareTo, so ordering is
				// case-sensitive; "Other" is added after the sort and always stays last.
				Collections.sort(entries, new EntryComparator());

				int len = entries.size();
				for (int i=0; i<len; ++i)
				{
					add((Entry)entries.get(i));
				}
				if (sAll.endsWith("|"))
					sAll = sAll.substring(0,sAll.length()-1);
				// The "Other" key gathers the negation of every code in the file, so it matches
				// programs not listed.
				add(new Entry(sAll,ms.getString("Other"),""));
			}
		}
		
		/**
		 * Compares descriptions; anything that is not an Entry counts as an empty string and
		 * therefore sorts first.
		 */
		private static class EntryComparator implements Comparator
		{
			public int compare(Object o1, Object o2)
			{
				String s1 = (o1 instanceof Entry) ? ((Entry)o1).getDescription() : "";
				String s2 = (o2 instanceof Entry) ? ((Entry)o2).getDescription() : "";
				return s1.compareTo(s2);
			}
		}
	}

	/**
	 * One entry per brief user, keyed by name and described by full name, with null parts shown as
	 * empty; an empty user list gives the single entry "ALL" with an unlocalised label.
	 */
	static public class UsersPopModel extends DefaultPopModel
	{
		public UsersPopModel()
		{
			List<BriefUser> users = user.getIIIUserManager().getAllNonIndependentLimitedBriefUsers();
			if (users.isEmpty())
			{
				add(new Entry("ALL","All Users"));
			}
			else
			{
				Iterator<BriefUser> iter = users.iterator();
				BriefUser user_info;
				String sInit, sDesc;
				while (iter.hasNext())
				{
					user_info = iter.next();
					sInit = (user_info.getName() != null ? user_info.getName() : "");
					sDesc = (user_info.getFullName() != null ? user_info.getFullName() : "");
					add(new Entry(sInit,sDesc));
				}
			}
		}
	}

	/**
	 * One entry per statistic group, keyed by its code number as text, with a name chosen for the
	 * current language.
	 */
	static public class GroupsPopModel extends DefaultPopModel
	{
		public GroupsPopModel()
		{
			List<StatisticGroup> statGroups = user.getBranchManager().getAllStatisticGroups();
			Iterator<StatisticGroup> iter = statGroups.iterator();
			StatisticGroup group;
			String sGroup, sDesc;
			StatName.getInstance();
			String lang = AppContext.getAppContext().getLanguage();
			Map map;
			while (iter.hasNext())
			{
				group = iter.next();
				sGroup = String.valueOf(group.getCodeNum());
				sDesc = "";
				map = group.getNames();
				// The name in the current language is used first, then the English one when the
				// language is not "eng"; for example, with language "fre" and names {eng: "Main"}
				// the description is "Main", and with no match it stays empty.
				if (map.get(lang) != null)
					sDesc = (String)map.get(lang);
				else if ((!lang.equals("eng")) && (map.get("eng") != null))
					sDesc = (String)map.get("eng");
				add(new Entry(sGroup,(sDesc == null ? "" : sDesc)));
			}
		}
	}

	/**
	 * Returns null for any condition code outside 1 to 12; otherwise the new subclass is filled by
	 * setData before it is returned.
	 */
	public static HeadingsReportEntry getEntry(CatmaintEntry catEntry)
	{
		HeadingsReportEntry entry = null;
		int nType = 0;
	
		nType = catEntry.getConditionCode();
		switch (nType) 
		{
			case 1:
				entry = new FirstTimeUse();
				break;
			case 2:
				entry = new InvalidHeading();
				break;
			case 3:
				entry = new DuplicateEntry();
				break;
			case 4:
				entry = new BlindReference();
				break;
			case 5:
				entry = new DupAuthority();
				break;
			case 6:
				entry = new UpdatedBib();
				break;
			case 7:
				entry = new NearMatch();
				break;
			case 8:
				entry = new BusyUpdate();
				break;
			case 9:
				entry = new NonUnique();
				break;
			case 10:
				entry = new CrossMatch();
				break;
			case 11:
				entry = new MissingSub8();
				break;
			case 12:
				entry = new MissingForm2();
				break;
			default:
				break;
		}

		if (entry != null)
		{
			entry.setData(catEntry);
		}

		return entry;
	}

	/**
	 * Must run before any display or getter, since getRectype and each display string read the
	 * fields set here.
	 */
	private void setData(CatmaintEntry catEntry)
	{
		m_nId = catEntry.getId();
		m_nConditionCode = catEntry.getConditionCode();
		m_sItag = catEntry.getIndexTag();
		m_sIndexEntry = catEntry.getIndexEntry();
		m_Recid = RecordID.getRecordID(catEntry.getRecordKey().toString());
		m_nTerminal = catEntry.getStatGroup();
		m_dProcessDate = catEntry.getProcessTime();
		m_sProgramCode = catEntry.getProgramCode();
		m_sUserCode = catEntry.getUserName();

		// Authority-side values are copied only for codes 6 to 12; for codes 1 to 5 these fields
		// stay null, and only those subclasses read them.
		if ( m_nConditionCode <= 12 &&
			 m_nConditionCode >= 6 )
		{
			m_s1XXEntry = catEntry.getOneXXEntry();
			m_AuthRecid = RecordID.getRecordID(catEntry.getAuthRecordKey().toString());
			m_sOldField = catEntry.getOldField();
			m_sNew240Field = catEntry.getNew240Field();
		}

		m_sField = catEntry.getField();
		// a trailing '|' marks a non-MARC field
		if (m_sField != null && m_sField.endsWith("|"))
		{
			m_bIsMARC = false;
			m_sField = m_sField.substring(0,m_sField.length()-1);
		}
		m_dCatDate = catEntry.getCatalogDate();
		// A null field leaves m_sFieldTag null.
		if (m_sField != null)
			m_sFieldTag = m_sField.substring(0,1);
		m_sIndexPrev = catEntry.getIndexPrev();
		m_sIndexNext = catEntry.getIndexNext();
		m_sCorrectHeading = catEntry.getCorrectHeading();

		m_sRecDesc = " " + //$NON-NLS-1$
					catEntry.getAuthor() + " " + //$NON-NLS-1$
					catEntry.getTitle();

		// Runs last because getRectype needs m_Recid, and the label also needs m_sItag.
		m_sIndexTagName = ilabels.tagToSingular(getRectype(),m_sItag);
	}

	public long getId()
	{
		return (this.m_nId);
	}

	/**
	 * Maps the condition code to its description in the shared types model.
	 */
	public String getType()
	{
		return (hTypes.getDescription(String.valueOf(this.m_nConditionCode)));
	}

	public String getIndexTag()
	{
		return (this.m_sItag);
	}

	public String getIndexEntry()
	{
		return (this.m_sIndexEntry);
	}

	public boolean isViewed()
	{
		return m_bViewed;
	}
	
	/**
	 * The new value is passed to HeadingsReportSQL before the local flag changes.
	 */
	public void setViewed(boolean bViewed)
	{
		HeadingsReportSQL.getInstance().setViewed(m_nId, bViewed);
		m_bViewed = bViewed;
	}
	
	public void setCleanEntry(boolean bCleanEntry)
	{
		m_bCleanEntry = bCleanEntry;
	}

	/**
	 * Uses the given ID set when it is non-null and otherwise asks HeadingsReportSQL about this
	 * entry alone; on a mismatch it calls setViewed, which also writes back. For example, with the
	 * flag false and m_nId in the set, it sets the flag to true and returns true.
	 */
	public boolean refreshViewed( final Collection<Long> viewedIDs )
	{
		final boolean reallyViewed = viewedIDs != null ?
			viewedIDs.contains( m_nId ) : HeadingsReportSQL.getInstance().isViewed( m_nId );

		if ( m_bViewed != reallyViewed )
		{
			setViewed( reallyViewed );
			return true;
		}

		return false;
	}
	
	public Date getCatDate()
	{
		return m_dCatDate;
	}
	
	/**
	 * Returns an empty string for a missing catalog date.
	 */
	public String getCatDateFormatted()
	{
		if (m_dCatDate == null)
			return ""; //$NON-NLS-1$
			
		return getLocalizedDate(m_dCatDate);
	}

	public String getProgramCode()
	{
		return (this.m_sProgramCode);
	}

	/**
	 * The statistic group number as text, taken from the terminal field.
	 */
	public String getStatGroup()
	{
		return (String.valueOf(getTerminal()));
	}

	public int getTerminal()
	{
		return (this.m_nTerminal);
	}

	public String getUserCode()
	{
		return (this.m_sUserCode);
	}

	public String getEntryDate()
	{
		if (this.m_dProcessDate == null)
			return ""; //$NON-NLS-1$

		return (getLocalizedDate(this.m_dProcessDate));
	}

	public RecordType getRectype()
	{
		return (m_Recid.getRecordType());
	}

	public RecordID getRecordID()
	{
		return (this.m_Recid);
	}
	
	/**
	 * Null here; only UpdatedBib supplies a record for browsing.
	 */
	public RecordID getBrowseRecordID()
	{
		return null;
	}

	public RecordID getAuthRecordID()
	{
		return (this.m_AuthRecid);
	}
	
	public String getFieldTag()
	{
		return (this.m_sFieldTag);
	}
	
	/**
	 * Non-MARC fields drop only the first character, the tag. MARC fields need at least eight
	 * characters: if index 6 is '|' and index 7 is not 'a', the text from index 6 is returned with
	 * the delimiter; otherwise the first eight characters are dropped.
	 */
	public String getFieldContent()
	{
		if (!m_bIsMARC)
		{
			return (this.m_sField.substring(1));
		}
		if (m_sField.charAt(6) == '|' && m_sField.charAt(7) != 'a')
		{
			return (this.m_sField.substring(6));
		}
		else
		{
			return (this.m_sField.substring(8));
		}
			
	}
	
	/**
	 * Subclasses build HTML with newLine between lines and the bold and italic helpers for
	 * emphasis.
	 */
	public abstract String getEntryDisplay();

	/**
	 * Turns each <BR> into the platform separator, then removes any tag with one or two characters
	 * inside the brackets, such as <B>, </B> or <I>. For example, "<B>Field:</B> x<BR>" becomes
	 * "Field: x" plus the separator; escaped text like &lt; is left alone.
	 */
	private static String convertHTML(String s)
	{
		String sOut = s.replaceAll(newLine, textNewLine);
		sOut = sOut.replaceAll("<.{1,2}>", ""); //$NON-NLS-1$ //$NON-NLS-2$
		return sOut;
	}

	public String getEntryPrint()
	{
		return convertHTML(getEntryDisplay());
	}
	
	/**
	 * The index tag followed directly by the index entry; UpdatedBib builds its own string
	 * instead.
	 */
	public String getBrowseString()
	{
		return (getIndexTag() + getIndexEntry());
	}

	/**
	 * Subclasses return one of three shared processors; the placeholder entry returns null.
	 */
	public abstract HeadingsEntryProcessor getProcessor();

	/**
	 * Null gives an empty string; '<' and '>' become &lt; and &gt; so record text is not read as
	 * markup in the display.
	 */
	public String cleanDisplayEntry(String s)
	{
		if (s == null)
			return ""; //$NON-NLS-1$
		String sOut = s.replaceAll("<", "&lt;"); //$NON-NLS-1$ //$NON-NLS-2$
		sOut = sOut.replaceAll(">", "&gt;"); //$NON-NLS-1$ //$NON-NLS-2$
		return sOut;
	}

	/**
	 * Languages starting with "en" use the default date format; any other language uses the LONG
	 * style in a locale made from its first two letters, so "fre" gives locale "fr". The language
	 * code therefore needs at least two characters.
	 */
	private String getLocalizedDate(Date date)
	{
		DateFormat df = DateFormat.getDateInstance();
		String lang = AppContext.getAppContext().getLanguage();
		if (!lang.startsWith("en")) //$NON-NLS-1$
		{
			Locale loc = new Locale(lang.substring(0,2));
			df = DateFormat.getDateInstance(DateFormat.LONG,loc);
		}
		String localizedDate = df.format(date);

		return localizedDate;
	}
	
	/**
	 * Values joined with " : "; fields not filled for codes 1 to 5 print as null.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(m_nId).append(" : ") //$NON-NLS-1$
			.append(m_nConditionCode).append(" : ") //$NON-NLS-1$
			.append(m_sIndexEntry).append(" : ") //$NON-NLS-1$
			.append(m_Recid).append(" : ") //$NON-NLS-1$
			.append(m_nTerminal).append(" : ") //$NON-NLS-1$
			.append(m_dProcessDate).append(" : ") //$NON-NLS-1$
			.append(m_sProgramCode).append(" : ") //$NON-NLS-1$
			.append(m_sUserCode).append(" : ") //$NON-NLS-1$
			.append(m_s1XXEntry).append(" : ") //$NON-NLS-1$
			.append(m_AuthRecid).append(" : ") //$NON-NLS-1$
			.append(m_sOldField).append(" : ") //$NON-NLS-1$
			.append(m_sNew240Field);
		return(sb.toString());
	}
	
	/**
	 * The label constants below read this during class initialisation, so it must stay declared
	 * above them.
	 */
	public static milstring m_string = milstring.getInstance();

	private static String bold(String s)
	{
		return ("<B>" + s + "</B>"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static String italic(String s)
	{
		return ("<I>" + s + "</I>"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Bold, localised labels, each followed by a space, built once at class load.
	 */
	private final static String FIELD = bold(m_string.getString("Field:")) + " "; //$NON-NLS-1$ //$NON-NLS-2$
	private final static String INDEXED_AS = bold(m_string.getString("Indexed as")) + " "; //$NON-NLS-1$ //$NON-NLS-2$
	private final static String BIB_REC = bold(m_string.getString("Bibliographic record number:")) + " "; //$NON-NLS-1$ //$NON-NLS-2$
	private final static String AUTH_REC = bold(m_string.getString("Authority record number:")) + " "; //$NON-NLS-1$ //$NON-NLS-2$
	private final static String CORRECT_HEAD_IS = bold(m_string.getString("Correct Heading is:")) + " "; //$NON-NLS-1$ //$NON-NLS-2$
	private final static String CORRECT_HEAD_MAY = bold(m_string.getString("Correct Heading may be:")) + " "; //$NON-NLS-1$ //$NON-NLS-2$
	private final static String FROM = bold(m_string.getString("From:")) + " "; //$NON-NLS-1$ //$NON-NLS-2$
	private final static String PRECEDED_BY = bold(m_string.getString("Preceded by")) + " "; //$NON-NLS-1$ //$NON-NLS-2$
	private final static String FOLLOWED_BY = bold(m_string.getString("Followed by")) + " "; //$NON-NLS-1$ //$NON-NLS-2$
	private final static String CHANGED_TO = bold(m_string.getString("Changed to:")) + " "; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Placeholder used before real data is loaded.
	 */
	public static class BlankReportEntry extends HeadingsReportEntry
	{
		public String getEntryDisplay()
		{
			return "Not Loaded"; //$NON-NLS-1$
		}
	
		public HeadingsEntryProcessor getProcessor()
		{
			return null;
		}
	}
	
	/**
	 * Condition code 1: shows the field, its index form, the index entries on either side and the
	 * source record.
	 */
	public static class FirstTimeUse extends HeadingsReportEntry
	{
		/**
		 * Adds an opening quote and a bold first character, then ends the quote and adds the rest
		 * in italics. When the text is over five characters and indexes 2 to 4 are a digit
		 * followed by "XX", indexes 1 to 4 are also bold. For example, "a 1XXSmith" gives
		 * "<B>a</B><B> 1XX</B>\":<I>Smith</I>" after the quote; an empty string gives only the
		 * quote.
		 */
		private String formatIndex(String sIndexString)
		{
			String s = "\"";  //$NON-NLS-1$
			if (sIndexString.length() == 0)
			{
				return s;
			}
			
			s += bold(sIndexString.substring(0,1));
			if (sIndexString.length() <= 5)
			{
				s += "\":" + italic(sIndexString.substring(1)); //$NON-NLS-1$
			}
			else if (Character.isDigit(sIndexString.charAt(2)) &&
				sIndexString.charAt(3) == 'X' && 
				sIndexString.charAt(4) == 'X')
			{
				s += bold(sIndexString.substring(1,5)) + "\":" + italic(sIndexString.substring(5)); //$NON-NLS-1$
			}
			else
			{
				s += "\":" + italic(sIndexString.substring(1)); //$NON-NLS-1$
			}
			return s;
		}
	
		/**
		 * Lines are separated by newLine, and the final "From" line has no trailing break.
		 */
		public String getEntryDisplay()
		{
			StringBuffer sb = new StringBuffer();
	
			sb.append(FIELD + (m_bCleanEntry ? cleanDisplayEntry(m_sField) : m_sField) + newLine);
			sb.append(INDEXED_AS + bold(m_sIndexTagName) + ": " +	
				italic(m_sIndexEntry) + newLine);
			sb.append(PRECEDED_BY + formatIndex(m_sIndexPrev) + newLine);
			sb.append(FOLLOWED_BY + formatIndex(m_sIndexNext) + newLine);
			String desc = (m_bCleanEntry ? cleanDisplayEntry(m_sRecDesc) : m_sRecDesc);
			sb.append(FROM + getRecordID().getName() + desc);
			
	
			return sb.toString();
		}
	
		public HeadingsEntryProcessor getProcessor()
		{
			return HeadingsEntryProcessor.browsePickProcessor;
		}
	}
	
	/**
	 * Condition code 2: adds the correct heading to the field, index and source lines.
	 */
	public static class InvalidHeading extends HeadingsReportEntry
	{
		public String getEntryDisplay()
		{
			StringBuffer sb = new StringBuffer();
	
			sb.append(FIELD + (m_bCleanEntry ? cleanDisplayEntry(m_sField) : m_sField)).append(newLine);
			sb.append(INDEXED_AS + bold(m_sIndexTagName) + ": " +
				italic(m_sIndexEntry)).append(newLine);
			sb.append(CORRECT_HEAD_IS + (m_bCleanEntry ? cleanDisplayEntry(m_sCorrectHeading) : m_sCorrectHeading)).append(newLine);
			sb.append(FROM + getRecordID().getName() + (m_bCleanEntry ? cleanDisplayEntry(m_sRecDesc) : m_sRecDesc));
	
			return sb.toString();
		}
	
		public HeadingsEntryProcessor getProcessor()
		{
			return HeadingsEntryProcessor.browsePickProcessor;
		}
	}
	
	/**
	 * Condition code 3: field, index form and source record only.
	 */
	public static class DuplicateEntry extends HeadingsReportEntry
	{
		public String getEntryDisplay()
		{
			StringBuffer sb = new StringBuffer();
	
			sb.append(FIELD + (m_bCleanEntry ? cleanDisplayEntry(m_sField) : m_sField)).append(newLine);
			sb.append(INDEXED_AS + bold(m_sIndexTagName) + ": " +
				italic(m_sIndexEntry)).append(newLine);
			sb.append(FROM + getRecordID().getName() + 
				(m_bCleanEntry ? cleanDisplayEntry(m_sRecDesc) : m_sRecDesc));
		
			return sb.toString();
		}
	
		public HeadingsEntryProcessor getProcessor()
		{
			return HeadingsEntryProcessor.browseEditProcessor;
		}
	}
	
	/**
	 * Condition code 4: builds only the "From" line, naming the field by the tag-to-name lookup
	 * for the record type. Fields shorter than two characters leave the tag name and entry blank.
	 * Escaping happens before the tag character is dropped.
	 */
	public static class BlindReference extends HeadingsReportEntry
	{
		public String getEntryDisplay()
		{
			StringBuffer sb = new StringBuffer();
			String sTag = "";  //$NON-NLS-1$
			String sTagName = ""; //$NON-NLS-1$
			String entry = ""; //$NON-NLS-1$
			if (m_sField != null && m_sField.length() > 1)
			{
				sTag = m_sField.substring(0,1);
				sTagName = varflds.getName(m_Recid.getRecordType(), sTag);
				entry = (m_bCleanEntry ? cleanDisplayEntry(m_sField).substring(1) : m_sField.substring(1));
			}
				
			sb.append(FROM + getRecordID().getName() + " " + sTagName + " " + entry);
			System.out.println(sb);
			
			return sb.toString();
		}
	
		public HeadingsEntryProcessor getProcessor()
		{
			return HeadingsEntryProcessor.browseEditProcessor;
		}
	}
	
	/**
	 * Condition code 5: field, index form and source record number, without author and title.
	 */
	public static class DupAuthority extends HeadingsReportEntry
	{
		public String getEntryDisplay()
		{
			StringBuffer sb = new StringBuffer();
	
			sb.append(FIELD + (m_bCleanEntry ? cleanDisplayEntry(m_sField) : m_sField)).append(newLine);
			sb.append(INDEXED_AS + bold(m_sIndexTagName) + ": " +
				italic(m_sIndexEntry)).append(newLine);
			sb.append(FROM + getRecordID().getName());
	
			return sb.toString();
		}
	
		public HeadingsEntryProcessor getProcessor()
		{
			return HeadingsEntryProcessor.browseEditProcessor;
		}
	}
	
	/**
	 * Condition code 6: shows the old field, the index form, the new 1XX entry and both record
	 * numbers.
	 */
	public static class UpdatedBib extends HeadingsReportEntry
	{
		public String getEntryDisplay()
		{
			StringBuffer sb = new StringBuffer();
	
			sb.append(FIELD + (m_bCleanEntry ? cleanDisplayEntry(m_sOldField) : m_sOldField)).append(newLine);
			sb.append(INDEXED_AS + bold(m_sIndexTagName) + ": " +
				italic(m_sIndexEntry)).append(newLine);

			sb.append(CHANGED_TO + (m_bCleanEntry ? cleanDisplayEntry(m_s1XXEntry) : m_s1XXEntry)).append(newLine);

			sb.append(BIB_REC + m_Recid.getName()).append(newLine);
			sb.append(AUTH_REC + m_AuthRecid.getName());
			
			return sb.toString();
		}
	
		public HeadingsEntryProcessor getProcessor()
		{
			return HeadingsEntryProcessor.browseEditProcessor;
		}
		
		/**
		 * Reads the bibliographic record, then keeps the first character of m_s1XXEntry and
		 * everything from index 9 on. For example, "a" followed by eight characters and then
		 * "Smith" gives "aSmith". Right-to-left marks are removed when the interface is not
		 * left-to-right, and the result is normalised against the record's document before the
		 * record is closed.
		 */
		public String getBrowseString()
		{
			WorkRec bibRec = WorkRec.getRecord(this, m_Recid, WorkRec.Op.READ);
			String xxEntry = m_s1XXEntry.substring(0, 1) + m_s1XXEntry.substring(9);
			if (!computil.getDefaultComponentOrientation().isLeftToRight())
			{
				xxEntry = xxEntry.replace("\u200F", "");
			}
			String sTarget = milstdprotocol.fld2normstr(xxEntry,m_Recid,bibRec.getDocument());
			bibRec.close();
			return (sTarget);
		}
		
		/**
		 * Points browsing at the bibliographic record, where the base class returns null.
		 */
		public RecordID getBrowseRecordID()
		{
			return m_Recid;
		}
	}
	
	/**
	 * Condition code 7: the authority heading is offered as a possible correction, not a certain
	 * one.
	 */
	public static class NearMatch extends HeadingsReportEntry
	{
		public String getEntryDisplay()
		{
			StringBuffer sb = new StringBuffer();
	
			sb.append(FIELD + (m_bCleanEntry ? cleanDisplayEntry(m_sField) : m_sField)).append(newLine);
			sb.append(INDEXED_AS + bold(m_sIndexTagName) + ": " +
				italic(m_sIndexEntry)).append(newLine);
			sb.append(CORRECT_HEAD_MAY + (m_bCleanEntry ? cleanDisplayEntry(m_s1XXEntry) : m_s1XXEntry)).append(newLine);
			sb.append(BIB_REC + m_Recid.getName()).append(newLine);
			sb.append(AUTH_REC + m_AuthRecid.getName());
	
			return sb.toString();
		}
	
		public HeadingsEntryProcessor getProcessor()
		{
			return HeadingsEntryProcessor.browsePickProcessor;
		}
	}
	
	/**
	 * Condition code 8: shows the heading that was to be applied along with both record numbers.
	 */
	public static class BusyUpdate extends HeadingsReportEntry
	{
		public String getEntryDisplay()
		{
			StringBuffer sb = new StringBuffer();
	
			sb.append(FIELD + (m_bCleanEntry ? cleanDisplayEntry(m_sField) : m_sField)).append(newLine);
			sb.append(INDEXED_AS + bold(m_sIndexTagName) + ": " +
				italic(m_sIndexEntry)).append(newLine);
			sb.append(CORRECT_HEAD_IS + (m_bCleanEntry ? cleanDisplayEntry(m_s1XXEntry) : m_s1XXEntry)).append(newLine);
			sb.append(BIB_REC + m_Recid.getName()).append(newLine);
			sb.append(AUTH_REC + m_AuthRecid.getName());
	
			return sb.toString();
		}
	
		public HeadingsEntryProcessor getProcessor()
		{
			return HeadingsEntryProcessor.browsePickProcessor;
		}
	}
	
	/**
	 * Condition code 9: both records are labelled as authority records.
	 */
	public static class NonUnique extends HeadingsReportEntry
	{
		public String getEntryDisplay()
		{
			StringBuffer sb = new StringBuffer();
	
			sb.append(FIELD + (m_bCleanEntry ? cleanDisplayEntry(m_sField) : m_sField)).append(newLine);
			sb.append(INDEXED_AS + bold(m_sIndexTagName) + ": " +
				italic(m_sIndexEntry)).append(newLine);
			// These are authority to authority entries.
			sb.append(AUTH_REC + m_Recid.getName()).append(newLine);
			sb.append(AUTH_REC + m_AuthRecid.getName());
	
			return sb.toString();
		}
	
		public HeadingsEntryProcessor getProcessor()
		{
			return HeadingsEntryProcessor.browsePickProcessor;
		}
	}
	
	/**
	 * Condition code 10: field, index form and both record numbers.
	 */
	public static class CrossMatch extends HeadingsReportEntry
	{
		public String getEntryDisplay()
		{
			StringBuffer sb = new StringBuffer();
	
			sb.append(FIELD + (m_bCleanEntry ? cleanDisplayEntry(m_sField) : m_sField)).append(newLine);
			sb.append(INDEXED_AS + bold(m_sIndexTagName) + ": " +
				italic(m_sIndexEntry)).append(newLine);
			sb.append(BIB_REC + m_Recid.getName()).append(newLine);
			sb.append(AUTH_REC + m_AuthRecid.getName());
	
			return sb.toString();
		}
	
		public HeadingsEntryProcessor getProcessor()
		{
			return HeadingsEntryProcessor.browsePickProcessor;
		}
	}
	
	/**
	 * Condition code 11: shows only the field and the authority record, and opens a record editor
	 * rather than a browse.
	 */
	public static class MissingSub8 extends HeadingsReportEntry
	{
		public String getEntryDisplay()
		{
			StringBuffer sb = new StringBuffer();
	
			sb.append(FIELD + (m_bCleanEntry ? cleanDisplayEntry(m_sField) : m_sField)).append(newLine);
			sb.append(AUTH_REC + m_AuthRecid.getName());
	
			return sb.toString();
		}
	
		public HeadingsEntryProcessor getProcessor()
		{
			return HeadingsEntryProcessor.editRecordProcessor;
		}
	}
	
	/**
	 * Condition code 12: field, index form and both record numbers.
	 */
	public static class MissingForm2 extends HeadingsReportEntry
	{
		public String getEntryDisplay()
		{
			StringBuffer sb = new StringBuffer();
	
			sb.append(FIELD + (m_bCleanEntry ? cleanDisplayEntry(m_sField) : m_sField)).append(newLine);
			sb.append(INDEXED_AS + bold(m_sIndexTagName) + ": " +
				italic(m_sIndexEntry)).append(newLine);
			sb.append(BIB_REC + m_Recid.getName()).append(newLine);
			sb.append(AUTH_REC + m_AuthRecid.getName());
	
			return sb.toString();
		}
	
		public HeadingsEntryProcessor getProcessor()
		{
			return HeadingsEntryProcessor.browsePickProcessor;
		}
	}
	
}
