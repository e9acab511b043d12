/*
 * Generic data access for user-defined categories keyed by Long, plus a lookup by code.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.dataservice.dao.GenericDao;

public interface UserDefinedCategoryDao extends GenericDao<UserDefinedCategoryImpl, Long>
{
    UserDefinedCategoryImpl findByCode(String code);
}
