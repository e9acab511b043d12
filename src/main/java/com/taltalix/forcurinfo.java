package com.taltalix;

import com.taltalix.acq.ForeignCurrencyUtils;
import com.taltalix.acq.util.CurrencySelector;
import com.taltalix.connect.moneyfmt;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * Class forcurinfo is a static "catalog page" for foreign currencies and
 * their conversion rates.  It exists as a singleton.
 */
public class forcurinfo {

    /* ------------------------------------------------------------------------
     *  Storage fields
     * ------------------------------------------------------------------------
     */

    private DefaultPopModel m_CodeRateMap;

    /**
     * The single shared instance, created lazily by getInstance and replaced by reset.
     */
    private static forcurinfo instance = null;

    /* ------------------------------------------------------------------------
     *  Constants
     * ------------------------------------------------------------------------
     */

    private static final boolean HASFORCUR = EOFactory
            .getEOBoolean("want_cur_conversion", false);

    private HashMap m_CurrencyMap;

    public static String FIELD_DELIMITER = " ";
    public static String VARFLDTAG = "x";
    public static final String UPDATE_URL = "http://pacific.commerce.ubc.ca/xr/today.html";

    /**
     * Constructor is simple private -- calls milproto method
     */
    private forcurinfo() {
        // Codes and rates are fetched from the server for the current accounting unit in a single
        // request.
        m_CodeRateMap = new DefaultPopModel();
        m_CurrencyMap = new HashMap();

        milproto m = milproto.getDataConnection();
        Map response;
        milproto.Request req = new milproto.Request("forcur_info");
        req.putAcctunit();
        response = m.sendGet(req);
        Vector CurrencyCodes = (Vector)response.get("codes");
        Vector CurrencyRates = (Vector)response.get("rates");

        // Codes and rates are paired by position. The rates vector must hold at least as many
        // entries as the codes vector, or ratesI.next() throws NoSuchElementException.
        if (CurrencyCodes.size() > 0) {

            for (Iterator codeI = CurrencyCodes.iterator(),
                 ratesI = CurrencyRates.iterator();
                 codeI.hasNext(); ) {

                m_CodeRateMap.add(
                    new DefaultPopModel.Entry(
                        codeI.next(),
                        ratesI.next()));
            }
        }
    }

    /* ------------------------------------------------------------------------
     *  Methods
     * ------------------------------------------------------------------------
     */

    /**
     * getInstance
     *
     * @return forcurinfo
     */
    public static synchronized forcurinfo getInstance() {

        // Synchronized lazy creation, so the server request runs once for the first caller.
        if (instance == null) {
            instance = new forcurinfo();
        }
        return instance;
    }

    /**
     * getForCurCodes returns a Vector of the currency codes that have
     * foreign currency rate information in this account
     *
     * @return Vector
     */
    public Vector getForCurCodes() {

        return new Vector(m_CodeRateMap.codes());
    }

    /**
     * getForCurRates returns the Vector of rates for the session's currencies
     *
     * @return Vector
     */
    public Vector getForCurRates() {

        return new Vector(m_CodeRateMap.descriptions());
    }

    /**
     * getRate
     *
     * @param sCode String
     * @return String
     */
    public String getRate(String sCode) {

        if (sCode == null) return null;
        else return m_CodeRateMap.getDescription(sCode);
    }

    /**
     * @param sCode String
     * @return currency
     */
    public currency getCurrency(String sCode) {
        // A null or unknown code yields a default currency, and that default is not cached.
        if (sCode == null)
            return new currency();

        // If there is a cached value, return it.
        currency cur = (currency)m_CurrencyMap.get(sCode);
        if (cur == null) {

            // Otherwise, create a currency and add it to the cache.
            String sRate = m_CodeRateMap.getDescription(sCode);
            if (sRate == null)
                return new currency();

            moneyfmt fmt = getForcurMoneyFormat(sCode);
            cur = new currency(sCode, sRate, fmt);
            // Each code is built once and cached, so the format request is not repeated on later
            // calls.
            m_CurrencyMap.put(sCode, cur);
        }

        // Return a copy so the cached value is not changed by callers.
        return (currency)cur.clone();
    }

