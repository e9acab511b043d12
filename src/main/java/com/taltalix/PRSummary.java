package com.taltalix;

import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordLink;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.programreg.Registration;
import com.taltalix.record.DeleteRecord;
import com.taltalix.record.ProgramRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.SectionRecord;
import com.taltalix.record.WorkRec;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 *	Program Record Section Tab information.
 */
public class PRSummary implements TableModelListener, ListSelectionListener {
	private BasicTable m_summary;
	private sumtablemodel m_SummaryModel;
	private ListSelectionModel m_SelectionModel;
	private ILSModel m_ILSModel;
	private recsummarypanel m_SummaryOwner;
	private iiipanel m_ControlPanel;

	private Action m_addActn;
	private Action m_deleteActn;
	private Action m_registerActn;
	private Action m_waitlistActn;

	private JButton m_AddButton;
	private JButton m_DeleteButton;
	private JButton m_RegisterButton;
	private JButton m_WaitlistButton;

	private WorkRec.Parent m_ParentRec;

	/**
	 *	Construct a section summary tab panel.
	 *
	 *	@param ilsModel The model object for this tab-dialog
	 *	@param owner The recsummarypanel which is the owner of this component.
	 */
	public PRSummary(ILSModel ilsModel, recsummarypanel owner) {
		m_SummaryOwner = owner;
		m_SummaryModel = new sumtablemodel(RecordType.SECTION);
		String sColumns=EOFactory.getSumString(RecordType.SECTION);
		// Custom section columns are applied only for a non-empty string; otherwise the model
		// keeps its default tags.
		if(sColumns!=null && sColumns.length()!=0) {
			m_SummaryModel.setTags(RecordType.SECTION,sColumns);
		}
		m_SummaryModel.setColumnWeightPrefix(RecordType.PROGRAM);
		m_SummaryModel.addTableModelListener(this);
		createActions();
		setModel(ilsModel);
	}

	/**
	 * set model object for this class.
	 */
	public void setModel(ILSModel ilsModel) {
		m_ILSModel = ilsModel;
	}

	// ******************************************
	// ------------------------------------------
	//	   Data Model Methods
	// ------------------------------------------
	// ******************************************

	/**
	 *	Set the record to display in this recsummarypanel.
	 *  @param parent The parent record for this recsummarypanel.
	 *  @param linkID The ID of the new current record link.
	 */
	public void setRecord(WorkRec.Parent parent, RecordID linkID) {
		// Parents are compared by identity, so the selection is cleared and the rows reloaded only
		// when a different parent object arrives.
		if (m_ParentRec != parent) {
			m_ParentRec = parent;
			clearSelection();
			refreshModel();
		}

		// Short Circuit:
		// If there's no parent and no link, then there's nothing to do.
		if((parent==null && linkID==null)) {
			if((parent==null) && (getActualRowCount() > 0)) {
				// No parent means no linked records.
				m_SummaryModel.setVector(null);
			}
			return;		}

		// Short Circuit:
		// If the parent is a new record, then we want to empty the
		// link table but we have to be careful if the parent is
		// a new record that's being duplicated.
		if (parent != null && RecordUtils.isNewRecord(parent) &&
				LinkUtils.getLinkCount(parent) == 0) {
			// LinkedState bug: The table of links has not been set yet
			// so this is the first time here.  If we clear the model
			// now, it would cancel the msgupdateevent that will be
			// delivered as part of copying a new section record.
			if (getActualRowCount() > 0) {
				m_SummaryModel.setVector(null);
			}
			return;
		}

		// If a link was passed (before the focus change, ahem),
		// then set it as the current line (or select the first one
		// for "New" records.
		if(linkID != null) {
			setSelectedRecordID(linkID );
		} else {
			// If we got here then there is no link record so we'll
			// select the first item if there are any.

			if(getActualRowCount() > 0 && !isSelectedIndex(0)) {
				if(getSelectedRow() == 0) {
					clearSelection();
				}
				setSelectionInterval(0, 0);
			}
		}
	}

	// ------------------------------------------
	// Table access methods
	// ------------------------------------------

	public sumtablemodel getDataModel() {
		return m_SummaryModel;
	}

	public int getActualRowCount() {
		return m_SummaryModel.getActualRowCount();
	}

	public Object getActualValueAt(int row, int column) {
		return m_SummaryModel.getActualValueAt(row, column);
	}

	public RecordID getRecordIDAt(int row) {
		return m_SummaryModel.getRecordID(row);
	}

	/**
	 * Linear scan in model order; returns -1 for a null ID or an ID not in the table.
	 */
	public int getRow(RecordID sectionID) {
		if (sectionID == null)
			return -1;
		int rows = getActualRowCount();
		for (int row = 0; row < rows; row++) {
			if (sectionID.equals(m_SummaryModel.getRecordID(row)))
				return row;
		}
		return -1;
	}

