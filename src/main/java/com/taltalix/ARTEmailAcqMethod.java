package com.taltalix;

import com.taltalix.record.PatronRecord;
import com.taltalix.util.MilDenseTimestamp;

import java.util.Map;

public class ARTEmailAcqMethod
    extends acqmethod
{
    private String m_sTX;
    private String m_sARTEmailText;
    private String m_sVoucher;

    // implement acqmethod method
    @Override
    public boolean isInitialized()
    {
        // Ready only when both a customer code and a password are non-empty.
        String code = ARTEmailLogin.getInstance().getCustCode();
        String pswd = ARTEmailLogin.getInstance().getPassword();

        if (code == null || code.length() == 0)
        {
            return false;
        }
        if (pswd == null || pswd.length() == 0)
        {
            return false;
        }
        return true;
    }
    
    @Override
    public int getMethod() { return 1; }

    // implement acqMethod method
    @Override
    public void load(int nIndex)
    {
        // Loads only once per instance. nIndex is not used, and getDataSource only calls the login
        // getInstance and returns null.
        if (! m_bIsLoaded)
        {
            getDataSource();
            m_bIsLoaded = true;
        }
    }

    // implement acqMethod method
    @Override
    public void setDataSource(milillacqdatasource source)
    {
        // ignore
    }

    // implement acqMethod method
    @Override
    public milillacqdatasource getDataSource()
    {
        ARTEmailLogin.getInstance();
        return null;
    }

    // override acqmethod acquisition step
    @Override
    protected boolean doAcquire(milillreq request, PatronRecord prec)
    {
        // The request is appended to the file before any voucher or record work; nothing else
        // happens if the append fails.
        if (acquireARTEmailRequest(request))
        {
            String s = getVoucher();
            // An empty voucher is not stored.
            if (s.length() != 0)
            {
                ARTEmailVouchers.getInstance().setVoucher(s);
            }
            // Non-returnable requests get no records, and a non-deliverable message makes the
            // result false even though the append already succeeded. Returnable ones need prec for
            // its record ID.
            if (m_bARTEmailNonReturnable)
            {
                reqoperationmesg msg = request.getARTEMailNonDeliverableMsg();
                if (msg != null)
                {
                    setStatus(msg);
                    return false;
                }
                return true;
            }
            else
                return createRecords(request, prec.getRecordID());                    
        }
        return false;
    }

    public void setVoucher(String s) { m_sVoucher = s; }
    public String getVoucher() { return m_sVoucher == null ? "" : m_sVoucher; }
    
    public void setARTEmailText(String s)
    {
        m_sARTEmailText = s;
    }

    // Get the formatted ARTEMAIL request.
    public String getARTEmailText()
    {
        return m_sARTEmailText == null ? "" : m_sARTEmailText;
    }

    public void setTX(String s)
    {
        if (s == null)
            m_sTX = "";
        else
            m_sTX = s;
    }

    /**
     * If there is no TX, this returns an empty string!
     * @return
     */
    public String getTX() { return m_sTX == null ? "" : m_sTX; }

    // attempt to acquire this ARTEMail request.
    //
    // @param request The milillreq object that contains information required
    // for acquisition from the ARTEMail file.
    //
    // @return true if the request was appended to the ARTEmail file, false
    // otherwise.
    private boolean acquireARTEmailRequest(milillreq request)
    {
        // Attempt to append the ARTEMAIL request to the ARTEMAIL file
        Map t = milillprotocol.getInstance().appendARTEmailFile(
            getARTEmailText());

        boolean bSent = true;
        // Success needs a non-null result whose "status" value prints exactly "ok"; a null map or
        // a missing key counts as failure.
        if (t==null || !t.containsKey("status") ||
                !t.get("status").toString().equals("ok"))
        {
            bSent = false;
        }
        // Based on the return value set the appropriate informational message
        // and indicate with the return value whether or not it was a success.
        reqoperationmesg mesg = null;
        if(bSent)
        {
            mesg = new reqoperationmesg("Append Success",
                "Request was successfully appended to the ARTEmail file.");
            // A successful append also clears the login's sent-before-exit flag.
            setStatus(mesg);

            // clear the sent-before-exit flag on the ARTEmailLogin instance
            if (ARTEmailLogin.getInstance().fileSentBeforeExit())
            {
                ARTEmailLogin.getInstance().fileSentBeforeExit(false);
            }
            return true;
        }

        mesg = new reqoperationmesg("Append Error",
            "Unable to append request to the ARTEmail file.");
        setStatus(mesg);
        
        return false;
    }

    // override acqmethod post-acquisition step
    @Override
    protected boolean postAcquire(milillreq request, PatronRecord prec,
        String sFollowupDate)
    {
        // We must maintain a LOCK to save this record to the server!
        request.load(milillreqpanel.getLock());
        // The request is reloaded under the panel lock before any field is set, so the save at the
        // end can write it.
        request.setFieldValue("method", methodToString(getMethod()));
        request.setFieldValue("followupon", sFollowupDate);

        // Mark the ARTEmail login as set if it has not been set yet.
        if (!ARTEmailLogin.getInstance().isSet())
        {
            // Once the login is set, the config panel treats it as complete and makes its fields
            // read-only.
            ARTEmailLogin.getInstance().set();
        }

        // Set the illtype based on the status of the non-returnable flag.
        request.setFieldValue("illtype",
            (m_bARTEmailNonReturnable ? "0" : "1"));
        
        // Only non-returnable requests get a filled date, taken from the server clock.
        if (m_bARTEmailNonReturnable)
        {
            // Set the filled date to the server's current date.
            request.setFieldValue("date_fil", new MilDenseTimestamp(
                datefield.getDateFromServer()).toString());
        }

        // Stores the TX, or an empty string when none was set.
        request.setFieldValue("fld_sname", getTX());

        // Save the request.
        request.save(0);
        return true;
    }
}
