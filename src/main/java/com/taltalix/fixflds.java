/*
 * Holds the fix-field definitions as one lazily created instance, loaded through the resource
 * manager and indexed two ways: by fixnum string and by one-character tag. Loading fills both maps
 * through FieldsResourceFactory with Entry objects made by EntryCreator, and ends the process if
 * loading fails. The static helpers each fetch an entry through getInstance and map it to a name,
 * offset, validity, tag, type, division, data-type code or field length, returning a fixed default
 * when the fixnum is unknown. The per-record-type methods walk all entries in map order and build
 * comma-separated fixnum lists.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.record.RecordType;
import com.taltalix.resources.FieldsResource;
import com.taltalix.resources.FieldsResourceFactory;
import com.taltalix.resources.FixInfoImpl;
import com.taltalix.resources.Resource;
import com.taltalix.resources.ResourceManager;
import com.taltalix.text.FieldUtils;
import com.taltalix.util.OrderedMap;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * This class provides an in-memory definition model of the fixflds
 * resource.  If the fixflds resource can not be loaded on the client
 * side, a fatal error is reported and the client exits, since the client
 * depends on the fixflds.
 */
public class fixflds implements Resource {
    /**
     * Data-type codes produced by getDataType and getNDXDataType; getDataType falls back to
     * DATATYPE_TEXT for any type character it does not map.
     */
    public static final int DATATYPE_TEXT = 0;
    public static final int DATATYPE_BRANCH = 1;
    public static final int DATATYPE_VENDOR = 2;
    public static final int DATATYPE_FUND = 3;
    public static final int DATATYPE_LANG = 4;
    public static final int DATATYPE_CNTRY = 5;
    public static final int DATATYPE_ROUT = 6;
    public static final int DATATYPE_FIRM = 7;
    public static final int DATATYPE_AMOUNT = 8;
    public static final int DATATYPE_LANGPREF = 9;
    public static final int DATATYPE_CONTACT = 10;
    public static final int DATATYPE_FIXCODE = 11;
    public static final int DATATYPE_DATE = 12;
    public static final int DATATYPE_BYTELABEL = 13;
    public static final int DATATYPE_DATETIME = 14;
    public static final int DATATYPE_NEW_VENDOR = 15;
    public static final int DATATYPE_NEW_FUND = 16;

    /**
     * Handed to ResourceManager.load in getInstance; its download method is where a fresh instance
     * gets constructed.
     */
    public static Resource.Proxy PROXY = new FixfldsProxy();

    /**
     * Upper bound on validity for 'b' and 'i' fields to count as byte labels, shared by
     * getDataType and getLength so both agree; for example validity 3 qualifies and 4 does not.
     */
    private static final int MAX_BYTELABEL_FIELDS = 3;

    /**
     * Set by getInstance under the class lock; every static helper reaches the definitions through
     * it.
     */
    private static fixflds m_instance;
    /**
     * Fixnum string to Entry; the iteration order of this map decides the order of fixnums in
     * getFixnums and getFixDisplay.
     */
    private Map m_entries;
    /**
     * One-character tag string to a List of entries carrying that tag, read by getEntries and
     * extended by addFixfld.
     */
    private Map m_tagEntries;

    /**
     * Private so instances come from the proxy's download; both maps are loaded before the
     * constructor returns.
     */
    private fixflds() {
        loadFixflds();
    }

    /**
     * Synchronized so concurrent first calls trigger a single load; later calls return the stored
     * instance. The result of load is cast, so the resource manager must hand back a fixflds.
     */
    public static synchronized fixflds getInstance() {
        if (m_instance == null) {
            m_instance = (fixflds) ResourceManager.getInstance().load(PROXY);
        }
        return m_instance;
    }

    /**
     * Names the resource and its local file: logical name fixflds, local name fixflds.ser.
     */
    private static class FixfldsProxy extends Resource.Proxy {
        public String getLogicalName() {
            return "fixflds";
        }

        public String getLocalName() {
            return getLogicalName()+".ser";
        }

        public Resource download() {
            return new fixflds();
        }
    }

