/*
 * Loads per-record-type editing rules from the milrec_options and milrec_ndxoptions requests and
 * answers questions about them: which record types can be created, which fields show in brief
 * displays, which fields a user may view or edit, and which fields take part in duplicate checks.
 * Instances come from sharedInstance, which reloads in place when the program mode changes, or
 * from getOptions, which keeps one instance per program mode. initialize fills a map of Entry
 * objects keyed by record type identifier, with later sources replacing earlier ones for the same
 * key. Queries go through getEntry to the Entry, and VarMatcherSet holds the manager-only field
 * rules.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.fields.FixFieldSet;
import com.taltalix.common.fields.VarFieldSet;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.connect.SystemType;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopModel;
import com.taltalix.frbr.FRBRKey;
import com.taltalix.record.RecordType;
import com.taltalix.resources.RecordTypeResource;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.FixFields;
import com.taltalix.text.MARCField;
import com.taltalix.text.RecordDocument;
import com.taltalix.text.VarField;
import com.taltalix.util.charset;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Edit options per rectype, loaded from the milrec_options and
// milrec_ndxoptions requests: brief display strings, "canview" and
// "canedit" attributes, duplicate checking
public class editoptions {

	/**
	 * Shared field-definition table, used by canView to check that a tag is a display tag for the
	 * record type.
	 */
	public static 
	varflds varfldsInfo = null;
	static {
		varfldsInfo = varflds.getInstance();
	}
	
    
    /**
     * Each character is one record type identifier, split apart by parseRecordTypes.
     */
    private static String VALID_RECS_DFLT = "bocaipr";
    private static String VALID_RECS_DCB = "bcaip";
    
    /**
     * These three are static, so a custom brief display set on any instance also changes how later
     * loads of every instance treat the "b" key.
     */
    private static boolean customBib = false;
    private static String customBibFixFields;
    private static String customBibVarFields;
    
    // cache one instance for each program mode
    // program mode -> editoptions
    private static Map m_Cache = new Hashtable(9);
    
    /**
     * Singleton used by sharedInstance; unlike the cached instances it is reinitialized whenever
     * the program mode changes.
     */
    private static editoptions m_Shared;

    private ApplicationContext m_context;

    
    // the rectypes that records can be created for;
    // note that this includes rectypes that are in maximum_recs or are
    // inaccessible to the current user
    private List m_ValidRectypes;

    
    // kinds of option strings stored per rectype entry
    private static final int FIX_STRING = 0;
    private static final int VAR_STRING = 1;
    private static final int MIX_STRING = 2;

    private static final int DISP_CODE_FIX = 3;

    private static final int DISP_CODE_VAR = 4;

    private static final int DUP_CHECK = 5;
        
    /**
     * Record type identifier -> Entry, filled lazily by getEntry.
     */
    private Map m_Entries = new Hashtable(9);

    /**
     * Client-supplied "id=specs" lines, kept so that each initialize applies them again after the
     * server's strings.
     */
    private List m_ClientVarStrings;
    private List m_ClientDispCodeVars;

    // whether the current user has the manager authorization (202)
    private boolean isManager;

    public static synchronized editoptions sharedInstance() {
	if (m_Shared == null) {
	    // The shared instance is built from AppContext, while getOptions works with
	    // ApplicationContext instances.
	    AppContext appContext = AppContext.getAppContext();
	    String programMode = appContext.getProgramMode();
	    m_Shared = new editoptions(appContext, programMode);
	    
	    appContext.addPropertyChangeListener(new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent e) {
		    String name = e.getPropertyName();
		    if (name.equals("programMode")) {
			// Reloads the same object, so every holder of the shared instance sees the new mode's
			// options.
			m_Shared.initialize((String) e.getNewValue());
		    }
		}
	    });
	}
	return m_Shared;
    }

    public static editoptions getOptions(String programMode) {
	return getOptions(ApplicationContext.Registry.lookup(), programMode);
    }

    public static editoptions getOptions(ApplicationContext context,
					 String programMode) {
	// A context other than the registered one gets a new, uncached instance on each call.
	if (context != ApplicationContext.Registry.lookup()) {
	    return new editoptions(context, programMode);
	}

	// cache one instance for each program mode
	editoptions opts = (editoptions) m_Cache.get(programMode);
	if (opts == null) {
	    synchronized (m_Cache) {
		// Looked up again under the lock so that two threads missing the cache at once build only
		// one instance per mode.
		opts = (editoptions) m_Cache.get(programMode);
		if (opts == null) {
		    opts = new editoptions(context, programMode);
		    m_Cache.put(programMode, opts);
		}
	    }
	}

	return opts;
    }

    private editoptions(ApplicationContext context, String programMode) {	
	m_context = context;
	initialize(programMode);

	// set default manager value
	user theUser = user.getCurrentUser();
	// Authorization 202 is read once here; the listener below keeps the flag current afterwards.
	isManager = theUser.hasAuthorization(202);

	// set manager flag if user priv changes
	user.addChangeListener(new user.ChangeListener() {
	    public void userChanged(user theUser) {
		setManager(theUser.hasAuthorization(202));
	    }
	});
    }

    /**
     * Order matters: for each kind of string, a later source replaces an earlier line for the same
     * key, so milrec_ndxoptions beats milrec_options and client strings beat both.
     */
    private void initialize(String programMode) {
	Request req = new Request("milrec_options");
	req.put("gargv0", programMode);
	Response response = m_context.sendRequest(req);

	Request req2 = new Request("milrec_ndxoptions");
	Response response2 = m_context.sendRequest(req2);

	// On DCB systems the server's primary_recs is ignored and the fixed list is used.
	String sValidRectypes = (m_context.getSystemType() == SystemType.DCB) ?
	    VALID_RECS_DCB : response.getString("primary_recs", VALID_RECS_DFLT);

	m_ValidRectypes = parseRecordTypes(sValidRectypes);
		
	// parse maximum_recs
	String maximum_recs = response.getString("maximum_recs", "");
	if (maximum_recs.length() == 0) {
	    // The shared immutable empty set, so a missing maximum_recs makes canCreate exclude
	    // nothing.
	    m_MaximumRecs = Collections.EMPTY_SET;
	} else {
	    m_MaximumRecs = new HashSet();
	    List maximumRecsList = parseRecordTypes(maximum_recs);
        Iterator i = maximumRecsList.iterator();
        while (i.hasNext()) {
        	m_MaximumRecs.add(i.next());
        }       
	}
	
	// recs_can_marc
	String recs_can_marc = response.getString("recs_can_marc", "");
	
	List recsCanMarcList = parseRecordTypes(recs_can_marc);
	
	m_RecsCanMarc = new HashSet();
	
	Iterator i = recsCanMarcList.iterator();
    while (i.hasNext()) {
    	m_RecsCanMarc.add(i.next());
    }

	setStrings(FIX_STRING, response.getList("fix_string"));
	setStrings(VAR_STRING, response.getList("var_string"));

    // Index options come after the record options, so an index line for the same key wins.
    setStrings(VAR_STRING, response2.getList("var_string"));

	setStrings(VAR_STRING, m_ClientVarStrings);

	// Routing records always get this var string, whatever the server or client sent.
	getEntry(RecordType.ROUTING).setString(VAR_STRING,
					       "i,n,s,a,j,p");

	// mix_string is brief display
	setStrings(MIX_STRING, response.getList("mix_string"));

	// disp_code_fix defines which fixed fields are editable
	setStrings(DISP_CODE_FIX, response.getList("disp_code_fix"));
	setStrings(DISP_CODE_FIX, response2.getList("disp_code_fix"));

	// A mode that sends no disp_code_var for a record type leaves all its fields editable again,
	// not the fields the previous mode listed (the shared instance is reloaded in place).
	for (Iterator e = m_Entries.values().iterator(); e.hasNext();) {
	    // Only these three fields are cleared; fix, var, mix, disp_code_fix and dup_check sets
	    // keep their earlier values unless a new line for the same key replaces them.
	    Entry entry = (Entry)e.next();
	    entry.dispCodeVar = null;
	    entry.managerView = null;
	    entry.managerEdit = null;
	    // Rebuilds any cached editable-field list under the cleared rules; they are rebuilt again
	    // when the new disp_code_var lines arrive.
	    entry.invalidate();
	}
	setStrings(DISP_CODE_VAR, response.getList("disp_code_var"));

	setStrings(DISP_CODE_VAR, response2.getList("disp_code_var"));

	setStrings(DISP_CODE_VAR, m_ClientDispCodeVars);

	setStrings(DUP_CHECK, response.getList("dup_check"));

	// Manager matchers are added after the reset above, so they reflect only the current mode.
	setManagerFields(false, response.getList("manager_view_only"));
	setManagerFields(true, response.getList("manager_edit_only"));
    }

    /**
     * Parses "key=specs" lines, e.g. "b=a,t" gives key "b" and specs "a,t"; lines shorter than two
     * characters or without '=' are skipped.
     */
    private void setStrings(int type, List lines) {
	if (lines == null || lines.isEmpty()) {
	    return;
	}
	
	int cnt = lines.size();
	for (int i = 0; i < cnt; ++i) {
	    String line = (String)lines.get(i);
	    if (line == null || line.length() < 2) {continue;}

	    int index = line.indexOf('=');
	    if (index < 0) {
		continue;
	    }
	    
	    String key = line.substring(0, index);
	    String sSpecs = line.substring(index + 1);

	    // Once a custom brief display has been set, any "b" line takes the custom value instead;
	    // var and mix lines both take customBibVarFields, which both setBriefVarDisplay and
	    // setBriefMixDisplay write.
	    if (key.equals("b") && customBib) {
		    if (type == VAR_STRING || type == MIX_STRING) sSpecs = customBibVarFields;
		    else if (type == FIX_STRING) sSpecs = customBibFixFields;
	    }
			

	    if (type == DISP_CODE_VAR) {
		// the M tag is always added to disp_code_var
		sSpecs = sSpecs + ",M";
	    }

	    getEntry(key).setString(type, sSpecs);
	}
    }

    private void setManagerFields(boolean edit, List lines) {
	if (lines == null || lines.isEmpty()) {
	    return;
	}

	int cnt = lines.size();
	for (int i = 0; i < cnt; ++i) {
	    String line = (String)lines.get(i);
	    // Unparsable lines give a null matcher and are skipped; a parsed matcher is applied to
	    // each record type it names.
	    FieldSpec.Var.Matcher matcher = FieldUtils.getVarMatcher(line);
	    if (matcher == null) {
		    continue;
		}

	    for (Iterator j = matcher.rectypes(); j.hasNext();) {
		RecordType rectype = (RecordType)j.next();
		getEntry(rectype).addMatcher(matcher, edit);
	    }
	}
    }

    private void setManager(boolean isManager) {
	// Cached editable-field lists depend on the manager flag, so they are rebuilt only when the
	// flag actually changes.
	if (this.isManager != isManager) {
	    this.isManager = isManager;

	    for (Iterator i = m_Entries.values().iterator(); i.hasNext();) {
		Entry entry = (Entry)i.next();
		entry.invalidate();
	    }
	}
    }

    public static boolean isAccessible(RecordType rectype, user theUser) {
		int[] functions = rectype.getAuthorizations();
		int len = functions.length;
		// A record type with no authorizations is open to everyone; otherwise any one of its
		// authorizations is enough.
		if (len == 0) {return true;}
		
		for (int i = 0; i < len; ++i) {
		    if (theUser.hasAuthorization(functions[i])) {
		    	return true;
		    }
		}
	
		return false;
    }

    public boolean isPrimaryRec(RecordType rectype) {
	return isPrimaryRec(rectype, false);
    }

    public boolean isPrimaryRec(RecordType rectype, boolean ignoreAccessibility) {
	// Types not in the valid list are never primary, whatever the user's rights.
	if (!m_ValidRectypes.contains(rectype)) {
	    return false;
	}

	if (ignoreAccessibility) {
	    return true;
	}

	return isAccessible(rectype, user.getCurrentUser());
    }

    // returns list of primary rectypes that are accessible
    // to the current user
    public List getPrimaryRecsList() {
	return getPrimaryRecsList(true);
    }

    /**
     * The result keeps the order of the valid-rectypes string; with checkAccessible false it holds
     * every valid type.
     */
    public List getPrimaryRecsList(boolean checkAccessible) {
    	int cnt = m_ValidRectypes.size();
    	if (cnt == 0) {return Collections.EMPTY_LIST;}

    	user theUser = user.getCurrentUser();

    	List rectypes = new ArrayList(cnt);
    	for (int i = 0; i < cnt; ++i) {
    		RecordType rectype = (RecordType)m_ValidRectypes.get(i);
    		if (!checkAccessible || isAccessible(rectype, theUser)) {
    			rectypes.add(rectype);
    		}
    	}

    	return rectypes;
    }
    

    
    public List getBusyRecsList(boolean checkAccessible) {
    	// The busy types come from a separate option string, not from milrec_options; unknown
    	// characters are dropped by parseRecordTypes.
    	String busy_types = EOFactory.getEOString("busy_rectypes", "");
    	
    	if (busy_types == null || busy_types.equals("") ) {
    		return Collections.EMPTY_LIST;
    	}
    		
    	List recs = parseRecordTypes(busy_types);
    	
    	if (recs == null || recs.size() < 1) {
    		return Collections.EMPTY_LIST;
    	}
    	
    	
    	
    	user theUser = user.getCurrentUser();
    	
    	int cnt = recs.size();

    	List rectypes = new ArrayList(cnt);
    	for (int i = 0; i < cnt; ++i) {
    		RecordType rectype = (RecordType)recs.get(i);
    		if (!checkAccessible || isAccessible(rectype, theUser)) {
    			rectypes.add(rectype);
    		}
    	}

    	return rectypes;
    }

    public boolean canCreate(RecordType rectype) {
	if (rectype == RecordType.ROUTING) {
	    // Routing creation depends only on whether routing is enabled, not on the primary list or
	    // maximum_recs.
	    return RoutInfo.isRoutingEnabled();
	}

	// A type must be primary, accessible to the current user, and not listed in maximum_recs.
	return isPrimaryRec(rectype) && !m_MaximumRecs.contains(rectype);
    }
    
    /**
     * Get the recs_can_marc status of a <code>RecordType</code>
     * 
     * @param rectype
     * @return boolean flag for requested rectype
     */
    
    public boolean getRecsCanMarc(RecordType rectype) {
    	return m_RecsCanMarc.contains(rectype);
    }

    /**
     * Both sets are replaced on each initialize.
     */
    private Set m_MaximumRecs;
    private Set m_RecsCanMarc;

    /**
     * Each character is looked up as a separate identifier; unknown ones are logged and skipped,
     * so a three-character string with one unknown letter yields two types.
     */
    private final List parseRecordTypes(String s) {
		int len = s.length();
		List types = new ArrayList(len);
	
		for (int i = 0; i < len; ++i) {
		    try {
		    	types.add(RecordTypeResource.Utils.getRecordType(m_context, s.substring(i, i + 1)));
		    } catch (RecordType.UnknownRecordType e) {
		    	System.err.println("editoptions couldn't parse '" + s + "': " + e);
		    }
		}

		return types;
    }

    private Entry getEntry(RecordType rectype) {
    	return getEntry(rectype.getIdentifier());
    	
    }

    /**
     * Creates an empty Entry on first use, so asking about an unconfigured type returns empty
     * displays and the null-set defaults of Entry.
     */
    private Entry getEntry(String key) {
		Entry entry = (Entry)m_Entries.get(key);
		if (entry == null) {
		    entry = new Entry(key);
		    m_Entries.put(key, entry);
		}
	
		return entry;
    }

    public void setBriefFixDisplay(RecordType rectype, String s) {
    	// Turns on the "b" override for every later setStrings call, including reloads after a
    	// mode change.
    	customBib = true;
    	customBibFixFields = s;
		getEntry(rectype).setString(FIX_STRING, s);
    }

    public void setBriefVarDisplay(RecordType rectype, String s) {
    	customBib = true;
    	customBibVarFields = s;    	
		getEntry(rectype).setString(VAR_STRING, s);
    }

    public void setBriefMixDisplay(RecordType rectype, String s) {
    	customBib = true;
    	customBibVarFields = s;   
		getEntry(rectype).setString(MIX_STRING, s);
    }


    public List getBriefFixDisplay(RecordType rectype) {
		return getEntry(rectype).getBriefFixDisplay();
    }

    public List getBriefVarDisplay(RecordType rectype) {
		return getEntry(rectype).getBriefVarDisplay();
    }

    public List getBriefMixDisplay(RecordType rectype) {
		return getEntry(rectype).getBriefMixDisplay();
    }


    public List getDispCodeFix(RecordType rectype) {
		return getEntry(rectype).getDispCodeFix();
    }

    public List getDispCodeFix(String key) {
		return getEntry(key).getDispCodeFix();
	}

    public List getDispCodeVar(RecordType rectype) {
		return getEntry(rectype).getDispCodeVar();
    }

    public List getDispCodeVar(String key) {
		return getEntry(key).getDispCodeVar();
	}



    /**
     * A fixed field is editable only if listed in disp_code_fix; with no disp_code_fix for its
     * type, no fixed field is editable.
     */
    public boolean isEditable(FixField fld) {
		return getEntry(fld.getRecordType()).canEdit(fld);
    }

    public boolean canView(VarField fld) {
		// The tests run in order and the first one that matches decides the result.
		if (fld.isUserCreated()) {
		    return true;
		}

		char tag = fld.getTag();
		
		if (tag == '?') {
			return true;
			}		    
		
		// The '_' field is visible only when the document holds at least one MARC field with a tag
		// above zero; with no document it is hidden.
		if (tag == '_') {
		    boolean visible = false;
		    RecordDocument doc = fld.getRecordDocument();
		    if (doc != null) {
		    	FieldSelector marcFields = FieldSelector.getMARCFields();
		    	marcFields.setDocument(doc);
		    	
		    	
			while (marcFields.hasNext()) {
			    MARCField mfld = (MARCField)marcFields.next();
			    if (mfld.getMARCTag() > 0) {
				visible = true;
				break;
			    }
			}	
			// The selector is closed whether or not the loop broke early.
			marcFields.close();
			
		    }
		    return visible;
		}

		if (tag == 'M') {
		    return true;
		}
		
		
		if (fld instanceof FixFields) {
		    // all fixed fields except '!' are visible
		    if (tag != 0x21) {
		    	return true;
		    }
		}

		RecordType rectype = fld.getRecordType();
		
		
		// A tag that varflds does not list among the record type's display tags stays hidden,
		// whatever the manager rules say.
		if (!varfldsInfo.getDisplayTags(rectype).contains(tag)) {
		       
		    return false;
		}
		
		return getEntry(fld.getRecordType()).canView(fld);
    }



    public boolean isEditable(VarField fld) {
		return getEntry(fld.getRecordType()).canEdit(fld);
    }

    public boolean isEditable(RecordType rectype, FieldSpec spec) {
		Entry entry = getEntry(rectype);
		if (spec instanceof FieldSpec.Fix) {
		    return entry.canEdit((FieldSpec.Fix)spec);
		}
	
		if (spec instanceof FieldSpec.Var) {
		    return entry.canEdit((FieldSpec.Var)spec);
		}
	
		// Specs that are neither fixed nor variable are never editable.
		return false;
    }

    public PopModel getEditableFields(RecordType rectype) {
		return getEntry(rectype).getEditableFields();
    }

    public boolean isDupCheck(RecordType rectype) {
    	return getEntry(rectype).isDupCheck();
    }

    public boolean isDupCheck(VarField fld) {
    	return getEntry(fld.getRecordType()).isDupCheck(fld);
    }

    // replaces the fix string of the rectype
    public void appendFixString(RecordType rectype, String s) {
	getEntry(rectype).setString(FIX_STRING, s);
    }

    // replaces the disp_code_fix string of the rectype
    public void appendDispCodeFixString(RecordType rectype, String s) {
	getEntry(rectype).setString(DISP_CODE_FIX, s);
    }

    public void appendClientStrings(RecordType rectype, String varString, String dispCodeVar) {
	// ignore standard rectypes
	if (rectype.isStandard()) {
	    return;
	}

	if (varString == null) {
	    varString = "";
	}
	if (dispCodeVar == null) {
	    dispCodeVar = "";
	}

	if (m_ClientVarStrings == null) {
	    m_ClientVarStrings = new ArrayList();
	}
	// Stored for later reloads and applied at once; applied here it lacks the ",M" that setStrings
	// adds when the stored line is replayed on the next initialize.
	setClientString(rectype, m_ClientVarStrings, varString);
	getEntry(rectype).setString(VAR_STRING, varString);

	if (m_ClientDispCodeVars == null) {
	    m_ClientDispCodeVars = new ArrayList();
	}
	setClientString(rectype, m_ClientDispCodeVars, dispCodeVar);
	getEntry(rectype).setString(DISP_CODE_VAR, dispCodeVar);
    }

    /**
     * Replaces the first line starting with "id=", otherwise appends, e.g. rectype "x" with
     * ["x=a"] and s "b,c" gives ["x=b,c"].
     */
    private void setClientString(RecordType rectype, List list, String s) {
	String key = rectype.getIdentifier() + "=";

	int i, cnt = list.size();
	for (i = 0; i < cnt; ++i) {
	    if (((String)list.get(i)).startsWith(key)) {
		break;
	    }
	}
	if (i < cnt) {
	    list.set(i, key + s);
	} else {
	    list.add(key + s);
	}
    }

    /**
     * Only stops later reloads from reapplying the strings; the Entry keeps its current sets until
     * the next initialize.
     */
    public void removeClientStrings(RecordType rectype) {
		removeClientString(rectype, m_ClientVarStrings);
		removeClientString(rectype, m_ClientDispCodeVars);
    }

    private void removeClientString(RecordType rectype, List list) {
		if (list == null) {
		    return;
		}
		
		String key = rectype.getIdentifier() + "=";
		int cnt = list.size();
	
		for (int i = 0; i < cnt; ++i) {
		    if (((String)list.get(i)).startsWith(key)) {
		    	list.remove(i);
		    // Only the first matching line is removed; breaking right after the removal also
		    // avoids reading past the shortened list.
		    break;
		    }
		}
    }

    /**
     * Parsed option sets for one record type; a null set means no line of that kind was received,
     * and each query treats null in its own way.
     */
    private class Entry {
		private String sRectype;
		private FixFieldSet fixString;
		private VarFieldSet varString;
		private VarFieldSet mixString;
		private FixFieldSet dispCodeFix;
		private VarFieldSet dispCodeVar;
		private VarMatcherSet managerView;
		private VarMatcherSet managerEdit;
		private VarFieldSet dupCheck;
	
		// editable variable fields, built on demand
		private PopModel editableFields;
	
		/**
		 * constructor.  pass in record type identifier.
		 * @param  sRectype  record type identifier
		 */
		private Entry(final String sRectype) {
		    this.sRectype = sRectype;
		}
	
		/**
		 * Each call replaces the whole set of that kind; unknown types are ignored.
		 */
		private void setString(int type, String s) {
		    switch (type) {
		    case FIX_STRING:
				fixString = new FixFieldSet(s);
				break;
		    case VAR_STRING:
				varString = new VarFieldSet(s);
				break;
		    case MIX_STRING:
				mixString = new VarFieldSet(s);
				break;
		    case DISP_CODE_FIX:
				dispCodeFix = new FixFieldSet(s);
				break;
		    case DISP_CODE_VAR:
				dispCodeVar = new VarFieldSet(s);
				if (editableFields != null) {
				    // Only disp_code_var affects the editable-field list, so only this kind
				    // rebuilds it.
				    resetEditableFields();
				}
				break;
		    case DUP_CHECK:
				dupCheck = new VarFieldSet(s);
				break;
			}
		}
	
		private void addMatcher(FieldSpec.Var.Matcher matcher, boolean edit) {
		    if (edit) {
				if (managerEdit == null) {
				    managerEdit = new VarMatcherSet();
				}
				managerEdit.add(matcher);
		    } else {
				if (managerView == null) {
				    managerView = new VarMatcherSet();
				}
				managerView.add(matcher);
		    }
		}
	

		public List getBriefFixDisplay() {
		    if (fixString == null) {
		    	return Collections.EMPTY_LIST;
		    }
		    return fixString.getSpecs();
		}
	
		public List getBriefVarDisplay() {
		    if (varString == null) {
		    	return Collections.EMPTY_LIST;
		    }
		    return varString.getSpecs();
		}
	
		
		
		
		public List getBriefMixDisplay() {
		    if (mixString == null) {
		    	return Collections.EMPTY_LIST;
		    }
		    return mixString.getSpecs();
		}
	
		public List getDispCodeFix() {
		    if (dispCodeFix == null) {
		    	return Collections.EMPTY_LIST;
		    }
		    return dispCodeFix.getSpecs();
		}
	
		public List getDispCodeVar() {
		    if (dispCodeVar == null) {
		    	return Collections.EMPTY_LIST;
		    }
		    return dispCodeVar.getSpecs();
		}
	
		public boolean canEdit(FieldSpec.Fix spec) {
		    return dispCodeFix != null && dispCodeFix.contains(spec);
		}
		/**
		 * Visible unless manager_view_only lists the field and the current user lacks
		 * authorization 202.
		 */
		public boolean canView(FieldSpec.Var spec) {
			return managerView == null || editoptions.this.isManager || !managerView.contains(spec);		   
		}
	
		public boolean canEdit(FieldSpec.Var spec) {
		    if (!canView(spec)) {
		    	return false;
		    }
		    
		    // Unlike fixed fields, a missing disp_code_var leaves every variable field editable.
		    if (dispCodeVar != null && !dispCodeVar.contains(spec)) {
		    	return false;
		    }

		    // the frbr key is never editable
                    if (FRBRKey.getInstance().isFRBRKey(spec)) {
                        return false;
                    }

		    // manager_edit_only fields need the manager flag, after the view and disp_code_var
		    // tests have passed.
		    return managerEdit == null || editoptions.this.isManager || !managerEdit.contains(spec);
		}
	
		private void invalidate() {
		    if (editableFields != null) {
		    	resetEditableFields();
		    }
		}
	
		private void addEditableFieldEntries(Iterator i, PopModel pm) {
		    while (i.hasNext()) {
		    	varflds.Entry e = (varflds.Entry)i.next();
				char tag = e.getTag().charAt(0);
				// Digit tags and '_' are never offered, nor any tag that canEdit rejects; only the
				// first character of the tag is used.
				if (Character.isDigit(tag) || tag == '_' || !canEdit(FieldSpecFactory.getVar(tag))) {
				    continue;
				}
				pm.add(new DefaultPopModel.Entry(String.valueOf(tag), e.getName()));
		    }
		}
	
		/**
		 * Built on first request and cached; later rule changes rebuild this same object instead
		 * of replacing it.
		 */
		public PopModel getEditableFields() {
		    if (editableFields == null) {
				Collection tags = varflds.getInstance()
				    .getEntries(sRectype);
				DefaultPopModel dpm = new DefaultPopModel(tags.size());
				addEditableFieldEntries(tags.iterator(), dpm);
				dpm.setCanModify(false);
				editableFields = dpm;
		    }
		    return editableFields;
		}
	
		private PopModel resetEditableFields() {
		    if (editableFields != null) {
				Collection tags = varflds.getInstance()
				    .getEntries(sRectype);
				DefaultPopModel dpm = (DefaultPopModel)editableFields;
				// The model is unlocked only while it is emptied and refilled, then locked again,
				// so holders of the reference see the new contents.
				dpm.setCanModify(true);
				dpm.removeAll();
				addEditableFieldEntries(tags.iterator(), dpm);
				dpm.setCanModify(false);
				editableFields = dpm;
		    }
		    return editableFields;
		}
	
		public boolean isDupCheck() {
			// True when any dup_check line was received for the type, whatever fields it names.
			return dupCheck != null;
		}
	
		public boolean isDupCheck(FieldSpec.Var spec) {
			return dupCheck != null && dupCheck.contains(spec);
		}

		public String toString() {
	
		    return ("Entry [sRectype=" + sRectype +
			    ", fixString=" + fixString +
			    ", varString=" + varString +
			    ", mixString=" + mixString +
			    ", dispCodeFix=" + dispCodeFix +
			    ", dispCodeVar=" + dispCodeVar +
			    ", managerView=" + managerView +
			    ", managerEdit=" + managerEdit +
			    ", dupCheck=" + dupCheck +
			    ", editableFields=" + editableFields +
			    "]");
		}
	
    }	// end class Entry

    /**
     * Holds manager-only matchers: "normal" matchers as a set of tags
     * below 128, "MARC-type" matchers in a list
     */
    private static class VarMatcherSet {
		private BitSet tagSet;
		private List marcMatchers;
		
		public VarMatcherSet() {
		    tagSet = new BitSet(128);
		}
		
		/**
		 * MARC matchers are kept whole; for others only tags below 128 are stored in the bit set,
		 * and higher tags are dropped.
		 */
		private void add(FieldSpec.Var.Matcher matcher) {
		    if (matcher.isMARC()) {
				if (marcMatchers == null) {
				    marcMatchers = new ArrayList();
				}
				marcMatchers.add(matcher);
		    } else {
				// ignore tags that aren't in the range of the bitset
		    	charset tags = matcher.tags();
		    	for (charset.Iterator i = tags.iterator(); i.hasNext();) {
		    		char tag = i.next();
		    		if (tag < 128) {
		    			tagSet.set(tag);
		    		}
		    	}
		    }
		}
		
		private boolean contains(FieldSpec.Var spec) {
		    char tag = spec.getTag();
		    // The tag bit is tested first; MARC matchers are tried only for MARC specs.
		    if (tag < 128 && tagSet.get(tag)) {
		    	return true;
		    }
		    if (marcMatchers != null && spec.isMARC()) {
		    	int cnt = marcMatchers.size();	
		    	for (int i = 0; i < cnt; ++i) {
		    		FieldSpec.Var.Matcher matcher = (FieldSpec.Var.Matcher) marcMatchers.get(i);
		    		if (matcher.matches(spec)) {
		    			return true;
		    		}
				}
		    }
		    return false;
		}
		
		public String toString() {
			return ("VarMatcherSet [tagSet=" + tagSet +
				", marcMatchers=" + marcMatchers +
				"]");
		}
		
    }	// end class VarMatcherSet

    
    public String toString() {
	
	return ("editoptions [m_context=" + m_context +
		", m_ValidRectypes=" + m_ValidRectypes +
		", m_MaximumRecs=" + m_MaximumRecs +
		", m_RecsCanMarc=" + m_RecsCanMarc +
		", m_Entries=" + m_Entries +
		", m_ClientVarStrings=" + m_ClientVarStrings +
		", m_ClientDispCodeVars=" + m_ClientDispCodeVars +
		", isManager=" + isManager +
		"]");
    }

}
