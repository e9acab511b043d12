package com.taltalix.suite2.dao.hibernate;

import com.taltalix.suite.skin.SkinValueType;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.HibernateException;
import org.hibernate.usertype.UserType;

/**
 * Hibernate type that maps a SkinValueType property to one VARCHAR column holding the type's id
 * ("string", "html", "map"), read back through SkinValueType.getType, so each skin key holds
 * the shared constant.
 */
public class SkinValueTypeUserType implements UserType
{
    private final static int[] SQL_TYPES = {Types.VARCHAR};

    public int[] sqlTypes()
    {
        return SQL_TYPES;
    }

    public Class returnedClass()
    {
        return SkinValueType.class;
    }

    public boolean equals(Object x, Object y)
    {
        return x == y;
    }

    public int hashCode(Object obj)
    {
        return obj.hashCode();
    }

    /** The types are shared constants, so the value itself is returned. */
    public Object deepCopy(Object value)
    {
        return value;
    }

    public boolean isMutable()
    {
        return false;
    }

    public Serializable disassemble(Object value) throws HibernateException
    {
        return (Serializable) value;
    }

    public Object assemble(Serializable cached, Object owner) throws HibernateException
    {
        return cached;
    }

    public Object replace(Object original, Object target, Object owner) throws HibernateException
    {
        return original;
    }

    public Object nullSafeGet(ResultSet resultSet, String[] names, Object owner)
            throws HibernateException, SQLException
    {
        String id = resultSet.getString(names[0]);
        return id == null ? null : SkinValueType.getType(id);
    }

    public void nullSafeSet(PreparedStatement stmt, Object value, int index)
            throws HibernateException, SQLException
    {
        if (value == null)
            stmt.setNull(index, Types.VARCHAR);
        else
            stmt.setString(index, value.toString());
    }
}
