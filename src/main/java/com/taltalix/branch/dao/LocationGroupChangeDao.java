/*
 * Change-log DAO for location groups that adds a paged lookup of the changes recorded against one
 * group, identified by port number, with startIndex and pageSize selecting the page.
 */
package com.taltalix.branch.dao;

import com.taltalix.branch.LocationGroup;
import com.taltalix.branch.LocationGroupChange;
import com.taltalix.dataservice.dao.TableChangeDao;

import java.util.List;

public interface LocationGroupChangeDao extends TableChangeDao<LocationGroupChange, LocationGroup, Long> {
	public List<LocationGroupChange> findChangesOnEntryGivenPortNumber(int portNum, int startIndex, int pageSize);
}
