package com.taltalix;

import com.taltalix.record.PatronRecord;

import java.util.Hashtable;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;

/** Acquire a Rapid ILL request for ILL requests.
 */
public class RapidIllAcqMethod extends acqmethod {
    /**
     * Template with one %s, filled with the request id.
     */
    protected static final String RAPIDILL_SUCCESS = milstring.getInstance().getString("Request Insert Successful. Request Id is %s.");
    private String m_sRapidIllRequestResult;
    private reqoperationmesg m_ReqOpMsg;

    /** Get an enum representation of the type of ILL Acquisition method associated with
     * this object.
     * @return this is a RAPIDILL acquisition method.
     */
    @Override
    public acqmethod.ILL_ACQ getMethod() {
        return acqmethod.ILL_ACQ.RAPIDILL;
    }
    
    /** Get the properties associated with the Rapid ILL Acquisition method from the
     * server.
     * @param nIndex does nothing for this acquisition method.
     */
    @Override
    public void load(int nIndex) {
        // Loads only once. The flag is set before the result is checked, so a failed load is not
        // retried and m_DataSource keeps its earlier value.
        if( !m_bIsLoaded ) {
            Hashtable<String, String> result = milillprotocol.getInstance().getRapidIllAcqData();
            m_bIsLoaded = true;
            if (successfulRequest(result)) {
                m_DataSource = new milillacqdatasource();
                m_DataSource.put("rapidill_branch", result.get("rapidill_branch"));
                m_DataSource.put("rapidill_password", result.get("rapidill_password"));
                m_DataSource.put("rapidill_user", result.get("rapidill_user"));
            }
        }
    }
    
    /** Make the actual Rapid ILL request protocol call.
     * @param request ILL request object containing the item specifics for the request.
     * @param prec Patron record used to generate the request.
     * @return TRUE if the request protocol call was successful.
     */
    @Override
    protected boolean doAcquire(milillreq request, PatronRecord prec) {
        // Success stores the request id; failure stores the message. The other field keeps
        // whatever it held from earlier calls.
        Map<String, String> result = milillprotocol.getInstance().acquireRapidIll(request, getDataSource());
        boolean bSuccess = successfulRequest(result);
        if( bSuccess)
            m_sRapidIllRequestResult =  result.get("rapidrequestid");
        else
            m_ReqOpMsg = milillmesgutil.getInstance().getProtocolMesg(result);
        return bSuccess;
    }
    
    /** Retrieve the acquisition result from acquireRapidIll method.
     * @return Rapid ILL request insert success message string if the request was
     * created without error or a message indicating the operation was successful.
     */
    protected String getRapidIllRequestResult() {
        // Without a request id, generic success text is returned instead of the formatted message.
        return m_sRapidIllRequestResult == null ? "The operation was successfully completed" : String.format( RAPIDILL_SUCCESS, m_sRapidIllRequestResult );
    }

    /** Retrieve the rapid ill request id of the last successful acquireRapidIll request.
     * @return The Rapid ILL request identifier or an empty string if the request was not
     * successful.
     */
    protected String getRapidIllRequestId() {
        return Optional.ofNullable(m_sRapidIllRequestResult).orElse("");
    }

    /** Retrieve the last failed operation message.
     * @return The operation failure message of the last acquireRapidIll operation
     * See the getProtocolMesg method of the milillmesgutil singleton class.
     */
    protected reqoperationmesg getRequestFailedMesg() {
        return m_ReqOpMsg;
    }
    
    /** Check if this acquisition method object is initialized for Rapid ILL processing
     * by examining the branch, user and password fields of its data source.
     * @return TRUE if this acquisition method is initialized for access to the Rapid
     * ILL server.  
     */
    @Override
    public boolean isInitialized() {
        // Branch, user and password must all be non-empty.
        String sBranch = (String) m_DataSource.get("rapidill_branch");
        boolean bRetVal = false;
        if( StringUtils.isNotEmpty(sBranch)) {
            String sUser = (String) m_DataSource.get("rapidill_user");
            if(StringUtils.isNotEmpty(sUser) )
                bRetVal = StringUtils.isNotEmpty((String) m_DataSource.get("rapidill_password"));
        }
        return bRetVal;
    }
    
}
