/*
 * Keeps a registry that pairs navigation modes with the program that owns each one, and answers
 * lookups against it by class, by option key, by program and by mode. Each SierraModes instance
 * builds its own mode objects as instance fields when it is constructed. The first instance lookup
 * calls populateModes, which copies those fields into the modes Vector once, in a fixed order.
 * Every instance lookup reaches populateModes, either directly or through findAllModes,
 * findAllModeInfos or findModesByProgram, and then scans the Vector in order, so the first match
 * wins. Static helpers turn Program values into display names, Go-menu labels and option keys
 * without touching the registry.
 */
package com.taltalix;

import com.taltalix.admin.loadtable.LoadTableAdminMode;
import com.taltalix.circ.glopurfin.GloballyPurgeFinesMode;
import com.taltalix.programreg.MilProgMaintMode;
import com.taltalix.programreg.MilProgRegDeskMode;

import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

/**
 * <P>Utility class containing a map of programs to the application menu modes associated with each program,
 * along with methods to retrieve modes associated with a given program, or a program associated with a given mode.</P>
 */
public class SierraModes{
	
	/**
	 * Programs that own modes. getProgram matches these constant names without regard to case, and
	 * the lookups return them upper-case from toString or lower-case in English locale.
	 */
	public enum Program{
		MILACQ, MILADMIN, MILCAT, MILCIRC, MILERM, 
		MILILL, MILMEDIA, MILNR, MILPROG, MILSCHED, 
		MILSCO, MILSER, MILSYMPOSIA, MYSELFCHECK
	}
	/**
	 * Secondary program that a mode can carry in addition to its main one. Only
	 * CREATELISTS_MODE_ADMIN is registered with MILBOOL.
	 */
	public enum SecondaryProgram{MILBOOL};
	
	
	/**
	 * Return the NavMode object associated with the given class name
	 */
	public NavMode getModeByClassName(String className){
		// Resolves the name to a Class and returns the first registered mode that is an instance
		// of it. It returns null when no registered mode is of that type.
		Class clazz = null;
		try{
			// The name is resolved before the registry is filled, so an unknown name throws
			// IllegalArgumentException even on the first call, before any modes are registered.
			clazz = Class.forName(className);
	        populateModes();
			Iterator<ModeInfo> iter = modes.iterator();
			while(iter.hasNext()){
				NavMode mode = iter.next().getMode();
				// isInstance also accepts subclasses and implementations. A superclass or
				// interface name therefore returns whichever matching mode was registered first in
				// populateModes.
				if(clazz.isInstance(mode)){return mode;}
			}
		}catch(ClassNotFoundException e){
			throw new IllegalArgumentException("couldn't find class: " + className);	
		}
		return null;
	}
	
	/**
	 * Static method to map program name to a Program enum value.  Returns null if no match is found.
	 */
	public static Program getProgram(String progName){
		// Null or empty input returns null without a scan. Matching ignores case but does no
		// trimming, so "milcirc" gives MILCIRC while " milcirc" with a leading space gives null.
		if((progName != null) && !(progName.equals(""))){
			Program[] programs = Program.values();
			for(int i=0; i<programs.length; i++){
				if(programs[i].name().equalsIgnoreCase(progName)){return programs[i];}
			}
		}
		return null;
	}
	
	/**
	 * Static method to map Program enum value to its display name.
	 */
	public static String getProgramName(Program program){
		// A null program falls through to the empty string. MILSCO and MYSELFCHECK map to
		// different texts, "Self Check Out" and "Self-Checkout".
		if((program != null) && !(program.equals(""))){
			if(program.equals(Program.MILACQ)){return "Acquisitions";}
			else if(program.equals(Program.MILADMIN)){return "Administration";}
			else if(program.equals(Program.MILCAT)){return "Cataloging";}
			else if(program.equals(Program.MILCIRC)){return "Circulation";}
			else if(program.equals(Program.MILERM)){return "ERM";}
			else if(program.equals(Program.MILILL)){return "Inter-Library Loan";}
			else if(program.equals(Program.MILMEDIA)){return "Media";}
			else if(program.equals(Program.MILNR)){return "ArticleReach";}
			else if(program.equals(Program.MILPROG)){return "Program Registration";}
			else if(program.equals(Program.MILSCHED)){return "Scheduler";}
			else if(program.equals(Program.MILSCO)){return "Self Check Out";}
			else if(program.equals(Program.MILSER)){return "Serials";}
			else if(program.equals(Program.MILSYMPOSIA)){return "Symposia";}
			else if(program.equals(Program.MYSELFCHECK)){return "Self-Checkout";}
		}
		return "";
	}
	
	/**
	 * Static method to map SecondaryProgram enum value to secondary program name.
	 */
	public static String getSecondaryProgramName(SecondaryProgram program){
		// MILBOOL is the only constant and maps to "milbool". A null argument returns the empty
		// string.
		if((program != null) && !(program.equals(""))){
			if(program.equals(SecondaryProgram.MILBOOL)){return "milbool";}
		}
		return "";
	}
	
	/**
	 * Static method to map a mode to the menu label (with mnemonic) of the submenu it belongs to.
	 */
	public static String getModeLabelMenuValue(NavMode mode){
		// The instanceof tests run in order and the first match wins, so a subclass of any listed
		// type gets that type's label. The character after "&" is the menu mnemonic, and several
		// mode types share "&INN-Reach". A mode matching none of the tests gets "Missing Menu
		// Label".
		if(mode instanceof useCountModeImpl) { return "Count &Use"; }
		else if(mode instanceof BookingsEventMode) { return "&Booking"; }
		else if(mode instanceof BookingsMaintMode) { return "&Booking"; }
		else if(mode instanceof DLModeImpl) { return "&Pickup Anywhere"; }
		else if(mode instanceof illcheckoutmodeCirc) {return "&INN-Reach"; }
		else if(mode instanceof visitingpatronmode){ return "&INN-Reach"; }
		else if(mode instanceof TooLongReportsMode){ return "&INN-Reach"; }
		else if(mode instanceof unwantedmodecirc){return "&INN-Reach"; }
		else{return "Missing Menu Label";}
	}	
	
