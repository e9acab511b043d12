package com.taltalix.sls;

import com.taltalix.AppContext;
import com.taltalix.BasicTable;
import com.taltalix.BasicTableModel;
import com.taltalix.DefaultSortTableModel;
import com.taltalix.NumberRenderer;
import com.taltalix.ShowRecord;
import com.taltalix.computil;
import com.taltalix.datefield;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;
import com.taltalix.iiigbc;
import com.taltalix.iiimenuitem;
import com.taltalix.iiipanel;
import com.taltalix.iiipopupmenu;
import com.taltalix.iiitextfield;
import com.taltalix.mccheckpanel;
import com.taltalix.milcircevent;
import com.taltalix.milcirclistener;
import com.taltalix.milmsgbox;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.popupevent;
import com.taltalix.popuplistener;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.recordevent;
import com.taltalix.recordlistener;
import com.taltalix.statusbar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellRenderer;

/**
 * SLSCollectionDetailPanel
 *
 */
public class SLSCollectionDetailPanel extends iiipanel implements milcirclistener, recordlistener, milprintable
{
	private static final milstring m_String = milstring.getInstance();

	// attribute names in SLS Collection XML data
	public final static String ID = "CollectionID";
	public final static String VALUE = "nUnits";
	public final static String BARCODE = "sBarcode";
	public final static String TITLE = "sTitle";
	public final static String ITEM_COUNT = "nItemCount";
	public final static String DUE_DATE = "DueDate";
	public final static String ISSUE_DATE = "dateIssued";
	public final static String STATUS = "eStatus";
	public final static String NOTE1 = "sNote1";
	public final static String NOTE2 = "sNote2";
	public final static String NOTE3 = "sNote3";
	public final static String NOTE4 = "sNote4";
	public final static String NOTE5 = "sNote5";
	public final static String NOTE6 = "sNote6";
	public final static String NOTE7 = "sNote7";
	public final static String NOTE8 = "sNote8";
	public final static String PATRON_NAME = "nPatronRecnum";

	private iiiaction im_PrintAction = null;
	private iiiaction im_CloseAction = null;
	private iiiaction im_SaveAction = null;
	private iiiaction im_RemoveItemAction = null;

	private mccheckpanel im_ScanbarcodePanel;
	private SLSCollectionParametersPanel im_ParametersPanel;
	private SLSCollectionItemsPanel im_ItemsPanel;
	private ShowRecord im_ShowRecord;

	// dialog hosting this panel, if any
	private iiidialog im_ParentDialog = null;

	private boolean im_bPacked = false;
	private boolean im_bSaveCollection = false;
	private boolean im_bParameterDataChanged = false;

	// database info
	private String im_CollectionID = null;
	private SLSCollection im_Collection;

	/**
	 * SLSCollectionDetailPanel constructor
	 *
	 * @param - live SLSCollection object whose data is used in panel update
	 */
	public SLSCollectionDetailPanel(SLSCollection SLSCollection)
	{
		// set data in members
		im_Collection = SLSCollection;

		 // construct panel components
		im_ScanbarcodePanel = new mccheckpanel(0);
		im_ScanbarcodePanel.setScanMode(10);
		im_ScanbarcodePanel.setBorder(BorderFactory.createEtchedBorder());

        im_ParametersPanel = new SLSCollectionParametersPanel();
        im_ParametersPanel.setBorder(BorderFactory.createEtchedBorder());

		List l = getItemsFromServer();
        im_ItemsPanel = new SLSCollectionItemsPanel(l);

        // make sure im_ParentDialog is null
		setParentDialog(null);
	}

	/**
	 * Method to intialize the SLSCollectionDetailPanel.  This must be called before use.
	 * @return boolean
	 */
	public boolean init()
	{
		iiiactionmanager iiiActionMgr = iiiactionmanager.getManager(this);
		setupActions(iiiActionMgr);

		List l = getItemsFromServer();
		im_ItemsPanel.init(l);

		if (!im_Collection.isFullyLoaded())
		{
			getCollectionInfoFromServer();
		}

		// The setText and setValue calls in the parameters panel fire the change listeners. That
		// is why the change flag is cleared after this call and not before.
		im_ParametersPanel.init();

        // Set focus on this component.
		requestFocus();

		// reset change flag
		im_bParameterDataChanged = false;

		// update status bar
		updateStatusBar();

		return true;
	}

	/**
	 * This method is to construct the form on the iiipanel
	 */
	public void pack()
	{
		// Guards against adding the components and the circulation listener a second time.
		if (im_bPacked)
		{
			// Only put components on the panel once.
			return;
		}

		im_bPacked = true;
		setLayout(new BorderLayout());

		im_ScanbarcodePanel.addMilcircListener(this);
		add(im_ScanbarcodePanel, BorderLayout.WEST);
		add(im_ParametersPanel, BorderLayout.CENTER);
		add(im_ItemsPanel, BorderLayout.SOUTH);
	}

	/**
	 * Method to set up actions that will be used with this panel.
	 */
	public void setupActions(iiiactionmanager actionMgr)
	{
		// Actions are created once and reused on later calls, so their enabled state carries over.
		if (im_PrintAction == null)
		{
			im_PrintAction = new iiiaction("PrintTable", "&Print", "Print", "Print",
				"print.png")
			{
				// Do PrintAction
				public void actionPerformed(ActionEvent e)
				{
					printTable();
				}
			};
		}

		if (im_CloseAction == null)
		{
			im_CloseAction = new iiiaction("Clear", "&Close", "Close", "Close",
				"close_file.png")
			{
				// Do CloseAction
				public void actionPerformed(ActionEvent e)
				{
					doClose();
				}
			};
		}

		if (im_SaveAction == null)
		{
			im_SaveAction = new iiiaction("Save", "&Save", "Save", "Save",
				"save_changes.png")
			{
				// Do SaveAction
				public void actionPerformed(ActionEvent e)
				{
					saveCollection();
				}
			};
		}

		if (im_RemoveItemAction == null)
		{
			im_RemoveItemAction = new iiiaction("RemoveItemSLSCollection", "&Remove Item", "Remove Item", "Remove Item",
		   		"delete.png")
			{
				// Do RemoveItemAction
				public void actionPerformed(ActionEvent e)
				{
					removeItems();
				}
			};
			// Remove stays disabled until valueChanged finds a selected row with the status
			// "not_issued".
			im_RemoveItemAction.setEnabled(false);
		}

		actionMgr.add(iiiactionmanager.FILE_MENU, im_RemoveItemAction, true);
		actionMgr.add(iiiactionmanager.FILE_MENU, im_SaveAction, true);
		actionMgr.add(iiiactionmanager.FILE_MENU, im_CloseAction, true);
		actionMgr.add(iiiactionmanager.FILE_MENU, im_PrintAction, true);

		super.setupActions(actionMgr);
	}

	/**
	 * Method to remove the Actions controlled by this panel
 	 */
	public void removeActions(iiiactionmanager iiiActionMgr)
	{
		// Actions are removed by name, so these strings must match the first argument given to
		// each iiiaction.
		if (im_CloseAction != null)
		{
			iiiActionMgr.remove("Clear");
		}

		if (im_PrintAction != null)
		{
			iiiActionMgr.remove("PrintTable");
		}

		if (im_SaveAction != null)
		{
			iiiActionMgr.remove("Save");
		}

		if (im_RemoveItemAction != null)
		{
			iiiActionMgr.remove("RemoveItemSLSCollection");
		}

		super.removeActions(iiiActionMgr);
	}

