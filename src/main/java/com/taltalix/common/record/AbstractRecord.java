package com.taltalix.common.record;

import com.taltalix.common.fields.RecordData;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;

import java.lang.ref.WeakReference;

/**
 * AbstractRecord is the base class for all record classes.
 * It manages record instance data and forwards most method
 * calls to its RecordManager and RecordCacheEntry.
 *
 * There is normally an instance of a record instantiated for this class
 * for each object that requests a Register "copy"
 * of the record "registered" with the record manager. (In reality,
 * the record is not registered; there is a one-to-one correspondence.)
 * If a registered copy of the record is closed,
 * the instance of this class is removed from the cache
 * entries. If the instance is not closed and there are no more
 * references to the objects, its finalize method is called which closes
 * the record. (You cannot depend upon the finalize() method being called in
 * the absence of interference from other software, methods, or system
 * parameters.)
 */
public abstract class AbstractRecord implements Record
{
	/**
	 * The manager (RecordManager) object.
	 */
	private AbstractRecordManager m_manager;

	private RecordLoader m_loader;

	/**
	 * The owner is held weakly so a record never keeps its owner alive. getOwner() can return null
	 * once the owner is collected, so the owner's name is kept separately for messages.
	 */
	private WeakReference m_refOwner;

	/**
	 * The name of the class which instantiated this record.
	 */
	private String m_sOwner;

	/**
	 * ID which represents all of the information required to
	 * uniquely identify any record in the system.
	 */
	private RecordID m_recordID;

	private RecordOp m_opcode;

	/**
	 * Creates an abstract instance of a record.
	 *
	 * @param owner     owner of this record.
	 * @param recID     the record identifier.
	 */
	protected AbstractRecord(Object owner, RecordID recID)
	{
		m_refOwner = new WeakReference(owner);
		// owner must be non-null. A String owner is used directly as the owner name.
		m_sOwner = (owner instanceof String) ? (String) owner : owner.getClass().getName();
		m_recordID = recID;
	}

	public final RecordManager getManager() {
		return m_manager;
	}

	public final RecordLoader getLoader() {
		return m_loader;
	}

	public void setLoader(RecordLoader loader) {
		m_loader = loader;
	}

	final void setManager(AbstractRecordManager mgr) {
		m_manager = mgr;
	}

	protected final AbstractRecordManager getManagerImpl() {
		return m_manager;
	}

	/**
	* Get record identifier
	*
	* @return          RecordID
	*/
	public final RecordID getRecordID()
	{
		return m_recordID;
	}

	/**
	* Get record type, ie BIB or ITEM or ORDER etc
	*
	* @return          RecordType
	*/
	public final RecordType getRecordType()
	{
		return getRecordID().getRecordType();
	}

	public final int getRecordNumber()
	{
		return getRecordID().getRecordNumber();
	}

	/**
	* Get transaction request.
	*
	* @return          RecordOp
 	* @see         RecordOp
	*/
	public RecordOp getOpcode()
	{
		return m_opcode;
	}

	protected void setOpcode(RecordOp op)
	{
		m_opcode = op;
	}

	public RecordData getData()
	{
		getRecordID();
		RecordCacheEntry cacheentry = getCacheEntry();
		if (cacheentry == null || cacheentry.getData() == null)
		{
			// With no data cached, load through the manager and then read from the entry.
			load();
			cacheentry = getCacheEntry();
			return cacheentry.getData();
		}
				// if the op is for reading...
		if ((getOpcode() == RecordOp.READ)
				// or the status says this record was busied...
			|| (cacheentry.getStatus().getType() == RecordStatus.OK_BUSIED)
			) return cacheentry.getData();

				// need to load to get a real status
		load();
		return cacheentry.getData();
	}

	protected void setData(RecordData data)
	{
	}

	public RecordStatus getStatus()
	{
		RecordData recdata = getData();
		// With no data there is no status, and null is returned.
		return recdata != null ? recdata.getStatus() : null;
	}

	public final RecordStatus.Type getStatusType()
	{
		RecordStatus status = getStatus();
		return status != null ? status.getType() : null;
	}

