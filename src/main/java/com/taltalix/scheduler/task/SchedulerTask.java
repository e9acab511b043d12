/*
 * Holds one scheduler task's fields in memory and hands loading, saving, deletion, locking and
 * name lists to its SchedulerDatabase, then tells registered Listeners about each completed load,
 * create, update or delete. A negative ID marks a task that is not yet stored: create draws IDs
 * -1, -2 and so on from a shared counter, and save swaps in the ID returned by createTask, after
 * which isNew is false. New tasks begin locked because there is no stored row to lock, so lock and
 * unlock reach the database only for stored tasks.
 */
package com.taltalix.scheduler.task;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.scheduler.SchedulerContext;
import com.taltalix.scheduler.SchedulerDatabase;

import java.util.EventListener;
import java.util.List;

import javax.swing.event.EventListenerList;

/**
 * A task for the scheduler framework
 */
public class SchedulerTask implements SchedulerContext.Subscriber
{
	/**
	 * Shared by all instances; each create takes the current value and then decrements it, so
	 * successive new tasks get distinct negative IDs.
	 */
	private static int NEW_ID = -1;
	private SchedulerDatabase m_database;
	private int m_nID;
	private TaskType m_type;
	private String m_sName;
	private String m_sEnviron;
	private int m_nAcctunit;
	private String m_sEmailAddrs;
	private String m_sProfile;
	private boolean m_bBrief;
	private boolean m_bLocked;
	private SchedulerContext m_context;
	private EventListenerList m_listenerList;
    
	public SchedulerTask(SchedulerDatabase database, int id, TaskType type) {
		m_database = database;
		m_nID = id;
		m_type = type;
		m_bBrief = true;
		m_bLocked = isNew();
	}
    
	static SchedulerTask create(SchedulerDatabase database, TaskType type) {
		return new SchedulerTask(database, getNextNewID(), type);
	}
    
	/**
	 * The copy gets a fresh negative ID, so saving it creates a new row; acctunit, context and
	 * listeners are not copied.
	 */
	static SchedulerTask createCopy(SchedulerTask srcTask) {
		SchedulerTask task = create(srcTask.getDatabase(), srcTask.getType());
		task.setName(srcTask.getName());
		task.setEnvironment(srcTask.getEnvironment());
		task.setEmailAddresses(srcTask.getEmailAddresses());
		task.setProfile(srcTask.getProfile());
		return task;
	}
    
	private synchronized static int getNextNewID() {
		// Synchronized so that concurrent creates cannot get the same value; it returns the value
		// before decrementing, for example -1 and then -2.
		return NEW_ID--;
	}
    
	public SchedulerDatabase getDatabase() {
		return m_database;
	}
    
	public int getID() {
		return m_nID;
	}
    
	public boolean isNew() {
		return getID() < 0;
	}
    
	public TaskType getType() {
		return m_type;
	}
    
	public String getName() {
		return m_sName;
	}
    
	public void setName(String s) {
		m_sName = s;
	}
    
	public String getEnvironment() {
		return m_sEnviron;
	}
    
	public void setEnvironment(String s) {
		m_sEnviron = s;
	}
    
	public String getEnvironmentName() {
		return getDatabase().getLocalContextName(getEnvironment());
	}
    
	public int getAcctunit() {
		return m_nAcctunit;
	}
    
	public void setAcctunit(int n) {
		m_nAcctunit = n;
	}
    
	public String getEmailAddresses() {
		return m_sEmailAddrs;
	}
    
	public void setEmailAddresses(String s) {
		m_sEmailAddrs = s;
	}
    
	public String getProfile() {
		return m_sProfile;
	}
    
	public void setProfile(String s) {
		m_sProfile = s;
	}
    
	public List getNames() throws SchedulerDatabase.Exception {
		return getDatabase().findNamesForTask(this);
	}
    
	public void addNames(List names) throws SchedulerDatabase.Exception {
		getDatabase().addNamesForTask(this, names);
	}
    
	public void removeNames(List names) throws SchedulerDatabase.Exception {
		getDatabase().removeNamesForTask(this, names);
	}
    
	void load() throws SchedulerDatabase.Exception {
		load(false);
	}
    