	/**
	 * Sets the name of this component, and if applicable, the title
	 * of its dialog.
	 * @param name a String specifying the Name of the component.
	 */
	public void setName(String name)
	{
		super.setName(name);

		// Keeps the hosting dialog's title in step with the panel name.
		if (im_ParentDialog != null)
		{
			im_ParentDialog.setTitle(name);
		}
	}

	/**
	 * Sets the SLSCollection data
	 * @param collection the SLSCollection object
	 */
	public void setCollection(SLSCollection collection)
	{
		im_Collection = collection;
	}

	/*
	 * Sets the parent dialog
	 * @param parentDialog this dialog hosts this Panel
	 */
	public void setParentDialog( iiidialog parentDialog)
	{
		im_ParentDialog = parentDialog;
	}


	/*
	 * Gets the parent dialog
	 * @return iiidialog - dialog hosting this Panel
	 */
	public iiidialog getParentDialog()
	{
		return im_ParentDialog;
	}

	/*
	 * Access method that returns true if the the collection should be saved.  This
	 * is set when the user saves, either with the Save action or from the WARNING
	 * dialog shown on close.
	 * @return boolean - true if collection should be saved
	 */
	public boolean shouldSaveCollection()
	{
		return im_bSaveCollection;
	}

	/*
	 * Returns true if something was changed that relates to the SLSCollection data
	 * @return boolean - true if collection has changed
	 */
	public boolean hasParameterDataChanged()
	{
		return im_bParameterDataChanged;
	}

	/**
	 * Requests focus for this panel.
	 */
	public void requestFocus()
	{
		super.requestFocus();
	}

	/**
	 * Use this method to update the statusbar messages
	 * @return boolean - true if messages were updated, false on error
	 */
	public boolean updateStatusBar()
	{
		statusbar statusBar = statusbar.getStatusBar(this);
		statusBar.clearAll();

		// getStatus must not be null here. Only "issued" shows as Issued, and a null patron name
		// shows as blank.
		statusBar.setMessageTray(m_String.getString("Due Date: "
								 + datefield.formatDisplay(im_Collection.getDueDate(), false)
								 + "     Issue Date: "
								 + datefield.formatDisplay(im_Collection.getIssueDate(), false)
								 + "     Status: "
								 + (im_Collection.getStatus().equals("issued") ? "Issued" : "Available")
								 + "     Borrower: "
								 + (im_Collection.getPatronName() == null ? "" : im_Collection.getPatronName())));
		return true;
	}

	/**
	 * Handle the mccheckpanel's events.
	 */
	public void milcircAction(milcircevent ev)
	{
		switch (ev.getID())
		{
			// an item was scanned
			case 100:
				Hashtable hFields = (Hashtable) ev.getData();
				if (hFields != null)
				{
					String s3971Barcode_recnum = (String) hFields.get("recnum");
					// The recnum must have at least one character; substring(0, -1) throws on an
					// empty string.
					if (s3971Barcode_recnum != null)
					{
						// strip the recnum check digit
						processAddItem(s3971Barcode_recnum.substring(0, s3971Barcode_recnum.length()-1));
						updateStatusBar();
					}
				}
				break;
			// a catalog browse was requested
			case 601:
				doBrowseStart((String) ev.getData());
				updateStatusBar();
				break;
			default:
				break;
		}
	}

	/**
	 * Add panel content to print data (for printing).
	 */
	public void addPrintData(List prtData)
	{
		// The printout starts with the collection ID and the time of printing, followed by the
		// fields and then the item table.
		prtData.add(m_String.format("SLS Collection %0 Details", im_Collection.getID()));

		Calendar today = Calendar.getInstance();
		String time = datefield.format(today, true);
		prtData.add(time);

		im_ParametersPanel.addPrintData(prtData);
		im_ItemsPanel.addPrintData(prtData);
	}

	/**
	 * Display error message dialog
	 * @param errmsg - error message
	 */
	private void showError(String errmsg)
	{
		milmsgbox msg = new milmsgbox(milmsgbox.WARNING_DIALOG);
		msg.addMessage(errmsg);
		msg.showDialog(this);
	}

	private void printTable()
	{
		milprinter.getStandardPrinter().print(this);
	}

	/**
	 * Get single SLSCollection info from the server.
	 */
	private void getCollectionInfoFromServer()
	{
		Map map = SLSCollectionProtocol.getSingleCollection(im_Collection.getID());
		// A null reply leaves the collection not fully loaded, so the next init asks the server
		// again.
		if (map == null)
		{
			return;
		}

		// Every attribute is read as a String. A key missing from the reply sets that field to
		// null.
		im_Collection.setID((String) map.get(SLSCollectionDetailPanel.ID));
		im_Collection.setBarcode((String) map.get(SLSCollectionDetailPanel.BARCODE));
		im_Collection.setTitle((String) map.get(SLSCollectionDetailPanel.TITLE));
		im_Collection.setValue((String) map.get(SLSCollectionDetailPanel.VALUE));
		im_Collection.setStatus((String) map.get(SLSCollectionDetailPanel.STATUS));
		im_Collection.setNumItems((String) map.get(SLSCollectionDetailPanel.ITEM_COUNT));
		im_Collection.setDueDate((String) map.get(SLSCollectionDetailPanel.DUE_DATE));
		im_Collection.setIssueDate((String) map.get(SLSCollectionDetailPanel.ISSUE_DATE));
		im_Collection.setNote1((String) map.get(SLSCollectionDetailPanel.NOTE1));
		im_Collection.setNote2((String) map.get(SLSCollectionDetailPanel.NOTE2));
		im_Collection.setNote3((String) map.get(SLSCollectionDetailPanel.NOTE3));
		im_Collection.setNote4((String) map.get(SLSCollectionDetailPanel.NOTE4));
		im_Collection.setNote5((String) map.get(SLSCollectionDetailPanel.NOTE5));
		im_Collection.setNote6((String) map.get(SLSCollectionDetailPanel.NOTE6));
		im_Collection.setNote7((String) map.get(SLSCollectionDetailPanel.NOTE7));
		im_Collection.setNote8((String) map.get(SLSCollectionDetailPanel.NOTE8));
		// Marked loaded only after every field has been copied from the reply.
		im_Collection.setFullyLoaded(true);
	}

	/**
	 * Get list of items for SLS Collection from the server.
	 */
	private List getItemsFromServer()
	{
		Map map = SLSCollectionProtocol.getItems(im_Collection.getID());
		// A null map or a reply whose status is not "ok" yields an empty list.
		if (map == null)
		{
			return new ArrayList();
		}

		List items = new ArrayList();
		String total_rows = (String) map.get("total_rows");
		String status = (String) map.get("status");

		if(	(status != null) &&
			(status.equalsIgnoreCase("ok")) )
		{
			// When status is "ok", total_rows must be a decimal string, and rows row0 through
			// row(n-1) must all be present. Each row gets its line number inserted at position 0,
			// so the server fields start at CALLNUM.
			int nrows = Integer.parseInt(total_rows);
			for (int i = 0; i < nrows; i++)
			{
				Vector v = (Vector) map.get("row" + i);

				// add the line number to the record
				v.add(0, new Integer(i));
				items.add(v);
			}
		}

		return items;
	}

