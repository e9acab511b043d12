package com.taltalix.symposia;

import com.taltalix.BasicTableModel;
import com.taltalix.common.record.Record;
import com.taltalix.common.record.RecordManager;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * A table model whose contents are the record IDs and attached roles,
 * from the viewpoint of the current node's entity.
 * There's a column for encapsulated record ID info, followed by a column
 * of checkboxes for each role.
 */

abstract class RoleSummaryModel extends BasicTableModel
{
	/**
	 * Role i is shown in column getRoleColumn() + i.
	 */
	private SymposiaRole []m_roles;
	/**
	 * Every RoleListEntry built from this list shares it, so edits through those entries land here
	 * and appear in hasChanged(). Only the default createEntries replaces it.
	 */
	private SymposiaRoleList m_roleList = EMPTY_ROLE_LIST;
	private List m_entries = new Vector();

	private static final SymposiaRoleList EMPTY_ROLE_LIST
		= SymposiaRoleList.createEmptyList(RecordType.COMMUNITY);

	/**
	 * Filled lazily by getColumnClass; a repeated first lookup just stores the same class.
	 */
	static Class BOOLEAN_CLASS;

	RoleSummaryModel(SymposiaRole []roles)
	{
		m_roles = roles;
	}

	//******************************************************
	// TableModel interface
	//******************************************************

	/**
	 * Returns the number of entries in the table model,
	 * which is one entry per record.
	 */

	public int getActualRowCount()
	{
		return (m_entries.size());
	}

	/**
	 * Returns the number of columns, which is the role column offset
	 * plus the number of roles.
	 */

	public int getColumnCount()
	{
		return (getRoleColumn() + m_roles.length);
	}

	/**
	 * Returns the column header according to the column index.
	 */

	public String getColumnName(int column)
	{
		// Leading columns map to a negative role index, which getRole turns into null. With role
		// column 1, column 3 shows role 2 and column 0 yields null.
		SymposiaRole role = getRole(column - getRoleColumn());

		if (role != null)
			return (role.getDisplay());

		return (null);
	}

	/**
	 * Returns Boolean as the column class of the role columns.
	 */

	public Class getColumnClass(int column)
	{
		// JTable shows Boolean columns as checkboxes, which makes role cells toggles.
		if (column >= getRoleColumn())
			return (BOOLEAN_CLASS != null ? BOOLEAN_CLASS : (BOOLEAN_CLASS = classForName("java.lang.Boolean")));
		else
			return (super.getColumnClass(column));
	}

	/**
	 * Returns whether the entry at the given row holds the role
	 * of the given column.
	 */

	public Object getActualValueAt(int row, int column)
	{
		SymposiaRole role = getRole(column - getRoleColumn());

		if (role != null)
		{
			Entry entry = getEntryAt(row);
			return (entry.containsRole(role) ? Boolean.TRUE : Boolean.FALSE);
		}

		return (null);
	}

	/**
	 * Updates the entry item in this table model location
	 * according to its associated record row and column.
	 * If this input parameter is a Boolean checkbox,
	 * add or remove the corresponding role to the entry's record.
	 */

	public void setValueAtActualCell(Object value, int row, int column)
	{
		Entry entry = getEntryAt(row);

		// getEntryAt throws for a row outside the list, so this only guards a null stored entry.
		if (entry == null)
			return;

		SymposiaRole role = getRole(column - getRoleColumn());

		// Non-Boolean values are ignored, and no event is fired for them.
		if (role != null && value instanceof Boolean)
		{
			if (((Boolean) value).booleanValue())
				entry.addRole(role);
			else
				entry.removeRole(role);

			fireTableCellUpdated(row, column);
		}
	}

	public boolean isCellEditable(int row, int column)
	{
		if (column < getRoleColumn())
			return (false);

		// Leading columns are never editable; for role cells, each entry type decides.
		return (getEntryAt(row).isEditable());
	}

	//******************************************************
	// role column
	//******************************************************

