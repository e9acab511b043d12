package com.taltalix.dataservice.dao.hibernate;

import com.taltalix.dataservice.dao.GenericDao;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.LockMode;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Example;

/**
 * Hibernate implementation of the generic Data Service DAO operations for one entity class.
 * The entity class is the first type argument given by the concrete DAO, unless the DAO
 * overrides getPersistentClass.
 *
 * @param <T>  the entity type
 * @param <ID> the primary key type
 */
@SuppressWarnings("unchecked")
public abstract class GenericDaoHibernate<T, ID extends Serializable> extends DaoHibernateBase implements GenericDao<T, ID> {

    private Class m_persistentClass;

    /**
     * The mapped entity class this DAO works on.
     */
    public Class getPersistentClass() {
        if (m_persistentClass == null) {
            Class c = getClass();
            while (c != null && c != GenericDaoHibernate.class) {
                Type t = c.getGenericSuperclass();
                if (t instanceof ParameterizedType) {
                    Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                    if (arg instanceof Class) {
                        m_persistentClass = (Class) arg;
                        break;
                    }
                    if (arg instanceof ParameterizedType) {
                        m_persistentClass = (Class) ((ParameterizedType) arg).getRawType();
                        break;
                    }
                }
                c = c.getSuperclass();
            }
        }
        return m_persistentClass;
    }

    public T findById(ID id, boolean lock) {
        if (lock) {
            return (T) getSession().get(getPersistentClass(), id, LockMode.UPGRADE);
        }
        return (T) getSession().get(getPersistentClass(), id);
    }

    public List<T> findAll() {
        return findByCriteria();
    }

    public List<T> findByExample(T exampleEntity, String... excludedProperties) {
        Criteria crit = getSession().createCriteria(getPersistentClass());
        Example example = Example.create(exampleEntity);
        for (String exclude : excludedProperties) {
            example.excludeProperty(exclude);
        }
        crit.add(example);
        return crit.list();
    }

    public void persist(T entity) {
        getSession().saveOrUpdate(entity);
    }

    public void delete(T entity) {
        getSession().delete(entity);
    }

    public void flush() {
        getSession().flush();
    }

    public void clear() {
        getSession().clear();
    }

    /**
     * Returns the entities matching all the given criteria (all entities when none is given).
     */
    protected List<T> findByCriteria(Criterion... criterion) {
        Criteria crit = getSession().createCriteria(getPersistentClass());
        for (Criterion c : criterion) {
            crit.add(c);
        }
        return crit.list();
    }
}
