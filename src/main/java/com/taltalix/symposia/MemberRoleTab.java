/*
 * Lists every community and collection in which the viewed member holds a role, with two name
 * columns followed by one column per role. The table model sends one "role" select request per
 * role and merges the returned record IDs into a TreeMap, so each place appears once with all of
 * its roles. A community row can expand into its own collections, which are looked up the same way
 * but relative to the community. Selecting a row briefly publishes the opened record on the
 * member's data so listeners can react, and then closes it.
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

import javax.swing.event.ListSelectionEvent;

class MemberRoleTab extends AbstractRoleTab
{
	protected RoleSummaryModel createModel(SymposiaRole[] roles)
	{
		return new MemberSummaryModel(roles);
	}	// createModel(
	
	protected RecordType[] getChoosableTypes()
	{
		return new RecordType[0];
	}	// getChoosableTypes(
	
	protected ILSTabPanel.ILSAction getAddAction()
	{
		return null;
	}	// getAddAction(
	
	protected ILSTabPanel.ILSAction getCopyAction()
	{
		return null;
	}	// getCopyAction(
	
	protected ILSTabPanel.ILSAction getSaveAction()
	{
		return null;
	}	// getSaveAction(

	public void valueChanged(ListSelectionEvent e)
	{
		super.valueChanged(e);

		RecordID id = getSelectedRecordID();
		Record rec = (id != null)
				? RecordManager.Utils.openRead(this, id) : null;

		Record member = getParentRecord();
		// The selected record is exposed only while fireParentStateChanged runs. Afterwards it is
		// closed and the property is cleared, so listeners must not keep a reference to it. A null
		// selection publishes null and nothing is opened or closed.
		member.getData().setProperty("selected_record", rec);

		getILSModel().fireParentStateChanged();

		if ( rec != null )
			rec.close();

		member.getData().setProperty("selected_record", null);
	}	// valueChanged(
	
	public tabpanel.Name getTabName()
	{
		return tabpanel.MEMBER_ROLE;
	}	// getTabName(


	private static class MemberSummaryModel extends RoleSummaryModel
	{
		private MemberSummaryModel(SymposiaRole[] roles)
		{
			super(roles);
		}	// MemberSummaryModel(
	
		/**
		 * Columns 0 and 1 hold the community and collection names. Role columns start at index 2,
		 * and every column from there on is handled by the base model.
		 */
		protected int getRoleColumn()
		{
			return 2;
		}	// getRoleColumn(
	
		public String getColumnName(int column)
		{
			if (column < getRoleColumn() )
			{
				switch (column)
				{
					case 0: return milstring.getInstance().getString("Community");
					case 1: return milstring.getInstance().getString("Collection");
					default: return null;
				}
			}
			return super.getColumnName(column);
		}	// getColumnName(
		
		public Object getActualValueAt(int row, int column)
		{
			if ( column < getRoleColumn() )
			{
				Entry entry = getEntryAt(row);
			
				switch ( column )
				{
					case 0: return entry.getCommunityName();
					case 1: return entry.getCollectionName();
				}
			}
			
			return super.getActualValueAt(row, column);
		}	// getValueAt(

		/**
		 * A null record yields an empty table. Otherwise each role's results go into one TreeMap
		 * keyed by RecordID, so a community where the member holds two roles becomes a single
		 * entry carrying both, and rows follow the map's key order.
		 */
		protected List createEntries(Record rec, SymposiaRole[] roles)
		{
			if ( rec == null )
				return Collections.EMPTY_LIST;

			RecordID id = rec.getRecordID();

			Map map = new TreeMap();
			for ( int i = 0; i < roles.length; ++i )
				findEntries(id, roles[i], null, map);

			List entries = new Vector();
			for ( Iterator i = map.keySet().iterator(); i.hasNext(); )
				entries.add(map.get(i.next()) );

			return entries;
		}	// createEntries(

		/**
		 * Only community and collection IDs are accepted. Any other record type raises
		 * IllegalArgumentException, which propagates out of createEntries.
		 */
		protected Entry createEntry(RecordID id, SymposiaRoleList roleList)
		{
			if ( id.getRecordType() == RecordType.COMMUNITY )
				return new CommunityEntry(id);
			if ( id.getRecordType() == RecordType.COLLECTION )
				return new CollectionEntry(id);
			throw new IllegalArgumentException(
					"cannot create role entry for " + id);
		}	// createEntry(

		boolean isExpandable()
		{
			return true;
		}	// isExpandable(

		private class CommunityEntry extends RoleSetEntry
		{
			private String im_sCommunityName;
			private List im_collections;

			private CommunityEntry(RecordID id)
			{
				super(id);
			}	// CommunityEntry(

			protected String getCommunityName()
			{
				// The title is fetched once by opening the community through openRead and closing
				// it again, then cached for later calls.
				if ( im_sCommunityName == null )
				{
					CommunityRecord community = (CommunityRecord) RecordManager.Utils.openRead(this,
							getRecordID());
					im_sCommunityName = community.getCommunityTitle();
					community.close();
				}
				return im_sCommunityName;
			}	// getCommunityName(

			protected String getCollectionName()
			{
				return "";
			}	// getCollectionName(

			protected boolean isExpandable()
			{
				return true;
			}	// isExpandable(

			protected boolean isExpanded()
			{
				return im_collections != null;
			}	// isExpanded(

			/**
			 * Expansion queries the roles held on this community's own ID and passes this entry as
			 * the parent, so each child becomes an InheritedEntry. The list is cached until
			 * collapse clears it.
			 */
			protected List expand()
			{
				if ( im_collections == null )
				{
					Map map = new TreeMap();
					SymposiaRole[] roles = SymposiaRole.getAllRoles();
					for ( int i = 0; i < roles.length; ++i )
						findEntries(getRecordID(), roles[i], this, map);

					im_collections = new Vector(map.size());
					for ( Iterator i = map.keySet().iterator(); i.hasNext(); )
						im_collections.add(map.get(i.next()));
				}
				return im_collections;
			}	// expand(

			protected int collapse()
			{
				// Returns the number of child rows removed, or 0 when the entry was not expanded.
				int cnt = (im_collections != null) ? im_collections.size() : 0;
				im_collections = null;
				return cnt;
			}	// collapse(
		}	// class CommunityEntry


		private static class CollectionEntry extends RoleSetEntry
		{
			private String im_sCollectionName;

			private CollectionEntry(RecordID id)
			{
				super(id);
			}	// CollectionEntry(

			protected String getCommunityName()
			{
				return "";
			}	// getCommunityName(

			protected String getCollectionName()
			{
				if ( im_sCollectionName == null )
				{
					CollectionRecord collection = (CollectionRecord) RecordManager.Utils.openRead(this,
							getRecordID());
					im_sCollectionName = collection.getCollectionTitle();
					collection.close();
				}
				return im_sCollectionName;
			}	// getCollectionName(
		}	// class CollectionEntry


		private static class InheritedEntry extends CollectionEntry
		{
			private Entry im_parentEntry;

			private InheritedEntry(RecordID id, Entry parentEntry)
			{
				super(id);
				im_parentEntry = parentEntry;
			}	// InheritedEntry(

			public String getCommunityName()
			{
				return im_parentEntry.getCommunityName();
			}	// getCommunityName(

			/**
			 * An inherited collection row shows a role only when both the collection and its
			 * parent community carry that role.
			 */
			protected boolean containsRole(SymposiaRole role)
			{
				return super.containsRole(role)
						&& im_parentEntry.containsRole(role);
			}	// containsRole(

			protected boolean isInherited()
			{
				return true;
			}	// isInherited(
		}	// class InheritedEntry


		private void findEntries(RecordID id, SymposiaRole role,
						Entry parentEntry, Map map)
		{
			ApplicationContext context = ApplicationContext.Registry.lookup();
			Request req = new Request("role");
			req.put("action", "select");
			req.put("tag", String.valueOf(role.getFieldTag()));
			req.put("record", id.toString());
			Response response = context.sendRequest(req);
	
			List ids = response.getList("records");
	
			if ( ids != null )
			{
				for ( Iterator i = ids.iterator(); i.hasNext(); )
				{
					String s = (String) i.next();
					RecordID entryID = RecordID.Utils.createID(context, s);
	
					// The map lookup merges repeated IDs across roles, so a second role for the
					// same ID is added to the existing entry instead of creating a new row.
					Entry entry = (Entry) map.get(entryID);
					if ( entry == null )
					{
						// With a parent, the entry is an InheritedEntry tied to that parent.
						// Without one, createEntry picks the entry type and receives no role list.
						if ( parentEntry != null )
						 	entry = new InheritedEntry(entryID, parentEntry);
						else
							entry = createEntry(entryID, null);
						map.put(entryID, entry);
					}
	
					entry.addRole(role);
				}
			}
		}	// findEntries(
	}	// class MemberSummaryModel
	
}
