package com.taltalix.actionmanager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * Keeps its target component only weakly, so a listener attached to a long-lived action does not
 * hold the component in memory.
 */
class AbstractActionPropertyChangeListener implements PropertyChangeListener {
    private static ReferenceQueue<JComponent> queue;
    private WeakReference<JComponent> target;
    private Action action;

    AbstractActionPropertyChangeListener(JComponent component, Action action) {
	setTarget(component);
	this.action = action;
    }

    public void setTarget(JComponent component) {
	// Check for pcl's that were garbage collected. Remove the
	// pcl from the action and lose all references to it.

	if (queue == null) {
	    // One queue is shared by every instance and created on first use.
	    queue = new ReferenceQueue();
	} 
	
	OwnedWeakReference r;
	// Each polled reference means its component was collected. The owning listener is detached
	// from its action so the action stops holding it. This drains entries for all listeners, not
	// just this one.
	while ((r = (OwnedWeakReference)queue.poll()) != null) {
	    AbstractActionPropertyChangeListener oldPCL = r.getOwner();
	    Action oldAction = oldPCL.getAction();
	    if (oldAction != null) {
		oldAction.removePropertyChangeListener(oldPCL);
	    }
	}
	// Registering with the shared queue is what lets a later setTarget call find and detach this
	// listener once the component is gone.
	target = new OwnedWeakReference<JComponent>(component, queue, this);
    }

    public JComponent getTarget() {
	// Returns null once the component has been collected.
	return target.get();
    }

    public Action getAction() {
	return action;
    }
    
    public void propertyChange(PropertyChangeEvent e) {}

    /**
     * A WeakReference with an owner.
     */
    class OwnedWeakReference<T> extends WeakReference<T> {
	private AbstractActionPropertyChangeListener owner;
	
        /**
         * Constructs a new instance of <code>WeakReference</code>
	 * with an associated owner.
	 *
         * @param target the object the new weak reference will refer to
         * @param queue the queue with which the reference is to be registered,
         *              or <code>null</code> if registration is not required
         * @param owner the new weak reference's associated owner
         */
        OwnedWeakReference(T target, ReferenceQueue<T> queue, 
		   AbstractActionPropertyChangeListener owner) {
	    
            super(target, queue);
            this.owner = owner;
        }

	/**
	 * Retrieves the owner.
	 *
	 * @return the weak reference's owner
	 */
	public AbstractActionPropertyChangeListener getOwner() {
	    return owner;
	}
    }
}
