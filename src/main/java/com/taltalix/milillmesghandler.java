package com.taltalix;

import java.awt.Component;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Handles the status messages returned by the ILL server.
 */
public class milillmesghandler
{
    // Error types.
    public static final int FATAL = 0;
    /**
     * The known server types are 0 to 2, and setType maps anything else to UNKNOWN. USER_DEFINED
     * marks a dialog raised through showMessage.
     */
    public static final int NON_FATAL = 1;
    public static final int OVERRIDE = 2;
    public static final int UNKNOWN = 9999;
    public static final int USER_DEFINED = 9991;
    
    // The one and only instance of this class. 
    private static milillmesghandler m_Instance = null;

    // The type of error message.
    private int m_nType = UNKNOWN;
    
    /**
     * True when the last processed reply had status "ok", in which case canContinue returns true.
     */
    private boolean m_bOverride = false;
    
    
    /**
     * Replaced only when a reply carries a typed message with text, and other replies leave the
     * previous list in place.
     */
    private mesglist m_MesgList;
    
    /**
     * Constructor.
     */
    private milillmesghandler()
    {
        
    }
    
    /**
     * Returns the instance of this class.
     */
    public synchronized static milillmesghandler getInstance()
    {
        // One handler is shared by all callers, so the type, override flag and message list
        // reflect the last reply processed.
        if (m_Instance == null)
        {
            m_Instance = new milillmesghandler();
        }
        return m_Instance;
    }

    /**
     * Process the error message.
     */
    public synchronized void processMessage(Map m, Component parent)
    {
        if (m != null)
        {
            // A null reply, or one without "status", clears the override. canContinue then depends
            // on any message list left by an earlier reply.
            if (!m.containsKey("status"))
            {
                m_bOverride = false;
                return;
            }
            String sStatus = (String) m.get("status");
            // Any status other than "ok" goes on to the error handling below.
            m_bOverride = sStatus.equals("ok");
            
            if (m_bOverride)
            {
                return;
            }

            int nType = UNKNOWN;
            try
            {
                // Without a type nothing is shown, and m_nType keeps its earlier value.
                if (!m.containsKey("type"))
                {
                    // Doesn't make sense to show an error if there
                    // isn't a type.
                    return;
                }
                nType = Integer.parseInt((String) m.get("type"));
                setType(nType);
            }
            catch (NumberFormatException nfe)
            {
                // A non-numeric type is logged and nothing is shown.
                m_nType = UNKNOWN;
                nfe.printStackTrace();
                // Doesn't make sense to show an error if there
                // isn't a type.
                return;
            }

            Vector mesg = (Vector) m.get("mesg");
            // A typed error without text gets a generic dialog, and the message list is not
            // replaced.
            if (mesg == null || mesg.size() <= 0)
            {
                showUnknownError(parent);
                return;
            }
            
            m_MesgList = new mesglist(makeMessage(m_nType, mesg));
            m_MesgList.promptMessage(parent);
        }
        else
        {
            m_bOverride = false;
        }
    }
    
    /**
     * Show unknown error occurred.
     * 
     * @param parent the parent of the dialog
     */
    private void showUnknownError(Component parent)
    {
        String[] message = new String[]
                     {
                         "An unknown error occurred"
                     };
        milstring.getInstance();
        showMessage("Error", message, parent);  
    }

    /**
     * Coerce the message into the specific type of message.  Built messages
     * will be duplicates of the server-side messages, but will use the
     * mesglist format because the milproto intd only knows about milillmesghanlder
     * and not the internal Milennium Server error formats.
     * 
     * @param nType the error type
     * @param mesg the message lines
     * @return the message in mesglist format
     */
    private String makeMessage(int nType, Vector mesg)
    {
        // Builds "id|type|numflag|strflag|title|text". OVERRIDE with lines ["No copy", "left"]
        // gives "4|OVERRIDE|123|n|Override?|No copy left", and FATAL gives "2|WARNING||||No copy
        // left". UNKNOWN leaves every field but the text empty.
        String sId = "";
        String sType = "";
        String sNumericFlag = "";
        String sStringFlag = "";
        String sTitle = "";
        String sMesgText = "";
        
        switch (nType)
        {
        case FATAL:
        case NON_FATAL:
            // Default to generic warning message with message id 2.
            sId = "2";
            sType = "WARNING";
            break;
        case OVERRIDE:
            // Overridable messages use message id 4.
            sId = "" + (nType + 2);
            sType = "OVERRIDE";
            sNumericFlag = "123";
            sStringFlag = "n";
            sTitle = "Override?";
            break;

        default:
            break;
        }
        
        Iterator iter = mesg.iterator();
        while (iter.hasNext())
        {
            // Join the message lines with spaces.
            sMesgText += (String) iter.next();
            if (iter.hasNext())
            {
                sMesgText += " ";
            }
        }

        // Coerce the data into an error mesg message.  Defaults, if needed,
        // have been set for missing fields.
        String sMesg = sId + "|" + sType + "|" + sNumericFlag + "|"
                + sStringFlag + "|" + sTitle + "|" + sMesgText;
        return sMesg;
    }
    
    /**
     * Set the type here.  If this is an unknown ILL error message, set the
     * type to the bogus value outside the set of known values.
     */
    private void setType(int nType)
    {
        if (nType < FATAL || nType > OVERRIDE)
        {
            m_nType = UNKNOWN;
        }
        else
        {
            m_nType = nType;
        }
    }

    /**
     * Show a message box with the given title and message lines.
     * 
     * @param c the parent of the dialog
     */
    public synchronized void showMessage(String sTitle,
            String[] message, Component c)
    {
        // Marks the type as USER_DEFINED, replacing the server type from the last reply.
        m_nType = USER_DEFINED;
        milstring m = milstring.getInstance();
        milmsgbox mb = new milmsgbox(sTitle);
        for (int i = 0; i < message.length; i++)
        {
            mb.addMessage(m.getString(message[i]));
        }
        mb.showDialog(c);
    }

    /**
     * Get the error type.
     */
    public int getType()
    {
        return m_nType;
    }
    
    public boolean canContinue()
    {
        // An "ok" status allows continuing. Otherwise the answer comes from the last message list,
        // and with no list it is false.
        if (m_bOverride)
        {
            return true;
        }
        
        if (m_MesgList != null)
        {
            return m_MesgList.canContinue();
        }
        
        return false;
    }
}
