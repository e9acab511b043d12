/*
 * Converts one search hit to the string fields name.id and name.relevance and back. RecordId ids
 * are written in RecordIdParser's format and other ids by toString. On reading, an id the parser
 * accepts becomes a RecordSearchEntry, and any other becomes a SimpleSearchEntry holding the raw
 * string.
 */
package com.taltalix.awssearch.message;

import com.taltalix.awssearch.AwsSearchEntry;
import com.taltalix.awssearch.RecordSearchEntry;
import com.taltalix.awssearch.SimpleSearchEntry;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordIdParser;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.ClassMarshallerAdapter;

import java.text.ParseException;

public class AwsSearchEntryMarshaller extends
		ClassMarshallerAdapter<AwsSearchEntry> {
	
	private RecordIdParser m_idParser = new RecordIdParser();

	public AwsSearchEntryMarshaller() {
		super(AwsSearchEntry.class);
	}

	public void marshalClass(MessageBody body, String name, AwsSearchEntry entry) {
		Object id = entry.getId();
		if (id instanceof RecordId) {
			body.setString(name + ".id", m_idParser.format((RecordId) id));
		} else {
			// A null id reaches this branch and throws NullPointerException here.
			body.setString(name + ".id", id.toString());
		}
		body.setString(name + ".relevance", String.valueOf(entry
				.getRelevance()));
	}

	public AwsSearchEntry unmarshalClass(MessageBody body, String name)
			throws MessageException {
		float relevance = 0.0F;
		try {
			// A missing relevance reads as "0", and an unparsable one leaves relevance at 0.0
			// instead of failing the entry.
			relevance = Float.parseFloat(body.getString(name + ".relevance", "0"));
		} catch (NumberFormatException e) {
			// ignore
		}
		String sId = body.getString(name + ".id", "");
		
		AwsSearchEntry entry;
		try {
			entry = new RecordSearchEntry(m_idParser.parse(sId), relevance);
		} catch (ParseException e) {
			entry = new SimpleSearchEntry(sId, relevance);
		}
		return entry;
	}

}
