/*
 * Branch entity that stores names per language object but exchanges them with callers as maps
 * keyed by language code. Both update and setNames turn those codes back into languages through a
 * LanguageDao and drop any entry whose code it cannot resolve. Identity rests on the code number
 * alone: getId, equals and hashCode all derive from it, so two branches with the same code number
 * are equal whatever their other fields hold.
 */
package com.taltalix.branch.dao;

import com.taltalix.branch.Branch;
import com.taltalix.translation.IIILanguage;
import com.taltalix.translation.dao.LanguageDao;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BranchImpl implements Branch {
  private Long id;
  private int codeNum;
  private Date lastModified;
  private Date creationDate;

  /**
   * Must exist before getName, setName, getNames or setNames are called; the no-argument
   * constructor leaves it null, and only the Long constructor or update create it.
   */
  private Map<IIILanguage, String> names;

  private String address;
  private String emailSource;
  private String emailReplyTo;
  private String addressLatitude;
  private String addressLongitude;

  BranchImpl() {

  }

  /**
   * intValue throws on a null argument and keeps only the low 32 bits of a larger value.
   */
  public BranchImpl(Long codeNum) {
    super();
    this.codeNum = codeNum.intValue();
    names = new HashMap<IIILanguage, String>();
  }

  /**
   * Fills every field through update; names is still null at that point, so update creates the
   * map.
   */
  public BranchImpl(Branch branch, LanguageDao languageDao) {
    update(branch, languageDao);
  }

  public void update(Branch branch, LanguageDao languageDao) {
    codeNum = branch.getCodeNum();
    emailReplyTo = branch.getEmailReplyTo();
    emailSource = branch.getEmailSource();
    address = branch.getAddress();
    // blank coordinates keep the current values
    String sAddressLatitude = branch.getAddressLatitude();
    // A whitespace-only value such as "  " trims to length 0 and counts as blank.
    if (sAddressLatitude != null && sAddressLatitude.trim().length() > 0) {
      this.addressLatitude = branch.getAddressLatitude();
    }
    String sAddressLongitude = branch.getAddressLongitude();
    if (sAddressLongitude != null && sAddressLongitude.trim().length() > 0) {
      this.addressLongitude = branch.getAddressLongitude();
    }
    if (names == null) {
      names = new HashMap<IIILanguage, String>();
    }
    // Clearing before refilling makes the names mirror the source instead of merging with it, so
    // any name the source lacks is removed.
    names.clear();
    // Example: if the source holds one entry with a resolvable code and one with an unknown code,
    // only the first entry is kept.
    for (Map.Entry<String, String> entry : branch.getNames().entrySet()) {
      IIILanguage iiilang = languageDao.findByCode(entry.getKey());
      if (iiilang != null) {
        names.put(languageDao.findByCode(entry.getKey()), entry.getValue());
      }
    }
  }

  @Override
  public Long getId() {
    // Widens codeNum instead of reading the id field, so code 12 gives id 12L.
    return (long) codeNum;
  }

  @SuppressWarnings("unused")
  public void setId(Long nothing) {
    // the id is derived from codeNum
  }

  public void setCodeNum(int codeNum) {
    this.codeNum = codeNum;
  }

  public int getCodeNum() {
    return codeNum;
  }

  public String getName(IIILanguage lang) {
    return names.get(lang);
  }

  public void setName(IIILanguage lang, String name) {
    // A null name removes that language's entry instead of storing null.
    if (name != null)
      names.put(lang, name);
    else
      names.remove(lang);
  }

  /** Returns the names keyed by language code. */
  public Map<String, String> getNames() {
    // Builds a new map on every call, so editing the returned map does not change this branch; if
    // two languages share a code, the one iterated last wins.
    Set<Map.Entry<IIILanguage, String>> entries = names.entrySet();
    Map<String, String> hMap = new HashMap<String, String>();
    for (Map.Entry<IIILanguage, String> entry : entries) {
      hMap.put(entry.getKey().getCode(), entry.getValue());
    }
    return hMap;
  }

  public void setNames(LanguageDao languageDao, Map<String, String> names) {
    // The parameter shadows the field, so this.names is the stored map; all stored names are
    // replaced and unresolved codes are skipped, as in update.
    this.names.clear();
    for (Map.Entry<String, String> entry : names.entrySet()) {
      IIILanguage iiilang = languageDao.findByCode(entry.getKey());
      if (iiilang != null) {
        this.names.put(iiilang, entry.getValue());
      }
    }
  }

  public String getAddress() {
    return address;
  }

  public void setAddress(String s) {
    this.address = s;
  }

  public String getEmailSource() {
    return emailSource;
  }

  public void setEmailSource(String s) {
    this.emailSource = s;
  }

  public String getEmailReplyTo() {
    return emailReplyTo;
  }

  public void setEmailReplyTo(String s) {
    this.emailReplyTo = s;
  }

  public String getAddressLatitude() {
    return addressLatitude;
  }

  public String getAddressLongitude() {
    return addressLongitude;
  }

  public void setAddressLatitude(String s) {
    this.addressLatitude = s;
  }

  public void setAddressLongitude(String s) {
    this.addressLongitude = s;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;

    // Accepts any Branch implementation, not only BranchImpl, and compares only code numbers.
    if (obj instanceof Branch) {
      int codeNum = getCodeNum();
      return (codeNum == ((Branch) obj).getCodeNum());
    }

    return false;
  }

  @Override
  public int hashCode() {
    // Consistent with equals: equal code numbers give equal hashes.
    return getCodeNum();
  }

}
