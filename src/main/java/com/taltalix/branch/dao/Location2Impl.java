/*
 * Location view holding an id, a code, names per language, an optional branch code number and a
 * public flag. Identity depends on the code alone: equals compares codes with any Location and
 * hashCode hashes the code, so both need a non-null code.
 */
package com.taltalix.branch.dao;

import com.taltalix.branch.Location;
import com.taltalix.branch.Location2;
import com.taltalix.translation.IIILanguage;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Location2Impl implements Location2 {
  private Long id;
  private String code;
  private Map<IIILanguage, String> names;
  private Integer branchCodeNum;
  private boolean isPublic;

  Location2Impl() {
  }

  public Long getId() {
    return id;
  }

  public String getCode() {
    return code;
  }

  /**
   * A null branch code number reads as 0, so "no branch" cannot be told apart from branch 0.
   */
  public int getBranchCodeNum() {
    if (branchCodeNum != null) {
      return branchCodeNum.intValue();
    } else {
      return 0;
    }
  }

  public Map<String, String> getNames() {
    // Builds a new map keyed by language code on every call; the names field must already be set.
    Set<Map.Entry<IIILanguage, String>> entries = names.entrySet();
    Map<String, String> hMap = new HashMap<String, String>();
    for (Map.Entry<IIILanguage, String> entry : entries) {
      hMap.put(entry.getKey().getCode(), entry.getValue());
    }
    return hMap;
  }

  public String getName(IIILanguage lang) {
    return names.get(lang);
  }

  public boolean isPublic() {
    return isPublic;
  }

  public void setPublic(boolean isPublic) {
    this.isPublic = isPublic;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof Location) {
      // Only the codes are compared; the id, names and branch play no part.
      return getCode().equals(((Location) o).getCode());
    }
    return false;
  }

  @Override
  public int hashCode() {
    return getCode().hashCode();
  }

  public String toString() {
    // Example: id 5, branch 3 and one name "Main" under code eng give "Location Id: 5
    // /branchCodeNum: 3 /eng name: Main".
    String toS = "Location Id: " + getId() + " /branchCodeNum: " + getBranchCodeNum();
    Map<String, String> names = getNames();
    for (String theString : names.keySet()) {
      toS += " /" + theString + " name: " + names.get(theString);
    }
    return toS;
  }

}
