/*
 * Community record in a hierarchy of communities and collections. The root community is identified
 * by record number, one past the first valid community number. That number is computed statically
 * from the registered context, or per instance with the answer cached. Child communities and
 * collections come from a "children" request to the application context, not from the record's
 * fields. The parent is read from the record's first community-type link, and the title is kept in
 * a variable field tagged 't'.
 */
package com.taltalix.symposia;

import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordLink;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.milstring;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.VarField;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class CommunityRecord extends WorkRec.Parent
{
    private static final char TITLE_TAG = 't';

    /**
     * Cached result of isRoot; null until the first call.
     */
    private Boolean m_isRoot;

    /*
     *  Constructors
     */

    public CommunityRecord(Object creator, RecordID id)
    { super(creator,id); }

    /*
     *  Public methods
     */

    public static RecordID getRootCommunityID()
    {
        // the root community is the record following the first valid one
        ApplicationContext context =
            ApplicationContext.Registry.lookup();
        // For example, if the valid range starts at record 1, the root community is record 2.
        RecordID[] range =
            RecordID.Utils.getValidRange(context,RecordType.COMMUNITY);

        return RecordID.Utils.createID(context,RecordType.COMMUNITY,
            range[0].getRecordNumber() + 1);
    }

    public boolean isRoot()
    {
        // Only the first call queries the valid range.
        if (m_isRoot == null)
        {
            // the root community is the record following the first valid one
            RecordID[] range =
                RecordID.Utils.getValidRange(getManager().getApplicationContext(),
                    getRecordType());
            m_isRoot = getRecordNumber() ==
                range[0].getRecordNumber() + 1 ?
                    Boolean.TRUE : Boolean.FALSE;
        }

        return m_isRoot.booleanValue();
    }

    public RecordID getParentCommunity()
    {
        // The link at position 0 of the community type is taken as the parent.
        RecordID id =
            LinkUtils.getLink(this,0,getRecordType());

        // Without a parent link, a community ID with record number 0 is returned instead of null,
        // so callers always get an ID.
        if (id == null)
            id = new RecordID(this.getRecordType(),0);

        return id;
    }

    public RecordLink[] getSubcommunities()
    { return getSortedLinks(RecordType.COMMUNITY); }

    public RecordLink[] getCollections()
    { return getSortedLinks(RecordType.COLLECTION); }

    private RecordLink[] getSortedLinks(RecordType childType)
    {
        RecordLink[] links;

        ApplicationContext context = getManager().getApplicationContext();
        // The server is asked for this record's children, limited to the one requested type.
        Request req = new Request("children");
        req.put("record",getRecordID().toString());
        req.put("rectypes",childType.getIdentifier());

        Response response = context.sendRequest(req);

        // Null links mean no children and give an empty array.
        List linkIDs = response.getList("links");

        if (linkIDs == null)
            links = new RecordLink[0];
        else
        {
            Vector vLinks = new Vector(linkIDs.size());
            Iterator i = linkIDs.iterator();

            while (i.hasNext())
            {
                String sLinkID = (String)i.next();

                // An ID that cannot be parsed is printed to standard output and skipped, so the
                // result can be shorter than the list; the others keep the response's order.
                try
                {
                    RecordID linkID =
                        RecordID.Utils.createID(context,sLinkID);
                    vLinks.add(RecordLink.createLink(linkID));
                }
                catch (Exception e)
                { System.out.println("Couldn't parse " + sLinkID + ":" + e); }
            }

            links = new RecordLink[vLinks.size()];
            vLinks.copyInto(links);
        }

        return links;
    }

    public boolean canDelete(List errmsg)
    {
        // The root community can never be deleted; the reason is added to errmsg.
        if (isRoot())
        {
            errmsg.add(milstring.getInstance().getString("Cannot delete root community."));
            return false;
        }

        return true;
    }

    /*
     *  Symposia-specific field access
     */

    public String getCommunityTitle()
    {
        VarField titleFld = FieldUtils.getVarField(this,TITLE_TAG);
        // Null when the record has no title field.
        return titleFld != null ? titleFld.getContent() : null;
    }

    public void setCommunityTitle(String sTitle)
    {
        VarField titleFld = FieldUtils.getVarField(this,TITLE_TAG);
        // The existing field is updated in place; a new field is inserted only when none exists.
        if (titleFld != null)
            FieldUtils.setContent(titleFld,sTitle);
        else
            FieldUtils.insertField(this,FieldSpecFactory.getVar(TITLE_TAG,sTitle));
    }
}
