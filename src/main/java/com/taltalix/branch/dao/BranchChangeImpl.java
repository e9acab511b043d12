/*
 * Records one change to a branch: an id, the branch code number, a description and the time of the
 * change. The id constructor stamps the current time. The copy constructor takes all four values
 * from another BranchChange.
 */
package com.taltalix.branch.dao;

import com.taltalix.branch.BranchChange;

import java.util.Date;

public class BranchChangeImpl implements BranchChange {
  private Long id;
  private int branchCodeNum;
  private String description;
  private Date changeTime;

  /**
   * Package-private; every field starts null or 0.
   */
  BranchChangeImpl() {
  }

  public BranchChangeImpl(Long modifiedId) {
    id = modifiedId;
    changeTime = new Date();
  }

  public BranchChangeImpl(BranchChange modified) {
    id = modified.getId();
    changeTime = modified.getChangeTime();
    description = modified.getDescription();
    branchCodeNum = modified.getBranchCodeNum();
  }

  /**
   * Sets only the description and code number, so id and changeTime stay null until they are set.
   */
  public BranchChangeImpl(String description, int branchCodeNum) {
    super();
    this.description = description;
    this.branchCodeNum = branchCodeNum;
  }

  @Override
  public Long getId() {
    return id;
  }

  public void setId(Long id) {
  }

  @Override
  public int getBranchCodeNum() {
    return branchCodeNum;
  }

  public void setBranchCodeNum(int branchCodeNum) {
    this.branchCodeNum = branchCodeNum;
  }

  @Override
  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  @Override
  public Date getChangeTime() {
    return changeTime;
  }

  /**
   * Stores the caller's Date object itself, so later changes to that object show up here.
   */
  public void setChangeTime(Date timestamp) {
    changeTime = timestamp;
  }
}
