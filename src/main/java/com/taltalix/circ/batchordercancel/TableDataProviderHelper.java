/*
 * Collects order record ids from the claim-print entries on the server into a caller-supplied set,
 * using one shared permanent connection. load opens a session and reads entries through loadItems
 * only if the server answers "ok". It then sends the quit request with the same mode whether or
 * not that happened.
 */
package com.taltalix.circ.batchordercancel;

import com.taltalix.milproto;
import com.taltalix.printclaimtablemodel;
import com.taltalix.util.iiitok;

import java.util.List;
import java.util.Map;
import java.util.Set;

class TableDataProviderHelper {

    private static milproto m_Milproto = milproto.getPermanentConnection();

    static void load(Set<String> result) {

        milproto.Request req = new milproto.Request("milstd_claimpr_init");
        req.put("mode", printclaimtablemodel.modeToStr(1));
        Map response = m_Milproto.sendPost(req);
        String sStatus = (String) response.get("status");
        if ("ok".compareTo(sStatus) == 0) {
            loadItems(result);
        }
        // Sent even when init did not answer "ok".
        req = new milproto.Request("milstd_claimpr_quit");
        req.put("mode", printclaimtablemodel.modeToStr(1));
        m_Milproto.sendGet(req);

    }
    private static void loadItems(Set<String> result) {
        milproto.Request req = new milproto.Request("milstd_claimpr_getentries");
        req.put("vendors","");
        req.put("locations","");
        req.put("code2",String.valueOf(printclaimtablemodel.PRINT_FORMAT));
        req.put("start_index", String.valueOf(0));
        // Only entries from index 0 up to ENTRIES are requested; any further entries on the server
        // are not read.
        req.put("end_index", String.valueOf(printclaimtablemodel.ENTRIES));
        Map response = m_Milproto.sendPost(req);
        String sStatus = (String) response.get("status");
        if ("ok".compareTo(sStatus) == 0) {
            List entries = (List) response.get("entries");
            if (entries != null) {
                for (int i=0;i<entries.size();i++)
                {
                    iiitok tokens = new iiitok((String)entries.get(i),"|");
                    // Entries are split on "|"; the id is the token that nthToken(6) returns, and
                    // entries where it is null are skipped.
                    String orderRecId = tokens.nthToken(6);
                    // The last character is cut off, so a token such as o1000012 is stored as
                    // o100001; being a set, result keeps each id once.
                    if (orderRecId!=null) {
                        // drop the trailing check digit
                        result.add(orderRecId.substring(0,orderRecId.length()-1));
                    }
                }
            }
        }
    }

}
