/*
 * Declares lookups that return every agency map entry matching a given port number or code number.
 */
package com.taltalix.branch.dao;

import com.taltalix.dataservice.dao.OrderedEntityDao;

import java.util.List;

public interface AgencyMapDao extends OrderedEntityDao<AgencyMapImpl, Long> {
    public List<AgencyMapImpl> findByPortNum(int portNum);
    public List<AgencyMapImpl> findByCodeNum(int codeNum);
}
