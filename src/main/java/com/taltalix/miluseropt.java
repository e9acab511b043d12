/*
 * Builds the per-user option defaults and the list of user-editable colors, with both varying by
 * the program name from AppContext and by system checks in ApplicationContext.Utils. getColors and
 * getDefaultFileStructure each build their result on the first call, store it in a field and
 * return that same object afterwards, so their branches are evaluated only once.
 * getDefaultFileStructure appends section comments and options to a Vector in a fixed order. It
 * hands the font and color block to addFontAndColors and the CREATE_CARD entries to
 * addCreateCardOption, and ends with the default macros.
 */
package com.taltalix;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.record.CheckinRecord;
import com.taltalix.record.RecordType;
import com.taltalix.text.RecordConstants;

import java.util.List;
import java.util.Vector;

public class miluseropt extends iiioptfile {

	/**
	 * Passes only the user name to the superclass constructor; no other state is set here.
	 */
	public miluseropt(String sUsername) {
		super(sUsername);
	}
	/**
	 * Passes an existing iiioptfile to the superclass along with the user name; what is taken from
	 * it is decided there.
	 */
	public miluseropt(String sUsername, iiioptfile options) {
		super(sUsername, options);
	}

	/**
	 * Cache for getColors: null until the first call, then the list built by that call. Because it
	 * is protected, a subclass that assigns it ahead of time skips the build entirely.
	 */
	protected List m_Colors;

	/**
	 * Returns the colors the user may edit, each a label paired with the OptionKey that stores its
	 * value. The labels are passed to NamedColorImpl exactly as written, '&' characters included.
	 */
	public List getColors() {
		// Once built, the list is returned as is, so a later change in program name does not alter
		// it.
		if (m_Colors != null)
			return m_Colors;

		m_Colors = new Vector();
		// These six entries come first for every program and keep this order; the program-specific
		// entries below are appended after them.
		m_Colors.add(new NamedColorImpl("Text", OptionKey.PRIMARY1_COLOR));
		m_Colors.add(new NamedColorImpl("Selection highlight",
				OptionKey.PRIMARY2_COLOR));
		m_Colors.add(new NamedColorImpl("E&ntry highlight",
				OptionKey.PRIMARY3_COLOR));
		m_Colors.add(new NamedColorImpl("Button borders",
				OptionKey.SECONDARY1_COLOR));
		m_Colors.add(new NamedColorImpl("Button highlight",
				OptionKey.SECONDARY2_COLOR));
		m_Colors.add(new NamedColorImpl("Background", OptionKey.SECONDARY3_COLOR));
		String prog = AppContext.getAppContext().getProgramName();

		// At most one group is added, picked by exact, case-sensitive match on the program name.
		// For example, "milser" gives 6 + 11 = 17 entries, "milcirc" gives 7, "milacq" gives 9,
		// and any name not listed leaves only the six shared entries.
		if (prog.equals("milser") || prog.equals("milmm")
				|| prog.equals("milcat")) {
			m_Colors.add(new NamedColorImpl("A&rrived box",
					OptionKey.BOX_ARRIVED_COLOR));
			m_Colors.add(new NamedColorImpl("To Bin&d/Bound box",
					OptionKey.BOX_BOUND_COLOR));
			m_Colors.add(new NamedColorImpl("E&xpected box",
					OptionKey.BOX_EXPECTED_COLOR));
			m_Colors.add(new NamedColorImpl("Lat&e box",
					OptionKey.BOX_LATE_COLOR));
			m_Colors.add(new NamedColorImpl("&Partial box",
					OptionKey.BOX_PARTIAL_COLOR));
			m_Colors.add(new NamedColorImpl("C&laimed box",
					OptionKey.BOX_CLAIMED_COLOR));
			m_Colors.add(new NamedColorImpl("&Missing box",
					OptionKey.BOX_MISSING_COLOR));
			m_Colors.add(new NamedColorImpl("&Unavailable box",
					OptionKey.BOX_UNAVAILABLE_COLOR));
			m_Colors.add(new NamedColorImpl("Remo&ved box",
					OptionKey.BOX_REMOVED_COLOR));
			m_Colors.add(new NamedColorImpl("Out o&f Print box",
					OptionKey.BOX_OUTOFPRINT_COLOR));
			m_Colors.add(new NamedColorImpl("Not Publ box",
			        OptionKey.BOX_NOTPUBLISH_COLOR));
		} else if (prog.equals("milill") || prog.equals("milcirc")) {
			m_Colors.add(new NamedColorImpl("&Alert",
					OptionKey.TAB_WARNING_COLOR));
		} else if(prog.equals("milacq")){
			m_Colors.add(new NamedColorImpl("&Completed box",
					OptionKey.BOX_COMPLETED_COLOR));
			m_Colors.add(new NamedColorImpl("&Incomplete box",
					OptionKey.BOX_INCOMPLETE_COLOR));
			m_Colors.add(new NamedColorImpl("&Out of Scope Box",
					OptionKey.BOX_OUTOFSCOPE_COLOR));
		}

		return m_Colors;

	}
	/**
	 * The base name is a constant, the same for every user and program.
	 */
	public String getBaseFilename() {
		return "mil_useropt";
	}

