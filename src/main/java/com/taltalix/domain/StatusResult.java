package com.taltalix.domain;

import java.util.Collection;

/** Domain class for passing through results from back-end processes
 *  Provides status information for back-end processes
 */
public class StatusResult {

    /**
     * Unset values are false and null, so callers must handle null messages.
     */
    private boolean successful = false;
    private Collection<String> statusMessages = null;

    /** msgs from the back end process (must be in locale of the user)
     * could represent data errors, or arithmetic errors, etc.
     */
    public Collection<String> getStatusMessages()
    {
       return statusMessages;
    }
    public void setStatusMessages(Collection<String> msgs) // for java-POJO compliance
    {
        statusMessages = msgs;
    }

    /**  whether the back-end process succeeded; false unless set */
    public boolean isSuccessful()
    {
       return successful;
    }
    public void setSuccessful(boolean val) // for java-POJO compliance
    {
        successful = val;
    }

}
