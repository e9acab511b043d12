package com.taltalix.darcconfig;

import java.util.List;

/**
 * <p>
 * Provides manipulation of Httpd XML element object, under parent <code>web</code>
 */
public interface Httpd {

    /**
     * .............................................................
     * Httpd Getters/Setters
     * .............................................................
     */

    /**
     * Get the Httpd id
     *
     * @return String
     */
    String getId();

    /**
     * Get the Httpd version
     *
     * @return String
     */
    String getVersion();

    /**
     * Set the Httpd version
     *
     * @param version String
     */
    void setVersion(String version);

    /**
     * Get basepath
     *
     * @return String
     */
    String getBasePath();

    /**
     * Set Basepath
     *
     * @param basePath String
     */
    void setBasePath(String basePath);

    /**
     * Get the source path
     *
     * @return
     */
    String getSourcePath();

    /**
     * Set the source path
     *
     * @param sourcePath String
     */
    void setSourcePath(String sourcePath);

    /**
     * Get access log action attr
     *
     * @return String
     */
    String getAccessLogAction();

    /**
     * Set the access log action
     *
     * @param accessLogAction String
     */
    void setAccessLogAction(String accessLogAction);

    /**
     * Get the Access Log copy dir
     *
     * @return String
     */
    String getAccessLogCopyDir();

    /**
     * Set the access log copy dir
     *
     * @param accessLogCopyDir String
     */
    void setAccessLogCopyDir(String accessLogCopyDir);

    /**
     * Get access log process
     *
     * @return String
     */
    String getAccessLogProcess();

    /**
     * Set access log process
     *
     * @param accessLogProcess String
     */
    void setAccessLogProcess(String accessLogProcess);


    /**
     * Get the Cert path
     *
     * @return Certificate dir
     */
    String getCertPath();

    /**
     * Set the cert path
     *
     * @param path Path of the certificate
     */
    void setCertPath(String path);

    /**
     * Get the cert basename
     *
     * @return Certifciate name
     */
    String getCertBasename();

    /**
     * Set the cert basename
     *
     * @param certBasename Certifciate name
     */
    void setCertBasename(String certBasename);

    /**
     * Get the document root
     *
     * @return Document root path
     */
    String getDocRoot();

    /**
     * Set the document root
     *
     * @param docRoot Doc root path
     */
    void setDocRoot(String docRoot);


    /**
     * Get a list of <code>\<listen\></code> elements under <code>\<httpd\></code> parent
     *
     * @return
     */
    List<Listen> findListens();

    /**
     * Create a listen element
     *
     * @param serverName server name to asociate with listen element
     * @param port       port to create listen ele
     * @return Listen
     */
    Listen createListen(String serverName, String port);


    /**
     * Remove a listen element
     *
     * @param listen Listen object to remove
     * @return boolean
     */
    boolean removeListen(Listen listen);


    /**
     * Find a listen element by port
     *
     * @param port String
     * @return Listen
     */
    Listen findListenByPort(String port);


    /**
     * Find a listen element by id
     *
     * @param id String
     * @return Listen
     */
    Listen findListenById(String id);

}