	protected abstract int getRoleColumn();

	//******************************************************
	// role methods
	//******************************************************

	/**
	 * Resets the roles in the table model.
	 */

	protected void setRoles(SymposiaRole []roles)
	{
		SymposiaRole []oldRoles = m_roles;
		m_roles = roles;
		// This compares references, so passing the same array after changing it in place fires no
		// structure event.
		if (oldRoles != m_roles)
			fireTableStructureChanged();
	}

	private SymposiaRole getRole(int roleIndex)
	{
		if (roleIndex >= 0 && roleIndex < m_roles.length)
			return (m_roles[roleIndex]);

		return (null);
	}

	//******************************************************
	// entry factory
	//******************************************************

	protected abstract Entry createEntry(RecordID recID, SymposiaRoleList roleList);

	//******************************************************
	// entry access
	//******************************************************

	protected final Entry getEntryAt(int row)
	{
		// List.get throws IndexOutOfBoundsException for a row outside the entries.
		return ((Entry) m_entries.get(row));
	}

	protected final boolean isInheritedEntry(int row)
	{
		Entry entry = getEntryAt(row);
		return (entry != null && entry.isInherited());
	}

	//**********************************************************
	// model methods
	//**********************************************************

	RecordID getRecordIDAt(int row)
	{
		return (getEntryAt(row).getRecordID());
	}

	boolean hasChanged()
	{
		return (m_roleList.hasChanged());
	}

	/**
	 * Given an array of roles, add the record to the table
	 * with these roles, if the record is not previously there.
	 */

	void addRoles(Record rec, SymposiaRole []roles)
	{
		RecordID id = rec.getRecordID();

		// A record gets one row. Its roles live in m_roleList, so roles added after the row is
		// created still show in it.
		if (!m_roleList.containsRecord(id))
			m_entries.add(createEntry(id, m_roleList));

		for (int i = 0; i < roles.length; ++i)
			m_roleList.addRole(id, roles[i]);

		fireTableDataChanged();
	}

	boolean copyRoles(Record rec, SymposiaRole []roles)
	{
		SymposiaRoleList srcList = SymposiaRoleList.createList(rec);

		Set roleSet = new HashSet();

		for (int i = 0; i < roles.length; ++i)
			roleSet.add(roles[i]);

		boolean changed = false;
		// roleSet only filters which records come back; the per-role check below decides what is
		// copied.
		RecordID []recIDs = srcList.getRecords(roleSet);

		for (int i = 0; i < recIDs.length; ++i)
		{
			RecordID id = recIDs[i];

			// Only member records are copied; other record types in the source are skipped.
			if (id.getRecordType() == RecordType.MEMBER)
			{
				if (!m_roleList.containsRecord(id))
					m_entries.add(createEntry(id, m_roleList));

				for (int j = 0; j < roles.length; ++j)
				{
					if (srcList.containsRole(id, roles[j]))
					{
						m_roleList.addRole(id, roles[j]);
						// This is set whenever the source holds the role, even if this list
						// already had it.
						changed = true;
					}
				}
			}
		}

		if (changed)
			fireTableDataChanged();

		return (changed);
	}

	/**
	 * Update the table model from the current record.
	 */

	void update(Record rec)
	{
		// Entries are rebuilt from scratch, so any expanded rows are dropped.
		m_entries = createEntries(rec, m_roles);
		fireTableDataChanged();
	}

	/**
	 * Performs the actual work of updating the table model from the current record.
	 * By default, fills in the model with the list of record entries
	 * from the SymposiaRoleList reference, and creates a new vector of entries.
	 * Subclasses override to return different kinds of entries.
	 */

