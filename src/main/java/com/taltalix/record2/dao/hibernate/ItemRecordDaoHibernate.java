/*
 * Returns, in a new ArrayList, every ItemRecordImpl whose itemKey is among the given record keys,
 * read with one Hibernate criteria query.
 */
package com.taltalix.record2.dao.hibernate;

import com.taltalix.dataservice.dao.hibernate.DaoHibernateBase;
import com.taltalix.record2.ItemRecord;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.dao.ItemRecordDao;
import com.taltalix.record2.dao.ItemRecordImpl;

import java.util.ArrayList;
import java.util.Collection;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class ItemRecordDaoHibernate extends DaoHibernateBase implements ItemRecordDao {
	@Override
	public Collection<ItemRecord> getAllItemForRecordKeys(Collection<RecordKey> recordKeys) { 
			
		Criteria c = null; 
		Collection<ItemRecord> itemRecs = new ArrayList<ItemRecord>();
		c = getSession().createCriteria(ItemRecordImpl.class)
				.add(Restrictions.in("itemKey", recordKeys));
		// c.list() is raw, so the copy into the typed list is unchecked, and mapped rows must
		// implement ItemRecord for later use to succeed.
		itemRecs.addAll(c.list());
		return itemRecs;
	
		}

}
