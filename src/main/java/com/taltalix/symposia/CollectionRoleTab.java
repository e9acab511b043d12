/*
 * Shows which members and communities hold roles on a collection, with a label stating the
 * collection's read access. The summary model starts from the full role set passed to createModel.
 * On each update it drops the review, edit and publish roles when the collection's settings do not
 * use them. Community rows look up their title lazily and can be expanded into read-only inherited
 * rows, one for each ID the community's own role list returns. An inherited row's role checks also
 * require the community row to hold the role.
 */
package com.taltalix.symposia;

import com.taltalix.ILSModel;
import com.taltalix.security.authfunc;
import com.taltalix.common.record.Record;
import com.taltalix.common.record.RecordManager;
import com.taltalix.iiiimageloader;
import com.taltalix.ils.ILSTabPanel;
import com.taltalix.milstring;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.resources.ResourceManager;
import com.taltalix.tabpanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

class CollectionRoleTab extends AbstractRoleTab
{
    /**
     * Created in createAuxiliaryControls and written by updateView without a null check, so
     * updateView relies on the auxiliary controls having been built first.
     */
    private JLabel m_accessLbl;

    protected RoleSummaryModel createModel(SymposiaRole[] roles)
    {
        return new CollectionSummaryModel(roles);
    }

    protected Component createAuxiliaryControls()
    {
        m_accessLbl = new JLabel();

        JPanel panel = new JPanel(new BorderLayout());
        // The label sits at the leading edge, so icon and text start at the line's beginning
        // rather than filling the panel.
        panel.add(m_accessLbl,BorderLayout.BEFORE_LINE_BEGINS);
        panel.setBorder(BorderFactory.createEmptyBorder(5,2,10,2));
        return panel;
    }

    protected RecordType[] getChoosableTypes()
    {
        // Whole communities and collections can be picked as well as single members;
        // adjustChooseModel gives the last two their own role tab and select button.
        RecordType[] aTypes = {
            RecordType.MEMBER, RecordType.COMMUNITY, RecordType.COLLECTION
        };

        return aTypes;
    }

    protected void adjustChooseModel(ILSModel model)
    {
        super.adjustChooseModel(model);

        // A chosen community or collection opens on its summary view and its role tab, so the user
        // sees the role list the select button will use or copy.
        model.getPolicy().setPreferredParentView(RecordType.COMMUNITY,ILSModel.SUMMARY_VIEW);
        model.setDefaultTab(RecordType.COMMUNITY,tabpanel.COMMUNITY_ROLE);

        model.getPolicy().setPreferredParentView(RecordType.COLLECTION,ILSModel.SUMMARY_VIEW);
        model.setDefaultTab(RecordType.COLLECTION,tabpanel.COLLECTION_ROLE);

        model.setSelectButtonLabel(RecordType.COMMUNITY,"&Use Community Members");
        model.setSelectButtonLabel(RecordType.COLLECTION,"&Copy Collection Members");
    }

    protected ILSTabPanel.ILSAction getCopyAction()
    {
        return null;
    }

    protected authfunc createPermission()
    { return authfunc.getFunction(1130); }

    protected void updateView()
    {
        super.updateView();

        String iconName;
        Icon icon = null;
        String access = null;

        // Any parent that is not a CollectionRecord, including null, leaves icon and text null,
        // which clears the label.
        Record rec = getParentRecord();

        if (rec instanceof CollectionRecord)
        {
            boolean bPrivate = ((CollectionRecord)rec).isPrivate();
            milstring ms = milstring.getInstance();

            if (bPrivate)
            {
                iconName = "symprivate.gif";
                access = ms.getString("Items within this collection can only be read by confidential members.");
            }
            else
            {
                iconName = "sympublic.gif";
                access = ms.getString("Items within this collection can be read by everyone.");
            }

            // The icon name is first resolved to a default image and then to an Icon through the
            // resource manager.
            icon = ResourceManager.getInstance().getIcon(iiiimageloader.getInstance().getDefaultImage(iconName));
        }

        m_accessLbl.setIcon(icon);
        m_accessLbl.setText(access);
    }

    public tabpanel.Name getTabName()
    { return tabpanel.COLLECTION_ROLE; }

    private static class CollectionSummaryModel extends RoleSummaryModel
    {
        /**
         * Copy of the constructor's role set. update always filters from this copy, so a role
         * hidden while a collection flag was off comes back once the flag is set.
         */
        private SymposiaRole[] im_unrestrictedRoles;

        private CollectionSummaryModel(SymposiaRole[] roles)
        {
            super(roles);

            im_unrestrictedRoles = new SymposiaRole[roles.length];
            System.arraycopy(roles,0,im_unrestrictedRoles,0,roles.length);
        }

        /**
         * Columns 0 and 1 hold the community and member names; role columns start at 2 and are
         * handled by the superclass.
         */
        protected int getRoleColumn()
        { return 2; }

        public String getColumnName(int column)
        {
            if (column < getRoleColumn())
            {
                switch (column)
                {
                    case 0:
                        return milstring.getInstance().getString("Community");
                    case 1:
                        return milstring.getInstance().getString("Member");
                }
            }
            else
                return super.getColumnName(column);

            return null;
        }

