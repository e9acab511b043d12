package com.taltalix.dfile;

import com.taltalix.record2.RecordKey;
import com.taltalix.record2.VarFieldDelta;

import java.util.Collection;
import java.util.Map;

/**
 * This interface represents a set of updates to be applied to a Record.
 *
 */
public interface RecordDelta {

	public RecordKey getRecordkey();
	public Map<String, String> getFixnums();
	public Collection<VarFieldDelta> getVarflds();
	public Collection<RecordKey> getLinks();
	public Map<String, String> getProps();

}
