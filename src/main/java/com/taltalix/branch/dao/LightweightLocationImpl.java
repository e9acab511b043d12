/*
 * Minimal Location that keeps an id, a code and names stored per language object. Getters for
 * every other property return a fixed null, false or 0, and their setters change nothing. Names go
 * out as a new map keyed by language code.
 */
package com.taltalix.branch.dao;

import com.taltalix.branch.Branch;
import com.taltalix.branch.Location;
import com.taltalix.translation.IIILanguage;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

// Location carrying only id, code and names; the other properties are stubs.
public class LightweightLocationImpl implements Location {

  /**
   * Leaves names null, and no method here creates it later, so the name methods work only on
   * instances built with the two-argument constructor.
   */
  public LightweightLocationImpl() {
  }

  /**
   * Stores the code as given, without the trimming that setCode applies.
   */
  public LightweightLocationImpl(Long theId, String locationCode) {
    id = theId;
    code = locationCode;
    names = new HashMap<IIILanguage, String>();
  }

  private Map<IIILanguage, String> names;
  private String code;
  private Long id;

  public Long getId() {
    return id;
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    // Trims surrounding whitespace, so " MAIN " becomes "MAIN"; null stays null.
    this.code = code == null ? null : code.trim();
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

  public Map<String, String> getNames() {
    // A new map on every call, so editing it does not change this location.
    Map<String, String> hMap = new HashMap<String, String>();
    for (Map.Entry<IIILanguage, String> entry : names.entrySet()) {
      hMap.put(entry.getKey().getCode(), entry.getValue());
    }
    return hMap;
  }

  public Branch getBranch() {
    return null;
  }

  public void setBranch(Branch branch) {
    // no-op
  }

  public boolean isCourseReservesType() {
    return false;
  }

  public void setCourseReservesType(boolean courseReserves) {
    // no-op
  }

  public boolean isILLType() {
    return false;
  }

  public void setILLType(boolean ill) {
    // no-op
  }

  public boolean isInnReachType() {
    return false;
  }

  public void setInnReachType(boolean innReach) {
    // no-op
  }

  public Long getBranchId() {
    return null;
  }

  public String getParentLocationCode() {
    return null;
  }

  public int getBranchCodeNum() {
    return 0;
  }

  public Collection<String> getParentLocationCodes() {
    // Returns null, not an empty collection, so callers must check before iterating.
    return null;
  }

  public boolean isPublic() {
    return false;
  }

  public Integer getPhysicalFormatId() {
    return null;
  }

  public Integer getTargetAudienceId() {
    return null;
  }

  public Integer getCollectionId() {
    return null;
  }

  /**
   * Returns a null Boolean; unboxing it into a boolean would throw.
   */
  public Boolean isRequestable() {
    return null;
  }

  public void setRequestable(Boolean requestable) {
    // no-op
  }
}