	/**
	 * Start the catalog browse.
	 * @param sTarget The default prompt text.
	 */
	private void doBrowseStart(String sTarget)
	{
		if (im_ShowRecord == null)
		{
			im_ShowRecord = new ShowRecord();

		}

		//RecordTypes set to allow only Items
		im_ShowRecord.getILSModel().setAllowSelectRectype(RecordType.ITEM);
		im_ShowRecord.getILSModel().setPrimaryLinkType(RecordType.ITEM);
		im_ShowRecord.getBibPanel().setRectypes(new RecordType[]{RecordType.ITEM, RecordType.BIB });
		im_ShowRecord.getILSModel().enableAutoFire(false);

		im_ShowRecord.setAllowBrowse(true);
		im_ShowRecord.addRecordListener(this);
		im_ShowRecord.setDefaultSearch(sTarget);
		im_ShowRecord.setSearchString(sTarget);

		im_ShowRecord.showDialog(this, m_String.getString("Browse"));

		// recordAction clears im_ShowRecord after a selection, so it may already be null here.
		if (im_ShowRecord != null)
		{
			im_ShowRecord.removeRecordListener(this);
		}
	}

	/**
	 * Handle the ShowRecord's record and pagination events.
	 */
	public void recordAction(recordevent ev)
	{
		switch (ev.getID())
		{
			// a record was selected
			case 13:
				// the user selected an item for the Browse function
				doBrowseItemSelected(ev.getRecordID());
				// After a selection the browse dialog is closed and the ShowRecord dropped, so the
				// next browse builds a fresh one.
				if ( im_ShowRecord != null )
				{
					im_ShowRecord.closeDialog();
					im_ShowRecord.removeRecordListener(this);
					im_ShowRecord = null;
					break;
				}

			default:
				break;
		}
	}

	/**
	 * Cleanup from the catalog browse.
	 */
	private void doBrowseItemSelected(RecordID recID)
	{
		// get item recnum and add it to the SLS collection
		if (recID != null)
		{
			processAddItem(recID.toString());
		}
	}

	/**
	 * Processes adding an item to the collection.
	 * @param item_recnum the item record num to be added.
	 */
	private void processAddItem(String item_recnum)
	{
		// Uniqueness is an exact string match on the item recnum column.
		if (im_ItemsPanel.isItemUnique(item_recnum) == true)
		{
			// test the put so that we can get transfer information
			Map testTransfer = SLSCollectionProtocol.testPutItem(im_Collection.getID(),
																 item_recnum);

			// The test put's map and its status are used without a null check, so the server must
			// always return both.
			String transferStatus = (String) testTransfer.get("status");

			// Any status other than "transfer" or "error" goes straight to the real put.
			if (transferStatus.equals("transfer"))
			{
				// this is the case where the item currently belongs to another collection
				// so we have to notify the user
				Vector messageLines = (Vector) testTransfer.get("long_message");
				int transferResponse = 0;
				int i = 0;

				milmsgbox dlg = new milmsgbox("WARNING", milmsgbox.YESORNO_DIALOG);

				for (i = 0; i < messageLines.size(); i++)
				{
					dlg.addMessage((String) messageLines.elementAt(i));
				}

				// A return of -1 means the user declined the transfer, and the item is not added.
				// Any other answer proceeds.
				transferResponse = ((Integer) dlg.showDialog(this)).intValue();

				switch(transferResponse)
				{
					// cancelled
					case -1:
						return;
					default:
						break;
				}
			}
			else if(transferStatus.equals("error"))
			{
				String errorMesg = (String) testTransfer.get("message");
				showError(errorMesg);
				return;
			}

			// perform put
			Map response = SLSCollectionProtocol.putItem(im_Collection.getID(),
														 item_recnum);
			String status = (String) response.get("status");

			if (	(status != null) &&
					(status.equalsIgnoreCase("ok")) )
			{
				im_ItemsPanel.addItem(response);
			}
			else
			{
				String errorMesg = (String) response.get("message");
				showError(errorMesg);
			}
		}

		else
		{
			// the item is not unique, notify the user
			showError("This item has already been scanned.");
		}
	}

	/**
	 * Processes deleting item(s) from the collection.  If the SLS collection has not
	 * been issued to a patron yet, no warning dialog is shown.  Otherwise, the user is
	 * presented a warning, and then the items are removed from the collection.  The
	 * response from the delete call contains information about the errors encountered
	 * when trying to remove items.
	 */
	private void removeItems()
	{
		int[] indices = im_ItemsPanel.getSelectedRows();
		List items = new ArrayList();		// item recnum list
		List indicesToRemove = new ArrayList(); // row index list
		int response = 0;

		// The confirmation is shown only for an issued collection. Otherwise response stays 0 and
		// removal proceeds without asking.
		if (im_Collection.getStatus().equals("issued"))
		{
			milmsgbox dlg = new milmsgbox("WARNING", milmsgbox.YESORNO_DIALOG);
			dlg.addMessage( m_String.format("The selected %0, if Available, will be permanently removed " +
						    "from this collection.  Remove %1?", indices.length > 1 ? "items" : "item",
						    indices.length> 1 ? "these items" : "this item"));

			response = ((Integer) dlg.showDialog(this)).intValue();
		}

		switch (response)
		{
			// cancelled
			case -1:
				return;
			default:
				{
					for (int i = 0; i < indices.length; i++)
					{
						String status = im_ItemsPanel.getRawItemStatusAtRow(indices[i]);
						// Rows whose raw status is "issued" are never sent for removal and keep
						// their place in the table.
						if (!status.equals("issued"))
						{
							String item = im_ItemsPanel.getItemAtRow(indices[i]);
							items.add(item);
							indicesToRemove.add(new Integer(indices[i]));
						}
					}

					// indicesToRemove stays in the ascending order from getSelectedRows, which the
					// backward removal in the model relies on.
					Map map = SLSCollectionProtocol.removeItems(im_Collection.getID(), items);
					im_ItemsPanel.removeItems(indicesToRemove, map);
				}
				break;
		}
	}

	/**
	 * Saves the SLSCollection information.  The SLS collection object is updated
	 * with values from the input fields, the save flag is set and the changed
	 * flag is reset.
	 */
	private void saveCollection()
	{
		// Only updates the in-memory collection and sets the save flag. The caller reads
		// shouldSaveCollection to decide whether to store it.
		im_bSaveCollection = true;
		im_bParameterDataChanged = false;

		// Status, dates and item count are not copied here; only the editable fields are.
		im_Collection.setTitle(im_ParametersPanel.getTitle());
		im_Collection.setBarcode(im_ParametersPanel.getBarcode());
		im_Collection.setValue(im_ParametersPanel.getValue());
		im_Collection.setNote1(im_ParametersPanel.getNote1());
		im_Collection.setNote2(im_ParametersPanel.getNote2());
		im_Collection.setNote3(im_ParametersPanel.getNote3());
		im_Collection.setNote4(im_ParametersPanel.getNote4());
		im_Collection.setNote5(im_ParametersPanel.getNote5());
		im_Collection.setNote6(im_ParametersPanel.getNote6());
		im_Collection.setNote7(im_ParametersPanel.getNote7());
		im_Collection.setNote8(im_ParametersPanel.getNote8());
	}

