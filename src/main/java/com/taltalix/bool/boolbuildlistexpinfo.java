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
 * Loads, saves and deletes saved list expressions through milproto requests. Every reply must
 * carry "status" equal to "ok"; any other status, or no reply at all, counts as failure.
 */
public class boolbuildlistexpinfo {
    /**
     * Shared by all instances. The first constructor call creates it, and later instances reuse
     * it.
     */
    private static milproto mMilproto = null;
    private List m_lInfo;
    private List m_ListOfNames;
    private Hashtable m_ListHashtable;

    public boolbuildlistexpinfo() {
        this(false);
    }

    /**
     * With callGetTenList, all saved infos and their names are fetched up front for getTenListExp.
     * If that fetch fails, both lists stay null and getTenListExp returns null. Without the flag,
     * m_ListHashtable is never created.
     */
    public boolbuildlistexpinfo(boolean callGetTenList) {
        // get a milproto instance
        if (mMilproto == null)
            mMilproto = new milproto(1);

        if (callGetTenList) {
            m_ListHashtable = new Hashtable();
            m_lInfo = getListExpInfoList();
            if (m_lInfo == null)
                return;
            m_ListOfNames = getNames(m_lInfo);
        }
    }

    // return a list of boollistexpinfo names from a list of listexpinfo
    public List getNames(List lInfos) {
        List lNames = new ArrayList();
        Iterator iter = lInfos.iterator();
        while (iter.hasNext()) {
            lNames.add(((boollistexpinfo) iter.next()).getName());
        }
        return lNames;
    }

