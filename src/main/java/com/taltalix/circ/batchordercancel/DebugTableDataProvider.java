/*
 * Builds the rows of a batch-cancel order table from a review file, a server session and record
 * citations. initDataRetrieval must run first. It reads the order ids the session lists, loads the
 * review file's entries, requests citations for their record keys and keeps an iterator over them.
 * Each getNextOrder call then consumes one citation, checks it against the entry at the given
 * index, reads that order record and returns an Order. Callers should pass indexes in step with
 * the iteration, from 0 up to the count initDataRetrieval returned. A SESSION_ERROR count means
 * the session could not be read, and getSessionErrorMessage gives the reason.
 */
package com.taltalix.circ.batchordercancel;

import com.taltalix.bool.BoolEntry;
import com.taltalix.bool.BoolManager;
import com.taltalix.bool.boolmanagerPanel;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.connect.money;
import com.taltalix.core.PopModel;
import com.taltalix.fixcodes;
import com.taltalix.iiilog;
import com.taltalix.millennium_ws_client.BeanLoader;
import com.taltalix.milproto;
import com.taltalix.payfile;
import com.taltalix.record.OrderRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record2.RecordKey;
import com.taltalix.recordprofile.Citation;
import com.taltalix.recordprofile.CitationResponse;
import com.taltalix.recordprofile.Field;
import com.taltalix.recordprofile.ProfileUtil;
import com.taltalix.text.DateFormatter;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.RecordConstants;
import com.taltalix.util.Lists;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.text.Segment;

import org.apache.log4j.Logger;

class DebugTableDataProvider {
    private static final Logger logger = Logger.getLogger(DebugTableDataProvider.class);
    /**
     * Order ids in the "o"-prefixed form built by getSession. The field is null until
     * initDataRetrieval runs, and null again whenever the session request fails.
     */
    private Set<String> almostCancelled;
    /**
     * Review-file entries, in the same order in which their record keys were sent for citations;
     * getNextOrder indexes into this list with its currOrderIndex argument.
     */
    private List<BoolEntry> entries;
    /**
     * Shared cursor over the citation response. Each getNextOrder call advances it by one element
     * while any remain, whether or not that call produces an Order.
     */
    private Iterator<Citation> citationIterator;
    /**
     * Written by checkStatus on every session check. It starts as a generic placeholder and
     * becomes a specific reason when the response is null, has no status, or reports an error that
     * carries a message.
     */
    private String sessionErrorMessage;
    /**
     * Returned by initDataRetrieval in place of a count. A negative value cannot be mistaken for a
     * list size.
     */
    final static int SESSION_ERROR = -1;

    /**
     * Returns the number of citation entries, which is how many getNextOrder calls can find a
     * citation. When getSession returns null it returns SESSION_ERROR and sets neither entries nor
     * citationIterator.
     */
    int initDataRetrieval(int reviewFileId) {
        almostCancelled = getSession(payfile.CLAIM_CANCEL_SUFFIX);
        if (almostCancelled != null) {
            entries = DebugTableDataProvider.getBoolEntries(reviewFileId);
            // Keys are collected in entry order so that getNextOrder can pair citations with
            // entries by position.
            List<RecordKey> recordKeys = Lists.newArrayList();
            for (BoolEntry entry : entries) {
                recordKeys.add(entry.getRecordKey());
            }
            final CitationResponse citationResponse = boolmanagerPanel
                    .getRecordProfileManager().getCitations(recordKeys,
                            ProfileUtil.getProfileMap("+=sierra:b=bool:i=bool:c=bool:v=bool:o=bool:a=bool"));
            // The iterator and the returned size come from the same entries list, so the count
            // matches the number of next() calls that will succeed.
            citationIterator = citationResponse.getEntries().iterator();
            return citationResponse.getEntries().size();
        } else {
            return SESSION_ERROR;
        }
    }

    String getSessionErrorMessage() {
        return sessionErrorMessage;
    }

