package com.taltalix.darcconfig;

/**
 * <p>
 * Provides manipulation of ServiceContainer XML element object, under parenet <code>servicecontainers</code>
 */
public interface ServiceContainer {

    /**
     * .............................................................
     * ServiceContainer Getters/Setters
     * .............................................................
     */

    /**
     * Get the service container id
     *
     * @return String
     */
    String getId();


    /**
     * Get java_home for this service container.
     *
     * @return String
     */
    String getJavaHome();


    /**
     * Set java_home for this service container.
     *
     * @param javaHome String
     */
    void setJavaHome(String javaHome);

    /**
     * Remove java_home for this service container.
     */
    void removeJavaHome();


    /**
     * Get the port
     *
     * @return
     */
    int getPort();

    /**
     * Set the port
     *
     * @param port int value
     */
    void setPort(int port);

    /**
     * Remove the port
     *
     */
    void removePort();


    /**
     * Get the jardir
     *
     * @return String
     */
    String getJarDir();

    /**
     * Set the JarDir
     *
     * @param jarDir String
     */
    void setJarDir(String jarDir);

    /**
     * Remove the jar dir
     */

    void removeJarDir();


    /**
     * Get the shutdwon port
     *
     * @return int
     */
    int getShutdownPort();

    /**
     * Set the shutdown port
     *
     * @param shutdownPort
     */
    void setShutdownPort(int shutdownPort);

    /**
     * Remove the shutdown port
     */
    void removeShutdownPort();


    /**
     * Remove all the service refs
     */
    void removeAllServiceRefs();


    /**
     * Create a service ref
     *
     * @param refId string value
     */
    void createServiceRef(String refId);

    /**
     * Remove datasource and SQL config
     */
    void removeDataSourceAndSQLConfig();


}
