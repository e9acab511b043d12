package com.taltalix.recordprofile.selector;

import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;

import java.util.Collection;

/**
 * A field selector that loads the data for a whole set of record keys at once.
 */
public interface BatchFieldSelector extends FieldSelector
  {
	  /**
	   * To add in the correct keys
	   */
	  void addKey(SelectorKey key);

	  /**
	   * Record type of the keys this selector batches. Call loadForKeys before getFields.
	   */
	  RecordType getRecordType();

	  /**
	   * This gets the data for all the keys in the list.
	   * And then can use it for the getFields method, using it directly.
	   */
	  void loadForKeys(Collection<RecordKey> keys);
  }
