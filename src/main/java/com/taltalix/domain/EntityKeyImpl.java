/*
 * Base for keys that identify an entity by a positive id, a name, or both, while subclasses supply
 * the entity class and the match test. Keys format as "id" or "id;name", and parseKey turns that
 * text back into an id and name pair for subclasses to build from. Equality first requires the
 * same entity class, then compares ids when either key has one, and otherwise compares names;
 * hashCode follows the same split.
 */
package com.taltalix.domain;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements persistent key semantics.
 */
public abstract class EntityKeyImpl<T>
    implements EntityKey<T>
{
    /**
     * Digits, then optionally a semicolon and any rest as the name: "12;foo" gives group 1 "12"
     * and group 3 "foo", while "12" leaves group 3 null.
     */
    private static final Pattern PATTERN = Pattern.compile("^(\\d+)(;(.*))?");


    private Integer m_nId;
    private String m_sName;


    public EntityKeyImpl(Integer id, String name)
    {
        // A zero or negative id counts as absent, so (0, "x") is accepted but (0, null) throws.
        if ((id == null || id.intValue() <= 0) && name == null)
            throw new IllegalArgumentException("Must specify positive id or non-null name!");

        m_nId = id;
        m_sName = name;
    }


    public Integer getId() {
        return m_nId;
    }


    public String getName() {
        return m_sName;
    }


    // implement in subclasses

    public T getEntity()
    {
        return null;
    }


    public abstract Class<? extends T> getEntityClass();


    // implement in subclasses

    public abstract boolean matches(T entity);


    public String format()
    {
        // A null id is written as 0, so a name-only key "x" formats as "0;x", which parseKey reads
        // back as id null, name "x".
        StringBuilder buf = new StringBuilder().append(getId() != null ? getId() : "0");

        if (getName() != null)
            buf.append(';').append(getName());

        return buf.toString();
    }


    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;

        if (obj instanceof EntityKeyImpl) {
            EntityKeyImpl<?> key = (EntityKeyImpl<?>)obj;
            if (key.getEntityClass() != getEntityClass())
                return false;

            // When either key has an id, only the ids are compared and the names are ignored.
            Integer keyId = key.getId();
            if (keyId != null || getId() != null)
                return keyId != null && keyId.equals(getId());

            String keyName = key.getName();
            return keyName != null ? keyName.equals(getName()) : getName() == null;
        }

        return false;
    }


    public int hashCode()
    {
        // Mirrors equals: keys with an id hash by the id alone and name-only keys hash by name, so
        // equal keys get the same hash.
        int hashCode = getId() != null ? getId().intValue() : 0;

        if (getId() == null && getName() != null)
            hashCode += getName().hashCode();

        return hashCode;
    }


    public String toString()
    {
        return new StringBuilder()
            .append(getClass().getName())
            .append('[')
            .append("id=").append(getId())
            .append(',')
            .append("name=").append(getName())
            .append(']')
            .toString();
    }


    protected static Object[] parseKey(String s)
    {
        if (s != null) {
            Matcher m = PATTERN.matcher(s);

            if (m.matches()) {
                // Group 1 holds only digits, so this throws NumberFormatException only when the
                // number is beyond the Integer range.
                Integer id = new Integer(m.group(1));
                // A 0 id, as format writes for a missing id, maps back to null.
                if (id.intValue() <= 0)
                    id = null;
                String name = m.group(3);

                // Yields {Integer id, String name}; "0" alone, a non-matching string or null input
                // all yield null.
                if (id != null || name != null)
                    return new Object[] {id, name};
            }
        }

        return null;
    }
}