	/**
	 * The close button action was pressed.  Offers to save changed
	 * SLSCollection information, then closes the panel and hides its
	 * parent dialog.
	 */
	private void doClose()
	{
		// Starts at 1 so that, with no changes and no dialog, none of the switch cases match and
		// the save flag keeps its current value.
		int save = 1;

		// The SLSCollectionDetailPanel does not update SLSCollection objects with
		// changed values except for the number of items in the collection.  The
		// update is done only when the user clicks the save button.
		im_ParametersPanel.commitEdit();
		// The item count is written back on every close, whether or not the user saves.
		im_Collection.setNumItems(String.valueOf(im_ItemsPanel.getItemCount()));


		if (hasParameterDataChanged())
		{
			milmsgbox dlg = new milmsgbox("WARNING", milmsgbox.YESNOCL_DIALOG);
			dlg.addMessage( m_String.getString("WARNING: Data has changed."));
			dlg.addMessage( m_String.getString("Do you want to save changes?"));
			save = ((Integer) dlg.showDialog(this)).intValue();
		}
		// The type 6 dialog returns -2 for cancel, -1 for no and 0 for yes. Cancel leaves the
		// panel open with nothing cleared.
		switch (save)
		{
			// cancel
			case -2:
				return;
			// no
			case -1:
				im_bSaveCollection = false;
				break;
			// yes
			case 0:
				saveCollection();
				break;
		}

		if (closePanel() == false)
		{
			return;
		}

		// The panel must be hosted by a dialog set through setParentDialog before close. The
		// reference is cleared before hide, so a second close finds no dialog.
		iiidialog dialog = getParentDialog();
		setParentDialog(null);
		dialog.hide();
	}

	/**
	 * Do what is necessary to close the panel.
	 */
	private boolean closePanel()
	{
		// Remove the iiiactions controlled by this panel.
		iiiactionmanager iiiActionMgr = iiiactionmanager.getManager(this);
		removeActions(iiiActionMgr);
		// This runs while the parent dialog is still set, so the overridden setName also clears
		// the dialog title.
		setName(null);

		im_ParametersPanel.clearPanel();
        im_ScanbarcodePanel.doDone();


		return true;
	}

	/**
	 * This class is used solely to extend the iiitextfield to allow for a
	 * DocumentListener to be added and has the overriden methods in the
	 * DocumentListener interface that set the parameter data changed flag to
	 * true when invoked.
	 */
	private class SLSTextField extends iiitextfield implements DocumentListener
	{
		/**
		 * Constructs a SLSTextField and adds a DocumentListener to the text field.
		 */
		public SLSTextField()
		{
			// Listens to its own document, so both typed and programmatic text changes set the
			// parameter data changed flag.
			getDocument().addDocumentListener(this);
		}

		/**
		 * Sets the parameter data changed flag when an attribute of the
		 * document changes.
		 */
		public void changedUpdate(DocumentEvent e)
		{
			im_bParameterDataChanged = true;
		}

		/**
		 * Sets the parameter data changed flag when text is inserted.
		 */
		public void insertUpdate(DocumentEvent e)
		{
			im_bParameterDataChanged = true;
		}

		/**
		 * Sets the parameter data changed flag when text is removed.
		 */
		public void removeUpdate(DocumentEvent e)
		{
			im_bParameterDataChanged = true;
		}
	}

	/**
	 * This class creates the panel that holds the data in an SLSCollection object.
	 * The data is organized using a GridBagLayout manager.  There are displays
	 * for the following SLS data <BR>
	 * Collection Barcode <BR>
	 * Collection Title <BR>
	 * Collection Value <BR>
	 * Notes 1 through 8 <BR>
	 *
	 */
	private class SLSCollectionParametersPanel extends JPanel implements ChangeListener
	{
		private JLabel im_Barcode = computil.getJLabel("Collection Barcode");
		private JLabel im_Title = computil.getJLabel("Collection Title");
		private JLabel im_Value = computil.getJLabel("Collection Value");
		private JLabel im_Note1 = computil.getJLabel("Note 1");
		private JLabel im_Note2 = computil.getJLabel("Note 2");
		private JLabel im_Note3 = computil.getJLabel("Note 3");
		private JLabel im_Note4 = computil.getJLabel("Note 4");
		private JLabel im_Note5 = computil.getJLabel("Note 5");
		private JLabel im_Note6 = computil.getJLabel("Note 6");
		private JLabel im_Note7 = computil.getJLabel("Note 7");
		private JLabel im_Note8 = computil.getJLabel("Note 8");

		private SLSTextField im_BarcodeField = new SLSTextField();
		private SLSTextField im_TitleField = new SLSTextField();

		private JSpinner im_ValueSpinner = new JSpinner();
		/**
		 * The collection value is limited to 0 through 99 in steps of 1.
		 */
		private SpinnerNumberModel im_SpinnerModel =
			new SpinnerNumberModel(0, 0, 99, 1);

		private SLSTextField im_NoteField1 = new SLSTextField();
		private SLSTextField im_NoteField2 = new SLSTextField();
		private SLSTextField im_NoteField3 = new SLSTextField();
		private SLSTextField im_NoteField4 = new SLSTextField();
		private SLSTextField im_NoteField5 = new SLSTextField();
		private SLSTextField im_NoteField6 = new SLSTextField();
		private SLSTextField im_NoteField7 = new SLSTextField();
		private SLSTextField im_NoteField8 = new SLSTextField();

		/**
		 * Constructs a JPanel that sets the Name of the this component and
		 * calls pack.
		 * @see SLSCollectionParametersPanel#pack()
		 */
		public SLSCollectionParametersPanel()
		{
			setName("SLSCollectionParametersPanel");
			pack();
		}