	void load(final boolean forceLoad) throws SchedulerDatabase.Exception {
		// An unsaved task has nothing to load, so there is no database call and no taskLoaded
		// event.
		if (isNew())
			return;
		getDatabase().loadTask(this);
		fireTaskLoaded();
	}
    
	void save() throws SchedulerDatabase.Exception {
		if (isNew()) {
			// Listeners are told only after createTask returns the new ID; if the database throws,
			// m_nID stays negative and no event fires.
			m_nID = getDatabase().createTask(this);
			fireTaskCreated();
		}
		else {
			getDatabase().updateTask(this);
			fireTaskUpdated();
		}
	}
    
	void delete() throws SchedulerDatabase.Exception {
		// Deleting an unsaved task does nothing and fires no event.
		if (isNew())
			return;
		getDatabase().deleteTask(this);
		fireTaskDeleted();
	}
    
	synchronized boolean lock() throws SchedulerDatabase.Exception {
		// A lock that is already held returns true without asking the database again.
		if (m_bLocked)
			return true;
		if (getDatabase().lockTask(this))
			m_bLocked = true;
		// Returns false when the database refused the lock.
		return isLocked();
	}
    
	synchronized boolean unlock() throws SchedulerDatabase.Exception {
		// A new task keeps its initial lock, and true is returned.
		if (isNew())
			return true;
		if (getDatabase().unlockTask(this))
			m_bLocked = false;
		// Returns the lock state after the call, so false means the database released the lock.
		return isLocked();
	}
    
	synchronized boolean isLocked() {
		return m_bLocked;
	}
    
	public SchedulerContext getContext() {
		return m_context;
	}
    
	public void setContext(SchedulerContext context) {
		m_context = context;
	}
    
	public ApplicationContext getApplicationContext() {
		SchedulerContext context = getContext();
		return context != null ? context.getApplicationContext() : null;
	}
    
	/**
	 * The task's acctunit is overwritten from the context before the task is registered with it.
	 */
	void installContext(SchedulerContext context) {
		setAcctunit(context.getAcctunit());
		context.add(this);
	}
    
	void uninstallContext() {
		SchedulerContext context = getContext();
		if (context != null)
			context.remove(this);
	}
    
	/**
	 * No-op Listener, so subclasses override only the events they need.
	 */
	public static class Adapter implements Listener
	{
		public void taskLoaded(SchedulerTask task) {
		}
		public void taskCreated(SchedulerTask task) {
		}
		public void taskUpdated(SchedulerTask task) {
		}
		public void taskDeleted(SchedulerTask task) {
		}
	}
    
	public interface Listener extends EventListener
	{
		public void taskLoaded(SchedulerTask task);
		public void taskCreated(SchedulerTask task);
		public void taskUpdated(SchedulerTask task);
		public void taskDeleted(SchedulerTask task);
	}
    
	/**
	 * The list is created on the first registration; synchronized so that two first registrations
	 * cannot each create one.
	 */
	public synchronized void addTaskListener(Listener l) {
		if (m_listenerList == null)
			m_listenerList = new EventListenerList();
		m_listenerList.add(Listener.class, l);
	}
    
	public void removeTaskListener(Listener l) {
		if (m_listenerList != null) {
			m_listenerList.remove(Listener.class, l);
		}
	}
    
	protected void fireTaskLoaded() {
		// Until a listener is added the list is null and nothing fires.
		if (m_listenerList == null)
			return;
		Object[] listeners = m_listenerList.getListenerList();
		// The (class, listener) pairs are walked from the end, so the most recently added listener
		// hears first; the other fire methods use the same loop.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == Listener.class)
				((Listener) listeners[i + 1]).taskLoaded(this);
		}
	}
    
	protected void fireTaskCreated() {
		if (m_listenerList == null)
			return;
		Object[] listeners = m_listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == Listener.class)
				((Listener) listeners[i + 1]).taskCreated(this);
		}
	}
    
	protected void fireTaskUpdated() {
		if (m_listenerList == null)
			return;
		Object[] listeners = m_listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == Listener.class)
				((Listener) listeners[i + 1]).taskUpdated(this);
		}
	}
    
	protected void fireTaskDeleted() {
		if (m_listenerList == null)
			return;
		Object[] listeners = m_listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == Listener.class)
				((Listener) listeners[i + 1]).taskDeleted(this);
		}
	}
}
