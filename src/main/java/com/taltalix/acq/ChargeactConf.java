/*
 * Loads chargeact output settings from the map returned by milpayprotocol, reading the keys named
 * by the constants below. The field initializers supply defaults, which remain when the returned
 * status is not "ok". initialize runs from the constructor and again on each reload.
 */
package com.taltalix.acq;

import com.taltalix.iiilog;
import com.taltalix.milpayprotocol;

import java.util.Map;

/************************************************************
 *
 * This class holds the chargeact output settings, which are
 * retrieved from the server configuration.
 *
 ***********************************************************/
public class ChargeactConf {

    private static final String EVENT_TYPE = "ChargeactConf";

    public ChargeactConf() {
        initialize();
    }

    public void initialize ()
    {
        Map confs = milpayprotocol.getInstance().getChargeActConf();
        String status = (String) confs.get ("status");

        debug ("configuration: " + confs);

        // A missing or non-"ok" status leaves every field as it was: the defaults on the first
        // call, or the last loaded values on a reload.
        if (status == null || !status.equals ("ok")) {
            debug ("initialize: got null or error status retrieving configuration.");
            return;
        }

        // Assigned unconditionally, so once status is "ok" a missing key sets the filename to null
        // rather than keeping "chargeact.out".
        m_sOutputFilename = (String) confs.get (OUTPUT_FILENAME);

        // These three flags are true only for the exact string "true". The code expects the keys
        // to be present, since equals is called directly on the looked-up value.
        m_bAllUnits = ((String) confs.get (ALL_UNITS)).equals ("true");
        m_bTexasVoucher = ((String) confs.get (TEXAS_VOUCHER)).equals ("true");

        // The banner flag is optional: when the key is absent the current value is kept.
        String sBanner = (String)confs.get (BANNER_OUTPUT);
        if (sBanner != null)
            m_bBannerOutput = sBanner.equals("true");

        m_bOutputAll = ((String) confs.get (OUTPUT_ALL)).equals ("true");


        // Integer.parseInt also throws NumberFormatException for null, so a missing or non-numeric
        // value is logged and the account number keeps its prior value.
        try {
            // interpret acct number string
            m_nAcctNumber = Integer.parseInt((String) confs.get (ACCT_NUMBER));
        } catch (NumberFormatException nfe) {
            debug ("NFE parsing acct unit");
        }
    }

    /**
     * Fields are not reset first, so a failed or partial reload keeps earlier values.
     */
    public void reload() {
        initialize();
    }

    private void debug (String msg)
    {
        iiilog.sysprint_abbr(this, EVENT_TYPE, msg);
    }


    public String getOutputFileName() {
        return m_sOutputFilename;
    }

    public boolean outputAllAccountUnit() {
        return m_bAllUnits;
    }

    public boolean outputTexasVoucher() {
        return m_bTexasVoucher;
    }

    public boolean hasBannerOutput() {
        return m_bBannerOutput;
    }

    public int getAcctLocation() {
        return m_nAcctNumber;
    }

    public boolean outputAll() {
        return m_bOutputAll;
    }


    public static final String OUTPUT_FILENAME = "output_filename";
    public static final String ALL_UNITS = "all_units";
    public static final String TEXAS_VOUCHER = "texas_voucher";
    public static final String ACCT_NUMBER = "acct_number";
    public static final String OUTPUT_ALL = "output_all";
    public static final String BANNER_OUTPUT = "banner_output";

    public static final int ACCT_IN_Y_FIELD = 0;
    public static final int ACCT_IN_NOTE2 = 1;
    public static final int ACCT_IN_EXT_FUND = 2;


    private int m_nAcctNumber = 0;
    private String m_sOutputFilename = "chargeact.out";
    private boolean m_bAllUnits = false;
    private boolean m_bTexasVoucher = false;
    private boolean m_bBannerOutput = false;
    private boolean m_bOutputAll = false;
}
