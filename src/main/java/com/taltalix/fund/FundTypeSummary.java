/*
 * Read-only access to the last lien and voucher numbers.
 */
package com.taltalix.fund;

public interface FundTypeSummary {
     int getLastLienNum();

    int getLastVoucherNum();
}