	/**
	 * Static method to map Program enum value to its corresponding Go menu label, including the mnemonic.
	 */
	public static String getProgramGoMenuValue(Program program){
		// The character after each "&" is the mnemonic shown in the Go menu. A null program
		// returns the empty string.
		if((program != null) && !(program.equals(""))){
			if(program.equals(Program.MILACQ)){return "&Acquisitions";}
			else if(program.equals(Program.MILADMIN)){return "A&dministration";}
			else if(program.equals(Program.MILCAT)){return "&Cataloging";}
			else if(program.equals(Program.MILCIRC)){return "Circ&ulation";}
			else if(program.equals(Program.MILERM)){return "&Electronic Resource Management";}
			else if(program.equals(Program.MILILL)){return "&Inter-Library Loan";}
			else if(program.equals(Program.MILMEDIA)){return "&Media";}
			else if(program.equals(Program.MILNR)){return "A&rticleReach";}
			else if(program.equals(Program.MILPROG)){return "&Program Registration ";}
			else if(program.equals(Program.MILSCHED)){return "Sc&heduler";}
			else if(program.equals(Program.MILSCO)){return "Sel&f Check Out";}
			else if(program.equals(Program.MILSER)){return "&Serials";}
			else if(program.equals(Program.MILSYMPOSIA)){return "Symp&osia";}
			else if(program.equals(Program.MYSELFCHECK)){return "Self-Chec&kout";}
		}
		return "";
	}
	
	/**
	 * Returns the lower-case name of the program used by the given mode.
	 */
	public String findProgramUsedByMode(NavMode mode){
		populateModes();
		Iterator<ModeInfo> iter = modes.iterator();
		while(iter.hasNext()){
			ModeInfo info = iter.next();
			if(info.getMode().equals(mode)){
				return info.getProgram().toString().toLowerCase(Locale.ENGLISH);
			}
		}
		// The mode is not registered in this instance.
		return null;
	}
	
	/**
	 * Returns the lower-case name of the secondary program used by the given mode.
	 */
	public String findSecondaryProgramUsedByMode(NavMode mode){
		// Unlike findProgramUsedByMode, this skips matching entries that have no secondary program
		// and keeps scanning. It returns a value only for an entry built with the three-argument
		// constructor, such as the CreateListsModeAdmin entry, which gives "milbool".
		populateModes();
		Iterator<ModeInfo> iter = modes.iterator();
		while(iter.hasNext()){
			ModeInfo info = iter.next();
			if(info.getMode().equals(mode) && (info.getSecondaryProgram() != null)){
				return info.getSecondaryProgram().toString().toLowerCase(Locale.ENGLISH);
			}
		}
		return null;
	}
	
	/**
	 * Inner class pairing a mode with its program and optional secondary program.
	 */
	public class ModeInfo{
		Program program;
		SecondaryProgram program2;
		NavMode mode;
		
		/**
		 * Leaves program2 null, which findSecondaryProgramUsedByMode treats as having no secondary
		 * program.
		 */
		public ModeInfo(Program program, NavMode mode){
			this.program = program;
			this.mode = mode;
		}
		
		public ModeInfo(Program program, NavMode mode, SecondaryProgram secondaryProgram){
			this.program = program;
			this.mode = mode;
			this.program2 = secondaryProgram;
		}
		
		public Program getProgram(){ return program; }
		public SecondaryProgram getSecondaryProgram(){return program2; }
		public NavMode getMode(){ return mode; }
	}
	