	public void setValueAtActualCell(Object value, int row, int column) {
		m_SummaryModel.setValueAtActualCell(value, row, column);
	}

	// update section list from the worRec.
	public synchronized void refreshModel() {
		// Without a parent the existing rows are kept; setRecord empties the table itself for that
		// case.
		if (m_ParentRec == null) {
			return;
		}
		// Selection is cleared before the rows are replaced so no listener reads a stale row index
		// against the new vector.
		clearSelection();

		// The parent is assumed to be a ProgramRecord; any other Parent type fails the cast here.
		RecordLink[] links = ((ProgramRecord)m_ParentRec).getSections();
		Vector v = new Vector(links.length);
		for (int i = 0; i < links.length; i++) {
			v.add(links[i].getRecordID());
		}

		m_SummaryModel.setVector(v);
	}

	public int getSelectedRow() {
		// Returns -1 when no table is installed or nothing is selected; with several rows selected
		// it is the lowest one.
		return (m_SelectionModel != null) ?  m_SelectionModel.getMinSelectionIndex() : -1;
	}

	private RecordID[] getSelectedSections() {
		// Requires an installed table; the rows come from the table's own selection.
		int[] rows = m_summary.getSelectedRows();
		RecordID[] IDs = new RecordID[rows.length];
		for (int i = 0; i < rows.length; i++) {
			IDs[i] = m_SummaryModel.getRecordID(rows[i]);
		}
		return IDs;
	}

	public RecordID getSelectedRecordID() {
		int row = getSelectedRow();
		return (row> -1) ?  getRecordIDAt(row) : null;
	}

	public void setSelectedRecordID(RecordID sectionID) {

		int row = getRow(sectionID);
		if (row > -1 && !isSelectedIndex(row)) {
			setSelectionInterval(row, row);
		}
	}

	public void selectNextItem() {
		// Wraps to the first row past the end; with no selection (-1) it also starts at row 0.
		int nextRow = getSelectedRow()+1;
		if(nextRow >= getActualRowCount()) {
			nextRow = 0;
		}
		setSelectionInterval(nextRow, nextRow);
	}

	public void selectPreviousItem() {
		// With no selection this is -2, so it wraps to the last row just like stepping back from
		// row 0.
		int previousRow = (getSelectedRow()-1);
		if (previousRow < 0) {
			previousRow = getActualRowCount()-1;
		}
		setSelectionInterval(previousRow, previousRow);
	}

	// Parameters are user model row indices.
	// We must convert to sumtablemodel row indices.
	public void setSelectionInterval(int begin, int end) {
		// Rows given here are in user model numbering; the model's offset is subtracted so the
		// selection model gets sumtablemodel rows. With offset 1, user row 3 becomes row 2.
		if (m_SelectionModel != null)
			m_SelectionModel.setSelectionInterval(begin-getDataModel().getOffset(), end-getDataModel().getOffset());
	}

	public boolean isSelectedIndex(int index) {
		// Convert user model 'index' to sumtablemodel index
		// for call to selction model (index gets from masterlistener).
		return m_SelectionModel.isSelectedIndex(index-getDataModel().getOffset());
	}

	public void clearSelection() {
		if (m_SelectionModel != null)
			m_SelectionModel.clearSelection();
	}

	public void installTable(BasicTable table) {
		// The listener is attached to the table's selection model before this model is installed,
		// so selection events from the new model reach updateActions.
		m_SelectionModel = table.getSelectionModel();
		m_SelectionModel.addListSelectionListener(this);
		table.setModel(m_SummaryModel);
		m_summary = table;
	}

	public void uninstallTable(BasicTable table) {
		// Valid only after installTable, since the selection model is dereferenced without a null
		// check.
		m_SelectionModel.removeListSelectionListener(this);
		m_SelectionModel = null;
		m_summary = null;
	}

	// ******************************************
	// ------------------------------------------
	//	   Action Methods
	// ------------------------------------------
	// ******************************************

	private class RegisterAction extends iiiaction {

		private RegisterAction() { super("_register_section", "Reg&ister"); }

		public void actionPerformed(ActionEvent e) { register(false); }
	}

	private Action getDeleteAction() {
		if (m_deleteActn == null) {
			m_deleteActn = new DeleteAction();
		}
		return m_deleteActn;
	}

	private Action getAddAction() {
		if (m_addActn == null) {
			m_addActn = new AddAction();
		}
		return m_addActn;
	}

	private Action getRegisterAction() {
		if (m_registerActn == null) {
			m_registerActn = new RegisterAction();
		}
		return m_registerActn;
	}

