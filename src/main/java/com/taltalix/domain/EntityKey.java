package com.taltalix.domain;

/**
 * Identifies an object for persistence.
 */

public interface EntityKey<T>
{

    /**
     * Gets the ID of this key.
     */
    public Integer getId();


    /**
     * Gets the entity name of this key.
     */
    public String getName();


    /**
     * Gets the entity
     */
    public T getEntity();


    /**
     * Gets the entity class of this key.
     */
    public Class<? extends T> getEntityClass();


    /**
     * Whether the specified entity matches this key.
     * Returns false if the entity is null, is the wrong class, or
     * its ID or name (if necessary) don't match those of this key.
     */
    public boolean matches(T entity);


    /**
     * Formats this key as a string.
     * The format is "id" or "id;name".
     * Id is 0 if unspecified.
     */
    public String format();
}
