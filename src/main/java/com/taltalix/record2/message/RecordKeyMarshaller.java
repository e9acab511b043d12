/*
 * Writes a record key under a name as one combined ".key" string. Unless the new form is set, it
 * also writes separate fields for type code, record number and campus. Reading prefers the
 * combined string and falls back to the separate fields. Per-instance flags decide whether C type
 * codes are written and whether missing fields get default values on read.
 */
package com.taltalix.record2.message;

import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.ClassMarshallerBase;

import org.apache.log4j.Logger;

public class RecordKeyMarshaller extends ClassMarshallerBase<RecordKey>
{
	private static Logger logger = Logger.getLogger(RecordKeyMarshaller.class);
	private static RecordKeyMarshaller instance;
	/**
	 * When true, marshalClass passes the record type through RecordType.convertForC before writing
	 * its code.
	 */
	boolean m_bMarshalForC;
	boolean useDefaults = true;
	boolean newForm = false;

	
	/**
	 * Creates one shared instance with default flags on the first call and returns that same
	 * instance after that.
	 */
	public static RecordKeyMarshaller getInstance()
	{
		if (instance == null)
			instance = new RecordKeyMarshaller();
		return instance;
	}
	public RecordKeyMarshaller()
	{
		this(false);
	}
	public RecordKeyMarshaller(boolean bMarshalForC)
	{
		super(RecordKey.class);
		
		m_bMarshalForC = bMarshalForC;
	}
	
	public void setUseDefaults(boolean b)
	{
		useDefaults = b;
	}
	
	public void setNewForm (boolean b)
	{
		newForm = b;	
	}
	
	public RecordKey unmarshalClass(MessageBody mb, String name) throws MessageException
	{
		String recordKey = mb.getString(name + ".key", null);
		// When a combined key is present, the separate fields are not read at all.
		if (recordKey != null)
			return new RecordKey(recordKey);
		
		// The defaults are type code "b", record number 0 and an empty campus, so a body with no
		// fields under this name still yields a key unless useDefaults is false.
		String recordType = mb.getString(name + ".recordTypeCode", "b");
		int recordNumber = mb.getInt(name + ".recordNumber", 0);
		String campusCode = mb.getString(name + ".campus", "");
		
		// A second lookup with no default tells an absent type code apart from one that really is
		// "b".
		if (!useDefaults && mb.getString(name + ".recordTypeCode", null) == null)
			return null;
		
		// Only the first character of the type code string is used.
		return new RecordKey(RecordType.getByCode(recordType.charAt(0)), recordNumber, campusCode);
	}

	public void marshalClass(MessageBody mb, String name, RecordKey key) throws MessageException
	{
		mb.setString(name + ".key", key.toString());

		// The new form carries only the combined key
		if (newForm)
			return;

		mb.setString(name + ".recordTypeCode", m_bMarshalForC ? RecordType.convertForC(key.getRecordType()).getCodeStr() : key.getRecordType().getCodeStr());
		mb.setInt(name + ".recordNumber", key.getRecordNumber());
		mb.setString(name + ".campus", key.getCampusCode());
	}
}
