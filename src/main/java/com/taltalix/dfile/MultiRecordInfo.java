package com.taltalix.dfile;

import com.taltalix.record2.RecordType;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class contains the list of record info also the map of next record number for each record type
 * 
 */

public class MultiRecordInfo implements Iterable<RecordInfo>   { 

    private List<RecordInfo> recordInfos;

    /**
     * holds next record number information for each record type
     */
	private Map<RecordType,Integer> nextRecordNums = Collections.emptyMap();

    /**
     * MultiRecordInfo constructor with argument List <RecordInfo>
     *
     * @param  infos list of records in a RecordInfo object
     */
    public MultiRecordInfo (List<RecordInfo> infos) {
        if (infos == null) {
            throw new IllegalArgumentException();
        }
        recordInfos = infos;
    }

    @Override
    public Iterator<RecordInfo> iterator () {
        return recordInfos.iterator();
    }

    public List<RecordInfo> asList () {
        return recordInfos;
    }

    public Map<RecordType, Integer> getNextRecordNums() {
		return nextRecordNums;
	}

	public void setNextRecordNums(Map<RecordType, Integer> nextRecordNums) {
		this.nextRecordNums = nextRecordNums;
	}

}
