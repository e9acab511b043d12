/*
 * Adds no members of its own to the ordered entity DAO.
 */
package com.taltalix.dataservice.dao.hibernate;

import java.io.Serializable;

@SuppressWarnings("unchecked")
public abstract class NDXEntityDaoHibernate<T, ID extends Serializable> extends OrderedEntityDaoHibernate<T, ID> {
}