	public final synchronized boolean isLoaded()
	{
		RecordCacheEntry cacheentry = getCacheEntry();
		return cacheentry != null && cacheentry.getData() != null;
	}

	public final synchronized boolean isLocked()
	{
		// Locked means the current status is OK_BUSIED. Checking it goes through getData(), which
		// may load the record.
		return getStatusType() == RecordStatus.OK_BUSIED;
	}

	/**
	 * Removes this record from the cache. Once this record is
	 * removed from the cache, it's not possible to reload this
	 * record data using this instance until it is reregistered.
	 *
	 * <br>
	 * Internally:
	 * It disassociates itself with the cache entry,
	 * removing the entry from its list of Registered records.
	 * If there are no other copies of a Registered record then
	 * this object will remove the entry from the cache.
	 */
	public synchronized void close()
	{
		RecordID recID = getRecordID();
		RecordCacheEntry cacheentry = getCacheEntry();
		if (cacheentry == null)
		{
			// Closing after the cache entry has been removed throws NotCached.
			throw new RecordException.NotCached(recID, "not in cache");
        }
		// The size is checked before this copy is removed. Only the last registered copy unloads
		// and unbusies the record.
		if ((cacheentry.size() == 1) && cacheentry.contains(this))
		{
			getManager().unloadRecord(recID, RecordBusyState.UNBUSY);
		}

		cacheentry.remove(this);

		// remove record lock if it will not happen automagically
		if (cacheentry.getOpcode() == RecordOp.READ)
		{
			// For a READ, an OK_BUSIED status is unbusied explicitly. Resetting the status to OK
			// makes isLocked() false and prevents a later close from sending the unbusy again.
			RecordStatus status = cacheentry.getStatus();
			if (status != null && status.getType() == RecordStatus.OK_BUSIED)
			{
				getManagerImpl().sendUnloadRequest(recID, cacheentry.getData(), RecordBusyState.UNBUSY);
				cacheentry.setStatus(RecordStatus.createStatus(RecordStatus.OK, ""));
			}
		}

		// The entry is dropped once no registered copies remain, after which every entry-based
		// method here throws NotCached.
		if (cacheentry.size() == 0)
		{
			getManagerImpl().removeCacheEntry(getRecordID());
		}
	}

	/**
	 * Object which reference this class.
	 *
	 * @return owner of this record.
	 */
	public Object getOwner()
	{
		return m_refOwner.get();
	}

	/**
	 * Get owner name.
	 *
	 * @return the name of the class which instatiated this record.
	 */
	public String getOwnerName()
	{
		return m_sOwner;
	}

	/**
	* Gets record busy state.
	*
	* @return          RecordBusyState
	* @see         RecordBusyState
	*/
	public RecordBusyState getBusyState()
	{
		// This method and the change-tracking methods below need a cache entry and throw NotCached
		// without one.
		RecordCacheEntry entry = getCacheEntry();
		if (entry == null)
		{
			throw new RecordException.NotCached(getRecordID(), "not in cache");
		}
		return entry.getBusyState();
	}

	/**
	* Sets record busy state.
	*
	* @param busystate the new busy state
	* @see         RecordBusyState
	*/
	public void setBusyState(RecordBusyState busystate)
	{
		RecordCacheEntry entry = getCacheEntry();
		if (entry == null)
		{
			throw new RecordException.NotCached(getRecordID(), "not in cache");
		}
		entry.setBusyState(busystate);
	}

	/**
	* If the record was not loaded due to an error in attempting to load the record,
	* then you can use this method to retrieve the failure message from its status.
	*/
	public String getErrorMessage()
	{
		RecordStatus status = getStatus();
		// OK and OK_BUSIED are both successes. Only other status types yield a message.
		if (status != null
			&& status.getType() != RecordStatus.OK
			&& status.getType() != RecordStatus.OK_BUSIED) return status.getMessage();
		return null;
	}

	/**
	 *  Busy back this record.
	 */
	public synchronized boolean busy()
	{
		// The record must be loaded before the manager can lock it.
		if (!isLoaded())
		{
			load();
		}
		return getManager().lockRecord(this);
	}

	public synchronized RecordStatus load()
	{
		return load(false);
	}

