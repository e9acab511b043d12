/*
 * Caches EnumList objects in memory under composite keys built as "acctUnit.language.code". The
 * account unit is present only for codes the key marks as grouped by account unit, and the
 * language only when one is given. Parallel maps keep the change time, update time, request time
 * and shelf life for each composite key. Lookups try the language-specific key first and then the
 * language-less key. Expiry compares the update time with the shelf life. Public methods are
 * synchronized on the cache object.
 */
package com.taltalix.enums;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class EnumListsCache {

  static final Logger logger = Logger.getLogger(EnumListsCache.class);

  /**
   * Keyed by the composite stored code, e.g. "3.en.record_templates".
   */
  private Map<String, EnumList> listIndex = new HashMap<String, EnumList>();

  /**
   * lastChanged is set only when the list size differs from the stored one. lastUpdated is set on
   * every add, and expireAll sets it to null.
   */
  private Map<String, Long> lastChanged = new HashMap<String, Long>();
  private Map<String, Long> lastUpdated = new HashMap<String, Long>();
  private Map<String, Long> lastRequested = new HashMap<String, Long>();
  private Map<String, Long> shelfLifeInMillis = new HashMap<String, Long>();
  /**
   * 24 * 60 * 60 * 1000 = 86,400,000 ms. Used only when no shelf life has been stored for a key.
   */
  private long defaultShelfLifeInMillis = 24 * 60 * 60 * 1000;
  private Set<String> groupedByAcctUnits = new HashSet<String>();

  /**
   * Fills the account-unit set once from the key enum. It is never changed afterwards.
   */
  public EnumListsCache() {
    for (EnumList.EnumListKey list : EnumList.EnumListKey.values()) {
      if (list.getGroupedByAcctUnits())
        groupedByAcctUnits.add(list.getCode());
    }
  }

  public synchronized String toString() {
    return listIndex.toString();
  }

  /**
   * Returns the map's live key view, so later adds and removes show through it. It is not guarded
   * by the cache lock once returned.
   */
  public synchronized Set<String> getKeys() {
    return listIndex.keySet();
  }

  /**
   * Example: code "record_templates", language "en", account unit 3 is stored as
   * "3.en.record_templates", because that code is grouped by account unit. "locations" with
   * language "en" becomes "en.locations".
   */
  public synchronized void addEnumList(EnumList list) {
    String storedCode = list.getCode();
    String languageCode = list.getLanguageCode();
    int acctUnitNum = list.getAcctUnitNum();

    // The language prefix is applied first, so the account unit ends up outermost. An acctUnitNum
    // of 0 or more adds the prefix here only when the code is grouped by account unit.
    if (languageCode != null)
      storedCode = languageCode + "." + storedCode;
    if (acctUnitNum >= 0 && groupedByAcctUnits.contains(list.getCode()))
      storedCode = acctUnitNum + "." + storedCode;

    EnumList oldList = listIndex.get(storedCode);
    boolean changed = true;

    if (oldList == null && list == null) {
      changed = false;
    } else if (oldList != null && list != null && oldList.getSize() == list.getSize()) {
      changed = false;
    }

    listIndex.put(storedCode, list);

    if (changed)
      lastChanged.put(storedCode, new Long(System.currentTimeMillis()));

    lastUpdated.put(storedCode, new Long(System.currentTimeMillis()));

    // Uses the bare code, so every language and account-unit variant of a list gets the same shelf
    // life.
    shelfLifeInMillis.put(storedCode, new Long(EnumList.EnumListKey.getShelfLifeInMillis(list.getCode())));
  }

  /**
   * Expects the full stored key, not the bare code. The timestamp maps keep their entries for that
   * key.
   */
  public synchronized void removeEnumList(String code) {
    listIndex.remove(code);
  }

  /**
   * Builds keys the same way as addEnumList. For grouped codes the account-unit prefix is always
   * added here. lastRequested records the key from the last attempt, which is the language-less
   * key whenever the language-specific lookup missed.
   */
  public synchronized EnumList getEnumList(int acctUnitNum, String languageCode, String code) {
    EnumList list = null;
    String retrievedCode = null;

    if (languageCode != null) {
      retrievedCode = languageCode + "." + code;
      if (groupedByAcctUnits.contains(code)) {
        retrievedCode = acctUnitNum + "." + retrievedCode;
        list = listIndex.get(retrievedCode);
      } else {
        list = listIndex.get(retrievedCode);
      }
    }

    if (list == null) {
      retrievedCode = code;
      if (groupedByAcctUnits.contains(code)) {
        retrievedCode = acctUnitNum + "." + retrievedCode;
        list = listIndex.get(retrievedCode);
      } else {
        list = listIndex.get(retrievedCode);
      }
    }

    lastRequested.put(retrievedCode, new Long(System.currentTimeMillis()));

    return list;
  }

  /**
   * Same two-step lookup as getEnumList, read from lastUpdated instead. A time cleared by
   * expireAll reads as null and so falls through to the language-less key.
   */
  public synchronized Long getLastUpdated(int acctUnitNum, String languageCode, String code) {
    Long lastUpdatedForList = null;
    String retrievedCode = null;

    if (languageCode != null) {
      retrievedCode = languageCode + "." + code;
      if (groupedByAcctUnits.contains(code)) {
        retrievedCode = acctUnitNum + "." + retrievedCode;
        lastUpdatedForList = lastUpdated.get(retrievedCode);
      } else {
        lastUpdatedForList = lastUpdated.get(retrievedCode);
      }
    }
    if (lastUpdatedForList == null) {
      retrievedCode = code;
      if (groupedByAcctUnits.contains(code)) {
        retrievedCode = acctUnitNum + "." + retrievedCode;
        lastUpdatedForList = lastUpdated.get(retrievedCode);
      } else {
        lastUpdatedForList = lastUpdated.get(retrievedCode);
      }
    }

    return lastUpdatedForList;
  }
  
  public synchronized Long getMostRecentUpdateTime() {
    List<Long> updateTimes = new ArrayList<Long>(lastUpdated.values());
    // expireAll leaves null values, which would make the sort throw, so they are removed first.
    updateTimes.removeAll(Collections.singleton(null));
    // Ascending sort, so the last element is the newest time.
    Collections.sort(updateTimes);
    if (updateTimes.size() == 0)
      return null;
    Long mostRecentUpdateTime = updateTimes.get(updateTimes.size()-1);
    return mostRecentUpdateTime;
  }

  public synchronized Long getMostRecentChangeTime() {
    List<Long> times = new ArrayList<Long>(lastChanged.values());
    Collections.sort(times);
    if (times.size() == 0)
      return null;
    Long mostRecentUpdateTime = times.get(times.size()-1);
    return mostRecentUpdateTime;
  }

  /**
   * A key counts as fresh only when it has a nonzero update time and its age is below its shelf
   * life. E.g. a list updated 1,000 ms ago with an 86,400,000 ms shelf life is fresh. A missing or
   * null update time means expired.
   */
  private boolean isExpired(String code, long currentTime) {
    Long durationMillis = shelfLifeInMillis.get(code);
    if (durationMillis == null)
      durationMillis = defaultShelfLifeInMillis;

    Long updateTime = lastUpdated.get(code);
    if ( (updateTime != null) && (updateTime != 0) && (currentTime - updateTime < durationMillis) ) {
      return false;
    }
  
    return true;
  }
  
  /**
   * Expired keys are collected first and removed afterwards, because removing from listIndex while
   * iterating its key set would throw ConcurrentModificationException. lastChanged and
   * shelfLifeInMillis keep their entries.
   */
  public synchronized void clearExpired() {

    long currentTime = System.currentTimeMillis();
    Set<String> clearList = new HashSet<String>();

    for (String code : listIndex.keySet()) {
      if (isExpired(code, currentTime)) {
        clearList.add(code);
      }
    }

    for (String code : clearList) {
      listIndex.remove(code);
      lastUpdated.remove(code);
      lastRequested.remove(code);
    }
  }

  /**
   * Replaces the values with null without removing keys, which is not a structural change, so
   * iterating the key set is unaffected. Lists stay in listIndex until clearExpired drops them.
   */
  public synchronized void expireAll() {
    for (String code : lastUpdated.keySet()) {
      lastUpdated.put(code, null);
    }
  }

  /**
   * Returns bare codes. When a language is given, a fresh language-specific entry makes the code
   * count as current. Otherwise the code is reported when its language-less entry,
   * account-prefixed if grouped, is expired. With a null collection the stored composite keys are
   * checked instead of bare codes.
   */
  public synchronized Set<String> getExpired(int acctUnitNum, String languageCode, Collection<String> codesToCheck) {

    long currentTime = System.currentTimeMillis();
    Set<String> expiredSet = new HashSet<String>();

    if (codesToCheck == null)
      codesToCheck = listIndex.keySet();

    for (String code : codesToCheck) {
      if (languageCode != null) {
        String codeByLanguage = languageCode + "." + code;
        if (groupedByAcctUnits.contains(code)) {
          String codeByAcctUnit = acctUnitNum + "." + codeByLanguage;
          if (!isExpired(codeByAcctUnit, currentTime))
            continue;
        } else {
          if (!isExpired(codeByLanguage, currentTime))
            continue;
        }
      }
      if (groupedByAcctUnits.contains(code)) {
        String codeByAcctUnit = acctUnitNum + "." + code;
        if (isExpired(codeByAcctUnit, currentTime)) {
          expiredSet.add(code);
        }
      } else {
        if (isExpired(code, currentTime)) {
          expiredSet.add(code);
        }
      }
    }

    return expiredSet;
  }
}
