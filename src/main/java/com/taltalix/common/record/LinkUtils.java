package com.taltalix.common.record;

import com.taltalix.common.fields.RecordData;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.EOUtils;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.util.OrderedMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

/**
 * Utility of utilities for link information.
 */
public final class LinkUtils
    {
    /**
     * All members are static; instances are not meant to exist.
     */
    private LinkUtils()
        {
        }

    //########################################################################
    //### Maximum Links

    /**
     * Gets the maximum number of links of one <code>RecordType</code>
     * that a record of <code>RecordType</code> can have to that
     * <code>RecordType</code>
     * @param context ApplicationContext (optional)
     * @param rectypFrom RecordType of the record the links are coming from
     * @param rectypTo RecordType of the link to the record
     * @return int
     */
    public static int getMaxLinks(ApplicationContext context,
                                  RecordType rectypFrom, RecordType rectypTo)
        {
        // With no context passed and none registered, this returns -1 without contacting the
        // server.
        Info info = getInfo(context);
        if (info == null)
            return -1;
        return info.getMaxLinks(rectypFrom, rectypTo);
        }

    /**
     * Is it possible to link two <code>RecrodType</code>?
     * @param context ApplicationContext (optional)
     * @param rectypFrom RecordType of the record the links are coming from
     * @param rectypTo RecordType of the link to the record
     * @return boolean True iff two RecordTypes can be linked
     */
    public static boolean isValidLink(ApplicationContext context,
                                      RecordType rectypFrom,
                                      RecordType rectypTo)
        {
        // Both -1 (no context or unknown "from" type) and 0 (type pair not listed) count as not
        // linkable.
        return (getMaxLinks(context, rectypFrom, rectypTo) > 0);
        }

    /**
     * Gets the remaining number of linkable records for a given
     * <code>RecordType</code>.
     * @param context ApplicationContext (optional)
     * @param rec Record
     * @param rectypTo RecordType
     * @return int Remaining number
     */
    public static int getRemainingLinks(ApplicationContext context,
                                        Record rec,
                                        RecordType rectypTo)
        {
        int linkcount = LinkUtils.getLinkCount(rec, rectypTo);
        // With no Info or no entry for the record's type, the maximum is -1, so the result is
        // negative. For example, two links give -3. With a real limit of 3 and one link, it is 2.
        int maxlinks = LinkUtils.getMaxLinks(context, rec.getRecordType(),
                                             rectypTo);
        return maxlinks - linkcount;
        }

    //########################################################################
    //### Basic Link Utilities
    /**
     * Return all of the links of a particular record type
     * @param rec The record to get the links from
     * @param rectypFilter The record type to filter in or null.
     * @return an array of record links
     */
    public static RecordLink[] getLinksOfType(Record rec,
                                              RecordType rectypFilter)
        {
        RecordLink.List links = rec.getData().getLinks();

        List l = links.getLinksOfType(rectypFilter);
        // The result is never null; no matching links gives an empty array.
        if (!l.isEmpty())
            return (RecordLink[])l.toArray(new RecordLink[0]);
        else
            return new RecordLink[0];
        }

    /**
     * Get the total number of links for the record
     * @param rec The record to get the link count for.
     * @return the number of links.
     */
    public static int getLinkCount(Record rec)
        {
        return getLinkCount(rec, RecordType.ALL);
        }

    /**
     * Get the total number of links of the specified type for the record
     * @param rec The record to get the link count for.
     * @param ltype The link type. If null, all link types are included
     * @return the number of links.
     */
    public static int getLinkCount(Record rec, RecordType ltype)
        {
        return rec.getData().getLinks().getLinksOfType(ltype).size();
        }

    /**
     * Get the specified link ID from the record.
     * @param rec The record to get the link from.
     * @param lid The index of the link.
     * @return the link ID or null if not found.
     */
    public static RecordID getLink(Record rec, int lid, RecordType ltype)
        {
        return getLink(rec.getData(), lid, ltype);
        }

    /**
     * Get the specified link ID from the record data.
     * @param rdata The record data object to get the link from.
     * @param lid The index of the link.
     * @param type Link type, or RecordType.ALL to retrieve any link.
     * @return the link ID or null if not found.
     */
    public static RecordID getLink(RecordData rdata, int lid, RecordType type)
        {
        RecordID linkID = null;

        List links = rdata.getLinks().getLinksOfType(type);
        // Only the upper bound is checked. An index past the end gives null, and a negative lid
        // reaches List.get.
        if (lid < links.size())
            linkID =((RecordLink)links.get(lid)).getRecordID();
        return linkID;
        }

    /**
     * Get whether or not the link is in the record.
     * @param rec The record to get the link from.
     * @param rid The record id.
     * @return true if found.
     */
    public static boolean containsLink(Record rec, RecordID rid)
        {
        RecordLink.List links = rec.getData().getLinks();

        List l = links.getLinksOfType(rid.getRecordType());
        // The list is narrowed to rid's own type first. Membership relies on RecordLink equality
        // with a freshly created link.
        return l.contains(RecordLink.createLink(rid));
        }

    /**
     *
     * @param rec The record to check for link.
     * @return if the record contains a link to another acctunit.
     */
    public static boolean containsLinkToOtherAcctunit(Record rec)
        {
        // Only a bib's order and checkin links are examined. The method returns true on the first
        // linked ID outside the account unit.
        if (rec.getRecordType() != RecordType.BIB)
          return false;

        // check order records
        RecordLink[] orderLinks = getLinksOfType(rec, RecordType.ORDER);
        if (orderLinks.length > 0)
          {
          for (int i = 0; i < orderLinks.length; i++)
            {
            RecordID recId = orderLinks[i].getRecordID();
            if (!recId.isWithinAcctUnit())
              {
              return true;
              }
            }
          }
        // check checkins records
        RecordLink[] checkinLinks = getLinksOfType(rec, RecordType.CHECKIN);
        if (checkinLinks.length > 0)
          {
          for (int i = 0; i < checkinLinks.length; i++)
            {
            RecordID recId = checkinLinks[i].getRecordID();
            if (!recId.isWithinAcctUnit())
              {
              return true;
              }
            }
          }
        return false;
        }

    /**
     * Get the ID of the checkin record linked to both the item record
     * and the given bib record.
     * @param irec The item record to get the checkin links from.
     * @param bibID The bib record ID.
     * @return the holdings ID or null if not found.
     */
    public static RecordID getHoldings(Record irec, RecordID bibID)
        {
        RecordID holdingsID = null;
        RecordLink[] links = getLinksOfType(irec, RecordType.CHECKIN);
        if (links.length > 0)
          {
          // A null bibID is rejected only when the item has checkin links. Otherwise null is
          // returned without opening anything.
          if (bibID == null)
            throw new IllegalArgumentException();

          RecordManager manager = irec.getManager();
          Record brec = RecordManager.Utils.openRead(manager, "getHoldings", bibID);
          for (int i = 0; i < links.length; i++)
            {
            // This takes the first checkin linked from the item that the bib also links to.
            if (containsLink(brec, links[i].getRecordID()))
              {
              holdingsID = links[i].getRecordID();
              break;
              }
            }
          brec.close();
          }
        return holdingsID;
        }

    /**
     * Get the new links for the record.
     * @param rec The record to get the links for.
     * @return A list of all the links or an empty list if none are found.
     */
    public static RecordLink[] getNewLinks(Record rec)
        {
        return getNewLinks(rec, RecordType.ALL);
        }

    /**
     * Get the new links for the record of the specific type of record
     * @param rec The record to get links for.
     * @return A list of all the links or an empty list if none are found.
     */
    public static RecordLink[] getNewLinks(Record rec, RecordType type)
        {
        RecordLink.List links = rec.getData().getLinks();

        List l = links.getLinksOfType(type);
        // Returns an empty array, never null, when there are no links of the type.
        if (l.isEmpty())
            return new RecordLink[0];

        List newLinks = new Vector(l.size());
        for (Iterator i = l.iterator(); i.hasNext();)
            {
            RecordLink link = (RecordLink)i.next();
            if (link.isNewRecord())
                newLinks.add(link);
            }
        return (RecordLink[])newLinks.toArray(new RecordLink[0]);
        }

    //########################################################################
    //### Single Link Utilities

    /**
     * Link two records. The link is added to the first record
     * and a back link is added to the second. If the link is not
     * legal then an exception is thrown.
     * @param rec1 The first record.
     * @param rec2 The second record.
     * @exception IllegalArgumentException if the link is not legal.
     */
    public static void linkRecords(Record rec1, Record rec2)
        {
        RecordType rectype1 = rec1.getRecordType();
        RecordType rectype2 = rec2.getRecordType();

        ApplicationContext context = rec1.getManager().getApplicationContext();

        //---
        // Step 1. Check if the link is legal.
        if (!isValidLink(context, rectype1, rectype2))
            throw new IllegalArgumentException("cannot link " + rectype1 + " with " + rectype2);

        //---
        // Step 2. Add link to first record.
        RecordLink.List links = rec1.getData().getLinks();
        links.add(RecordLink.createLink(rec2));

        //---
        // Step 3. Add backlink to second record.
        links = rec2.getData().getLinks();
        links.add(RecordLink.createLink(rec1));
        }

    /**
     * Link a single record to a list of other records.
     * @param rec the master record, which will hold the links
     * @param recs the list of slave records, whose links will point to the master
     * @exception IllegalArgumentException if any link is not legal.
     */
    public static void linkRecords(Record rec, List recs)
        {
        ApplicationContext context = rec.getManager().getApplicationContext();
        RecordType fromType = rec.getRecordType();
        RecordLink.List fromLinks = rec.getData().getLinks();
        for (Iterator i = recs.iterator(); i.hasNext(); )
            {
            Record toRec = (Record)i.next();
            RecordType toType = toRec.getRecordType();

            // Make sure link is legal between this record and the master
            if (!isValidLink(context, fromType, toType))
                throw new IllegalArgumentException("cannot link " + fromType + " with " + toType);
            }
        for (Iterator i = recs.iterator(); i.hasNext(); )
            {
            Record toRec = (Record)i.next();

            fromLinks.add(RecordLink.createLink(toRec));
            toRec.getData().getLinks().add(RecordLink.createLink(rec));
            }
       }



    /**
     * Unlink two records. The links are removed from both records.
     * An exception is thrown if the second records exists in the
     * database.
     * @param rec1 The first record.
     * @param rec2 The second record.
     * @exception IllegalArgumentException if the second record exists in the
     *            database.
     */
    public static void unlinkRecords(Record rec1, Record rec2)
        {
        //---
        // Check if second record already exists in the database.
        if (RecordManager.Utils.recordExists(rec2.getRecordID()))
            throw new IllegalArgumentException("cannot unlink records: " + rec2 + " already exists in database");

        removeLink(rec1, rec2);
        }

    /**
     * Unlink two records. The link is removed from the second record only.
     */
    public static void removeLinkForOneRecordOnly(RecordID rec1, Record rec2)
        {
          RecordLink.List links = rec2.getData().getLinks();

          //delete the link
          links.remove(RecordLink.createLink(rec1));
        }

    /**
     * Link two records. The link is added to the second record only.
     */
    public static void addLinkForOneRecordOnly(RecordID rec1, Record rec2)
      {
        RecordLink.List links = rec2.getData().getLinks();

        //add the link
        links.add(RecordLink.createLink(rec1));
      }


    /**
     * Unlink two records. The links are removed from both records.
     * No checks are done.
     */
    public static void removeLink(Record rec1, Record rec2)
        {
        RecordLink.List links = rec1.getData().getLinks();

        links.remove(RecordLink.createLink(rec2));

        // From here on, "links" refers to rec2's list.
        links = rec2.getData().getLinks();
        links.remove(RecordLink.createLink(rec1));

        //---
        // need to handle special case where the record being unlinked is
        // an item and the record it is being unlinked from is a bib. HOWEVER,
        // if the bib to item link is copied according to the holdings record
        // we need to unlink that too.
        if (rec2.getRecordType() == RecordType.ITEM &&
            rec1.getRecordType() == RecordType.BIB)
            {
            RecordID bibID = rec1.getRecordID();
            // getHoldings throws IllegalArgumentException if the bib has no ID and the item has
            // checkin links.
            RecordID holdingsID = getHoldings(rec2, bibID);
            if (holdingsID != null)
                {
                RecordManager manager = rec2.getManager();
                Record hrec = RecordManager.Utils.openRead(manager, "LinkUtils.removeLink", holdingsID);
                links.remove(RecordLink.createLink(rec1));
                RecordData data = hrec.getData();
                // The holdings record may come back with no data loaded, in which case its link is
                // left as is.
                if (data != null)
                    data.getLinks().remove(RecordLink.createLink(rec2));
                hrec.close();
                }
            }
        }


    /**
     * Move pre-existing links from a record, to reorder or move them to
     * another record.
     * @param rec Record to operate on.
     * @param linkType Type of link to move.
     * @param linkIDs List of RecordID objects.
     * @param destIndex Index the links are moved to.
     */
    public static void moveLinks(Record rec, RecordType linkType,
      RecordID[] linkIDs, int destIndex)
        {
        RecordLink[] aLinks = new RecordLink[linkIDs.length];
        for (int i = 0; i < linkIDs.length; i++)
            aLinks[i] = RecordLink.createLink(linkIDs[i]);

        // An empty ID array makes no call to move.
        if (aLinks.length > 0)
            rec.getData().getLinks().move(linkType, aLinks, destIndex);
        }

    /**
     * Copy links to another record.
     * @param rec Record to copy links to.
     * @param linkArray Array of RecordLink objects.
     */
    public static void copyLinks(Record rec, RecordLink[] linkArray)
        {
        // A null array is a no-op. The given RecordLink objects are added themselves, not copies.
        if (linkArray != null)
            {
            RecordLink.List links = rec.getData().getLinks();

            for (int i = 0; i < linkArray.length; i++)
                links.add(linkArray[i]);
            }
        }


    //########################################################################
    //### Implementation

    private static Info getInfo(ApplicationContext context)
        {
        //---
        // Get application context. Get default context from registry if not
        // passed.
        if (context == null)
            {
            context = ApplicationContext.Registry.lookup();
            if (context == null)
                return null;
            }

        //---
        // Get cached info for this context. If not cached then create new
        // info and cache.
        synchronized (INFOS)
            {
            Info info = (Info)INFOS.get(context);
            // INFOS is a WeakHashMap, so an entry lasts only while its context is referenced
            // elsewhere. Access is synchronized on INFOS, so one Info is built per context.
            if (info == null)
                {
                info = new Info(context);
                if (INFOS.containsKey(context))
                    INFOS.remove(context);
                INFOS.put(context, info);
                }

            //---
            return info;
            }
        }

    /** Caches the link Info per ApplicationContext. */
    private static final Map INFOS = new WeakHashMap();

    /**
     * Maintains information about record link allocation.
     */
    private static class Info
        {
        private Info(ApplicationContext context)
            {
            //---
            // Get maximum links information.
            Request req = new Request("reclinkinfo");
            Response response = context.sendRequest(req);
            String sRectypes = response.getString("rectypes", "");

            // Sequence through "from" record types.
            int len = sRectypes.length();
            // Each character of "rectypes" names one "from" record type. Characters that are not a
            // known type are skipped. An empty or missing reply leaves the map empty, so every
            // lookup returns -1.
            for (int i = 0; i < len; i++)
                {
                //---
                // Convert character to record type.
                RecordType rectype;
                try
                    {
                    rectype = RecordType.getRecordType(sRectypes.
                        substring(i, i + 1));
                    }
                catch (RecordType.UnknownRecordType e)
                    { continue; }

                //---
                // Get list of maximum links for the record type.
                List linkTypes =
                    response.getList(rectype.getIdentifier()+"maxlinks");
                if (linkTypes != null)
                    {
                    //---
                    // Build list of maximum links to other record types.
                    Map rectypeInfo = new Hashtable();

                    Iterator iter = linkTypes.iterator();
                    while (iter.hasNext())
                        {
                        String s = (String)iter.next();
                        try
                            {
                            // Character 0 names the "to" type and character 1 is skipped. The
                            // count runs from index 2 to the end, so an entry of four characters
                            // ending in "12" gives a limit of 12. Only an unknown type is skipped
                            // here; a count that does not parse throws out of the constructor.
                            RecordType linktype = RecordType.getRecordType(
                                s.substring(0, 1));
                            Integer linkCnt = new Integer(s.substring(2));
                            rectypeInfo.put(linktype, linkCnt);// value is Int
                            }
                        catch (RecordType.UnknownRecordType e)
                            { }
                        }
                    im_maxLinks.put(rectype, rectypeInfo);
                    }
                }
            }

        public int getMaxLinks(RecordType rectypFrom, RecordType rectypTo)
            {
            Map rectypeInfo = (Map)im_maxLinks.get(rectypFrom);
            // -1 means the "from" type had no entry in the server reply, 0 means the "to" type was
            // not listed for it. Callers treat both as "cannot link".
            if (rectypeInfo == null)// no entry for the "from" record type
                return -1;

            Integer i = (Integer)rectypeInfo.get(rectypTo);
            return (i != null) ? i.intValue() : 0;
            }

        /** Stores a Map of Map of Integer for "from" and "to". */
        private Map im_maxLinks = new OrderedMap();
        }//class Info

    //########################################################################
    //### Softlink Utilities
    //########################################################################

    private static Map TAG_CACHE = new WeakHashMap();

    public static String getSoftlinkPrefix()
        {
        return "SLK";
        }

    public static synchronized char getSoftlinkTag(
                        ApplicationContext context, RecordType rectype)
        {
        // init our app context to tag map
        Map info = (Map)TAG_CACHE.get(context);
        if (info == null)
            {
            info = new HashMap();
            // The setting is colon-separated. Only three-character tokens are used: character 0 is
            // the record type, character 2 is the tag, and character 1 is ignored. For example,
            // "d=4" maps type "d" to '4'.
            String s = EOUtils.getString(
                                context, "softlink_tag", "c=l:o=l:d=4");
            String[] tokens = s.split(":");
            for (int i = 0; i < tokens.length; i++)
                {
                String token = tokens[i];
                if (token.length() == 3)
                    {
                    RecordType type = null;
                    try
                        {
                        type = RecordType.getRecordType(token.substring(0, 1));
                        }
                    catch (RecordType.UnknownRecordType e)
                        {
                        System.err.println(
                            "unknown record type in softlink_tag EO: " + s);
                        }
                    // An unknown type is logged and its token skipped; the other tokens still
                    // apply.
                    if (type != null)
                        info.put(type, new Character(token.charAt(2)));
                    }
                }
            // The map is cached per context until that context is collected. Later changes to the
            // setting are not picked up while it lives.
            TAG_CACHE.put(context, info);
            }

        Character ch = (Character)info.get(rectype);
        // '\0' means no softlink tag is configured for this type.
        return (ch != null) ? ch.charValue() : '\0';
        }

    public static List getSoftlinkOwners(ApplicationContext context,
                               RecordID recid, RecordType filter)
        {
        Request req = new Request("get_softlink_owners");
        req.put("recid", recid.toString());
        // A null filter or ALL sends no "rectype", so owners of every type are returned.
        if (filter != null && filter != RecordType.ALL)
            req.put("rectype", filter.getIdentifier());

        Response response = context.sendRequest(req);
        List owners = response.getList("owners");
        if (owners == null)
            return Collections.EMPTY_LIST;

        List ids = new Vector(owners.size());
        int cnt = owners.size();
        for (int i = 0; i < cnt; i++)
            {
            String s = (String)owners.get(i);
            try
                {
                // IDs that fail to parse are logged and dropped, so the result can be shorter than
                // the server's list.
                ids.add(RecordID.Utils.createID(context, s, false, false));
                }
            catch (Exception e)
                {
                System.err.println("SoftLink.getLinkIDs():couldn't parse " +
                                   s + ":" + e);
                }
            }

        return ids;
        }
    
} //class LinkUtils
