package com.taltalix.common.record;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;

import java.util.List;

//ABSTRACT SUPERCLASS

/**
 * Base class for all Record functionality in the framework.<p>
 *
 * Do not use directly. Use the framework-independent static utility
 * methods that call into the actual interface implementations.
 */
public abstract class RecordManager
{
	//~ STATIC INNER CLASSES /////////////////////////////////////////////

	/**
	 * API for utility methods used for opening Records.
	 */
	public static final class Utils
	{
		/**
		 * Private so that Utils is only ever used as a holder of static helpers.
		 */
		private Utils()
		{
			//NOOP
		}

		//~ GLOBAL GETTERS ///////////////////////////////////////////////

		private static RecordManager getGlobalRecordManager()
		{
			// The manager is looked up again on every call and not cached. The overloads that take
			// no context or manager therefore act on whatever context the registry returns at that
			// moment.
			ApplicationContext context = ApplicationContext.Registry.lookup();
			return context.getRecordManager();
		}

		//~ STATIC METHODS ///////////////////////////////////////////////

		/**
		* Answer whether or not the Record specified by the <CODE>RecordID</CODE>
		* is an existing Record.
		*/
		public static boolean recordExists(RecordID recID)
		{
			// A null ID answers false. A positive record number marks an existing record. For NDX
			// types a non-null code is also enough, whatever the number. Example: number 0 with a
			// non-NDX type is not existing here, and isNewRecord also answers false for it.
			if (recID != null)
			{
				if (recID.getRecordNumber() > 0)
				{
					return true;
				}
				else if (RecordType.isNDX(recID.getRecordType()) && recID.getCode() != null)
				{
					return true;
				}
			}

			return false;
		}

		/**
		* Answer whether or not the Record specified by the <CODE>RecordID</CODE>
		* is an new Record.
		*/
		public static boolean isNewRecord(RecordID recID)
		{
			// Only a negative record number counts as new. Null and 0 both answer false, so "not
			// new" does not imply recordExists.
			return (recID != null && recID.getRecordNumber() < 0);
		}

		/**
		 * Is the application checking the watermark for GetRecord?
		 */
		public static boolean isCheckWatermark()
		{
			// Reads the flag of the global manager only. A Record opened through another manager
			// is governed by that manager's own flag.
			return getGlobalRecordManager().isCheckWatermark();
		}

		/**
		 * Set the app's CheckWatermark flag. If false, the application
		 * will assume all Records are the most-recent version,
		 * and thus will not rely on the watermark for determining when
		 * an edit should be refreshed on the client-side.
		 *
		 * However, it is possible that this setting could get confused if
		 * someone else edits the same record between the user's time of
		 * opening a Record and saving it. It is advised this be done ONLY
		 * for limited callers who are sure they can read the Record and
		 * respond immediately with no chance of it getting stale.
		 */
		public static void setCheckWatermark(boolean b)
		{
			// This sets the flag on the shared global manager. It therefore affects every later
			// caller that goes through that manager, not just the current one.
			getGlobalRecordManager().setCheckWatermark(b);
		}

		/**
		 * Open a normal Record for viewing or editing, given the id.
		 */
		public static Record openRecord(Object owner, RecordID id, RecordOp op)
		{
			return openRecord(getGlobalRecordManager(), owner, id, op);
		}

		/**
		 * Open a normal Record for viewing or editing, given the id.
		 */
		public static Record openRecord(
			ApplicationContext context, Object owner, RecordID id, RecordOp op)
		{
			return openRecord(context.getRecordManager(), owner, id, op);
		}

		/**
		 * Open a normal Record for viewing or editing, given the id.
		 */
		public static Record openRecord(
			RecordManager manager, Object owner, RecordID id, RecordOp op)
		{
			// The plain open path: no loader and no builder are supplied, and status checking is
			// on.
			return manager.openRecord(owner, id, op, null, null, true);
		}

		/**
		 * Open a normal Record for viewing by ID.
		 */
		public static Record openRead(Object owner, RecordID id)
		{
			return openRecord(getGlobalRecordManager(), owner, id, RecordOp.READ);
		}

		/**
		 * Open a normal Record for viewing by ID.
		 */
		public static Record openRead(ApplicationContext context, Object owner, RecordID id)
		{
			return openRecord(context, owner, id, RecordOp.READ);
		}

		/**
		 * Open a normal Record for viewing by ID.
		 */
		public static Record openRead(RecordManager manager, Object owner, RecordID id)
		{
			return openRecord(manager, owner, id, RecordOp.READ);
		}

		/**
		 * Open a normal Record for editing by ID.
		 */
		public static Record openWrite(Object owner, RecordID id)
		{
			return openRecord(getGlobalRecordManager(), owner, id, RecordOp.WRITE);
		}

