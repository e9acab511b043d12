/*
 * Thin static wrappers around a MilAppConnection. Each one builds a named Request, sends it with
 * sendRequest, and reads the response Map's "status" entry plus one result entry. The two
 * normalize methods require status to equal "ok". The others treat any non-null status other than
 * "error" as success. On failure most wrappers return null, getEO returns the caller's default,
 * and getGenrecTask throws.
 */
package com.taltalix.erm;

import com.taltalix.connect.MilAppConnection;
import com.taltalix.connect.Request;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class ERMMilAppConnProto {

    public static String normalizeTitle(MilAppConnection conn, String sTitle) {
        String    sStandardizedTitle = null;
        com.taltalix.connect.Request req;

        req = new com.taltalix.connect.Request("fld_standardize");
        req.put("fld", "t" + sTitle);

        Map response = conn.sendRequest(req);

        // The status is read with toString, so these calls need a status entry in the response.
        // Any status other than "ok" leaves the result null.
        if (response.get("status").toString().equals("ok")) {
                   sStandardizedTitle = (String)response.get("text");
        }

        return sStandardizedTitle;
    }

    public static String normalizeISSN(MilAppConnection conn, String sISSN) {
        String    sStandardizedTitle = null;
        com.taltalix.connect.Request req;

        req = new com.taltalix.connect.Request("milerm_normalize_issn");

        req.put("issn_string", sISSN);
        Map response = conn.sendRequest(req);

        if (response.get("status").toString().equals("ok")) {
                   sStandardizedTitle = (String)response.get("return_issn");
        }

        return sStandardizedTitle;
    }

    public static Vector getResourceList(MilAppConnection conn, String accessProvider, String affiliation){
        com.taltalix.connect.Request req;
        Map parameters = new HashMap();
        Map data = null;
        Vector v = null;

        req = new com.taltalix.connect.Request("milerm_get_resources");
        req.put("access_provider", accessProvider);
           // A null or zero-length affiliation is not sent at all, so "" and null give the same
           // request.
           if (affiliation != null && affiliation.length() != 0) {
                  req.put("affiliation", affiliation);
           }

        data = conn.sendRequest(req);

        String sStatus = (String)data.get("status");

        // A missing status or "error" returns null. Any other status, for example "ok", returns
        // the "data" entry cast to Vector, which may itself be null.
        if (sStatus != null && !sStatus.equals("error")) {
            v = (Vector)data.get("data");
        } else
              return null;

        return v;
    }

    public static String getEO(MilAppConnection conn, String eoName, String eoType, String eoDefault){
        com.taltalix.connect.Request req;
        Map parameters = new HashMap();
        Map data = null;
        String sValue = null;

        req = new com.taltalix.connect.Request("get_eo");
        req.put("eo_name", eoName);
           req.put("eo_type", eoType);
           req.put("eo_default", eoDefault);

        data = conn.sendRequest(req);

        String sStatus = (String)data.get("status");

        // On error the caller's eoDefault comes back. On success the stored eo_value is returned
        // even if that entry is absent, giving null.
        if (sStatus != null && !sStatus.equals("error")) {
            sValue = (String)data.get("eo_value");
        } else
              return eoDefault;

        return sValue;
    }

    public static Vector getGenrecTask(MilAppConnection conn) throws Exception{
        com.taltalix.connect.Request req;
        req = new com.taltalix.connect.Request("milstd_genrec_getdata");

        // Both file names are fixed, so this always reads the same record set, and read_only keeps
        // the request from changing it.
        req.put("defx_file_name", "autostat");
        req.put("data_file_name", "autostat");
        req.put("read_only", "true");

        Map data = null;
        data = conn.sendRequest(req);
        String sStatus = (String)data.get("status");

        // Since compareTo must be exactly 0, only the status "ok" counts as success here, unlike
        // the "not error" test used elsewhere.
        if (sStatus != null && sStatus.compareTo("ok") == 0) {
            Vector v = (Vector)data.get("data_file");
            if(v != null){
                return v;
            } else {
                System.out.println("autostat genrec file has nothing in it");
                    return null;
            }
        } else {
            System.out.println("Error is " + (String)data.get("message"));
            // This is thrown for every non-ok status, including a missing one, after the server's
            // message is printed.
            throw new FileNotFoundException();
        }
    }

    public static Vector getCostPerResource(MilAppConnection conn, String resourceId,
                                                                                    int nYear, int nMonth,
                                                                                    ArrayList alTitle)
    {
        Map data = new HashMap();
        Vector v = null;

        com.taltalix.connect.Request req = new com.taltalix.connect.Request("milerm_get_cost_per_resource");
        req.put("resource_recid", resourceId);
        // Numbers are sent as plain decimal strings without padding, so year 2008 and month 3
        // become "2008" and "3".
        req.put("year", String.valueOf(nYear));
        req.put("month", String.valueOf(nMonth));
        // The list object itself is put into the request, not a string form of it.
        req.put("title_list", alTitle);

        data = conn.sendRequest(req);

        String sStatus = (String)data.get("status");

        if (sStatus != null && !sStatus.equals("error")) {
            v = (Vector)data.get("data");
        } else
            return null;

        return v;
    }


     /**For a given ISSN/Title strings, return the corresponding subject for the BIB record
   * @param MilAppConnection conn
   * @param String issn
   * @Param String title
   * @return a String that would represent the subject, or null if an error occurred.
   */
   public static String getSubject( MilAppConnection conn,  String issn,  String title )
   {
           String sSubject = null;

      com.taltalix.connect.Request req = new com.taltalix.connect.Request("milerm_get_bib_subject");
      req.put("issn", issn);
      req.put("title", title);

           Map data = conn.sendRequest(req);
           String sStatus = (String)data.get("status");

           if (sStatus != null && !sStatus.equals("error")) {
                  sSubject = (String)data.get("subject");
           } else
              return null;

           return sSubject;
   }
   
	public static String getAccessProviderName(MilAppConnection conn, String sAccessProviderCode ) {
		// The empty start value never reaches the caller: success overwrites it with the response
		// entry, and an error returns null.
		String sAccessProviderName = "";
		com.taltalix.connect.Request req = new com.taltalix.connect.Request( "get_access_provider_name" );
		req.put("access_provider", sAccessProviderCode);

		Map data = conn.sendRequest(req);
		String sStatus = (String)data.get("status");
		if (sStatus != null && !sStatus.equals("error")) {
			sAccessProviderName = (String)data.get("access_provider");
		} else {
			return null;
		}

		return sAccessProviderName;
	}
}
