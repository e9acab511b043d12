/*
 * Adds HQL queries to the generic DAO for the persistent class: a row count, the latest change
 * time for the whole table or for one row, and a bulk import. Each query builds its HQL from the
 * persistent class name and runs on the current session. The import reconciles the table with an
 * ImportSource. It scrolls every stored row and replaces or deletes each one, then saves whatever
 * the source still yields. The session is flushed and cleared every 100 entities.
 */
package com.taltalix.dataservice.dao.hibernate;

import com.taltalix.dataservice.dao.ImportSource;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;

import org.hibernate.ScrollableResults;
import org.hibernate.Session;

@SuppressWarnings("unchecked")
public abstract class OrderedEntityDaoHibernate<T, ID extends Serializable> extends GenericDaoHibernate<T, ID> {

    public int findCount() {
        StringBuffer queryBuf = new StringBuffer();
        queryBuf.append("select count(*) from ");
        queryBuf.append(getPersistentClass().getName());

        Long count = (Long) getSession().createQuery(queryBuf.toString()).uniqueResult();
        // Returns -1 if the query produced no result.
        return null != count ? count.intValue() : -1;
    }

    public Date findLastModified() {
        StringBuffer queryBuf = new StringBuffer();
        queryBuf.append("select max(");
        queryBuf.append("lastModified");
        queryBuf.append(") from ");
        queryBuf.append(getPersistentClass().getName());

        Date lastModified = (Date) getSession().createQuery(queryBuf.toString()).uniqueResult();
        queryBuf = new StringBuffer();
        queryBuf.append("select max(");
        queryBuf.append("creationDate");
        queryBuf.append(") from ");
        queryBuf.append(getPersistentClass().getName());

        Date createDate = (Date) getSession().createQuery(queryBuf.toString()).uniqueResult();
        // Returns the later of the two maxima. If lastModified is null, for example when no row
        // has one, it falls back to the newest creationDate.
        if (null != lastModified && createDate.compareTo(lastModified) <= 0) {
            return lastModified;
        }

        return createDate;
    }

    public Date findLastModifiedById(final Long id) {

        StringBuffer queryBuf = new StringBuffer();
        queryBuf.append("select ");
        queryBuf.append("lastModified");
        queryBuf.append(" from ");
        queryBuf.append(getPersistentClass().getName());
        queryBuf.append(" where id=" + id);

        Date lastModified = (Date) getSession().createQuery(queryBuf.toString()).uniqueResult();

        queryBuf = new StringBuffer();
        queryBuf.append("select ");
        queryBuf.append("creationDate");
        queryBuf.append(" from ");
        queryBuf.append(getPersistentClass().getName());
        queryBuf.append(" where id=" + id);

        Date createDate = (Date) getSession().createQuery(queryBuf.toString()).uniqueResult();
        // The same rule applies to a single row: creation at 10:00 and modification at 11:00 gives
        // 11:00, and no modification gives the creation time.
        if (null != lastModified && createDate.compareTo(lastModified) <= 0) {
            return lastModified;
        }

        return createDate;
    }

    /**
     * Imports the entities from this import source merging with the entities already in the database. This has the effect of removing from the database any entities that are currently in the database table but are not
     * listed from this import source. Also this places the updated entities from this import source into the database.
     *
     */
    public int importEntities(ImportSource<T> source) throws ParseException {
        Session session = getSession();
        // scroll through all rows
        ScrollableResults cursor = session.createCriteria(getPersistentClass()).scroll();
        int total = 0, count = 0;
        try {
        while (cursor.next()) {
            T entity = (T) cursor.get(0);
            // A non-null result replaces the stored row. Null means the source has no match for
            // it, so the stored row is deleted.
            T newEntity = source.remove(entity);
            if (newEntity != null) {
                // The loaded instance is evicted first, so that saving a different object with the
                // same id doesn't clash with it in the session.
                session.evict(entity);
                session.saveOrUpdate(newEntity);
                ++total;
            } else {
                session.delete(entity);
            }
            // Every 100 rows the session is flushed and then cleared, so entities don't pile up in
            // it. The flush must come first, or pending changes would be dropped by the clear.
            if ((++count) % 100 == 0) {
                session.flush();
                session.clear();
            }
        }
        } finally {
            cursor.close();
        }
        // Writes out the last partial batch, for example rows 201 to 250 of 250.
        session.flush();
        session.clear();
        count = 0;

        // Entities the source still yields had no stored row, so they are saved and counted in
        // total like the replacements.
        Iterator<T> i = source.remaining();
        while (i.hasNext()) {
            session.saveOrUpdate(i.next());
            ++total;
            if ((++count) % 100 == 0) {
                session.flush();
                session.clear();
            }
        }
        session.flush();
        session.clear();

        // total counts saves only, not deletes.
        return total;
    }

}
