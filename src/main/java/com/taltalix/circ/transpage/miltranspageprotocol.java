/*
 * Wraps each transfer-paging server command in a static method that builds a milproto.Request
 * named for the command, adds any parameters, posts it over one shared connection and returns the
 * reply cast to a Hashtable. The table model calls queryPagedItems to load a page of rows and
 * transferPagedItems to send rows for transfer, treating a "status" value of "ok" in the reply as
 * success.
 */
package com.taltalix.circ.transpage;

import com.taltalix.milproto;

import java.util.Hashtable;
import java.util.Vector;

/************************************************************************/
// Provides milproto methods for the transpage screen
/************************************************************************/
public class miltranspageprotocol {

  public static String MILCIRC = "/MILCIRC";
  public static String TARGET = "target=";


  /**
   * Obtained once when the class loads and shared by every request in this class.
   */
  public static milproto m_Milproto = milproto.getPermanentConnection();

  private static final String TRANSPAGE_INIT = "miltranspage_init";
  private static final String VIEW_PAGED_ITEMS = "view_paged_items";
  private static final String QUERY_PAGED_ITEMS = "query_paged_items";
  private static final String VIEW_TRANS_ITEMS_LOG = "view_trans_items_log";
  private static final String QUERY_TRANS_ITEMS_LOG = "query_trans_items_log";
  private static final String CLEAR_TRANS_ITEMS_LOG = "clear_trans_items_log";

  private static final String SORT_RESULTS = "sort_results";
  private static final String TRANSFER_PAGED_ITEMS = "transfer_paged_items";
  private static final String TRANSPAGE_LOG_CLEANUP = "miltranspage_log_cleanup";
  private static final String TRANSPAGE_CLEANUP = "miltranspage_cleanup";
  private static final String TRANSPAGE_CLOSE = "miltranspage_close";

  private static final String LOCATION = "sLocation";
  private static final String INDEXES = "nIndexes";
  private static final String START = "nStart";
  private static final String END = "nEnd";
  private static final String SORT_FIELDS = "sSortFields";
  private static final String ASCENDING = "bAscending";


  public miltranspageprotocol() {
  }


  public static Hashtable doTransPageInit() {
    milproto.Request req = new milproto.Request(TRANSPAGE_INIT);
    return (Hashtable) m_Milproto.sendPost(req);
  }


  /*****************************************************************
   * viewPagedItems
   * requests the items that are paged for the location passed in.
   *****************************************************************/
  public static Hashtable viewPagedItems(String sLocation) {
    milproto.Request req = new milproto.Request(VIEW_PAGED_ITEMS);
    // The location is the only parameter sent with this command.
    req.put(LOCATION, sLocation);
    return (Hashtable) m_Milproto.sendPost(req);
  }


  public static Hashtable queryPagedItems(int nStart, int nEnd) {
    milproto.Request req = new milproto.Request(QUERY_PAGED_ITEMS);
    // Row bounds are sent as decimal strings; fillPage passes a start row and an end row already
    // clamped to the row count.
    req.put(START, String.valueOf(nStart));
    req.put(END, String.valueOf(nEnd));
    return (Hashtable) m_Milproto.sendPost(req);
  }

  public static Hashtable viewTransItemsLog() {
    milproto.Request req = new milproto.Request(VIEW_TRANS_ITEMS_LOG);
    return (Hashtable) m_Milproto.sendPost(req);
  }

  public static Hashtable queryTransItemsLog(int nStart, int nEnd) {
    milproto.Request req = new milproto.Request(QUERY_TRANS_ITEMS_LOG);
    req.put(START, String.valueOf(nStart));
    req.put(END, String.valueOf(nEnd));
    return (Hashtable) m_Milproto.sendPost(req);
  }


  public static Hashtable transferPagedItems(Vector indexVector){
    milproto.Request req = new milproto.Request(TRANSFER_PAGED_ITEMS);
    // The Vector of Integer row indexes is put into the request without conversion.
    req.put(INDEXES, indexVector);
    return (Hashtable) m_Milproto.sendPost(req);
  }

  public static Hashtable doClearTransItemsLog() {
    milproto.Request req = new milproto.Request(CLEAR_TRANS_ITEMS_LOG);
    return (Hashtable) m_Milproto.sendPost(req);
  }


  public static Hashtable doTransPageLogCleanup() {
    milproto.Request req = new milproto.Request(TRANSPAGE_LOG_CLEANUP);
    return (Hashtable) m_Milproto.sendPost(req);
  }

  /**
   * tranferredItemsIndex holds row indexes, of the kind getTranferredItemsIndex collects from
   * loaded rows whose status is Transferred.
   */
  public static Hashtable doTransPageCleanup(Vector tranferredItemsIndex) {
    milproto.Request req = new milproto.Request(TRANSPAGE_CLEANUP);
    req.put(INDEXES, tranferredItemsIndex);
    return (Hashtable) m_Milproto.sendPost(req);
  }

  public static Hashtable doTransPageClose() {
    milproto.Request req = new milproto.Request(TRANSPAGE_CLOSE);
    return (Hashtable) m_Milproto.sendPost(req);
  }


}