    /**
     * A null return covers three cases: the citations are used up, the citation's key differs from
     * the entry's key, or the order record could not be opened. currOrderIndex must be below
     * entries.size(), or entries.get throws.
     */
    Order getNextOrder(int currOrderIndex) {
        Order currentOrder = null;
        // next data row
        final BoolEntry owningEntry = entries.get(currOrderIndex);
        if (citationIterator.hasNext()) {
            final Citation citation = citationIterator.next();
            // do the record keys match?
            final boolean sameRecordKey = owningEntry.getRecordKey()
                    .equals(citation.getRecordKey());
            // On a mismatch the citation is still consumed, so the next call compares the
            // following citation with whatever index it is given.
            if (sameRecordKey) {
                logger.debug("rec key rec num="
                        + owningEntry.getRecordKey().getRecordNumber());
                // The id is built from the entry's record number with type ORDER. Its toString
                // form is the value looked up in almostCancelled further down.
                final RecordID orderRecId = new RecordID(RecordType.ORDER,
                        owningEntry.getRecordKey().getRecordNumber());
                logger.debug("rec id=" + orderRecId.toString());
                final OrderRecord orec = (OrderRecord) RecordManager.Utils
                        .openRecord(DebugTableDataProvider.logger, orderRecId,
                                RecordOp.READ);
                if (orec != null) {
                    // The finally block closes orec even when load or any of the field parsing
                    // below throws.
                    try {
                    logger.debug("-------------------------------------------------------------");
                    orec.load();
                    // VendorCode
                    logger.debug("Vendor: ");
                    final String sVendorCode = FieldUtils.getContent(orec, "22");
                    if (sVendorCode != null) {
                        logger.debug("code: " + sVendorCode);
                    }
                    // fund
                    String sFund = "";
                    // A single-fund order uses the fund field's text. A multi-fund order joins its
                    // fund codes with commas, so codes a, b and c give "a,b,c", and a null list
                    // gives the marker "<empty multi>".
                    if (!orec.hasMultiFund()) {
                        sFund = orec.getFundField().getContent();
                    } else {
                        // MULTI-FUND
                        final List<String> fundList = orec.getFundCodeList();
                        if (fundList != null) {
                            boolean firstItem = true;
                            for (String fund : fundList) {
                                if (!firstItem) {
                                    sFund += ",";
                                }
                                sFund += fund;
                                firstItem = false;
                            }
                        } else {
                            sFund = "<empty multi>";
                        }
                    } // MULTI-FUND
                    // Only the single-fund branch can leave sFund null here, because the
                    // multi-fund branch starts from an empty string.
                    if (sFund == null) {
                        sFund = "";
                    }
                    logger.debug("fund: " + sFund);
                    // copies
                    String sCopies = FieldUtils.getContent(orec, "05");
                    int copies = 0;
                    if (sCopies == null) {
                        // make non-null
                        sCopies = "";
                    }
                    logger.debug("Copies: " + sCopies);
                    // A blank or non-numeric value is logged and copies stays 0. For example, ""
                    // throws NumberFormatException, and Order then shows "0" copies.
                    try {
                        copies = Integer.valueOf(sCopies);
                    } catch (NumberFormatException nfe) {
                        logger.error("failed Integer.valueOf for copies count: ["
                                + sCopies + "]");
                    }
                    // volume
                    String sVolumes = FieldUtils.getContent(orec, "106");
                    if (sVolumes == null) {
                        sVolumes = "";
                    }
                    logger.debug("sVolumes: " + sVolumes);
                    // status
                    String sStatus = FieldUtils.getContent(orec, "20");
                    if (sStatus == null) {
                        // make non-null
                        sStatus = "";
                    }
                    logger.debug("sStatus: " + sStatus);

                    // This lookup only feeds the debug log; the raw code is what goes into the
                    // Order, and Order.getStatus turns it into a description later.
                    final PopModel model = fixcodes.getInstance().getModel("20");
                    if (model.getEntry(sStatus) == null) {
                        logger.debug("MODEL LOOKUP failed for [" + sStatus + "]");
                    } else {
                        logger.debug("STATUS: "
                                + model.getEntry(sStatus).getDescription());
                    }
                    // price - estimated
                    final String sEprice = FieldUtils.getContent(orec, "10");
                    // The price defaults to zero money. The typed value is read from the fixed
                    // field only when the text is non-empty, while the raw text, which may be
                    // null, is also passed to Order.
                    money mm = new money(0L);
                    if ((sEprice != null) && (sEprice.length() > 0)) {
                        mm = (money) FieldUtils.getData(FieldUtils.getFixField(
                                orec, FieldSpecFactory.getFix("10")));
                        logger.debug("eprice=" + mm);
                    }
                    // order type
                    String sOrderType = FieldUtils.getContent(orec, "15");
                    if (sOrderType == null) {
                        sOrderType = "";
                    }
                    logger.debug("sOrderType: " + sOrderType);
                    // The description is only logged here; the Order constructor repeats this
                    // lookup to store the description.
                    final PopModel model2 = fixcodes.getInstance().getModel("15");
                    if (model2 != null) {
                        logger.debug("OrderType:: " + model2.getEntry(sOrderType));
                    }
                    // order date
                    final String sOrderDate = FieldUtils.getContent(orec, "13");
                    final FieldSelector.FixFieldSelector selector = FieldSelector
                            .getFixField("13");
                    final FixField fld = selector.getFixField(orec);
                    final DateFormatter fmt = (DateFormatter) RecordConstants
                            .getFormatter(fld);
                    // If parsing fails, the formatter returns null, or any exception is thrown
                    // (including one caused by a null sOrderDate), the date stays at the epoch,
                    // new Date(0L).
                    Date orderDate = new Date(0L);
                    try {
                        final Calendar calOrderDate = fmt.getCalendar(new Segment(
                                sOrderDate.toCharArray(), 0, sOrderDate.length()));
                        if (calOrderDate != null) {
                            orderDate = calOrderDate.getTime();
                        }
                    } catch (Exception e) {
                    }
                    // retrieve the title for this bibrec
                    final Collection<Field> linkedFields = ProfileUtil
                            .getLinkedFields(citation, null);
                    final Map<String, String> hLinkedFields = ProfileUtil
                            .fieldsToMap(linkedFields);
                    String title = hLinkedFields.get("title");
                    if (title == null) {
                        title = "";
                    }
                    // The row is marked when the session listed this order id. For example, record
                    // number 123 matches the session entry "o123".
                    final boolean isAlmostCancelled = almostCancelled
                            .contains(orderRecId.toString());
                    currentOrder = new Order(orderRecId.getSimpleName(), title,
                            orderDate, sOrderType, sVendorCode, sFund, sEprice,
                            mm, copies, sVolumes, sStatus, isAlmostCancelled);
                    } finally {
                        orec.close();
                    }
                }
            } else {
                logger.debug("sameRecordKey failure");
            }
        }
        return currentOrder;
    }

