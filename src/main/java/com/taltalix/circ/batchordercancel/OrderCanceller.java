/*
 * Cancels single order records during a batch cancel, by one of two server paths that the strategy
 * selects. cancelOrder parses the record number and dispatches. The print path asks the server
 * whether the order may be cancelled and then writes a print file. The vendor-notification path
 * needs a payfile suffix and a reason and date, asks the server to cancel, and may auto-post. Both
 * paths open the record for writing and require it to be locked after loading. On success they
 * offer to suppress the parent bibliographic record when its only link is this order, following
 * the cancel_suppress_fld setting.
 */
package com.taltalix.circ.batchordercancel;

import com.taltalix.EOFactory;
import com.taltalix.acq.invoice.milpaypost;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.Record;
import com.taltalix.common.record.RecordBusyState;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.milmsgbox;
import com.taltalix.milpayprotocol;
import com.taltalix.milproto;
import com.taltalix.milstdprotocol;
import com.taltalix.milstring;
import com.taltalix.payfile;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.resources.MessageKey;
import com.taltalix.text.FieldUtils;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

class OrderCanceller {

	private static final milstring m_String=milstring.getInstance();
	
    private static final Logger logger = Logger.getLogger(OrderCanceller.class);
	// cached value of the "cancel_suppress_fld" EO: field number and suppress value
	private static String[] suppressFieldEOValues = null;


    private OrderCanceller(){
    }

    /**
     * Each path starts from FAILURE, so any server answer it does not recognise ends as FAILURE.
     */
    public enum OrderCancellationStatus {
        UNDEFINED_STATUS, FAILURE, SUCCESS, BUSY, ALREADY_CANCELLED, CANNOTCLAIM,
        /**
         * Returned by {@link OrderCanceller#cancelOrder} when no reason and date
         * were chosen for the {@link OrderCancellerStrategy#WITHOUT_PRINT} strategy.
         */
        SKIP
    }
    
    public enum OrderCancellerStrategy {
        WITHOUT_PRINT, WITH_PRINT
    }
    
    
    /**
     * Cancels the order with the given record number, either by writing a print file
     * or by cancelling upon vendor notification.
     *
     * @param cancellerParameters strategy, reason and date of the cancellation
     * @param sRecID order record number
     * @param parentForDialogs parent component for dialog
     * @param orderBibTitle title shown when choosing an individual reason and date
     *
     * @return the cancellation status
     */
	static OrderCancellationStatus cancelOrder(final BatchCancelDialogs.CancellerParameters cancellerParameters
    		, String sRecID, Component parentForDialogs, String orderBibTitle){
       
        // FAILURE is also the result when the id cannot be parsed, or when the vendor path gets no
        // payfile suffix; in both cases the record is never opened.
        OrderCancellationStatus result = OrderCancellationStatus.FAILURE;
        
        RecordID recID = null;
        try{
            // Any exception thrown while parsing leaves recID null.
            recID = RecordID.Utils.createID(null, sRecID, true, false);
        } catch (Exception e) {/*nothing*/}
        
        if(recID != null) {
            if (cancellerParameters.strategy == OrderCancellerStrategy.WITH_PRINT){
                result = doCancelWithPrint(recID, parentForDialogs);
            } else {
                payfile claimPayfile = new payfile();
                String payfileSuffix = claimPayfile.getClaimCancelPayfileSuffix(parentForDialogs);
                if(payfileSuffix != null){
                	// In individual mode the choice overwrites the reasonAndDate of the shared
                	// parameters object, so that object keeps the last item's choice. A null
                	// choice becomes SKIP.
                	if (cancellerParameters.parametersType == BatchCancelDialogs.CancellerParametersType.USE_INDIVIDUAL_REASON_AND_DATE){
                		cancellerParameters.reasonAndDate = BatchCancelDialogs.chooseReasonAndDateForItem(parentForDialogs, orderBibTitle, recID.getSimpleName());
                	}
                    if(cancellerParameters.reasonAndDate == null){
                        result = OrderCancellationStatus.SKIP;
                    }else{
                        result = doCancelUponVendorNotification(recID, cancellerParameters
                        		, parentForDialogs, payfileSuffix);
                    }
                }
            }
        }
        return result;
    }
    
    // edit authorization is not checked; always granted
    private static boolean getEditAuthorization(Record rec, Component parentForDialogs){
        return true;
    }
    