		/**
		 * Packs the SLSCollectionParametersPanel using GridBagLayouts and the
		 * iiigbc convenience class.
		 * @see iiigbc#iiigbc(int, int, int, int, double, double, int, int, Insets, int, int)
		 */
		public void pack()
		{
			this.setLayout(new BorderLayout());

			JPanel panel = new JPanel(new BorderLayout());

			JPanel topPanel = new JPanel(new GridBagLayout());
			Insets inset = new Insets(2,5,2,5);

			topPanel.add(im_Barcode,
				new iiigbc(0, 0,1,1, .001,1, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
			    inset, 1,1));

			topPanel.add(im_BarcodeField,
				new iiigbc(1, 0,1,1, 1,1, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
				inset, 1,1));

			topPanel.add(im_Title,
				new iiigbc(0, 1,1,1, .001,1, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
			    inset, 1,1));

			topPanel.add(im_TitleField,
				new iiigbc(1, 1,1,1, 1,1, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
				inset, 1,1));

			topPanel.add(im_Value,
				new iiigbc(0, 2,1,1, .001,1, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
				inset, 1,1));

			JPanel spinnerPanel = new JPanel(new BorderLayout(5, 5));
			spinnerPanel.add(im_ValueSpinner, BorderLayout.WEST);
			spinnerPanel.add(computil.getJLabel("units"), BorderLayout.CENTER);

			topPanel.add(spinnerPanel,
				new iiigbc(1, 2,1,1, 1,1, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
				inset, 1,1));

			JPanel bottomPanel = new JPanel(new GridLayout(1, 2));
			JPanel bottomLeftPanel = new JPanel(new GridBagLayout());
			Insets inset2 = new Insets(0,5,0,5);

			bottomLeftPanel.add(im_Note1,
				new iiigbc(0, 0,1,1, .001,1, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
				inset2, 1,1));

			bottomLeftPanel.add(im_NoteField1,
				new iiigbc(1, 0,1,1, 2,1, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
				inset2, 1,1));

			bottomLeftPanel.add(im_Note2,
				new iiigbc(0, 1,1,1, .001,1, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
				inset2, 1,1));

			bottomLeftPanel.add(im_NoteField2,
				new iiigbc(1, 1,1,1, 2,1, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
				inset2, 1,1));

			bottomLeftPanel.add(im_Note3,
				new iiigbc(0, 2,1,1, .001,1, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
				inset2, 1,1));

			bottomLeftPanel.add(im_NoteField3,
				new iiigbc(1, 2,1,1, 2,1, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
				inset2, 1,1));

			bottomLeftPanel.add(im_Note4,
				new iiigbc(0, 3,1,1, .001,1, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
				inset2, 1,1));

			bottomLeftPanel.add(im_NoteField4,
				new iiigbc(1, 3,1,1, 2,1, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
				inset2, 1,1));

			JPanel bottomRightPanel = new JPanel(new GridBagLayout());

			bottomRightPanel.add(im_Note5,
				new iiigbc(0, 0,1,1, .001,1, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
				inset2, 1,1));

			bottomRightPanel.add(im_NoteField5,
				new iiigbc(1, 0,1,1, 2,1, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
				inset2, 1,1));

			bottomRightPanel.add(im_Note6,
				new iiigbc(0, 1,1,1, .001,1, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
				inset2, 1,1));

			bottomRightPanel.add(im_NoteField6,
				new iiigbc(1, 1,1,1, 2,1, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
				inset2, 1,1));

			bottomRightPanel.add(im_Note7,
				new iiigbc(0, 2,1,1, .001,1, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
				inset2, 1,1));

			bottomRightPanel.add(im_NoteField7,
				new iiigbc(1, 2,1,1, 2,1, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
				inset2, 1,1));

			bottomRightPanel.add(im_Note8,
				new iiigbc(0, 3,1,1, .001,1, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
				inset2, 1,1));

			bottomRightPanel.add(im_NoteField8,
				new iiigbc(1, 3,1,1, 2,1, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
				inset2, 1,1));

			bottomPanel.add(bottomLeftPanel);
			bottomPanel.add(bottomRightPanel);


			panel.add(topPanel, BorderLayout.NORTH);
			panel.add(bottomPanel, BorderLayout.CENTER);
			add(panel, BorderLayout.CENTER);
		}

		/**
		 * Initializes the SLSCollectionParametersPanel and should be called before
		 * the dialog that contains this panel is given control.
		 */
		public void init()
		{
			// Input limits: the barcode takes 32 characters and the title 255.
			im_BarcodeField.setMaxLength(32);
			im_BarcodeField.setText(im_Collection.getBarcode());
			im_TitleField.setMaxLength(255);
			im_TitleField.setText(im_Collection.getTitle());
			im_ValueSpinner.setModel(im_SpinnerModel);
			// getValue must be a decimal integer string; the Integer constructor throws on
			// anything else, including null.
			im_ValueSpinner.setValue(new Integer(im_Collection.getValue()));
            // The listener is added after the initial setValue, so loading the stored value does
            // not count as a change through this listener. Each init call adds the listener again.
            im_ValueSpinner.addChangeListener(this);
			// Each note field takes at most 64 characters.
			im_NoteField1.setMaxLength(64);
			im_NoteField1.setText(im_Collection.getNote1());
			im_NoteField2.setMaxLength(64);
			im_NoteField2.setText(im_Collection.getNote2());
			im_NoteField3.setMaxLength(64);
			im_NoteField3.setText(im_Collection.getNote3());
            im_NoteField4.setMaxLength(64);
			im_NoteField4.setText(im_Collection.getNote4());
			im_NoteField5.setMaxLength(64);
			im_NoteField5.setText(im_Collection.getNote5());
			im_NoteField6.setMaxLength(64);
			im_NoteField6.setText(im_Collection.getNote6());
			im_NoteField7.setMaxLength(64);
			im_NoteField7.setText(im_Collection.getNote7());
			im_NoteField8.setMaxLength(64);
			im_NoteField8.setText(im_Collection.getNote8());

		}

		/**
		 *This class supports the ChangeListener interface by setting the parameter data
		 * changed flag to true when the SpinnerMode fires a ChangeEvent.
		 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
		 */
		public void stateChanged(ChangeEvent e)
		{
			// Fires for both user edits and programmatic setValue calls once the listener is
			// attached.
			im_bParameterDataChanged = true;
		}

		/**
		 * Returns the value in the barcode text field.
		 * @return barcode the value in the form that the user entered it.
		 */
		protected String getBarcode()
		{
			return im_BarcodeField.getText();
		}

		/**
		 * Returns the value in the title text field.
		 * @return title the value in the form that the user entered it.
		 */
		protected String getTitle()
		{
			return im_TitleField.getText();
		}

		/**
		 * Returns the value in the SLSCollection Value spinner.
		 * @return value A String representation of an Integer.
		 */
		protected String getValue()
		{
			// Returns the spinner number as text, e.g. 12 becomes "12".
			return String.valueOf(im_ValueSpinner.getValue());
		}

		/**
		 * Returns the value in the notes field 1.
		 * @return note The value in the form that the user entered it.
		 */
		protected String getNote1()
		{
			return im_NoteField1.getText();
		}

		/**
		 * Returns the value in the notes field 2.
		 * @return note The value in the form that the user entered it.
		 */
		protected String getNote2()
		{
			return im_NoteField2.getText();
		}

		/**
		 * Returns the value in the notes field 3.
		 * @return note The value in the form that the user entered it.
		 */
		protected String getNote3()
		{
			return im_NoteField3.getText();
		}

		/**
		 * Returns the value in the notes field 4.
		 * @return note The value in the form that the user entered it.
		 */
		protected String getNote4()
		{
			return im_NoteField4.getText();
		}

		/**
		 * Returns the value in the notes field 5.
		 * @return note The value in the form that the user entered it.
		 */
		protected String getNote5()
		{
			return im_NoteField5.getText();
		}

		/**
		 * Returns the value in the notes field 6.
		 * @return note The value in the form that the user entered it.
		 */
		protected String getNote6()
		{
			return im_NoteField6.getText();
		}

		/**
		 * Returns the value in the notes field 7.
		 * @return note The value in the form that the user entered it.
		 */
		protected String getNote7()
		{
			return im_NoteField7.getText();
		}

		/**
		 * Returns the value in the notes field 8.
		 * @return note The value in the form that the user entered it.
		 */
		protected String getNote8()
		{
			return im_NoteField8.getText();
		}

		/**
		 * Use this method to clear all fields in the panel.
		 */
		protected void clearPanel()
		{
			// These setText and setValue calls go through the same listeners as user edits, so
			// they set the parameter data changed flag.
			im_BarcodeField.setText("");
			im_TitleField.setText("");
			im_ValueSpinner.setValue(new Integer(0));
			im_NoteField1.setText("");
			im_NoteField2.setText("");
			im_NoteField3.setText("");
			im_NoteField4.setText("");
			im_NoteField5.setText("");
			im_NoteField6.setText("");
			im_NoteField7.setText("");
			im_NoteField8.setText("");
		}

