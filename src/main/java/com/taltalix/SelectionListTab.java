package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.print.PrintDoc;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.VarField;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;

/**
 * This class implements the Selection List tab for the add order program
 */
public class SelectionListTab extends RecordTabPanel 
	implements ActionListener, milprintable 
{
	private static final String STATUS_ONE = "1";

	private MultiLocFundPanel m_MainPanel;
	private boolean           m_bDataChanged;
	private iiiaction         m_PrintActn;
	private iiiaction         m_SaveActn;
	private boolean           m_bInitted;
	/**
	 * Read once per class load and shared by every tab. When true, editing does not require the
	 * record to be locked.
	 */
	private static boolean    m_bMultiUser = EOFactory.getEOBoolean("addord_share_rec", false);
	private boolean		  m_bStatusOneOnly = false;

	/**
	 * Class constructor.
	 */
	public SelectionListTab(ILSModel model)
	{
		super(model);
		setLayout(new BorderLayout());
	}

	/**
	 * This method builds and lays out the panel. This is a lazy init.
	 * Call this to properly instantiate this panel
	 */
	private synchronized void init()
	{
		// Runs only once. It is synchronized so two callers cannot create two panels. Every method
		// that touches m_MainPanel before pack calls this first.
		if (m_bInitted) return;
		m_bInitted = true;

		m_MainPanel = new MultiLocFundPanel();
		m_MainPanel.addActionListener(this);
	}

	/**
	 * Get the name of this tab.
	 */
	public tabpanel.Name getTabName() 
	{ 
		return tabpanel.SELECTIONLIST;
	}

	/**
	 * Enter this tab.
	 */
	public boolean enter() 
	{
		// The view is refreshed here only when the tab is re-entered.
		if (wasEntered()) 
		{
			// update view must be called before super.enter() because otherwise
			// if the update results in a read the banner and the menu will not be updated
			// until the update of the view has taken place.
			updateView();
		}
		
		if (super.enter()) 
		{
			// make sure we update the entered price
			m_MainPanel.updateEPrice();
			m_MainPanel.updatePriceInfo();

			return true;
		}
		return false;
	}

	/**
	 * Exit this tab.
	 */
	public boolean exit() 
	{
		if (super.exit()) 
		{
			// If the user cancels or the save fails, the tab stays open and m_bDataChanged stays
			// true.
			if (m_bDataChanged && !PromptToSave()) 
			{
				return false;
			}
			m_MainPanel.exit();
			m_bDataChanged = false;
			return true;
		}
		return false;
	}

	/**
	 * This method is responsible for positioning the top component
	 * on the tab.
	 */
	public void pack() 
	{
		init();
		m_MainPanel.startPanel();
		add(m_MainPanel,BorderLayout.CENTER);
	}

	/**
	 * This method pushes this tab's information to the screen.
	 */
	public void updateView()
	{
		WorkRec record = getRecord();
		setAuthorization();

		// Note that if we are not an order yet we want to be
		// disabled so we don't enter text in any of the text fields
		if (record==null||record.getRecordType()!=RecordType.ORDER||
			(record.getStatusType()!=RecordStatus.OK)&&
			(record.getStatusType()!=RecordStatus.OK_BUSIED)&&
			(record.getStatusType()!=RecordStatus.BUSY))

		{
			m_MainPanel.setRecord(null); // This will clear the fields
			setEnabled(false); // This makes us disabled
			m_MainPanel.requestFocus();// This puts focus where it goes initially
			return;
		}

		/* 
		 * If user is not able to edit the order -- set the
		 * selection list tab to display-only.
		 */
		FieldSpec.Fix spec = FieldSpecFactory.getFix("20");
		// Fixed field "20" holds the order status. Only status "1" is editable by users who lack
		// the edit-all-statuses right.
		FixField fld = FieldUtils.getFixField(record, spec);
		String data = fld.getContent();
                
		// m_bStatusOneOnly changes only in grantAccess, so after denyAccess it keeps its previous
		// value.
		if (m_bStatusOneOnly && !data.equals(STATUS_ONE))
		{
			// The record is still shown in view-only mode.
			m_MainPanel.setRecord(record);
			setEnabled(false);
			m_MainPanel.requestFocus();
			reportMessage(milstring.getInstance().format("View Only.  Record status is %0.", data));
			return;
		}

		if (!data.equals(STATUS_ONE))
		{
			reportMessage(milstring.getInstance().format("Record status is %0", data));
		}
		m_MainPanel.setRecord(record);

		// Editing stays enabled only with shared records on or the record locked. Otherwise the
		// busy message is shown and the tab is disabled.
		if (m_bMultiUser || record.isLocked()) { setEnabled(true); } // enable editing
		else 
		{
			reportBusyRecord();
			setEnabled(false);
		}
		m_MainPanel.requestFocus();
	}

	/**
	 * Method to report that the record is busied
	 */
	protected void reportBusyRecord()
	{
		reportMessage(milstring.getInstance().getString("Record is busied"));
	}

	/**
	 * Reset the status bar message.
	 */
	protected void reportMessage(String sMessage) 
	{
		statusbar StatusBar = statusbar.getStatusBar(this);
		StatusBar.setMessageTray(sMessage);
	}

	/**
	 * This method is called whenever the title of the record
	 * changes (typically a lock or commit call)
	 */
	public void updateTitle(Object value) 
	{
		if (value instanceof WorkRec) 
		{
			WorkRec rec = (WorkRec) value;
			milstring ms = milstring.getInstance();
			if (RecordUtils.isNewRecord(rec)) 
			{
				setSierraTabTitle(ms.getString("New Selection List"));
				setSierraTabValue("");
			}
			else 
			{
				setSierraTabTitle(ms.getString("Selection List"));
				setSierraTabValue(rec.getRecordID().getName());
			}
		}
		else 
		{
			setSierraTabTitle(milstring.getInstance().getString("Selection List"));
		}
	}

	/**
	 * This method is called when we want the component 
	 * within the tab to be enabled.
	 */
	public void setEnabled(boolean bValue)
	{
		super.setEnabled(bValue);

		init();
		m_MainPanel.setEnabled(bValue);
		setPrintEnabled(bValue);
	}

	public void setAuthorization()
	{
		init();
		user CurrentUser = user.getCurrentUser();
		if (CurrentUser.isNobody())
		{
			denyAccess();
		}
		else if (!CurrentUser.hasAuthorization(197) && // add orders
			!CurrentUser.hasAuthorization(70)) // order acquisitions
		{
			denyAccess();
		}
		else
		{
			// Either add-order right enables Save. Right 134 lifts the status-1-only restriction.
			grantAccess(CurrentUser.hasAuthorization(134)); // edit all statuses
		}
		
		m_MainPanel.setAuthorization();
	}

	private void grantAccess(boolean editAllOrders)
	{
		m_bStatusOneOnly = !editAllOrders;
		getSaveAction().setEnabled(true);
	}

	private void denyAccess()
	{
		getSaveAction().setEnabled(false);
	}

	/**
	 * This method is responsible for updating the work
	 * rec when this tab exits
	 */
	protected boolean save()
	{
		try { 
			busyCursor();
			// Any exception from updateData reaches the dialog below. In that case Save stays
			// enabled, the changed flag stays set, and false is returned so exit is refused.
			OrderChanges OChanges = m_MainPanel.updateData(false, false, false, null);
			getSaveAction().setEnabled(false);
			reportOrderChanges(OChanges);
			m_bDataChanged = false;
		}
		catch(Exception e) {
			milstring ms = milstring.getInstance();
			milmsgbox dlg = new milmsgbox("Update Record",milmsgbox.PLAIN_DIALOG);
			dlg.addMessage(ms.getString("Update unsuccessful. The record is currently in use by the system."));
			dlg.addMessage(ms.getString("Please try again later."));
			JButton btn = dlg.addOptButton("&OK");
			dlg.setInitFocusElement(btn);
			dlg.showDialog(this);
			// The cursor is restored on both the failure path and the success path.
			unbusyCursor();
			return false;
		}
		unbusyCursor();
		return true;
	}

	/**
	 * This monitors the addOrder panel to determine whether or not data has
	 * changed.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == m_MainPanel)
		{
			m_bDataChanged = true;
			getSaveAction().setEnabled(true);
		}   
	}

	/**
	 * This arranges for the panel to know which record 
	 * print the bib info on the record panel.
	 */
	public void setRecord(WorkRec.Child rec)
	{
		// Flag order as not print PO yet, as bib info
		// will be printed instead.
		if (rec!=null) RecordUtils.setPrintPO(rec,false); 
		super.setRecord(rec);
	}

	/**
	 * This method gives the operator a chance to cancel an operation in case of 
	 * data loss
	 */
	private boolean PromptToSave()
	{
		milstring ms = milstring.getInstance();
		milmsgbox msgbox = new milmsgbox(ms.getString("RECORD MODIFIED"),milmsgbox.YESORNO_DIALOG);
		msgbox.addMessage(ms.getString("Would you like to save record before exiting this tab?"));
		msgbox.addOptButton("&Cancel");
		Integer result = (Integer) msgbox.showDialog(this);
		// A result of -1 lets the exit go ahead without saving. A result of 0 exits only if save
		// succeeds. Any other value keeps the user on the tab. A null result would throw on
		// unboxing.
		switch(result.intValue()) {
		case -1:
			return(true);
		case 0:
			return(save());
		}
		return false;
	}

	/**
	 * Update the order prefs.
	 */
	public void updateOptions()
	{
		if (m_MainPanel != null)
		{
			m_MainPanel.updateOptions();
		}
	}

	private iiiaction getPrintAction()
	{
		if (m_PrintActn == null)
		{
			m_PrintActn = new iiiaction("PrintTable", "&Print (Standard Printer)", "Print", "Print (Standard Printer)", "print.png")    {
				public void actionPerformed(ActionEvent e) {
					print();
				}
			};        
		}
		return m_PrintActn;
	}

	private iiiaction getSaveAction()
	{
		if (m_SaveActn == null)
		{
			m_SaveActn = new iiiaction("Save", "&Save", "Save","Save", "save_changes.png") {
				public void actionPerformed(ActionEvent e) {
					save();
					m_MainPanel.requestFocus();
				}
			};
		}
		return m_SaveActn;
	}

	/**
	 * This method sets the state of the print button for the tab
	 */
	public void setPrintEnabled(boolean bValue)
	{
		// This does nothing until getPrintAction has created the print action.
		if (m_PrintActn == null) return;
		if (iiiactionmanager.hasManager(this))
		{
			iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
			actionMgr.setEnabled("PrintTable",bValue);
		}
	}

	public void setupActions(iiiactionmanager actionMgr)
	{
		actionMgr.setEnabled("PrintTable",isEnabled());
		actionMgr.add(iiiactionmanager.FILE_MENU, getSaveAction(), true);
		// Save starts disabled on every setup. actionPerformed turns it on once the panel reports
		// a change.
		actionMgr.setEnabled("Save", false);
	}

	public void removeActions(iiiactionmanager actionMgr)
	{
		actionMgr.remove("Save");
	}

	/**
	 * This method prints the Selection list. 
	 */
	public boolean print() 
	{
		if (!milprinter.getStandardPrinter().select(true))
			return false;
		
		PrintDoc doc = new PrintDoc(this);
		doc.setCharacterMargin(1);
		return milprinter.getStandardPrinter().print(doc);
	}

	/**
	 * Add print data.
	 */
	public void addPrintData(List prtData)
	{
		Vector v = new Vector();
		
		// add the heading
		milprinter.addCenteredLine(milstring.getInstance().getString("Selection List"), prtData);
		milprinter.addCenteredLine(iiiutils.getTodaysDate(), prtData);
		milprinter.addCenteredLine(" ", prtData);
		milprinter.addCenteredLine(getRecord().getTitle(), prtData);
		addBibPrintData(prtData);
		// This blank row separates the bib block from the order data that follows.
		v = new Vector(1);
		v.addElement("");
		prtData.add(v);
                
		if (m_MainPanel != null) m_MainPanel.addPrintData(prtData);
	}

	/**
	 * Add the bib print data. This method prints the bib fields of the
	 * brief display.
	 */
	private void addBibPrintData(List prtData)
	{
		// This uses the first linked bib record, opened for reading.
		RecordID bibID = LinkUtils.getLink(getRecord(),0,RecordType.BIB);
		WorkRec brec = WorkRec.getRecord(this,bibID,RecordOp.READ);
		brec.load();

		editoptions opts = editoptions.sharedInstance();
		List specs = opts.getBriefMixDisplay(RecordType.BIB);

		int cnt = specs.size();
		for(int i=0; i<cnt; i++)
		{
			FieldSpec.Var spec = (FieldSpec.Var) specs.get(i);
			VarField fld = FieldUtils.getVarField(brec, spec);
			// Brief-display fields that the bib record lacks are skipped.
			if (fld==null) continue;

			Vector v = new Vector();
			v.addElement(fld.getLabel());
			v.addElement(flddisp.clean(fld));

			prtData.add(v);
		}
	}

	private void reportOrderChanges(OrderChanges OChanges)
	{
		if (OChanges == null)
		{
			// When updateData returns null, an OrderChanges holding only the record ID is still
			// fired so listeners learn of the save.
			OChanges = new OrderChanges(getRecord().getRecordID());
		}
		fireiiievent(OChanges, 0);
	}

	public void addiiieventlistener(iiieventlistener listener)
	{
		if (listener != null)
		{
			listenerList.add(iiieventlistener.class, listener);
		}
	}

	public void removeiiieventlistener(iiieventlistener listener)
	{
		if (listener != null)
		{
			listenerList.remove(iiieventlistener.class, listener);
		}
	}

	public void fireiiievent(Object Data, int code)
	{
		iiievent e = new iiievent(this, code, Data);
		Object[] listeners = listenerList.getListenerList();
		// The listener list stores class and listener in pairs. Walking it backwards notifies the
		// most recently added listener first.
		for (int i = listeners.length-2; i>=0; i-=2)
		{
			if (listeners[i] == iiieventlistener.class)
			{
				((iiieventlistener)listeners[i+1]).processiiievent(e);
			}
		}
	}

	/**
	 * Default to always updating the status bar.
	 */
	public boolean updateStatusBar() { return true; }

	/**
	 * Default to always updating the status bar.
	 */
	public boolean updateStatusBar(boolean bForce) { return true; }
}