    /**
     * Returns BUSY when the record is not locked after loading, and ALREADY_CANCELLED when the
     * error message is exactly the already-cancelled text. Any other error, or an unrecognised
     * status, gives FAILURE, and "ok" gives SUCCESS. The finally block closes the record on every
     * return.
     */
    private static  OrderCancellationStatus doCancelUponVendorNotification(RecordID recID
    		, BatchCancelDialogs.CancellerParameters cancellerParameters, Component parentForDialogs, String sessionSuffix){
        
        OrderCancellationStatus result = OrderCancellationStatus.FAILURE; 
        
        WorkRec rec = (WorkRec)RecordManager.Utils.openRecord(parentForDialogs, recID, RecordOp.WRITE);
        try {
        if(getEditAuthorization(rec, parentForDialogs)) {
            // LEAVEBUSY is set before load. A record that is not locked after loading is reported
            // as BUSY without contacting the server.
            rec.setBusyState(RecordBusyState.LEAVEBUSY);
            rec.load();
            if(! rec.isLocked()) {
                result = OrderCancellationStatus.BUSY;
            } else {
                milproto.Request req = new milproto.Request();
                
                // The full record id string is sent, not the simple name that is used for display.
                final String recordNumber = rec.getRecordID().toString();
                
                req.put("ordernumber", recordNumber);
                req.put("note", cancellerParameters.reasonAndDate.reason);
                req.put("cancellationdate", cancellerParameters.reasonAndDate.date);
                
                final Map response = milpayprotocol.getInstance()
                        .cancelUponVendorNotification(req);
                
                final String milprotoStatus = (String) response.get("status");
                
                if("error".equals(milprotoStatus)){
                    // Only this exact wording maps to ALREADY_CANCELLED; any other message falls
                    // through to FAILURE.
                    if("This Order has already been cancelled".equals(response.get("message"))){
                        result = OrderCancellationStatus.ALREADY_CANCELLED;
                    }else{
                        result = OrderCancellationStatus.FAILURE;
                    }
                }else if("ok".equals(milprotoStatus)){
                	// The bib check runs before the record is unloaded, because it reads the
                	// order's parent id and record id.
                	suppressUnusedBibRecord(rec, parentForDialogs);
                    rec.setBusyState(RecordBusyState.LEAVEBUSY_CLEAR);
                    RecordUtils.unloadRecord(rec, parentForDialogs);
                    // Posting reuses the suffix obtained in cancelOrder and runs only when
                    // auto-post is on.
                    if(com.taltalix.acq.invoice.milpaypost.doAutoPost()) {
                        final milpaypost posting = new milpaypost();
                        posting.doPosting(sessionSuffix, parentForDialogs);
                    }
                    result = OrderCancellationStatus.SUCCESS;
                }
            }
        }
        } finally {
        rec.close();
        }
        return result;
    }
    
	/**
	 * A null result, from an unset or malformed setting, is not remembered, so the setting is read
	 * again on every call until it is valid.
	 */
	private static String[] getSuppressFieldEOValues(){
		if(suppressFieldEOValues == null){
			suppressFieldEOValues = checkSuppressFieldEO();
		}
		return suppressFieldEOValues;
	}

	/**
	 * Expects "fieldNumber,value". For example, "31,n" gives {"31","n"}, while "abc,n" or "31"
	 * give null and log an error. An empty setting returns null without logging. Parts after the
	 * second comma are kept but never read.
	 */
	private static String[] checkSuppressFieldEO(){
		String[] result = null;
	    final String cancelSupFld = EOFactory.getEOString("cancel_suppress_fld", "");
		final String logMsgPrefix = "EO cancel_suppress_fld is not properly set:";
	    if(cancelSupFld.length() != 0) {
	         result = cancelSupFld.split(",");
				int fnum;
				try{
					fnum = Integer.parseInt(result[0]);
				}catch (NumberFormatException e) {
					fnum = -1;
				}
		        if(result.length < 2 || fnum == -1){
		            result = null;
		            logger.error(logMsgPrefix);
		            logger.error("value [" + cancelSupFld 
		                  + "] should have Integer berfore \",\"");
		         }
		 }
		return result;
	}
	
	/**
	 * Runs the yes/no dialog on the event dispatch thread through invokeAndWait and returns its
	 * answer. Interruption or a failure while waiting returns -1.
	 */
	private  static Integer bibSuppressConfirmator(Component parentForDialogs) {
		FutureTask<Integer> future =  new FutureTask<>(new Callable<Integer>(){

			@Override
			public Integer call() throws Exception {
				milmsgbox dlg = new milmsgbox(new MessageKey("Suppress bibliographic record")
						, milmsgbox.YESORNO_DIALOG);
				
				dlg.addMessage(new MessageKey("Do you want to suppress the bibliographic record?"));
				return (Integer)dlg.showDialog(parentForDialogs);
			}
			
		});
		Integer result = -1;
		try {
			SwingUtilities.invokeAndWait(future);
			result = future.get();
		} catch (InvocationTargetException | InterruptedException | ExecutionException e1) {/*nothing*/}
		return result;	
	}
	