	protected List createEntries(Record rec, SymposiaRole []roles)
	{
		// Overrides that don't call this leave m_roleList as it was.
		List entries;

		if (rec != null)
		{
			m_roleList = SymposiaRoleList.createList(rec);
			RecordID []recs = m_roleList.getRecords();
			entries = new Vector(recs.length);

			for (int i = 0; i < recs.length; ++i)
				entries.add(createEntry(recs[i], m_roleList));
		}
		else
		{
			m_roleList = EMPTY_ROLE_LIST;
			entries = new Vector();
		}

		return (entries);
	}

	void updateRecord(Record rec)
	{
		m_roleList.updateRecord(rec);
	}

	//******************************************************
	// expand/collapse access
	//******************************************************

	boolean isExpandable()
	{
		// The default is false, which makes expandAll and collapseAll do nothing unless a subclass
		// overrides it.
		return (false);
	}

	boolean isExpandable(int row)
	{
		return (getEntryAt(row).isExpandable());
	}

	void toggleExpanded(int row)
	{
		boolean changed = false;
		Entry entry = getEntryAt(row);

		if (entry.isExpanded())
		{
			// collapse() reports how many child rows sit directly below. Removing at row + 1 that
			// many times deletes exactly those rows.
			int count = entry.collapse();

			if (count > 0)
			{
				for (int i = 0; i < count; ++i)
				{
					m_entries.remove(row + 1);
					changed = true;
				}
			}
		}
		else
		{
			List children = entry.expand();

			// Inserting at row + 1 in reverse keeps child order. Children a, b, c go in as c, then
			// b, then a, leaving a, b, c below the row.
			for (int i = children.size() - 1; i >= 0; --i)
			{
				m_entries.add(row + 1, children.get(i));
				changed = true;
			}
		}

		if (changed)
			fireTableDataChanged();
	}

	void expandAll()
	{
		if (!isExpandable())
			return;

		boolean changed = false;

		// Walking from the end keeps earlier indexes fixed. Inserted children sit below i and are
		// never visited, so only one level is expanded.
		for (int i = m_entries.size() - 1; i >= 0; --i)
		{
			Entry entry = (Entry) m_entries.get(i);

			if (entry.isExpandable() && !entry.isExpanded())
			{
				List children = entry.expand();

				for (int j = children.size() - 1; j >= 0; --j)
				{
					m_entries.add(i + 1, children.get(j));
					changed = true;
				}
			}
		}

		if (changed)
			fireTableDataChanged();
	}

	void collapseAll()
	{
		if (!isExpandable())
			return;

		boolean changed = false;

		// Going bottom-up means removals below i don't move the entries still to be visited.
		for (int i = m_entries.size() - 1; i >= 0; --i)
		{
			Entry entry = (Entry) m_entries.get(i);

			if (entry.isExpandable() && entry.isExpanded())
			{
				int count = entry.collapse();

				if (count > 0)
				{
					for (int j = 0; j < count; ++j)
					{
						m_entries.remove(i + 1);
						changed = true;
					}
				}
			}
		}

		if (changed)
			fireTableDataChanged();
	}

	//******************************************************
	// implementation methods
	//******************************************************

	static Class classForName(String name)
	{
		try
		{
			return (Class.forName(name));
		}
		catch (ClassNotFoundException e)
		{
			// Turns the checked lookup failure into an unchecked error, so callers need no
			// handler.
			throw (new NoClassDefFoundError(e.getMessage()));
		}
	}

	//******************************************************
	// entry/role classes
	//******************************************************

	protected abstract static class Entry
	{
		private RecordID im_recID;

		protected Entry(RecordID recID)
		{
			im_recID = recID;
		}

		protected final RecordID getRecordID()
		{
			return (im_recID);
		}

		//***********************************************************************
		// abstract methods
		//***********************************************************************

		protected abstract boolean containsRole(SymposiaRole role);

		protected abstract Set getRoles();

		protected abstract void addRole(SymposiaRole role);

		protected abstract void removeRole(SymposiaRole role);

		//***********************************************************************
		// record info
		//***********************************************************************

		protected String getCommunityName()
		{
			return (null);
		}

		protected String getCollectionName()
		{
			return (null);
		}

