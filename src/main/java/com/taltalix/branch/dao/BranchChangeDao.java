/*
 * Change-log DAO for branches that adds a paged lookup of the changes recorded against one branch
 * code number. The page is selected by startIndex and pageSize.
 */
package com.taltalix.branch.dao;

import com.taltalix.branch.Branch;
import com.taltalix.branch.BranchChange;
import com.taltalix.dataservice.dao.TableChangeDao;

import java.util.List;

public interface BranchChangeDao extends
    TableChangeDao<BranchChange, Branch, Long> {
  public List<BranchChange> findChangesOnEntryGivenCodeNum(int codeNum, int startIndex,
      int pageSize);
}
