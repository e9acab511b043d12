/*
 * Stores and looks up ZipCodeInfo records with Hibernate criteria queries on the zipCode and
 * countryCode properties. addZipCodeInfo first asks getZipCodeInfo whether the pair is already
 * stored and only then calls addZipCodeInfo_, which saves, flushes and clears the session.
 */
package com.taltalix.gis.dao.hibernate;

import com.taltalix.dataservice.dao.hibernate.DaoHibernateBase;
import com.taltalix.gis.dao.ZipCodeInfo;
import com.taltalix.gis.dao.ZipCodeInfoDao;

import java.util.Collection;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

public class ZipCodeInfoDaoHibernate extends DaoHibernateBase implements ZipCodeInfoDao {


    public void addZipCodeInfo(ZipCodeInfo zip) {
        // The save is skipped when a record with this zip and country already exists, so adding
        // the same pair twice leaves a single row.
        if (getZipCodeInfo(zip.getZipCode(), zip.getCountryCode()) == null) {
            addZipCodeInfo_(zip);
        }
    }

    public void addZipCodeInfo_(ZipCodeInfo zip) {
        Session session = getSession();
        session.saveOrUpdate(zip);
        // Flushing writes the row now; clearing then detaches every object the session holds,
        // including any loaded before this call.
        session.flush();
        session.clear();
    }

    @SuppressWarnings("unchecked")
    public Collection<ZipCodeInfo> getAllZipCodeInfo() {
        Session session = getSession();
        Criteria c = session.createCriteria(ZipCodeInfo.class);
        Collection<ZipCodeInfo> infoList = c.list();
        return infoList;
    }

    public ZipCodeInfo getZipCodeInfo(String zip, String countryCode) {
        Session session = getSession();
        Criteria c = session.createCriteria(ZipCodeInfo.class);
        c.add(Restrictions.eq("zipCode", zip));
        c.add(Restrictions.eq("countryCode", countryCode));
        // uniqueResult gives null when nothing matches, and Hibernate throws if more than one row
        // has this zip and country.
        ZipCodeInfo zipInfo = (ZipCodeInfo) c.uniqueResult();
        return zipInfo;
    }
}
