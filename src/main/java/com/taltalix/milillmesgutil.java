package com.taltalix;

import com.taltalix.record.PatronRecord;

import java.awt.Component;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 *
 * The purpose of this class is to provide an easy-to-use shell for
 * displaying common request messages and for producing common request
 * operation messages.
 *
 */
public class milillmesgutil extends javax.swing.JComponent 
{
    /**
     * The single shared instance, created on the first getInstance call and never replaced. Being
     * a JComponent gives it the getParent that resolveParent falls back on.
     */
    private static volatile milillmesgutil m_Instance;
    /**
     * Constructor
     * 
     *
     */
    private milillmesgutil() 
    {
    }
    /**
     * Gets instance of this class
     * 
     *
     * @return The instance of this class
     */
    public static milillmesgutil getInstance()
    {
        // The unlocked check lets every call after the first return without taking the class lock.
        if (m_Instance == null)
        {
            synchronized(milillmesgutil.class)
            {
                // Checked again under the lock because two threads can both pass the outer test
                // while the field is still null. Only the first to enter creates the instance.
                if (m_Instance == null)
                    m_Instance = new milillmesgutil();
            }
        }
        return m_Instance;
    }
    /**
     * Resolves a parent component for a message box.  If the component
     * passed into the method is null, use the parent of the milillmesgutil
     * instance.  Otherwise, return the component passed in.
     * 
     *
     * @param comp The parent to verify
     * @return If comp is null, the method returns the parent of this class, 
     * otherwise the method returns comp.
     */
    private Component resolveParent(Component comp)
    {
        // comp is returned unchanged when non-null. Otherwise this component's own container is
        // used. That container is null unless this instance has been added to one, so a caller
        // passing null can end up with a null parent.
        Component parent = comp;
        if (parent == null)
            parent = getParent();
        return parent;
    }
    /**
     * Show selection related message
     * 
     *
     * @param comp The parent component, or null to use the parent of this
     * component as parent for the message box
     */
    public void showSelectMessage(Component comp)
    {
        Component parent = resolveParent(comp);
        
        // These lines go to milillmesghandler as written. override, by contrast, passes each line
        // through milstring itself.
        String[] errmsg = new String[] {"You must make a selection first."};
        milillmesghandler mh = milillmesghandler.getInstance();
        mh.showMessage("Error", errmsg, parent);
    }
    /**
     * Showed invalid op error message
     * 
     *
     * @param comp The parent component, or null to use the parent of this
     * component as parent for the message box
     */
    public void showInvalidMethodMessage(Component comp)
    {
        Component parent = resolveParent(comp);
        
        String msg = "This operation cannot be applied to this request.  It " +
            "does not have the correct acquisition type.";
        String[] errmsg = new String[] { msg };
        
        milillmesghandler mh = milillmesghandler.getInstance();
        mh.showMessage("Error", errmsg, parent);
    }
    /**
     * Shows already checked out error message
     * 
     *
     * @param comp The parent component, or null to use the parent of this
     * component as parent for the message box
     */
    public void showCheckedOutMessage(Component comp)
    {
        Component parent = resolveParent(comp);
        
        String[] errmsg = new String[] {"This operation cannot continue.",
            "This item is already checked out."};
        milillmesghandler mh = milillmesghandler.getInstance();
        mh.showMessage("Error", errmsg, parent);
    }
    /**
     * Presents an override message to the user
     * 
     *
     * @param sTitle The title of the message box
     * @param msg The lines of text to show
     * @param comp The parent component, or null to use the parent of this
     * component as parent for the message box
     * @return true if the parent preceeds with operation, false if
     * operation is to be terminated
     */
    public boolean override(String sTitle, String[] msg,
            Component comp)
    {
        int val;
        
        Component parent = resolveParent(comp);

        milstring m = milstring.getInstance();
        // The title and each line are looked up through milstring before display, so callers pass
        // untranslated text as keys.
        milmsgbox mb = new milmsgbox(m.getString(sTitle), 
                JOptionPane.INFORMATION_MESSAGE);
        // An empty msg array shows a box with the title and no lines; a null array throws
        // NullPointerException.
        for (int i = 0; i < msg.length; i++)
        {
            mb.addMessage(m.getString(msg[i]));
        }
        // The dialog result must be an Integer. Any value other than JOptionPane.YES_OPTION, such
        // as NO_OPTION or CANCEL_OPTION, returns false, so only an explicit yes lets the operation
        // go on.
        val = ((Integer)mb.showDialog(parent)).intValue();
        if (val == JOptionPane.YES_OPTION)
            return true;
        else
            return false;
        
    }
    /**
     * Shows patron busy error message
     * 
     *
     * @param comp The parent component, or null to use the parent of this
     * component as parent for the message box
     */
    public void showPatronBusyMessage(Component comp)
    {
        Component parent = resolveParent(comp);
        
        String[] errmsg = new String[] {"Unable to complete this operation.",
            "The patron record could not be busied."};
        milillmesghandler mh = milillmesghandler.getInstance();
        mh.showMessage("Error", errmsg, parent);
    }
    /**
     * Shows insufficient info error message
     * 
     *
     * @param comp The parent component, or null to use the parent of this
     * component as parent for the message box
     */
    public void showInsufficientInfoMessage(Component comp)
    {
        Component parent = resolveParent(comp);
        
        String[] errmsg = new String[] {"Unable to complete this operation.", 
            "The request does not contain enough information",
            "for the process to continue."};
        milillmesghandler mh = milillmesghandler.getInstance();
        mh.showMessage("Error", errmsg, parent);
    }
    /**
     * Shows request lock error message
     * 
     *
     * @param comp The parent component, or null to use the parent of this
     * component as parent for the message box
     * @param request The request to include in the message
     */
    public void showLockMessage(Component comp, milillreq request)
    {
        Component parent = resolveParent(comp);
        
        // request must be non-null here because toString is called on it directly. The
        // getReq...Mesg builders below replace a null request with an empty string instead.
        String[] errmsg = new String[] { "Unable to complete this operation.",
            "The following request could not be busied:",
            request.toString() };
        milillmesghandler mh = milillmesghandler.getInstance();
        mh.showMessage("Error", errmsg, parent);
    }
    /**
     * Shows invalid request error message
     * 
     *
     * @param comp The parent component, or null to use the parent of this
     * component as parent for the message box
     * @param request The request to include in the message
     */
    public void showInvalidMessage(Component comp, milillreq request)
    {
        Component parent = resolveParent(comp);
        
        // As in showLockMessage, a null request throws NullPointerException here.
        String[] errmsg = new String[] { "Unable to process this request.", 
            "The following request in no longer",
            "valid in this mode:", request.toString() };
         milillmesghandler mh = milillmesghandler.getInstance();
        mh.showMessage("Error", errmsg, parent);
    }
    /**
     * Shows loan rule error message
     * 
     *
     * @param comp The parent component, or null to use the parent of this
     * component as parent for the message box
     */
    public void showLoanRuleMessage(Component comp)
    {
        Component parent = resolveParent(comp);
        
        String[] errmsg = new String[] {
            "Unable to complete this operation.", "Loan rule check failed."};

         milillmesghandler mh = milillmesghandler.getInstance();
        mh.showMessage("Error", errmsg, parent);
    }
    /**
     * Creates a 'cancelled' request operation message
     * 
     *
     * @return The 'cancelled' request operation message
     */
    public reqoperationmesg getOpCancelledMesg()
    {
        String sStatus;
        String sMsg;
        
        milstring m = milstring.getInstance();
        // Gives the same status and text as getCancelledMesg.
        sStatus = m.getString("Cancelled");
        sMsg = m.getString("The operation was cancelled");
        return getMesg(sStatus, sMsg);
    }
    /**
     * Creates a 'failed operation' request operation message
     * 
     *
     * @param sMesg The message text
     * @return The 'failed operation' request operation message
     */
    public reqoperationmesg getOpFailedMesg(String sMesg)
    {
        String sStatus;
        String sMsg;
        
        milstring m = milstring.getInstance();
        sStatus = m.getString("Failed");
        // A non-null sMesg is used verbatim, with no milstring lookup, so callers translate it
        // first, as getAcqMethodNotSetMesg does. Only the null case falls back to the translated
        // default.
        sMsg = (sMesg != null) ? sMesg : m.getString("The operation failed");
        return getMesg(sStatus, sMsg);
    }
    /**
     * Creates a 'acquisition not set' request operation message
     * 
     *
     * @return The 'acquisition not set' message
     */
    public reqoperationmesg getAcqMethodNotSetMesg()
    {
        String sMsg;
        
        milstring m = milstring.getInstance();
        // Translated here because getOpFailedMesg passes non-null text through untouched.
        sMsg = m.getString("Acquisition method was not set");
        
        return getOpFailedMesg(sMsg);
    }
    /**
     * Creates a 'acquisition incomplete' request operation message
     * 
     *
     * @return The 'acquisition incomplete' request operation message
     */
    public reqoperationmesg getAcqMethodNotCompleteMesg()
    {
        String sMsg;
        
        milstring m = milstring.getInstance();
        // Translated before the call for the same reason as in getAcqMethodNotSetMesg.
        sMsg = m.getString("The selected acquisition did not contain the " +
                "information necessary to complete the operation");
        
        return getOpFailedMesg(sMsg);
    }
    /**
     * Creates a 'invalid operation' request operation message
     * 
     *
     * @return The 'invalid operation' request operation message
     */
    public reqoperationmesg getOperationNotAllowedForTypeMesg()
    {
        String sStatus;
        String sMsg;
        
        milstring m = milstring.getInstance();
        sStatus = m.getString("Failed..Invalid Type");
        sMsg = m.getString("This operation is not allowed on requests of " +
                "this type");
        
        return getMesg(sStatus, sMsg);
    }
    /**
     * Creates a 'incomplete data' request operation message
     * 
     *
     * @param request The request to include in the message
     * @return The 'incomplete data' request operation message.
     */
    public reqoperationmesg getReqNotCompleteMesg(milillreq request)
    {
        String sStatus;
        String sMsg;
        String sReqInfo;
        
        milstring m = milstring.getInstance();
        
        // A null request still yields a message; the text just ends after the colon.
        sReqInfo = (request == null) ?
            "" : request.toString();
        
        sStatus = m.getString("Failed");
        // The %0 placeholder receives sReqInfo.
        sMsg = m.format("The specified request does not contain enough " +
                " information for this operation: %0", sReqInfo);
        
        return getMesg(sStatus, sMsg);
    }
    /**
     * Creates a 'invalid mode' request operation message
     * 
     *
     * @param request The request to include in the message
     * @return The 'invalid mode' request operation message
     */
    public reqoperationmesg getInvalidModeMessage(milillreq request)
    {
        String sStatus;
        String sMsg;
        String sReqInfo;
        
        milstring m = milstring.getInstance();
        
        sReqInfo = (request == null) ? 
            "" : request.toString();
        
        sStatus = m.getString("Failed");
        sMsg = m.format("Unable to process this request.  The following " + 
                "request in no longer valid in this mode:  %0", sReqInfo);
        
        return getMesg(sStatus, sMsg);
    }
    /**
     * Creates a 'request locked' request operation message
     * 
     *
     * @param request The request to include in the message
     * @return The 'request locked' request operation message
     */
    public reqoperationmesg getReqLockMesg(milillreq request)
    {
        String sStatus;
        String sMsg;
        String sReqInfo;
        
        milstring m = milstring.getInstance();
        
        sReqInfo = (request == null) ?
            "" : request.toString();
        
        sStatus = m.getString("Lock Failed");
        sMsg = m.format("Unable to lock the specified request: %0", sReqInfo);
        
        return getMesg(sStatus, sMsg);
    }
    /**
     * Creates a 'virtual item delete' request operation message
     * 
     *
     * @return The 'virtual item delete' request operation message
     */
    public reqoperationmesg getReqDeleteMesg()
    {
        String sStatus;
        String sMsg;
        
        milstring m = milstring.getInstance();
        sStatus = m.getString("Failed");
        sMsg = m.getString("Could not delete virtual items");
        
        return getMesg(sStatus, sMsg);
    }
    /**
     * Creates a 'payfile lock' request operation message
     * 
     *
     * @return The 'payfile lock' request operation message
     */
    public reqoperationmesg getPayfileLockFailureMesg()
    {
        String sStatus;
        String sMsg;
        
        milstring m = milstring.getInstance();
        sStatus = m.getString("Session Lock Failed");
        sMsg = m.getString("Unable to lock the specified session for " +
                "expenditures.");
        
        return getMesg(sStatus, sMsg);
    }
    /**
     * Creates a 'payfile unlock' request operation message
     * 
     *
     * @return The 'payfile unlock' request operation message
     */
    public reqoperationmesg getPayfileUnlockFailureMesg()
    {
        String sStatus;
        String sMsg;
        
        milstring m = milstring.getInstance();
        sStatus = m.getString("Session Unlock Failed");
        sMsg = m.getString("Unable to unlock the specified session.");
        
        return getMesg(sStatus, sMsg);
    }
    /**
     * Creates a 'patron record busy/unbusy' request operation message
     * 
     *
     * @param prec The patron to include in the message
     * @param bBusy true if the operation to apply to the record was a
     * busy operation, false if it was unbusy
     * @return The 'patron record busy/unbusy' request operation message
     */
    public reqoperationmesg getPatronBusyMesg(PatronRecord prec, boolean bBusy)
    {
        String sStatus;
        String sMsg;
        String sRecInfo;
        
        milstring m = milstring.getInstance();
        
        // A null record gives an empty identifier, so the text ends at "patron record: " with
        // nothing after it.
        sRecInfo = (prec != null) ?
            prec.getRecordID().toString() : "";
        
        // Both branches below assign these, so the null starting values are never returned.
        sStatus = null;
        sMsg = null;
        // bBusy only picks the wording. Either way the status reports a failure.
        if (bBusy)
        {
            sStatus = m.getString("Busy Failed");
            sMsg = m.format("Unable to busy the specified patron record: %0", 
                    sRecInfo);
        }
        else
        {
            sStatus = m.getString("Unbusy Failed");
            sMsg = m.format("Unable to unbusy the specified patron record: " +
                    "%0", sRecInfo);
        }
        return getMesg(sStatus, sMsg);
    }
    /**
     * Creates a 'system error' request operation message
     * 
     *
     * @return The 'system error' request operation message
     */
    public reqoperationmesg getSystemErrorMesg()
    {
        String sStatus;
        String sMsg;
        
        milstring m = milstring.getInstance();
        sStatus = m.getString("Failed..System Error");
        sMsg = m.getString("A System Error has occurred.  System Errors can " +
                "be the result of inproperly set configuration files, errors " +
                "in a protocol call, etc.");
        
        return getMesg(sStatus, sMsg);
    }
    /**
     * Creates a 'cancelled' request operation message
     * 
     *
     * @return The 'cancelled' request operation message
     */
    public reqoperationmesg getCancelledMesg()
    {
        String sStatus;
        String sMsg;
        
        milstring m = milstring.getInstance();
        sStatus = m.getString("Cancelled");
        sMsg = m.getString("The operation was cancelled");
        
        return getMesg(sStatus, sMsg);
    }
    /**
     * Creates a 'success' request operation message
     * 
     *
     * @param sMesg The message text
     * @return The 'success' request operation message
     */
    public reqoperationmesg getOpCompleteMesg(String sMesg)
    {
        String sStatus;
        String sMsg;
        
        milstring m = milstring.getInstance();
        sStatus = m.getString("Completed");
        // As in getOpFailedMesg, non-null text is used as given and only null gets the translated
        // default.
        sMsg = (sMesg != null) ? sMesg : m.getString("The operation was " +
                "successfully completed");
        
        return getMesg(sStatus, sMsg);
    }
    /**
     * Creates a 'loan rule failed' request operation message
     * 
     *
     * @return The 'loan rule failed' request operation message
     */
    public reqoperationmesg getLoanRuleMesg()
    {
        String sStatus;
        String sMsg;
        
        milstring m = milstring.getInstance();
        sStatus = m.getString("Loan rule failed");
        sMsg = m.getString("Unable to continue acquire operation.  Loan " +
                "rule check failed. ");
        
        return getMesg(sStatus, sMsg);
    }
    /**
     * Creates a 'email message sent' request operation message
     * 
     *
     * @return The 'email message sent' request operation message
     */
    public reqoperationmesg getEmailSendSuccessMesg()
    {
        String sStatus;
        String sMsg;
        
        milstring m = milstring.getInstance();
        sStatus = m.getString("Message sent");
        sMsg = m.getString("Message to requester was successfully sent");
        
        return getMesg(sStatus, sMsg);
    }
    /**
     * Creates a 'email message cancelled' request operation message
     * 
     *
     * @return The 'email message cancelled' request operation message
     */
    public reqoperationmesg getEmailSupplierCancelMesg()
    {
        String sStatus;
        String sMsg;
        
        milstring m = milstring.getInstance();
        sStatus = m.getString("Message not sent");
        sMsg = m.getString("The message sending process was cancelled");
        
        return getMesg(sStatus, sMsg);
    }
    /**
     * Creates a 'email message not sent' request operation message
     * 
     *
     * @return The 'email message not sent' request operation message
     */
    public reqoperationmesg getEmailSendErrorMesg()
    {
        String sStatus;
        String sMsg;
        
        milstring m = milstring.getInstance();
        sStatus = m.getString("Message error");
        sMsg = m.getString("Unable to send message to specified requester");
        
        return getMesg(sStatus, sMsg);
    }
    /**
     * Creates a 'email message sent' request operation message
     * 
     *
     * @return The 'email message sent' request operation message
     */
    public reqoperationmesg getARTEmailSendSuccessMesg()
    {
        String sStatus;
        String sMsg;
        
        milstring m = milstring.getInstance();
        // Gives the same status and text as getEmailSendSuccessMesg.
        sStatus = m.getString("Message sent");
        sMsg = m.getString("Message to requester was successfully sent");
        
        return getMesg(sStatus, sMsg);
    }
    /**
     * Creates a 'email message not sent' request operation message
     * 
     *
     * @return The 'email message not sent' request operation message
     */
    public reqoperationmesg getARTEmailSendErrorMesg()
    {
        String sStatus;
        String sMsg;
        
        milstring m = milstring.getInstance();
        // Gives the same status and text as getEmailSendErrorMesg.
        sStatus = m.getString("Message error");
        sMsg = m.getString("Unable to send message to specified requester");
        
        return getMesg(sStatus, sMsg);
    }
    /**
     * Creates a 'email append success' request operation message
     * 
     *
     * @return The 'email append success' request operation message
     */
    public reqoperationmesg getARTEmailAppendSuccessMesg()
    {
        String sStatus;
        String sMsg;

        milstring m = milstring.getInstance();
        sStatus = m.getString("Append Success");
        sMsg = m.getString("Request was successfully appended to the ARTEmail file.");
        return getMesg(sStatus, sMsg);
    }
    /**
     * Creates a 'email append failed' request operation message
     * 
     *
     * @return The 'email append failed' request operation message
     */
    public reqoperationmesg getARTEmailAppendErrorMesg()
    {
        String sStatus;
        String sMsg;

        milstring m = milstring.getInstance();
        sStatus = m.getString("Append Error");
        sMsg = m.getString("Unable to append request to the ARTEmail file.");
        return getMesg(sStatus, sMsg);
    }
    /**
     * Creates a 'patron find failure' request operation message
     * 
     *
     * @return The 'patron find failure' request operation message
     */
    public reqoperationmesg getARTEmailPatronFindFailureMesg()
    {
        String sStatus;
        String sMsg;
        
        milstring m = milstring.getInstance();
        sStatus = m.getString("Failed");
        sMsg = m.getString("An error occurred when opening the ARTEmail non-deliverable patron");
        return getMesg(sStatus, sMsg);
    }
    /**
     * Creates a 'voucher increment failure' request operation message
     * 
     *
     * @return The 'voucher increment failure' request operation message
     */
    public reqoperationmesg getARTEmailIncrementVoucherFailureMesg()
    {
        String sStatus;
        String sMsg;

        milstring m = milstring.getInstance();
        sStatus = m.getString("Failed");
        sMsg = m.getString("The current ARTEmail Voucher Format cannot be incremented.");
        return getMesg(sStatus, sMsg);
    }
    /**
     * Creates a 'no email for patron record' request operation message
     * 
     *
     * @param sPatronRecnum the patron ID
     * @return The 'no email for patron record' request operation message
     */
    public reqoperationmesg getARTEmailPatronFindEmailFailureMesg(String sPatronRecnum)
    {
        String sStatus;
        String sMsg;

        milstring m = milstring.getInstance();
        sStatus = m.getString("Failed");
        // The record number follows the literal "#p", so "1234" gives "patron record #p1234". Pass
        // the number without that prefix.
        sMsg = m.format("Request was unsuccessful.  No email address in patron record #p%0", sPatronRecnum);
        return getMesg(sStatus, sMsg);
    }
    /**
     * Creates a 'invalid address in patron record' request operation message
     * 
     *
     * @param sPatronRecnum the patron ID
     * @return The 'invalid address in patron record' request operation message
     */
    public reqoperationmesg getARTEmailPatronFindAddressFailureMesg(String sPatronRecnum)
    {
        String sStatus;
        String sMsg;

        milstring m = milstring.getInstance();
        sStatus = m.getString("Failed");
        // Same "#p" prefix rule as getARTEmailPatronFindEmailFailureMesg.
        sMsg = m.format("Request was unsuccessful.  Invalid address in patron record #p%0", sPatronRecnum);
        return getMesg(sStatus, sMsg);
    }
    /**
     * Creates a string describing a particular ISO type
     * 
     *
     * @param nISOType The ISO type
     * @return The string for the described the particular ISO type
     */
    public static String getISOTypeString(int nISOType)
    {
        // Static, so it can be called without going through getInstance.
        milstring m = milstring.getInstance();
        StringBuffer sb = new StringBuffer();
        // Codes 1 to 20 each map to a fixed label translated through milstring. 19 and 20 appear
        // out of numeric order, which does not change the result. Any other value, including 0 or
        // a negative, gives "Unknown Type" rather than an exception, so the ISO builders always
        // have text.
        switch (nISOType)
        {
        case 1:
            sb.append(m.getString("ILL-Request"));
            break;
        case 2:
            sb.append(m.getString("Forward-Notification"));
            break;
        case 3:
            sb.append(m.getString("Shipped"));
            break;
        case 4:
            sb.append(m.getString("ILL-Answer"));
            break;
        case 5:
            sb.append(m.getString("Conditional-Reply"));
            break;
        case 6:
            sb.append(m.getString("Cancel"));
            break;
        case 7:
            sb.append(m.getString("Cancel-Reply"));
            break;
        case 8:
            sb.append(m.getString("Received"));
            break;
        case 9:
            sb.append(m.getString("Recall"));
            break;
        case 10:
            sb.append(m.getString("Returned"));
            break;
        case 11:
            sb.append(m.getString("Checked-In"));
            break;
        case 12:
            sb.append(m.getString("Overdue"));
            break;
        case 13:
            sb.append(m.getString("Renew"));
            break;
        case 14:
            sb.append(m.getString("Renew-Answer"));
            break;
        case 15:
            sb.append(m.getString("Lost"));
            break;
        case 16:
            sb.append(m.getString("Damaged"));
            break;
        case 17:
            sb.append(m.getString("Message"));
            break;
        case 18:
            sb.append(m.getString("Status-Query"));
            break;
        case 20:
            sb.append(m.getString("Expired"));
            break;
        case 19:
            sb.append(m.getString("Status-Or-Error-Report"));
            break;
        default:
            sb.append(m.getString("Unknown Type"));
            break;
        }
        return sb.toString();
    }
    /**
     * Creates a 'successful ISO' request operation message
     * 
     *
     * @param nISOType The ISO type
     * @return The 'successful ISO' request operation message
     */
    public reqoperationmesg getISOSuccesMesg(int nISOType)
    {
        String sStatus;
        String sMsg;
        
        milstring m = milstring.getInstance();
        sStatus = m.getString("ISO Sent");
        // The type label fills %0. For example, type 3 gives text along the lines of "The Shipped
        // transaction was successfully sent."
        sMsg = m.format("The %0 transaction was successfully sent.", 
                getISOTypeString(nISOType));
        
        return getMesg(sStatus, sMsg);
    }
    /**
     * Creates a 'failed ISO' request operation message
     * 
     *
     * @param nISOType The ISO type
     * @return The 'failed ISO' request operation message
     */
    public reqoperationmesg getISOFailureMesg(int nISOType)
    {
        String sStatus;
        String sMsg;
        
        milstring m = milstring.getInstance();
        sStatus = m.getString("ISO Failure");
        sMsg = m.format("The %0 transaction could not be sent.", 
                getISOTypeString(nISOType));
        
        return getMesg(sStatus, sMsg);
    }
    /**
     * Creates a 'non-ISO request' request operation message
     * 
     *
     * @return The 'non-ISO' request operation message
     */
    public reqoperationmesg getNotAnISORequestMesg()
    {
        String sStatus;
        String sMsg;
        
        milstring m = milstring.getInstance();
        sStatus = m.getString("Non-ISO Request");
        sMsg = m.getString("The ISO function cannot be performed on a " +
                "non-ISO request.");
        
        return getMesg(sStatus, sMsg);
    }
    /**
     * Creates a 'request detail error' request operation message
     * 
     *
     * @return The 'request detail error' request operation message
     */
    public reqoperationmesg getDetailPrintErrorMesg()
    {
        String sStatus;
        String sMsg;
        
        milstring m = milstring.getInstance();
        sStatus = m.getString("Print Error");
        sMsg = m.getString("The request could not be printed.");
        
        return getMesg(sStatus, sMsg);
    }
    /**
     * Creates a 'request detail success' request operation message
     * 
     *
     * @return The 'request detail success' request operation message
     */
    public reqoperationmesg getDetailPrintSuccessMesg()
    {
        String sStatus;
        String sMsg;
        
        milstring m = milstring.getInstance();
        sStatus = m.getString("Success");
        sMsg = m.getString("Details printed.");
        
        return getMesg(sStatus, sMsg);
    }
    /**
     * Creates a 'requester detail not printed' request operation message
     * 
     *
     * @return The 'requester detail not printed' request operation message
     */
    public reqoperationmesg getDetailPrintNoRequesterMesg()
    {
        String sStatus;
        String sMsg;
        
        milstring m = milstring.getInstance();
        sStatus = m.getString("No Requester Information");
        sMsg = m.getString("The requester data will not be printed.");
        
        return getMesg(sStatus, sMsg);
    }
    /**
     * Creates a 'expenditure save failure' request operation message
     * 
     *
     * @return The 'expenditure save failure' request operation message
     */
    public reqoperationmesg getExpenditureSaveFailureMesg()
    {
        String sStatus;
        String sMsg;
        
        milstring m = milstring.getInstance();
        sStatus = m.getString("Expenditure Status");
        sMsg = m.getString("The expenditure could not be saved to the payment file.");
        
        return getMesg(sStatus, sMsg);
    }
    /**
     * Creates a protocol request operation message
     * 
     *
     * @param t The table retrurned by the protocol call
     * @return The protocol request operation message
     */
    public reqoperationmesg getProtocolMesg(Map t)
    {
        // Both defaults stay when t is null. Status and body come from the table as raw text and
        // are not looked up through milstring.
        String sType = "Unknown";
        StringBuffer buf = new StringBuffer("Unknown");
        
        if (t != null)
        {
            // Any value stored under "type" is turned into text with toString.
            if (t.containsKey("type"))
                sType = t.get("type").toString();

            // The "mesg" entry must be a Vector or absent; any other type throws
            // ClassCastException.
            Vector v = (Vector) t.get("mesg");
            if (v != null)
            {
                // The "Unknown" placeholder is cleared only when a Vector is present, so an empty
                // Vector gives an empty body rather than "Unknown".
                buf.delete(0, buf.length());
                Iterator iter = v.iterator();
                while (iter.hasNext())
                {
                    // Every entry is followed by a newline, including the last: a Vector holding
                    // "a" and "b" gives "a\nb\n".
                    buf.append(iter.next().toString());
                    buf.append("\n");
                }
            }
        }
        return getMesg(sType, buf.toString());
    }
    /**
     * Creates a request operation message from a status and message used to
     * describe the operation result
     * 
     *
     * @param sStatus The brief status message
     * @param sMsg The more detailed message describing
     * @return The request operation message
     */
    private reqoperationmesg getMesg(String sStatus, String sMsg)
    {
        // Every builder goes through here, so this is the one place a reqoperationmesg is created.
        return new reqoperationmesg(sStatus, sMsg);
    }
}
