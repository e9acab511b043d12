/*
 * Role tab for a community, titled Members, listing the members that hold each community role.
 * Only member records can be chosen. The summary model has a single member-name column before the
 * role columns that the superclass handles. An ID of any other type passed to createEntry raises
 * IllegalArgumentException.
 */
package com.taltalix.symposia;

import com.taltalix.security.authfunc;
import com.taltalix.milstring;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.tabpanel;

class CommunityRoleTab extends AbstractRoleTab
{
    /*
     *  Constructors
     */

    CommunityRoleTab()
    { setTabTitle(milstring.getInstance().getString("Members")); }

    protected RoleSummaryModel createModel(SymposiaRole[] roles)
    { return new CommunityRoleTab.CommunitySummaryModel(roles); }

    protected RecordType[] getChoosableTypes()
    {
        RecordType[] aTypes = { RecordType.MEMBER };
        return aTypes;
    }

    protected authfunc createPermission()
    { return authfunc.getFunction(1080); }

    public tabpanel.Name getTabName()
    { return tabpanel.COMMUNITY_ROLE; }

    /*
     *  CommunitySummaryModel definition
     */

    private static class CommunitySummaryModel extends RoleSummaryModel
    {
        /*
         *  Constructors
         */

        private CommunitySummaryModel(SymposiaRole[] roles)
        { super(roles); }

        /**
         * Role columns begin at 1 because only the member name precedes them.
         */
        protected int getRoleColumn()
        { return 1; }

        public String getColumnName(int column)
        {
            if (column < getRoleColumn())
            {
                switch (column)
                {
                    case 0:
                        return milstring.getInstance().getString("Member");
                }
            }
            else
                return super.getColumnName(column);

            // Reached only for a negative column, since column 0 returns above.
            return null;
        }

        public Object getActualValueAt(int row, int column)
        {
            if (column < getRoleColumn())
            {
                RoleSummaryModel.Entry entry = getEntryAt(row);

                switch (column)
                {
                    case 0:
                        return entry.getMemberName();
                }
            }

            return super.getActualValueAt(row, column);
        }

        protected RoleSummaryModel.Entry createEntry(RecordID id, SymposiaRoleList roleList)
        {
            if (id.getRecordType() == RecordType.MEMBER)
                return new RoleSummaryModel.MemberEntry(id,roleList);
            else
                throw new IllegalArgumentException("cannot create role entry for " + id);
        }
    }
}
