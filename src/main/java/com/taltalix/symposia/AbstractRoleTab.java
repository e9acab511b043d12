package com.taltalix.symposia;

import com.taltalix.BasicTable;
import com.taltalix.ILSModel;
import com.taltalix.ShowRecord;
import com.taltalix.common.record.Record;
import com.taltalix.common.record.RecordBusyState;
import com.taltalix.common.record.RecordManager;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.ils.ILSTabPanel;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.resources.IconProxy;
import com.taltalix.security.authfunc;
import com.taltalix.user;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Base of the content repository's role tabs: a table of the records (members, communities, collections) that
 * hold roles on the parent record, with a check box column per role. Subclasses choose the
 * columns (createModel), what may be chosen to add (getChoosableTypes) and who may edit
 * (createPermission); a tab with no permission, or whose actions are null, is read-only.
 */
abstract class AbstractRoleTab extends ILSTabPanel implements ListSelectionListener
{
	BasicTable m_summary;
	RoleSummaryModel m_summaryModel;

	private WorkRec m_record;
	private boolean m_bWritable;
	private authfunc m_permission;
	private ILSAction m_addActn;
	private ILSAction m_copyActn;
	private ILSAction m_saveActn;
	private boolean m_bActionsMade;

	AbstractRoleTab()
	{
		super();
		setLayout(new BorderLayout());
	}

	//*****************************************************************
	// tab customization
	//*****************************************************************

	/**
	 * The table model showing the given roles as columns.
	 */
	protected abstract RoleSummaryModel createModel(SymposiaRole[] roles);

	/**
	 * The record types that can be chosen to add roles from.
	 */
	protected abstract RecordType[] getChoosableTypes();

	/**
	 * Controls shown under the table, or null.
	 */
	protected Component createAuxiliaryControls()
	{
		return null;
	}

	/**
	 * The permission needed to change the roles; null makes the tab read-only.
	 */
	protected authfunc createPermission()
	{
		return null;
	}

	/**
	 * Prepares the model of the record chooser used by Add and Copy.
	 */
	protected void adjustChooseModel(ILSModel model)
	{
		model.getPolicy().setPreferredParentView(RecordType.MEMBER, ILSModel.SUMMARY_VIEW);
		model.setSelectButtonLabel(RecordType.MEMBER, "&Add Member");
	}

	protected ILSTabPanel.ILSAction getAddAction()
	{
		if (m_addActn == null)
			m_addActn = new AddAction();
		return m_addActn;
	}

	protected ILSTabPanel.ILSAction getCopyAction()
	{
		if (m_copyActn == null)
			m_copyActn = new CopyAction();
		return m_copyActn;
	}

	protected ILSTabPanel.ILSAction getSaveAction()
	{
		if (m_saveActn == null)
			m_saveActn = new SaveAction();
		return m_saveActn;
	}

	//*****************************************************************
	// tab implementation
	//*****************************************************************

	public boolean enter()
	{
		// The table is built once, on first entry.
		if (m_summaryModel == null)
		{
			m_summaryModel = createModel(SymposiaRole.getAllRoles());
			// The role columns are the record's roles, not a row selection.
			m_summary = new BasicTable(m_summaryModel)
			{
				public boolean syncCheckBoxSelection()
				{
					return false;
				}
			};
			m_summary.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			m_summary.getSelectionModel().addListSelectionListener(this);
			m_summary.addMouseListener(new AbstractRoleTabMouseListener(this));
			m_summaryModel.addTableModelListener(new TableModelListener()
			{
				public void tableChanged(TableModelEvent e)
				{
					updateView();
				}
			});
			add(new JScrollPane(m_summary), BorderLayout.CENTER);
			Component aux = createAuxiliaryControls();
			if (aux != null)
				add(aux, BorderLayout.SOUTH);
			m_permission = createPermission();
		}

		Record rec = getParentRecord();
		if (rec == null || !rec.equals(m_record))
		{
			closeRecord();
			if (rec != null)
			{
				// The record is opened for writing only for a user who may change the roles.
				m_bWritable = canEdit();
				m_record = (WorkRec) (m_bWritable
					? RecordManager.Utils.openWrite(rec.getManager(), this, rec.getRecordID())
					: RecordManager.Utils.openRead(rec.getManager(), this, rec.getRecordID()));
			}
			m_summaryModel.update(m_record);
		}
		updateView();
		return true;
	}

	public boolean exit()
	{
		if (m_saveActn != null && m_saveActn.isEnabled())
		{
			milmsgbox dlg = new milmsgbox("Save Changes", milmsgbox.YESNOCL_DIALOG);
			milstring ms = milstring.getInstance();
			dlg.addMessage(ms.getString("The roles have been changed."));
			dlg.addMessage(ms.getString("Save changes?"));
			Integer response = (Integer) dlg.showDialog(this);
			if (response.equals(milmsgbox.YES_INT))
				m_saveActn.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
			else if (response.equals(milmsgbox.YNCANCEL_INT))
				return false;
		}
		closeRecord();
		if (m_summaryModel != null)
			m_summaryModel.update(null);
		return true;
	}

