/*
 * Writes an AwsSearchResult as a total under name.total, an entry count under name.entry.cnt and
 * each entry under the prefix name.entry.i, and reads it back in the same order. Each entry is
 * delegated to this class's own AwsSearchEntryMarshaller.
 */
package com.taltalix.awssearch.message;

import com.taltalix.awssearch.AwsSearchEntry;
import com.taltalix.awssearch.AwsSearchResult;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.ClassMarshallerAdapter;

import java.util.ArrayList;
import java.util.List;

public class AwsSearchResultMarshaller extends
		ClassMarshallerAdapter<AwsSearchResult> {

	private AwsSearchEntryMarshaller m_searchEntryMarshaller;
	
	public AwsSearchResultMarshaller() {
		super(AwsSearchResult.class);
		m_searchEntryMarshaller = new AwsSearchEntryMarshaller();
	}

	public void marshalClass(MessageBody body, String name,
			AwsSearchResult result) {
		// The total comes from getCount and is kept separate from the number of entries actually
		// written.
		body.setInt(name + ".total", result.getCount());

		List<AwsSearchEntry> entries = result.getEntries();
		int entryCnt = entries.size();
		body.setInt(name + ".entry.cnt", entryCnt);
		for (int i = 0; i < entryCnt; i++) {
			m_searchEntryMarshaller.marshalClass(body, name + ".entry." + i, entries.get(i));
		}
	}

	public AwsSearchResult unmarshalClass(MessageBody body, String name)
			throws MessageException {
		
		int total = body.getInt(name + ".total", 0);
		
	    int entryCnt = body.getInt(name + ".entry.cnt", 0);
		// Missing keys decode as a total of 0 and an empty list.
		List<AwsSearchEntry> entries = new ArrayList<AwsSearchEntry>(entryCnt);
		for (int i = 0; i < entryCnt; i++) {
			entries.add(m_searchEntryMarshaller.unmarshalClass(body, name + ".entry." + i));
		}
		return new AwsSearchResult(total, entries);
	}
}
