/*
 * Keeps per-record-type tables of variable-field descriptors and answers lookups by record type
 * and tag. One instance is loaded through ResourceManager using PROXY, whose download() builds a
 * new one that fills its tables in the constructor via FieldsResourceFactory. The static helpers
 * such as getName and getLength all go through getInstance() and return fixed defaults when no
 * entry matches. Display tag sets are worked out lazily for each record type and cached, and
 * removeEntries clears a type's entries and its cached tags together.
 */
package com.taltalix;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.record.RecordType;
import com.taltalix.resources.FieldsResource;
import com.taltalix.resources.FieldsResourceFactory;
import com.taltalix.resources.Resource;
import com.taltalix.resources.ResourceManager;
import com.taltalix.resources.VarInfoImpl;
import com.taltalix.util.charset;

import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class varflds implements Resource {

  /**
   * Names the resource "varflds", with local name "varflds.ser", and is what getInstance hands to
   * ResourceManager.
   */
  public static Resource.Proxy PROXY = new VarfldsProxy();

  /**
   * Separator placed between the fields of the descriptor string that getZ39Entry builds.
   */
  private static String DELIMITER = "|";
  /**
   * Set by the first getInstance call, and later calls reuse it without loading again.
   */
  private static varflds m_instance;
  /**
   * Built lazily by getZ39Entry and shared by every lookup that falls back to it.
   */
  private static transient Entry Z39_ENTRY;

  private static class VarfldsProxy extends Resource.Proxy {
    public String getLogicalName() {
      return "varflds";
    }
    public String getLocalName() {
      return "varflds.ser";
    }
    /**
     * The new instance has all its entries loaded before download returns, because the constructor
     * calls loadVarflds.
     */
    public Resource download() {
      return new varflds();
    }
  }

  /**
   * Keyed by RecordType, and each value is a Map from tag string to Entry.
   */
  private Map m_entries;

  /**
   * Keyed by RecordType, and each value is the charset that getDisplayTags built for that type.
   */
  private Map m_displayTags;

  /**
   * Private, so instances come only from the proxy's download path.
   */
  private varflds() {
    m_displayTags = new Hashtable(11);
    loadVarflds();
  }

  public static varflds getInstance() {
    if (m_instance == null) {
      // ResourceManager supplies the object from PROXY, and the cast requires it to be this class.
      m_instance = (varflds)ResourceManager.getInstance().load(PROXY);
    }
    return m_instance;
  }

  private void loadVarflds() {
    m_entries = new Hashtable(11);
    AppContext appContext = AppContext.getAppContext();
    // EntryCreator makes the loader produce Entry objects for both plain and NDX descriptors.
    FieldsResourceFactory.loadVarInfo(appContext,
                                      m_entries,
                                      new EntryCreator());
  }

  public boolean allowsCaching() {
    return true;
  }

  public Entry getEntry(String rectype, String tag) {
    return getEntry(RecordType.getRecordType(rectype), tag);
  }

  public Entry getEntry(RecordType rectype, String tag) {
    // An unknown record type prints a line and yields null rather than throwing.
    Map map = (Map)m_entries.get(rectype);
    if (map == null) {
      System.out.println("varflds.getEntry(" + rectype + ",'" + tag + "'): UNKNOWN");
      return null;
    }
    Entry entry = (Entry)map.get(tag);
    // A tag starting with 'M' that has no entry of its own falls back to the shared Z39 entry. For
    // example, "M2" on a type without it returns getZ39Entry(), while an empty tag fails the
    // length test and returns null.
    if (entry == null
        && tag.length() > 0 
        && tag.charAt(0) == 'M') {
      entry = getZ39Entry();
    }
    return entry;
  }

  private static Entry getZ39Entry() {
    if (Z39_ENTRY == null) {
      // Builds one descriptor of eight fields joined by DELIMITER: a localized name, 'M', a blank,
      // 0, twelve 'Y', sixteen 'Y', 0, and a second localized string. It is then parsed through
      // Entry.createEntry as a non-NDX descriptor.
      StringBuffer buf = new StringBuffer();
      buf.append(milstring.getInstance().getString("Z39"));
      buf.append(DELIMITER);
      buf.append('M');
      buf.append(DELIMITER);
      buf.append(' ');
      buf.append(DELIMITER);
      buf.append(0);
      buf.append(DELIMITER);
      buf.append("YYYYYYYYYYYY");
      buf.append(DELIMITER);
      buf.append("YYYYYYYYYYYYYYYY");
      buf.append(DELIMITER);
      buf.append(0);
      buf.append(DELIMITER);
      buf.append(milstring.getInstance().getString("Z39.50"));
      Z39_ENTRY = Entry.createEntry(buf.toString());
    }
    return Z39_ENTRY;
  }

  public Collection getEntries(String rectype) {
    return getEntries(RecordType.getRecordType(rectype));
  }

  public Collection getEntries(RecordType rectype) {
    Map map = (Map)m_entries.get(rectype);
    // Gives a read-only view of the tag map's values, or an empty list for an unknown type, so
    // callers can iterate without checking for null.
    return map != null ? Collections.unmodifiableCollection(map.values()) : Collections.EMPTY_LIST;
  }

  public static String getName(String rectype, String tag) {
    return getName(RecordType.getRecordType(rectype), tag);
  }

  public static String getName(RecordType rectype, char tag) {
    return getName(rectype, String.valueOf(tag));
  }

  public static String getName(RecordType rectype, String tag) {
    Entry entry = getInstance().getEntry(rectype, tag);
    // Each static accessor here substitutes a fixed default when no entry matches: "UNKNOWN" for
    // the name, "000" for the MARC tag, sixteen 'N' for the division and 0 for the length.
    return entry != null ? entry.getName() : "UNKNOWN";
  }

  public static String getDefaultMARCTag(String rectype, String tag) {
    return getDefaultMARCTag(RecordType.getRecordType(rectype), tag);
  }

  public static String getDefaultMARCTag(RecordType rectype, String tag) {
    Entry entry = getInstance().getEntry(rectype, tag);
    return entry != null ? entry.getMARCTag() : "000";
  }

  public static String getDivision(RecordType rectype, String tag) {
    Entry entry = getInstance().getEntry(rectype, tag);
    // The default division begins with 'N', the same marker that getDisplayTags treats as hidden.
    return entry != null ? entry.getDivision() : "NNNNNNNNNNNNNNNN";
  }

  public static int getLength(String rectype, String tag) {
    return getLength(RecordType.getRecordType(rectype), tag);
  }

  public static int getLength(RecordType rectype, String tag) {
    Entry entry = getInstance().getEntry(rectype, tag);
    return entry != null ? entry.getMaxLength() : 0;
  }

  public charset getDisplayTags(RecordType rectype) {

    // Computed once per record type and cached, and removeEntries drops the cache so the next call
    // rebuilds it.
    charset tags = (charset)m_displayTags.get(rectype);
    if (tags == null) {
      StringBuffer buf = new StringBuffer();
      Entry entry;
      String division;
      char tag;
      for (Iterator iter = getEntries(rectype).iterator(); iter.hasNext(); ) {
	entry = (Entry)iter.next();
	division = entry.getDivision();
	// Entries whose division starts with 'N' are left out of the display set.
	if (division.length() > 0
	    && division.charAt(0) == 'N') {
	  continue;
	}
	// Only the tag's first character is tested, but the whole tag string is appended, and a digit
	// first character is referred to displayNumericField.
	tag = entry.getTag().charAt(0);
	if (Character.isDigit(tag)
	    && ! displayNumericField(rectype, tag)) {
	  continue;
	}
	buf.append(entry.getTag());
      }
      // Built from the concatenated tags; for example, kept tags "a", "b" and "1" give the string
      // "ab1".
      tags = new charset(buf.toString());
      m_displayTags.put(rectype, tags);
    }

    return tags;
  }

  private static boolean displayNumericField(RecordType rectype, char tag) {
    // A record type with a multi-character identifier never shows digit tags.
    if (rectype.getIdentifier().length() > 1) {
      return false;
    }
    // '1' shows for five types, '0', '2' and '5' only for ORDER, '3' and '7' only for ITEM, and
    // '6' for ITEM and ORDER. Any other digit is hidden.
    switch (tag) {
    case '0':
      return (rectype == RecordType.ORDER);
    case '1':
      return (rectype == RecordType.ORDER
	      || rectype == RecordType.BIB
	      || rectype == RecordType.ERM
	      || rectype == RecordType.CHECKIN
	      || rectype == RecordType.PROGRAM);
    case '2':
      return rectype == RecordType.ORDER;
    case '3':
      return rectype == RecordType.ITEM;
    case '5':
      return rectype == RecordType.ORDER;
    case '6':
      return (rectype == RecordType.ITEM
	      || rectype == RecordType.ORDER);
    case '7':
      return rectype == RecordType.ITEM;
    default:
    }
    return false;
  }

  public void addVarfld(String s) {
    // The string is parsed as an NDX descriptor and stored under the system type of the registered
    // application context.
    ApplicationContext context = ApplicationContext.Registry.lookup();
    FieldsResourceFactory.addVarInfo(context.getSystemType(),
                                     m_entries,
                                     Entry.createNDXEntry(s));
  }

  public void removeEntries(RecordType rectype) {
    // The cached display tags are also dropped, so they are rebuilt from whatever entries remain.
    m_entries.remove(rectype);
    m_displayTags.remove(rectype);
  }

  public static boolean canContainSingletonFields(RecordType rectype) {
    // True for the five named types and for any type that RecordType.isNDX accepts.
    return (rectype == RecordType.PATRON
	    || rectype == RecordType.VENDOR
	    || rectype == RecordType.ILL
	    || rectype == RecordType.MEMBER
            || rectype == RecordType.CONTACT
	    || RecordType.isNDX(rectype));
  }

  public static boolean isSingletonField(RecordType rectype, char tag) {
    // For PATRON and MEMBER only '=' counts, and for VENDOR only 'c' returns true at this point,
    // while other VENDOR tags fall through to the checks below.
    if (rectype == RecordType.PATRON) {
      return tag == '=';
    } else if (rectype == RecordType.VENDOR) {
      if (tag == 'c') {
	return true;
      }
    } else if (rectype == RecordType.MEMBER) {
      return tag == '=';
    }
    System.out.println(">>>>>>>>>>>. in isSingletonField and rectype is " + rectype +" and tag is " + tag);
    // For CONTACT only 'c' counts, and any remaining type treats every tag as a singleton when it
    // is ILL or an NDX type.
    if (rectype == RecordType.CONTACT) {
      return (tag == 'c');
    }
    return rectype == RecordType.ILL || RecordType.isNDX(rectype);
  }

  /**
   * Adds only two factory methods over VarInfoImpl, which differ in the flag passed to initialize.
   */
  public static class Entry extends VarInfoImpl {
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
   * Passed to FieldsResourceFactory.loadVarInfo so that loaded descriptors become Entry objects.
   */
  public static class EntryCreator implements FieldsResourceFactory.VarInfoCreator {
    public FieldsResource.VarInfo createVarInfo(String s) {
      return Entry.createEntry(s);
    }
    public FieldsResource.VarInfo createVarNDXInfo(String s) {
      return Entry.createNDXEntry(s);
    }
  }

}
