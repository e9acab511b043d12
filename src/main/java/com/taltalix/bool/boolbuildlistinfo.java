package com.taltalix.bool;

import com.taltalix.emptyqueryexception;
import com.taltalix.milproto;
import com.taltalix.milproto.Request;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Loads, saves and deletes saved lists through milproto requests. A reply counts as success only
 * when its "status" equals "ok"; a missing reply or any other status is a failure.
 */
public class boolbuildlistinfo {
    /**
     * Static, so it is created by the first constructor call and reused by every later instance.
     */
    private static milproto mMilproto = null;
    private List m_lInfo;
    private List m_ListOfNames;
    private Hashtable m_ListHashtable;

    public boolbuildlistinfo() {
        this(false);
    }

    /**
     * With callGetTenList, all saved list infos and their names are loaded up front for
     * getTenList. If loading fails, both stay null and getTenList returns null. Without the flag,
     * m_ListHashtable is never created.
     */
    public boolbuildlistinfo(boolean callGetTenList) {
        // get a milproto instance
        if (mMilproto == null)
            mMilproto = new milproto(1);

        if (callGetTenList) {
            m_ListHashtable = new Hashtable();
            m_lInfo = getListInfoList();
            if (m_lInfo == null)
                return;
            m_ListOfNames = getNames(m_lInfo);
        }
    }

    // return a list of boollistinfo names from a list of listinfo
    public List getNames(List lInfos) {
        List lNames = new ArrayList();
        Iterator iter = lInfos.iterator();
        while (iter.hasNext()) {
            lNames.add(((boollistinfo) iter.next()).getName());
        }
        return lNames;
    }

    /**
     * Returns the "cnt" value, or -1 on failure. A missing or non-numeric count throws
     * NumberFormatException.
     */
    public int getNumberOfListInFile() {
        int numberOfList = -1;

        // setup call parameters
        Request req = new Request("boollistinit");

        // setup return parameters
        Map response = mMilproto.sendGet(req);

        // validate response
        String status =
                (response != null) ? (String) response.get("status") : null;
        if (status == null || status.compareTo("ok") != 0) {
            return -1;
        }

        // get data from response
        String countStr = (String) response.get("cnt");
        numberOfList = Integer.valueOf(countStr).intValue();

        return numberOfList;
    }

    // returns the list of the boollistinfos
    public List getListInfos() {
        return m_lInfo;
    }

    // gets a list of the boollistinfo of some saved list from the
    // mad server
    public List getListInfoList() {
        // Returns null if the count fails, if the listing fails, or if any name repeats. Returns
        // an empty list for a count of 0, without sending a listing request.
        List lLists = new ArrayList();
        int start = 1;
        int stop = -1;

        stop = getNumberOfListInFile();
        if (stop == -1)
            return null;
        if (stop == 0)
            return lLists;
        // construct the request
        Request req = new Request("boollist_list");
        // Requests positions 1 through the count, e.g. start "1" and stop "3" for three saved
        // lists.
        req.put("start", String.valueOf(start));
        req.put("stop", String.valueOf(stop));
        Map response = mMilproto.sendGet(req);
        String statusQ =
                (response != null) ? (String) response.get("status") : null;
        // Check if it was successful
        if (statusQ == null || statusQ.compareTo("ok") != 0) {
            return null;
        }

        List lNames = (List) response.get("List Names");
        List lTemplates = (List) response.get("isTemplate");
        List lListCriteria = (List) response.get("List Criteria");
        if (duplicateNames(lNames))
            return null;

        // The name, template and criteria lists are indexed together, so position i in each list
        // refers to the same saved list.
        for (int i = 0; i < lNames.size(); i++) {
            // no criteria returned
            if (lListCriteria == null || lListCriteria.get(i) == null) {
                // The template flag is true only for an exact "1". If no isTemplate list comes
                // back, every entry is a non-template.
                lLists.add(
                        new boollistinfo((String) lNames.get(i), lTemplates != null &&
                                lTemplates.get(i).equals("1")));
            } else {
                // create and add a boollistinfo
                boollist boolList = new boollist();
                // Criteria only trigger attaching a newly constructed boollist. Their content is
                // not read here.
                lLists.add(
                        new boollistinfo((String) lNames.get(i), boolList, lTemplates != null &&
                                lTemplates.get(i).equals("1")));
            }
        }

        return lLists;
    }

    // gets a list of the names of all saved lists from the mad server
    public Vector getListNameList() {
        // Uses the same count-then-list steps as getListInfoList, keeping only the names. The
        // reply must carry a Vector under "List Names".
        Vector listListNames = new Vector();
        int start = 1;
        int stop = -1;

        stop = getNumberOfListInFile();
        if (stop == -1)
            return null;
        if (stop == 0)
            return listListNames;
        // construct the request
        Request req = new Request("boollist_list");
        req.put("start", String.valueOf(start));
        req.put("stop", String.valueOf(stop));

        Map response = mMilproto.sendGet(req);
        String statusQ =
                (response != null) ? (String) response.get("status") : null;
        // Check if it was successful
        if (statusQ == null || statusQ.compareTo("ok") != 0) {
            return null;
        }
        listListNames.addAll((Vector) response.get("List Names"));
        if (duplicateNames(listListNames))
            return null;
        return listListNames;
    }

