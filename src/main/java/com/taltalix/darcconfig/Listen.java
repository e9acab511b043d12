package com.taltalix.darcconfig;

import java.util.List;

/**
 * <p>
 * Provides manipulation of Listen XML element object, under parent <code>httpd</code>
 */
public interface Listen {

    /**
     * .............................................................
     * Listener Getters/Setters
     * .............................................................
     */

    /**
     * Get the server name
     *
     * @return String
     */
    String getServerName();

    /**
     * Set the server name
     *
     * @param servername String
     */
    void setServerName(String servername);

    /**
     * Get the HTTP port
     *
     * @return String
     */
    String getPort();

    /**
     * Set the HTTP port
     *
     * @param port String
     */
    void setPort(String port);

    /**
     * Get the HTTPS port
     *
     * @return String
     */
    String getSecurePort();

    /**
     * Set the HTTPS port
     *
     * @param https_port string
     */
    void setSecurePort(String https_port);

    /**
     * Get document root
     *
     * @return docroot
     */
    String getDocRoot();

    /**
     * Set document root
     *
     * @param docroot String
     */
    void setDocRoot(String docroot);

    /**
     * get the wpmobile redirect host
     * @return String
     */
    String getWpmobileRedirectHost();


    /**
     * Set the wpmobile redirect host name attribute
     *
     * @param redirect_hostname String
     */
    void setWpmobileRedirectHost(String redirect_hostname);

    /**
     * Get the access_config attribute
     *
     * @return String
     */
    String getAccessConfig();

    /**
     * Set the access config
     *
     * @param access_config String
     */
    void setAccessConfig(String access_config);


    /**
     * Get the id
     *
     * @return String
     */
    String getId();

    /**
     * Set the id
     *
     * @param id String
     */
    void setId(String id);



    /**
     * .............................................................
     * FIND/CREATE OBJECTS
     * .............................................................
     */


    /**
     * Get the Webpac object
     *
     * @return WebPac object
     */
    WebPac findWebpac();


    /**
     * Create the Webpac object
     * @param refId
     * @return WebPac object
     */
    WebPac createWebpac(String refId);


    /**
     * Get the JContainerListener object
     *
     * @return JContainerListener object
     */
    JContainerListener findJContainerListener();

    /**
     * Get the JContainerListener objects under this listen ele
     *
     * @return JContainerListener objects
     */
    List<JContainerListener> findJContainerListeners();


    /**
     * Find JContainerListener object with listen element identified by ID
     **/
    JContainerListener findJContainerListenerByRefId(String listenRefId);


    /**
     * Create an JContainerListener objects under thie listen ele
     *
     * @param refId
     * @return create JContainerListener objects*
     */
    JContainerListener createJContainerListener(String refId);


    /**
     * Get the Redirect object
     *
     * @return Redirect object
     */
    Redirect findRedirect(String refId, boolean create);

    /**
     * Get the Rewrite object
     *
     * @return Rewrite object
     */
    Rewrite findRewrite(String refId, boolean create);

    /**
     * Get the RewriteDataservice object
     *
     * @return Rewritedataservice object
     */
    RewriteDataservice findRewriteDataservice(String refId, boolean create);

    /**
     * Get the RewriteDesktop object
     *
     * @return RewriteDesktop object
     */
    RewriteDesktop findRewriteDesktop(String refId, boolean create);


    /**
     * .............................................................
     * REMOVE OBJECTS
     * .............................................................
     */


    /**
     * remove all JContainerListener obects under listen ele
     */
    void removeAllJContainerListeners();

    /**
     * remove the JContainerListener identified by ref id under listen ele
     *
     * @param refId
     */
    void removeJContainerListenerByRefId(String refId);


    /**
     * Remove Dbconnection ref
     */
    void removeDBConnectionRef();


    /**
     * Remove the child element under this listen element with the given element name and ID attribute
     * @param elementName
     * @param id
     * @return boolean
     */
    boolean removeChild(String elementName, String id);



}
