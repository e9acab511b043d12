/*
 * Editor action that deletes the current record after checks and confirmation. isAvailable and
 * updateEnabled both use the cached, per-type label from getActionName, and an empty label hides
 * or disables the action. doAction confirms with the user, checks the record's own canDelete, and
 * then runs the shared static handler. After a successful delete it fires a record event and posts
 * a status message. The handler is created lazily and setDefaultHandler can replace it for every
 * instance. With m_bDeleteRecord off, doAction only fires the event.
 */
package com.taltalix;

import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.Record;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.record.BibRecord;
import com.taltalix.record.ERMRecord;
import com.taltalix.record.ProgramRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.UpdateHandler;
import com.taltalix.record.VendorRecord;
import com.taltalix.record.WorkRec;
import com.taltalix.security.authfunc;
import com.taltalix.text.FieldUtils;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.SwingUtilities;

/*******************************************************************************
* Deletes a record.
*******************************************************************************/

public class DeleteRecordAction extends editrec.AuthorizedRecordAction
{
	/**
	 * Shared by every instance; reads and writes go through synchronized static methods, so they
	 * share the class lock.
	 */
	private static Handler		DEFAULT_HANDLER;

	/**
	 * Only these types, plus ROUTING, get a non-empty label in getActionName; any other type gets
	 * "" and the action stays unavailable.
	 */
	private static RecordType[]	DELETABLE_TYPES		= { RecordType.BIB, RecordType.ERM, RecordType.ORDER, RecordType.CHECKIN, RecordType.COURSE, RecordType.ITEM, RecordType.VENDOR, RecordType.AUTHORITY, RecordType.PATRON, RecordType.CONTACT, RecordType.COMMUNITY, RecordType.COLLECTION, RecordType.DIGITEM, RecordType.MEMBER, RecordType.PROGRAM, RecordType.SECTION };
	/**
	 * Caches each type's label, including the empty one for non-deletable types, so the scan of
	 * DELETABLE_TYPES runs once per type.
	 */
	private static Map			ACTION_NAMES		= new Hashtable();
	/**
	 * When false, doAction skips confirmation and deletion and just fires the delete event with
	 * the record's ID.
	 */
	private boolean				m_bDeleteRecord		= true;

	/***************************************************************************
	* Interface for object for deleting a record.
	***************************************************************************/
	public interface Handler
	{
		public boolean deleteRecord(editrec editor, WorkRec rec);
	}

	/***************************************************************************
	* Default implementation of Handler.
	***************************************************************************/
	public static class DefaultHandler implements DeleteRecordAction.Handler
	{
		public boolean deleteRecord(editrec editor, WorkRec rec)
		{
			if (rec instanceof VendorRecord)
			{
				VendorRecord vendor = (VendorRecord)rec;
				// Built before the delete runs, from the vendor's code and description, for the
				// update handler notice.
				UpdateHandler.Record deletedRecord = new UpdateHandler.Record(vendor.getCode(), vendor.getDescription());
				if (RecordUtils.deleteRecord(rec, editor))
				{
					ILSModel model = editor.getILSModel();
					if (model != null)
					{
						UpdateHandler handler = model.getWorkrecUpdateHandler();
						if (handler != null)
						{
							// The handler is told only on success; a missing model or handler
							// still makes the method return true.
							handler.deleteSucceeded(deletedRecord);
						}
					}
					return true;
				}
				return false;
			}
			return RecordUtils.deleteRecord(rec, editor);
		}
	}

	/***************************************************************************
	* Constructs a "Delete Record" action.
	***************************************************************************/
	public DeleteRecordAction(editrec editor)
	{
		super(editor, "DeleteRecord", "&Delete", "Delete", "Delete", "delete.png");
	}

	/***************************************************************************
	* Factory method. Constructs a "Delete Record" action.
	***************************************************************************/
	public static DeleteRecordAction createAction(editrec editor)
	{
		return new DeleteRecordAction(editor);
	}