	/**
	 * Fills the vector of mode / program maps
	 */
	public void populateModes(){
		// The flag is set before the adds, so later calls return at once and the list is filled
		// only once per instance. Because initializeModes is public, setting it to true from
		// outside would skip the built-in registrations.
		if (initializeModes) {
			return;
		}
		else {
			initializeModes = true;
		}
		// The order of these adds decides which entry wins in the first-match lookups, and it is
		// also the order of the Vectors that findAllModes and findModesByProgram return.
		modes.add(ADVANCED_SYSADMIN_MODE);
		modes.add(ASRS_MODE);
		modes.add(BATCH_CHECKIN_MODE);
		modes.add(BATCH_ORDER_CANCEL_MODE);
		modes.add(BATCH_PROCESSING_MODE);
		modes.add(BOOKINGS_EVENT_MODE);
		modes.add(BOOKINGS_MAINT_MODE);
		modes.add(CHANGE_EPRICE_MODE);
		modes.add(CHECKIN_MODE);
		modes.add(CHECKIN_MODE_ILL);
		modes.add(CHECKOUT_MODE);
		modes.add(CHECKOUT_MODE_ILL);
		modes.add(CLEAR_HOLDSHELF_MODE);
		modes.add(COLLECT_AGENCY_MODE);
		modes.add(CONTACTS_MODE);
		modes.add(COVERAGE_ANALYSIS_MODE);
		modes.add(COURSE_RESERVE_MODE);
		modes.add(COVERAGE_EDIT_ADMIN);
		modes.add(COVERAGE_EDIT_ERM);
		modes.add(COVERAGE_EDIT_SER);
		modes.add(COVERAGE_LOAD_ADMIN);
		modes.add(COVERAGE_LOAD_ERM);
		modes.add(COVERAGE_LOAD_SER);
		modes.add(CREATELISTS_MODE_ADMIN);
		modes.add(DCB_REAL_CHECKIN_MODE);
		modes.add(DCB_VIRTUAL_CHECKIN_MODE);
		modes.add(DATAEXCHANGE_MODE_ADMIN);
		modes.add(DELETEITEMS_MODE);
		modes.add(DELETERECS_MODE_ADMIN);
		modes.add(DOUBLECHECK_MODE);
		modes.add(DUBLINBATCH_MODE);
		modes.add(FOREIGN_CURRENCY_MODE);
		modes.add(FUNDS_MODE_ACQ);
		modes.add(FINES_PAID_MODE);
		modes.add(FISCAL_CLOSE_MODE);
		modes.add(GLOBALLY_PURGE_FINES);
		modes.add(GLOBAL_UPDATE_MODE_CAT);
		modes.add(GLOBAL_UPDATE_MODE_ERM);
		modes.add(HEADINGS_REPORT_MODE);
		modes.add(HIGH_DEMAND_HOLDS_MODE);
		modes.add(HOMEBOUND_PATRON_MODE);
		modes.add(HOMEROOM_NOTICES_MODE);
		modes.add(ILL_CHECKOUT_MODE_CIRC);
		modes.add(ILL_CHECKOUT_MODE_DCB);
		modes.add(ILSRANGEPANEL_MODE_ACQ_CLAIM);
		modes.add(ILSRANGEPANEL_MODE_ACQ_ORDERS);
		modes.add(ILSRANGEPANEL_MODE_ACQ_RAPID_REC);
		modes.add(ILSRANGEPANEL_MODE_CAT);
		modes.add(ILSRANGEPANEL_MODE_ERM);
		modes.add(ILSRANGEPANEL_MODE_SER_BINDERY);
		modes.add(ILSRANGEPANEL_MODE_SER_BINDING);
		modes.add(ILSRANGEPANEL_MODE_SER_CHK);
		modes.add(ILSRANGEPANEL_MODE_SER_CHK_BOUND);
		modes.add(ILSRANGEPANEL_MODE_SER_CLAIMING);
		modes.add(ILSRANGEPANEL_MODE_SER_ROUT);
		modes.add(ILSRANGEPANEL_MODE_TITLE_HOLDS);
		modes.add(IMPORT_INVOICES_MODE);
		modes.add(INVOICE_BROWSE_MODE);
		modes.add(INVOICES_MODE);
		modes.add(LEGALDEPOSIT_MODE);
		modes.add(LOAD_TABLE_ADMIN_MODE);
		modes.add(MEDIA_MODE);
		modes.add(MERGE_PATRONS_MODE);
		modes.add(MILILL_ARTEMAIL_MODE);
		modes.add(MILILL_CANCELLED_MODE);
		modes.add(MILILL_FILLED_MODE);
		modes.add(MILILL_NEW_MODE);
		modes.add(MILILL_PATRON_MODE);
		modes.add(MILILL_PENDING_MODE);
		modes.add(MILILL_RETURNED_MODE);
		modes.add(MISSING_ITEMS_MODE);
		modes.add(MOBILE_COLLECTIONS_MODE);
		modes.add(NON_RETURNABLE_CHECKIN_MODE);
		modes.add(NON_RETURNABLE_MEDIATE_MODE);
		modes.add(NON_RETURNABLE_PAGE_REQUESTS_MODE);
		modes.add(NON_RETURNABLE_PROCESS_PAGE_REQUESTS_MODE);
		modes.add(NON_RETURNABLE_STATISTICS_BORROWING_MODE);
		modes.add(NON_RETURNABLE_STATISTICS_COPYRIGHT_MODE);
		modes.add(NON_RETURNABLE_STATISTICS_REQUEST_MODE);
		modes.add(NON_RETURNABLE_VIEW_MODE);
		modes.add(NOTICES_MODE);
		modes.add(OUTPUT_VOUCHERS_MODE);
		modes.add(OUTSTANDING_HOLDS_MODE);
		modes.add(PICKUP_ANYWHERE_MODE_CHECKOUT);
		modes.add(PICKUP_ANYWHERE_MODE_HOLDSHELF);
		modes.add(PICKUP_ANYWHERE_MODE_RECEIVE);
		modes.add(PICKUP_ANYWHERE_MODE_RETURN);
		modes.add(PICKUP_ANYWHERE_MODE_STATISTICS);
		modes.add(PRINT_CLAIMS_MODE_ACQ);
		modes.add(PRINT_CLAIMS_MODE_SER);
		modes.add(PRINT_SEND_ORDER_MODE);
		modes.add(PRINT_VOUCHERS_MODE);
		modes.add(PROGRAM_MANAGEMENT_MODE);
		modes.add(RAPIDUPDATE_MODE_ADMIN);
		modes.add(RECOMMEND_MODE);
		modes.add(REGISTRATION_DESK_MODE);
		modes.add(RENEW_MODE);
		modes.add(SELECTION_LIST_MODE);
		modes.add(SCHEDULER_HISTORY_MODE_ADMIN);
		modes.add(SCHEDULER_HISTORY_MODE_SCHED);
		modes.add(SCHEDULER_MODE_ADMIN);
		modes.add(SCHEDULER_MODE_SCHED);
		modes.add(SCOPE_AUTHORITY_RECORDS_MODE);
		modes.add(SCOPING_MENU_ADMIN_MODE);
		modes.add(SCOPING_RULE_ADMIN_MODE);
		modes.add(SELECTORS_MODE);
		modes.add(SEND_BIND_FILES_SER);
		modes.add(SERIALS_ECHECKIN);
		modes.add(SHIPSHELF_MODE);
		modes.add(SHIPSHELF_MANAGE_MODE);
		modes.add(SLS_COLLECTION_MODE);
		modes.add(STATISTICS_MODE_ADMIN);
		modes.add(STATUS_REPORTS_MODE);
		modes.add(TASK_BUILDER_MODE_ADMIN);
		modes.add(TOO_LONG_REPORTS_MODE);
		modes.add(TRANSPAGE_MODE);
		modes.add(UNFILLED_PAGES_MODE);
		modes.add(UNWANTED_MODE_CIRC);
		modes.add(UNWANTED_MODE_DCB);
		modes.add(URLCHECK_MODE);
		modes.add(USE_COUNT_COPY_USE_MODE);
		modes.add(USE_COUNT_INTL_MODE);
		modes.add(USE_COUNT_IUSE3_MODE);
		modes.add(USE_COUNT_PIUSE_MODE);
		modes.add(USE_COUNT_PORTABLE_READER_MODE);
		modes.add(VENDOR_STATISTICS_MODE);
		modes.add(VENDORS_MODE_ACQ);
		modes.add(VISITING_PATRON_MODE);
		modes.add(WEB_OPTIONS_MODE_ADMIN);
		modes.add(WEBMASTER_MODE_ADMIN);
	}

