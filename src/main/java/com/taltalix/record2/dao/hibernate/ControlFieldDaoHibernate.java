/*
 * Stores, deletes and loads control fields and leader fields by id through the current Hibernate
 * session, and finds control fields that belong to given records. Each record key is turned into a
 * record hash by the injected RecordHashDao, and that hash is matched against the field's
 * "record.id". Because get008 and findAllDataForRecordKeys both call RecordHashDao,
 * setRecordHashDao must run before either of them is used.
 */
package com.taltalix.record2.dao.hibernate;

import com.taltalix.dataservice.dao.hibernate.DaoHibernateBase;
import com.taltalix.record2.ControlField;
import com.taltalix.record2.LeaderField;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.dao.ControlFieldDao;
import com.taltalix.record2.dao.ControlFieldImpl;
import com.taltalix.record2.dao.LeaderFieldImpl;
import com.taltalix.record2.dao.RecordHashDao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

/**
 * This class contains the hibernate access to the get the control fields
 * for a given record.
 *
 */
public class ControlFieldDaoHibernate extends DaoHibernateBase implements ControlFieldDao {

    /**
     * Injected through the setter and null until then; only the two record-key queries use it.
     */
    private RecordHashDao recordHashDao;

    public ControlFieldDaoHibernate() {
    }

    public void setRecordHashDao(RecordHashDao recordHashDao) {
        this.recordHashDao = recordHashDao;
    }

    @Override
    public void persist(ControlField controlField) {
        // saveOrUpdate inserts a transient field or reattaches and updates a detached one, so the
        // same call serves both new and edited fields.
        getSession().saveOrUpdate(controlField);
    }

    @Override
    public void delete(ControlField controlField) {
        getSession().delete(controlField);
    }

    @Override
    public ControlFieldImpl findControlFieldById(Long id){
        // Session.get returns null when no row has this id, so callers must handle a missing
        // field.
        return (ControlFieldImpl)getSession().get(ControlFieldImpl.class, id);
    }

    @Override
    public void persist(LeaderField leaderField) {
        getSession().saveOrUpdate(leaderField);
    }

    @Override
    public void delete(LeaderField leaderField) {
        getSession().delete(leaderField);
    }

    @Override
    public LeaderFieldImpl findLeaderById(Long id){
        return (LeaderFieldImpl)getSession().get(LeaderFieldImpl.class, id);
    }

    @Override
    public ControlFieldImpl get008(RecordKey recordKey) {

        // Ordering by position and then keeping only one row returns the first control field
        // numbered 8 for the record, even if it has several.
        List<ControlFieldImpl> results = getSession().createCriteria(ControlFieldImpl.class)
                .add(Restrictions.eq("record.id", recordHashDao.getHash(recordKey)))
                .add(Restrictions.eq("controlNum", 8))
                .addOrder(Order.asc("position"))
                .setMaxResults(1)
                .list();

        // An empty result returns null instead of throwing, so a record without a field 8 is a
        // normal outcome.
        if(results.isEmpty()) {
            return null;
        }

        return results.get(0);
    }

    @Override
    public Collection<? extends ControlField> findAllDataForRecordKeys(Collection<RecordKey> recordKeys, Set<ControlField.ControlFieldType> controlFieldTypes) {
        List<Long> recHashes = new ArrayList<Long>();

        //map all the record keys to record hash's.
        for (RecordKey rc : recordKeys) {
            Long rh = recordHashDao.getHash(rc);
            recHashes.add(rh);
        }

        List<Integer> controlNums= new ArrayList<Integer>();

        for(ControlField.ControlFieldType cft : controlFieldTypes) {
            // Each requested type adds its control number; with types for fields 1 and 8 the query
            // asks for controlNum in (1, 8).
            controlNums.add(cft.getControlNum());
        }

        // Ordering is by position only, so fields of different records come back interleaved
        // rather than grouped per record.
        List<ControlFieldImpl> results = getSession().createCriteria(ControlFieldImpl.class)
                .add(Restrictions.in("record.id", recHashes))
                .add(Restrictions.in("controlNum", controlNums))
                .addOrder(Order.asc("position"))
                .list();

        // No matches give null, not an empty collection, so callers must null-check before
        // iterating.
        if(results.isEmpty()) {
            return null;
        }

        return results;
    }

}