	/**
	 * Builds the default option file as an ordered Vector of section comments and options. The
	 * order of the calls below is the order of the entries.
	 */
	public Vector getDefaultFileStructure() {
		// Returns the cached structure, so the checks on program name, system, record types and eo
		// below run only on the first call.
		if (m_DefaultFile != null)
			return m_DefaultFile;

		// 50 only sets the starting capacity; the Vector grows as more entries are appended.
		m_DefaultFile = new Vector(50);

		// Fetched once and reused for the ERM and LICENSE checks in both the template block and
		// the Cataloging section.
		editoptions editOpts = editoptions.sharedInstance();

		addSectionComment(m_DefaultFile, "Look and Feel");
		addOption(m_DefaultFile, OptionKey.LOOK_AND_FEEL, "Metal");

		addSectionComment(m_DefaultFile, "Font and Colors");
		addFontAndColors(m_DefaultFile);

		addSectionComment(m_DefaultFile, "Preferences");
		addOption(m_DefaultFile, OptionKey.SHOW_CURRENT_MODE, true);
		addOption(m_DefaultFile, OptionKey.SHOW_NAVIGATION_BAR, true);
		addOption(m_DefaultFile, OptionKey.NAVIGATION_BAR_MODE,
				iiinavbar.IMAGE_AND_TEXT.toString());
		addOption(m_DefaultFile, OptionKey.SHOW_TABLE_TOOLTIPS, true);
		addOption(m_DefaultFile, OptionKey.WINDOW_MODE, "");
		addOption(m_DefaultFile, OptionKey.WINDOW_MAX, false);

		// Read here but first used at the ATTACH_* choices further down.
		String progname = AppContext.getAppContext().getProgramName();

		addOption(m_DefaultFile, OptionKey.BROWSE_SHOW_AUTHORITIES, false);

		// Editor colors take either an empty string or a comma-separated triple, as written below.
		addSectionComment(m_DefaultFile, "Editor Preferences");
		addOption(m_DefaultFile, OptionKey.EDITOR_FONT, "");
		addOption(m_DefaultFile, OptionKey.EDITOR_FOREGROUND, "");
		addOption(m_DefaultFile, OptionKey.EDITOR_BACKGROUND, "");
		addOption(m_DefaultFile, OptionKey.EDITOR_FIXFIELD_LABEL_COLOR, "");
		addOption(m_DefaultFile, OptionKey.EDITOR_FIXFIELD_LABEL_BGCOLOR, "");
		addOption(m_DefaultFile, OptionKey.EDITOR_FIELD_GROUP_COLOR, "0,0,255");
		addOption(m_DefaultFile, OptionKey.EDITOR_FIELD_GROUP_BGCOLOR, "");
		addOption(m_DefaultFile, OptionKey.EDITOR_MARC_TAG_COLOR, "0,0,255");
		addOption(m_DefaultFile, OptionKey.EDITOR_MARC_TAG_BGCOLOR,
				"180,240,240");
		addOption(m_DefaultFile, OptionKey.EDITOR_MARC_IND_COLOR, "0,0,255");
		addOption(m_DefaultFile, OptionKey.EDITOR_MARC_IND_BGCOLOR,
				"180,240,240");
		addOption(m_DefaultFile, OptionKey.EDITOR_SUBFIELD_COLOR, "0,0,255");
		addOption(m_DefaultFile, OptionKey.EDITOR_SUBFIELD_BGCOLOR, "");
		addOption(m_DefaultFile, OptionKey.EDITOR_HYPERLINK_COLOR, "0,0,255");
		addOption(m_DefaultFile, OptionKey.EDITOR_HYPERLINK_BGCOLOR, "");
		addOption(m_DefaultFile, OptionKey.EDITOR_SYSTEM_COLOR, "0,0,153");
		addOption(m_DefaultFile, OptionKey.EDITOR_SYSTEM_BGCOLOR,
				"255,255,153");
		addOption(m_DefaultFile, OptionKey.EDITOR_Z39_COLOR, "0,0,255");
		addOption(m_DefaultFile, OptionKey.EDITOR_Z39_BGCOLOR, "");
		addOption(m_DefaultFile, OptionKey.EDITOR_INVALID_COLOR, "255,0,0");
		addOption(m_DefaultFile, OptionKey.EDITOR_INVALID_BGCOLOR, "255,228,255");
		addOption(m_DefaultFile, OptionKey.EDITOR_NONEDITABLE_COLOR, "");
		addOption(m_DefaultFile, OptionKey.EDITOR_NONEDITABLE_BGCOLOR, "");

		// The field-group display default is stored as the text from toString on the
		// RecordConstants value, not as the value itself.
		addOption(m_DefaultFile, OptionKey.EDITOR_FIELD_GROUP_DISPLAY,
				RecordConstants.ShowFieldGroupLabel.toString());
		addOption(m_DefaultFile, OptionKey.EDITOR_SHOW_MARC_INFO, true);
		addOption(m_DefaultFile, OptionKey.EDITOR_SHOW_MARC_FIELD_GROUP, true);
		addOption(m_DefaultFile, OptionKey.EDITOR_SHOW_MARC_VALIDATION, true);
		addOption(m_DefaultFile,
				OptionKey.EDITOR_SHOW_RECTYPES_MARC_VALIDATION, "bac");
		addOption(m_DefaultFile, OptionKey.EDITOR_OVERWRITE_MARC, false);
		addOption(m_DefaultFile, OptionKey.EDITOR_ASSIGN_TAG, true);

		// Every option from here to the On-Fly-Templates comment lies under this section, since no
		// other section comment comes between them.
		addSectionComment(m_DefaultFile, "Acquisitions Options");
		addOption(m_DefaultFile, OptionKey.RECEIVING_ORDERED_ITEMS, true);
		addOption(m_DefaultFile, OptionKey.MULTIPLE_BRANCHES_AND_FUNDS, true);
		addOption(m_DefaultFile, OptionKey.SPECIAL_RACTION_CODE, true);
		addOption(m_DefaultFile, OptionKey.STATUS_OTHER_THAN_O, true);
		addOption(m_DefaultFile, OptionKey.ALTERNATE_CURRENCY,
				"Local Currency");
		addOption(m_DefaultFile, OptionKey.TODAYS_DATE_AS_ORDER_DATE, true);
		addOption(m_DefaultFile, OptionKey.TODAYS_DATE_AS_RECEIVED_DATE, false);
		addOption(m_DefaultFile, OptionKey.PRINT_PURCHASE_ORDERS, true);
		addOption(m_DefaultFile, OptionKey.SHOW_SELECTION_LIST, true);
		addOption(m_DefaultFile, OptionKey.SHOW_BOOK_JACKET, true);
		addOption(m_DefaultFile, OptionKey.SHOW_ALL_IF_NO_CHILDREN, true);
		addOption(m_DefaultFile, OptionKey.SHOW_880_BRIEF, false);

		addOption(m_DefaultFile,
				OptionKey.VIEW_STATS_ON_CLOSE, true);

		addOption(m_DefaultFile,
				OptionKey.STAT_RANGES_FOR_ORDERS_COL_TITLES, true);
		addOption(m_DefaultFile,
				OptionKey.STAT_SHOW_PERIODIC_TITLES_ONLY, false);
		addOption(m_DefaultFile,
				OptionKey.STAT_SHOW_XTAB_COL_CODES, false);
		addOption(m_DefaultFile,
				OptionKey.STAT_DELETE_TEMP_ON_START, true);
		addOption(m_DefaultFile,
				OptionKey.STAT_SHOW_ROW_TITLES_EACH_PG, true);
		addOption(m_DefaultFile,
				OptionKey.STAT_SHOW_COL_TITLES_EACH_PG, true);

		addOption(m_DefaultFile,
				OptionKey.STAT_EXCEL_NAME, "Excel");
		addOption(m_DefaultFile,
				OptionKey.STAT_EXCEL_DELIMITER, "Tab");
		addOption(m_DefaultFile,
				OptionKey.STAT_EXCEL_EXTENSION, "XLS");

		addOption(m_DefaultFile,
				OptionKey.STAT_WORD_NAME, "Word");
		addOption(m_DefaultFile,
				OptionKey.STAT_WORD_DELIMITER, "Tab");
		addOption(m_DefaultFile,
				OptionKey.STAT_WORD_EXTENSION, "RTF");

		addOption(m_DefaultFile,
				OptionKey.STAT_LICENSE_CHECKING, "2");

		addOption(m_DefaultFile, OptionKey.PAID_DATE_AS_RECEIVED_DATE, false);
		addOption(m_DefaultFile, OptionKey.WARNING_REQUIRED, true);
		addOption(m_DefaultFile, OptionKey.KEY_INVOICE_USING_FOREIGN_CURRENCY,
				false);
		addOption(m_DefaultFile, OptionKey.KEY_LIST_PRICES, false);
		addOption(m_DefaultFile, OptionKey.KEY_NOTES, false);
		addOption(m_DefaultFile, OptionKey.NO_RAPIDUP_QUESTIONS, false);
		addOption(m_DefaultFile, OptionKey.NO_NEWREC_QUESTIONS, false);
		addOption(m_DefaultFile, OptionKey.NO_INVOICE_QUESTIONS, false);
		addOption(m_DefaultFile, OptionKey.NO_RECEIVE_QUESTIONS, false);
		addOption(m_DefaultFile, OptionKey.RECEIVE_SELECTALL, true);
		addOption(m_DefaultFile, OptionKey.TODAY_AS_RDATE_ODATE, "false");

		addOption(m_DefaultFile, OptionKey.ACCEPTREJECT_DEFAULT_TAB, "process");

        // RECEIVE_ITEM_TEMPLATE is always written. After it, systemIsSymposia picks one of two
        // template key sets, and only one set is ever written.
        addOption(m_DefaultFile, OptionKey.RECEIVE_ITEM_TEMPLATE, "-1");
        if(ApplicationContext.Utils.systemIsSymposia()){
        	addOption(m_DefaultFile, OptionKey.NEW_COMMUNITY_TEMPLATE, "-1");
			addOption(m_DefaultFile, OptionKey.NEW_COLLECTION_TEMPLATE, "-1");
			addOption(m_DefaultFile, OptionKey.NEW_DIGITEM_TEMPLATE, "-1");
			addOption(m_DefaultFile, OptionKey.NEW_MEMBER_TEMPLATE, "-1");
        }
        else{
        	// Outside Symposia, eleven template keys are always written. RESOURCE and LICENSE are
        	// added only when editOpts reports the record type as primary, so the block holds 11
        	// to 13 keys.
        	addOption(m_DefaultFile, OptionKey.NEW_BIB_TEMPLATE, "-1");
        	addOption(m_DefaultFile, OptionKey.NEW_CHECKIN_TEMPLATE, "-1");
        	addOption(m_DefaultFile, OptionKey.NEW_ITEM_TEMPLATE, "-1");
            addOption(m_DefaultFile, OptionKey.NEW_ORDER_TEMPLATE, "-1");
            addOption(m_DefaultFile, OptionKey.NEW_AUTHORITY_TEMPLATE, "-1");
        	addOption(m_DefaultFile, OptionKey.NEW_PATRON_TEMPLATE, "-1");
        	addOption(m_DefaultFile, OptionKey.NEW_COURSE_TEMPLATE, "-1");
        	// The same isPrimaryRec checks guard RESOURCE_TEMPLATES and LICENSE_TEMPLATES in the
        	// Cataloging section, so each record type gets both of its entries or neither.
        	if (editOpts.isPrimaryRec(RecordType.ERM, true))
        		addOption(m_DefaultFile, OptionKey.NEW_RESOURCE_TEMPLATE, "-1");
        	if (editOpts.isPrimaryRec(RecordType.LICENSE, true))
        		addOption(m_DefaultFile, OptionKey.NEW_LICENSE_TEMPLATE, "-1");
        	addOption(m_DefaultFile, OptionKey.NEW_VENDOR_TEMPLATE, "-1");
        	addOption(m_DefaultFile, OptionKey.NEW_CONTACT_TEMPLATE, "-1");
        	addOption(m_DefaultFile, OptionKey.NEW_PROGRAM_TEMPLATE, "-1");
        	addOption(m_DefaultFile, OptionKey.NEW_SECTION_TEMPLATE, "-1");
        }

		// Each ATTACH_* key and PR_PROMPT_SECTION_REC is always written once, and only its value
		// depends on the program. For "milcat": ATTACH_CHECKIN false, ATTACH_ITEM true,
		// ATTACH_ORDER false, PR_PROMPT_SECTION_REC false.
		if (progname.equals("milser"))
			addOption(m_DefaultFile, OptionKey.ATTACH_CHECKIN, true);
		else
			addOption(m_DefaultFile, OptionKey.ATTACH_CHECKIN, false);

		if (progname.equals("milcat") || progname.equals("milill")
				|| progname.equals("milcirc"))
			addOption(m_DefaultFile, OptionKey.ATTACH_ITEM, true);
		else
			addOption(m_DefaultFile, OptionKey.ATTACH_ITEM, false);

		if (progname.equals("milacq"))
			addOption(m_DefaultFile, OptionKey.ATTACH_ORDER, true);
		else
			addOption(m_DefaultFile, OptionKey.ATTACH_ORDER, false);

		if (progname.equals("milprog"))
			addOption(m_DefaultFile, OptionKey.PR_PROMPT_SECTION_REC, true);
		else
			addOption(m_DefaultFile, OptionKey.PR_PROMPT_SECTION_REC, false);

		addOption(m_DefaultFile, OptionKey.MULTI_ITEMS, false);

		addOption(m_DefaultFile, OptionKey.COPY_CLAIM_NOTE, true);

		// Called at this point so the CREATE_CARD entries sit between COPY_CLAIM_NOTE and
		// DEFAULT_TO_CHECKIN_CARD_TAB.
		addCreateCardOption(m_DefaultFile);

		// DEFAULT_TO_CHECKIN_CARD_TAB defaults to true for every program except "milerm".
		if (progname.equals("milerm"))
            addOption(m_DefaultFile, OptionKey.DEFAULT_TO_CHECKIN_CARD_TAB,
                    false);
        else
            addOption(m_DefaultFile, OptionKey.DEFAULT_TO_CHECKIN_CARD_TAB,
                    true);

        addOption(m_DefaultFile, OptionKey.USE_TAX_TYPE, "none");
        addOption(m_DefaultFile, OptionKey.USE_TAX_RATE, "0");
        addOption(m_DefaultFile, OptionKey.UPDATE_SINGLE_ORDER, false);

        addOption(m_DefaultFile, OptionKey.ADD_SELECTOR_VARFIELD, true);

        addOption(m_DefaultFile, OptionKey.NEW_APPROVE_ACQUIRE_BIB_TEMPLATE, "-1");
        addOption(m_DefaultFile, OptionKey.NEW_APPROVE_ACQUIRE_ORDER_TEMPLATE, "-1");
        addOption(m_DefaultFile, OptionKey.NEW_SELECTORS_PATRON_TEMPLATE, "-1");
        addOption(m_DefaultFile, OptionKey.SUGGESTIONS_NO_NEWREC_QUESTIONS,
                false);
        addOption(m_DefaultFile,
                OptionKey.SUGGESTIONS_TODAYS_DATE_AS_ORDER_DATE, true);
        addOption(m_DefaultFile,
                OptionKey.SUGGESTIONS_TODAYS_DATE_AS_RECEIVED_DATE, false);
        addOption(m_DefaultFile,
        		OptionKey.SUGGESTIONS_PRINT_PURCHASE_ORDERS, true);

        addOption(m_DefaultFile, OptionKey.DISPLAY_FUND_ADJUST_WIDGET, true);
        addOption(m_DefaultFile, OptionKey.FISCAL_CLOSE_DO_MILSTAT, true);
        addOption(m_DefaultFile, OptionKey.FISCAL_CLOSE_DO_MANAGE, true);
        addOption(m_DefaultFile, OptionKey.FISCAL_CLOSE_DO_VENSTAT, true);

        // The chunk-size default comes from FundActivityPanel.FUND_PAGE_SIZE, turned into text, so
        // it stays in step with that constant.
        addOption(m_DefaultFile, OptionKey.FUND_ACTIVITY_CHUNKSIZE, String.valueOf(FundActivityPanel.FUND_PAGE_SIZE));

        addOption(m_DefaultFile, OptionKey.PREFERRED_TEMPMULTI, "");
        addOption(m_DefaultFile, OptionKey.DEFAULT_TEMPMULTI, "");

        // This section comment ends the Acquisitions section; the three FLY_* templates that
        // follow fall under it.
        addSectionComment(m_DefaultFile, "On-Fly-Templates");
        addOption(m_DefaultFile, OptionKey.FLY_BIB_TEMPLATE, "-1");
        addOption(m_DefaultFile, OptionKey.FLY_ITEM_TEMPLATE, "-1");
        addOption(m_DefaultFile, OptionKey.FLY_PATRON_TEMPLATE, "-1");

		addSectionComment(m_DefaultFile, "Cataloging Options");
		addOption(m_DefaultFile, OptionKey.HEADRPT_HIDE_COLUMNS, "");
		addOption(m_DefaultFile, OptionKey.MARC_TYPE, "-");
		addOption(m_DefaultFile, OptionKey.CREATE_BUSYRFILE, false);
		addOption(m_DefaultFile, OptionKey.GU_MAX_HITS, "5000");
		addOption(m_DefaultFile, OptionKey.BIB_TEMPLATES, "");
		addOption(m_DefaultFile, OptionKey.ORDER_TEMPLATES, "");
		addOption(m_DefaultFile, OptionKey.CHECKIN_TEMPLATES, "");
		addOption(m_DefaultFile, OptionKey.AUTHORITY_TEMPLATES, "");
		addOption(m_DefaultFile, OptionKey.ITEM_TEMPLATES, "");
		addOption(m_DefaultFile, OptionKey.PATRON_TEMPLATES, "");
		addOption(m_DefaultFile, OptionKey.COURSE_TEMPLATES, "");
		// These checks mirror the ones in the template block above.
		if (editOpts.isPrimaryRec(RecordType.ERM, true))
			addOption(m_DefaultFile, OptionKey.RESOURCE_TEMPLATES, "");
		if (editOpts.isPrimaryRec(RecordType.LICENSE, true))
			addOption(m_DefaultFile, OptionKey.LICENSE_TEMPLATES, "");
		addOption(m_DefaultFile, OptionKey.VENDOR_TEMPLATES, "");
		addOption(m_DefaultFile, OptionKey.CONTACT_TEMPLATES, "");
		addOption(m_DefaultFile, OptionKey.EXPORT_FILE_NAME, "");
		addOption(m_DefaultFile, OptionKey.B2MTAB_FILE, "0");
        
		// The Search Default section and its option appear only when eo.getEOBoolean returns true
		// for "dp1_cursordflt", called here with false as the second argument. Otherwise the
		// section is left out entirely.
		if (eo.getEOBoolean("dp1_cursordflt", false)) {
			addSectionComment(m_DefaultFile, "Search Default");
			addOption(m_DefaultFile, OptionKey.SEARCH_DEFAULT_SELECT_INDEX,
					"true");
		}

		// Unlike the Search Default section, this section and all the sections below are written
		// for every program.
		addSectionComment(m_DefaultFile, "Frbr Options");
		addOption(m_DefaultFile, OptionKey.SEARCH_DEFAULT_BROWSE_TAB, true);
		addOption(m_DefaultFile, OptionKey.FRBR_SHOW_FRBR, true);
		addOption(m_DefaultFile, OptionKey.FRBR_MAX_BIBS, "32000");
		addOption(m_DefaultFile, OptionKey.FRBR_MAX_WORKS, "100");
		addOption(m_DefaultFile, OptionKey.FRBR_MIN_MANIFEST, "1");

		addSectionComment(m_DefaultFile, "Create Lists Options");
		addOption(m_DefaultFile, OptionKey.BOOL_WAIT_FOR_SEARCH, "ask");
		addOption(m_DefaultFile, OptionKey.BOOL_LOOKUP_CALL, false);
		addOption(m_DefaultFile, OptionKey.BOOL_LOOKUP_880, false);
		addOption(m_DefaultFile, OptionKey.BOOL_SEARCH_HOLDINGS, false);

		addSectionComment(m_DefaultFile, "Default Character Block");
		addOption(m_DefaultFile, OptionKey.CHARACTER_MAP, "");

		addSectionComment(m_DefaultFile, "Web Options");
		addOption(m_DefaultFile, OptionKey.WEB_OPTIONS_FILEINFO, "");

		// The Non-Returnables section and its three options are written only when the program name
		// is exactly "milnr".
		if (progname.equals("milnr")) {
			addSectionComment(m_DefaultFile, "Non-Returnables Options");
			addOption(m_DefaultFile, OptionKey.NR_CENTRAL, "");
			addOption(m_DefaultFile, OptionKey.NR_PORT, "");
			addOption(m_DefaultFile, OptionKey.NR_INST, "");
		}

		// Macros are appended last, so they follow all other sections in the structure.
		addDefaultMacros(m_DefaultFile);

		return m_DefaultFile;
	}