		/**
		 * This is called by the SLSCollectionDetailPanel when the user wishes
		 * to print the table component(s).  The sls collection items are added to the list
		 * in a method provided by the parent SLSCollectionDetailPanel.
		 */
		protected void addPrintData(List prtData)
		{
			prtData.add("\n");
			milprinter.addLeftJustifiedLine(im_Barcode.getText() + ": " + getBarcode(), prtData);
			milprinter.addLeftJustifiedLine(im_Title.getText() + ": " + getTitle(), prtData);
			milprinter.addLeftJustifiedLine(im_Value.getText() + ": " + getValue(), prtData);
			milprinter.addLeftJustifiedLine(im_Note1.getText() + ": " + getNote1(), prtData);
			milprinter.addLeftJustifiedLine(im_Note2.getText() + ": " + getNote2(), prtData);
			milprinter.addLeftJustifiedLine(im_Note3.getText() + ": " + getNote3(), prtData);
			milprinter.addLeftJustifiedLine(im_Note4.getText() + ": " + getNote4(), prtData);
			milprinter.addLeftJustifiedLine(im_Note5.getText() + ": " + getNote5(), prtData);
			milprinter.addLeftJustifiedLine(im_Note6.getText() + ": " + getNote6(), prtData);
			milprinter.addLeftJustifiedLine(im_Note7.getText() + ": " + getNote7(), prtData);
			milprinter.addLeftJustifiedLine(im_Note8.getText() + ": " + getNote8(), prtData);
		}

		/**
		 * This method should be called before retrieving the values for the
		 * SLSCollection parameters.  It commits any value still being edited in
		 * the spinner, for example when the user was editing it and then
		 * closed the panel.  It is called from the SLSCollectionDetailPanel's
		 * doClose method.
		 */
		protected void commitEdit()
		{
			try
			{
				// On a parse failure the spinner keeps its last valid value, and that is the value
				// later read by getValue.
				im_ValueSpinner.commitEdit();
			} catch (ParseException ex)
			{
				// Cannot commit edits. User
				// can continue to edit modified value.
			}
		}
	}

	/**
	 * This class extends JPanel in order to component that displays the
	 * items in a SLS Collection in a BasicTable.
	 *
	 */
	private class SLSCollectionItemsPanel extends JPanel implements ListSelectionListener, popuplistener
	{

		private ItemTable im_Table;
		private ItemTableModel im_TableModel;
		private DefaultSortTableModel im_SortModel;

		private JScrollPane im_Scrollpane;
		private iiipopupmenu im_PopupMenu;
		private iiimenuitem im_CopyTableCell;

		/**
		 * Constructs a SLSCollectionItemsPanel with a BasicTable and sets its name to
		 * "SLSCollectionItemsPanel" and calls pack.
		 * @param data list of data from the SLSCollection being displayed
		 * @see SLSCollectionItemsPanel#pack()
		 */
		public SLSCollectionItemsPanel(List data)
		{
			setName("SLSCollectionItemsPanel");
			pack(data);
		}

		/**
		 * Populates the horizontal scrollpane with the ItemTable
		 * @param data list of data from the SLSCollection being displayed
		 */
		public void pack(List data)
		{
			this.setLayout(new BorderLayout());

			im_TableModel = new ItemTableModel(data);
			im_SortModel = new DefaultSortTableModel(im_TableModel);
			im_Table = new ItemTable(im_SortModel);
			im_Table.getSelectionModel().addListSelectionListener(this);
			im_Scrollpane = new JScrollPane(im_Table);
			im_Scrollpane.setPreferredSize(new Dimension(250, 250));
			this.add(im_Scrollpane, BorderLayout.CENTER);
		}

		/**
		 * Calls this panels initialize method.  This method is used to
		 * update the table contents after a collection object has been selected.
		 * @param data list of data from the SLSCollection being set to be in this panel
		 */
		public void init(List data)
		{
			// Replaces the row list wholesale. The HEADER_ROW event makes listeners rebuild the
			// columns as well as the rows.
			im_TableModel.setData(data);
			im_TableModel.fireTableChanged(new TableModelEvent(im_TableModel, TableModelEvent.HEADER_ROW));
			// A new popup menu is built on every init call.
			initPopupMenu();
		}

		/**
		 * Responds to selection and keyboard events on the table.
		 */
		public void valueChanged (ListSelectionEvent ev)
		{
			// Ignores intermediate events while a drag selection is still changing.
			if (ev.getValueIsAdjusting())
			{
				return;
			}
			ListSelectionModel lsm = (ListSelectionModel) ev.getSource();

			boolean selected = (!lsm.isSelectionEmpty());

			int[] indices = im_ItemsPanel.getSelectedRows();
			boolean atLeastOneAvailable = false;

			for (int i = 0; i < indices.length; i++)
			{
				String status = im_ItemsPanel.getRawItemStatusAtRow(indices[i]);
				// Remove is enabled only when at least one selected row has the raw status
				// "not_issued".
				if (status.equals("not_issued"))
				{
					atLeastOneAvailable = true;
					break;
				}
			}

			// Uses the model rows from getSelectedRows, so the status check holds even when the
			// table is sorted.
			im_RemoveItemAction.setEnabled(selected && atLeastOneAvailable);
		}

		/**
		 * Responds to the popupevents on the table.
		 */
		public void popupAction (popupevent ev)
		{
			switch (ev.getID())
			{
				// copy the table cell under the popup
				case 0:
					Point p = im_PopupMenu.getPointInvokedAt();
					// Copies the cell under the point where the popup menu was opened, not the
					// selected cell.
					im_Table.copyValueAt(im_Table.rowAtPoint(p), im_Table.columnAtPoint(p));
					break;
				default:
					break;
			}
		}

		/**
		 * Adds an item to this panel.
		 */
		protected void addItem(Map m)
		{
			// get data from map
			Vector v = (Vector)m.get("row0");
			// The number placed in column 0 only shifts the server fields into the CALLNUM through
			// IRECNUM slots. getActualValueAt recomputes the displayed number from the row index.
			v.add(0, new Integer((im_Table.getModel().getRowCount()+1)));
			im_TableModel.addRowData(v);
		}

		/**
		 * Returns the number of items in this panel.
		 * @return the number of items in this panel.
		 */
		protected int getItemCount()
		{
			return im_Table.getRowCount();
		}

		/**
		 * Tells whether an item is unique.
		 * @return boolean - true if unique, false otherwise.
		 */
		protected boolean isItemUnique(String item)
		{
			return im_TableModel.isItemUnique(item);
		}

		/**
		 * Returns selected row.
		 * @return int - selected row.
		 */
		protected int getSelectedRow()
		{
			// Converts the sorted view row to the row in ItemTableModel.
			int translatedRow = im_SortModel.translate(im_Table.getSelectedRow());
			return translatedRow;
		}

		/**
		 * Returns selected rows.
		 * @return int[] - selected rows.
		 */
		protected int[] getSelectedRows()
		{
			int[] translatedArray = translateForArray(im_Table.getSelectedRows());
			return translatedArray;
		}

