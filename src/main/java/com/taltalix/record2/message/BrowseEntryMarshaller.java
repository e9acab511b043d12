/*
 * Declares how a single browse entry, a list of entries and a browse entry format are written into
 * and read from a message body, each under a field name.
 */
package com.taltalix.record2.message;

import com.taltalix.record2.BrowseEntry;
import com.taltalix.record2.symposia.BrowseEntryFormat;
import com.taltalix.service.message.MessageBody;

import java.util.List;

public interface BrowseEntryMarshaller 
{
	public BrowseEntry unmarshalBrowseEntry(MessageBody mb, String name);
	
	public void marshalBrowseEntry(MessageBody mb, String name, BrowseEntry entry);
	
	public List<BrowseEntry> unmarshalBrowseEntries(MessageBody mb, String name);
	
	/**
	 * Accepts a list of any BrowseEntry subtype, while unmarshalBrowseEntries returns plain
	 * BrowseEntry values.
	 */
	public void marshalBrowseEntries(MessageBody mb, String name, List<? extends BrowseEntry> entries);
	
	public void marshalBrowseFormat(MessageBody mb, String name, BrowseEntryFormat format);
	
	public BrowseEntryFormat unmarshalBrowseFormat(MessageBody mb, String name);
}
