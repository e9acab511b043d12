/*
 * Converts a MultiRecordInfo to and from a MessageBody. The RecordInfo list is written as a
 * collection under the given name, and the next-record-number map goes under the
 * "nextRecordNumMap" sub-key with each RecordType turned into its code string. Unmarshalling reads
 * both parts, turns the code strings back into RecordType keys and sets the resulting map on a new
 * MultiRecordInfo. A null or empty map becomes null on both the writing and the reading side.
 */
package com.taltalix.dfile.message;

import com.taltalix.dfile.MultiRecordInfo;
import com.taltalix.dfile.RecordInfo;
import com.taltalix.record2.RecordType;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.ClassMarshallerBase;
import com.taltalix.util.Lists;
import com.taltalix.util.Maps;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class MultiRecordInfoMarshaller extends ClassMarshallerBase<MultiRecordInfo> {
	
	//~ Constructors *********************************************************************************

	protected MultiRecordInfoMarshaller() {
		// Protected, so DfileMarshaller, which is in the same package, can create the instance it
		// registers.
		super(MultiRecordInfo.class);
	}

	//~ Public Methods *******************************************************************************
	
	@Override
	public void marshalClass(MessageBody body, String name, MultiRecordInfo multiInfo)
			throws MessageException {
		
		// record infos
		marshalCollection(body, name, multiInfo.asList(), RecordInfo.class);
		
		// next record nums for all record types...
		Marshaller.Prefix prefix = new Marshaller.Prefix(name); 
		// Null when the info has no next numbers; otherwise a map keyed by type code strings.
		Map<String, Integer> nextRecordNumMap = getNextMap(multiInfo);
		marshalMap(body, prefix.eval("nextRecordNumMap"), nextRecordNumMap, Integer.class);
	}

	@Override
	public MultiRecordInfo unmarshalClass(MessageBody body, String name) throws MessageException {
		Collection<RecordInfo> infoCollection = unmarshalCollection(body, name, RecordInfo.class);
		// The collection is turned into the List that the MultiRecordInfo constructor takes.
		List<RecordInfo> infoList = Lists.ensureList(infoCollection);
		
		Marshaller.Prefix prefix = new Marshaller.Prefix(name);
		Map<String, Integer> nextStringMap = 
			unmarshalMap(body, prefix.eval("nextRecordNumMap"), Integer.class);
		
		// Gives null for an absent or empty map, so an empty map that was sent also comes back as
		// null.
		Map<RecordType, Integer> nextRecordNumMap = buildNextRecordNumMap(nextStringMap);
		
		MultiRecordInfo multiRecordInfo = new MultiRecordInfo(infoList);
		multiRecordInfo.setNextRecordNums(nextRecordNumMap);
		return multiRecordInfo;
	}
	
	//~ Methods **************************************************************************************
	
	private Map<String, Integer> getNextMap(MultiRecordInfo multiInfo) {
	    Map<RecordType, Integer> nextRecordNums = multiInfo.getNextRecordNums();
	    if((nextRecordNums == null) || nextRecordNums.isEmpty()) {
	    	return null;
	    }
	    
	    Map<String, Integer> map = Maps.newHashMap();
	    for(Map.Entry<RecordType, Integer> entry : nextRecordNums.entrySet()) {
	    	RecordType recordType = entry.getKey();
	    	Integer num = entry.getValue();
	    	// A record type with code 'b' is stored under "b", and buildNextRecordNumMap turns it
	    	// back with getByCodeString.
	    	map.put(recordType.getCodeStr(), num);
	    }
	    return map;
    }
	
	private Map<RecordType, Integer> buildNextRecordNumMap(Map<String, Integer> nextStringMap) {
		// Null or empty input gives null rather than an empty map, matching getNextMap on the
		// writing side.
		if((nextStringMap == null) || nextStringMap.isEmpty()) {
			return null;
		}
		Map<RecordType, Integer> recordNums = Maps.newHashMap();
		for(Map.Entry<String, Integer> entry:nextStringMap.entrySet()) {
			String recordTypeString = entry.getKey();
			Integer num = entry.getValue();
			// Each code string is mapped back to its RecordType, and the number is carried over
			// unchanged.
			RecordType recordType = RecordType.getByCodeString(recordTypeString);
			recordNums.put(recordType, num);
		}
		return recordNums;
	}
	
}
