/*
 * Pairs a location code with the code of its parent group and a flag that says whether that group
 * is valid. Values are set once in the constructor and only read afterwards.
 */
package com.taltalix.branch.dao;

/**
 * A location code paired with the code of its parent location group.
 */
public class LocationCodes {

  /**
   * The parameters run parent code, flag, location code, unlike the getter order; swapping the two
   * strings still compiles.
   */
  public LocationCodes(String parentCode, boolean isValidGroup, String locationCode) {
    this.locationGroupParentCode = parentCode;
    this.isValidGroup = isValidGroup;
    this.locationCode = locationCode;
  }

  public String getLocationGroupParentCode() {
    return locationGroupParentCode;
  }

  public boolean isValidGroup() {
    return isValidGroup;
  }

  public String getLocationCode() {
    return locationCode;
  }

  private String locationGroupParentCode;
  private boolean isValidGroup;
  private String locationCode;
}