    /**
     * Loads the fixflds resource data.
     *
     * In the case of failure to load the fixflds file a fatal error is
     * reported and System.exit(0) is used to force the client to exit.
     */
    private void loadFixflds() {
        // Both maps are rebuilt from scratch on each load; the numbers are only initial
        // capacities.
        m_entries = new OrderedMap(101);
        m_tagEntries = new Hashtable(13);
        AppContext appContext = AppContext.getAppContext();
        // The loader fills m_entries and m_tagEntries in place, using EntryCreator to make each
        // definition; a false return is treated as unrecoverable.
        boolean success =
        FieldsResourceFactory.loadFixInfo(appContext, m_entries, m_tagEntries,
                                          new EntryCreator());
        if (!success) {
            iiilog.sysprint("fixflds loading failed after two retries");
            milstring ms = milstring.getInstance();
            String[] messages = {
                ms.getString("Fixflds did not load."),
                ms.getString("The client must be restarted.")
            };
            // The localized messages are shown before exiting, because the client cannot run
            // without these definitions.
            iiiutils.fatalError(messages);
            System.exit(0);
        }
    }

    public boolean allowsCaching() {
        return true;
    }

    public Entry getEntry(FieldSpec.Fix fixSpec) {
        // Converts the numeric fixnum to its string form with FieldUtils.getFixnumStr so it
        // matches the keys of m_entries.
        return getEntry(FieldUtils.getFixnumStr(fixSpec.getFixnum()));
    }

    public Entry getEntry(String fixnum) {
        Entry entry = (Entry) m_entries.get(fixnum);
        // Misses are printed only for keys under four characters: an unknown "99" prints UNKNOWN,
        // while an unknown "1234" is silent. Either way the caller receives null.
        if (entry == null && fixnum.length() < 4) 
        {
            System.out.println("fixflds.getEntry('" + fixnum + "'): UNKNOWN");
        }
        return entry;
    }

    /**
     * Returns a list of FixInfo instances corresponding to the given tag.
     *
     * @param tag the proprietary fixfield tag to retrieve info for
     * @return an immutable list of FixInfo objects; null if unknown
     */
    public List getEntries(char tag) {
        // The tag becomes the same one-character string key that addFixfld uses; the returned
        // wrapper lets callers read the stored list but not change it.
        List l = (List)m_tagEntries.get(String.valueOf(tag).intern());
        return (l != null) ? Collections.unmodifiableList(l) : null;
    }

    /**
     * The static lookups share one pattern: fetch the entry through the singleton and return a
     * default for an unknown fixnum, here "UNKNOWN"; offset gives -1, validity and division give
     * 0, and tag and type give the char 0.
     */
    public static String getName(String fixnum) {
        Entry entry = fixflds.getInstance().getEntry(fixnum);
        return (entry != null) ? entry.getName() : "UNKNOWN";
    }

    public static int getOffset(String fixnum) {
        Entry entry = fixflds.getInstance().getEntry(fixnum);
        return (entry != null) ? entry.getOffset() : -1;
    }

    public static int getValidity(String fixnum) {
        Entry entry = fixflds.getInstance().getEntry(fixnum);
        return (entry != null) ? entry.getValidity() : 0;
    }

    public static char getTag(String fixnum) {
        Entry entry = fixflds.getInstance().getEntry(fixnum);
        return (entry != null) ? entry.getTag() : 0;
    }

    public static char getType(String fixnum) {
        Entry entry = fixflds.getInstance().getEntry(fixnum);
        return (entry != null) ? entry.getType() : 0;
    }

    public static int getDivision(String fixnum) {
        Entry entry = fixflds.getInstance().getEntry(fixnum);
        return (entry != null) ? entry.getDivision() : 0;
    }

    /**
     * Unknown fixnums report false because getDivision returns 0 for them.
     */
    public static boolean isDivisionSet(String fixnum) {
        return (fixflds.getDivision(fixnum) != 0);
    }