	/**
	 * Add a program and corresponding mode to the list of modes.
	 */
	public void addMode(ModeInfo mode){
		// Filling the defaults first places added entries after them, so a default entry still
		// wins any first-match lookup it ties with. Without this call, a mode added before any
		// lookup would land ahead of all the defaults. Duplicates are not checked.
		populateModes();
		modes.add(mode);
	}
	
	/**
	 * Return a list of all modes
	 */
	public Vector<NavMode> findAllModes(){
		// Returns a new Vector, so changing it does not alter the registry; the mode objects
		// themselves are shared.
		Vector<NavMode> programModes = new Vector<NavMode>();
		populateModes();
		Iterator<ModeInfo> iter = modes.iterator();
		while(iter.hasNext()){
			ModeInfo mode = iter.next();
			programModes.add(mode.getMode());
		}
		return programModes;
	}
	
	/**
	 * Return a list of all mode informations
	 */
	public Vector<ModeInfo> findAllModeInfos(){
		// Returns a new Vector holding the same ModeInfo objects as the registry, in registration
		// order.
		Vector<ModeInfo> modeInfos = new Vector<ModeInfo>();
		populateModes();
		Iterator<ModeInfo> iter = modes.iterator();
		while(iter.hasNext()){
			ModeInfo mode = iter.next();
			modeInfos.add(mode);
		}
		return modeInfos;
	}
	