	public synchronized RecordStatus load(boolean forceLoad)
	{
		// Without an explicit loader, the manager chooses one for this record.
		return load(getManager().getRecordLoader(this), forceLoad);
	}

	public synchronized RecordStatus load(RecordLoader loader)
	{
		return load(loader, false);
	}

	public synchronized RecordStatus load(RecordLoader loader, boolean forceLoad)
	{
		return getManager().loadRecord(getRecordID(), loader, forceLoad);
	}

	public synchronized RecordStatus unload(RecordBusyState busystate)
	{
		return getManager().unloadRecord(getRecordID(), busystate);
	}

	/**
	 * Update this record to the datastore.
	 * <p/>
	 * The record should be checked out using <code>load()</code> before putting on new
	 * field, retrieving modifying or of a existing field.
	 *
	 * @return status as defined in <code>RecordData</code>
	 */
	public synchronized RecordStatus update()
	{
		// A null busy state is passed on to the manager unchanged.
		return update(null);
	}

	public synchronized RecordStatus update(RecordBusyState busystate)
	{
		if (!isLoaded())
		{
			load();
		}
		return getManager().updateRecord(getRecordID(), busystate);
	}

	public synchronized void partialUpdate(char tag)
	{
		if (!isLoaded())
		{
			load();
		}
		getManager().partialUpdateRecord(getRecordID(), tag);
	}

	/**
	 * Create this record to the datastore.
	 *
	 * The record should be checked out using <code>load()</code> before putting on new
	 * field, retrieving modifying or of a existing field.
	 *
	 * @return status as defined in <code>RecordData</code>
	 */
	public synchronized RecordStatus create()
	{
		// Reuses the current busy state, so this throws NotCached when the record has no cache
		// entry.
		return create(getBusyState());
	}

	public synchronized RecordStatus create(RecordBusyState busystate)
	{
		return getManager().createRecord(getRecordID(), busystate);
	}

	/**
	 *  Delete this record from the datastore.
	 */
	public synchronized RecordStatus delete()
	{
		if (!isLoaded())
		{
			load();
		}
		return getManager().deleteRecord(getRecordID());
	}

	public void suspendChanges()
	{
		RecordCacheEntry entry = getCacheEntry();
		if (entry == null)
		{
			throw new RecordException.NotCached(getRecordID(), "not in cache");
		}
		entry.suspendChanges();
	}

	public void resumeChanges()
	{
		RecordCacheEntry entry = getCacheEntry();
		if (entry == null)
		{
			throw new RecordException.NotCached(getRecordID(), "not in cache");
		}
		entry.resumeChanges();
	}

	public void clearChanges()
	{
		RecordCacheEntry entry = getCacheEntry();
		if (entry == null)
		{
			throw new RecordException.NotCached(getRecordID(), "not in cache");
		}
		entry.clearChanges();
	}

	/**
	 * Returns true if the record data has been changed.
	 */
	public boolean hasBeenChanged()
	{
		RecordCacheEntry entry = getCacheEntry();
		if (entry == null)
		{
			throw new RecordException.NotCached(getRecordID(), "not in cache");
		}
		return entry.dataHasChanged();
	}


	/**
	 * Called by the garbage collector when there are no more references to this object.
	 * You cannot depend on finalize being called.
	 *
	 * If this record is still registered in its cache entry, a warning is printed
	 * and the record is closed. The cache entry is removed once it holds no records.
	 */
	protected void finalize()
	{
		RecordCacheEntry cacheentry = getCacheEntry();
		if (cacheentry != null)
		{
			// Only a copy still registered is reported and closed. close() may already drop the
			// entry, and the size check below covers a copy that was no longer registered.
			if (cacheentry.contains(this))
			{
				System.err.println(getRecordID() + " finalized but not closed by :" + getOwnerName());
				close();
            }
			if (cacheentry.size() == 0)
			{
				getManagerImpl().removeCacheEntry(getRecordID());
			}
        }
	}

	private RecordCacheEntry getCacheEntry()
	{
		// The entry is looked up by record ID on every call and never held in a field, so once it
		// is removed every caller sees null.
		return getManagerImpl().getCacheEntry(getRecordID());
	}
}