    /**
     * Gets the review file's entries from the bean-loaded manager with the fixed bounds 0 and
     * 9999, and returns them as a List so they can be read by index.
     */
    private static List<BoolEntry> getBoolEntries(int reviewFileId) {
        final BoolManager boolManager = BeanLoader.getBoolManager();
        final Collection<BoolEntry> entries = boolManager.getEntries(reviewFileId,
                0, 9999);
        return Lists.ensureList(entries);
    }

    /**
     * Reads the named session's rows and returns the order ids they hold, or null when checkStatus
     * rejects the response. The quit request is sent right after the read and before the status
     * check, so the session is released whether or not the read succeeded.
     */
    private Set<String> getSession(String sSessionID) {
        milproto.Request req = new milproto.Request("getsession");
        req.put("session", sSessionID);
        req.putAcctunit();

        Map<String, Object> response = milproto.getPermanentConnection().sendPost(req);
        // release the session on the server
        final milproto.Request reqToClose = new milproto.Request("quitfromsummary");
        reqToClose.putAcctunit();
        reqToClose.put("session", sSessionID);
        milproto.getPermanentConnection().sendPost(reqToClose);

        Set<String> result = null;
        if (checkStatus(response)) {
            result = new HashSet<String>();
            // for each returned row add the order record number onto result
            for (Map.Entry<String, Object> me : response.entrySet()) {
                // Keys such as "row1" and "row2" carry row vectors. The key "rows" also starts
                // with "row", so the case-insensitive check is needed to skip it.
                if (!me.getKey().equalsIgnoreCase("rows")
                        && me.getKey().startsWith("row")) {
                    final Vector vRows = (Vector) me.getValue();
                    // A row contributes only when its element at index 6 is non-empty. Duplicates
                    // collapse in the set, so two rows holding 123 yield a single "o123".
                    final String rec = (String) vRows.elementAt(6);
                    if ((rec != null) && (rec.length() > 0)) {
                        // prepend with "o" to match format of 'recordNumber' in Entry
                        // (Bool)
                        result.add("o" + rec);
                    }
                }
            }
            // The helper receives the set only on a successful response.
            TableDataProviderHelper.load(result);
        }
        return result;
    }

    /**
     * Returns true whenever the map is non-null and its status is present and not "error". Any
     * other status, such as "ok" or an unknown word, counts as success.
     */
    private boolean checkStatus(Map map) {
        sessionErrorMessage = "[undefined error]";
        
        if (map == null) {
            sessionErrorMessage = "return from milpayprotocol.checkStatus() is null";
            iiilog.sysprint(sessionErrorMessage);
            return false;
        }
        
        String sStatus = (String) map.get("status");
        if(sStatus == null){
            sessionErrorMessage = "status from milpayprotocol.checkStatus() is null";
            iiilog.sysprint(sessionErrorMessage);
            return false;           
        }
            
        if (sStatus.equals("error")) {
            String sMessage = (String) map.get("message");
            // An error with no message keeps the placeholder text and skips the log line.
            if(sMessage == null)
                return false;

            sessionErrorMessage = sMessage;
            String sTarget = (String) map.get("target");
            iiilog.sysprint("Got an error status from " + sTarget
                    + " with an message of " + sMessage);
            return false;
        }
        return true;
    }
}