    public static int getDataType(String fixnum) {
        int validity;

        // Picks a DATATYPE_ code from the type character, sometimes refined by validity. Unknown
        // fixnums have type 0 and end as DATATYPE_TEXT.
        switch (fixflds.getType(fixnum)) {
            case 'e':
            case '$':
                return DATATYPE_AMOUNT;

            case 'j':
                // A 'j' field is a byte label for any positive validity, with no upper bound;
                // otherwise it drops into the 'b'/'i' test, which fails again and gives text. So
                // 'j' with validity 5 gives DATATYPE_BYTELABEL, while 'b' with validity 5 gives
                // DATATYPE_TEXT.
                if ((validity = fixflds.getValidity(fixnum)) > 0) {
                    return DATATYPE_BYTELABEL;
                }
                // falls through to the byte label range check
            case 'b':
            case 'i':
                // 'b' and 'i' are byte labels only for validity 1 to MAX_BYTELABEL_FIELDS.
                if (((validity = fixflds.getValidity(fixnum)) > 0) &&
                    (validity <= MAX_BYTELABEL_FIELDS)) {
                    return DATATYPE_BYTELABEL;
                }
                break;

            case 's':
            case 'c':
                return DATATYPE_FIXCODE;

            case 't':
            case 'd':
                return DATATYPE_DATE;

            case 'h':
                return DATATYPE_DATETIME;

            case 'l':
            case 'm':
            case 'n':
                // Types 'l', 'm' and 'n' take their data type from the validity number instead.
                return getNDXDataType(fixnum);
        }
        return DATATYPE_TEXT;
    }

    private static int getNDXDataType(String fixnum) {
        // Validity 4, 13 and 14 all mean language; 8, 11, 12 and any other unlisted value fall to
        // text.
        switch (fixflds.getValidity(fixnum)) {
            case 1:
                return DATATYPE_BRANCH;

            case 2:
                return DATATYPE_FUND;

            case 3:
                return DATATYPE_VENDOR;

            case 4:
            case 13:
            case 14:
                return DATATYPE_LANG;

            case 5:
                return DATATYPE_CNTRY;

            case 6:
                return DATATYPE_ROUT;

            case 7:
                return DATATYPE_FIRM;

            case 9:
                return DATATYPE_LANGPREF;

            case 10:
                return DATATYPE_CONTACT;

            default:
                return DATATYPE_TEXT;
        }
    }

    /**
     * Unknown fixnums give length 0, unlike the 1 that getLength(Entry) returns for unlisted
     * types.
     */
    public static int getLength(String fixnum) {
        Entry entry = fixflds.getInstance().getEntry(fixnum);
        return (entry != null) ? getLength(entry) : 0;
    }

    public static int getLength(Entry entry) {
        // NDX entries carry their own length and skip the type table. The entry must not be null.
        if (entry.isNDX()) {
            return entry.getNDXLength();
        }

        switch (entry.getType()) {
            case '#':
            case '.':
                return 4;

            case '$':
            case 'e':
                return 10;

            case 'b':
            case 'i':
                int validity;
                // Same byte-label range as getDataType: validity 1 to 3 gives 10, anything else 1.
                // A 'j' field is 2 here even when getDataType calls it a byte label.
                return ((validity = entry.getValidity()) > 0) &&
                       (validity <= MAX_BYTELABEL_FIELDS)
                     ? 10
                     : 1;

            case 'l':
                return 3;

            case 'j':
            case 'k':
            case 'y':
                return 2;

            case 'm':
            case 'n':
                return 5;

            default:
                return 1;
        }
    }

    /**
     * Only type 'm' fields may hold several codes.
     */
    public static boolean canBeMulti(Entry entry) {
        return entry.getType() == 'm';
    }

    public static boolean isCopies(Entry entry) {
        // When ApplicationContext.Utils.systemIsSymposia() is true, no field counts as a copies
        // field.
        if (ApplicationContext.Utils.systemIsSymposia()) {
            return false;
        }

        String sFixnum = entry.getNum();
        // These three fixnums are the ones getCopiesFixnumForMulti returns for bib, order and
        // check-in records.
        return sFixnum.equals("27") || sFixnum.equals("05") ||
               sFixnum.equals("38");
    }

    public static String getCopiesFixnumForMulti(String rectype) {
        return getCopiesFixnumForMulti(RecordType.getRecordType(rectype));
    }

    /**
     * Record types other than BIB, CHECKIN and ORDER have no copies fixnum and give null.
     */
    public static String getCopiesFixnumForMulti(RecordType rectype) {
        if (rectype == RecordType.BIB) {
            return "27";
        }
        else if (rectype == RecordType.CHECKIN) {
            return "38";
        }
        else if (rectype == RecordType.ORDER) {
            return "05";
        }

        return null;
    }

    public String getFixnums(String rectype) {
        return getFixnums(RecordType.getRecordType(rectype));
    }