    /**
     * Returns the "max" value from the server, or -1 on failure.
     */
    public int getMaxListInFile() {
        int maxListCount = -1;

        // setup call parameters
        Request req = new Request("boolmaxlist");

        // setup return parameters
        Map response = mMilproto.sendGet(req);

        // validate response
        String status =
                (response != null) ? (String) response.get("status") : null;
        if (status == null || status.compareTo("ok") != 0) {
            return -1;
        }

        // get data from response
        String maxStr = (String) response.get("max");
        maxListCount = Integer.valueOf(maxStr).intValue();

        return maxListCount;
    }

    // Overwrite an existing list, else add a new list to the list of
    // saved lists
    // return true if successful, false otherwise
    public boolean saveListToFile(String listName, boollistinfo listInfo) {
        System.out.println("--->saving... list name is:::" + listName +
                ":::");

        // Returns false before sending anything when the name or the info is null.
        if (listName == null || listInfo == null)
            return false;

        Request req = new Request("boollist_set_list");

        // add the name to the request
        req.put("name", listName);
        req.put("template", listInfo.isTemplate());
        // convert the listtree and add it to the request
        boollist.convertBoolListToServer(req, listInfo.getList());
        Map response = mMilproto.sendPost(req);
        // get the "status" key
        String status =
                (response != null) ? (String) response.get("status") : null;
        if (status == null || !status.equals("ok"))
            return false;

        return true;
    }

    // deletes the named listtree
    public boolean deleteListInFile(String name) {
        Request req = new Request("booldeletelist");
        req.put("name", name);
        Map response = mMilproto.sendPost(req);
        String status =
                (response != null) ? (String) response.get("status") : null;

        if (status == null || status.compareTo("ok") != 0)
            return false;
        return true;
    }

    // dispose our Hashtable of listtree objects
    public void clearHashtable() {
        if (m_ListHashtable != null && !m_ListHashtable.isEmpty()) {
            System.out.println(
                    "---------!!!!!!!!!!  in boolbuildlistinfo, clearHashtable");
            m_ListHashtable.clear();
        }
        m_ListHashtable = null;
    }

    // fills the hashtable with 10 listtree objects.
    // return the hashtable or null
    public Hashtable getTenList() throws emptyqueryexception {
        // only try to fill a non empty hashtable
        if (m_ListOfNames == null || m_ListOfNames.isEmpty())
            return null;
        // Takes at most 10 names per call from the front of m_ListOfNames and removes each one
        // handled, so repeated calls walk through the whole list. A failed request returns null
        // and keeps the current name.
        for (int i = 0; i < 10; i++) {
            Iterator iter = m_ListOfNames.iterator();
            if (iter.hasNext()) {
                String name = (String) iter.next();
                System.out.println("getting list:::" + name + ":");
                // setup call parameters
                Request req = new Request("boollist_get_list");
                req.put("name", name);

                // setup return parameters
                Map response = mMilproto.sendPost(req);

                // validate response
                String status =
                        (response != null) ? (String) response.get("status") : null;
                if (status == null || status.compareTo("ok") != 0) {
                    return null;
                }

                // get data from response
                String sTemplate = (String) response.get("template");
                boolean bTemplate = sTemplate != null && sTemplate.equals("1");
                boollist bl = boollist.populateBoolListWithServerResponse(response,
                        new boollist());
                // A list that cannot be built is stored without contents, and its name is dropped
                // before the exception is thrown, so a retry does not stop on it again.
                if (bl == null) {
                    m_ListHashtable.put(name, new boollistinfo(name,
                            bTemplate));
                    m_ListOfNames.remove(name);
                    throw new emptyqueryexception(name);
                }
                boollistinfo boolListInfo =
                        new boollistinfo(name, bl, bTemplate);
                m_ListHashtable.put(name, boolListInfo);
                // remove the current listname from our list
                m_ListOfNames.remove(name);
            }
        }
        return m_ListHashtable;
    }

    // returns true if any duplicate names are found
    private boolean duplicateNames(List lNames) {
        // Fewer than two names, or none at all, cannot contain a duplicate. Names are compared
        // with equals, so names differing only in case count as distinct.
        if (lNames == null || lNames.size() < 2)
            return false;

        HashSet h = new HashSet();
        Iterator iter = lNames.iterator();
        while (iter.hasNext()) {
            String name = (String) iter.next();
            if (h.contains(name))
                return true;
            else
                h.add(name);
        }
        h.clear();
        return false;
    }
}
