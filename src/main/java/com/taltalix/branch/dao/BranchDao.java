package com.taltalix.branch.dao;

import com.taltalix.branch.Branch;
import com.taltalix.branch.Location2;
import com.taltalix.dataservice.dao.OrderedEntityDao;

import java.util.Collection;
import java.util.Date;

/**
 * Branches are addressed by code num; BranchImpl also reports that same number as its id.
 */
public interface BranchDao extends OrderedEntityDao<Branch,Long> {
  /**
   * Finds and returns the single branch matching the given code num. Returns
   * null if no branch could be found matching the code num.
   */
  public Branch findByCodeNum(int codeNum);

  /**
   * Finds and returns the date when the single branch matching the given code
   * num was last modified. Returns null if no branch could be found matching
   * the code num.
   */
  public Date findLastModifiedByCodeNum(int codeNum);
  
  /** Persists a branch. */
  public void persist(Branch branch);
  
  /** Deletes a branch. */
  public void delete(Branch branch);
  
  /** Returns a list of Location2 objects that are mapped to the given branch */
  public Collection<Location2> getLocationsForBranch(int branchCodeNum);
}
