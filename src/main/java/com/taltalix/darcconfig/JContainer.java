package com.taltalix.darcconfig;

import java.util.List;

/**
 * <p>
 * Provides manipulation of JContainer XML element object, under parent <code>php</code>
 */
public interface JContainer {

    /**
     * .............................................................
     * JContainer Getters/Setters
     * .............................................................
     */

    /**
     * Get the JContainer id
     *
     * @return String
     */
    String getId();

    /**
     * Get jcontainer's java home
     *
     * @return String
     */
    String getJavaHome();

    /**
     * Set jcontainer's java home
     */
    void setJavaHome(String javaHome);

    /**
     * Delete jcontainer's java_home
     */
    void removeJavaHome();

    /**
     * Get jcontainer's java options add
     *
     * @return String
     */
    String getJavaOptsAdd();

    /**
     * Set jcontainer's java options add
     *
     * @param javaOptsAdd string opt to add to jcontainer
     */
    void setJavaOptsAdd(String javaOptsAdd);

    /**
     * Delete jcontainer's java options add param
     */
    void removeJavaOptsAdd();

    /**
     * Get the source path
     *
     * @return
     */
    String getSourcePath();

    /**
     * Set source path
     *
     * @param srcPath
     */
    void setSourcePath(String srcPath);

    /**
     * Delete the source path
     */
    void removeSourcePath();

    /**
     * Get the jcontainer version
     *
     * @return String
     */
    String getVersion();


    /**
     * Set the version of jcontainer
     *
     * @param version String
     */
    void setVersion(String version);

    /**
     * Delete the version
     */
    void removeVersion();


    /**
     * Get the parent jcontainer id's
     *
     * @return String
     */
    String getParent();

    /**
     * Set the parent jcontainer id list
     *
     * @param parent String
     */
    void setParent(String parent);

    /**
     * Get the host
     *
     * @return String
     */
    String getHost();

    /**
     * Set the host name or IP addr
     *
     * @param host String
     */
    void setHost(String host);

    /**
     * Get HTTP port
     *
     * @return String
     */
    String getHttpPort();


    /**
     * Set the HTTP port for jcontainer
     *
     * @param httpPort String
     */
    void setHttpPort(String httpPort);

    /**
     * Get the HTTPS port
     *
     * @return String
     */
    String getHttpsPort();

    /**
     * Set the HTTPS port
     *
     * @param httpsPort String
     */
    void setHttpsPort(String httpsPort);


    /**
     * Get shutdown port
     *
     * @return String
     */
    String getShutdownPort();


    /**
     * Set Shutdown port
     *
     * @param shutdownPort String
     */
    void setShutdownPort(String shutdownPort);


    /**
     * Get secure flag
     *
     * @return String
     */
    String getSecure();


    /**
     * Set secure flag
     *
     * @param secure String
     */
    void setSecure(String secure);


    /**
     * Get the "language" that supports this jcontainer's servers.
     *
     * @return String
     */
    String getServerLang();


    /**
     * Set the language of this jcontainer
     *
     * @param serverlang
     */
    void setServerLang(String serverlang);


    /**
     * Get the basepath of this jcontainer
     *
     * @return String
     */
    String getBasePath();


    /**
     * Set the basepath property for this jcontainer
     *
     * @param basepath path of jcontainer
     */
    void setBasePath(String basepath);

    /**
     * Lookup the contextref element within this jcontainer
     *
     * @param refId  String of context ref id
     * @param create boolean flag to cause method to "lazy load" result
     * @return ret   ContextRef
     */
    ContextRef findContextRefById(String refId, boolean create);


    /**
     * Get a list of context_refs within this j_container entry.
     *
     * @return ContextRef List
     */
    List<ContextRef> findContextRefs();


    /**
     * Get the jvmroute property/value
     *
     * @return String
     */
    String getJvmRoute();


    /**
     * Remove the `contextref` element from DARCMGR
     *
     * @param toDelete the `contextref` element to remove
     * @return `true` on success
     */
    boolean removeContextRef(ContextRef toDelete);


    /**
     * Lookup `envvar` element from this jcontainer element
     *
     * @param key name of key var to lookup
     * @return `EnvVar` element from key lookup, null if not found.
     */
    EnvVar getEnvVar(String key);

    /**
     * Add an new environment variable to this container instance
     *
     * @param key   name of the env var
     * @param value value of new env var
     */
    void setEnvVar(String key, String value);


    /**
     * Removes an environment variable element from this jcontainer. The argument is an EnvVar
     * object, not a key, so look it up with getEnvVar first. getEnvVar returns null when the key
     * is not found, so check for null before passing its result here. The boolean return follows
     * removeContextRef, where true means the element was removed.
     */
    boolean removeEnvVar(EnvVar envVar);

}