		/**
		 * Open a normal Record for editing by ID.
		 */
		public static Record openWrite(ApplicationContext context, Object owner, RecordID id)
		{
			return openRecord(context, owner, id, RecordOp.WRITE);
		}

		/**
		 * Open a normal Record by ID for editing.
		 */
		public static Record openWrite(RecordManager manager, Object owner, RecordID id)
		{
			return openRecord(manager, owner, id, RecordOp.WRITE);
		}

		/**
		 * Open a NEW Record for editing.
		 */
		public static Record openNewRecord(Object owner, RecordType rectype)
		{
			return openNewRecord(getGlobalRecordManager(), owner, rectype);
		}

		/**
		 * Open a NEW Record for editing.
		 */
		public static Record openNewRecord(
			ApplicationContext context, Object owner, RecordType rectype)
		{
			return openNewRecord(context.getRecordManager(), owner, rectype);
		}

		/**
		 * Open a NEW Record by RecordType for editing.
		 */
		public static Record openNewRecord(
			RecordManager manager, Object owner, RecordType rectype)
		{
			// The ID is allocated first because the same ID is handed to openRecord. The empty
			// loader for this type supplies the starting contents.
			RecordID id = manager.getNextRecordID(rectype);
			return manager.openRecord(
				owner, id, RecordOp.WRITE, manager.getEmptyLoader(rectype), null, true);
		}

		/**
		 * Open a NEW Record from a template for editing.
		 */
		public static Record openFromTemplate(
			Object owner, RecordType rectype, String sTemplate)
		{
			return openFromTemplate(
				getGlobalRecordManager(), owner, rectype, sTemplate);
		}

		/**
		 * Open a NEW Record from a template for editing.
		 */
		public static Record openFromTemplate(
			ApplicationContext context, Object owner, RecordType rectype,
			String sTemplate)
		{
			return openFromTemplate(
				context.getRecordManager(), owner, rectype, sTemplate);
		}

		/**
		 * Open a NEW Record from a template for editing.
		 */
		public static Record openFromTemplate(
			RecordManager manager, Object owner, RecordType rectype, String sTemplate)
		{
			// The ID is allocated once and passed to both openRecord and the builder, so both see
			// the same value.
			RecordID id = manager.getNextRecordID(rectype);
			return
				manager.openRecord(
					owner, id, RecordOp.WRITE,
					manager.createTemplateLoader(sTemplate, null), //use Template ID
					manager.createTemplateBuilder(id),
					true
				);
		}

		/**
		 * Open a NEW Record from a copy for editing.
		 */
		public static Record openCopy(Object owner, Record srcRec, String sTemplate)
		{
			return openCopy(getGlobalRecordManager(), owner, srcRec, sTemplate);
		}

		/**
		 * Open a NEW Record from a copy for editing.
		 */
		public static Record openCopy(
			ApplicationContext context, Object owner, Record srcRec, String sTemplate)
		{
			return openCopy(context.getRecordManager(), owner, srcRec, sTemplate);
		}

		/**
		 * Open a NEW Record from a copy for editing.
		 */
		public static Record openCopy(
			RecordManager manager, Object owner, Record srcRec, String sTemplate)
		{
			// srcRec must be non-null, and its type decides the type of the new ID. Unlike
			// openFromTemplate, the template loader is given srcID rather than null.
			RecordID srcID = srcRec.getRecordID();
			RecordID id = manager.getNextRecordID(srcID.getRecordType());
			return
				manager.openRecord(
					owner, id, RecordOp.WRITE,
					manager.createTemplateLoader(sTemplate, srcID), //use srcID
					manager.createTemplateBuilder(id),
					true
				);
		}

		/**
		 * Open the authoritative Record on the server. The caller should be cleared
		 * to access the server data directly. The Record should not be further
		 * edited or saved, but this cannot be enforced actually.
		 */
		public static Record openServerRecord(Object owner, RecordID id)
		{
			return openServerRecord(getGlobalRecordManager(), owner, id);
		}

		/**
		 * Open the authoritative Record on the server. The caller should be cleared
		 * to access the server data directly. The Record should not be further
		 * edited or saved, but this cannot be enforced actually.
		 */
		public static Record openServerRecord(
			ApplicationContext context, Object owner, RecordID id)
		{
			return openServerRecord(context.getRecordManager(), owner, id);
		}

		/**
		 * Open the authoritative Record on the server. The caller should be cleared
		 * to access the server data directly. The Record should not be further
		 * edited or saved, but this cannot be enforced actually.
		 */
		public static Record openServerRecord(
			RecordManager manager, Object owner, RecordID id)
		{
			// Differs from openRead in two ways: a loader obtained with a null Record is passed
			// explicitly, and checkStatus is false.
			return
				manager.openRecord(
					owner, id, RecordOp.READ, manager.getRecordLoader(null), null, false);
		}