	/**
	 * Suppresses the parent bib only when all of these hold: the setting is valid, the bib has
	 * exactly one link and it is this order, its suppress field differs from the configured value,
	 * the user answers yes, and the bib is not busy.
	 */
	private static void suppressUnusedBibRecord(WorkRec orderRec, Component parentForDialogs){
		String[] eoValues = getSuppressFieldEOValues();
		if (eoValues != null) {
			RecordID bibRecID = ((WorkRec.Child)orderRec).getParentID();

			WorkRec bibRec;
			bibRec = (WorkRec)RecordManager.Utils.openRecord("owner", bibRecID, RecordOp.WRITE);
			bibRec.load();

			if(LinkUtils.getLinkCount(bibRec) == 1) {
				if(LinkUtils.containsLink(bibRec, orderRec.getRecordID())) {
					final String content = FieldUtils.getContent(bibRec, eoValues[0]);
					
					// With the setting "31,n", a bib whose field 31 already holds "n" is left
					// alone and no question is asked.
					if (content == null || eoValues[1].compareTo(content) != 0){
						final Integer response = bibSuppressConfirmator(parentForDialogs);
						
						// 0 is taken as yes, so any other answer, including -1 from a failed
						// dialog, skips suppression.
						if(response.intValue() == 0) {
							// A busy bib only gets a warning; the order cancellation is still
							// reported as SUCCESS by the caller.
							if(bibRec.getStatusType() == RecordStatus.BUSY) {
								milmsgbox.doWarning(parentForDialogs, m_String
			                        .format("Record %0 is already in use by the system.", bibRec.getRecordID()));
							} else {
								final FieldSpec.Fix supfld
									= FieldSpecFactory.getFix(eoValues[0], eoValues[1]);
								FieldUtils.setFixField(bibRec, supfld );
								RecordUtils.updateRecord(bibRec, parentForDialogs);
							}
						}
					}
				} else {
					logger.error("false result from LinkUtils.containsLink(bibRec="
								 +bibRec.getRecordName()
								 +" / orderRec="+orderRec.getRecordName()+")");
				}
			}
			
			bibRec.close();
            
		}
	}

	/**
	 * Asks the server whether the order may be cancelled; "cannotclaim" gives CANNOTCLAIM.
	 * Otherwise it writes a print file with status "z", which equals Order.ORDER_CANCELLED_CODE,
	 * and a fixed note. The print-PO flag is cleared after the write whatever status comes back,
	 * and only "ok" gives SUCCESS.
	 */
	private static  OrderCancellationStatus doCancelWithPrint(RecordID recID, Component parentForDialogs){
        OrderCancellationStatus result = OrderCancellationStatus.FAILURE; 
        
        WorkRec rec = (WorkRec)RecordManager.Utils.openRecord(parentForDialogs, recID, RecordOp.WRITE);
        if(getEditAuthorization(rec, parentForDialogs)) {
            rec.setBusyState(RecordBusyState.LEAVEBUSY);
            rec.load();
            
            if(! rec.isLocked()) {
                result = OrderCancellationStatus.BUSY;
            } else {
                milproto.Request req = new milproto.Request();
                
                final String recordNumber = rec.getRecordID().toString();
                
                req.put("ordernumber", recordNumber);
                // Assume that 'cancel' - always a constant
                req.put("function", "cancel");
                
                Map response = milstdprotocol.processCheckReason(req);

                if (response.get("claimstatus").equals("cannotclaim")) {
                    result = OrderCancellationStatus.CANNOTCLAIM;
                } else {
                    // A fresh request is built for the write, so the "function" entry used by the
                    // check is not sent again.
                    req = new milproto.Request();
                    String cancellationNote = "Cancelled on";
                    req.put("ordernumber", recordNumber);
                    req.put("status", "z");
                    req.put("claimnote", cancellationNote);
                    
                    response = milstdprotocol.writePrintFile(req);
                    String milprotoStatus = (String) response.get("status");
                    
                    RecordUtils.setPrintPO(rec, false); 
                    
                    if ( milprotoStatus.equals("ok")) {
                    	suppressUnusedBibRecord(rec, parentForDialogs);
                        rec.setBusyState(RecordBusyState.LEAVEBUSY_CLEAR);
                        RecordUtils.unloadRecord(rec, parentForDialogs);
                        result = OrderCancellationStatus.SUCCESS;
                    }
                }
            }
        }
        rec.close();
        return result;
    }

	
}
