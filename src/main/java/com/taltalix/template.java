/*
 * Keeps a static registry of record templates, loaded from the server when the class is first
 * used. Each record type maps to a sorted list of Entry code and description pairs, and
 * m_allEntries indexes the same entries by record type plus code. Each record type is also tied to
 * an option key whose stored value is a template code, "" or ALWAYS_PROMPT. The default-template
 * methods read and write those values through optionscache, and they accept only codes found in
 * the registry. Chooser is a combo box listing prompt items and then template codes; updateView
 * loads its selection from an option key and updateOptions writes it back.
 */
package com.taltalix;

import com.taltalix.record.RecordType;
import com.taltalix.util.iiitok;

import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.ListModel;

public class template
{
	/**
	 * Stored as an option value to mean the user is asked for a template every time;
	 * getDefaultTemplate turns it into "" and alwaysPrompt reports it as true.
	 */
	public static final String ALWAYS_PROMPT = "PROMPT";

	/**
	 * Keyed by getLookupKey, so the same code under two record types gives two separate entries;
	 * it holds the same Entry objects as the lists in m_entryLists.
	 */
	private static Map m_allEntries = new Hashtable();
	/**
	 * Record type to its list of Entry; null until loadEntries runs, and loadEntries uses that
	 * null as its guard against loading twice.
	 */
	private static Map m_entryLists;
	/**
	 * Record type to the option key holding its default template; for a type missing here
	 * alwaysPrompt is false and getDefaultTemplate returns "".
	 */
	private static Map m_optionKeys;

