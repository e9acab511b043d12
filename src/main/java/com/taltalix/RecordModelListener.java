package com.taltalix;

import java.util.EventListener;

/**
 * Receives record information updates from a RecordModel. When a
 * RecordModel is changed, an {@link RecordModelEvent} is fired. This encapsulates
 * the source RecordModel.
 */
public interface RecordModelListener extends EventListener {
	/**
	 * Called when the record information is changed.
	 * @param event A reference to the {@link RecordModelEvent} fired by the RecordModel.
	 */
	public void recordChanged(RecordModelEvent event);
}
