/*
 * Turns record ids into strings and back with a RecordIdParser and stores them in message bodies.
 * A single id is one string field, and a collection is a "name.cnt" count field plus the fields
 * "name.0", "name.1" and so on. Parse failures are logged and skipped rather than thrown. The
 * class also acts as the RecordId class marshaller by passing calls to the single-id methods.
 */
package com.taltalix.record2.message;

import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordIdParser;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.ClassMarshallerBase;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

public class RecordMarshallerImpl 
extends ClassMarshallerBase<RecordId>
implements RecordMarshaller
{
	private RecordIdParser m_idParser;
	private Logger logger = Logger.getLogger(RecordMarshallerImpl.class);
	
	public RecordMarshallerImpl()
	{
		super(RecordId.class);
		
		m_idParser = new RecordIdParser();
	}
	
	public RecordId unmarshalRecordId(MessageBody mb, String name)
	{
		RecordId recId = null;
		// An absent field is parsed as the empty string; if parsing throws, the error is logged
		// and null is returned.
		String s = mb.getString(name, "");
		try
		{
			recId = m_idParser.parse(s);
		}
		catch (ParseException e)
		{
			logger.error("Failed to parse id: " + s, e);
		}
		return recId;
	}
	
	public void marshalRecordId(MessageBody mb, String name, RecordId recId)
	{
		// A null id writes nothing, so the field stays absent.
		if (recId != null)
			mb.setString(name, m_idParser.format(recId));
	}
	
	public List<RecordId> unmarshalRecordIds(MessageBody mb, String name)
	{
		int cnt = mb.getInt(name + ".cnt", 0);
		List<RecordId> recIds = new ArrayList<RecordId>();
		
		// Reading stops at the first missing index, so a count of 3 with only "ids.0" and "ids.2"
		// present returns just the first id. Ids that fail to parse or parse to null are dropped,
		// so the list can be shorter than the count.
		for (int i = 0; i < cnt; i++)
		{
			String s = mb.getString(name + "." + i, null);
			if (s == null)
				break;
			try
			{
				RecordId recId = m_idParser.parse(s);
				if (recId != null)
					recIds.add(recId);
			}
			catch (ParseException e)
			{
				logger.error("Failed to parse id: " + s, e);
			}
		}
		
		return recIds;
	}
	
	public void marshalRecordIds(MessageBody mb, String name, Collection<RecordId> recIds)
	{
		if (recIds == null)
			return;
		
		int cnt = recIds.size();
		// A null collection writes no count at all, and that reads back as an empty list because
		// the count defaults to 0.
		mb.setInt(name + ".cnt", cnt);

		int i = 0;
		for (RecordId recId : recIds)
			mb.setString(name + "." + i++, m_idParser.format(recId));
	}

	public void marshalClass(MessageBody mb, String name, RecordId obj) throws MessageException
	{
		marshalRecordId(mb, name, obj);
	}

	public RecordId unmarshalClass(MessageBody mb, String name) throws MessageException
	{
		return unmarshalRecordId(mb, name);
	}
}
