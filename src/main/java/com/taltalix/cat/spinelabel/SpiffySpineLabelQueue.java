package com.taltalix.cat.spinelabel;

import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list which supports firing iiievents when elements are
 * <ul>
 * <li>added</li>
 * <li>removed</li>
 * <li>modified</li>
 * </ul>
 *
 * This class holds an queue of spine labels
 * 
 */
public class SpiffySpineLabelQueue extends ArrayList {
    protected QueueNumber qnum;
    /**
     * Kept as the list passed in. It may be null until the first listener is added, and fireEvent
     * does nothing while it is null.
     */
    protected List listeners;

    public SpiffySpineLabelQueue(QueueNumber qnum, List listeners) {
	super();
	this.qnum = qnum;
	this.listeners = listeners;
    }

    public QueueNumber getQueueNumber() {
	return qnum;
    }

    /**
     * Add an input listener
     * @param listener
     */
    protected void addIiiEventListener(iiieventlistener listener){
	if (listeners == null){
	    listeners = new ArrayList();
	}
	listeners.add(listener);
    }// end addIiiEventListener

    /**
     * Remove an input listener
     * @param listener
     */
    protected void removeIiiEventListener(iiieventlistener listener){
	if (listeners != null && listeners.contains(listener)){
	    listeners.remove(listener);
	}
    }// end removeIiiEventListener

    /**
     * Sends one change event, type 1, to every listener in registration order, on the calling
     * thread. Each mutator below calls this after the list has changed, so listeners read the new
     * contents.
     */
    protected void fireEvent(){
        // no listeners registered yet
        if (listeners == null){
            return;
        }
        iiievent e = new iiievent(this, 1, "SpiffySpineLabelQueueChange");
        for (int i=0; i<listeners.size(); i++){
            iiieventlistener listener =  (iiieventlistener)listeners.get(i);
            listener.processiiievent(e);
        }
    }

    public boolean retainAll(Collection c){
	// Fires even when nothing was removed and the result is false.
	boolean retValue = super.retainAll(c);
        fireEvent();
	return retValue;
    }// end retainAll

    public SpiffySpineLabel set(int index, SpiffySpineLabel element) {
	SpiffySpineLabel retValue = (SpiffySpineLabel)super.set(index, element);
        fireEvent();
	return retValue;
    }// end set

    public Object set(int index, Object element) {
	Object retValue = super.set(index, element);
        fireEvent();
	return retValue;
    }// end set

    public boolean add(SpiffySpineLabel o) {
	boolean retValue = super.add(o);
        fireEvent();
	return retValue;
    }// end add

    public boolean add(Object o) {
	boolean retValue = super.add(o);
        fireEvent();
	return retValue;
    }// end add

    public boolean remove(Object o) {
	// Fires whether or not o was found.
	boolean retValue = super.remove(o);
        fireEvent();
	return retValue;
    }// end remove

    public boolean addAll(int index, Collection c) {
	boolean retValue = super.addAll(index, c);
        fireEvent();
	return retValue;
    }// end addAll

    public boolean addAll(Collection c) {
	boolean retValue = super.addAll(c);
        fireEvent();
	return retValue;
    }// end addAll

    public boolean removeAll(Collection c) {
	boolean retValue = super.removeAll(c);
        fireEvent();
	return retValue;
    }// end removeAll

    public void add(int index, SpiffySpineLabel element) {
	super.add(index, element);
        fireEvent();
    }// end add

    protected void removeRange(int fromIndex, int toIndex) {
	// Also fires when fromIndex equals toIndex and nothing is removed.
	super.removeRange(fromIndex, toIndex);
        fireEvent();
    }// end removeRange

    public void clear() {
	super.clear();
        fireEvent();
    }// end clear

}// end class SpiffySpineLabelQueue