		/**
		 * Return the string representing the item record num at the location
		 * specified by the row="rowIndex".
		 * @param rowIndex - index of the row in the table.
		 * @return String - the item record num.
		 */
		protected String getItemAtRow(int rowIndex)
		{
			return im_TableModel.getItemAtRow(rowIndex);
		}

		/**
		 * Return the string representing the status of the item
		 * at a row in the table.  If rowIndex is negative, an empty
		 * string is returned
		 * @param rowIndex index of the row in the table.
		 * @return String - the item status, or the empty string for a
		 * negative rowIndex.
		 */
		protected String getRawItemStatusAtRow(int rowIndex)
		{
			return im_TableModel.getRawItemStatusAtRow(rowIndex);
		}

		/**
		 * Removes the selected items if the user responded OK to the warning
		 * before this method is called.  If there are errors, these are shown
		 * to the user.
		 * @param indices indices to be removed.
		 * @param result map containing the results from the delete items call.
		 */
		protected void removeItems(List indices, Map result)
		{
			String status = (String) result.get("status");
			String numErrors = (String) result.get("total_errors");

			// Without total_errors the table is left untouched. A status of "error" shows the
			// server message, and any other reply is silent.
			if (numErrors == null)
			{
				if (	(status != null) &&
						(status.equalsIgnoreCase("error")) )
				{
					showError((String) result.get("message"));
				}
			}
			else
			{
				List errors = im_TableModel.removeItems(indices, result);
				// total_errors must be a decimal string when present, or parseInt throws.
				int numErrorsInt = Integer.parseInt(numErrors);

				if (numErrorsInt > 0)
				{
					StringBuffer msg2 = new StringBuffer();
					StringBuffer combinedMsg = new StringBuffer();
					String msg1;

					// The count shown comes from total_errors, not from the size of the returned
					// error list.
					if (numErrorsInt > 1)
					{
						msg1 = SLSCollectionDetailPanel.m_String.format("%0 items could not be removed from the collection.", numErrors);
					}
					else
					{
						msg1 = "1 item could not be removed from the collection.";
					}

					msg2.append("\n");

					// The extra i++ inside the loop consumes each recnum and message pair. A pair
					// r1, "in transit" becomes the line "r1: in transit".
					for (int i = 0; i < errors.size(); i++)
					{
						msg2.append(errors.get(i));
						msg2.append(": ");
						i++;
						msg2.append(errors.get(i));
						msg2.append("\n");
					}

					combinedMsg.append(msg1);
					combinedMsg.append(msg2);
					showError(combinedMsg.toString());
				}
			}
		}

		/**
		 * Add panel content to print data (for printing).
		 */
		protected void addPrintData(List prtData)
		{
			im_Table.addPrintData(prtData);
		}

		private void initPopupMenu()
		{
			// The Copy item is the only entry, so popupAction handles event 0 as the copy.
			im_CopyTableCell = new iiimenuitem(m_String.getString("Copy"), KeyEvent.VK_UNDEFINED);
			im_PopupMenu = new iiipopupmenu();
			im_PopupMenu.addMenuItem(im_CopyTableCell);
			im_PopupMenu.addPopupComponent(im_Table);
			im_PopupMenu.addPopupListener(this);
			// The clipboard copier listener is attached only for the web skin.
			if (AppContext.isWebSkin())
			{
				im_PopupMenu.addPopupMenuListener(new rightClickCopyPopupMenuListener());
			}
		}

		/**
		* This listener is only added when a browser based skin is in use.
		* When the popup menu is about to show, the value of the cell that was
		* right clicked on is handed to a clipboard copier for the Copy item.
		*/
		private class rightClickCopyPopupMenuListener implements PopupMenuListener
		{
			public void popupMenuCanceled(PopupMenuEvent e)
			{
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
			{
			}

			public void popupMenuWillBecomeVisible(PopupMenuEvent e)
			{
				// The cell value is captured when the menu is about to show, from the point where
				// the popup was opened.
				Point p = im_PopupMenu.getPointInvokedAt();
				Object value = im_Table.getValueAt(im_Table.rowAtPoint(p), im_Table.columnAtPoint(p));
				AppContext.makeClipboardCopier(im_CopyTableCell, value);
			}
		}

		/**
		 * Maps the selected view rows to model rows, then sorts them in ascending order. For
		 * example, view rows mapping to 5, 2, 9 come out as 2, 5, 9. ItemTableModel.removeItems walks this
		 * order from the end, so higher rows are removed before lower ones.
		 */
		private int[] translateForArray(int[] indices)
		{
			ArrayList translatedIndices = new ArrayList(indices.length);
			int[] indicesArray = new int[indices.length];

			for( int i=0; i < indices.length; i++)
			{
				int value = im_SortModel.translate(indices[i]);
				// The first translated row has nothing to compare against, so it is stored as it
				// is.
				if( i == 0)
				{
					translatedIndices.add(new Integer(value));
				}
				else
				{
					// Only the entry at i-1 is compared, so each new value moves back by at most
					// one place.
					Integer previousValue = (Integer) translatedIndices.get(i-1);
					if( value > previousValue.intValue() )
					{
						translatedIndices.add(i, new Integer(value));

					}
					else
					{
						// Inserting at i-1 pushes the larger previous value to slot i.
						translatedIndices.add(i-1, new Integer(value));
					}
				}
			}

			Collections.sort(translatedIndices);

			// The list always holds exactly indices.length entries here, one per loop pass above.
			for( int j=0; j < indices.length; j++)
			{
				Integer value = (Integer) translatedIndices.get(j);
				indicesArray[j] = value.intValue();

			}

			return indicesArray;
		}
	}   // private class SLSCollectionItemsPanel extends JPanel

	/**
	 *	 Extends the BasicTable to use a custom BasicTableModel.
	 */
	private class ItemTable extends BasicTable
	{
		private NumberRenderer m_NumberRenderer;

		public ItemTable(BasicTableModel model)
		{
			super(model);
			setRowHeightResizable(false);
			m_NumberRenderer = new NumberRenderer();
			// With reordering off, view column 0 stays the "#" column, which getCellRenderer
			// relies on to pick the number renderer.
			getTableHeader().setReorderingAllowed(false);
		}

		public TableCellRenderer getCellRenderer(int row, int column)
		{
			// The column argument is a view index, so this picks the "#" column only while columns
			// cannot be moved.
			if (column == 0)
		{
				return m_NumberRenderer;
			}
		else
		{
				return super.getCellRenderer(row, column);
			}
		}
	}

	private class ItemTableModel extends BasicTableModel
	{
		public static final int INDEX = 0;
		public static final int CALLNUM = 1;
		public static final int BARCODE = 2;
		public static final int AUTHOR = 3;
		public static final int TITLE = 4;
		public static final int STATUS = 5;
		public static final int IRECNUM = 6;
		private List im_RowList;

		/**
		 * COLUMN_NAMES, COLUMN_CLASS_TYPES and COLUMN_WEIGHT are indexed by the column constants
		 * above and must each keep seven entries in that order.
		 */
		private final String[] COLUMN_NAMES =
		{
			SLSCollectionDetailPanel.m_String.getString("#"),
			SLSCollectionDetailPanel.m_String.getString("Call #"),
			SLSCollectionDetailPanel.m_String.getString("Barcode"),
			SLSCollectionDetailPanel.m_String.getString("Author"),
			SLSCollectionDetailPanel.m_String.getString("Title"),
			SLSCollectionDetailPanel.m_String.getString("Status"),
			SLSCollectionDetailPanel.m_String.getString("irecnum")
		};