	/***************************************************************************
	* Returns the default delete record handler.
	***************************************************************************/
	private static synchronized Handler getDefaultHandler()
	{
		// Lazy creation under the class lock, so concurrent first calls get the same instance.
		if (DEFAULT_HANDLER == null)
		{
			DEFAULT_HANDLER = new DefaultHandler();
		}
		return DEFAULT_HANDLER;
	}

	/***************************************************************************
	* Sets the default handler for deleting records.
	***************************************************************************/
	public static synchronized void setDefaultHandler(Handler handler)
	{
		DEFAULT_HANDLER = handler;
	}

	public boolean isAvailable(WorkRec rec)
	{
		if (rec == null)
			return false;
		
		// On Symposia systems, community records cannot be deleted when this option reads
		// "content_pro".
		if (ApplicationContext.Utils.systemIsSymposia() && 
			EOFactory.getEOString("content_pro_style", "content_pro").equals("content_pro") && 
			rec.getRecordType().equals(RecordType.COMMUNITY))
		{
			return false;
		}
		
		String name = getActionName(rec.getRecordType());
		if (name != null && name.length() > 0)
		{
			// Sets the menu text to the type-specific label as a side effect of the availability
			// check.
			this.putValue(Action.NAME, name);
			return true;
		}
		else
			return false;
	}
	
	public void updateEnabled()
	{
		WorkRec rec = getRecord();
		if (rec == null)
		{
			setEnabled(false);
			return;
		}
		// A record that has not been saved yet has nothing to delete.
		if (RecordUtils.isNewRecord(rec.getRecordID()))
		{
			setEnabled(false);
			return;
		}

		RecordType rectype = rec.getRecordType();
		String name = getActionName(rectype);
		if (name != null && name.length() != 0)
		{
			// Enable Delete only if Hold-in-Order, Open-Order or Cancelled Order
			if (rectype == RecordType.ORDER)
			{
				// A missing status (null) also allows deletion.
				String sStatus = FieldUtils.getContent(rec, "20");
				if (!(sStatus == null || sStatus.equals("1") || // hold
						sStatus.equals("2") || // open
						sStatus.equals("z"))) //cancelled
				{
					setEnabled(false);
					return;
				}
			}
			setEnabled(true);
		}
		else
		{
			setEnabled(false);
		}
	}

	protected Set getAuthorizedFunctions()
	{
		Record rec = getRecord();
		if (rec == null)
			return null;
		// unlinkedOnly is false only for a catalogued bib record.
		boolean unlinkedOnly = !(rec instanceof BibRecord && ((BibRecord)rec)
				.isCatalogued());
		return authfunc.buildDeleteRecordAuthorizationsList(rec
				.getRecordType(), unlinkedOnly);
	}