	private Action getWaitlistAction() {
		if (m_waitlistActn == null) {
			m_waitlistActn = new WaitlistAction();
		}
		return m_waitlistActn;
	}

	private void createActions() {
		getAddAction();
		getDeleteAction();
		getRegisterAction();
		getWaitlistAction();
		// Register starts disabled until the first selection or table change runs updateActions.
		m_registerActn.setEnabled(false);
	}

	private void updateActions() {
		// The flag is reused by each action block below, and every block assigns it before use, so
		// no state carries over between actions.
		boolean enabled = false;
		RecordID[] IDs = getSelectedSections();

		if( getRegisterAction() != null ) {
			// are we allowed by security
			if( !user.getCurrentUser().hasAuthorization(770) ) {
				enabled = false;
			} else {
				// are we allowed by context
				ProgramRecord program = (ProgramRecord) m_ILSModel.getParentRecord();
				SectionRecord section = (SectionRecord) m_ILSModel.getLinkedRecord();
				// Register needs exactly one selected row and a saved section that allows
				// registration.
				enabled = (IDs.length == 1 && !RecordUtils.isNewRecord(section) && section.canRegister() );
			}
			m_registerActn.setEnabled(enabled);
		}

		if( getWaitlistAction() != null ) {
			// are we allowed by security
			if( !user.getCurrentUser().hasAuthorization(770) ) {
				enabled = false;
			} else {
				// are we allowed by context
				ProgramRecord program = (ProgramRecord) m_ILSModel.getParentRecord();
				SectionRecord section = (SectionRecord) m_ILSModel.getLinkedRecord();
				// Waitlist also requires the program to accept registrations.
				enabled = (IDs.length == 1 &&
							program.isRegistrationPossible() &&
							!RecordUtils.isNewRecord(section) && section.canWaitlist() );
			}
			m_waitlistActn.setEnabled(enabled);
		}

		if (getAddAction() != null) {
			if (!m_ILSModel.isAllowEditTab(tabpanel.SECTION_SUMMARY)) {
				enabled = false;
			}
			// are we allowed by security
			else if (!user.getCurrentUser().hasAuthorization(762)) {
				enabled = false;
			}
			// are we allowed by context
			else {
				enabled = ((m_ParentRec != null) &&
					(RecordUtils.recordExists(m_ParentRec) ||
						RecordUtils.isNewRecord(m_ParentRec)) &&
					 pwrec.canCreateRectype(RecordType.SECTION));
			}
			m_addActn.setEnabled(enabled);
		}

		if (getDeleteAction() != null) {
			if (!m_ILSModel.isAllowEditTab(tabpanel.SECTION_SUMMARY)) {
				enabled = false;
			}
			// are we allowed by security
			else if (!user.getCurrentUser().hasAuthorization(765)) {
				enabled = false;
			}
			// are we allowed by context
			else {
				// Only the first selected section's record type is checked against delete
				// permission.
				enabled = (IDs.length > 0) && (IDs[0] != null) &&
					  pwrec.canDeleteRectype(IDs[0].getRecordType());
			}
			m_deleteActn.setEnabled(enabled);
		}
	}

	// ******************************************
	// ------------------------------------------
	//	   Control Panel Methods
	// ------------------------------------------
	// ******************************************

	public iiipanel getControlPanel() {
		if (m_ControlPanel == null) {
			m_ControlPanel = new iiipanel(new iiiflowlayout(4));
		}
		// Buttons are built only while the panel is empty, so repeated calls return the same
		// buttons.
		if (m_ControlPanel.getComponentCount() == 0) {
			m_AddButton = computil.getJButton("Attach &New Section");
			m_AddButton.setAction(getAddAction());
			m_ControlPanel.add(m_AddButton);

			m_DeleteButton = computil.getJButton("De&lete");
			m_DeleteButton.setAction(getDeleteAction());
			m_ControlPanel.add(m_DeleteButton);

			m_RegisterButton = computil.getJButton("Reg&ister");
			m_RegisterButton.setAction(getRegisterAction());
			m_ControlPanel.add(m_RegisterButton);

			m_WaitlistButton = computil.getJButton("Wai&tlist");
			m_WaitlistButton.setAction(getWaitlistAction());
			m_ControlPanel.add(m_WaitlistButton);
		}
		return m_ControlPanel;
	}

	// ******************************************
	// ------------------------------------------
	//	   Event Handlers
	// ------------------------------------------

