/*
 * RegistrationKey with no setters, built from a section key, a patron key, a registration
 * timestamp and its string form. Equality ignores the timestamp's value but needs it non-null on
 * both sides. Hashing uses only the two record keys, so equal keys always hash alike.
 */
package com.taltalix.record2.program;

import com.taltalix.record2.RecordKey;
import com.taltalix.util.DateUtil;

import java.sql.Timestamp;

public class RegistrationKeyBase implements RegistrationKey
{
    private RecordKey sectionRecordKey;
    private RecordKey patronRecordKey;
    private Timestamp registrationDateGmt;
    private String registrationDateStr;

    public RegistrationKeyBase( RecordKey sectionRecordKey, RecordKey patronRecordKey,
        Timestamp registrationDate, String registrationDateStr )
    {
        this.sectionRecordKey = sectionRecordKey;
        this.patronRecordKey = patronRecordKey;
        this.registrationDateGmt = registrationDate;
        this.registrationDateStr = registrationDateStr;
        
        // The checks run after the fields are set, so a null section or patron key still throws
        // IllegalArgumentException. Either date argument may be null.
        if( sectionRecordKey == null )
            throw new IllegalArgumentException();

        if( patronRecordKey == null )
            throw new IllegalArgumentException();
        
    }

    public RecordKey getSectionRecordKey()
    {
        return sectionRecordKey;
    }



    public RecordKey getPatronRecordKey()
    {
        return patronRecordKey;
    }

    public Timestamp getRegistrationDateGmt()
    {
        return registrationDateGmt;
    }

    public String getRegistrationDateStr()
    {
        return registrationDateStr;
    }

    public String toString()
    {
        // The timestamp prints through DateUtil.format with pattern yyyyMMddHHmmss, and a null
        // date or string prints as <null>.
        return new StringBuilder( RegistrationKeyBase.class.getName() )
            .append( "[" )
            .append( sectionRecordKey )
            .append( "," )
            .append( patronRecordKey )
            .append( "," )
            .append( registrationDateGmt == null ? "<null>" : DateUtil.format( "yyyyMMddHHmmss", registrationDateGmt ) )
            .append( "(" )
            .append(registrationDateStr == null ? "<null>" : registrationDateStr ).append(")" )
            .append( "]" )
            .toString();
    }
    
    
    @Override
    public boolean equals(Object o)
    {
        if ( this == o )
        {
            return true;
        }
        if ( !( o instanceof RegistrationKeyBase ) )
        {
            return false;
        }

        RegistrationKeyBase other = (RegistrationKeyBase) o;

        // Any key with a null timestamp is unequal to every other instance, though the identity
        // check above still makes it equal to itself.
        if( getRegistrationDateGmt() == null || other.getRegistrationDateGmt() == null )
        {
            return false;
        }
        
        // Dates are compared by their string form, null-safely; the Timestamp values themselves
        // are never compared.
        return sectionRecordKey.equals( other.sectionRecordKey )
                    && patronRecordKey.equals( other.patronRecordKey )
                    && ( registrationDateStr == null ? other.registrationDateStr == null : registrationDateStr.equals( other.registrationDateStr ) );

    }

    @Override
    public int hashCode()
    {
        return 47 * sectionRecordKey.hashCode() + 101 * patronRecordKey.hashCode();
    }
}