	public void doAction(ActionEvent event)
	{
		WorkRec rec = getRecord();

		if (rec == null)
		{
			return;
		}
		RecordID recID = rec.getRecordID();
		if (!m_bDeleteRecord)
		{
			// This path passes the record's ID, while a real delete fires with null.
			fireDelete(recID);
			restoreSavedUser();
			return;
		}

		// canDelete runs only after the user confirms, so its error dialog never appears for a
		// cancelled delete.
		if (confirmDelete(rec) && canDelete(rec))
		{
			Handler delete = getDefaultHandler();
			if (delete.deleteRecord(getEditor(), rec))
			{
				fireDelete(null);
				final String message = milstring.getInstance().format("Record %0 deleted", recID.getName());
				// The message is posted later through invokeLater, on the event dispatch thread.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						statusbar bar = statusbar.getStatusBar(getEditor());
						bar.setMessageTray(message);
					}
				});
			}
		}
		// Reached on every path past the null check, as is the early return above.
		restoreSavedUser();
	}

	/**
	 * If true, delete record.
	 * 
	 * @param bool
	 *            True to delete record
	 */
	public void setDeleteRecord(boolean bool)
	{
		m_bDeleteRecord = bool;
	}

	private String getActionName(RecordType rectype)
	{
		// Example: the first ITEM lookup builds "&" + localized "&Delete" + " " + the type title +
		// " " + localized "Record" and caches it; later lookups return the cached string.
		String name = (String)ACTION_NAMES.get(rectype);
		if (name != null)
			return name;

		if (rectype != RecordType.ROUTING)
		{
			name = "";
			for (int i = 0; i < DELETABLE_TYPES.length; ++i)
			{
				if (DELETABLE_TYPES[i] == rectype)
				{
					name = "&" + milstring.getInstance().getString("&Delete") + " " + rectype.getTitleDisplay() 
					+ " " + milstring.getInstance().getString("Record");
				break;
				}
			}
		}
		else
		{
			// ROUTING has its own fixed label and is never searched for in DELETABLE_TYPES.
			name = "&Delete Routee";
		}
		ACTION_NAMES.put(rectype, name);
		return name;
	}

	private boolean confirmDelete(Record rec)
	{
		if (rec == null) { return false; }
		boolean unlinkedOnly = !(rec instanceof BibRecord && ((BibRecord)rec)
				.isCatalogued());
		// Bib, ERM and program records with links delete their attached records too
		boolean containsLinks = (rec instanceof BibRecord || rec instanceof ERMRecord|| rec instanceof ProgramRecord) && (LinkUtils.getLinkCount(rec) > 0);
		// The type-level delete check runs first; the dialogs are shown only if it passes.
		boolean delete = pwrec.checkDeleteRectype(rec.getRecordType(),
				unlinkedOnly, containsLinks, getEditor());
		if (delete)
		{
			delete = containsLinks ? askDeleteAll(rec) : askDelete(rec);
		}
		return delete;
	}

	private boolean askDelete(Record rec)
	{
		milmsgbox dlg = new milmsgbox("Delete record", milmsgbox.YESORNO_DIALOG);
		dlg.addMessage(milstring.getInstance().format("Delete %0 record %1?", rec.getRecordType().getDisplay(), rec.getRecordID().getName()));
		Integer response = (Integer)dlg.showDialog(getEditor());
		// A response of 0 counts as yes; any other value cancels.
		return response.intValue() == 0;
	}

	private boolean askDeleteAll(Record rec)
	{
		// A record linked to records in another accounting unit cannot be deleted
		boolean bResult = false;
		milmsgbox dlg = new milmsgbox("Delete record", milmsgbox.YESORNO_DIALOG);
		dlg.addMessage(milstring.getInstance().format("Delete %0 record %1 and all attached records?", rec.getRecordType().getDisplay(), rec.getRecordID()));
		Integer response = (Integer)dlg.showDialog(getEditor());
		if (response.intValue() == 0)
		{
			bResult = true;
			// Even after a yes, a link into another accounting unit shows an error and turns the
			// result back to false.
			if (LinkUtils.containsLinkToOtherAcctunit(rec))
			{
				// Found link to other account unit, display Error Message
				milstring ms = milstring.getInstance();
				dlg = new milmsgbox("Error Delete Record");
				dlg.addMessage(ms.format("Can't Delete %0 Record %1.", rec.getRecordType().getDisplay(), rec.getRecordID()));
				dlg.addMessage(ms.getString("It Has Link Record(s) in Other Accounting Unit."));
				dlg.showDialog(getEditor());
				bResult = false;
			}
		}
		return bResult;
	}

	private boolean canDelete(WorkRec rec)
	{
		List errmsg = new ArrayList();
		// canDelete fills errmsg with reasons, and each one is added as a line of the dialog.
		if (!rec.canDelete(errmsg))
		{
			milstring ms = milstring.getInstance();
			milmsgbox dlg = new milmsgbox("Delete record");
			dlg.addMessage(ms.getString("Can't delete record:"));
			Iterator i = errmsg.iterator();
			while (i.hasNext())
			{
				dlg.addMessage((String)i.next());
			}
			dlg.showDialog(getEditor());
			return false;
		}
		return true;
	}

	protected final void fireDelete(RecordID recID)
	{
		editrec editor = getEditor();
		// Editor listeners receive the event, carrying whatever ID was passed, including null.
		editor.fireRecordEvent(new recordevent(editor, 11, recID));
	}
}