		private final Class[] COLUMN_CLASS_TYPES =
		{
			Integer.class,
			String.class,
			String.class,
			String.class,
			String.class,
			String.class,
			String.class
		};

		private final float[] COLUMN_WEIGHT =
		{
			(float) .03,
			(float) .10,
			(float) .10,
			(float) .10,
			(float) .29,
			(float) .10,
			(float) .0
		};

		/**
		 * Constructs an empty ItemTableModel.
		 */
		public ItemTableModel()
		{
			im_RowList = new ArrayList();
		}

		/**
		 * Constructs a ItemTableModel that contains the list data.
		 * @param list the list with the item data.
		 */
		public ItemTableModel(List list)
		{
			// The given list is held by reference. Later addRowData and removeItems calls change
			// that same list.
			im_RowList = list;
		}

		/**
		 * Contained list for the data is set by the parameter.
		 * @param list the list replacing the current data.
		 */
		public void setData(List list)
		{
			im_RowList = list;
		}

		/**
		 * This method is used to add to the underlying list data.
		 * @param v new item data.
		 */
		public void addRowData(Vector v)
		{
			// Rows added here come from addItem and already carry the leading index element.
			im_RowList.add(v);
			fireTableDataChanged();
		}

		/**
		 * Removes items from the table model an returns any errors.
		 * @param indices indices to remove.
		 * @param result map containing server response.
		 *
		 * @return List a list containing the recnum in the first column and an
		 * associated errors in the second.
		 */
		public List removeItems(List indices, Map result)
		{
			int searchResult = -1;
			List returnList = new ArrayList();

			boolean tableChanged = false;

			// Rows are removed from the last index to the first. Removing a lower row first would
			// shift the higher rows still waiting to be removed.
			for (int i = (indices.size()-1); i >= 0; i--)
			{
				Vector v = (Vector) im_RowList.get(((Integer) indices.get(i)).intValue());
				String item = (String) v.elementAt(IRECNUM);

				// The result map is keyed by item recnum. A missing or empty value means the
				// server removed that item, so its row is dropped. Any other value is the error
				// text, and the row stays.
				String error = (String) result.get(item);
				if (error != null && error.length() > 0)
				{
					// Errors are returned as flat pairs, recnum then message, e.g. [r1, msgA, r2,
					// msgB]. SLSCollectionItemsPanel.removeItems reads them two at a time.
					returnList.add(item);
					returnList.add(error);
				}
				else
				{
					im_RowList.remove(((Integer) indices.get(i)).intValue());
					tableChanged = true;
				}
			}

			if (tableChanged)
			{
				fireTableDataChanged();
			}

			return returnList;
		}

		/**
		 * Tells whether an item is unique in the table.
		 * @return boolean - true if unique, false otherwise.
		 */
		public boolean isItemUnique(String item)
		{
			// look for a row with the same item record num
			for (int i = 0; i < getRowCount(); i++)
			{
				Vector v = (Vector)im_RowList.get(i);
				String s = (String)v.elementAt(IRECNUM);

				if (s.equals(item))
				{
					return false;
				}
			}

			return true;

		}

		/**
		 * Return the string representing the item record num at the location
		 * specified by the row="rowIndex".
		 * @param rowIndex the row number (zero-based).
		 * @return String the item record num
		 */
		public String getItemAtRow(int rowIndex)
		{
			return (String) getValueAt(rowIndex, IRECNUM);
		}

		/**
		 * Return the string representing the status of the item
		 * at a row in the table.  Returns empty string if the row
		 * is negative.
		 * @param row the row number (zero-based).
		 * @return String the status of the collection item at the rowIndex
		 */
		public String getRawItemStatusAtRow(int row)
		{
			// A negative row gives "" instead of an exception, so callers can compare the result
			// without a guard.
			if (row >= 0)
			{
				Vector v = (Vector) im_RowList.get(row);
				return (String)v.get(STATUS);
			}
			else
			{
				return "";
			}
		}

		/**
		 * Returns the number items this model contains.
		 * @return int the number of items.
		 */
		public int getActualRowCount()
		{
			return im_RowList.size();
		}

		/**
		 * Returns the column name of the specified column index.
		 * @param col the column index.
		 * @return String the column name
		 */
		public String getColumnName(int col)
		{
			return COLUMN_NAMES[col];
		}

		/**
		 * Returns the number of columns in this model.
		 * @return int the number of columns in the model.
		 */
		public int getColumnCount()
		{
			return COLUMN_NAMES.length;
		}

		/**
		 * Returns the weight of the specified column index.
		 * @param col the column index.
		 * @return float the column weight
		 */
		public float getColumnWeight(int col)
		{
			return COLUMN_WEIGHT[col];
		}

		/**
		 * Returns the class of the specified column index.
		 * @param col the column index.
		 * @return Class the class of the column
		 */
		public Class getColumnClass(int col)
		{
			return COLUMN_CLASS_TYPES[col];
		}

		/**
		 * Returns the column type for the specified column column index.  If
		 * the column type starts with a '_' character, the column is hidden.
		 * @param col the column index.
		 * @return String the column type
		 */
		public String getColumnType(int col)
		{
			// The recnum column's type starts with "_", so isColumnHidden treats it as hidden. Its
			// weight is also 0.
			if (col == IRECNUM)
			{
				return "_hidden";
			}
			else
			{
				return getColumnName(col);
			}
		}

		/**
		 * Returns true if the specified column is hidden.  This implementation
		 * considers a column to be hidden if the column type starts with a '_',
		 * or the column type is null.
		 * @param col the column number (zero-based).
		 * @return boolean true if the column is hidden
		 */
		public boolean isColumnHidden(int col)
		{
			String sColumnType = getColumnType(col);
			return (sColumnType == null || sColumnType.startsWith("_"));
		}

		/**
		 * Returns the value of the item at the specified row and column index.
		 * @param rowIndex the row index.
		 * @param columnIndex the column index.
		 * @return Object the value corresponding to the row and column
		 */
		public Object getActualValueAt(int rowIndex, int columnIndex)
		{
			if (columnIndex == INDEX)
			{
				// The "#" column is always the model row plus one, so it renumbers itself after
				// rows are removed.
				return new Integer(rowIndex + 1);
			}

			switch (columnIndex)
			{
				case STATUS:
					Vector v1 = (Vector) im_RowList.get(rowIndex);
					String s = (String)v1.get(columnIndex);
					// Only the exact raw value "issued" shows as Issued; every other value,
					// including "not_issued", shows as Available.
					if (s.equals("issued"))
					{
						return SLSCollectionDetailPanel.m_String.getString("Issued");
					}
					else
					{
						return SLSCollectionDetailPanel.m_String.getString("Available");
					}
				default:
					Vector v2 = (Vector) im_RowList.get(rowIndex);
					return v2.get(columnIndex);
			}
		}


	}  // class ItemTableModel extends BasicTableModel

} // public class SLSCollectionDetailPanel extends iiipanel implements milcirclistener
