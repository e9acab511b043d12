/*
 * Closed set of notice kinds; NoticeRoute.equals compares these constants by identity.
 */
package com.taltalix.notices;

public enum NoticeType {
    BILL, ODUE, COURTESY, PICKUP, HOLDCANCEL, HOLDBOTH, RECALL, HOURLY_ODUE, 
    PRCHARGES, ALLBILLSFINES, FINES, ADJUSTMENTS, MANUALFINES, PRCHECKOUTS,
    FAILED_TNS_ODUE, FAILED_TNS_HOLD_PICKUP;
}