	private void register(boolean waitlist) {
		RecordID sectionRecID = m_ILSModel.getLinkedRecord().getRecordID();
		SectionRecord section =
			(SectionRecord) RecordManager.Utils.openRecord(this, sectionRecID, RecordOp.READ);

		Registration registration =
			Registration.getInstance(m_SummaryOwner, section.getRecordID());

		if( waitlist ) registration.setWaitlist(true);

		// The section is reloaded and the linked state fired before updateActions, so the button
		// states reflect the post-registration section.
		registration.add(section);
		section.load(true);
		m_ILSModel.fireLinkedStateChanged();
		updateActions();
		section.close();

		// A receipt is printed only when the registration succeeded and the patron reset was
		// accepted, after the section has been closed.
		if (registration.getPatronResetOkay() && registration.isSuccessful()) {
			registration.printReceipt();
		}
	}

	private class AddAction extends iiiaction {
		private AddAction() { super("_add_section", "Attach &New Section"); }
		public void actionPerformed(ActionEvent e) {
			recordevent event =
				new recordevent(m_SummaryOwner, recordevent.CREATE, getSelectedRecordID());
			m_SummaryOwner.fireRecordEvent(event);
		}
	}

	private class WaitlistAction extends iiiaction {
		private WaitlistAction() { super("_waitlist_section", "Wai&tlist"); }
		public void actionPerformed(ActionEvent e) {
			register(true);
		}
	}

	private class DeleteAction extends iiiaction {
		private DeleteAction() { super("_delete_section", "De&lete");
		}

		public void actionPerformed(ActionEvent e) {
			milstring ms = milstring.getInstance();

			RecordID[] IDs = getSelectedSections();
			ProgramRecord parentRec = (ProgramRecord) m_ParentRec;
			if ((parentRec == null) || (IDs.length == 0) || (IDs[0] == null)) {
				return;
			}

			milmsgbox dlg = new milmsgbox("Delete Sections", milmsgbox.YESORNO_DIALOG);

			dlg.addMessage(ms.getString("Delete the selected sections?"));

			Integer response = (Integer) dlg.showDialog(m_SummaryOwner);
			// Any answer other than YES, including closing the dialog, cancels the delete.
			if (!milmsgbox.YES_INT.equals(response)) {
				return;
			}

			// A false result means the program record is in use by the system, so nothing is
			// deleted after the user confirmed.
			if (!RecordUtils.busyRecord(parentRec)) {
				dlg = new milmsgbox("Cannot Delete Sections");
				dlg.addMessage(ms.getString("Cannot delete sections:"));
				dlg.addMessage(ms.getString("Program record in use by the system."));
				dlg.showDialog(m_SummaryOwner);
				return;
			}

			SectionRecord rec = null;
			Frame parent = m_SummaryOwner.getTopLevelFrame();
			parent.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			DeleteRecord dr = DeleteRecord.getDefault(m_SummaryOwner);
			for (int i = 0, cnt = IDs.length; i < cnt; i++) {
				// New sections exist only in the work record, so they are just unlinked from the
				// program; saved sections must be opened for write and loaded before deletion.
				if (IDs[i].isNew()) {
					rec = (SectionRecord)WorkRec.getRecord(this, IDs[i], RecordOp.WRITE);
					LinkUtils.unlinkRecords(parentRec, rec);
				} else {
					rec = (SectionRecord) RecordManager.Utils.openWrite(this, IDs[i]);
					rec.load();
					// A saved section is deleted only when its lock was obtained; otherwise it is
					// left in place and the loop moves on.
					if (rec.isLocked()) {
						RecordUtils.deleteLinkedRecord(parentRec, rec, dr, m_SummaryOwner);
						rec.close();
					}
				}
			}
			parent.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			// The owner's listener is taken off while the selection is cleared, so the owner never
			// reacts to the interim empty selection between the deletes and the refresh below.
			m_SelectionModel.removeListSelectionListener(m_SummaryOwner);
			clearSelection();
			m_SelectionModel.addListSelectionListener(m_SummaryOwner);
			m_SummaryOwner.refresh();
			m_ILSModel.setLinkedRecord(null);
			m_ILSModel.fireLinkedStateChanged();
			// After the deletes the first row is selected and scrolled into view.
			setSelectionInterval(0, 0);
			m_summary.makeRowVisible(0);
		}
	}

	// ******************************************
	// ------------------------------------------
	//	   Listener Methods
	// ------------------------------------------
	// ******************************************

	public void tableChanged(TableModelEvent e) {
		// Only events from this panel's own model update the actions.
		if (e.getSource() != m_SummaryModel) {
			return;
		}
		updateActions();
	}

	public void valueChanged(ListSelectionEvent e)
	{
		// Only the final event of a drag or multi-step change updates the actions.
		if (e.getValueIsAdjusting()) {
			return;
		}

		// Make sure that the table associated with this summary panel
		// is still showing this summary panel, since the prev. valueChanged() may
		// have removed the table from the tab, for example by deleting
		// the last section.
		if (m_summary != null && (m_summary.getModel() == m_SummaryModel)) {
			updateActions();
			return;
		}
	}
}
