package com.taltalix.recordprofile.selector;

import com.taltalix.record2.RecordKey;
import com.taltalix.recordprofile.Field;

import java.util.Collection;

/**
 * Looks up the fields selected for a record by its RecordKey.
 */
public interface FieldSelector
  {
	  /**
	   * Batch implementations answer from data loaded by loadForKeys.
	   */
	  Collection<Field> getFields(RecordKey rk);
  }
