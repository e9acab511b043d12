/*
 * Its event source is the RecordModel that changed.
 */
package com.taltalix;

import java.util.EventObject;

public class RecordModelEvent extends EventObject {
	
	public RecordModelEvent(RecordModel source) {
		super(source);
	}
}