	private void closeRecord()
	{
		if (m_record != null)
		{
			m_record.close();
			m_record = null;
		}
	}

	private boolean canEdit()
	{
		if (m_permission == null)
			return false;
		Set funcs = new HashSet();
		funcs.add(m_permission);
		return user.getCurrentUser().hasAuthorization(funcs);
	}

	public void setAuthorization()
	{
		super.setAuthorization();
		updateView();
	}

	public void setupActions(iiiactionmanager actionMgr)
	{
		super.setupActions(actionMgr);
		m_bActionsMade = true;
		iiiaction actn;
		if ((actn = getAddAction()) != null)
			actionMgr.add("&File", actn, true);
		if ((actn = getCopyAction()) != null)
			actionMgr.add("&File", actn, true);
		if ((actn = getSaveAction()) != null)
			actionMgr.add("&File", actn, true);
		updateView();
	}

	public void removeActions(iiiactionmanager actionMgr)
	{
		super.removeActions(actionMgr);
		if (m_addActn != null)
			actionMgr.remove(m_addActn, true);
		if (m_copyActn != null)
			actionMgr.remove(m_copyActn, true);
		if (m_saveActn != null)
			actionMgr.remove(m_saveActn, true);
	}

	/**
	 * Brings the actions up to date with the record, the permission and the changes.
	 */
	protected void updateView()
	{
		if (m_addActn != null)
			m_addActn.updateEnabled();
		if (m_copyActn != null)
			m_copyActn.updateEnabled();
		if (m_saveActn != null)
			m_saveActn.updateEnabled();
	}

	public void valueChanged(ListSelectionEvent e)
	{
		updateView();
	}

	/**
	 * The record of the selected row, or null.
	 */
	RecordID getSelectedRecordID()
	{
		int row = (m_summary != null) ? m_summary.getSelectedRow() : -1;
		return (row > -1 && row < m_summaryModel.getRowCount())
			? m_summaryModel.getRecordIDAt(row) : null;
	}

	private boolean isEditable()
	{
		return m_record != null && m_bWritable;
	}

	/**
	 * Lets the user choose a record of the given types; null when none was chosen.
	 */
	private WorkRec chooseRecord(RecordType[] types, String sTitle)
	{
		ILSModel model = new ILSModel();
		adjustChooseModel(model);
		return ShowRecord.chooseRecord(this, types, milstring.getInstance().getString(sTitle), false, null, model);
	}

	/**
	 * Adds a chosen member to the table, or copies the roles of a chosen community's or
	 * collection's members.
	 */
	private class AddAction extends ILSAction
	{
		private AddAction()
		{
			super("Add", "&Add", IconProxy.getProxy("add_record.png"));
		}

		public void updateEnabled()
		{
			setEnabled(isEditable() && getChoosableTypes().length > 0);
		}

		public void actionPerformed(ActionEvent e)
		{
			WorkRec rec = chooseRecord(getChoosableTypes(), "Add");
			if (rec == null)
				return;
			try
			{
				if (rec.getRecordType() == RecordType.MEMBER)
					m_summaryModel.addRoles(rec, new SymposiaRole[0]);
				else
					m_summaryModel.copyRoles(rec, SymposiaRole.getAllRoles());
			}
			finally
			{
				rec.close();
			}
			updateView();
		}
	}

	/**
	 * Copies the roles of the members of a chosen community or collection.
	 */
	private class CopyAction extends ILSAction
	{
		private CopyAction()
		{
			super("CopyRoles", "&Copy Roles");
		}

		private RecordType[] getSourceTypes()
		{
			return new RecordType[] { RecordType.COMMUNITY, RecordType.COLLECTION };
		}

		public void updateEnabled()
		{
			setEnabled(isEditable());
		}

		public void actionPerformed(ActionEvent e)
		{
			WorkRec rec = chooseRecord(getSourceTypes(), "Copy Roles");
			if (rec == null)
				return;
			try
			{
				m_summaryModel.copyRoles(rec, SymposiaRole.getAllRoles());
			}
			finally
			{
				rec.close();
			}
			updateView();
		}
	}

	/**
	 * Writes the roles into the record and updates it on the server.
	 */
	private class SaveAction extends ILSAction
	{
		private SaveAction()
		{
			super("Save", "&Save", IconProxy.getProxy("tbsave.gif"));
			putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("ctrl S"));
		}

		public void updateEnabled()
		{
			setEnabled(isEditable() && m_summaryModel != null && m_summaryModel.hasChanged());
		}

		public void actionPerformed(ActionEvent e)
		{
			if (!isEditable())
				return;
			m_summaryModel.updateRecord(m_record);
			RecordUtils.updateRecord(m_record, RecordBusyState.LEAVEBUSY, AbstractRoleTab.this);
			m_summaryModel.update(m_record);
			updateView();
		}
	}
}
