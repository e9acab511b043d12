package com.taltalix.branch.dao;

import com.taltalix.branch.dao.hibernate.LocationGroupDaoHibernate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps location codes to the codes of their parent groups. Instances are created through the constructor
 * registered with LocationGroupDaoHibernate.
 */
public final class LocationCodeMap {

  /**
   * Factory handed to LocationGroupDaoHibernate, since the constructor is private.
   */
  public interface LocationCodeMapConstructor {
    LocationCodeMap newInstance(List<LocationCodes> codes);
  }

  /**
   * Codes from valid groups and codes from invalid groups are kept apart; valid codes take priority.
   */
  private Map<String,String> validMap;
  private Map<String,String> invalidMap; 

  /**
   * @param codeList the location codes with their parent group codes
   */
  private LocationCodeMap(List<LocationCodes> codeList) {

    validMap = new HashMap<String,String>();
    invalidMap = new HashMap<String,String>();

    // the first mapping seen for a location code is kept
    for (LocationCodes codes : codeList) {

      // Each code goes into one of two maps by group validity, and each map keeps its own first
      // mapping.
      Map<String,String> target = (codes.isValidGroup()) ? validMap : invalidMap;

      String locationCode = codes.getLocationCode();
      String parentCode = codes.getLocationGroupParentCode();

      if (!target.containsKey(locationCode)) {
        target.put(locationCode, parentCode);
      }
    }
  }

  public String findParentGroupCode(String locationCode) {

    // valid codes always win
    String validCode = validMap.get(locationCode);
    // A code whose valid parent is null falls through to the invalid map. A code in neither map
    // gives null.
    return validCode != null ? validCode : invalidMap.get(locationCode);
  }

  static {
    // Runs once, when the class is initialized, and registers this factory with
    // LocationGroupDaoHibernate.
    LocationCodeMapConstructor cons = new LocationCodeMapConstructor() {
      @Override
      public LocationCodeMap newInstance(List<LocationCodes> codes) {
        return new LocationCodeMap(codes);
      }
    };
    LocationGroupDaoHibernate.setLocationCodeMapConstructor(cons);
  }

  public static void touch() {
    // loading the class runs the static initializer
  }
}