	static
	{
		editoptions editOpts = editoptions.sharedInstance();
		m_optionKeys = new Hashtable();
		m_optionKeys.put(RecordType.BIB, OptionKey.NEW_BIB_TEMPLATE);
		m_optionKeys.put(RecordType.ORDER, OptionKey.NEW_ORDER_TEMPLATE);
		m_optionKeys.put(RecordType.ITEM, OptionKey.NEW_ITEM_TEMPLATE);
		m_optionKeys.put(RecordType.CHECKIN, OptionKey.NEW_CHECKIN_TEMPLATE);
		m_optionKeys.put(RecordType.AUTHORITY, OptionKey.NEW_AUTHORITY_TEMPLATE);
		m_optionKeys.put(RecordType.PATRON, OptionKey.NEW_PATRON_TEMPLATE);
		m_optionKeys.put(RecordType.COURSE, OptionKey.NEW_COURSE_TEMPLATE);

		// ERM and CONTACT, and LICENSE below, get option keys only when editoptions marks their
		// record type as primary.
		if (editOpts.isPrimaryRec(RecordType.ERM))
		{
			m_optionKeys.put(RecordType.ERM, OptionKey.NEW_RESOURCE_TEMPLATE);
			m_optionKeys.put(RecordType.CONTACT, OptionKey.NEW_CONTACT_TEMPLATE);
		}
		if (editOpts.isPrimaryRec(RecordType.LICENSE))
			m_optionKeys.put(RecordType.LICENSE, OptionKey.NEW_LICENSE_TEMPLATE);
		m_optionKeys.put(RecordType.PROGRAM, OptionKey.NEW_PROGRAM_TEMPLATE);
		m_optionKeys.put(RecordType.SECTION, OptionKey.NEW_SECTION_TEMPLATE);

		m_optionKeys.put(RecordType.COMMUNITY, OptionKey.NEW_COMMUNITY_TEMPLATE);
		m_optionKeys.put(RecordType.COLLECTION, OptionKey.NEW_COLLECTION_TEMPLATE);
		m_optionKeys.put(RecordType.DIGITEM, OptionKey.NEW_DIGITEM_TEMPLATE);
		m_optionKeys.put(RecordType.MEMBER, OptionKey.NEW_MEMBER_TEMPLATE);

		// Runs after m_optionKeys is filled and asks the server with the current AppContext
		// account unit.
		loadEntries();
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////

	private static void loadEntries()
	{
		if (m_entryLists != null)
			return;

		m_entryLists = new Hashtable(9);
		milproto.Request req = new milproto.Request("milrec_template_list");
		req.put("acctunit", AppContext.getAppContext().getAcctunit());
		Map response = new milproto().getPermanentConnection().sendGet(req);
		List lines = (List)response.get("file");
		// With no file in the reply the registry stays empty but non-null, so later calls find no
		// templates instead of failing.
		if (lines == null)
			return;

		int cnt = lines.size();
		for (int i = 0; i < cnt; i++)
		{
			// Each line is read as rectype|code|desc|code|desc and so on; for example t|a|Alpha|b
			// gives entry a with description Alpha, and b is dropped by the break below because no
			// description follows it.
			iiitok st = new iiitok((String)lines.get(i), "|");
			if (st.hasMoreTokens())
			{
				RecordType rectype = RecordType.getRecordType(st.nextToken());
				List entries = new Vector();
				// A second line for the same record type replaces the earlier list here, while
				// that list's entries stay in m_allEntries; templateExists then rejects those
				// codes because it also checks the list.
				m_entryLists.put(rectype, entries);

				while (st.hasMoreTokens())
				{
					String code = st.nextToken();
					if (!st.hasMoreTokens())
						break;
					String desc = st.nextToken();
					Entry entry = new Entry(rectype, code, desc);
					entries.add(entry);
					m_allEntries.put(getLookupKey(rectype, code), entry);
				}
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////

	public static boolean alwaysPrompt(RecordType rectype, boolean suggest)
	{
		// The suggest flag swaps in a separate option key for BIB, ORDER and PATRON; for other
		// types it has no effect.
		OptionKey key = (OptionKey)m_optionKeys.get(rectype);
		if (suggest)
		{
			if (rectype == RecordType.BIB)
				key = OptionKey.NEW_APPROVE_ACQUIRE_BIB_TEMPLATE;
			else if (rectype == RecordType.ORDER)
				key = OptionKey.NEW_APPROVE_ACQUIRE_ORDER_TEMPLATE;
			else if (rectype == RecordType.PATRON)
				key = OptionKey.NEW_SELECTORS_PATRON_TEMPLATE;
		}
		return alwaysPrompt(key);
	}

	private static boolean alwaysPrompt(OptionKey key)
	{
		// A record type without an option key never counts as always-prompt.
		if (key == null)
			return false;

		loginOptions opts = optionscache.getInstance();
		return ALWAYS_PROMPT.equals(opts.getValue(key));
	}

	///////////////////////////////////////////////////////////////////////////

	public static String getDefaultTemplate(RecordType rectype)
	{
		return getDefaultTemplate(rectype, false);
	}

	public static String getDefaultTemplate(RecordType rectype, boolean suggest)
	{
		OptionKey key = (OptionKey)m_optionKeys.get(rectype);
		// Same key choice as alwaysPrompt and setDefaultTemplate; the three must stay in step so a
		// value is read back from the key it was written to.
		if (suggest)
		{
			if (rectype == RecordType.BIB)
				key = OptionKey.NEW_APPROVE_ACQUIRE_BIB_TEMPLATE;
			else if (rectype == RecordType.ORDER)
				key = OptionKey.NEW_APPROVE_ACQUIRE_ORDER_TEMPLATE;
			else if (rectype == RecordType.PATRON)
				key = OptionKey.NEW_SELECTORS_PATRON_TEMPLATE;
		}
		return getDefaultTemplate(rectype, key);
	}

	/**
	 * Returns "" when there is no key, when the stored value is ALWAYS_PROMPT, or when the stored
	 * code is not a loaded template of this record type; otherwise it returns the stored code.
	 */
	private static String getDefaultTemplate(RecordType rectype, OptionKey key)
	{
		if (key == null)
			return "";

		loginOptions opts = optionscache.getInstance();
		String value = opts.getValue(key);

		String code = value;
		if (ALWAYS_PROMPT.equals(code))
			return "";
		if (templateExists(rectype, code))
			return code;
		else
			return "";
	}

	///////////////////////////////////////////////////////////////////////////

	public static void setDefaultTemplate(RecordType rectype, String code)
	{
		setDefaultTemplate(rectype, code, false);
	}

	public static void setDefaultTemplate(RecordType rectype, String code, boolean suggest)
	{
		// check template if it is defined
		if (!templateExists(rectype, code))
		{
			// An unknown code is stored as "", so passing ALWAYS_PROMPT clears the option unless a
			// template of this type has that code; Chooser.updateOptions stores ALWAYS_PROMPT
			// directly instead.
			code = "";
		}

		OptionKey key = (OptionKey)m_optionKeys.get(rectype);
		if (suggest)
		{
			if (rectype == RecordType.BIB)
				key = OptionKey.NEW_APPROVE_ACQUIRE_BIB_TEMPLATE;
			else if (rectype == RecordType.ORDER)
				key = OptionKey.NEW_APPROVE_ACQUIRE_ORDER_TEMPLATE;
			else if (rectype == RecordType.PATRON)
				key = OptionKey.NEW_SELECTORS_PATRON_TEMPLATE;
		}
		// With no key for this record type the code is checked but not stored.
		if (key != null)
		{
			loginOptions opts = optionscache.getInstance();
			opts.putValue(key, code);
		}
	}

	///////////////////////////////////////////////////////////////////////////

	public static String getFlyTemplate(RecordType rectype)
	{
		OptionKey optKey;
		int circKey;
		// Only BIB, ITEM and PATRON have fly templates; every other record type gets "".
		if (rectype == RecordType.BIB)
		{
			optKey = OptionKey.FLY_BIB_TEMPLATE;
			circKey = 0;
		}
		else if (rectype == RecordType.ITEM)
		{
			optKey = OptionKey.FLY_ITEM_TEMPLATE;
			circKey = 1;
		}
		else if (rectype == RecordType.PATRON)
		{
			optKey = OptionKey.FLY_PATRON_TEMPLATE;
			circKey = 2;
		}
		else
		{
			return "";
		}

		loginOptions opts = optionscache.getInstance();
		String code = opts.getValue(optKey);
		// A missing value or "-1" falls back to the circulation setting, which is an index into
		// this type's sorted template list rather than a code; for example index 0 gives the first
		// code in that list.
		if ((code == null) || (code.equals(String.valueOf(-1))))
		{
		// if no record template was specified and a circ fly template
		// is specified, use that one
			int index = EOFactory.getCircFlyTemplate(circKey);
			return (index > (-1)) ? getCode(rectype, index) : "";
		}
		else if (code.equals(ALWAYS_PROMPT))
		{
			return "";
		}
		else
		{
			// Unlike getDefaultTemplate, a stored code is returned here without checking that the
			// template is loaded.
			return code;
		}
	}

	///////////////////////////////////////////////////////////////////////////

	public static boolean templateExists(RecordType rectype, String code)
	{
		// Both steps are needed: the map lookup finds the entry, and the list check rejects an
		// entry whose list was replaced after loading.
		Entry entry = getEntry(rectype, code);
		if (entry == null)
			return false;

		return (getEntries(rectype).contains(entry));
	}

	public static Entry getEntry(RecordType rectype, String sCode)
	{
		// May return an entry that its list no longer holds; templateExists checks both.
		return (Entry)m_allEntries.get(getLookupKey(rectype, sCode));
	}

	public static List getEntries(RecordType rectype)
	{
		// Sorts the registry's own list in place and returns it, not a copy: codes b, A, c come
		// back as A, b, c. Index values from getIndex and getCode depend on this order, and
		// callers that change the list change the registry, as addEntry does.
		List entries = (List)m_entryLists.get(rectype);
		if (entries == null)
			return Collections.EMPTY_LIST;
		Collections.sort(entries);
		return entries;
	}

	///////////////////////////////////////////////////////////////////////////

	public static void rectypeToLists(RecordType rectype, List codes, List descs)
	{
		// Results are appended to the caller's lists; a null for either list leaves both
		// untouched.
		if (codes == null || descs == null)
			return;

		List entries = getEntries(rectype);
		// A type with no templates yields one blank code and description, so at least one pair is
		// always added.
		if (entries.isEmpty())
		{
			codes.add("");
			descs.add("");
		}
		else
		{
			loginOptions opts = optionscache.getInstance();
			String pref = opts.getValue(OptionKey.getPreferredTemplatesKey(rectype));
			// The preference is a comma-separated list of codes matched exactly, and split does
			// not trim, so a space after a comma becomes part of the code; with preference a,c and
			// loaded codes a, b, c only a and c are added.
			boolean checkPreferred = (pref != null) && (pref.length() > 0);
			List prefList = null;
			if (checkPreferred)
				prefList = Arrays.asList(pref.split(","));
			int start = codes.size();
			int cnt = entries.size();
			for (int i = 0; i < cnt; i++)
			{
				Entry entry = (Entry)entries.get(i);
				String code = entry.getCode();
				if (!checkPreferred || (prefList == null) || prefList.contains(code))
				{
					codes.add(code);
					descs.add(entry.getDesc());
				}
			}
			// The fallback runs when no preferred code was added, whatever the caller passed in.
			if ((codes.size() == start) && checkPreferred && (prefList != null))
			{
				System.out.println("All user preferred template no longer exist, Using full template list");
				
				cnt = entries.size();
				for (int i = 0; i < cnt; i++)
				{
					Entry entry = (Entry)entries.get(i);
					String code = entry.getCode();
					codes.add(code);
					descs.add(entry.getDesc());
				}
			}
		}
	}
	/*
	 * To verify whether a particular template code is a valid/exists
	 */
	public static boolean isValidTemplate(RecordType rectype, String sTemplate)
	{
		List entries = getEntries(rectype);
		// Same result as templateExists: an unloaded code gives a null entry, which the list does
		// not contain.
		return (!entries.isEmpty() && (entries.contains(getEntry(rectype, sTemplate))));
	}
	
	public static void rectypeToVectors(RecordType rectype, Vector codes, Vector descs)
	{
		rectypeToLists(rectype, codes, descs);
	}

	///////////////////////////////////////////////////////////////////////////

	public static void addEntry(RecordType rectype, String code, String desc)
	{
		// No duplicate check: adding an existing code leaves both entries in the list while the
		// map keeps only the new one. The new entry stays at the end until the next getEntries
		// call sorts it.
		Entry entry = new Entry(rectype, code, desc);
		List entries = getEntries(rectype);
		// no list yet for this record type; the shared empty list is immutable
		if (entries == Collections.EMPTY_LIST)
		{
			entries = new Vector();
			m_entryLists.put(rectype, entries);
		}
		entries.add(entry);
		Object key = getLookupKey(entry.getRecordType(), entry.getCode());
		m_allEntries.put(key, entry);
	}

	public static void removeEntry(Entry entry)
	{
		RecordType rectype = entry.getRecordType();
		List entries = getEntries(rectype);
		if (!entries.isEmpty())
			entries.remove(entry);
		m_allEntries.remove(getLookupKey(rectype, entry.getCode()));
	}

	///////////////////////////////////////////////////////////////////////////

	public static int getIndex(RecordType rectype, String code)
	{
		Entry entry = getEntry(rectype, code);
		if (entry == null)
			return -1;
		// A position in the sorted list, which shifts whenever templates are added or removed.
		return getEntries(rectype).indexOf(entry);
	}

	public static String getCode(RecordType rectype, int i)
	{
		// i must be -1, the not-found value from getIndex, or at least 0.
		if (i == -1)
			return "";

		List entries = getEntries(rectype);
		if (i >= entries.size())
		{
			System.err.println("template index [" + i + "] out of range for rectype " + rectype);
			return "";
		}
		else
		{
			return ((Entry)entries.get(i)).getCode();
		}
	}

	///////////////////////////////////////////////////////////////////////////

	private static Object getLookupKey(RecordType rectype, String sCode)
	{
		// Record type identifier followed by the code; loading and lookup both build keys this
		// way, so an entry is found only under the type it was created with.
		return rectype.getIdentifier() + sCode;
	}

	///////////////////////////////////////////////////////////////////////////

	public static class Entry
		implements Comparable
	{
		/**
		 * Fields are set once; the private constructor means only loadEntries and addEntry create
		 * entries.
		 */
		private RecordType im_rectype;
		private String im_sCode;
		private String im_sDesc;

		private Entry(RecordType rectype, String code, String desc)
		{
			im_rectype = rectype;
			im_sCode = code;
			im_sDesc = desc;
		}

		public RecordType getRecordType()
		{
			return im_rectype;
		}

		public String getCode()
		{
			return im_sCode;
		}

		public String getDesc()
		{
			return im_sDesc;
		}

		public String toString()
		{
			// Gives code : desc, for example bk : Books.
			StringBuffer buf = new StringBuffer();
			buf.append(getCode());
			buf.append(" : ");
			buf.append(getDesc());
			return buf.toString();
		}

		public int compareTo(Object obj)
		{
			// A non-Entry gives -1. Codes are compared in lower case, so A and a compare equal,
			// and because Collections.sort is stable they keep their load order.
			if (!(obj instanceof Entry))
				return -1;
			Entry otherEntry = (Entry)obj;
			return getCode().toLowerCase().compareTo(otherEntry.getCode().toLowerCase());
		}
	}

	///////////////////////////////////////////////////////////////////////////

	public static class Chooser
		extends combobox
	{
		/**
		 * These localized labels serve as codes for the prompt items; updateView and
		 * updateOptions match them by code.
		 */
		private final static String PROMPT_FOR_TEMPLATE = milstring.getInstance().getString("Prompt for template");
		private final static String ALWAYS_PROMPT_FOR_TEMPLATE = milstring.getInstance().getString("Always prompt for template");

		/**
		 * im_optkey is read and written normally and im_altOptkey when useAlt is true; with a null
		 * key updateView selects the prompt item if listed and updateOptions stores nothing.
		 */
		private RecordType im_rectype;
		private OptionKey im_optkey;
		private OptionKey im_altOptkey;

		public Chooser(RecordType rectype, OptionKey optkey)
		{
			this(rectype, optkey, null);
		}

		public Chooser(RecordType rectype, OptionKey optkey, OptionKey altOptkey)
		{
			im_rectype = rectype;
			im_optkey = optkey;
			im_altOptkey = altOptkey;
		}

		public RecordType getRecordType()
		{
			return im_rectype;
		}

		public void updateModel(Map models)
		{
			updateModel(models, false);
		}

		/**
		 * Fills the choices from the list model stored in the given map under this
		 * chooser's record type, keeping the selection when it is still present.
		 *
		 * @param models  list models of template entries keyed by record type
		 * @param useAlt  whether to use the alternate option key for the view
		 */
		public void updateModel(Map models, boolean useAlt)
		{
			Vector codes = new Vector();
			Vector descs = new Vector();

			codes.add(PROMPT_FOR_TEMPLATE);
			descs.add("");
			codes.add(ALWAYS_PROMPT_FOR_TEMPLATE);
			descs.add("");

			// The map must hold a ListModel of Entry objects for this record type; here both
			// prompt items are always offered and no preferred-template filter applies.
			ListModel model = (ListModel)models.get(im_rectype);
			int cnt = model.getSize();
			for (int i = 0; i < cnt; i++)
			{
				Entry entry = (Entry)model.getElementAt(i);
				codes.add(entry.getCode());
				descs.add(entry.getDesc());
			}

			// Items are replaced only when the code list differs, keeping the selection; if the
			// selected code is gone, Prompt for template is chosen.
			if (!codes.equals(getCodeVector()))
			{
				String selectedCode = getCode();
				setCodeVector(codes, true);
				setDescVector(descs);
				if (codes.contains(selectedCode))
					setSelectedItem(selectedCode);
				else
					setSelectedItem(PROMPT_FOR_TEMPLATE);
			}

			// Runs even when the items did not change, so the selection is reset from the stored
			// option each time.
			updateView(useAlt);
		}

		public void updateModel()
		{
			this.updateModel(false);
		}

		public void updateModel(boolean useAlt)
		{
			this.updateModel(useAlt, true);
		}

		public void updateModel(boolean useAlt, boolean addAlwaysPrompt)
		{
			this.updateModel(useAlt, addAlwaysPrompt, true);
		}

		/**
		 * Fills the choices from the loaded templates of this chooser's record type.
		 *
		 *@param  useAlt           whether to use the alternate option key for the view
		 *@param  addAlwaysPrompt  whether to offer the "always prompt" choice
		 *@param  addPrompt        whether to offer the "prompt" choice
		 */
		public void updateModel(boolean useAlt, boolean addAlwaysPrompt, boolean addPrompt)
		{
			Vector codes = new Vector();
			Vector descs = new Vector();

			if (addPrompt)
			{
				codes.add(PROMPT_FOR_TEMPLATE);
				descs.add("");
			}
			if (addAlwaysPrompt)
			{
				codes.add(ALWAYS_PROMPT_FOR_TEMPLATE);
				descs.add("");
			}

			// Prompt items already in the list do not keep the full-list fallback in rectypeToLists
			// from running.
			template.rectypeToLists(im_rectype, codes, descs);

			// Relayout happens only when the codes change; the selection is not carried over here,
			// updateView sets it below.
			if (!codes.equals(getCodeVector()))
			{
				setCodeVector(codes, true);
				setDescVector(descs);
				invalidate();
				validate();
				repaint();
			}

			updateView(useAlt);
		}

		public void updateView()
		{
			updateView(false);
		}

		public void updateView(boolean useAlt)
		{
			OptionKey key = useAlt ? im_altOptkey : im_optkey;
			// If setCode returns false, for example when updateModel left out the always-prompt
			// item, the first item is selected.
			if (template.alwaysPrompt(key))
			{
				if (!setCode(ALWAYS_PROMPT_FOR_TEMPLATE))
					setSelectedIndex(0);
			}
			else
			{
				String code = template.getDefaultTemplate(im_rectype, key);
				// An empty default maps to the prompt item: no saved default selects Prompt for
				// template, and a saved code bk selects bk if it is listed.
				if (code == null || !setCode((code.length() == 0) ? PROMPT_FOR_TEMPLATE : code))
					setSelectedIndex(0);
			}

			// Final guard so the box does not end with no selection while it has items.
			if (getSelectedIndex() == -1)
				setSelectedIndex(0);
		}

		public void updateOptions(loginOptions opts)
		{
			updateOptions(opts, false);
		}

		public void updateOptions(loginOptions opts, boolean useAlt)
		{
			// Must use the same useAlt choice as updateView, or the selection is saved under the
			// other option.
			OptionKey key = (useAlt ? im_altOptkey : im_optkey);
			if (key == null)
				return;
			// The prompt item or no selection stores "", the always-prompt item stores
			// ALWAYS_PROMPT, anything else stores the selected template code.
			String value = "";
			int index = getSelectedIndex();
			String selCode = getCode();
			if (index == -1 || selCode == null || PROMPT_FOR_TEMPLATE.equals(selCode))
				value = "";
			else if (ALWAYS_PROMPT_FOR_TEMPLATE.equals(selCode))
				value = ALWAYS_PROMPT;
			else
				value = selCode;
			opts.putValue(key, value);
		}
	}
}
