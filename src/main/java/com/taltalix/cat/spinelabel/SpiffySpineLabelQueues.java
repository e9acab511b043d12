package com.taltalix.cat.spinelabel;

import com.taltalix.event.iiieventlistener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Singleton holding one spine label queue per QueueNumber
 */
public class SpiffySpineLabelQueues extends HashMap {
        
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static SpiffySpineLabelQueues ref;
    private List listeners;

    private SpiffySpineLabelQueues(){
        super();
        
        // One queue per QueueNumber value is created up front, so get(num) returns a queue for
        // every defined number.
        QueueNumber[] nums = QueueNumber.values();
        for (int i=0; i<nums.length; i++){
        	QueueNumber num = nums[i];
        	// listeners has not been assigned yet here, so each queue starts without a list and
        	// builds its own when addIiiEventListener reaches it.
        	put(num, new SpiffySpineLabelQueue(num, listeners));
        }
    }
    
    public static SpiffySpineLabelQueues getInstance(){
        if (ref == null){
            ref = new SpiffySpineLabelQueues();
        }
        return ref;
    }

    /**
     * Add an input listener to each SpiffySpineLabelQueue
     * @param listener
     */
    public void addIiiEventListener(iiieventlistener listener){
        if (listeners == null){
            listeners = new ArrayList();
        }
        // The duplicate check is made here because the queues' own add does not check. A repeated
        // registration would otherwise reach a queue twice and be called twice per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);

            // add the listener to each SpiffySpineLabelQueue
            Iterator it = values().iterator();
            while (it.hasNext()){
               ((SpiffySpineLabelQueue) it.next()).addIiiEventListener(listener);
            }
                    }
    }// end addIiiEventListener

    /**
     * Remove an input listener
     * @param listener
     */
    public void removeIiiEventListener(iiieventlistener listener){
        if (listeners != null && listeners.contains(listener)){
            listeners.remove(listener);

            // remove the listener from each SpiffySpineLabelQueue
            Iterator it = values().iterator();
            while (it.hasNext()){
                ((SpiffySpineLabelQueue) it.next()).removeIiiEventListener(listener);
            }
        }
    }// end removeIiiEventListener

    /**
     * Returns true if any of the queues contain any labels
     * @return
     */
    public boolean hasLabels(){
        Iterator it = values().iterator();
        SpiffySpineLabelQueue q;
        // Stops at the first non-empty queue; false when every queue is empty.
        while (it.hasNext()){
           q = (SpiffySpineLabelQueue)it.next();
           if (q.size() > 0){
               return true;
           }
        }
        return false;
    }// end hasLabels

}// end class SpiffySpineLabelQueues
