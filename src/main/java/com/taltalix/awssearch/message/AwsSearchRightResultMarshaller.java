/*
 * Writes an AwsSearchRightResult the way AwsSearchResultMarshaller writes a search result, plus an
 * int array of groups, and rebuilds it. Entries use the prefix name.entry.i through this class's
 * own AwsSearchEntryMarshaller. Groups go under name.group.count and name.group.i, so groups {3,
 * 5} become name.group.count=2, name.group.0=3 and name.group.1=5.
 */
package com.taltalix.awssearch.message;

import com.taltalix.awssearch.AwsSearchEntry;
import com.taltalix.awssearch.AwsSearchRightResult;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.ClassMarshallerAdapter;

import java.util.ArrayList;
import java.util.List;

public class AwsSearchRightResultMarshaller extends
		ClassMarshallerAdapter<AwsSearchRightResult> {

	private AwsSearchEntryMarshaller m_searchEntryMarshaller;
	
	public AwsSearchRightResultMarshaller() {
		super(AwsSearchRightResult.class);
		m_searchEntryMarshaller = new AwsSearchEntryMarshaller();
	}

	public void marshalClass(MessageBody body, String name,
			AwsSearchRightResult result) {
		body.setInt(name + ".total", result.getCount());

		List<AwsSearchEntry> entries = result.getEntries();
		int entryCnt = entries.size();
		// The entry count key here is name.entry.count, not the name.entry.cnt used for
		// AwsSearchResult, so the two layouts cannot read each other's entries.
		body.setInt(name + ".entry.count", entryCnt);

		for (int i = 0; i < entryCnt; i++) {
			m_searchEntryMarshaller.marshalClass(body, name + ".entry." + i, entries.get(i));
		}

		int[] groups = result.getGroups();
		int groupCnt = groups.length;
		body.setInt(name + ".group.count", groupCnt);

		for (int i = 0; i < groupCnt; i++) {
			body.setInt(name + ".group." + i, groups[i]);
		}
	}

	public AwsSearchRightResult unmarshalClass(MessageBody body, String name)
			throws MessageException {
		
		int total = body.getInt(name + ".total", 0);

		int entryCnt = body.getInt(name + ".entry.count", 0);
		List<AwsSearchEntry> entries = new ArrayList<AwsSearchEntry>(entryCnt);

		for (int i = 0; i < entryCnt; i++) {
			entries.add(m_searchEntryMarshaller.unmarshalClass(body, name + ".entry." + i));
		}

		// A missing group count gives an empty array, and a missing group slot reads as 0.
		int groupCnt = body.getInt(name + ".group.count", 0);
		int groups[] = new int[groupCnt];

		for (int i = 0; i < groupCnt; i++) {
			int group = body.getInt(name + ".group." + i, 0);
			groups[i] = group;
		}
		
		return new AwsSearchRightResult(total, entries, groups);
	}
}
