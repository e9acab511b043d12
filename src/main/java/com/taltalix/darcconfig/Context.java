package com.taltalix.darcconfig;

/**
 * <p>
 * Provides manipulation of Context XML element object, under parenet <code>contexts</code>
 */
public interface Context {

    /**
     * .............................................................
     * Context Getters/Setters
     * .............................................................
     */


    /**
     * Get the Context id
     *
     * @return String
     */
    String getId();

    /**
     * Get the app type Attribute
     *
     * @return String
     */
    String getAppType();

    /**
     * Set the app type Attribute
     *
     * @param appType String, Attribute value.
     */
    void setAppType(String appType);


    /**
     * Get the url path of the Context
     *
     * @return String
     */
    String getUrlPath();

    /**
     * Set the url path of the Context
     *
     * @param urlPath
     */
    void setUrlPath(String urlPath);

    /**
     * Get the War path of the Context.
     *
     * @return String
     */
    String getWarPath();

    /**
     * Set the War path
     *
     * @param warPath the War path
     */
    void setWarPath(String warPath);

    /**
     * Get the service group
     *
     * @return String
     */
    String getServiceGroup();

    /**
     * Set the service group
     *
     * @param serviceGroup
     */
    void setServiceGroup(String serviceGroup);

    /**
     * Remove the service group
     */
    void removeServiceGroup();

    /**
     * Get the session timeout
     *
     * @return String
     */
    String getSessionTimeout();

    /**
     * Set the session timeout
     *
     * @param sessionTimeout
     */
    void setSessionTimeout(String sessionTimeout);

    /**
     * Get the max active session
     *
     * @return String
     */
    String getMaxActiveSessions();

    /**
     * Set the max active session
     *
     * @param maxActiveSessions string value
     */
    void setMaxActiveSessions(String maxActiveSessions);


    /**
     * Get the max dataervice requests
     *
     * @return String
     */
    String getMaxDataserviceRequests();

    /**
     * Set the max dataservice requests
     *
     * @param maxDataserviceRequests String value
     */
    void setMaxDataserviceRequests(String maxDataserviceRequests);

    /**
     * Get the MilSH ref id
     *
     * @return String
     */
    String getMilshRefId();

    /**
     * Set the MilSH ref id
     *
     * @param milshRefId The ref id of Milsh
     */

    void setMilshRefId(String milshRefId);

    /**
     * Get the MilData ref id
     *
     * @return String
     */
    String getMildataRefId();

    /**
     * Set the MilData ref id
     *
     * @param mildataRefId The ref id of MilData
     */

    void setMildataRefId(String mildataRefId);

    /**
     * Get the keystore ref id
     *
     * @return String
     */
    String getKeystoreRefId();

    /**
     * Set the Keystore ref id
     *
     * @param keystoreRefId The ref id of Keystore
     */
    void setKeystoreRefId(String keystoreRefId);

    /**
     * Get the SMTP ref id
     *
     * @return String
     */
    String getSMTPRefId();

    /**
     * Set the SMTP ref id
     *
     * @param smtpRefId The ref id of SMTP
     */
    void setSMTPRefId(String smtpRefId);

    /**
     * Get the WebPac ref id
     *
     * @return String
     */
    String getWebpacRefId();

    /**
     * Set the WebPac ref id
     *
     * @param webpacRefId The ref id of WebPac
     */
    void setWebpacRefId(String webpacRefId);

    /**
     * Get the getWebReport ref id
     *
     * @return String
     */
    String getWebReportRefId();

    /**
     * Set the WebReport ref id
     *
     * @param webReportRefId The ref id of WebReport
     */
    void setWebReportRefId(String webReportRefId);

    /**
     * Get the Circa ref id
     *
     * @return String
     */
    String getCircaRefId();

    /**
     * Set the Circa ref id
     *
     * @param circaRefId The ref id of Circa
     */
    void setCircaRefId(String circaRefId);

    /**
     * Get Airpac ref id
     *
     * @return String
     */
    String getAirpacRefId();

    /**
     * Set Airpac ref id
     *
     * @param airpacRefId The ref id of Airpac
     */
    void setAirpacRefId(String airpacRefId);

    /**
     * Get DBConnection ref id
     */
    String getDBConnectionRefId();

    /**
     * Set DBConnection ref id
     *
     * @param dbConnectionRefId The ref id of DBConnection
     */
    void setDBConnectionRefId(String dbConnectionRefId);

    /**
     * Remove the dbconnection ref
     */
    boolean removeDBConnectionRef();


    /**
     * Get SECURE attribute
     *
     * @return String
     */
    String getSecure();

    /**
     * Set SECURE attribute
     *
     * @param secure string value
     */
    void setSecure(String secure);


}
