/*
 * Holds one fund summary in memory: the record id, the id of the related fund property, accounting
 * unit, code number, money and count totals, and a map from subfund code to amount. The two
 * map-less constructors assign the scalars directly. The map-taking ones chain to them and then
 * copy the amounts through setSubfundAmts. getSubfundAmt turns the map into a plain int lookup.
 */
package com.taltalix.fund;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Simple implementation of the {@link FundSummary} container.
 */
public class FundSummaryStub implements FundSummary, Serializable {

    public FundSummaryStub(Long id, Long fund_id, int acct_unit,
            int approp, int code_num, int encumb, int expend,
            int num_orders, int num_payments,
            Map<String, Integer> subfundAmts) {
        this(id, fund_id, acct_unit, approp, code_num, encumb,
                expend, num_orders, num_payments);
        setSubfundAmts(subfundAmts);
    }

    public FundSummaryStub(int acct_unit,
            int approp, int code_num, int encumb, int expend,
            int num_orders, int num_payments, Map<String, Integer> subfundAmts) {
        // Resolves to the eight-argument constructor with null as fund_id. Since that constructor
        // never sets m_id, both the id and the fund property id start null.
        this(null, acct_unit, approp, code_num, encumb,
                expend, num_orders, num_payments);
        setSubfundAmts(subfundAmts);
    }

    public FundSummaryStub(Long id, Long fund_id, int acct_unit,
            int approp, int code_num, int encumb, int expend,
            int num_orders, int num_payments) {
        m_id = id;
        m_fundPropertyId = fund_id;
        m_acctUnit = acct_unit;
        m_appropriation = approp;
        m_codeNum = code_num;
        m_encumberance = encumb;
        m_expenditure = expend;
        m_numOrders = num_orders;
        m_numPayements = num_payments;
    }

    /**
     * Sets every field the id-taking constructor sets except m_id, which keeps its null
     * initializer.
     */
    public FundSummaryStub(Long fund_id, int acct_unit,
            int approp, int code_num, int encumb, int expend,
            int num_orders, int num_payments) {
        m_fundPropertyId = fund_id;
        m_acctUnit = acct_unit;
        m_appropriation = approp;
        m_codeNum = code_num;
        m_encumberance = encumb;
        m_expenditure = expend;
        m_numOrders = num_orders;
        m_numPayements = num_payments;
    }

    @Override
    public Long getId() {
        return m_id;
    }

    @Override
    public void setId(Long id) {
        m_id = id;
    }

    @Override
    public Long getFundPropertyId() {
        return m_fundPropertyId;
    }

    @Override
    public void setFundPropertyId(Long fundPropertyId) {
        m_fundPropertyId = fundPropertyId;
    }
    
    @Override
    public int getAcctunit() {
        return m_acctUnit;
    }

    @Override
    public int getAppropriation() {
        return m_appropriation;
    }

    @Override
    public int getCodeNum() {
        return m_codeNum;
    }

    @Override
    public int getEncumberance() {
        return m_encumberance;
    }

    @Override
    public int getExpenditure() {
        return m_expenditure;
    }

    @Override
    public int getNumOrders() {
        return m_numOrders;
    }

    @Override
    public int getNumPayments() {
        return m_numPayements;
    }

    @Override
    public int getSubfundAmt(String code) {
        // -1 is returned when no subfund map has been set or it holds no amount for the code.
        int result = -1;
        // For example, with amounts {"A"=5}, code "A" gives 5 and code "B" gives -1. A stored
        // amount of -1 reads the same as a missing code.
        Integer amt = (m_subfundAmts != null) ? m_subfundAmts.get(code) : null;
        if (amt != null)
            result = amt;
        return result;
    }

    @Override
    public Map<String, Integer> getSubfundAmts() {
        // Returns the stored map, not a copy; it stays null until amounts are set.
        return m_subfundAmts;
    }
    
    /**
     * A null argument clears all amounts. Otherwise the entries are merged into the existing map,
     * so a duplicate code takes the new amount and codes the argument lacks keep theirs.
     */
    public void setSubfundAmts(Map<String, Integer> subfundAmts) {
        if (subfundAmts == null) {
            m_subfundAmts = null;
            return;
        }
        if (m_subfundAmts == null)
            m_subfundAmts = new HashMap<String, Integer>(subfundAmts.size());
        m_subfundAmts.putAll(subfundAmts);
    }
    
    /**
     * Adds or replaces one code's amount and creates the map on first use. No argument check is
     * made, so a null code goes straight to HashMap, which accepts null as a key.
     */
    public void setSubfundAmt(String code, int amt) {
        if (m_subfundAmts == null)
            m_subfundAmts = new HashMap<String, Integer>(1);
        m_subfundAmts.put(code, amt);
    }

    private Long m_id = null;
    private Long m_fundPropertyId = null;
    /**
     * Every constructor overwrites these scalar defaults. Only m_id, m_fundPropertyId and the
     * amount map can still be null after construction.
     */
    private int m_acctUnit = -1;
    private int m_appropriation = 0;
    private int m_codeNum = 0;
    private int m_encumberance = 0;
    private int m_expenditure = 0;
    private int m_numOrders = 0;
    private int m_numPayements = 0;
    private Map<String, Integer> m_subfundAmts = null;

}
