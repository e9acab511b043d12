/*
 * Shows a read-only tab that lists, for the current record, each collection the server reports for
 * any of the given roles, with one checkbox column per role. SharedSummaryModel builds its rows by
 * sending one role select request per role and merging the returned record IDs. Each collection
 * therefore appears once, with every role it was reported for. The tab offers no choosable record
 * types and no add, copy or save action. Its CollectionEntry rows can be neither edited nor
 * expanded.
 */
package com.taltalix.symposia;

import com.taltalix.common.record.Record;
import com.taltalix.common.record.RecordManager;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.ils.ILSTabPanel;
import com.taltalix.milstring;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.tabpanel;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

class SharedRoleTab extends AbstractRoleTab
{
	SharedRoleTab()
	{
		// set tab title from localized string file

		setTabTitle(milstring.getInstance().getString("Shared Roles"));
	}

	//*****************************************************************
	// tab customization
	//*****************************************************************

	protected RoleSummaryModel createModel(SymposiaRole []roles)
	{
		return (new SharedSummaryModel(roles));
	}

	protected RecordType[] getChoosableTypes()
	{
		return (new RecordType[0]);
	}

	protected ILSTabPanel.ILSAction getAddAction()
	{
		return (null);
	}

	protected ILSTabPanel.ILSAction getCopyAction()
	{
		return (null);
	}

	protected ILSTabPanel.ILSAction getSaveAction()
	{
		return (null);
	}

	//*****************************************************************
	// tab implementation
	//*****************************************************************

	public tabpanel.Name getTabName()
	{
		return (tabpanel.SHARED_ROLE);
	}

	//*****************************************************************
	// summary subclasses
	//*****************************************************************

	/**
	 * Shows all roles associated with a shared node.
	 */

	static private class SharedSummaryModel extends RoleSummaryModel
	{
		private SharedSummaryModel(SymposiaRole []roles)
		{
			super(roles);
		}

		//******************************************************
		// role column
		//******************************************************

		protected int getRoleColumn()
		{
			// Column 0 holds the collection name, so role columns start at 1; with three roles the
			// table has four columns.
			return (1);
		}

		//******************************************************
		// table model
		//******************************************************

		public String getColumnName(int column)
		{
			// Any column below 1 other than 0, such as a negative one, falls through the switch
			// and returns null.
			if (column < getRoleColumn())
			{
				switch (column)
				{
					case 0:
						return (milstring.getInstance().getString("Collection"));
				}
			}
			else
			{
				return (super.getColumnName(column));
			}

			return (null);
		}

		public Object getActualValueAt(int row, int column)
		{
			if (column < getRoleColumn())
			{
				Entry entry = getEntryAt(row);

				switch (column)
				{
					case 0:
						// The name is loaded from the collection record on first use and cached in
						// the entry.
						return (entry.getCollectionName());
				}
			}

			return (super.getActualValueAt(row, column));
		}

		//******************************************************
		// model update
		//******************************************************

		/**
		 * Returns one entry per collection that the server reports
		 * for any of the roles on the record.
		 */

		protected List createEntries(Record rec, SymposiaRole []roles)
		{
			// With no record the model gets an empty, unmodifiable list, so no rows show.
			if (rec == null)
				return (Collections.EMPTY_LIST);

			RecordID recID = rec.getRecordID();
			// Keyed by RecordID, so a collection reported for several roles becomes one entry
			// holding all of them. A TreeMap needs keys that compare with each other, and rows
			// come out in that key order.
			Map nodeMap = new TreeMap();

			for (int i = 0; i < roles.length; ++i)
			{
				findEntries(recID, roles[i], nodeMap);
			}

			List entries = new Vector();
			Iterator iter = nodeMap.keySet().iterator();

			while (iter.hasNext())
				entries.add(nodeMap.get(iter.next()));

			return (entries);
		}

		//******************************************************
		// entry factory
		//******************************************************

		protected RoleSummaryModel.Entry createEntry(RecordID recID, SymposiaRoleList roleList)
		{
			// Only collection IDs are accepted; any other ID from the server throws
			// IllegalArgumentException and aborts building the rows. The role list is ignored
			// because each CollectionEntry keeps its own role set.
			if (recID.getRecordType() == RecordType.COLLECTION)
				return (new CollectionEntry(recID));
			else
				throw (new IllegalArgumentException("cannot create role entry for " + recID));
		}

		//******************************************************
		// expand/collapse access
		//******************************************************

		boolean isExpandable()
		{
			// Returning false makes expandAll and collapseAll return at once.
			return (false);
		}

		//******************************************************
		// implementation methods
		//******************************************************

		private void findEntries(RecordID recID, SymposiaRole role, Map map)
		{
			// The context comes from the registry rather than from the record.
			ApplicationContext context = ApplicationContext.Registry.lookup();
			Request req = new Request("role");
			req.put("action", "select");
			req.put("tag", String.valueOf(role.getFieldTag()));
			req.put("record", recID.toString());

			Response response = context.sendRequest(req);
			// A reply without a records list adds nothing for this role.
			List recIDs = response.getList("records");

			if (recIDs != null)
			{
				Iterator iter = recIDs.iterator();

				while (iter.hasNext())
				{
					String sRec = (String) iter.next();
					RecordID id = RecordID.Utils.createID(context, sRec);
					Entry nodeEntry = (Entry) map.get(id);

					if (nodeEntry == null)
					{
						// null is passed as the role list because createEntry here ignores it.
						nodeEntry = createEntry(id, null);
						map.put(id, nodeEntry);
					}

					// Roles go only into the entry's own set, so the checkboxes show the server
					// reply and not the record's role list.
					nodeEntry.addRole(role);
				}
			}
		}

		//******************************************************
		// entry subclass for collections
		//******************************************************

		private static class CollectionEntry extends RoleSetEntry
		{
			private String im_sCollectionName;

			private CollectionEntry(RecordID recID)
			{
				super(recID);
			}

			//***********************************************************************
			// collection info
			//***********************************************************************

			protected String getCommunityName()
			{
				// Collections report an empty community name instead of the base class's null.
				return ("");
			}

			protected String getCollectionName()
			{
				// The record is opened for reading at most once per entry and closed right after
				// its title is read.
				if (im_sCollectionName == null)
				{
					CollectionRecord collRec = (CollectionRecord)
						RecordManager.Utils.openRead(this, getRecordID());
					im_sCollectionName = collRec.getCollectionTitle();
					collRec.close();
				}

				return (im_sCollectionName);
			}
		} // class CollectionEntry
	} // class SharedSummaryModel
}