		/**
		 * Open a NEW Record from a list of MarcFields. This is a Utility method
		 * to assist in handling MARC page client operations. It is important that
		 * the Record created by this method not be editable nor savable back to
		 * the server, but this cannot be enforced.
		 */
		public static Record openFromList(
			Object owner, RecordType rectype, RecordOp op, List fldlist)
		{
			return openFromList(getGlobalRecordManager(), owner, rectype, op, fldlist);
		}

		/**
		 * Open a NEW Record from a list of MarcFields. This is a Utility method
		 * to assist in handling MARC page client operations. It is important that
		 * the Record created by this method not be editable nor savable back to
		 * the server, but this cannot be enforced.
		 */
		public static Record openFromList(
			ApplicationContext context, Object owner, RecordType rectype, RecordOp op,
			List fldlist)
		{
			return openFromList(context.getRecordManager(), owner, rectype, op, fldlist);
		}

		/**
		 * Open a NEW Record from a list of MarcFields. This is a Utility method
		 * to assist in handling MARC page client operations. It is important that
		 * the Record created by this method not be editable nor savable back to
		 * the server, but this cannot be enforced.
		 */
		public static Record openFromList(
			RecordManager manager, Object owner, RecordType rectype, RecordOp op,
			List fldlist)
		{
			// A fresh ID is allocated for rectype, and op is passed through unchanged.
			RecordID id = manager.getNextRecordID(rectype);
			return
				manager.openRecord(
					owner, id, op, manager.createListLoader(fldlist), null, true);
		}

		/**
		 * Open an EXISTING Record from a list of MarcFields. This is a Utility method
		 * to assist in handling MARC page client operations. It is important that
		 * the Record created by this method not be editable nor savable back to
		 * the server, but this cannot be enforced.
		 */
		public static Record openFromList(
			Object owner, RecordID id, RecordOp op, List fldlist)
		{
			return openFromList(getGlobalRecordManager(), owner, id, op, fldlist);
		}

		/**
		 * Open an EXISTING Record from a list of MarcFields. This is a Utility method
		 * to assist in handling MARC page client operations. It is important that
		 * the Record created by this method not be editable nor savable back to
		 * the server, but this cannot be enforced.
		 */
		public static Record openFromList(
			ApplicationContext context, Object owner, RecordID id, RecordOp op,
			List fldlist)
		{
			return openFromList(context.getRecordManager(), owner, id, op, fldlist);
		}

		/**
		 * Open an EXISTING Record from a list of MarcFields. This is a Utility method
		 * to assist in handling MARC page client operations. It is important that
		 * the Record created by this method not be editable nor savable back to
		 * the server, but this cannot be enforced.
		 */
		public static Record openFromList(
			RecordManager manager, Object owner, RecordID id, RecordOp op,
			List fldlist)
		{
			// No ID is allocated here. The caller's id is used, with contents supplied by the list
			// loader.
			return
				manager.openRecord(
					owner, id, op, manager.createListLoader(fldlist), null, true);
		}

		/**
		 * Open a local clone of the given client-side EXISTING Record.
		 */
		public static Record openClone(Object owner, Record rec)
		{
			return openClone(getGlobalRecordManager(), owner, rec);
		}

		/**
		 * Open a local clone of the given client-side EXISTING Record.
		 */
		public static Record openClone(ApplicationContext context, Object owner, Record rec)
		{
			return openClone(context.getRecordManager(), owner, rec);
		}

		/**
		 * Open a local clone of the given client-side EXISTING Record.
		 */
		public static Record openClone(RecordManager manager, Object owner, Record rec)
		{
			// Cloning goes to its own manager method rather than through openRecord.
			return manager.openClone(owner, rec);
		}

		/**
		 * Get the RecordOp associated with the given RecordID as it is locked,
		 * or null if the RecordID is not currently locked.
		 */
		public static RecordOp getOpcode(RecordID id)
		{
			return getGlobalRecordManager().getOpcode(id);
		}

		/**
		 * Answer whether or not the Record specified by the <CODE>RecordID</CODE>
		 * is locked.
		 */
		public static boolean isLocked(RecordID id)
		{
			return getGlobalRecordManager().isLocked(id);
		}

		/**
		 * Load a previously unloaded cache.
		 */
		public static RecordStatus loadRecord(Record rec)
		{
			return loadRecord(rec, false);
		}

		/**
		 * Load a previously unloaded cache.
		 */
		public static RecordStatus loadRecord(Record rec, boolean forceLoad)
		{
			// Uses the manager that owns rec, not the global one, so a Record opened through
			// another context loads back through that same context. rec must be non-null, and the
			// loader is derived from rec itself.
			RecordManager manager = rec.getManager();
			RecordLoader loader = manager.getRecordLoader(rec);
			return manager.loadRecord(rec.getRecordID(), loader, forceLoad);
		}

