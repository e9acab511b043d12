package com.taltalix.domain;

/**
 * Encapsulates the results when adding or updating an entity.
 */

public class EntityResult<T>
{
    private T m_entity;
    private String m_sFailure;


    /**
     * Starts with a null entity and no failure, so it counts as successful.
     */
    public EntityResult()
    {
        // ctor
    }


    /**
     * Creates a new result initialized with an entity.
     */
    public EntityResult(T entity)
    {
        m_entity = entity;
    }


    /**
     * Gets the entity.
     * If this result was successful, may return the added or updated entity.
     * If this result was unsuccessful may return the portion of the entity
     * which could not be added or updated.
     */
    public T getEntity()
    {
        return m_entity;
    }


    /**
     * Sets the entity.
     */
    public void setEntity(T entity)
    {
        m_entity = entity;
    }


    /**
     * Whether the operation was successful.
     */
    public boolean isSuccessful()
    {
        // Success means only that no failure text is set, so setFailure(null) makes the result
        // successful again.
        return getFailure() == null;
    }


    /**
     * Gets the reason for failure, or null if this result was successful..
     */
    public String getFailure()
    {
        return m_sFailure;
    }


    /**
     * Sets the reason for failure, or null if this result was successful..
     */
    public void setFailure(String s)
    {
        m_sFailure = s;
    }
}
