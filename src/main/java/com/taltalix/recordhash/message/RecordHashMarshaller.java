package com.taltalix.recordhash.message;

import com.taltalix.record2.RecordRange;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.message.RecordKeyMarshaller;
import com.taltalix.record2.message.RecordRangeMarshaller;
import com.taltalix.record2.message.RecordTypeMarshaller;
import com.taltalix.service.message.Message;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.marshaller.DefaultMarshaller;
import com.taltalix.util.Lists;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Marshaller for messages describing record hashes.
 *
 */
public abstract  class RecordHashMarshaller extends DefaultMarshaller {
	/**
	 * Default constructor, 
	 * adds the correct record range marshaller buitl using the appropriate
	 * recordRange subclass.
	 * adds the record type, lock result and record key marshallers
	 */
	public RecordHashMarshaller(){
		// getRecordRangeClass runs here, before any subclass field initializers, so
		// implementations should return a constant.
		addMarshaller( RecordRangeMarshaller.getMarshaller(getRecordRangeClass()));
		addMarshaller( RecordTypeMarshaller.INSTANCE);
		addMarshaller( LockResultMarshaller.INSTANCE);
		addMarshaller(RecordKeyMarshaller.getInstance());
	}
	
	/**
	 * Get the appropriate record range class
	 * @return The record range subclass 
	 */
	protected abstract Class<? extends RecordRange> getRecordRangeClass();
	
	/**
	 * Marshal the record types to the Json body
	 * @param body The body to work on
	 * @param name The name under which the object is marshalled
	 * @param recTypes The set of types to marshal (must be non-null)
	 */
	public void marshalRecordTypes(MessageBody body, String name, Set<RecordType> recTypes){
		// Codes are concatenated with no separator because unmarshalRecordTypes reads one
		// character per type, so each code must append as a single character. An empty set gives
		// "".
		StringBuilder sb = new StringBuilder();
		for(RecordType recType : recTypes ){
			sb.append(recType.getCode());
		}
		body.setString(name, sb.toString());
	}
	
	/**
	 * Unmarshal the present type from the JSON
	 * @param resp The message to extract from
	 * @param name The parameter name to extract 
	 * @return A non-null set of record types
	 */
	public Set<RecordType> unmarshalRecordTypes(Message resp, String name ){
		// A missing parameter reads as "" and gives an empty set. Repeated codes collapse into one
		// entry.
		String s = resp.getBody().getString(name, "");
		Set<RecordType> set = EnumSet.noneOf(RecordType.class);
		for( int i = 0; i < s.length(); i++){
			char code = s.charAt(i);
			final RecordType recType = RecordType.getByCode(code);
			set.add(recType);
		}
		return set;	
	}

	

	/**
	 * Unmarshal ranges from the message.
	 * @param resp The response to unmarshal from
	 * @param name The message 'root' name to unmarshal the ranges with
	 * @return A non-null, possibly empty list of the response ranges
	 */
	public List<RecordRange> unmarshalRanges(Message resp, String name){
		Collection<RecordRange> r = unmarshalCollection(resp.getBody(), name, RecordRange.class);
		return Lists.ensureList(r);
	}
}