        public Object getActualValueAt(int row, int column)
        {
            if (column < getRoleColumn())
            {
                // Name columns come from the entry itself, so community rows show a title with an
                // empty member name and inherited rows repeat their community's title.
                RoleSummaryModel.Entry entry = getEntryAt(row);

                switch (column)
                {
                    case 0:
                        return entry.getCommunityName();
                    case 1:
                        return entry.getMemberName();
                }
            }

            return super.getActualValueAt(row, column);
        }

        void update(Record rec)
        {
            // The superclass update runs first, and the filtered role set is applied only after
            // it.
            super.update(rec);

            SymposiaRole[] roles = im_unrestrictedRoles;

            if (rec instanceof CollectionRecord)
            {
                CollectionRecord collection = (CollectionRecord)rec;
                Vector v = new Vector(roles.length);

                for (int i = 0; i < roles.length; i++)
                {
                    SymposiaRole role = roles[i];

                    // A role is kept unless it is REVIEW, EDIT or PUBLISH and the collection's
                    // matching flag is off. Example: roles {REVIEW, EDIT, PUBLISH} with review
                    // off, editing on and publishing off give {EDIT}.
                    if ((role != SymposiaRole.REVIEW ||
                         collection.itemsRequireReview()) &&
                        (role != SymposiaRole.EDIT ||
                         collection.itemsAreEditable()) &&
                        (role != SymposiaRole.PUBLISH ||
                          collection.itemsRequirePublish()))
                    {
                        v.add(role);
                    }
                }

                roles = new SymposiaRole[v.size()];
                v.copyInto(roles);
            }

            // For a record that is not a collection, the full unfiltered set is applied.
            setRoles(roles);
        }

        protected RoleSummaryModel.Entry createEntry(RecordID id, SymposiaRoleList roleList)
        {
            // Only member and community IDs have a row type here; any other record type raises
            // IllegalArgumentException.
            if (id.getRecordType() == RecordType.MEMBER)
            {
                return new RoleSummaryModel.MemberEntry(id,roleList);
            }
            else if (id.getRecordType() == RecordType.COMMUNITY)
            {
                return new CollectionSummaryModel.CommunityEntry(id,roleList);
            }
            else
                throw new IllegalArgumentException("cannot create role entry for " + id);
        }

        boolean isExpandable()
        { return true; }

        private static class CommunityEntry extends RoleSummaryModel.RoleListEntry
        {
            /**
             * Community title cached by getCommunityName after the first read.
             */
            private String im_sCommunityName;
            /**
             * Inherited rows built by expand; null means collapsed, which isExpanded tests
             * directly.
             */
            private List im_members;

            private CommunityEntry(RecordID id, SymposiaRoleList roleList)
            { super(id,roleList); }

            protected String getCommunityName()
            {
                if (im_sCommunityName == null)
                {
                    // The record is opened for reading only to copy its title and is closed at
                    // once; the cache avoids reopening it on later calls.
                    CommunityRecord community =
                        (CommunityRecord)RecordManager.Utils.openRead(this,getRecordID());
                    im_sCommunityName = community.getCommunityTitle();
                    community.close();
                }

                return im_sCommunityName;
            }

            protected String getMemberName()
            { return ""; }

            /**
             * A community row can be edited only while collapsed, that is while no inherited rows
             * are shown beneath it.
             */
            protected boolean isEditable()
            { return !isExpanded(); }

            protected boolean isExpandable()
            { return true; }

            protected boolean isExpanded()
            { return im_members != null; }

            protected List expand()
            {
                if (im_members == null)
                {
                    // The community's role list comes from a read-only open of its record, which
                    // is closed before the IDs are looked up.
                    Record rec = RecordManager.Utils.openRead(
                        this,getRecordID());
                    SymposiaRoleList communityRoles =
                        SymposiaRoleList.createList(rec);
                    rec.close();

                    // The IDs the community's role list returns for this row's roles become
                    // inherited rows, each keeping this entry as its parent.
                    RecordID[] ids = communityRoles.getRecords(getRoles());
                    im_members = new Vector(ids.length);

                    for (int i = 0; i < ids.length; i++)
                    {
                        im_members.add(new InheritedEntry(
                            ids[i],communityRoles,this));
                    }
                }

                // Later calls return the same list until collapse clears it.
                return im_members;
            }

            protected int collapse()
            {
                // Returns how many rows were removed, 0 if not expanded; the next expand rebuilds
                // the list from the record.
                int cnt = im_members != null ? im_members.size() : 0;
                im_members = null;
                return cnt;
            }
        }

        private static class InheritedEntry extends RoleSummaryModel.MemberEntry
        {
            private RoleSummaryModel.Entry im_parentEntry;

            private InheritedEntry(RecordID id, SymposiaRoleList roleList,
                RoleSummaryModel.Entry parentEntry)
            {
                super(id,roleList);
                im_parentEntry = parentEntry;
            }

            public String getCommunityName()
            { return im_parentEntry.getCommunityName(); }

            /**
             * A role counts as held only if both the member's role list in the community and the
             * community row on the collection include it.
             */
            protected boolean containsRole(SymposiaRole role)
            { return super.containsRole(role) && im_parentEntry.containsRole(role); }

            /**
             * Adding and removing roles do nothing and isEditable is false, so inherited rows stay
             * read-only.
             */
            protected void addRole(SymposiaRole role)
            { }

            protected void removeRole(SymposiaRole role)
            { }

            protected boolean isEditable()
            { return false; }

            protected boolean isInherited()
            { return true; }
        }
    }
}
