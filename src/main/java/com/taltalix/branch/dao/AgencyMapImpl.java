/*
 * Holds one pairing of a branch code number with a location group port number. The id starts null
 * and this class has no setter for it.
 */
package com.taltalix.branch.dao;

public class AgencyMapImpl {
  private Long id = null;
  private int agencyCodeNum; // branch code num
  private int locationGroupPortNumber; // location group port number

  /**
   * Leaves both numbers at 0 and the id null.
   */
  public AgencyMapImpl() {
  }

  public AgencyMapImpl(int agencyCodeNum, int locationGroupPortNumber) {
    super();
    this.agencyCodeNum = agencyCodeNum;
    this.locationGroupPortNumber = locationGroupPortNumber;
  }

  public Long getId() {
    return id;
  }

  public int getAgencyCodeNum() {
    return agencyCodeNum;
  }

  public int getLocationGroupPortNumber() {
    return locationGroupPortNumber;
  }

}
