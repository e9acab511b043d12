/*
 * Implements EcomDriver without a payment connection. Only submitTransaction produces a result,
 * and that result depends solely on the connection-parameter string.
 */
package com.taltalix.programreg;

import com.taltalix.ecom.CreditCardResult;
import com.taltalix.ecom.EcomDriver;
import com.taltalix.ecom.EcomForm;
import com.taltalix.ecom.EcomTransactionResult;

import java.util.ArrayList;
import java.util.Map;

public class ProgramEcomDriver
    implements EcomDriver
{
    /** init(Map) is empty for this driver **/
    public void init(Map params)
    {
    }

    /** isLinkMode is always false for this driver **/
    public boolean isLinkMode()
    {
        return false;
    }

    /** getFees() is empty for this driver **/
    public ArrayList<String> getFees(String response)
    {
        ArrayList<String> fees = new ArrayList<String>();

        return fees;
    }

    /**
     * Returns an empty string for any parameter and response.
     */
    public String getValue(String param, String response)
    {


        return "";
    }

    /**
     * Returns a new empty buffer for any response.
     */
    public StringBuffer processReturn(String response)
    {
        StringBuffer sBuffer = new StringBuffer();

        return sBuffer;
    }

    /**
     * this is empty for non-link driver
     **/
    public void reset()
    {

    }


    /**
     * Only "testDeclined" and "testSuccess" produce a result; any other non-null connParams
     * returns null. The form and the program number are not read.
     */
    public EcomTransactionResult submitTransaction(String connParams, EcomForm creditForm, int progNum)
    {
        CreditCardResult resultBean = null;

        if(connParams.equals("testDeclined"))
        {
            resultBean = new CreditCardResult("declined", "Payment Declined");
        }
        if(connParams.equals("testSuccess"))
        {
            resultBean = new CreditCardResult("success", "Payment Approved");
        }

        return resultBean;
    }
}
