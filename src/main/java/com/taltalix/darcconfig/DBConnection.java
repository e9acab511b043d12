package com.taltalix.darcconfig;

/**
 * A database connection entry, looked up by id through DarcConfig.findDBConnectionById and
 * referred to from a Context by that id. Every value here is a String, including the port. This
 * differs from ServiceContainer, whose ports are int.
 */
public interface DBConnection {

    /**
     * .............................................................
     * DBConnection Getters/Setters
     * .............................................................
     */


    /**
     * Get DBConnection id
     *
     * @return String
     */
    String getId();

    /**
     * Get database name for this db connection
     *
     * @return String
     */
    String getDBName();

    /**
     * Set the database name of this db connection
     *
     * @param dbName String
     */
    void setDBName(String dbName);

    /**
     * Get port number for this db connection
     *
     * @return String
     */
    String getPort();

    /**
     * Set the port number of this db connectin
     *
     * @param port String
     */
    void setPort(String port);


    /**
     * Get host for this db connection
     *
     * @return String
     */
    String getHost();

    /**
     * Set the host of the db connection
     *
     * @param host String
     */
    void setHost(String host);

    /**
     * Get password for this db connection
     *
     * @return String
     */
    String getPassword();

    /**
     * Set the password of db connection
     *
     * @param password
     */
    void setPassword(String password);

    /**
     * Get user for this db connection
     *
     * @return String
     */
    String getUser();

    /**
     * Set the user of db connection
     */
    void setUser(String user);

    /**
     * Get vendor for this db connection
     *
     * @return String
     */
    String getVendor();

    /**
     * Set the vendor of db connection
     */
    void setVendor(String vendor);


}
