package com.taltalix.record;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.SystemType;
import com.taltalix.resources.AbstractRecordTypeResource;
import com.taltalix.resources.StringsResource;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * A type of record: bibliographic, order, checkin, etc.  The predefined types
 * are defined once as constants.
 * <p>
 * Includes display labels to be used in GUI elements.
 * <p>
 * Registered instances of this class are <NOBR><B><I>interned</I></B></NOBR>, as through
 * a provider (<CODE>getRecordType(&nbsp;)</CODE>).  This ensures that only one
 * registered instance of this class exists per type ID.  The interning process also MUST
 * have knowledge of all standard types at the get-go.
 */
public class RecordType
	implements AbstractRecordTypeResource.MutableInfo, Serializable {
	
	//
	// variables
	//
	
	/** The abstract (non-GUI, recommended not localizable) label of this record type. */
	private String m_sIdentifier;
	
	/** The field tag of this record type; zero if the type has no field tag. */
	private char m_cTag;
	
	/** Flag that indicates this is a standard type. */
	private boolean m_bStandard;
	
	/** The text found in resource bundles for this type's display, could be null; has not been translated. */
	private String m_sRawDisplay;
	
	/** The translated text displayed in GUI elements for this type's name; computed on first use. */
	private String m_sDisplay;
	
	/** The text found in resource bundles for this type's title display, could be null; has not been translated. */
	private String m_sRawTitleDisplay;

	/** The translated text displayed in GUI elements for this type's title; computed on first use. */
	private String m_sTitleDisplay;
	
	/**
	 * The field tags of fields in records of this type that are used for authorizations.
	 * Could be empty, and order is insignificant.
	 * <p>
	 * SHARED!!
	 */
	private int[] m_iaAuthorizations;
	
	
	//
	// initialization
	//
	
	/**
	 * Init.  The identifier is stored in lower case.
	 */
	private RecordType(String sIdentifier, char cTag, String sDisplay, boolean bStandard, int[] authorizations) {
		// Lower-casing here pairs with the lower-casing in getRecordType(String), so lookups
		// ignore case. For example, "B" finds BIB.
		m_sIdentifier = sIdentifier.toLowerCase();
		m_cTag = cTag;
		// The title and the name both start from the same raw text. Each one can be replaced
		// separately through its setter.
		m_sRawTitleDisplay = sDisplay;
		m_sRawDisplay = sDisplay;
		m_bStandard = bStandard;
		// The array is kept as given, not copied, so every holder of it shares it (see "SHARED!!"
		// above). The constants never hand the same array to two types.
		m_iaAuthorizations = authorizations;
	}
	
	/**
	 * Define & return a new, non-standard dynamic record type.  The new instance is
	 * registered only if no type with this identifier is registered yet; it is
	 * returned in either case.
	 */
	public static RecordType defineType(String sIdentifier, char cTag, String sDisplay) {		
		// A new instance is always built. If the identifier is already registered, the caller gets
		// an unregistered instance that is not == to what getRecordType returns.
		RecordType rectype = new RecordType(sIdentifier, cTag, sDisplay, false, new int[0]);
		if (!m_mAllTypes.containsKey(rectype.getIdentifier())) {
			m_mAllTypes.put(rectype.getIdentifier(), rectype);
		}
		return rectype;
	}
	
	
	//
	// utils
	//
	
	/**
	 * Exception thrown on bad record ID.
	 */
	static public class UnknownRecordType extends RuntimeException {
		public UnknownRecordType(String sMessage) {
			super(sMessage);
		}
	}
	
	/**
	 * Return an interned instance of the record type with the given identifier.
	 * @throws UnknownRecordType If the identifier is not known.
	 */
	public static RecordType getRecordType(String sRectype) {
		
		// get, and if none throw exception
		RecordType type = (RecordType) m_mAllTypes.get(sRectype.toLowerCase());
		if (type != null) {
			return type;
		} else {
			// The message quotes the identifier as passed, before lower-casing.
			throw new UnknownRecordType("'" + sRectype + "'");
		}
	}
	
	/**
	 * Return all the <CODE>RecordType</CODE>s that are defined as standard records.
	 */
	public static Collection getStandardTypes() {
		Collection standardTypes = new Vector();
		// Only the predefined constants are scanned, so a dynamically defined type is never
		// returned here, even after setStandard(true).
		for (int i = 0; i < ALL_TYPES.length; i++) {
			RecordType rectype = ALL_TYPES[i];
			if (rectype.isStandard()) {
				standardTypes.add(rectype);
			}
		}
		return Collections.unmodifiableCollection(standardTypes);
	}
	
	/**
	 * Return all the browsable <CODE>RecordType</CODE>s.
	 */	
	public static Collection getBrowsableTypesCollection() {
		Collection browseTypes = new Vector();
		// getBrowsableTypes() builds a fresh array on every call, so the result is in the fixed
		// order of that array.
		for (int i = 0; i < getBrowsableTypes().length; i++) {
			RecordType rectype = getBrowsableTypes()[i];
			browseTypes.add(rectype);
		}
		return Collections.unmodifiableCollection(browseTypes);
	}	
	
	public static RecordType[] getBrowsableTypes() {
		// A new array is built per call, so callers may change it without affecting anyone else.
		return new RecordType[] {
			BIB, ORDER, CHECKIN, AUTHORITY, ITEM, PATRON, COURSE, ERM, LICENSE, ROUTING, 
			VENDOR, INVOICE, CONTACT, COMMUNITY, COLLECTION, DIGITEM, MEMBER, PROGRAM, 
			SECTION, VOLUME 
		};
	}
	
	public static RecordType[] getVerifiableTypes() {
		return new RecordType[] {
			BIB, ORDER, CHECKIN, AUTHORITY, ITEM, PATRON, COURSE, ERM, LICENSE, ROUTING,
			COMMUNITY, COLLECTION, DIGITEM, MEMBER, PROGRAM, SECTION
		};
	}
	
	
	/**
	 * Given any <CODE>RecordType</CODE> (probably corresponding to a member
	 * record), returns the corresponding <CODE>RecordType</CODE> that is
	 * used in browse requests.  (Mostly relevant for ERM records.)
	 */
	public static RecordType getBrowsableType(RecordType rectype) {
		
		// handle first time
		if (m_mBrowsableTypes.isEmpty()) {
			// The map is filled only on the first call, when it is still empty. After that its
			// contents never change.
			RecordType[] browsableTypes = getBrowsableTypes();
			for (int i = 0; i < browsableTypes.length; i++) {
				m_mBrowsableTypes.put(browsableTypes[i], browsableTypes[i]);
			}
			// These member types map to the type used in browse requests. Any type not listed here
			// or in getBrowsableTypes() gives null.
			m_mBrowsableTypes.put(HOLD, ITEM);
			m_mBrowsableTypes.put(ERM_HOLDING, CHECKIN);
			m_mBrowsableTypes.put(ERM_ORDER, ORDER);
		}
		
		// The map is keyed by instance, so only the interned constants match.
		return (RecordType)m_mBrowsableTypes.get(rectype);
	}
	
	/**
	 * Return all <CODE>RecordType</CODE>s defined.  Not <CODE>null</CODE> or
	 * empty.  Note that this could be a wide set of all standard types <I>plus</I>
	 * any dynamically defined types.
	 */
	public static Collection getAllTypes() {
		// This is a read-only view of the live map, so dynamically defined types show up in it.
		// Outside CONTENT_PRO, "u" is bound to ROUTING, so ROUTING appears twice and COMMUNITY not
		// at all.
		return Collections.unmodifiableCollection(m_mAllTypes.values());
	}
	
	/**
	 * @param rectype Can be null; only a non-null, true <CODE>RecordType.isStandard</CODE>
	 * 	makes it standard.
	 */
	public static boolean isStandard(RecordType rectype) {
		return rectype != null && rectype.isStandard();
	}
	
	/**
	 * @param rectype Can be null; only a non-null NDX type makes it NDX.
	 */
	public static boolean isNDX(RecordType rectype) {
		// VENDOR counts as NDX only while it is non-standard. It starts that way but setStandard
		// can change it. Matching is by identity, so it relies on readResolve to keep instances
		// interned.
		return 
			rectype != null && 
			(rectype == FUND || rectype == ROUTING || (rectype == VENDOR && !rectype.isStandard())
				|| rectype == OLD_FUND);
	}
	
	/**
	 * @param rectype Can be null; only a Symposia type makes it Symposia.
	 */
	public static boolean isSymposia(RecordType rectype) {
		// A null argument gives false, since none of the constants is null.
		return 
			rectype == COMMUNITY ||
			rectype == COLLECTION ||
			rectype == DIGITEM ||
			rectype == MEMBER;
	}
	

	/**
	 * Return all the standard record (FixFields) type tags, preceded by '!'.
	 * Types without a field tag are not included.
	 */
	public static String getFixFieldTags() {
		StringBuffer buf = new StringBuffer();
		// The leading '!' is the same marker that getRecordType(FieldSpec.Var) reads as
		// RecordType.ALL.
		buf.append('!');
		RecordType rectype = null;
		// The order follows the Hashtable's iteration order, not ALL_TYPES. A tag shared by
		// several types is appended once per type. For example, VENDOR and OLD_VENDOR both add
		// '+'.
		for (Iterator i = m_mAllTypes.values().iterator(); i.hasNext(); ) {
			rectype = (RecordType)i.next();
			if (rectype.getTag() > 0) 	// types without a field tag have a zero tag
				buf.append(rectype.getTag());		
		}
		return buf.toString();
	}
	
	/**
	 * Is this var-length field relevant to records of the given type?
	 * Applies to 'fuzzy' field defs. which when parsed have no RecordType to associate w/.
	 * <p> 
	 * If false, the field is not definitely relevant; hence this method may return false if the field 
	 * is relevant to some set of types not including the given type.
	 *
	 * @param spec The field spec to check.
	 * @return Whether the 'var' field specified is of the given record type.
	 */
	public static boolean isFixVarField(FieldSpec.Var spec, RecordType rectype) {
		RecordType type = getRecordType(spec);
		// ALL matches every rectype. A tag that matches no type gives null and so false.
		return (type != null && (type == RecordType.ALL || type == rectype));
	}
	
	/**
	 * Return the record type (tag) of a var-length field.
	 *
	 * @param spec The field spec to check.
	 * @return The type of record the specified field is related to; null if none; <BIG>RecordType.ALL</BIG>
	 * 	if applies to all types.
	 */
	public static RecordType getRecordType(FieldSpec.Var spec) {
		
		char cTag = spec.getTag(); 
		
		// get type whose ID is the tag
		if (cTag == '!') {
			// '!' means the field applies to every record type. No type has '!' as its own tag.
			return RecordType.ALL;
		} else {
			RecordType rectype = null;
			for (Iterator i = m_mAllTypes.values().iterator(); i.hasNext(); ) {
				rectype = (RecordType)i.next();
				// Several types share a tag (BIB and COMMUNITY both use '"'). The first one
				// reached in the map's iteration order wins.
				if (rectype.getTag() == cTag) return rectype;
			}
		}
		
		return null;
	}
	
	
	//
	// accessors - basic
	//
	
	/** The lower-case label of this record type.  Never <CODE>null</CODE>. */
	public String getIdentifier() {return m_sIdentifier;}
	
	/**
	 * The field tags of fields in records of this type that are used for authorizations.
	 * Could be empty, and order is insignificant, thus it does not need to be sorted.
	 * <p>
	 * SHARED!!
	 */
	public int[] getAuthorizations() {return m_iaAuthorizations;}
	

	//
	// standard extensions
	//
	
	/**
	 * The type's identifier.
	 */
	public String toString() {
		return getIdentifier();
	}
	
	/**
	 * The full info.
	 */
	public String toString_debug() {
		StringBuffer buf = new StringBuffer();
		buf.append("RecordType['"); buf.append(getIdentifier());
		buf.append("',"); buf.append(getTag());
		buf.append(","); buf.append(getDisplay());
		buf.append("]");
		return buf.toString();
	}
	

	//
	// AbstractRecordTypeResource impl
	//

    /** Implements <CODE>AbstractRecordTypeResource.MutableInfo</CODE>. */
	public char getTag() {return m_cTag;}

    /** Implements <CODE>AbstractRecordTypeResource.MutableInfo</CODE>. */
	public boolean isStandard() {return m_bStandard;}

    /** Implements <CODE>AbstractRecordTypeResource.MutableInfo</CODE>. */
	public String getDisplay() {
		// The translation is cached after the first non-null result. A null result is retried on
		// every call.
		if (m_sDisplay == null) {
			// This needs a registered application context at the time of the first call, not at
			// construction.
			m_sDisplay = StringsResource.Utils.translate(ApplicationContext.Registry.lookup(), m_sRawDisplay);
		}
		return m_sDisplay;
	}
	
    /** Implements <CODE>AbstractRecordTypeResource.MutableInfo</CODE>. */
	public String getRawDisplay() {return m_sRawDisplay;}

    /** Implements <CODE>AbstractRecordTypeResource.MutableInfo</CODE>. */
	public String getTitleDisplay() {
		if (m_sTitleDisplay == null) {
			// Same caching as getDisplay, but with the separate title text.
			m_sTitleDisplay = StringsResource.Utils.translate(ApplicationContext.Registry.lookup(), m_sRawTitleDisplay);
		}
		return m_sTitleDisplay;
	}
	
    /** Implements <CODE>AbstractRecordTypeResource.MutableInfo</CODE>. */
	public String getRawTitleDisplay() {return m_sRawTitleDisplay;}
	

	/**
     * Implements <CODE>AbstractRecordTypeResource.MutableInfo</CODE>.
     */	
	public void setTag(char tag) {
		m_cTag = tag;
	}

    /**
     * Implements <CODE>AbstractRecordTypeResource.MutableInfo</CODE>.
     */	
	public void setStandard(boolean standard) {
		m_bStandard = standard;
	}

    /**
     * Implements <CODE>AbstractRecordTypeResource.MutableInfo</CODE>.
     */	
	public void setRawDisplay(String display) {
		m_sRawDisplay = display;
	}

    /**
     * Implements <CODE>AbstractRecordTypeResource.MutableInfo</CODE>.
     */	
	public void setRawTitleDisplay(String display) {
		m_sRawTitleDisplay = display;
	}
	

	//
	// serialization
	//

	/**
	 * Resolves back to the registered instance with the same identifier, or to
	 * this instance if the identifier is not known.
	 */
	private Object readResolve() throws ObjectStreamException {
		try {
			// Returning the registered instance keeps == comparisons valid after deserialization.
			// The constants are compared by identity throughout this class.
			return RecordType.getRecordType(this.getIdentifier());
		} catch (RecordType.UnknownRecordType e) {
			// A dynamically defined type that is unknown in this JVM stays a separate,
			// unregistered copy.
			return this;
		}
	}


	//
	// master standard ("interned") types
	//
    
	/** The single bibliographic record <CODE>RecordType</CODE>. */ 
	final public static RecordType BIB = new RecordType("b", '"', "Bibliographic", true, 
		new int[] {101, 104, 109, 102, 191});
										 	
    /** The single order record <CODE>RecordType</CODE>. */ 
	final public static RecordType ORDER = new RecordType("o", '#', "Order", true, 
		new int[] {131, 134, 132, 191});
										  	
    /** The single checkin record <CODE>RecordType</CODE>. */ 
	final public static RecordType CHECKIN =  new RecordType("c", '$', "Checkin_SER", true, 
		new int[] {141, 144, 142});
										   	
    /** The single authority record <CODE>RecordType</CODE>. */ 
	final public static RecordType AUTHORITY =  new RecordType("a", '%', "Authority", true, 
		new int[] {111, 114, 112});
										   	
    /** The single item record <CODE>RecordType</CODE>. */ 
	final public static RecordType ITEM =  new RecordType("i", '&', "Item", true, 
		new int[] {121, 124, 122});
										   	
    /** The single patron record <CODE>RecordType</CODE>. */ 
	final public static RecordType PATRON =  new RecordType("p", '\'', "Patron", true, 
		new int[] {161, 164, 162});
											   	 
    /** The single course record <CODE>RecordType</CODE>. */ 
	final public static RecordType COURSE =  new RecordType("r", '(', "Course", true, 
		new int[] {171, 174, 172});
											   	 
    /** The single library fund record <CODE>RecordType</CODE>. */ 
	final public static RecordType FUND =  new RecordType("fund", '\0', "Fund", false, new int[0]);
	
    /** The single old library fund record <CODE>RecordType</CODE>. */ 
	final public static RecordType OLD_FUND =  new RecordType("oldfund", '\0', "Fund (old)", false, new int[0]);

    /** The strange ILL type. */ 
	final public static RecordType ILL =  new RecordType("ill", '\0', "ILL", false,
	  new int[0]);
											   	 
    /** The single routing record <CODE>RecordType</CODE>. */ 
	final public static RecordType ROUTING =  new RecordType("rout", '\0', "Routing", false, new int[0]);
											   	 
    /** The single invoice type. */ 
	final public static RecordType INVOICE =  new RecordType("n", ')', "Invoice", true, new int[] {});
											   	 
    /** The single vendor type. */ 
	final public static RecordType VENDOR =  new RecordType("v", '+', "Vendor", false, 
		new int[] {411, 414, 412});
											   	 
    /** The single old vendor "type". */ 
	final public static RecordType OLD_VENDOR =  new RecordType("vend", '+', "Vendor (old)", false, new int[0]);
											   	 
    /** The single ERM Record (resource) type. */ 
	final public static RecordType ERM =  new RecordType("e", '@', "Resource", true,
						new int[] {211, 214, 212});

    /** The single ERM Record (license) type. */ 
	final public static RecordType LICENSE =  new RecordType("l", ':', "License", true, 
		new int[] {221, 224, 222});

	/** The single ERM Record (contact) type. */ 
	final public static RecordType CONTACT =  new RecordType("t", ';', "Contact", true, 
		new int[] {231, 234, 232});            

    /** The single volume record <CODE>RecordType</CODE>. */ 
	final public static RecordType VOLUME =  new RecordType("j", ',', "Volume", true,
		new int[] {781, 784, 782});                        

	/** The single Community record <CODE>RecordType</CODE>. */ 
	final public static RecordType COMMUNITY =  new RecordType("u", '"', "Community", true, 
		new int[] {});											   	 

	/** The single Collection record <CODE>RecordType</CODE>. */ 
	final public static RecordType COLLECTION =  new RecordType("k", '@', "Collection", true,
		new int[] {});				

	/** The single Digital Item record <CODE>RecordType</CODE>. */ 
	final public static RecordType DIGITEM =  new RecordType("d", ']', "Digital Item", true,
		new int[] {});				

	/** The single member record <CODE>RecordType</CODE>. */ 
	final public static RecordType MEMBER =  new RecordType("m", '\'', "Member", true, 
		new int[] {});				

	/** The single Program record <CODE>RecordType</CODE>. */ 
	final public static RecordType PROGRAM =  new RecordType("g", '<', "Program", true,
		new int[] {});	

	/** The single Section record <CODE>RecordType</CODE>. */ 
	final public static RecordType SECTION =  new RecordType("s", '>', "Section", true,
		new int[] {});											   	 

    /** The strange Hold Record (local) type. */ 
	final public static RecordType HOLD =  new RecordType("h", '\0', "Hold", false, new int[0]);

	/** The ERM Hold Record (remote), aka related holdings. */ 
	final public static RecordType ERM_HOLDING =  new RecordType("h", '\0', "Holding", false, 
			new int[] {141, 144, 142});

	/** The ERM Order relationship (remote), aka related orders. */ 
	final public static RecordType ERM_ORDER =  new RecordType("rel_order", '\0', "Related Orders", false, 
			new int[] {131, 134, 132});
	
	/** The strange pseudo-raw-text-record type. */ 
	final public static RecordType XML =  new RecordType("x", '\0', "XML", false, new int[0]);
	
	/** A type that indicates something applies to all record types. */ 
	final public static RecordType ALL =  new RecordType("all", '\0', "All", false, new int[0]);

	/** The complete set of predefined record types. Never <CODE>null</CODE>. */
	final public static RecordType[] ALL_TYPES = {
		BIB, ORDER, CHECKIN, AUTHORITY, ITEM, PATRON, COURSE, FUND, OLD_FUND, ILL, ROUTING, 
		INVOICE, VENDOR, OLD_VENDOR, ERM, LICENSE, ERM_HOLDING, HOLD, ERM_ORDER, CONTACT, VOLUME,
		COMMUNITY, COLLECTION, DIGITEM, MEMBER, PROGRAM, SECTION, XML, ALL
	};
	
	/** The master map of all known types.  (Mutable.) */ 
	static private Map m_mAllTypes = new Hashtable(32);
	
	/** Map of all browsable types.  (Mutable.) */ 
	static private Map m_mBrowsableTypes = new Hashtable(32);
	
	/** Must run after the type constants above are initialized. */
	static {	
		// The map is declared after the constants, so it is filled only here. A later entry with
		// the same identifier replaces an earlier one, so HOLD, listed after ERM_HOLDING, keeps "h".
		for (int i = 0; i < ALL_TYPES.length; i++) m_mAllTypes.put(ALL_TYPES[i].getIdentifier(), ALL_TYPES[i]);
		
		// outside CONTENT_PRO systems, the identifier "u" maps to routing
		ApplicationContext context = ApplicationContext.Registry.lookup();
		// With no application context, or on CONTENT_PRO, "u" stays bound to COMMUNITY.
		if (context != null && context.getSystemType() != SystemType.CONTENT_PRO) {
			// This runs after the loop so that it replaces the COMMUNITY entry for "u".
			m_mAllTypes.put("u", ROUTING);
		}
	}
	
	
	//
	// testing
	//

	/**
	 * Test case.
	 */
	public static void main(String[] args) {
		// The labels are the server's strings: the central server comes from the arguments.
		com.taltalix.mildebug.iiistart(args);
		System.out.println("All types:");
		Collection c = RecordType.getAllTypes();
		Iterator i = c.iterator();
		while (i.hasNext()) System.out.println("\t" + i.next());
		
		System.out.println("\nType for 'b' is: " + RecordType.getRecordType("b"));
		// "rout" resolves because ROUTING is registered from ALL_TYPES.
		System.out.println("\nType for 'rout' is: " + RecordType.getRecordType("rout"));
		System.out.println("\nLabel for 'b' is: " + RecordType.BIB.getDisplay());
        // VENDOR is defined non-standard, so this prints false unless setStandard changed it.
        System.out.println("\nVendor is standard: " + RecordType.VENDOR.isStandard());
	}
}
