package com.taltalix;

import com.taltalix.bool.BoolField;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopModel;
import com.taltalix.record.RecordType;
import com.taltalix.resources.EOResource;
import com.taltalix.resources.FieldsResource;
import com.taltalix.resources.RecordTypeResource;
import com.taltalix.text.FieldUtils;
import com.taltalix.util.iiitok;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class fldspecpopmodel implements PopModel {

	private ApplicationContext m_context;
	
	private Map<KeyField, PopModel> m_Models;
	private PopModel m_Model;
	
	private int m_nSpec = -1;
	private editoptions m_Options = null;
	private String m_sInitials = null;
	private String m_sRectype = null;

	public static final int FIX = 0;
	public static final int VAR = 1;
	public static final int SPECIAL = 2;
	public static final int ALL = 3;
	public static final int HOLD = 8;
	public static final int FINE = 9;
	public static final int LINE = 10;
	public static final int PAID = 11;
	public static final int RECEIVED = 12;
	public static final int ROUTING = 13;
	public static final int BOOKING = 14;

	public static final String MARC_TAG = "!";
	public static final String MARC_TAG_DESC = milstring.getInstance().getString("MARC Tag");
	public static final String m_sMARC_FIELD_PROMPT = "tttii|sssss";

	public static final int SPEC_BOOL = 0;
	public static final int SPEC_BOOL_CARD = 1;
	public static final int SPEC_LISTER = 2;
	public static final int SPEC_SORTER = 3;
	public static final int SPEC_LISTER_WITH_ALLFLD = 4;
	public static final int SPEC_PROFILE = 10;

	private static final Set<BoolField> sortFilteredFields = buildSortFileredFields();
	
	/**
	 * Creates an empty model with the application context from the
	 * registry.
	 * 
	 * @see {@link #fldspecpopmodel(ApplicationContext, int)}
	 */
	public fldspecpopmodel(int spec) {
		this(ApplicationContext.Registry.lookup(), spec);
	}

	/**
	 * Creates an empty model with the specified application context.
	 * 
	 * @param context the application context
	 * @param spec the spectrum type, one of SPEC_BOOL, SPEC_BOOL_CARD,
	 *        SPEC_LISTER, SPEC_SORTER, SPEC_LISTER_WITH_ALLFLD or SPEC_PROFILE
	 */
	public fldspecpopmodel(ApplicationContext context, int spec) {
		m_context = context;
		// An empty model lets the delegating methods work before any rectype is set.
		m_Model = new DefaultPopModel();
		setSpec(spec);
	}
	
	/**
	 * Returns <code>true</code>.
	 */
	public boolean canAutoComplete() { return true; }

	/**
	 * Sets the spectrum type and clears the cached models.
	 *
	 * This method must be called before the other parametric methods
	 * (<code>setRecordType()</code> and <code>setRectype()</code>).
	 *
	 * @param spec one of SPEC_BOOL, SPEC_BOOL_CARD, SPEC_LISTER, SPEC_SORTER,
	 *             SPEC_LISTER_WITH_ALLFLD or SPEC_PROFILE
	 */
	public void setSpec(int spec) {
		// m_nSpec starts at -1, so the constructor always loads options for a real spec. Repeating
		// the same spec skips reloading options and keeps the cache.
		if (m_nSpec == spec) return;  // don't do expensive update
		m_nSpec = spec;
		String smode = getProgramMode();
		// The all-fields lister reads the plain lister's options. It differs only by the leading
		// "All Fields" entry.
		if (smode.equals("millister_with_all")) smode = "millister";
		m_Options = editoptions.getOptions(m_context, smode);
		clearModelCache();
	}

	/**
	 * Sets the record type to be used in building the model,
	 * including the initial character.
	 *
	 * @param rectype the RecordType, or null for a generic
	 *        spectrum with restricted functionality
	 *
	 * @see RecordType#getIdentifier()
	 */
	public void setRecordType(RecordType rectype) {
		// A null RecordType becomes "", which setRectype ignores, so the current model stays in
		// place.
		setRectype((rectype != null) ? rectype.getIdentifier() : "", true);
	}

	/**
	 * Sets the record type to be used in building the model,
	 * including the initial character.
	 *
	 * @param rectype the rectype string, or null for a generic
	 *        spectrum with restricted functionality
	 */
	public void setRectype(String rectype) {
		setRectype(rectype, true);
	}
	
	/**
	 * Sets the record type to be used in building the model.
	 * Null or empty rectypes are ignored.
	 *
	 * @param rectype the rectype string
	 * @param useSpFlds <code>true</code> indicates that special fields
	 *        should be included in the spectrum
	 */
	public void setRectype(String rectype, boolean useSpFlds) {
		// The rectype is read by charAt(0) further down, so an empty string must never reach
		// setEntries.
		if ((rectype != null) && (rectype.length() > 0)) {
			setEntries(rectype, useSpFlds);
		}
	}

	/** Clear the model cache */
	private void clearModelCache() {
		if (m_Models != null) m_Models.clear();
	}

	/**
	 * Creates a spectrum based on the rectype and selected options.
	 */
	private void setEntries(String sRectype, boolean useSpFlds) {
		boolean keyEntry = true;
		// The rectype is lowercased so that the cache key and the single-character checks ('n',
		// 'i', 'p') match regardless of input case.
		sRectype = sRectype.toLowerCase();
		m_sRectype = sRectype;

		// The cache holds models built for the user whose initials were recorded last. A different
		// current user clears it, so one user's display options are not reused for another.
		if (m_sInitials != null) {
			if (!m_sInitials.equals(user.getCurrentUser().getInitials()))
				clearModelCache();
		}

		// keyEntry is always true here, so cache entries differ only by rectype and spec.
		KeyField kf = new KeyField(sRectype, keyEntry, m_nSpec);
		
		// Caching applies only when this model uses the registry's default context. With any other
		// context the model is rebuilt on every call and never stored, so cached models are never
		// shared across contexts.
		boolean useCache = (m_context == ApplicationContext.Registry.lookup());
		//only if default context
		if (useCache && m_Models != null && m_Models.containsKey(kf)) {
			m_Model = m_Models.get(kf);
			return;
		}

		m_sInitials = user.getCurrentUser().getInitials();

		// The new model is put in the cache before it is filled, so the add() calls below fill the
		// cached instance. An unknown rectype returns early and leaves this model empty.
		m_Model = new DefaultPopModel();
		if (useCache) {
			if (m_Models == null) m_Models = new Hashtable<KeyField, PopModel>();
			m_Models.put(kf, m_Model);
		}

		RecordType rectype = null;

		try {
			rectype = RecordTypeResource.Utils.getRecordType(m_context, sRectype);
		} catch (RecordType.UnknownRecordType exc) {
			System.out.println("fldspecpopmodel.setEntries(): unrecognized " +
				"record type " + sRectype + ": " + exc);
			return;
		}

		// In the all-fields lister, "All Fields" is added first so it heads the list.
		if (getProgramMode().equals("millister_with_all"))
			add(new TypedEntry(ALL, "all", "All Fields"));

		List specs = m_Options.getDispCodeFix(rectype);
		int cnt = specs.size();
		for (int i = 0; i < cnt; ++i) {
			FieldSpec.Fix spec = (FieldSpec.Fix) specs.get(i);
			String s = FieldUtils.getFixnumStr(spec.getFixnum());
			add(new TypedEntry(FIX, s,
				FieldsResource.Utils.getLabel(m_context, spec)));
		}

		// Fixed fields listed under the MARC tag follow the record's own fixed fields in the fixed
		// group.
		if (keyEntry) addFixedVarfld();

		_addBoolSpecific(sRectype, FIX);

		specs = m_Options.getDispCodeVar(sRectype);
		cnt = specs.size();
		for (int i = 0; i < cnt; ++i) {
			FieldSpec.Var spec = (FieldSpec.Var) specs.get(i);
			char tag = spec.getTag();
			// Tags '_' and 'M' are never offered as variable fields.
			if (tag != '_' && tag != 'M') {
				String sTag = String.valueOf(tag);
				if (!isFiltered(sTag, sRectype, m_nSpec)) {
					// Varfield 5 on item and patron records appears only when booking is enabled.
					if (canHaveBookingVarfield(sRectype) && sTag.equals("5")) {
						EOResource eos = m_context.getResourceLookup().getEOResource();
						boolean hasMilBooking = eos.getBoolean("has_mil_booking", false);
						if (!hasMilBooking) {
							continue; 
						}
					}

					// The invoice 'l' varfield is left out of the variable group.
					if (!isLineItemVarfield(rectype, sTag)) {
						String label = FieldsResource.Utils.getLabel(m_context, rectype, sTag);
						addVarfld(sTag, label);
					}
				}
			}
		}

		_addBoolSpecific(sRectype, VAR);

		if (useSpFlds) {
			addSpecialVarflds(rectype);
			addSpecialFields(rectype);
		}

		// Each call adds one group of Boolean fields. The order of these calls sets the order of
		// the groups in the list.
		_addBoolSpecific(sRectype, SPECIAL);
		_addBoolSpecific(sRectype, HOLD);
		_addBoolSpecific(sRectype, FINE);
		EOResource eos = m_context.getResourceLookup().getEOResource();
		boolean hasMilBooking = eos.getBoolean("has_mil_booking", false);

		// The booking group is added only when has_mil_booking is set.
		if (hasMilBooking) {
			_addBoolSpecific(sRectype, BOOKING);
		}
		_addBoolSpecific(sRectype, LINE);
		_addBoolSpecific(sRectype, PAID);
		_addBoolSpecific(sRectype, RECEIVED);
		_addBoolSpecific(sRectype, ROUTING);
	}

	private boolean isLineItemVarfield(RecordType rectype, String sTag) {
		return (rectype.equals(RecordType.INVOICE) && sTag.equalsIgnoreCase("l"));
	}

	private boolean canHaveBookingVarfield(String recType) {
		if (recType.equals("i") || recType.equals("p")) {
			return true;
		}
		else {
			return false;
		}
	}

	private static final Pattern FILTERED_MARC_TAGS = Pattern.compile("!00[678]");

	/**
	 * Determines whether the specified tag should be filtered
	 *
	 * @param sTag the tag to be tested for filtering
	 * @param sRectype  the specific rectype, e.g. "b" or "t", as opposed to the group
	 * @param spec the spectrum type
	 * @return true if the tag should be filtered
	 */
	public static boolean isFiltered(String sTag, String sRectype, int spec) {
		if (sTag == null || sRectype == null) return false;

		// Precondition: both strings must be non-empty, because charAt(0) throws on "".
		char rectype = sRectype.charAt(0);
		char tag = sTag.charAt(0);

		// tags that are always filtered
		if (sTag.equals("82") ||
			sTag.equals("05") ||
			sTag.equals("12"))
		return true;

		// Among multi-character tags, only !006, !007 and !008 are ever filtered, and only for
		// SPEC_PROFILE.
		if (sTag.length() > 1) {
			if (spec == SPEC_PROFILE && FILTERED_MARC_TAGS.matcher(sTag).matches())
				return true;
			return false;
		}

		if (spec == SPEC_PROFILE) {
			if ((rectype == 'c' && "3".indexOf(tag) >= 0) ||
				(rectype == 'i' && "9".indexOf(tag) >= 0) ||
				(rectype == 'j' && "8".indexOf(tag) >= 0)) {
					return true;
			}

			if ((rectype == 'n' && "o".indexOf(tag) >= 0) ||
				(rectype == 'p' && "tp".indexOf(tag) >= 0)) {
					return true;
			}
		} // END if spec == SPEC_PROFILE

		if (spec != SPEC_BOOL && spec != SPEC_BOOL_CARD) return false;

		// For Boolean specs every single-character tag of rectype 'n' is filtered. getGroupHeader
		// also omits the fixed-field header for 'n'.
		return
			(rectype == 'n') ||
			(rectype == 'v' && "cab".indexOf(tag) >= 0) ||
			(rectype == 'o' && "q450".indexOf(tag) >= 0) ||
			(rectype == 'c' && "q".indexOf(tag) >= 0) ||
			(rectype == 't' && "ac".indexOf(tag) >= 0) ||
			(rectype == 'i' && "37".indexOf(tag) >= 0) ||
			(rectype == 'p' && "tp".indexOf(tag) >= 0);
	}

	/**
	 * Checks whether a BoolField is excluded (filtered) for the
	 * given spectrum type.
	 *
	 * @param spec one of SPEC_BOOL, SPEC_BOOL_CARD, SPEC_LISTER,
	 *        SPEC_SORTER, SPEC_LISTER_WITH_ALLFLD, SPEC_PROFILE
	 * @param field the field to test
	 *
	 * @return true if the field should be excluded
	 */
	public static boolean isFiltered(int spec, BoolField field) {
		// For SPEC_SORTER only the sorter set decides. The virtual and cover-date exclusions below
		// do not apply.
		if (spec == SPEC_SORTER) return sortFilteredFields.contains(field);
		if (field == BoolField.I_VIRTUAL_CHECKOUT ||
			field == BoolField.I_VIRTUAL_REQUEST) return true;
		if (field == BoolField.C_COVER_DATE_SEASON) return true;
		return false;
	}

	/**
	 * Builds the set of BoolFields to filter from the sorter. Special
	 * bulk names, addresses, etc are eliminiated.
	 *
	 * @return an unmodifiable set of fields to filter
	 */
	private static Set<BoolField> buildSortFileredFields() {
		Set<BoolField> set = EnumSet.noneOf(BoolField.class);

		for (BoolField f : BoolField.values()) {
			// The ranges depend on the enum's declaration order. The set holds every field outside
			// these ranges, and isFiltered treats membership as excluded. So under SPEC_SORTER
			// only fields inside these ranges are offered. Reordering BoolField constants changes
			// which fields pass.
			if (inBound(f, BoolField.P_FIRST_NAME, BoolField.P_NAME_PREFIX)) continue;
			if (inBound(f, BoolField.P_ADDRESS_ADDR1, BoolField.P_ADDRESS_COUNTRY)) continue;
			if (inBound(f, BoolField.C_ADDRESS_ADDR1, BoolField.C_ADDRESS_COUNTRY)) continue;
			if (inBound(f, BoolField.O_ADDRESS_ADDR1, BoolField.O_ADDRESS_COUNTRY)) continue;
			if (inBound(f, BoolField.T_ADDRESS_ADDR1, BoolField.T_ADDRESS_POSTAL_CODE)) continue;
			if (inBound(f, BoolField.V_ADDRESS_ADDR1, BoolField.V_ADDRESS_POSTAL_CODE)) continue;
			set.add(f);
		}

		return Collections.unmodifiableSet(set);
	}

	private static boolean inBound(BoolField f, BoolField lower, BoolField upper) {
		// Both bounds are inclusive.
		return lower.ordinal() <= f.ordinal() && f.ordinal() <= upper.ordinal();
	}

	/**
	 * add list of fixfields. dynamically determine whether add
	 * a single entry or entry of the fixfields underneath belows it
	 */
	private void addVarfld(String code, String description) {

		// Only single-character tags are handled. Longer codes add nothing.
		if (code.length() != 1)
			return;
		if(Character.isDigit(code.charAt(0))){
			if ((m_nSpec != SPEC_BOOL && m_nSpec != SPEC_BOOL_CARD && m_nSpec !=SPEC_SORTER)){
				add(new TypedEntry(VAR, code, description));
			} else{				
				// For the sorter, tag '0' is replaced by eight fixed paid-data entries, P1 to P8.
				if ((m_nSpec == SPEC_SORTER) && (code.charAt(0) == '0')){
					add(new TypedEntry(VAR, "P1", "PAID DATE"));
					add(new TypedEntry(VAR, "P2", "INVOICE DATE"));
					add(new TypedEntry(VAR, "P3", "PAID AMOUNT"));
					add(new TypedEntry(VAR, "P4", "PAID NOTE"));
					add(new TypedEntry(VAR, "P5", "VOUCHER #"));
					add(new TypedEntry(VAR, "P6", "INVOICE #"));
					add(new TypedEntry(VAR, "P7", "FROM SUBSCRIPTION DATE"));
					add(new TypedEntry(VAR, "P8", "TO SUBSCRIPTION DATE"));
				} else{
					// In Boolean and sorter specs, a digit tag expands into the fixed fields
					// listed under it. It falls back to a single entry when none are listed.
					List specs = m_Options.getDispCodeFix(code);
					if (specs.size()>0){
						int cnt = specs.size();
						for (int i = 0; i < cnt; ++i) {
							FieldSpec.Fix spec = (FieldSpec.Fix) specs.get(i);
							String s = FieldUtils.getFixnumStr(spec.getFixnum());
							add(new TypedEntry(VAR, s, fixflds.getName(s)));
						}
					} else {
						add(new TypedEntry(VAR, code, description));
					}	
				}
				
			}
		} else {
			add(new TypedEntry(VAR, code, description));
		}
	}

	private void addFixedVarfld() {
		List specs = m_Options.getDispCodeFix(MARC_TAG);
		int cnt = specs.size();
		for (int i = 0; i < cnt; ++i) {
			FieldSpec.Fix spec = (FieldSpec.Fix) specs.get(i);
			String s = FieldUtils.getFixnumStr(spec.getFixnum());
			add(new TypedEntry(FIX, s,
				FieldsResource.Utils.getLabel(m_context, spec)));
		}
	}

	private void addSpecialVarflds(RecordType rectype) {
		if (m_Options.getRecsCanMarc(rectype)) {
			add(new MARCTagEntry());
		}

		// FIX and VAR have the same values as SPEC_BOOL and SPEC_BOOL_CARD (0 and 1). So the
		// linked-records entry is added only for those two specs.
		if ((m_nSpec == FIX) || (m_nSpec == VAR)) {
			// the 'linked records' special field is handled as a special case

			boolean add = false;
			if (rectype == RecordType.BIB ||
				rectype == RecordType.ERM ||
				rectype == RecordType.PROGRAM) {
				add = true;
			}
			else if (rectype == RecordType.CHECKIN) {
				EOResource eos = m_context.getResourceLookup().getEOResource();
				add = eos.getBoolean("has_mono_holdings", false);
			}

			if (add) {
				add(new TypedEntry(VAR, "^", milstring.getInstance().getString("LINKED REC")));
			}
		}
	}
	
	/**
	 * Adds all MARC special (spfld) fields for the rectype, for each
	 * MARC type listed in valid_marctypes
	 */
	private void addSpecialFields(RecordType rectype) {
		if (rectype == RecordType.ORDER) return;

		EOResource eos =  m_context.getResourceLookup().getEOResource();
		String valid_marctypes = eos.getString("valid_marctypes","");
		// An empty setting becomes " ", so the loop still runs once. The blank type is not a
		// single known letter, so SPFLDEntry treats it as MARC21.
		if (valid_marctypes.length() == 0) valid_marctypes = " ";

		List marctypes = iiitok.split(valid_marctypes, ",");
		int cnt = marctypes.size();
		for(int i = 0; i < cnt; ++i) {
			String marctype = (String)marctypes.get(i);
			spfld sf = spfld.getInstance(marctype);
			Iterator mtags = sf.getMARCTags(rectype).iterator();
			while (mtags.hasNext()) {
				String marcTag = (String)mtags.next();
				Iterator iter = sf.getEntries(rectype, marcTag).iterator();
				while (iter.hasNext()) {
					spfld.Entry e = (spfld.Entry)iter.next();
					// Placeholders are skipped. Tags shorter than three characters are kept only
					// when they describe the leader.
					if (e.isPlaceHolder()) continue;
					if (marcTag.length() < 3 && !e.isLeader()) continue;

 					// The code and the selector are both "@" plus the MARC type plus the entry ID.
 					// For example, type "u" gives codes starting "@u".
 					add(new SPFLDEntry(marctype, marcTag,
						"@" + marctype + e.getID(),
						e.getLabel(),
						"@" + marctype + e.getID(),
						e.isLeader()));
				}
			}
		}
	}

	/**
	 * Return the program mode (e.g. milbool, millister, etc.)
	 */
	private String getProgramMode() {
		String mode = "";
		switch (m_nSpec) {
			case SPEC_BOOL:
			case SPEC_BOOL_CARD:
				mode = "milbool";
				break;
			case SPEC_LISTER:
				mode = "millister";
				break;
			case SPEC_SORTER:
				mode = "milsorter";
				break;
			case SPEC_LISTER_WITH_ALLFLD:
				mode = "millister_with_all";
				break;
		}
		return mode;
	}
	
	/**
	 * Returns the number of entries in the model.
	 */
	@Override
	public int size() { return m_Model.size(); }

	/**
	 * Returns the case behavior of the underlying model.
	 */
	@Override
	public boolean ignoreCase() { return m_Model.ignoreCase(); }

	/**
	 * Returns index of code (zero-based) or -1 if absent
	 */
	@Override
	public int getIndexOf(Object code) { return m_Model.getIndexOf(code); }

	/**
	 * Returns description associated with code or null
	 *
	 * @see #getEntry(Object)
	 */
	@Override
	public String getDescription(Object code) {
		// Looking up a description for a MARC code goes through getEntry, which also resets the
		// tag on the shared MARC entry.
		if (code != null && (code.toString().startsWith(MARC_TAG) || code.toString().startsWith(MARC_TAG_DESC))) {
			Entry entry = getEntry(code);
			return (entry != null) ? entry.getDescription() : null;
		} else {
			return m_Model.getDescription(code);
		}
	}

	/**
	 * Returns the entry at the specified index.
	 */
	@Override
	public Entry getEntry(int index) {
		return m_Model.getEntry(index);
	}

	/**
	 * Returns the entry for a given selector code or <code>null</code> if no
	 * such code exists in the model. If the requested code is the MARC
	 * tag code ("!") or any code which starts with that string, a MARC entry
	 * which contains the requested MARC tag is returned.
	 *
	 * @param code the code to retrieve the Entry for
	 * @return the Entry or null
	 *
	 * @see #getDescription(Object)
	 */
	@Override
	public Entry getEntry(Object code) {
		if (code == null) return null;
		String sCode = code.toString();
		if (sCode.startsWith(MARC_TAG) || sCode.startsWith(MARC_TAG_DESC)) {
			// There is one shared MARCTagEntry, and each lookup overwrites its tag. Its
			// description therefore reflects the most recent code asked for. For example, "!245"
			// sets the tag to "245".
			Entry entry = m_Model.getEntry(MARC_TAG); //returns the '!' entry
			if (entry instanceof MARCTagEntry) {
				MARCTagEntry mtag = (MARCTagEntry)entry;
				if (sCode.startsWith(MARC_TAG_DESC)) {
					mtag.setMARCTag(sCode.substring(MARC_TAG_DESC.length()));
				} else {
					mtag.setMARCTag(sCode.substring(MARC_TAG.length()));
				}
			}
			return entry;
		}
		return m_Model.getEntry(code);
	}

	@Override
	public Iterator iterator() { return m_Model.iterator(); }
	@Override
	public Set codes() { return m_Model.codes(); }
	@Override
	public Collection descriptions() { return m_Model.descriptions(); }

	@Override
	public void add(Entry entry) { m_Model.add(entry); }
	@Override
	public void add(int index, Entry entry) { m_Model.add(index, entry); }
	@Override
	public Entry remove(Entry entry) { return m_Model.remove(entry); }
	@Override
	public void removeAll() { m_Model.removeAll(); }

	@Override
	public String getGroupHeader(int i) {
		// Every entry must be a TypedEntry, or this cast throws ClassCastException.
		TypedEntry entry = (TypedEntry) getEntry(i);
		switch (entry.m_type) {
			case FIX:
				// Rectype 'n' shows its fixed fields without a group header.
				if (m_sRectype != null && m_sRectype.charAt(0) == 'n')
					return null;
				return "Fixed Fields";
			case VAR:
				return "Variable Fields";
			case ALL:
				return "All Fields";
			case SPECIAL: // no header
				return null;
			case HOLD:
				return "Holds";
			case FINE:
				return "Fines";
			case BOOKING:
				return "Bookings";
			case LINE:
				return "Line Item";
			case PAID:
				return "Paid";
			case RECEIVED:
				return "Received";
			case ROUTING:
				return "Routing";
		}
		return null;
	}

	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public String getPageHeader(int i) {
		TypedEntry entry = (TypedEntry) getEntry(i);
		switch (entry.m_type) {
			case FIX:
			case VAR:
			case ALL:
				return milstring.getInstance().getString("Data Fields");

			case SPECIAL:
				return getSPFLDPageHeader(entry);

			case HOLD:
				return milstring.getInstance().getString("Holds");

			case FINE:
				return milstring.getInstance().getString("Fines");

			case BOOKING:
				return milstring.getInstance().getString("Bookings");

			case LINE:
				return milstring.getInstance().getString("Line Item");

			case PAID:
				return milstring.getInstance().getString("Paid");

			case RECEIVED:
				return milstring.getInstance().getString("Received");

			case ROUTING:
				return milstring.getInstance().getString("Routing");
		}
		return null;
	}

	public static String getTextFromMarcField(String sMarcField)
	{
		// Precondition: the argument is non-null. "!245" yields "245". A bare "!" or any other
		// text yields the prompt pattern.
		if (sMarcField.length() > 1 &&
				sMarcField.substring(0,1).equals(MARC_TAG))
			return sMarcField.substring(1);
		else
			return m_sMARC_FIELD_PROMPT;
	} //END getTextFromMarcField

	public static String setMarcFieldFromText(String sText) throws Exception
	{
		String s1 = "0123456789 ?";
		String s2 = "abcdefghijklmnopqrstuvwxyz0123456789";

		// Text before '|' may hold only digits, spaces and '?'. Text after it may hold only
		// lowercase letters and digits. Any other character, uppercase included, throws. Examples:
		// "245|a" becomes "!245|a", and "|ab" becomes "!|ab".
		if (sText == null || sText.length() == 0) return "";

		int i = sText.indexOf('|');
		if (i < 0) {
			for (int j = 0; j < sText.length(); j++) {
				if (s1.indexOf(sText.charAt(j)) < 0) {
					throw new Exception();
				}
			}
			return "!" + sText;
		}
		else if (i == 0) {
			for (int j = 1; j < sText.length(); j++) {
				if (s2.indexOf(sText.charAt(j)) < 0) {
					throw new Exception();
				}
			}
			return "!" + sText;
		}
		else {
			for (int j = 0; j < i; j++) {
				if (s1.indexOf(sText.charAt(j)) < 0) {
					throw new Exception();
				}
			}
			for (int j = i+1; j < sText.length(); j++) {
				if (s2.indexOf(sText.charAt(j)) < 0) {
					throw new Exception();
				}
			}
			return "!" + sText;
		}
	} //END setMarcFieldFromText

	private String getSPFLDPageHeader(TypedEntry entry) {
		if (!(entry instanceof SPFLDEntry)) return null;
		
		SPFLDEntry e = (SPFLDEntry)entry;
		return e.getMarcTypeDesc() + " " + e.getMarcTagDesc();
	}

	private void _addBoolSpecific(String sRectype, int nType) {
		// Only Boolean and sorter specs get BoolField entries. Other specs add nothing here.
		if (m_nSpec == SPEC_BOOL || m_nSpec == SPEC_BOOL_CARD || m_nSpec == SPEC_SORTER) {
			milstring ms = milstring.getInstance();
			Collection<BoolField> fields = BoolField.getByRectype(com.taltalix.record2.RecordType.getByCode(sRectype.charAt(0)));

			if (fields != null) {
				for (BoolField field : fields) {
					if (isFiltered(m_nSpec, field)) continue;
					if (nType == HOLD) {
						// The two holdshelf hold fields are included unless ds_holdshelf is set to
						// false.
						if (field == BoolField._HOLD_EXPIRE_HOLDSHELF ||
							field == BoolField._HOLD_ON_HOLDSHELF) {
							EOResource eos = m_context.getResourceLookup().getEOResource();
							boolean include = eos.getBoolean("ds_holdshelf", true);
							if (!include) {
								continue;
							}
						}
					}

					// Only fields of the requested group type are added on each call.
					if (field.getType() == nType) {
						add(new TypedEntry(field.getType(),
								String.valueOf(field.getCode()),
								ms.getString(field.getDesc()),
								field.getViewCode(),
								field.getViewCode()));
					}												
				}
			}
		}
	}

	private class KeyField
	{
		private String im_sRectype = "";
		private boolean im_bHasRecinfo = true;
		private int im_nSpec = -1;

		private KeyField(String rectype, boolean recinfo, int nSpec)
		{
			im_sRectype = rectype;
			im_bHasRecinfo = recinfo;
			im_nSpec = nSpec;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (!(obj instanceof KeyField)) return false;

			KeyField key = (KeyField)obj;
			return im_sRectype.equals(key.im_sRectype) &&
			       im_bHasRecinfo == key.im_bHasRecinfo &&
			       im_nSpec == key.im_nSpec;
		}

		@Override
		public int hashCode()
		{
			// The hash uses only the rectype. This stays consistent with equals, since equal keys
			// always share a rectype.
			return im_sRectype.hashCode();
		}

		@Override
		public String toString()
		{
			return "KeyField [im_sRectype=" + im_sRectype
					+ ", im_bHasRecinfo=" + im_bHasRecinfo
					+ ", im_nSpec=" + im_nSpec
					+ "]";
		}
	}

	public static class TypedEntry extends DefaultPopModel.Entry
	{
		/**
		 * The outer class reads this type directly to pick group and page headers.
		 */
		private int m_type;
	
		public TypedEntry(int type, Object code, Object desc) {
			super(code, desc); m_type = type;
		}
		public TypedEntry(int type, Object code, Object desc, String viewCode) {
			super(code, desc, viewCode, null); m_type = type;
		}
		public TypedEntry(int type, Object code, Object desc, String viewCode, String selector) {
			super(code, desc, viewCode, selector); m_type = type;
		}
	}
	
	public static class SPFLDEntry extends TypedEntry
	{
		public static final int MARC21 = 3;
		public static final int UNIMARC = 4;
		public static final int KORMARC = 5;
		public static final int CHIMARC = 6;

		private static milstring m_milstring = milstring.getInstance();

		private String m_mTag;
		private int m_mType;
		private boolean m_bLeader = false;
	
		public SPFLDEntry(String mtype, String mtag, Object code, Object desc, boolean leader) {
			super(SPECIAL, code, desc);
			m_mTag = mtag;
			m_bLeader = leader;
			setMarcType(mtype);
		}
		public SPFLDEntry(String mtype, String mtag, Object code, Object desc, String viewCode, boolean leader) {
			super(SPECIAL, code, desc, viewCode);
			m_mTag = mtag;
			m_bLeader = leader;
			setMarcType(mtype);
		}

		public boolean isLeader() { return m_bLeader; }
		public String getMarcType() {
			switch(m_mType) {
				case UNIMARC:
					return "u";
				case KORMARC:
					return "r";
				case CHIMARC:
					return "c";
				// MARC21 has an empty type letter.
				default:
					return "";
			}
		}
		public String getMarcTag() { return m_mTag; }
		public String getMarcTagDesc() {
			if (m_bLeader) return "Leader";
			return m_mTag;
		}
		public String getMarcTypeDesc() {
			switch(m_mType) {
				case MARC21:
					return m_milstring.getString("MARC21");
				case UNIMARC:
					return m_milstring.getString("UniMARC");
				case KORMARC:
					return m_milstring.getString("KorMARC");
				case CHIMARC:
					return m_milstring.getString("CMARC/CNMARC");
				default:
					return "";
			}
		}
		private void setMarcType(String mtype) {
			// Any type string that is not exactly one character, " " included, counts as MARC21.
			if (mtype.length() != 1) {
				m_mType = MARC21;
				return;
			}
			switch(mtype.charAt(0))
			{
				case 'u':    // UniMARC
					m_mType = UNIMARC;
					break;
				case 'r':    // Kormarc
					m_mType = KORMARC;
					break;
				case 'c':    // CMARC/CNMARC:
					m_mType = CHIMARC;
					break;
				default:
					m_mType = MARC21;
					break;
			}
		}
	}
	
	public static class MARCTagEntry extends TypedEntry
	{
		private String marcTag = "";

		public MARCTagEntry()
		{
			super(VAR, MARC_TAG, MARC_TAG_DESC);			
		}

		public void setMARCTag(String mtag)
		{
			marcTag = mtag;
		}

		@Override
		public String getDescription()
		{
			// The description is the base label followed by the tag last set through getEntry.
			return super.getDescription() + " " + marcTag;
		}
		
		@Override
		public String getSelectorCode()
		{
			// The selector stays "!" whatever tag is set, so selection always resolves to this one
			// entry.
			return MARC_TAG;
		}
	}


	@Override
	public String toString()
	{
		return "fldspecpopmodel [m_context=" + m_context
				+ ", m_Models=" + m_Models
				+ ", m_Model=" + m_Model
				+ ", m_nSpec=" + m_nSpec
				+ ", m_Options=" + m_Options
				+ ", m_sInitials=" + m_sInitials
				+ "]";
	}
}