		/**
		 * Tell XIII to unload the Record.
		 */
		public static RecordStatus unloadRecord(Record rec, RecordBusyState busystate)
		{
			RecordManager manager = rec.getManager();
			// Like loadRecord, this is routed by ID to rec's own manager rather than the global
			// one.
			return manager.unloadRecord(rec.getRecordID(), busystate);
		}

		/** 
		 * Update a loaded Record. Does NOT further unlock or unload it.
		 */
		public static RecordStatus updateRecord(Record rec, RecordBusyState busystate)
		{
			RecordManager manager = rec.getManager();
			// Routed to rec's own manager, as with loadRecord.
			return manager.updateRecord(rec.getRecordID(), busystate);
		}

		/** 
		 * Tell XIII that the Record is to be deleted.
		 */
		public static RecordStatus deleteRecord(Record rec)
		{
			RecordManager manager = rec.getManager();
			// Routed to rec's own manager, as with loadRecord.
			return manager.deleteRecord(rec.getRecordID());
		}

		/**
		 * Reports the size for the global manager only.
		 */
		public static int getCacheSize()
		{
			return getGlobalRecordManager().getCacheSize();
		}

		public static Object getDebugCache()
		{
			return getGlobalRecordManager().getDebugCache();
		}
	}

	//---------------------------------------------------------------------

	/**
	 * Only major changes to a Record are broadcast to the listeners.
	 */
	public interface Listener
	{
		/**
		 * Announces to Listeners that a NEW Record (initially indicated by
		 * the 'oldID') has been created on the server with the indicated
		 * 'newID'.
	 	 */
		public void recordCreated(RecordID oldID, RecordID newID);

		/**
		 * Announces to Listeners that a major change has been performed
		 * on the Record indicated by the ID.
		 */
		public void recordUpdated(RecordID id);

		/**
		 * Announces to Listeners that an EXISTING Record, indicated by the
		 * ID, is to be deleted. Other listeners should take whatever actions
		 * are necessary to close all Records which are part of this Record,
		 * including other managed Records.
		 */
		public void recordDeleted(RecordID id);
	}

	//~ CLASS DATA ///////////////////////////////////////////////////////

	private boolean m_bCheckWatermark;

	//~ GETTERS / SETTERS ////////////////////////////////////////////////

	public abstract ApplicationContext getApplicationContext();

	/**
	 * The flag is held per manager instance. Java initialises it to false, so a new manager does
	 * not check watermarks until it is set. The accessor is final, so subclasses cannot change how
	 * the flag is read.
	 */
	final public boolean isCheckWatermark()
	{
		return m_bCheckWatermark;
	}

	final public void setCheckWatermark(boolean b)
	{
		m_bCheckWatermark = b;
	}

	//~ ABSTRACT METHODS /////////////////////////////////////////////////

	protected abstract
	Record openRecord(
		Object owner, RecordID id, RecordOp op,
		RecordLoader loader, RecordBuilder builder, boolean checkStatus);

	protected abstract Record openClone(Object owner, Record rec);

	protected abstract RecordID getNextRecordID(RecordType rectype);

	/**
	 * Called with null by openServerRecord and with the Record itself by Utils.loadRecord, so
	 * implementations receive both forms.
	 */
	public abstract RecordLoader getRecordLoader(Record rec);

	/**
	 * srcID is null when called from openFromTemplate and is the source record's ID when called
	 * from openCopy.
	 */
	protected abstract RecordLoader createTemplateLoader(String sTemplate, RecordID srcID);

	protected abstract RecordLoader createListLoader(List fldlist);

	protected abstract RecordLoader getEmptyLoader(RecordType rectype);

	protected abstract RecordBuilder createDefaultBuilder(RecordID id);

	protected abstract RecordBuilder createTemplateBuilder(RecordID id);

	public abstract boolean lockRecord(Record rec);

	public abstract RecordOp getOpcode(RecordID id);

	public abstract boolean isLocked(RecordID id);

	public abstract RecordStatus loadRecord(RecordID id, RecordLoader loader, boolean forceLoad);

	public abstract RecordStatus unloadRecord(RecordID id, RecordBusyState busystate);

	public abstract RecordStatus updateRecord(RecordID id, RecordBusyState busystate);

	public abstract void partialUpdateRecord(RecordID id, char status_code);

	public abstract RecordStatus createRecord(RecordID srcID, RecordBusyState busystate);

	public abstract RecordStatus deleteRecord(RecordID id);

	public abstract int getCacheSize();

	protected abstract Object getDebugCache();

	public abstract void addManagerListener(Listener listener);

	public abstract void removeManagerListener(Listener listener);
}