    /**
     * Returns all the list of fixnum for fix-flds of the given recordtype.
     */
    public String getFixnums(RecordType rectype) {
        StringBuffer buf = new StringBuffer();
        Entry entry;
        char tag = rectype.getTag();
        // NDX entries are kept when validForType accepts the record type; other entries are kept
        // when their tag is '!' (any record type) or equals the record type's tag.
        for (Iterator iter = m_entries.values().iterator(); iter.hasNext();) {
            entry = (Entry) iter.next();
            if (entry.isNDX()) {
                if (!entry.validForType(rectype)) {
                    continue;
                }
            }
            else if (entry.getTag() != '!') {
                if (entry.getTag() != tag) {
                    continue;
                }
            }
            // Each kept fixnum is followed by a comma, and the last one is trimmed below; entries
            // 01, 02 and 27 give "01,02,27", and no match gives an empty string.
            buf.append(entry.getNum());
            buf.append(',');
        }

        if (buf.length() > 0) {
            // trim off final comma
            buf.setLength(buf.length()-1);
        }

        return buf.toString();
    }

    public static boolean canDisplay(String sFixnum) {
        Entry entry = fixflds.getInstance().getEntry(sFixnum);
        // Displayable means an NDX entry or one with a non-zero division; unknown fixnums are not
        // displayable.
        return (entry != null) && (entry.isNDX() ||
                                   entry.getDivision() != 0);
    }

    public String getFixDisplay(String rectype) {
        return getFixDisplay(RecordType.getRecordType(rectype));
    }

    public String getFixDisplay(RecordType rectype) {
        StringBuffer buf = new StringBuffer();
        Entry entry;
        char tag = rectype.getTag();

        for (Iterator iter = m_entries.values().iterator(); iter.hasNext(); ) {
            entry = (Entry)iter.next();
            // Same filter as getFixnums, plus two rules for non-NDX entries: a zero division hides
            // the field, and so does a varflds division starting with 'N' for that tag in this
            // record type.
            if (entry.isNDX()) {
                if (!entry.validForType(rectype)) {
                    continue;
                }
            }
            else if (entry.getTag() == '!' || entry.getTag() == tag) {
                if (entry.getDivision() == 0) {
                    continue;
                }
                // The lookup uses the entry's own tag, so '!' entries are checked under the "!"
                // key.
                String division = varflds.getDivision(rectype,
                                                      String.valueOf(entry.getTag()));
                // If its set to not display then don't add it to return buf
                if (division.charAt(0) == 'N') continue;
            }
            else {
                continue;
            }
            buf.append(entry.getNum());
            buf.append(',');
        }
        if (buf.length() > 0) {
            // trim off final comma
            buf.setLength(buf.length()-1);
        }
        return buf.toString();
    }

    /**
     * Adds the requested fix-fld.
     */
    public void addFixfld(String s) {
        // Added entries are always NDX. An existing entry with the same fixnum is replaced in
        // m_entries, but its tag list gains a second item instead of losing the old one.
        Entry entry = Entry.createNDXEntry(s);
        m_entries.put(entry.getNum(),entry);
        // Entries with tag 0 are reachable only by fixnum.
        if (entry.getTag() > 0) {
            String tag = String.valueOf(entry.getTag()).intern();
            List entries = (List)m_tagEntries.get(tag);
            if (entries == null) {
                // The list for a tag is created on first use.
                entries = new Vector(20);
                m_tagEntries.put(tag,entries);
            }
            entries.add(entry);
        }
    }

    /**
     * A fix-fld definition, created from the given string data.
     */
    public static class Entry extends FixInfoImpl {
        /**
         * The two factories differ only in the NDX flag passed to initialize along with the
         * definition string.
         */
        private static Entry createEntry(String s) {
            Entry entry = new Entry();
            entry.initialize(s, false);
            return entry;
        }

        private static Entry createNDXEntry(String s) {
            Entry entry = new Entry();
            entry.initialize(s, true);
            return entry;
        }
    }

    /**
     * Allocates new Entry instances.
     */
    public static class EntryCreator implements FieldsResourceFactory.FixInfoCreator {
        /**
         * Handed to FieldsResourceFactory.loadFixInfo in loadFixflds so that loaded definitions
         * are Entry objects, which the casts in getEntry rely on.
         */
        public FieldsResource.FixInfo createFixInfo(String s) {
            return Entry.createEntry(s);
        }
        public FieldsResource.FixInfo createFixNDXInfo(String s) {
            return Entry.createNDXEntry(s);
        }
    }
}