    /**
     * Returns the count held under "cnt", or -1 when the request fails. A count that is missing or
     * not numeric throws NumberFormatException.
     */
    public int getNumberOfListExpInFile() {
        int numberOfList = -1;

        // setup call parameters
        Request req = new Request("boollistexpinit");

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

    // returns the list of the boollistexpinfos
    public List getListInfos() {
        return m_lInfo;
    }

    // gets a list of the boollistexpinfo of some saved listexp from the
    // mad server
    public List getListExpInfoList() {
        // Returns null if the count request fails, if the listing request fails, or if the names
        // contain a duplicate. Returns an empty list when the count is 0, without sending a
        // listing request.
        List lLists = new ArrayList();
        int start = 1;
        int stop = -1;

        stop = getNumberOfListExpInFile();
        if (stop == -1)
            return null;
        if (stop == 0)
            return lLists;
        // construct the request
        Request req = new Request("boollistexp_list");
        // Asks for positions 1 through the reported count, e.g. start "1" and stop "7" when seven
        // are saved.
        req.put("start", String.valueOf(start));
        req.put("stop", String.valueOf(stop));

        Map response = mMilproto.sendGet(req);
        String statusQ =
                (response != null) ? (String) response.get("status") : null;
        // Check if it was successful
        if (statusQ == null || statusQ.compareTo("ok") != 0) {
            return null;
        }

        List lNames = (List) response.get("ListExp Names");
        List lTemplates = (List) response.get("isTemplate");
        List lListCriteria = (List) response.get("ListExp Criteria");
        if (duplicateNames(lNames))
            return null;

        // Names, template flags and criteria are read at the same index, so entry i of each list
        // describes the same saved listexp.
        for (int i = 0; i < lNames.size(); i++) {
            // no criteria returned
            if (lListCriteria == null || lListCriteria.get(i) == null) {
                // An entry is a template only when its flag is exactly "1". A missing isTemplate
                // list means no entry is a template.
                lLists.add(
                        new boollistexpinfo((String) lNames.get(i), lTemplates != null &&
                                lTemplates.get(i).equals("1")));
            } else {
                // create and add a boollistexpinfo
                boollistexp boolList = new boollistexp();
                // When criteria are present, a newly constructed boollistexp is attached. The
                // criteria value itself is not read here.
                lLists.add(
                        new boollistexpinfo((String) lNames.get(i), boolList, lTemplates != null &&
                                lTemplates.get(i).equals("1")));
            }
        }

        return lLists;
    }

    // gets a list of the names of all saved listexps from the mad server
    public Vector getListExpNameList() {
        // Follows the same count-then-list steps as getListExpInfoList but keeps only the names.
        // The reply must hold a Vector under "ListExp Names".
        Vector listListNames = new Vector();
        int start = 1;
        int stop = -1;

        stop = getNumberOfListExpInFile();
        if (stop == -1)
            return null;
        if (stop == 0)
            return listListNames;
        // construct the request
        Request req = new Request("boollistexp_list");
        req.put("start", String.valueOf(start));
        req.put("stop", String.valueOf(stop));

        Map response = mMilproto.sendGet(req);
        String statusQ =
                (response != null) ? (String) response.get("status") : null;
        // Check if it was successful
        if (statusQ == null || statusQ.compareTo("ok") != 0) {
            return null;
        }
        listListNames.addAll((Vector) response.get("ListExp Names"));
        if (duplicateNames(listListNames))
            return null;
        return listListNames;
    }

    /**
     * Returns the server's limit from "max", or -1 when the request fails.
     */
    public int getMaxListExpInFile() {
        int maxListCount = -1;

        // setup call parameters
        Request req = new Request("boolmaxlistexp");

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

    // Overwrite an existing listexp, else add a new listexp to the list of
    // saved listexps
    // return true if successful, false otherwise
    public boolean saveListExpToFile(String listName,
            boollistexpinfo listInfo) {
        System.out.println("--->saving... listexp name is:::" + listName +
                ":::");

        // A null name or info fails before any request is sent.
        if (listName == null || listInfo == null)
            return false;

        Request req = new Request("boollistexp_set_list");

        // add the name to the request
        req.put("name", listName);
        req.put("template", listInfo.isTemplate());
        // convert the ListExptree and add it to the request
        boollistexp.convertBoolListExpToServer(req, listInfo.getListExp());
        Map response = mMilproto.sendPost(req);
        // get the "status" key
        String status =
                (response != null) ? (String) response.get("status") : null;
        if (status == null || !status.equals("ok"))
            return false;

        return true;
    }

    // deletes the named ListExptree
    public boolean deleteListExpInFile(String name) {
        Request req = new Request("booldeletelistexp");
        req.put("name", name);
        Map response = mMilproto.sendPost(req);
        String status =
                (response != null) ? (String) response.get("status") : null;

        if (status == null || status.compareTo("ok") != 0)
            return false;
        return true;
    }

    // dispose our Hashtable of ListExptree objects
    public void clearHashtable() {
        if (m_ListHashtable != null && !m_ListHashtable.isEmpty()) {
            System.out.println(
                    "---------!!!!!!!!!!  in boolbuildlistexpinfo, clearHashtable");
            m_ListHashtable.clear();
        }
        m_ListHashtable = null;
    }

    // fills the hashtable with 10 ListExptree objects.
    // return the hashtable or null
    public Hashtable getTenListExp() throws emptyqueryexception {
        // only try to fill a non empty hashtable
        if (m_ListOfNames == null || m_ListOfNames.isEmpty())
            return null;
        // Handles at most 10 names per call, always taking the front of m_ListOfNames. Each
        // handled name is removed, so the next call continues with the names after it. A failed
        // request returns null and leaves the current name in the list.
        for (int i = 0; i < 10; i++) {
            Iterator iter = m_ListOfNames.iterator();
            if (iter.hasNext()) {
                String name = (String) iter.next();
                System.out.println("getting listexp:::" + name + ":");
                // setup call parameters
                Request req = new Request("boollistexp_get_list");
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
                boollistexp bl = boollistexp.populateBoolListExpWithServerResponse(response,
                        new boollistexp());
                // An expression that cannot be built is still recorded, without contents, and its
                // name is removed before the exception is thrown, so the next call moves past it.
                if (bl == null) {
                    m_ListHashtable.put(name, new boollistexpinfo(name,
                            bTemplate));
                    m_ListOfNames.remove(name);
                    throw new emptyqueryexception(name);
                }
                boollistexpinfo boolListInfo =
                        new boollistexpinfo(name, bl, bTemplate);
                m_ListHashtable.put(name, boolListInfo);
                // remove the current listname from our list
                m_ListOfNames.remove(name);
            }
        }
        return m_ListHashtable;
    }

    // returns true if any duplicate names are found
    private boolean duplicateNames(List lNames) {
        // A null list, or one with fewer than two names, cannot hold a duplicate. Names are
        // compared with equals, so names that differ only in case count as distinct.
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
