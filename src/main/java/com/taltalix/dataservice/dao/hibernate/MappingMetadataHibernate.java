/*
 * Reads table names, identifiers and column names from Hibernate's mapping metadata for
 * single-table entities. Column lookup works by recording calls. getColumnMeta builds a cglib
 * subclass of the entity, and a ColumnMeta catches every call made on it, stores the called method
 * and returns the return type's default value. Calling a getter on bean() and then
 * columnOfProperty turns that getter into a property name and asks the persister for its first
 * column. Proxy factories are cached per class, so later lookups reuse the generated subclass.
 */
package com.taltalix.dataservice.dao.hibernate;

import com.google.common.base.Defaults;
import com.google.common.cache.CacheBuilder;
import com.taltalix.dataservice.dao.MappingMetadata;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Map;

import net.sf.cglib.proxy.Callback;
import net.sf.cglib.proxy.Enhancer;
import net.sf.cglib.proxy.Factory;
import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.MethodProxy;

import org.apache.commons.lang.StringUtils;
import org.hibernate.EntityMode;
import org.hibernate.SessionFactory;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.persister.entity.SingleTableEntityPersister;
import org.springframework.util.Assert;
import org.springframework.util.ClassUtils;

public class MappingMetadataHibernate implements MappingMetadata {

    private SessionFactory sessionFactory;

    /**
     * Map view of a Guava cache with no eviction set, keyed by entity class, holding one proxy
     * factory per class.
     */
    private Map<Class<?>, Factory> factories = CacheBuilder.newBuilder().concurrencyLevel(1).<Class<?>, Factory> build().asMap();

    public void setSessionFactory(SessionFactory sf) {
        this.sessionFactory = sf;
    }

    @Override
    public String getFqTableName(Class<?> persistentClass) {
        // Table name can be a qualified name in the form: [catalogname.][schemaname.]tablename
        SingleTableEntityPersister persister = getSingleTablePersister(persistentClass);
        return persister.getTableName();
    }

    @Override
    public String getTableName(Class<?> persistentClass) {
        // Drops everything up to the first dot, so "cat.schema.tbl" gives "schema.tbl" and
        // "schema.tbl" gives "tbl". A name with no dot gives an empty string.
        return StringUtils.substringAfter(getFqTableName(persistentClass), ".");
    }

    private SingleTableEntityPersister getSingleTablePersister(Class<?> c) {
        // Unwraps CGLIB subclasses, such as the proxies built here, to the user class, because
        // Hibernate's metadata is keyed by the mapped class.
        c = ClassUtils.getUserClass(c);
        ClassMetadata classMetadata = sessionFactory.getClassMetadata(c);
        // Classes mapped by another kind of persister, or not mapped at all (null metadata), are
        // rejected with the class name as the message.
        if (classMetadata instanceof SingleTableEntityPersister)
            return (SingleTableEntityPersister) classMetadata;
        else
            throw new IllegalArgumentException(String.valueOf(c));
    }

    @Override
    public <T> ColumnMetadata<T> getColumnMetadata(Class<T> persistentClass) {
        return getColumnMeta(persistentClass);
    }

    @Override
    public Serializable getIdentifier(Object entity) {
        Assert.notNull(entity);
        ClassMetadata classMd = getSingleTablePersister(entity.getClass());
        // POJO mode reads the id straight from the entity object.
        return classMd.getIdentifier(entity, EntityMode.POJO);
    }

    /**
     * <p>
     * Allow programmatic access to column mapping.
     * </p>
     * <p>
     * The returned metadata holds a proxy bean that records the last getter called on it, so that
     * {@code columnOfProperty} can map that getter to its column.
     * </p>
     */
    public <T> ColumnMeta<T> getColumnMeta(Class<T> type) {
        ColumnMeta<T> meta = new ColumnMeta<T>(type);

        // The bean is built with meta as its callback, so each call on it lands in meta.intercept.
        meta.bean = newEntity(type, meta);

        return meta;
    }

    private <T> T newEntity(Class<T> type, Callback meta) {
        // A cached factory creates a new instance wired to this call's interceptor, so each
        // ColumnMeta records only its own calls.
        Factory factory = factories.get(type);

        if (factory != null)
            return (T) factory.newInstance(meta);

        Enhancer e = new Enhancer();
        e.setSuperclass(type);
        e.setCallback(meta);
        // The first created instance also serves as the factory for later instances, so it is both
        // returned and cached.
        factory = (Factory) e.create();

        // Only classes from this class's own loader are cached, so factories for classes from
        // other loaders aren't held in the map.
        if (type.getClassLoader().equals(getClass().getClassLoader()))
            factories.put(type, factory); // cache the factory

        return (T) factory;
    }

    /**
     * Intercept all the method calls and return a default value.
     *
     */
    private class ColumnMeta<T> implements ColumnMetadata<T>, MethodInterceptor {

        private Class<T> type;
        private T bean;
        /**
         * Set by intercept and read by columnOfProperty, so a getter must be called on bean()
         * before columnOfProperty.
         */
        private Method lastMethod;

        private ColumnMeta(Class<T> type) {
            this.type = type;
        }

        @Override
        public T bean() {
            return bean;
        }

        @Override
        public String columnOfProperty(Object o) {
            // The argument o is ignored and only the last recorded call counts, so
            // columnOfProperty(meta.bean().getName()) works because the getter runs first.
            Assert.notNull(lastMethod);

            String propertyName = lastMethod.getName();

            // Strips the accessor prefix and then lower-cases the first letter: isActive becomes
            // active, and getFirstName becomes firstName.
            if (propertyName.startsWith("is")) {
                propertyName = propertyName.substring(2);
            } else {
                propertyName = propertyName.substring(3);
            }
            // change the first character to lower case
            propertyName = Character.toLowerCase(propertyName.charAt(0)) + propertyName.substring(1);

            // get the persister
            SingleTableEntityPersister persister = getSingleTablePersister(this.type);

            String[] columNames = persister.getPropertyColumnNames(propertyName);
            Assert.notNull(columNames);
            // For a multi-column property, only its first column is returned.
            Assert.isTrue(columNames.length > 0);
            return columNames[0];
        }

        @Override
        public Object intercept(Object obj, Method method, Object[] args, MethodProxy proxy) throws Throwable {
            this.lastMethod = method;
            // Returning default values such as 0, false or null keeps primitive getters from
            // failing on a null return.
            return Defaults.defaultValue(method.getReturnType());
        }

    }

}
