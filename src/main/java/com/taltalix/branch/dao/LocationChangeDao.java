/*
 * Change-log DAO for locations that adds a paged lookup of the changes recorded against one
 * location code, with startIndex and pageSize selecting the page.
 */
package com.taltalix.branch.dao;

import com.taltalix.branch.Location;
import com.taltalix.branch.LocationChange;
import com.taltalix.dataservice.dao.TableChangeDao;

import java.util.List;

public interface LocationChangeDao extends
    TableChangeDao<LocationChange, Location, Long> {
  public List<LocationChange> findChangesOnEntryGivenCode(String locationCode, int startIndex,
		int pageSize);
}
