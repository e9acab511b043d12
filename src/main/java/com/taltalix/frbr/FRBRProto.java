/*
 * Wraps each FRBR server query as a milproto request named for its operation, posts it over the
 * shared permanent connection and pulls one list out of the response map. Every method reads the
 * response's "status" field and returns the list only on "ok". Any other status yields null,
 * except that getWorks also returns the truncated list on the work-threshold status and reports
 * problems through the caller's error handler. The tree model calls getExpressions and
 * getManifests to fill nodes on demand, and the panel calls getWorks to fill the top level.
 */
package com.taltalix.frbr;

import com.taltalix.milproto;
import com.taltalix.milstring;
import com.taltalix.record.WorkRec;
import com.taltalix.text.RecordDocument;
import com.taltalix.util.ErrorHandler;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.text.BadLocationException;

public class FRBRProto
{

  /**
   * Statuses the server returns when a works search passes the bib or work limits sent in the
   * request; getWorks compares the response status against them.
   */
  private static String MAX_BIBS = "BIB_THRESHOLD_EXCEEDED";
  private static String MAX_WORKS = "WORK_THRESHOLD_EXCEEDED";

  public static List getWorks(String sSearchString,
			      int nMaxBibs,
			      int nMaxWorks,
			      int nMinManifest,
			      ErrorHandler errorHandler)
  {
    List lWorks = null;
    milproto.Request req = new milproto.Request("frbr_get_works");
    req.put("range", sSearchString);
    req.put("max_bibs", nMaxBibs);
    req.put("max_works", nMaxWorks);
    req.put("min_manifest", nMinManifest);

    Map response = milproto.getPermanentConnection().sendPost(req);
    String status = (String) response.get("status");
    if (status.equals("ok")) {
      lWorks = (List) response.get("works");

    } else if (errorHandler != null) {
      // Non-ok statuses are only interpreted when a handler is given, so with a null handler every
      // non-ok status, the truncation one included, returns null. Here too many bibliographic
      // records matched, so no list is returned and the user is told to narrow the search.
      if (status.equals(MAX_BIBS)) {
        errorHandler.publish(milstring.getInstance()
                             .getString("Bibliographic threshold exceeded.  Try refining search."));

      } else if (status.equals(MAX_WORKS)) {
        // The server still sends works with this status, so the partial list is returned along
        // with the warning.
        lWorks = (List) response.get("works");
        errorHandler.publish(milstring.getInstance()
                             .getString("Maximum works exceeded.  List is truncated."));

      } else {
        errorHandler.publish(status + "Unknown error.");
      }
    }

    return lWorks;
  }

  public static List getExpressions(String sWork)
  {
    List lExpressions = null;
    milproto.Request req = new milproto.Request("frbr_get_expressions");
    req.put("work", sWork);

    Map response = milproto.getPermanentConnection().sendPost(req);
    String status = (String) response.get("status");
    if (status.equals("ok")) {
      lExpressions = (List) response.get("expressions");
    }

    return lExpressions;
  }

  public static List getManifests(String sWork, String sExpression)
  {
    List lManifests = null;
    milproto.Request req = new milproto.Request("frbr_get_manifests");
    req.put("work", sWork);
    req.put("expression", sExpression);

    Map response = milproto.getPermanentConnection().sendPost(req);
    String status = (String) response.get("status");
    if (status.equals("ok")) {
      lManifests = (List) response.get("manifests");
    }

    return lManifests;
  }

  public static List createFRBRKey(WorkRec ww)
  {
    List lFRBRKeys = null;
    milproto.Request req = new milproto.Request("frbr_create_keys");
    RecordDocument doc = ww.getDocument();

    // The record ID and the document's fields, written into a Vector by doc.write, form the
    // request body; a BadLocationException is ignored and the request is still sent with the list
    // as it stands.
    req.put("recnum", doc.getRecordID().toString());
    List data = new Vector();
    try {
      doc.write(data);
    } catch (BadLocationException e) { }

    req.put("milrec_fldlist", data);

    Map response = milproto.getPermanentConnection().sendPost(req);
    String status = (String) response.get("status");
    if (status.equals("ok")) {
      lFRBRKeys = (List) response.get("fields");
    }

    return lFRBRKeys;
  }

  public static List getFRBRKeyMaps()
  {
    List lFRBRMaps = null;
    milproto.Request req = new milproto.Request("frbr_key_maps");

    Map response = milproto.getPermanentConnection().sendPost(req);
    String status = (String) response.get("status");
    if (status.equals("ok")) {
      lFRBRMaps = (List) response.get("maps");
    }

    return lFRBRMaps;
  }
}
