/*
 * Reads a record type leniently. A single character is taken as a type code, and a longer string
 * as an enum constant name in any case. A blank or unknown value gives null instead of an error.
 * Writing stores the lower-case enum name, which the reader accepts back. The constructor is
 * private, so INSTANCE is the only way to use it.
 */
package com.taltalix.record2.message;

import com.google.common.base.Strings;
import com.taltalix.record2.RecordType;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.marshaller.ClassMarshallerBase;

import java.util.Locale;

public class LenientRecordTypeMarshaller extends ClassMarshallerBase<RecordType>
{
	public static final LenientRecordTypeMarshaller INSTANCE = new LenientRecordTypeMarshaller ();
	
	private LenientRecordTypeMarshaller() 
	{
		super (RecordType.class);
	}

    @Override public RecordType unmarshalClass (MessageBody mb, String name)
    {
        RecordType recordType = null;
        // A missing field and a value of only whitespace both reduce to the empty string, which
        // leaves the result null.
        String value = Strings.nullToEmpty (mb.getString(name, null)).trim();
        if (value.length() > 0)
        {
            if (value.length() == 1)
                recordType = RecordType.getByCode (value.charAt(0));
            else
                try 
                {
                    // For example, " abc " is trimmed and upper-cased to "ABC" before the lookup;
                    // Locale.ENGLISH keeps the case mapping the same whatever the default locale
                    // is.
                    recordType = Enum.valueOf (RecordType.class, value.toUpperCase(Locale.ENGLISH));
                } 
                catch (IllegalArgumentException e) { /* ignore */ }
        }
        return recordType;
    }

    @Override public void marshalClass (MessageBody mb, String name, RecordType recordType)
	{
        // A null type writes nothing, so the field stays absent and reads back as null.
        if (recordType != null)
            mb.setString (name, recordType.name().toLowerCase(Locale.ENGLISH));
    }
}
