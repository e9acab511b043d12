/*
 * Converts a DeltaResult to and from flat keys in a MessageBody, all qualified by the prefix built
 * from the given name. marshalClass writes the new ids as a collection, the date-match flag, the
 * new delta date as epoch milliseconds, the changed-id tags, the changed-id map and two flags.
 * unmarshalClass reads the same keys back, uses false or null where a key is absent, and fills a
 * new DeltaResultImpl. Both methods must use the same key names, or values written by one side are
 * not found by the other.
 */
package com.taltalix.dfile.message;

import com.taltalix.dfile.DeltaResult;
import com.taltalix.dfile.DeltaResultImpl;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.ClassMarshallerBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class DeltaResultMarshaller extends ClassMarshallerBase<DeltaResult> {
	
	//~ Constructors *********************************************************************************
	
	public DeltaResultMarshaller() {
		super(DeltaResult.class);
	}
	
	//~ Public Methods *******************************************************************************
	
	@Override
    public void marshalClass(MessageBody body, String name, DeltaResult obj)
            throws MessageException {
		
		// Every key below is derived from name through this prefix, and unmarshalClass builds the
		// same prefix to find the values again.
		Marshaller.Prefix prefix = new Marshaller.Prefix(name);
		String keyName = prefix.eval("newIds");
		// The ids are written as a CharSequence collection, and unmarshalClass reads them back
		// with the same element class.
		marshalCollection(body, keyName, obj.getNewIds(), CharSequence.class);
		body.setBoolean(prefix.eval("deltaDateMatches"), obj.deltaDateMatches());
		Date deltaDate = obj.getNewDeltaDate();
		// Nothing is written for a null date. On read, a missing key gives a null date.
		if(deltaDate != null) {
			body.setLong(prefix.eval("newDeltaDate"), deltaDate.getTime());
		}
		
		body.setString(prefix.eval("changedIdTags"), obj.getChangedIdTags());
		// A null or empty map writes nothing under this key.
		marshalCharSeqMap(body, prefix.eval("changedIds"), obj.getChangedIds());
		body.setBoolean(prefix.eval("wasRecordDeleted"), obj.wasRecordDeleted());
		body.setBoolean(prefix.eval("shouldReloadRecord"), obj.shouldReloadRecord());
    }

	/**
	 * Writes the map's keys as a string list under name, then each non-null value under that key
	 * qualified by the name prefix; an entry with a null value keeps its key in the list but gets
	 * no value.
	 */
	private void marshalCharSeqMap(MessageBody body, String name, Map<CharSequence, CharSequence> map) {
		if(map == null || map.isEmpty()) {
			return;
		}
		
		List<String> keys = new ArrayList<String>((Collection) map.keySet());
		// The key list sits under name itself, and each value sits under a separate sub-key.
		body.setStrings(name, keys);
		Marshaller.Prefix prefix = new Marshaller.Prefix(name);
		for(Map.Entry<CharSequence, CharSequence> entry:map.entrySet()) {
			String key = entry.getKey().toString();
			String value = (entry.getValue() != null) ? entry.getValue().toString() : null;
			if(value != null) {
				// Keys and values go through toString, so any CharSequence travels as a plain
				// String.
				marshal(body, prefix.eval(key), value);
			}
		}
    }

	@Override
    public DeltaResult unmarshalClass(MessageBody body, String name) throws MessageException {
		Marshaller.Prefix prefix = new Marshaller.Prefix(name);
		String keyName = prefix.eval("newIds");
		Collection<CharSequence> newIds = unmarshalCollection(body, keyName, CharSequence.class);
		boolean dateMatches = body.getBoolean(prefix.eval("deltaDateMatches"), false);
		// A Long.MIN_VALUE default marks a result sent with no date, which comes back as null.
		long newDeltaDate = body.getLong(prefix.eval("newDeltaDate"), Long.MIN_VALUE);
		// If the key is absent, the default comes back and the date is null; a stored 0 gives a
		// Date at the epoch rather than null.
		Date date = (newDeltaDate != Long.MIN_VALUE) ? new Date(newDeltaDate) : null;
		Map<CharSequence, CharSequence> changedIds = unmarshalChangedIds(body, prefix);
		String changedIdTags = body.getString(prefix.eval("changedIdTags"),  null);
		boolean wasRecordDeleted = body.getBoolean(prefix.eval("wasRecordDeleted"), false);

		// The setters are called in no required order; each one only copies a value read above.
		DeltaResultImpl result = new DeltaResultImpl();
		result.setWasRecordDeleted(wasRecordDeleted);
		result.setNewIds(newIds);
		result.setDeltaDateMatches(dateMatches);
		result.setNewDeltaDate(date);
		result.setChangedIds(changedIds);
		result.setChangedIdTags(changedIdTags);
		boolean shouldReloadRecord = body.getBoolean(prefix.eval("shouldReloadRecord"), false);
		result.setShouldReloadRecord(shouldReloadRecord);
		return result;
    }

	private Map<CharSequence, CharSequence> unmarshalChangedIds(MessageBody body, Marshaller.Prefix prefix) {
		Map<String, CharSequence> map = unmarshalMap(body, prefix.eval("changedIds"), CharSequence.class);
		// The double cast only re-types the same map object as CharSequence-keyed; no entries are
		// copied.
		Map<CharSequence, CharSequence> changedIds = (Map<CharSequence, CharSequence>)(Map)map;
		return changedIds;
    }
	
}