	/**
	 * Both branches write the same 22 keys in the same order and differ only in some values, such
	 * as the primary and secondary colors, BOX_BOUND_COLOR and TAB_WARNING_COLOR. The keys are
	 * CONTROL_FONT plus the 21 color keys that getColors can list. Defaults for all of them are
	 * written no matter which program is running, while getColors offers each program only a
	 * subset.
	 */
	private void addFontAndColors(Vector v) {
		if (ApplicationContext.Utils.systemIsVia()) {
			
			addOption(v, OptionKey.CONTROL_FONT, "SansSerif,1,12");
			addOption(v, OptionKey.PRIMARY1_COLOR, "48,64,144");
			addOption(v, OptionKey.PRIMARY2_COLOR, "168,188,207");
			addOption(v, OptionKey.PRIMARY3_COLOR, "230,240,255");
			addOption(v, OptionKey.SECONDARY1_COLOR, "0,0,0");
			addOption(v, OptionKey.SECONDARY2_COLOR, "151,177,208");
			addOption(v, OptionKey.SECONDARY3_COLOR, "206,217,231");
			addOption(v, OptionKey.BOX_ARRIVED_COLOR, "143,167,209");
			addOption(v, OptionKey.BOX_BOUND_COLOR, "230,240,255");
			addOption(v, OptionKey.BOX_EXPECTED_COLOR, "150,199,154");
			addOption(v, OptionKey.BOX_LATE_COLOR, "190,142,181");
			addOption(v, OptionKey.BOX_PARTIAL_COLOR, "143,167,209");
			addOption(v, OptionKey.BOX_CLAIMED_COLOR, "190,142,181");
			addOption(v, OptionKey.BOX_MISSING_COLOR, "204,204,204");
			addOption(v, OptionKey.BOX_UNAVAILABLE_COLOR, "204,255,204");
			addOption(v, OptionKey.BOX_REMOVED_COLOR, "204,204,204");
			addOption(v, OptionKey.BOX_OUTOFPRINT_COLOR, "204,255,204");
			addOption(v, OptionKey.BOX_NOTPUBLISH_COLOR, "255,255,255");
			addOption(v, OptionKey.TAB_WARNING_COLOR, "153,0,51");
			addOption(v, OptionKey.BOX_COMPLETED_COLOR, "143,167,209");
			addOption(v, OptionKey.BOX_INCOMPLETE_COLOR, "150,199,154");
			addOption(v, OptionKey.BOX_OUTOFSCOPE_COLOR, "255,0,0");
		}
		else{
			// CONTROL_FONT, SECONDARY1_COLOR and the box colors other than BOX_BOUND_COLOR match
			// the branch above, so a change to one of these defaults has to be made in both
			// branches.
			addOption(v, OptionKey.CONTROL_FONT, "SansSerif,1,12");
			addOption(v, OptionKey.PRIMARY1_COLOR, "0,0,102");
			addOption(v, OptionKey.PRIMARY2_COLOR, "102,153,153");
			addOption(v, OptionKey.PRIMARY3_COLOR, "51,204,204");
			addOption(v, OptionKey.SECONDARY1_COLOR, "0,0,0");
			addOption(v, OptionKey.SECONDARY2_COLOR, "102,153,153");
			addOption(v, OptionKey.SECONDARY3_COLOR, "153,204,204");
			addOption(v, OptionKey.BOX_ARRIVED_COLOR, "143,167,209");
			addOption(v, OptionKey.BOX_BOUND_COLOR, "142,205,240");
			addOption(v, OptionKey.BOX_EXPECTED_COLOR, "150,199,154");
			addOption(v, OptionKey.BOX_LATE_COLOR, "190,142,181");
			addOption(v, OptionKey.BOX_PARTIAL_COLOR, "143,167,209");
			addOption(v, OptionKey.BOX_CLAIMED_COLOR, "190,142,181");
			addOption(v, OptionKey.BOX_MISSING_COLOR, "204,204,204");
			addOption(v, OptionKey.BOX_UNAVAILABLE_COLOR, "204,255,204");
			addOption(v, OptionKey.BOX_REMOVED_COLOR, "204,204,204");
			addOption(v, OptionKey.BOX_OUTOFPRINT_COLOR, "204,255,204");
			addOption(v, OptionKey.BOX_NOTPUBLISH_COLOR, "255,255,255");
			addOption(v, OptionKey.TAB_WARNING_COLOR, "255,0,0");
			addOption(v, OptionKey.BOX_COMPLETED_COLOR, "143,167,209");
			addOption(v, OptionKey.BOX_INCOMPLETE_COLOR, "150,199,154");
			addOption(v, OptionKey.BOX_OUTOFSCOPE_COLOR, "255,0,0");
		}

	}

	/**
	 * Writes the CREATE_CARD default in one of two ways, chosen by
	 * CheckinRecord.supportsMonoHoldings().
	 */
	private void addCreateCardOption(Vector v) {
		// When supported, two CREATE_CARD entries are written: an unqualified false, then one
		// qualified by "SER" with the text "true" passed through the four-argument addOption.
		// Otherwise a single unqualified true is written.
		if (CheckinRecord.supportsMonoHoldings()) {
			addOption(v, OptionKey.CREATE_CARD, false);
			addOption(v, OptionKey.CREATE_CARD, "SER",
					Boolean.toString(true));
		}
		else {
			addOption(v, OptionKey.CREATE_CARD, true);
		}
	}

}
