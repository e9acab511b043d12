/*
 * Holds a named list of EnumEntry values tagged with an account unit number and a language code.
 * The nested EnumListKey enum fixes every known list code with a shelf life, a category flag, a
 * grouped-by-account-unit flag and an optional screen group. EnumList reads its code and category
 * flag from a key at construction. When built through the no-argument constructor it looks the
 * flag up lazily by code. EnumListsCache relies on the key's shelf life and account-unit flag to
 * build storage keys and decide when entries expire.
 */
package com.taltalix.enums;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public class EnumList implements Serializable {
  
  static final Logger logger = Logger.getLogger(EnumList.class);
  
  /**
   * Screen or task groupings used to select sets of list codes through
   * EnumListKey.getCodesInGroup.
   */
  public static enum EnumListGroup {
    EDIT_USER_COMMON,
    EDIT_USER_BASIC_INFO,
    EDIT_USER_OPTIONS,
    EDIT_USER_SETTINGS,
    EDIT_USER_PREFERENCES,
    SCHEDULER_EDIT_TASKS,
    REVIEW_FILES
  }
  
  /**
   * Constructor arguments are code, shelf life in seconds, hasCategory, groupedByAcctUnits and
   * group. Every entry shown uses 24 * 60 * 60 = 86,400 seconds, one day.
   */
  public static enum EnumListKey {
    
    JLOAD("jload", 24 * 60 * 60, false, false, EnumListGroup.EDIT_USER_OPTIONS),
    WEBMASTER("webmaster", 24 * 60 * 60, false, false, EnumListGroup.EDIT_USER_OPTIONS),
    COVERAGE("coverage", 24 * 60 * 60, false, false, EnumListGroup.EDIT_USER_OPTIONS),
    GETILLCENTRAL("getillcentral", 24 * 60 * 60, false, false, EnumListGroup.EDIT_USER_OPTIONS),
    NR_AGENCY_LIST_ITEM("nr_agency_list_item", 24 * 60 * 60, false, false, EnumListGroup.EDIT_USER_OPTIONS),
    NR_AGENCY_LIST_PATRON("nr_agency_list_patron", 24 * 60 * 60, false, false, EnumListGroup.EDIT_USER_OPTIONS),
    NR_AGENCY_UNIQUE_LIST_PATRON("nr_agency_unique_list_patron", 24 * 60 * 60, false, false, EnumListGroup.EDIT_USER_OPTIONS),
    DEPARTMENTS("departments", 24 * 60 * 60, false, false, EnumListGroup.EDIT_USER_OPTIONS),
    IRDCB_LOCAL_AGENCY_LIST("irdcb_local_agency_list", 24 * 60 * 60, false, false, EnumListGroup.EDIT_USER_OPTIONS),
    PATRON_DISPLAY_FIELDS("patron_display_fields", 24 * 60 * 60, false, false, EnumListGroup.EDIT_USER_OPTIONS),
    BIB_DISPLAY_FIX_FIELDS("bib_display_fix_fields", 24 * 60 * 60, false, false, EnumListGroup.EDIT_USER_OPTIONS),
    BIB_DISPLAY_VAR_FIELDS("bib_display_var_fields", 24 * 60 * 60, false, false, EnumListGroup.EDIT_USER_OPTIONS),
    SOUND_FILES("sound_files", 24 * 60 * 60, false, false, EnumListGroup.EDIT_USER_OPTIONS),
    RECORD_TEMPLATES("record_templates", 24 * 60 * 60, true, true, EnumListGroup.EDIT_USER_OPTIONS),
    MULTISELECT_GROUPS("multiselect_groups", 24 * 60 * 60, false, true, EnumListGroup.EDIT_USER_OPTIONS),
    MULTISELECT_GROUP_ITEMS("multiselect_group_items", 24 * 60 * 60, true, true, EnumListGroup.EDIT_USER_OPTIONS),
    PRINT_TEMPLATES("print_templates", 24 * 60 * 60, true, false, EnumListGroup.EDIT_USER_OPTIONS),
    B2MTAB_FILES_INDEX("b2mtab_files_index", 24 * 60 * 60, false, false, EnumListGroup.EDIT_USER_OPTIONS),
    WWW_OPTION_FILES("www_option_files", 24 * 60 * 60, false, false, EnumListGroup.EDIT_USER_OPTIONS),
    CHARACTER_MAP_FILES("character_map_files", 24 * 60 * 60, false, false, EnumListGroup.EDIT_USER_OPTIONS),
    FOREIGN_CURRENCIES("foreign_currencies", 24 * 60 * 60, false, true, EnumListGroup.EDIT_USER_OPTIONS),
    USE_TAX_RATES("use_tax_rates", 24 * 60 * 60, true, true, EnumListGroup.EDIT_USER_OPTIONS),
    
    LOCATIONS("locations", 24 * 60 * 60, false, false, EnumListGroup.EDIT_USER_BASIC_INFO),
    LOCATION_GROUPS("location_groups", 24 * 60 * 60, false, false, EnumListGroup.EDIT_USER_BASIC_INFO),
    ACCOUNTING_UNITS("accounting_units", 24 * 60 * 60, false, false, EnumListGroup.EDIT_USER_BASIC_INFO),
    STATISTIC_GROUPS("statistic_groups", 24 * 60 * 60, false, false, EnumListGroup.EDIT_USER_BASIC_INFO),  
    
    III_ROLE_CATEGORIES("iii_role_categories", 24 * 60 * 60, false, false, EnumListGroup.EDIT_USER_COMMON),    
    AUTHAUTH_CONFIG("authauth_config", 24 * 60 * 60, false, false, EnumListGroup.EDIT_USER_COMMON),
    
    EXPORT_MARC_TABLES("export_marc_tables", 24 * 60 * 60, false, false, EnumListGroup.SCHEDULER_EDIT_TASKS),
    IMPORT_MARC_TABLES("import_marc_tables", 24 * 60 * 60, false, false, EnumListGroup.SCHEDULER_EDIT_TASKS),
    CONVERT_TEXT_TABLES("convert_text_tables", 24 * 60 * 60, false, false, EnumListGroup.SCHEDULER_EDIT_TASKS),
    BOOL_QUERIES("bool_queries", 24 * 60 * 60, false, false, EnumListGroup.SCHEDULER_EDIT_TASKS),
    REVIEW_FILES("review_files", 24 * 60 * 60, true, false, EnumListGroup.SCHEDULER_EDIT_TASKS),
    RECORD_TYPES("record_types", 24 * 60 * 60, true, false, EnumListGroup.SCHEDULER_EDIT_TASKS),
    RECORD_NUMS_START("record_nums_start", 24 * 60 * 60, true, true, EnumListGroup.SCHEDULER_EDIT_TASKS),
    RECORD_NUMS_LAST("record_nums_last", 24 * 60 * 60, true, true, EnumListGroup.SCHEDULER_EDIT_TASKS),
    RECORD_FIELD_TYPES("record_field_types", 24 * 60 * 60, true, false, EnumListGroup.SCHEDULER_EDIT_TASKS),
    RECORD_INDEX_TAGS("record_index_tags", 24 * 60 * 60, true, false, EnumListGroup.SCHEDULER_EDIT_TASKS),
    SOURCE_TYPES("source_types", 24 * 60 * 60, false, false, EnumListGroup.SCHEDULER_EDIT_TASKS), 
    LOGINS("logins", 24 * 60 * 60, false, false, EnumListGroup.SCHEDULER_EDIT_TASKS), 
    LOGINS_FOR_III("logins_for_iii", 24 * 60 * 60, false, false, EnumListGroup.SCHEDULER_EDIT_TASKS), 
    M2BFILTER_FILES("m2bfilter_files", 24 * 60 * 60, false, false, EnumListGroup.SCHEDULER_EDIT_TASKS), 
    
    REVIEWFILES_CONFIG("reviewfiles_config", 24 * 60 * 60, false, false, EnumListGroup.REVIEW_FILES),
    
    /**
     * Its group is null, so getCodesInGroup never returns this code for any group.
     */
    SYSMAINT_CONFIG("sysmaint_config", 24 * 60 * 60, false, false, null);

    private String code;
    private EnumListGroup group;
    /**
     * Stored in seconds and turned into milliseconds by getShelfLifeInMillis.
     */
    private long shelfLifeInSecs;
    private boolean hasCategory;
    /**
     * Read by EnumListsCache to decide whether the account unit number becomes part of the storage
     * key.
     */
    private boolean groupedByAcctUnits;

    EnumListKey(String code, long shelfLife, boolean hasCategory, boolean groupedByAcctUnits, EnumListGroup group) {
      this.group = group;
      this.code = code;
      this.shelfLifeInSecs = shelfLife;
      this.hasCategory = hasCategory;
      this.groupedByAcctUnits = groupedByAcctUnits;
    }
    
    public String toString() {
      return code;
    }
    
    public String getCode() {
      return code;
    }
    
    public boolean getHasCategory() {
      return hasCategory;
    }
    
    public boolean getGroupedByAcctUnits() {
      return groupedByAcctUnits;
    }
    
    public EnumListGroup getGroup() {
      return group;
    }
    
    /**
     * The field is a long, so the multiply is done in long: 86,400 seconds gives 86,400,000 ms.
     */
    public long getShelfLifeInMillis() {
      return this.shelfLifeInSecs * 1000;
    }
    
    /**
     * Returns 0 for a code that no key has. EnumListsCache stores that 0, which makes the list
     * count as expired at its next check.
     */
    public static long getShelfLifeInMillis(String code) {
      EnumListKey[] enumListKeys = EnumListKey.values();
      for (EnumListKey listKey : enumListKeys ) {
        if ( listKey.getCode().equals(code) )
          return listKey.getShelfLifeInMillis();
      }
      return 0L;
    }
    
    /**
     * Builds a new set on each call, so callers may change it freely.
     */
    public static Set<String> getAllCodes() {
      Set<String> enumListCodes = new HashSet<String>();
      EnumListKey[] enumListKeys = EnumListKey.values();
      for (EnumListKey listKey : enumListKeys) {
        enumListCodes.add(listKey.getCode());
      }
      return enumListCodes;
    }
    
    /**
     * Case-sensitive exact match on the lowercase code, e.g. "locations" gives LOCATIONS. Returns
     * null for an unknown or null code.
     */
    public static EnumListKey findByCode(String code) {
      EnumListKey[] enumListKeys = EnumListKey.values();
      for (EnumListKey listKey : enumListKeys ) {
        if ( listKey.getCode().equals(code) )
          return listKey;
      }
      return null;
    }

    /**
     * Keys with a null group are skipped. A null argument therefore yields an empty set, since
     * listGroup.equals(null) is false.
     */
    public static Set<String> getCodesInGroup(EnumListGroup group) {
      Set<String> enumListCodes = new HashSet<String>();
      EnumListKey[] enumListKeys = EnumListKey.values();
      for (EnumListKey listKey : enumListKeys) {
        EnumListGroup listGroup = listKey.getGroup();
        if ( listGroup != null && listGroup.equals(group) )
          enumListCodes.add(listKey.getCode());
      }
      return enumListCodes;      
    }
  }
    
  /**
   * The list's bare code, without the language or account-unit prefixes that EnumListsCache adds.
   */
  private String code;
  /**
   * Stays 0 after the no-argument constructor. EnumListsCache adds an account unit prefix when
   * this is 0 or more and the list's code is grouped by account unit.
   */
  private int acctUnitNum;
  /**
   * May be null, in which case EnumListsCache stores the list without a language prefix.
   */
  private String languageCode;
  /**
   * A boxed Boolean, so null means not yet resolved. getHasCategory fills it in on first use.
   */
  private Boolean hasCategory;
  private Collection<EnumEntry> entries;
 
  /**
   * Leaves code, hasCategory and entries null and acctUnitNum at 0. Callers set them through the
   * setters.
   */
  public EnumList() {
  }
  
  /**
   * Takes code and category flag from the key. The entries collection is kept by reference, not
   * copied.
   */
  public EnumList(EnumListKey key, int acctUnitNum, String languageCode, Collection<EnumEntry> entries) {
    this.code = key.getCode();
    this.hasCategory = key.getHasCategory();
    this.acctUnitNum = acctUnitNum;
    this.languageCode = languageCode;
    this.entries = entries;
  }
  
  /**
   * A null collection counts as empty. EnumListsCache compares these sizes to decide whether a
   * stored list changed.
   */
  public int getSize() {
    if ( entries == null )
      return 0;
    else
      return entries.size();
  }
  
  /**
   * After "{ " the length is 2, so a separator is added only once an entry is written. Entries "a:
   * A" and "b: B" give "{ a: A, b: B }", and no entries give "{  }".
   */
  public String toString() {
    StringBuilder result = new StringBuilder();
    result.append("{ ");
    for (EnumEntry entry : entries) {
      if ( result.length() > 2 )
        result.append(", ");
      result.append(entry.toString());
    }
    result.append(" }");
    return result.toString();
  }
  
  public String getCode() {
    return code; 
  }
  
  /**
   * Resolves lazily from the code and caches the result. A code with no matching key resolves to
   * false and stays false until setHasCategory is called.
   */
  public boolean getHasCategory() {
    if ( hasCategory == null ) {
      EnumListKey key = EnumListKey.findByCode(this.code);
      if ( key != null )
        hasCategory = key.getHasCategory();
      else
        hasCategory = false;
    }
    return hasCategory;
  }
  
  /**
   * Overrides whatever the key lookup would give, and stops later lookups.
   */
  public void setHasCategory(boolean hasCategory) {
    this.hasCategory = hasCategory;
  }
  
  /**
   * Compares only the first delimiter segment of each entry's code and returns the first match in
   * iteration order, or null when none matches.
   */
  public EnumEntry getEntryFromPrimaryCode(String primaryCode) {
    for (EnumEntry entry : entries) {
      if (entry.hasPrimaryCode(primaryCode) ) {
        return entry;
      }
    }
    return null;
  }
  
  public void setLanguageCode(String code) {
    this.languageCode = code;
  }
  
  public String getLanguageCode() {
    return this.languageCode;
  }
  
  public void setAcctUnitNum(int num) {
    this.acctUnitNum = num;
  }
  
  public int getAcctUnitNum() {
    return this.acctUnitNum;
  }
  
  public void setCode(String code) {
    this.code = code;
  }
  
  public Collection<EnumEntry> getEntries() {
    return entries;
  }

  public void setEntries(Collection<EnumEntry> entries) {
    this.entries = entries;
  }
  
}