		protected String getMemberName()
		{
			return (null);
		}

		//***********************************************************************
		// expand-collapse API
		//***********************************************************************

		protected abstract boolean isEditable();

		protected abstract boolean isExpandable();

		protected abstract boolean isExpanded();

		protected boolean isInherited()
		{
			return (false);
		}

		protected abstract List expand();

		protected abstract int collapse();
	} // class Entry

	//******************************************************
	// entry subclasses for all role lists
	//******************************************************

	protected abstract static class RoleSetEntry extends Entry
	{
		/**
		 * Roles are held per entry only and never reach a SymposiaRoleList, so hasChanged()
		 * doesn't see changes made here.
		 */
		private Set im_roleSet = new HashSet(5);

		protected RoleSetEntry(RecordID recID)
		{
			super(recID);
		}

		//***********************************************************************
		// set API
		//***********************************************************************

		protected boolean containsRole(SymposiaRole role)
		{
			return (im_roleSet.contains(role));
		}

		protected Set getRoles()
		{
			// This is a read-only view that reflects later addRole and removeRole calls.
			return (Collections.unmodifiableSet(im_roleSet));
		}

		protected void addRole(SymposiaRole role)
		{
			im_roleSet.add(role);
		}

		protected void removeRole(SymposiaRole role)
		{
			im_roleSet.remove(role);
		}

		//***********************************************************************
		// expand-collapse API
		//***********************************************************************

		protected boolean isEditable()
		{
			// Entries of this kind are never editable and never expand.
			return (false);
		}

		protected boolean isExpandable()
		{
			return (false);
		}

		protected boolean isExpanded()
		{
			return (false);
		}

		protected List expand()
		{
			return (Collections.EMPTY_LIST);
		}

		protected int collapse()
		{
			return (0);
		}
	} // class RoleSetEntry

	//******************************************************
	// entry subclasses for non-collection role lists
	//******************************************************

	protected abstract static class RoleListEntry extends Entry
	{
		/**
		 * Roles are kept in the shared list under this entry's record ID, so two entries for one
		 * record see the same roles.
		 */
		private SymposiaRoleList im_roleList;

		protected RoleListEntry(RecordID recID, SymposiaRoleList roleList)
		{
			super(recID);
			im_roleList = roleList;
		}

		//***********************************************************************
		// role access
		//***********************************************************************

		protected boolean containsRole(SymposiaRole role)
		{
			return (im_roleList.containsRole(getRecordID(), role));
		}

		protected Set getRoles()
		{
			return (im_roleList.getRoles(getRecordID()));
		}

		protected void addRole(SymposiaRole role)
		{
			im_roleList.addRole(getRecordID(), role);
		}

		protected void removeRole(SymposiaRole role)
		{
			im_roleList.removeRole(getRecordID(), role);
		}
	} // class RoleListEntry

	protected static class MemberEntry extends RoleListEntry
	{
		private String im_sMemberName;

		protected MemberEntry(RecordID recID, SymposiaRoleList roleList)
		{
			super(recID, roleList);
		}

		//***********************************************************************
		// member info
		//***********************************************************************

		protected String getMemberName()
		{
			// The name is read on first call and cached. A null name means the record is opened
			// again on every call.
			if (im_sMemberName == null)
			{
				MemberRecord memberRec = (MemberRecord)
					RecordManager.Utils.openRead(this, getRecordID());
				im_sMemberName = memberRec.getMemberName();
				memberRec.close();
			}

			return (im_sMemberName);
		}

		//***********************************************************************
		// expand-collapse API
		//***********************************************************************

		protected boolean isEditable()
		{
			return (true);
		}

		protected boolean isExpandable()
		{
			return (false);
		}

		protected boolean isExpanded()
		{
			return (false);
		}

		protected List expand()
		{
			return (Collections.EMPTY_LIST);
		}

		protected int collapse()
		{
			return (0);
		}
	} // class MemberEntry
}
