package com.taltalix;

import com.taltalix.record.WorkRec;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Holds one WorkRec. Change listeners and record model listeners share one EventListenerList,
 * stored as class/listener pairs.
 */
public class RecordModel {
  /** The record held by this model. */
  protected WorkRec record;

  /** Event used to fire change listeners. */
  protected transient ChangeEvent changeEvent = null;
  
  /** Event used to fire record model listeners. */
  protected transient RecordModelEvent recordModelEvent = null;

  /** The list of listeners. */
  protected EventListenerList listenerList = new EventListenerList();

  /**
   * Creates a new <code>RecordModel</code>.
   * 
   */
  public RecordModel() {
    this.record = null;
  }

  /**
   * Creates a new <code>RecordModel</code> set to the given record.
   * 
   * @param record the record
   */
  public RecordModel(WorkRec record) {
    this.record = record;
  }

  /**
   * Returns the record.
   * 
   * @return the record
   */
  public WorkRec getRecord() {
    return record;
  }

  /**
   * Sets the record and notifies record model listeners if it changed.
   * 
   * @param record the record
   */
  public void setRecord(WorkRec record) {
    // No event fires when both the old and new record are null, or when the current record equals
    // the new one. A change to or from null replaces the record and fires recordChanged.
    if (this.record == null && record == null) {
      return;
    } else if (this.record != null && this.record.equals(record)) {
      return;
    }
    this.record = record;
    fireRecordChanged();
  }
  
  /**
   * Adds a <code>ChangeListener</code> to the model.
   */
  public void addChangeListener(ChangeListener listener) {
    // EventListenerList does not check for duplicates, so a listener added twice is notified
    // twice.
    listenerList.add(ChangeListener.class, listener);
  }

  /**
   * Removes a <code>ChangeListener</code> from the model.
   */
  public void removeChangeListener(ChangeListener listener) {
    listenerList.remove(ChangeListener.class, listener);
  }

  /**
   * Notify all listeners that have registered interest for notification on this event
   * type.
   * 
   * @see EventListenerList
   */
  protected void fireStateChanged() {
    // Guaranteed to return a non-null array
    Object[] listeners = listenerList.getListenerList();
    // Process the listeners last to first, notifying
    // those that are interested in this event
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      // Entries alternate class and listener, so the loop starts at length - 2 and steps by 2.
      // Only ChangeListener pairs are called.
      if (listeners[i] == ChangeListener.class) {
        // Lazily create the event:
        if (changeEvent == null) changeEvent = new ChangeEvent(this);
        ((ChangeListener)listeners[i + 1]).stateChanged(changeEvent);
      }
    }
  }
  
  /**
   * Adds a <code>RecordModelListener</code> to the model.
   */
  public void addRecordModelListener(RecordModelListener listener) {
    listenerList.add(RecordModelListener.class, listener);
  }

  /**
   * Removes a <code>RecordModelListener</code> from the model.
   */
  public void removeRecordModelListener(RecordModelListener listener) {
    listenerList.remove(RecordModelListener.class, listener);
  }
  
  /**
   * Notify all listeners that have registered interest for notification on this event
   * type.
   * 
   * @see EventListenerList
   */
  protected void fireRecordChanged() {
    // Guaranteed to return a non-null array
    Object[] listeners = listenerList.getListenerList();
    // Process the listeners last to first, notifying
    // those that are interested in this event
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      // Same pair layout as fireStateChanged. One shared event object carries only this model as
      // its source.
      if (listeners[i] == RecordModelListener.class) {
        // Lazily create the event:
        if (recordModelEvent == null) recordModelEvent = new RecordModelEvent(this);
        ((RecordModelListener)listeners[i + 1]).recordChanged(recordModelEvent);
      }
    }
  }

}