    /**
     * getTableModel returns a DefaultTableModel which holds currency code and
     * exchange rate data from this forcurinfo instance.
     *
     * @return TableModel
     */
    public DefaultTableModel getTableModel() {

        Vector data = new Vector();
        String code;
        String rate;

        for (Iterator e = m_CodeRateMap.codes().iterator(); e.hasNext();) {
            code = (String) e.next();
            Vector oneRow = new Vector();
            oneRow.addElement(code);
            rate = m_CodeRateMap.getDescription(code);
            // A code with no rate is still added, with a null in the rate column.
            if (rate == null) {
                System.out.println("forcurinfo: adding null forcur rate to table.");
            }
            oneRow.addElement(rate);
            data.addElement(oneRow);
        }

        Vector colNames = new Vector();
        colNames.addElement(new String("Code"));
        colNames.addElement(new String("Rate"));

        DefaultTableModel source = new DefaultTableModel(data, colNames);
        return source;
    }

    /**
     * setRate
     *
     * @param forcurcode String
     * @param newrate String
     * @return boolean
     */
    public boolean setRate(String forcurcode, String newrate) {

        if (forcurcode == null) return false;

        // The entry is removed and re-added at the same index, so the code order is unchanged.
        int loc = m_CodeRateMap.getIndexOf(forcurcode);
        if (loc < 0) return false;

        PopModel.Entry entry =
                m_CodeRateMap.getEntry(loc);

        m_CodeRateMap.remove(entry);

        entry = new DefaultPopModel.Entry(forcurcode, newrate);

        m_CodeRateMap.add(loc, entry);

        return true;
    }

    /**
     * reset
     */
    public void reset() {

        // Replaces the shared instance with one built from a fresh server request, dropping the
        // currency cache. Callers still holding the old object keep its data.
        synchronized (forcurinfo.class) {
            instance = new forcurinfo();
        }
    }

    /* ------------------------------------------------------------------------
     *  Static methods
     * ------------------------------------------------------------------------
     */

    /**
     * createForCurVarFld returns a string representation of a variable
     * field with the supplied forcur code and forcur amount.
     *
     * @param forCurCode String
     * @param forCurAmount String
     * @return String
     */
    public static String createForCurVarFld(String forCurCode,
                                            String forCurAmount) {

        // Plain concatenation with no delimiter: "EUR" and "12.50" give "EUR12.50".
        return new String(forCurCode + forCurAmount);
    }


    public static String getCodeFromForCurVarFld(String varFldData) {

        return ForeignCurrencyUtils.parseCurrencyCode(varFldData);
    }


    public static String getAmountFromForCurVarFld(String varFldData) {

        return ForeignCurrencyUtils.parseAmount(varFldData);
    }

    public static moneyfmt getForcurMoneyFormat(String sForcurCode) {

        return ForeignCurrencyUtils.getFormat(AppContext.getAppContext(), sForcurCode);
    }

    static MoneyFormatter getMoneyFormatter(String sCode) {
        int nAcctUnit = AppContext.getAppContext().getAcctunit();
        return getMoneyFormatter(sCode, nAcctUnit);
    }

    static MoneyFormatter getMoneyFormatter(String sCode, int nAcctUnit) {
        MoneyFormatter fmt = null;

        // The literal "Local Currency" skips the server request and gets the default format.
        if (!sCode.equals("Local Currency")) {
            milproto.Request req = new milproto.Request("forcur_fmt");
            req.put("code", sCode);
            req.put("acctunit", String.valueOf(nAcctUnit));

            Map response = milproto.getDataConnection().sendPost(req);

            String status = (String)response.get("status");
            // A missing or "error" status leaves fmt null, so the default format is used.
            if (status == null || status.equals("error")) {}
            else {
                fmt = new MoneyFormatter(response);
            }
        }

        if (fmt == null) {
            fmt = MoneyFormatter.getDefaultFormat();
        }

        return fmt;
    }

    public static boolean hasForeignCurrency() {

        return HASFORCUR;
    }

    public CurrencySelector getCurrencySelector(boolean bHasLocal) {
        DefaultPopModel Model = new DefaultPopModel(m_CodeRateMap);
        if (bHasLocal) {
            // The local-currency entry is placed first, with an empty rate.
            Model.add(0,new DefaultPopModel.Entry(currency.LOCAL_CURRENCY, ""));
        }
        return new CurrencySelector(Model);
    }
}
