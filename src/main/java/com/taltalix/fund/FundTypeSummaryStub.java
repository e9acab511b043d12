/*
 * Carries the last lien and voucher numbers passed to its constructor; with no setters they stay
 * fixed, and Serializable lets the values be written by Java serialization.
 */
package com.taltalix.fund;

import java.io.Serializable;

/**
 * Serializable value holder implementing the FundTypeSummary interface.
 */
public class FundTypeSummaryStub implements FundTypeSummary, Serializable {

    private int m_LastLienNum = 0;
    private int m_LastVoucherNum = 0;

    public FundTypeSummaryStub(int lastLienNum, int lastVoucherNum) {
        m_LastLienNum = lastLienNum;
        m_LastVoucherNum = lastVoucherNum;
    }

    @Override
    public int getLastLienNum() {
        return m_LastLienNum;
    }

    @Override
    public int getLastVoucherNum() {
        return m_LastVoucherNum;
    }
}
