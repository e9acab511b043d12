/*
 * Declares how a single record id, or a collection of them, is written into and read from a
 * message body under a field name.
 */
package com.taltalix.record2.message;

import com.taltalix.record2.RecordId;
import com.taltalix.service.message.MessageBody;

import java.util.Collection;
import java.util.List;

public interface RecordMarshaller
{
	public RecordId unmarshalRecordId(MessageBody mb, String name);
	
	public void marshalRecordId(MessageBody mb, String name, RecordId id);
	
	public List<RecordId> unmarshalRecordIds(MessageBody mb, String name);
	
	public void marshalRecordIds(MessageBody mb, String name, Collection<RecordId> ids);
}
