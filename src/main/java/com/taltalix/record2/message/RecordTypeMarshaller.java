/*
 * Writes a record type as its one-character code after RecordType.convertForC, and reads a code
 * back through RecordType.convertForJava, so each direction applies the matching conversion.
 */
package com.taltalix.record2.message;

import com.taltalix.record2.RecordType;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.ClassMarshallerBase;

public class RecordTypeMarshaller
extends ClassMarshallerBase<RecordType>
{
	public static final RecordTypeMarshaller INSTANCE = new RecordTypeMarshaller();
	
	public RecordTypeMarshaller()
	{
		super(RecordType.class);
	}

	public RecordType unmarshalClass(MessageBody mb, String name) throws MessageException
	{
		String s = mb.getString(name, null);
		// A missing or empty field gives null; for a longer string only the first character is
		// used as the code.
		if (s == null || s.length() == 0)
			return null;
		else
		{
			RecordType rt = RecordType.getByCode(s.charAt(0));
			rt = RecordType.convertForJava(rt);
			return rt;
		}
	}

	public void marshalClass(MessageBody mb, String name, RecordType rt) throws MessageException
	{
		if (rt == null)
			return;
		RecordType cRecType = RecordType.convertForC(rt);
		// When convertForC returns null, the type's own code is written unchanged.
		cRecType = cRecType == null ? rt : cRecType;
		mb.setString(name, cRecType.getCodeStr());
	}
}
