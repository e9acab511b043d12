package com.taltalix.dataservice.dao.hibernate;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;

public class DaoHibernateBase {
    private SessionFactory m_sessionFactory;

    public void setSessionFactory(SessionFactory sf) {
        this.m_sessionFactory = sf;
    }

    protected SessionFactory getSessionFactory() {
        return m_sessionFactory;
    }

    /**
     * Uses the session bound to the current context, so every call within one transaction works on
     * the same session instead of opening its own.
     */
    protected Session getSession() {
        return getSessionFactory().getCurrentSession();
    }

    public void flush() {
        getSession().flush();
    }

    public void evict(Object object) {
    	//this may also break things so don't use it unless you know what you are doing
        getSession().evict(object);
    }

    /**
     * Returns the criteria results as a typed list.
     */
    @SuppressWarnings("unchecked")
    protected <T> List<T> list(Criteria c) {
        // The cast is unchecked; if T does not match what the criteria returns, a
        // ClassCastException is raised where the caller reads the list.
        return c.list();
    }

    // returns the query results as a typed list
    @SuppressWarnings("unchecked")
    protected <T> List<T> list(Query q) {
        return q.list();
    }
}
