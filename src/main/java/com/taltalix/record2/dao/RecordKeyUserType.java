/*
 * Maps a RecordKey to a single BIGINT column holding the record's hash, converting in both
 * directions through a RecordHashDao shared by all instances. setRecordHash must be called before
 * any read or write, because both conversions go through that static field. Values are treated as
 * immutable, so copying and replacing return the given object unchanged.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.RecordKey;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.HibernateException;
import org.hibernate.usertype.UserType;

public class RecordKeyUserType implements UserType
{
    private final static int[] SQL_TYPES = {Types.BIGINT};

    private static RecordHashDao m_recordHashDao;

    public static void setRecordHash(RecordHashDao dao)
    {
        m_recordHashDao = dao;
    }
    public int[] sqlTypes()
    {
        return SQL_TYPES;
    }

    public Class returnedClass()
    {
        return RecordKey.class;
    }

    public boolean equals(Object x, Object y)
    {
        // Two nulls are equal; a null and a non-null value are not.
        if (x == null || y == null)
        {
            return x == y;
        }
        return x.equals(y);
    }

    /**
     * No deep copy is required for RecordKey, as it's immutable.
     */
    public Object deepCopy(Object value)
    {
        return value;
    }

    public Object assemble(Serializable cached, Object owner)
            throws HibernateException
    {
        throw new HibernateException("Unsupported operation");
    }

    public Serializable disassemble(Object value)
            throws HibernateException
    {
        throw new HibernateException("Unsupported operation");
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
        Long hash = resultSet.getLong(names[0]);
        // getLong yields 0 for SQL NULL, so wasNull is checked to return null rather than the key
        // for hash 0.
        return resultSet.wasNull() ? null : m_recordHashDao.getKey(hash);
    }

    public void nullSafeSet(PreparedStatement stmt, Object value, int index)
            throws HibernateException, SQLException
    {
        // A key whose record number is 0 is written as SQL NULL, just like a null value, so it
        // never reaches the hash lookup.
        if (value == null || ((RecordKey)value).getRecordNumber() == 0)
        {
            stmt.setNull(index, Types.BIGINT);
        }
        else
        {
            stmt.setLong(index, m_recordHashDao.getHash((RecordKey) value));
        }
    }

    public int hashCode(Object obj)
    {
        return obj.hashCode();
    }
}
