package com.taltalix;

import com.taltalix.bool.boolbuildsortinfo;
import com.taltalix.bool.boolfile;
import com.taltalix.bool.boolmanagerPanel;
import com.taltalix.bool.boolsavesortnamepanel;
import com.taltalix.bool.boolsort;
import com.taltalix.bool.boolsortinfo;
import com.taltalix.bool.iboolsavecommand;
import com.taltalix.record.RecordType;
import com.taltalix.util.ErrorHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;

/**
 * Table of sort field specs, with Append/Insert/Delete buttons and optional Test and Save buttons.
 * closeSort() nulls the list, model and table, so no method that uses them may be called after it.
 */
public class sorterpanel extends iiipanel implements ActionListener,
    ErrorHandler,
    WindowListener
{
	//{{{ Constants
	/** "A" */
	public static final String CMD_APPEND = "A";

	/** "I" */
	public static final String CMD_INSERT = "I";

	/** "D" */
	public static final String CMD_DELETE = "D";

	/** "T" */
	public static final String CMD_TEST = "T";

	/**
	 * "S"
	 */
	public static final String CMD_SAVE = "S";
	//}}}

	//{{{ Private members
	private FieldSpecList m_fieldSpecList;
	private FieldSpecTableModel m_fieldSpecTableModel;
	private FieldSpecTable m_fieldSpecTable;
	private boolean m_bButtons;
	private boolean m_bEditable;
	private boolean m_bTest;
	private boolean m_bSave;
	private JButton m_btnAppend;
	private JButton m_btnInsert;
	private JButton m_btnDelete;
	private JButton m_btnTest;
	private JButton m_btnSave;
	private RecordType m_Rectype;
	private JButton m_trigger = null;
	private String m_SortStatus;

	// state of the "save sort" name dialog
	private boolsavesortnamepanel m_SortNamePanel;
	private iiidialog m_SortNameDialog;
	private boolean m_bDoSave = false;

	// for getting the existing sort names and saving the sort
	private boolbuildsortinfo m_BuildSortInfo;

	/**
	 * Append and Insert are disabled once the list reaches this many rows.
	 */
	private static final int MAXIMUM_FIELDS = 32;
	//}}}

	//{{{ Trivial constructor
	public sorterpanel(FieldSpecList list)
	{
		// Buttons on, editable, no Test, no Save, no record type.
		this(list, true, true, false, false, null);
	}//}}}
	//{{{ SORT - alternate constructor
	sorterpanel(FieldSpecList list, String sortStatus)
	{
		this(list);
		// startSorting(boolfile) passes this status to changeStatus.
		this.m_SortStatus = sortStatus;
	} //}}}

	//{{{ SORTER - alternate constructor
	/**
	 * Same as the trivial constructor, but also takes the record type.
	 */
	public sorterpanel(RecordType rectype, FieldSpecList list)
	{
		this(list, true, true, false, false, rectype);
	} //}}}

	//{{{ Primary constructor
	/**
	 * Main implementation constructor
	 *
	 * @param bTest - show "Test" button
	 */
	public sorterpanel(FieldSpecList list, boolean bBtns, boolean bEd, boolean bTest, boolean bSave, RecordType rectype)
	{
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.m_fieldSpecList = list;
		// A Test button forces the button panel on, even when bBtns is false. This flag also
		// decides whether closeButtons() runs.
		this.m_bButtons = bBtns || bTest;
		this.m_bEditable = bEd;
		this.m_bTest = bTest;
		this.m_bSave = bSave;
		m_Rectype = rectype;
		// if the list is empty, then append a blank FieldSpec so that
		// we have at least one field in the sort
		if (m_fieldSpecList.getSize() == 0)
		{
			// This runs before the model is built, so the table always starts with at least one
			// row.
			this.m_fieldSpecList.append_blank();
		}
		// add the table panel to this panel
		this.m_fieldSpecTableModel = new FieldSpecTableModel(list, bEd, rectype);
		this.m_fieldSpecTable = new FieldSpecTable(this.m_fieldSpecTableModel, 3);
		if(AppContext.isWebSkin()) {
			m_fieldSpecTable.setupUI();
		}
		this.m_fieldSpecTable.setRowHeightResizable(false);
		this.m_fieldSpecTable.setPreferredScrollableViewportSize(new Dimension(150, 150));
		iiipanel tp = new iiipanel();
		tp.setLayout(new BorderLayout());
		tp.add(new JScrollPane(this.m_fieldSpecTable), BorderLayout.CENTER);
		if (m_bButtons)
		{
			if (computil.getDefaultComponentOrientation().isLeftToRight())
			{
				tp.add(newBtnPnl(), BorderLayout.EAST);
			}
			else
			{
				tp.add(newBtnPnl(), BorderLayout.WEST);
			}
			// The initial button state comes from the list size. After this, actionPerformed and
			// setEditable recompute it.
			this.m_btnAppend.setEnabled(this.m_fieldSpecList.getSize() < MAXIMUM_FIELDS);
			this.m_btnInsert.setEnabled(this.m_fieldSpecList.getSize() < MAXIMUM_FIELDS);
			this.m_btnDelete.setEnabled(this.m_fieldSpecList.getSize() > 0);
		}
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		JLabel lbl = computil.getJLabel("Sorting Fields"); //$NON-NLS-1$
		lbl.setLabelFor(this.m_fieldSpecTable);
		iiipanel lp = new iiipanel();
		lp.setLayout(new BoxLayout(lp, BoxLayout.LINE_AXIS));
		lp.add(lbl);
		lp.add(Box.createHorizontalGlue());
		this.add(lp);
		this.add(tp);
	} //}}}

	//{{{ requestFocus() method
	public void requestFocus()
	{
		if (this.m_fieldSpecTable.getRowCount() > 0)
		{
			// if we have rows in the table, give the selected cell focus
			this.m_fieldSpecTable.requestFocus();
			this.m_fieldSpecTable.setRowSelectionInterval(0, 0);
			this.m_fieldSpecTable.editCellAt(0, 1);
		}
		else
		{
			// if we have no rows, give the top button focus
			this.m_btnAppend.requestFocus();
		}
	} //}}}

	//{{{ newBtnPnl() method
	// construct a boxlayout panel with buttons to manage tables
	public iiipanel newBtnPnl()
	{
		// create the buttons
		this.m_btnAppend = newBtn("&Append", CMD_APPEND); //$NON-NLS-1$
		this.m_btnInsert = newBtn("&Insert", CMD_INSERT); //$NON-NLS-1$
		this.m_btnDelete = newBtn("&Delete", CMD_DELETE); //$NON-NLS-1$
		if (m_bTest == true)
		{
			this.m_btnTest = newBtn("&Test", CMD_TEST); //$NON-NLS-1$
		}
		if (m_bSave == true)
		{
			this.m_btnSave = newBtn("&Save Sort", CMD_SAVE);
		}
		// add them to the panel
		iiipanel pnl = new iiipanel();
		pnl.setLayout(new BoxLayout(pnl, BoxLayout.Y_AXIS));
		pnl.add(this.m_btnAppend);
		pnl.add(this.m_btnInsert);
		pnl.add(this.m_btnDelete);
		if (m_bTest == true)
		{
			pnl.add(this.m_btnTest);
		}
		if (m_bSave == true)
		{
			pnl.add(this.m_btnSave);
		}
		// The glue keeps the buttons packed at the top.
		pnl.add(Box.createVerticalGlue());
		// return
		return pnl;
	} //}}}

	//{{{ newBtn() method
	// helper method called by newBtnPnl,
	// creates a JButton with the same formatting and properties as the others.
	public JButton newBtn(String sLbl, String sCmd)
	{
		// Equal minimum, preferred and maximum sizes keep BoxLayout from stretching the buttons.
		Dimension size = new Dimension(100, 50);
		JButton btn = computil.getJButton(sLbl, sCmd);
		btn.addActionListener(this);
		btn.setMinimumSize(size);
		btn.setPreferredSize(size);
		btn.setMaximumSize(size);
		return btn;
	} //}}}

	//{{{ do_append() method
	/**
	 * append to end
	 */
	public int do_append()
	{
		if (this.m_fieldSpecTable.getPopFieldCellEditor() != null)
		{
			this.m_fieldSpecTable.getPopFieldCellEditor().fireEditingCanceled();
		}
		// An open pop-field edit is cancelled and its value discarded, and the view is resynced
		// before the list changes. This keeps the editor from applying to a row that has moved.
		this.m_fieldSpecTable.tableChanged(new TableModelEvent(this.m_fieldSpecTableModel));
		// The return value is used as the new row count, so the new row is at count - 1. For
		// example, 3 rows returns 4 and selects row 3.
		int nRetval = this.m_fieldSpecList.append_blank();
		this.m_fieldSpecTable.setRowSelectionInterval(nRetval - 1, nRetval - 1);
		this.m_fieldSpecTable.editCellAt(nRetval - 1, 1);
		updateTriggerStatus();
		return nRetval;
	} //}}}

	//{{{ do_insert() method
	/**
	 * insert above current selected record
	 */
	public int do_insert()
	{
		int nSelectedRow = this.m_fieldSpecTable.getSelectedRow();
		if (this.m_fieldSpecTable.getPopFieldCellEditor() != null)
		{
			this.m_fieldSpecTable.getPopFieldCellEditor().fireEditingCanceled();
		}
		this.m_fieldSpecTable.tableChanged(new TableModelEvent(this.m_fieldSpecTableModel));
		// With no selection (-1), the new row goes in at the top.
		if (nSelectedRow < 0)
		{
			nSelectedRow = 0;
		}
		int nRetval = this.m_fieldSpecList.insert(nSelectedRow);
		// The new row takes the selected index, and the old row at that index moves down one.
		this.m_fieldSpecTable.setRowSelectionInterval(nSelectedRow, nSelectedRow);
		this.m_fieldSpecTable.editCellAt(nSelectedRow, 1);
		updateTriggerStatus();
		return nRetval;
	} //}}}

	//{{{ do_delete() method
	/**
	 * remove selected record
	 */
	public int do_delete()
	{
		int nSelectedRow = this.m_fieldSpecTable.getSelectedRow();
		if (this.m_fieldSpecTable.getPopFieldCellEditor() != null)
		{
			this.m_fieldSpecTable.getPopFieldCellEditor().fireEditingCanceled();
		}
		this.m_fieldSpecTable.tableChanged(new TableModelEvent(this.m_fieldSpecTableModel));
		int nRetval = this.m_fieldSpecList.delete(nSelectedRow);
		// When the last row was deleted, the selection moves to the new last row. For example,
		// deleting row 2 of 3 returns 2 and selects row 1.
		if (nSelectedRow >= nRetval)
		{
			nSelectedRow = nRetval - 1;
		}
		// When the list is now empty, nRetval - 1 is -1, so no row is selected or edited.
		if (nSelectedRow >= 0)
		{
			this.m_fieldSpecTable.setRowSelectionInterval(nSelectedRow, nSelectedRow);
			this.m_fieldSpecTable.editCellAt(nSelectedRow, 1);
		}
		updateTriggerStatus();
		return nRetval;
	} //}}}

	//{{{ setTrigger(...) method
	/**
	 * This is used to enable/disable a button (trigger) if the user has no Sort criteria.
	 */
	public void setTrigger(JButton b)
	{
		// Only append, insert and delete refresh the trigger's state; setting it here does not.
		this.m_trigger = b;
	} //}}}

	//{{{ updateTriggerStatus() method
	private void updateTriggerStatus()
	{
		if (this.m_trigger == null)
		{
			return;
		}
		if (m_fieldSpecList.getSize() <= 0)
		{
			this.m_trigger.setEnabled(false);
		}
		else
		{
			this.m_trigger.setEnabled(true);
		}
	} //}}}

	//{{{ hidePatron() method
	/**
	 * hides the patron record type in the table
	 */
	public void hidePatron()
	{
		this.m_fieldSpecTable.hidePatronRecordType();
	} //}}}

	//{{{ actionPerformed(...) method
	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand() == CMD_APPEND)
		{
			int spec = do_append();
			// spec is the row count after the change. Append and Insert stay enabled below 32
			// rows, and Delete while at least one row remains.
			this.m_btnAppend.setEnabled(spec < MAXIMUM_FIELDS);
			this.m_btnInsert.setEnabled(spec < MAXIMUM_FIELDS);
			this.m_btnDelete.setEnabled(spec > 0);
		}
		else if (e.getActionCommand() == CMD_INSERT)
		{
			int spec = do_insert();
			this.m_btnAppend.setEnabled(spec < MAXIMUM_FIELDS);
			this.m_btnInsert.setEnabled(spec < MAXIMUM_FIELDS);
			this.m_btnDelete.setEnabled(spec > 0);
		}
		else if (e.getActionCommand() == CMD_DELETE)
		{
			int spec = do_delete();
			this.m_btnAppend.setEnabled(spec < MAXIMUM_FIELDS);
			this.m_btnInsert.setEnabled(spec < MAXIMUM_FIELDS);
			this.m_btnDelete.setEnabled(spec > 0);
		}
		else if (e.getActionCommand() == CMD_TEST)
		{
			System.out.println("SORTERSPEC=\"" + m_fieldSpecList.getMilprotoString() + "\""); //$NON-NLS-1$
		}
		else if(e.getActionCommand() == CMD_SAVE)
		{
			save();
		}
	}//}}}

	//{{{save()
	/**
	 * Saves the current sort under a name chosen by the user.
	 */
	public void save()
	{
		if (m_fieldSpecList == null)
		{
			return;
		}

		boolsort sort = new boolsort(m_fieldSpecList);
		// The name given here is not the one saved. startSave receives the name chosen in the
		// dialog.
		boolsortinfo updatedSortInfo = new boolsortinfo("test", sort);

		if (updatedSortInfo == null)
		{
			return;
		}

		// This is cleared before the modal dialog opens. saveAction sets it only once the user
		// confirms a name.
		m_bDoSave = false;
		m_BuildSortInfo = new boolbuildsortinfo();

		List sortInfoList = m_BuildSortInfo.getSortInfoList();
		// A null list means the existing names could not be fetched, so no dialog is shown.
		if (sortInfoList == null)
		{
			showErrorMessage("Error getting sort name from server.");
			return;
		}

		m_SortNamePanel = new boolsavesortnamepanel(null, updatedSortInfo, sortInfoList, new iboolsavecommand()
		{
			public void saveAction(String chosenName, boolsortinfo sortInfo, List lSortInfo)
			{
				m_bDoSave = true;
				startSave(chosenName, sortInfo, lSortInfo);
			}

			public void closeDialog()
			{
				closeSortNameDialog();
			}
		});
		m_SortNamePanel.startPanel();
		m_SortNamePanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		// The dialog is modal, so show() blocks. saveAction and closeDialog run inside that call.
		m_SortNameDialog = new iiidialog(m_SortNamePanel, JOptionPane.getFrameForComponent(this), milstring.getInstance()
			.getString("Enter Sort Name For Saving"), true);
		m_SortNameDialog.addWindowListener(this);
		m_SortNameDialog.pack();
		m_SortNameDialog.show();
		if (m_bDoSave == true)
		{
		}
	} //}}}

	//{{{ startSave(...) method
	/**
	 * @param name
	 * @param sInfo
	 * @param lSortInfo
	 */
	private void startSave(String name, boolsortinfo sInfo, List lSortInfo)
	{
		// Surrounding spaces are dropped, so "  x " and "x" name the same sort. An empty name
		// reports an error and leaves the dialog open.
		name = name.trim();
		if (name == null || name.length() == 0)
		{
			showErrorMessage("No sort to save to.");
			return;
		}

		milstring ms = milstring.getInstance();
		String mesg = ms.format("Save Sort '%0'?", name);

		// check if a sort with this same name exists
		// if it does, then confirm save
		Iterator iter = lSortInfo.iterator();
		while (iter.hasNext())
		{
			boolsortinfo info = (boolsortinfo) iter.next();
			// The first existing sort with exactly this name decides. A template can only be
			// replaced with full template authorization. Otherwise the prompt becomes a replace
			// confirmation.
			if (name.equals(info.getName()))
			{
				if ((info.isTemplate() == true) && (boolmanagerPanel.hasFullTemplateAuthorization() == false))
				{
					showErrorMessage("A template with this name already exists.  You are not authorized to overwrite this template.");
					return;
				}
				// already exists
				mesg = ms.format("The sort '%0' already exists.  Do you want to replace the existing sort?",
					name);
				break;
			}
		}

		int respond = JOptionPane.showConfirmDialog(this, mesg, ms.getString("Confirm Saving"),
			JOptionPane.YES_NO_OPTION);

		// Only an explicit No aborts, and the name dialog stays open for another name. Any other
		// answer, including closing the box, goes on to save.
		if (respond == JOptionPane.NO_OPTION)
		{
			m_bDoSave = false;
			return;
		}

		// The dialog closes before writing, so a failed write is reported after it is gone.
		closeSortNameDialog();
		startSaveSort(name, sInfo);
	} //}}}
	
	//{{{ startSaveSort(...) method
	/**
	 * @param name
	 * @param sortInfo
	 */
	private void startSaveSort(String name, boolsortinfo sortInfo) 
	{
		boolean saved = m_BuildSortInfo.saveSortToFile(name, sortInfo);
		if (saved == false)
		{
			showErrorMessage("Error saving sort to file");
			return;
		}	
	}//}}}

	//{{{ closeSortNameDialog() method
	/**
	 * Helper method
	 */
	private void closeSortNameDialog()
	{
		// This nulls the dialog and panel fields, so it may run only once per opened dialog.
		m_SortNameDialog.removeWindowListener(this);
		m_SortNameDialog.dispose();
		m_SortNameDialog = null;
		m_SortNamePanel.removeAll();
		m_SortNamePanel.prepareForGc();
		m_SortNamePanel = null;
	} //}}}

	//{{{ windowOpened(...) method
	public void windowOpened(WindowEvent e)
	{
		if (e.getSource() == m_SortNameDialog)
		{
			// This puts the cursor in the name field as soon as the dialog appears.
			m_SortNamePanel.sortNameTextFieldGainFocus();
		}
	} //}}}

	//{{{ windowClosing(...) method
	public void windowClosing(WindowEvent e)
	{
		if (e.getSource() == m_SortNameDialog)
		{
			// Closing from the title bar discards the name without saving.
			closeSortNameDialog();
		}
	} //}}}

	//{{{ windowActivated(...) method
	public void windowActivated(WindowEvent e)
	{
	} //}}}

	//{{{ windowClosed(...) method
	public void windowClosed(WindowEvent e)
	{
	} //}}}

	//{{{ windowDeactivated(...) method
	public void windowDeactivated(WindowEvent e)
	{
	} //}}}

	//{{{ windowDeiconified(...) method
	public void windowDeiconified(WindowEvent e)
	{
	} //}}}

	//{{{ windowIconified(...) method
	public void windowIconified(WindowEvent e)
	{
	} //}}}

	//{{{ showErrorMessage(...) method
	public void showErrorMessage(String msg)
	{
		showErrorMessage(msg, null);
	} //}}}

	//{{{ showErrorMessage(...) method
	private void showErrorMessage(String msg, Object[] args)
	{
		milstring ms = milstring.getInstance();
		// With args, msg is a format pattern; without them, it is a key looked up as is.
		String message = (args != null) ? ms.format(msg, args) : ms.getString(msg);
		javax.swing.JOptionPane.showMessageDialog(this, message, ms.getString("Error Message"),
			javax.swing.JOptionPane.ERROR_MESSAGE);
	} //}}}
	
	//{{{ startSorting(...) method for BoolSearch Tab
	/**
	 * @param BoolFile
	 */
	public boolean startSorting(boolfile BoolFile)
	{
		// Only the first row is checked: it needs both a record type and a field. When it lacks
		// either, nothing is sent, the panel stays open, and false is returned.
		if(m_fieldSpecList.getSize() > 0 && 
			m_fieldSpecList.getRectypeAt(0).compareTo("") != 0 &&
			m_fieldSpecList.getFieldAt(0).compareTo("") != 0)
		{			
			if (milstdprotocol.setSorterInfo(m_fieldSpecList, BoolFile, this) == false)
			{
				BoolFile.unbusy(this);
				closeSort();
				return false;
			}
			int error = BoolFile.changeStatus(m_SortStatus, this);
			// Only 1 counts as a failure here.
			if (error == 1)
			{
				BoolFile.unbusy(this);
				closeSort();
				return false;
			}
			closeSort();
			return true;
		}
		else
		{
			System.out.println("sorterpanel ---> no criteria specified. ");
			return false;
		}
	}//}}}

	//{{{ startSorting(...) method for BoolFile Tab
	public boolean startSorting(String sFilename)
	{
		if(m_fieldSpecList.getSize() > 0 && 
			m_fieldSpecList.getRectypeAt(0).compareTo("") != 0 &&
			m_fieldSpecList.getFieldAt(0).compareTo("") != 0)
		{
			boolean bVal = false;
			bVal = milstdprotocol.sortFile(m_fieldSpecList, sFilename, this);
			// The panel closes whether or not the sort succeeded.
			closeSort();
			return bVal;	
		}
		else
		{
			System.out.println("sorterpanel ---> no criteria specified. ");
			return false;
		}
	}//}}}

	//{{{ stopEditingTable(...) method
	public void stopEditingTable()
	{
		if (this.m_fieldSpecTable.isEditing() && this.m_fieldSpecTable.getCellEditor() != null)
		{
			this.m_fieldSpecTable.getCellEditor().stopCellEditing();
		}
	} //}}}

	//{{{ updateSort(...) method
	public void updateSort(FieldSpecList list)
	{
		// reset
		this.m_fieldSpecList.clear();
		if (this.m_fieldSpecTable.getPopFieldCellEditor() != null)
		{
			this.m_fieldSpecTable.getPopFieldCellEditor().fireEditingCanceled();
		}
		// fill new spec
		this.m_fieldSpecList.addAll(list);
		// The model is notified before update(list), and focus returns to the first row if there
		// is one.
		this.m_fieldSpecTableModel.fireTableDataChanged();
		this.m_fieldSpecTableModel.update(list);
		this.requestFocus();
	} //}}}

	//{{{ closeSort() method
	/**
	 * delete local variables
	 */
	public void closeSort()
	{
		// This must be the last call on the panel. Every method that reads the list, model, table
		// or buttons depends on fields nulled here.
		this.m_fieldSpecList = null;
		this.m_fieldSpecTableModel = null;
		this.m_fieldSpecTable = null;
		this.m_SortStatus = null;
		// remove object references from Buttons
		if (this.m_bButtons)
		{
			this.closeButtons();
		}
		// remove all object references from computil
		computil.doRemoveAllListeners(this);
		// remove all components from this panel
		computil.doRemoveAllComponents(this);
	} //}}}

	//{{{ closeButtons() method
	/**
	 * This method will remove all the Button listeners and deallocate references.
	 */
	private void closeButtons()
	{
		this.m_btnAppend.removeActionListener(this);
		this.m_btnAppend = null;
		this.m_btnInsert.removeActionListener(this);
		this.m_btnInsert = null;
		this.m_btnDelete.removeActionListener(this);
		this.m_btnDelete = null;
		if (this.m_bTest)
		{
			this.m_btnTest.removeActionListener(this);
			this.m_btnTest = null;
		}
		if (this.m_bSave)
		{
			this.m_btnSave.removeActionListener(this);
			this.m_btnSave = null;
		}
	} //}}}

	//{{{ setEditable(...) method
	/**
	 * This will set the table to be editable or not
	 */
	public void setEditable(boolean bEditable)
	{
		// set boolean member
		this.m_bEditable = bEditable;
		// set button panel
		if (this.m_bButtons)
		{
			this.m_btnAppend.setEnabled(this.m_fieldSpecList.getSize() < MAXIMUM_FIELDS
				&& this.m_bEditable);
			this.m_btnInsert.setEnabled(this.m_fieldSpecList.getSize() < MAXIMUM_FIELDS
				&& this.m_bEditable);
			this.m_btnDelete.setEnabled(this.m_fieldSpecList.getSize() > 0 && this.m_bEditable);
			if (this.m_bSave)
			{
				this.m_btnSave.setEnabled(this.m_bEditable);
			}
		}
		// set table
		this.m_fieldSpecTableModel.setEditable(m_bEditable);
	} //}}}

	//{{{ getModel()
	/**
	 * Returns the list of sort field specs.
	 */
	public FieldSpecList getModel()
	{
		// This is the live list shared with the table model, and it is null after closeSort().
		return this.m_fieldSpecList;
	} //}}}

	//{{{ publish() method
	public void publish(String errorMsg)
	{
		milmsgbox msgbox = new milmsgbox("Warning"); //$NON-NLS-1$
		msgbox.addMessage(errorMsg);
		msgbox.showDialog(this);
	} //}}}

} //}}} end of class