	/**
	 * Return the NavMode object associated with the specified option key
	 */
	public NavMode findModeByOptionKey(String optionKey){
		// Compares the argument with the string form of each mode's option key and returns the
		// first match, or null. The argument must be non-null because equals is called on it.
		Vector<NavMode> all_modes = findAllModes();
		if(all_modes != null){
			if(!all_modes.isEmpty()){
				Iterator<NavMode> mode_iterator = all_modes.iterator();
				while(mode_iterator.hasNext()){
					NavMode mode = mode_iterator.next();
					String keyCode = mode.getOptionKey().toString();
					if(optionKey.equals(keyCode)) {
						return mode;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Return the name of the program whose mode is associated with the specified option key
	 */
	public String findProgramForModeByOptionKey(String optionKey){
		// Same search as findModeByOptionKey, but it returns the program's enum name unchanged,
		// for example "MILCIRC". findProgramUsedByMode returns the lower-case form, "milcirc".
		Vector<ModeInfo> all_mode_infos = findAllModeInfos();
		if(all_mode_infos != null){
			if(!all_mode_infos.isEmpty()){
				Iterator<ModeInfo> info_iterator = all_mode_infos.iterator();
				while(info_iterator.hasNext()){
					ModeInfo mode_info = info_iterator.next();
					String keyCode = mode_info.getMode().getOptionKey().toString();
					if(optionKey.equals(keyCode)) {
						return mode_info.getProgram().toString();
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Return a list of modes for the specified program.
	 */
	public Vector<NavMode> findModesByProgram(Program program){
		// Filters the registry by program and keeps registration order. A null program matches no
		// entry, because enum equals returns false for null, so the result is empty.
		Vector<NavMode> programModes = new Vector<NavMode>();
		populateModes();
		Iterator<ModeInfo> iter = modes.iterator();
		while(iter.hasNext()){
			ModeInfo mode = iter.next();
			if(mode.getProgram().equals(program)) {programModes.add(mode.getMode());}
		}
		return programModes;
	}
	
	/**
	 * Collects the action ID of each of the program's modes in registration order. Unlike the
	 * mnemonic variant below, it does no null check or parsing.
	 */
	public Vector<String> findAllGoEntriesByProgram(Program program){
		Vector<String> entries = new Vector<String>();
		Vector<NavMode> program_modes = findModesByProgram(program);
		Iterator<NavMode> iter = program_modes.iterator();
		while(iter.hasNext()){
			NavMode mode = iter.next();
			entries.add(mode.getActionID());
		}
		return entries;
	}
		
	/**
	 * Return the sorted, lower-case mnemonic characters (the character after "&") of the action IDs
	 * of the given program's modes.
	 */
	public Vector<String> findAllGoMenuMnemonicEntriesByProgram(Program program){
		// Takes the single character after the first "&" in each action ID, lower-cased in English
		// locale. For "Check &Out", indexOf gives 6, so pos is 7 and the entry is "o". An ID that
		// ends in "&", such as "Foo&" (length 4, "&" at 3), fails the length test and is logged as
		// having no mnemonic. Null IDs are skipped silently.
		Vector<String> entries = new Vector<String>();
		Vector<NavMode> program_modes = findModesByProgram(program);
		Iterator<NavMode> iter = program_modes.iterator();
		while(iter.hasNext()){
			NavMode mode = iter.next();
			String actionID = mode.getActionID();
			if(actionID != null){	
				if (actionID.contains(MNEMONIC_STR) && (actionID.length() > actionID.indexOf(MNEMONIC_STR) + 1)){
					int pos = actionID.indexOf(MNEMONIC_STR) + 1;
					String mnemonic = actionID.substring(pos, pos+1).toLowerCase(Locale.ENGLISH);
					// A clash is logged only when the current mode is not a sub-mode. The entry is
					// added either way, so the result can hold duplicates.
					if(entries.contains(mnemonic) && !mode.isSubMode()){
						iiilog.sysprint("findMAllGoMnemonicEntriesByProgram for " + program + " contains more than one " + mnemonic);							
					}
					
					entries.add(actionID.substring(pos, pos+1).toLowerCase(Locale.ENGLISH));
				}else{
					iiilog.sysprint("findMAllGoMnemonicEntriesByProgram actionID " + actionID + " has no mnemonic value");
				}
			}
		}
		// Sorting makes the result independent of registration order, and any duplicate mnemonics
		// end up next to each other.
		if(entries != null){Collections.sort(entries);}
		return entries;
	}
	
	/**
	 * Find the option key for the modes of the given program.
	 */
	public static OptionKey findModeOptionKeyForProgram(Program program){
		// Switching on a null enum throws NullPointerException, so the program must be non-null.
		switch(program){
		case MILACQ: return OptionKey.MILPRO_ACQ_MODES;
		case MILADMIN: return OptionKey.MILPRO_ADMIN_MODES;
		case MILCAT: return OptionKey.MILPRO_CAT_MODES;
		case MILCIRC: return OptionKey.MILPRO_CIRC_MODES;
		case MILERM: return OptionKey.MILPRO_ERM_MODES;
		case MILILL: return OptionKey.MILPRO_ILL_MODES;
		case MILMEDIA: return OptionKey.MILPRO_MEDIA_MODES;
		case MILNR: return OptionKey.MILPRO_NR_MODES;
		case MILPROG: return OptionKey.MILPRO_PROG_MODES;
		case MILSCHED: return OptionKey.MILPRO_SCHED_MODES;
		case MILSCO: return OptionKey.MILPRO_SCO_MODES;
		case MILSER: return OptionKey.MILPRO_SER_MODES;
		case MILSYMPOSIA: return OptionKey.MILPRO_SYM_MODES;
		case MYSELFCHECK: return OptionKey.MILPRO_SELFCHK_MODES;
		}
		// Reached only for a Program constant with no case above. Every current constant has one.
		return null;
	}

	/**
	 * Set once the modes have been added to the program/mode map.
	 */
	public boolean initializeModes = false;
	
	/**
	 * Vector containing the program/mode map.
	 */
	private Vector<ModeInfo> modes = new Vector<ModeInfo>();
	
	/**
	 * Marks the mnemonic in action IDs. findAllGoMenuMnemonicEntriesByProgram reads the character
	 * that follows it.
	 */
	private static final String MNEMONIC_STR = "&";
	
	/**
	 * Common mode instances
	 */
	private ModeInfo ADVANCED_SYSADMIN_MODE = new ModeInfo(Program.MILADMIN, new AdvSysAdminMode());
	/**
	 * These initializers run when SierraModes is constructed, so each instance builds its own mode
	 * objects before populateModes runs. populateModes only copies these entries into the modes
	 * Vector.
	 */
	private ModeInfo ASRS_MODE = new ModeInfo(Program.MILCIRC, new AsrsMode());
	private ModeInfo BATCH_CHECKIN_MODE = new ModeInfo(Program.MILCIRC, new BatchCheckinMode());
	private ModeInfo BATCH_ORDER_CANCEL_MODE = new ModeInfo(Program.MILACQ, new BatchCancelMode());
	private ModeInfo BATCH_PROCESSING_MODE = new ModeInfo(Program.MILCIRC, new BatchProcessingMode());
	private ModeInfo BOOKINGS_MAINT_MODE = new ModeInfo(Program.MILCIRC, new BookingsMaintMode());
	private ModeInfo BOOKINGS_EVENT_MODE = new ModeInfo(Program.MILCIRC, new BookingsEventMode());
	private ModeInfo CHANGE_EPRICE_MODE = new ModeInfo(Program.MILACQ, new ChangeEpriceMode());
	private ModeInfo CHECKIN_MODE = new ModeInfo(Program.MILCIRC, new checkinmodeCirc());
	private ModeInfo CHECKIN_MODE_ILL = new ModeInfo(Program.MILILL, new checkinmodeILL());
	/**
	 * This entry is obtained through getInstance rather than a new object, unlike the entries
	 * around it.
	 */
	private ModeInfo CHECKOUT_MODE = new ModeInfo(Program.MILCIRC, PatronCheckoutMode.getInstance(null));
	private ModeInfo CHECKOUT_MODE_ILL = new ModeInfo(Program.MILILL, new checkoutmodeILL());
	private ModeInfo CLEAR_HOLDSHELF_MODE = new ModeInfo(Program.MILCIRC, new clearholdsmode());
	private ModeInfo COLLECT_AGENCY_MODE = new ModeInfo(Program.MILCIRC, new CollectAgencyMode());
	private ModeInfo CONTACTS_MODE = new ModeInfo(Program.MILERM, new ContactsMode());
	private ModeInfo COURSE_RESERVE_MODE = new ModeInfo(Program.MILCIRC, new reservemode());
	private ModeInfo COVERAGE_ANALYSIS_MODE = new ModeInfo(Program.MILERM, new CoverageAnalysisMode());
	private ModeInfo COVERAGE_EDIT_ADMIN = new ModeInfo(Program.MILADMIN, new CoverageEditModeAdmin());
	private ModeInfo COVERAGE_EDIT_ERM = new ModeInfo(Program.MILERM, new CoverageEditModeERM());
	private ModeInfo COVERAGE_EDIT_SER = new ModeInfo(Program.MILSER, new CoverageEditModeSer());
	private ModeInfo COVERAGE_LOAD_ADMIN = new ModeInfo(Program.MILADMIN, new CoverageLoadModeAdmin());
	private ModeInfo COVERAGE_LOAD_ERM = new ModeInfo(Program.MILERM, new CoverageLoadModeERM());
	private ModeInfo COVERAGE_LOAD_SER = new ModeInfo(Program.MILSER, new CoverageLoadModeSer());
	/**
	 * The only entry built with the three-argument constructor, so this mode is the one that gives
	 * a non-null result from findSecondaryProgramUsedByMode.
	 */
	private ModeInfo CREATELISTS_MODE_ADMIN = new ModeInfo(Program.MILADMIN, new CreateListsModeAdmin(), SecondaryProgram.MILBOOL);
	private ModeInfo DATAEXCHANGE_MODE_ADMIN = new ModeInfo(Program.MILADMIN, new DataExchangeModeAdmin());
	private ModeInfo DCB_REAL_CHECKIN_MODE = new ModeInfo(Program.MILCIRC, new DCBRealCheckinMode());
	private ModeInfo DCB_VIRTUAL_CHECKIN_MODE = new ModeInfo(Program.MILCIRC, new DCBVirtualCheckinMode());
	private ModeInfo DELETEITEMS_MODE = new ModeInfo(Program.MILCAT, new DeleteItemsMode());
	private ModeInfo DELETERECS_MODE_ADMIN = new ModeInfo(Program.MILADMIN, new DeleteRecordsModeAdmin());
	private ModeInfo DOUBLECHECK_MODE = new ModeInfo(Program.MILCIRC, new DoubleCheckMode());
	private ModeInfo DUBLINBATCH_MODE = new ModeInfo(Program.MILCAT, new dublinbatchmode());
	private ModeInfo FINES_PAID_MODE = new ModeInfo(Program.MILCIRC, new milfinespaidmode());
	private ModeInfo FISCAL_CLOSE_MODE = new ModeInfo(Program.MILACQ, new FiscalCloseMode());
	private ModeInfo FOREIGN_CURRENCY_MODE = new ModeInfo(Program.MILACQ, new ForeignCurrencyMode());
	private ModeInfo FUNDS_MODE_ACQ = new ModeInfo(Program.MILACQ, new FundsModeAcq());
	private ModeInfo GLOBALLY_PURGE_FINES = new ModeInfo(Program.MILCIRC, new GloballyPurgeFinesMode());
	private ModeInfo GLOBAL_UPDATE_MODE_CAT = new ModeInfo(Program.MILCAT, new GlobalUpdateModeCat());
	private ModeInfo GLOBAL_UPDATE_MODE_ERM = new ModeInfo(Program.MILERM, new GlobalUpdateModeERM());
	private ModeInfo HEADINGS_REPORT_MODE = new ModeInfo(Program.MILCAT, new HeadingsReportMode());
	private ModeInfo HIGH_DEMAND_HOLDS_MODE = new ModeInfo(Program.MILCIRC, new HoldThresholdsMode());
	private ModeInfo HOMEBOUND_PATRON_MODE = new ModeInfo(Program.MILCIRC, new homebndrptmode());
	private ModeInfo HOMEROOM_NOTICES_MODE = new ModeInfo(Program.MILCIRC, new HomeroomNoticesMode());
	/**
	 * getModeLabelMenuValue places this type under the "&INN-Reach" label, along with
	 * visitingpatronmode, TooLongReportsMode and unwantedmodecirc.
	 */
	private ModeInfo ILL_CHECKOUT_MODE_CIRC = new ModeInfo(Program.MILCIRC, new illcheckoutmodeCirc());
	private ModeInfo ILL_CHECKOUT_MODE_DCB = new ModeInfo(Program.MILCIRC, new illcheckoutmodeDCB());
	private ModeInfo ILSRANGEPANEL_MODE_ACQ_CLAIM = new ModeInfo(Program.MILACQ, new ILSRangePanelModeAcqClaim());
	private ModeInfo ILSRANGEPANEL_MODE_ACQ_ORDERS = new ModeInfo(Program.MILACQ, new ILSRangePanelModeAcqOrders());
	private ModeInfo ILSRANGEPANEL_MODE_ACQ_RAPID_REC = new ModeInfo(Program.MILACQ, new ILSRangePanelModeAcqRapidRec());
	private ModeInfo ILSRANGEPANEL_MODE_CAT = new ModeInfo(Program.MILCAT, new ILSRangePanelModeCat());
	private ModeInfo ILSRANGEPANEL_MODE_ERM = new ModeInfo(Program.MILERM, new ILSRangePanelModeErm());
	private ModeInfo ILSRANGEPANEL_MODE_SER_BINDERY = new ModeInfo(Program.MILSER, new ILSRangePanelModeSerBindery());
	private ModeInfo ILSRANGEPANEL_MODE_SER_BINDING = new ModeInfo(Program.MILSER, new ILSRangePanelModeSerBinding());
	private ModeInfo ILSRANGEPANEL_MODE_SER_CHK = new ModeInfo(Program.MILSER, new ILSRangePanelModeSerCheckin());
	private ModeInfo ILSRANGEPANEL_MODE_SER_CHK_BOUND = new ModeInfo(Program.MILSER, new ILSRangePanelModeSerChkBound());
	private ModeInfo ILSRANGEPANEL_MODE_SER_CLAIMING = new ModeInfo(Program.MILSER, new ILSRangePanelModeSerClaiming());
	private ModeInfo ILSRANGEPANEL_MODE_SER_ROUT = new ModeInfo(Program.MILSER, new ILSRangePanelModeSerRouting());
	private ModeInfo ILSRANGEPANEL_MODE_TITLE_HOLDS = new ModeInfo(Program.MILCIRC, new ILSRangePanelModeTitleHolds());
	private ModeInfo IMPORT_INVOICES_MODE = new ModeInfo(Program.MILACQ, new ImportInvoicesMode());
	private ModeInfo INVOICE_BROWSE_MODE = new ModeInfo(Program.MILACQ, new InvoiceBrowseMode());
	private ModeInfo INVOICES_MODE = new ModeInfo(Program.MILACQ, new InvoicesMode());
	private ModeInfo LEGALDEPOSIT_MODE = new ModeInfo(Program.MILCAT, new legaldepositmode());
	/**
	 * This mode class and GloballyPurgeFinesMode come from separate packages, imported at the top
	 * of the file.
	 */
	private ModeInfo LOAD_TABLE_ADMIN_MODE = new ModeInfo(Program.MILADMIN, new LoadTableAdminMode());
	private ModeInfo MEDIA_MODE = new ModeInfo(Program.MILMEDIA, new MediaMode());
	private ModeInfo MERGE_PATRONS_MODE = new ModeInfo(Program.MILCIRC, new mergepatronmode());
	private ModeInfo MILILL_ARTEMAIL_MODE = new ModeInfo(Program.MILILL, new milillartemailmode());
	private ModeInfo MILILL_CANCELLED_MODE = new ModeInfo(Program.MILILL, new milillcanceledmode());
	private ModeInfo MILILL_FILLED_MODE = new ModeInfo(Program.MILILL, new milillfilledmode());
	private ModeInfo MILILL_NEW_MODE = new ModeInfo(Program.MILILL, new milillnewmode());
	private ModeInfo MILILL_PATRON_MODE = new ModeInfo(Program.MILILL, new milillpatronmode());
	private ModeInfo MILILL_PENDING_MODE = new ModeInfo(Program.MILILL, new milillpendingmode());
	private ModeInfo MILILL_RETURNED_MODE = new ModeInfo(Program.MILILL, new milillreturnedmode());
	private ModeInfo MISSING_ITEMS_MODE = new ModeInfo(Program.MILCIRC, new MissingItemsMode());
	private ModeInfo MOBILE_COLLECTIONS_MODE = new ModeInfo(Program.MILCIRC, new MobileCollectionMode());
	private ModeInfo NON_RETURNABLE_CHECKIN_MODE = new ModeInfo(Program.MILNR, new NRCheckinMode());
	private ModeInfo NON_RETURNABLE_MEDIATE_MODE = new ModeInfo(Program.MILNR, new NRMediateMode());
	private ModeInfo NON_RETURNABLE_PAGE_REQUESTS_MODE = new ModeInfo(Program.MILNR, new NRPageRequestsMode());
	private ModeInfo NON_RETURNABLE_PROCESS_PAGE_REQUESTS_MODE = new ModeInfo(Program.MILNR, new NRProcessPageRequestsMode());
	private ModeInfo NON_RETURNABLE_STATISTICS_BORROWING_MODE = new ModeInfo(Program.MILNR, new NRStatBorrowingMode());
	private ModeInfo NON_RETURNABLE_STATISTICS_COPYRIGHT_MODE = new ModeInfo(Program.MILNR, new NRStatCopyrightMode());
	private ModeInfo NON_RETURNABLE_STATISTICS_REQUEST_MODE = new ModeInfo(Program.MILNR, new NRStatRequestDetailMode());
	private ModeInfo NON_RETURNABLE_VIEW_MODE = new ModeInfo(Program.MILNR, new NRViewMode());
	private ModeInfo NOTICES_MODE = new ModeInfo(Program.MILCIRC, new NoticesMode());
	private ModeInfo OUTPUT_VOUCHERS_MODE = new ModeInfo(Program.MILACQ, new OutPutVouchersMode());
	private ModeInfo OUTSTANDING_HOLDS_MODE = new ModeInfo(Program.MILCIRC, new outstdholdsmode());
	private ModeInfo PICKUP_ANYWHERE_MODE_CHECKOUT = new ModeInfo(Program.MILCIRC, new DLModeCheckout());
	private ModeInfo PICKUP_ANYWHERE_MODE_HOLDSHELF = new ModeInfo(Program.MILCIRC, new DLModeHoldshelf());
	private ModeInfo PICKUP_ANYWHERE_MODE_RECEIVE = new ModeInfo(Program.MILCIRC, new DLModeReceiveItem());
	private ModeInfo PICKUP_ANYWHERE_MODE_RETURN = new ModeInfo(Program.MILCIRC, new DLModeReturnItem());
	private ModeInfo PICKUP_ANYWHERE_MODE_STATISTICS = new ModeInfo(Program.MILCIRC, new DLModeStatistics());
	private ModeInfo PRINT_CLAIMS_MODE_ACQ = new ModeInfo(Program.MILACQ, new PrintClaimsModeAcq());
	private ModeInfo PRINT_CLAIMS_MODE_SER = new ModeInfo(Program.MILSER, new PrintClaimsModeSer());
	private ModeInfo PRINT_SEND_ORDER_MODE = new ModeInfo(Program.MILACQ, new PrintSendOrderMode());
	private ModeInfo PRINT_VOUCHERS_MODE = new ModeInfo(Program.MILACQ, new PrintVouchersMode());
	/**
	 * This entry and REGISTRATION_DESK_MODE are the only MILPROG modes, so
	 * findModesByProgram(MILPROG) returns exactly these two.
	 */
	private ModeInfo PROGRAM_MANAGEMENT_MODE = new ModeInfo(Program.MILPROG, new MilProgMaintMode());
	private ModeInfo RAPIDUPDATE_MODE_ADMIN = new ModeInfo(Program.MILADMIN, new RapidUpdateModeAdmin());
	private ModeInfo RECOMMEND_MODE = new ModeInfo(Program.MILACQ, new RecommendMode());
	private ModeInfo REGISTRATION_DESK_MODE = new ModeInfo(Program.MILPROG, new MilProgRegDeskMode());
	private ModeInfo RENEW_MODE = new ModeInfo(Program.MILCIRC, new renewmode());
	private ModeInfo SELECTION_LIST_MODE = new ModeInfo(Program.MILACQ, new SelectionListMode());
	private ModeInfo SCHEDULER_HISTORY_MODE_ADMIN = new ModeInfo(Program.MILADMIN, new SchedulerHistoryModeAdmin());
	private ModeInfo SCHEDULER_HISTORY_MODE_SCHED = new ModeInfo(Program.MILSCHED, new SchedulerHistoryModeSched());
	private ModeInfo SCHEDULER_MODE_ADMIN = new ModeInfo(Program.MILADMIN, new SchedulerModeAdmin());
	private ModeInfo SCHEDULER_MODE_SCHED = new ModeInfo(Program.MILSCHED, new SchedulerModeSched());
	private ModeInfo SCOPE_AUTHORITY_RECORDS_MODE = new ModeInfo(Program.MILADMIN, new ScopeAuthorityRecordsMode());
	private ModeInfo SCOPING_MENU_ADMIN_MODE = new ModeInfo(Program.MILADMIN, new ScopingMenuAdminMode());
	private ModeInfo SCOPING_RULE_ADMIN_MODE = new ModeInfo(Program.MILADMIN, new ScopingRuleAdminMode());
	private ModeInfo SELECTORS_MODE = new ModeInfo(Program.MILACQ, new SelectorsMode());
	private ModeInfo SEND_BIND_FILES_SER = new ModeInfo(Program.MILSER, new SendBindFilesMode());
	private ModeInfo SERIALS_ECHECKIN = new ModeInfo(Program.MILSER, new SerialsECheckinMode());
	private ModeInfo SHIPSHELF_MODE = new ModeInfo(Program.MILCIRC, new ShipShelfManageMode());
	private ModeInfo SHIPSHELF_MANAGE_MODE = new ModeInfo(Program.MILCIRC, new ShipShelfMode());
	private ModeInfo SLS_COLLECTION_MODE = new ModeInfo(Program.MILCIRC, new SLSCollectionMode());
	private ModeInfo STATISTICS_MODE_ADMIN = new ModeInfo(Program.MILADMIN, new StatisticsModeAdmin());
	private ModeInfo STATUS_REPORTS_MODE = new ModeInfo(Program.MILACQ, new StatusReportsMode());
	private ModeInfo TASK_BUILDER_MODE_ADMIN = new ModeInfo(Program.MILADMIN, new TaskBuilderModeAdmin());
	private ModeInfo TOO_LONG_REPORTS_MODE = new ModeInfo(Program.MILCIRC, new TooLongReportsMode());
	private ModeInfo TRANSPAGE_MODE = new ModeInfo(Program.MILCIRC, new TransPageMode());
	private ModeInfo UNFILLED_PAGES_MODE = new ModeInfo(Program.MILCIRC, new UnfilledPagesMode());
	/**
	 * The circulation and DCB variants of this mode both register under MILCIRC. Only the
	 * unwantedmodecirc type is named in getModeLabelMenuValue.
	 */
	private ModeInfo UNWANTED_MODE_CIRC = new ModeInfo(Program.MILCIRC, new unwantedmodecirc());
	private ModeInfo UNWANTED_MODE_DCB = new ModeInfo(Program.MILCIRC, new unwantedmodeDCB());
	private ModeInfo URLCHECK_MODE = new ModeInfo(Program.MILCAT, new urlcheckermode());
	private ModeInfo USE_COUNT_COPY_USE_MODE = new ModeInfo(Program.MILCIRC, new useCountCopyUseMode());
	private ModeInfo USE_COUNT_INTL_MODE = new ModeInfo(Program.MILCIRC, new useCountIntlUseMode());
	private ModeInfo USE_COUNT_IUSE3_MODE = new ModeInfo(Program.MILCIRC, new useCountIUse3Mode());
	private ModeInfo USE_COUNT_PIUSE_MODE = new ModeInfo(Program.MILCIRC, new useCountPIUSEMode());
	private ModeInfo USE_COUNT_PORTABLE_READER_MODE = new ModeInfo(Program.MILCIRC, new useCountPortableReaderMode());
	private ModeInfo VENDOR_STATISTICS_MODE = new ModeInfo(Program.MILACQ, new VendorStatisticsMode());
	private ModeInfo VENDORS_MODE_ACQ = new ModeInfo(Program.MILACQ, new VendorsModeAcq());
	private ModeInfo VISITING_PATRON_MODE = new ModeInfo(Program.MILCIRC, new visitingpatronmode());
	private ModeInfo WEB_OPTIONS_MODE_ADMIN = new ModeInfo(Program.MILADMIN, new WebOptionsModeAdmin());
	/**
	 * This field is the last one that populateModes adds.
	 */
	private ModeInfo WEBMASTER_MODE_ADMIN = new ModeInfo(Program.MILADMIN, new WebMasterModeAdmin());

}
