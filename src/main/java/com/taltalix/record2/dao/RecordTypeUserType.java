/*
 * Converts between a RecordType property and its one-character CHAR column for Hibernate. Reads
 * take the first character of the column and look the type up by that code. Writes store the
 * type's code as a one-character string. Values are treated as immutable, so copying, caching and
 * merging all hand the same object back.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.RecordType;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.HibernateException;
import org.hibernate.usertype.UserType;

/**
 * Hibernate type that maps a RecordType property to one CHAR column holding the type's code ('b',
 * 's', ...), the form in which queries name it (e.g. recordId.recordType = 's').
 */
public class RecordTypeUserType implements UserType
{
    /**
     * The single column this type spans; sqlTypes hands out this shared array.
     */
    private final static int[] SQL_TYPES = {Types.CHAR};

    public int[] sqlTypes()
    {
        return SQL_TYPES;
    }

    public Class returnedClass()
    {
        return RecordType.class;
    }

    public boolean equals(Object x, Object y)
    {
        // Identity comparison is enough because each RecordType constant is a single instance; it
        // also makes two nulls equal.
        return x == y;
    }

    /**
     * RecordType is an enum, so the value itself is returned.
     */
    public Object deepCopy(Object value)
    {
        return value;
    }

    public Object assemble(Serializable cached, Object owner)
            throws HibernateException
    {
        return cached;
    }

    public Serializable disassemble(Object value)
            throws HibernateException
    {
        // The cached form is the value itself; the cast holds because every enum is Serializable.
        return (Serializable) value;
    }

    public Object replace(Object original, Object target, Object owner)
            throws HibernateException
    {
        return original;
    }

    public boolean isMutable()
    {
        return false;
    }

    public Object nullSafeGet(ResultSet resultSet, String[] names, Object owner)
            throws HibernateException, SQLException
    {
        String code = resultSet.getString(names[0]);
        // A null or empty column reads as null. Otherwise only the first character is used, so a
        // column holding "s" gives the type whose code is 's'.
        return code == null || code.length() == 0 ? null : RecordType.getByCode(code.charAt(0));
    }

    public void nullSafeSet(PreparedStatement stmt, Object value, int index)
            throws HibernateException, SQLException
    {
        // A null property is written as an SQL NULL of type CHAR, not as an empty string.
        if (value == null)
        {
            stmt.setNull(index, Types.CHAR);
        }
        else
        {
            stmt.setString(index, String.valueOf(((RecordType) value).getCode()));
        }
    }

    public int hashCode(Object obj)
    {
        return obj.hashCode();
    }
}
