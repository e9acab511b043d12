package com.taltalix.darcconfig;

import java.util.List;

/**
 * <p>
 * This is the entry point object for manipulation of a darcmgr.xml file.
 * <p>
 * Use getters to return specific XML element objects.
 */
public interface DarcConfig {


    // .............................................................
    // Top Level Operations
    // .............................................................


    /**
     * List all <code>\<jcontainer\></code> elements under <code>\<php\></code> parent elements<br>
     *
     * @see JContainer
     */
    List<JContainer> findJContainers();


    /**
     * List all <code>\<httpd\></code> elements.<br>
     * List all <code>httpd</code> elements found under <code>parent</code> elments.
     *
     * @see Httpd
     */
    List<Httpd> findHttpds();


    /**
     * List all <code>\<milsh\></code> elements <br>
     * List all <code>milsh</code> elements found under <code>parent</code> element:
     *
     * @see Milsh
     */
    List<Milsh> findMilshs();


    /**
     * List all <code>\<mildata\></code> elements <br>
     * List all <code>milData</code> elements found under <code>parent</code> element.
     *
     * @see MilData
     */
    List<MilData> findMilDatas();

    /**
     * List all <code>\<keystore\></code> elements <br>
     *
     * @see Keystore
     */
    List<Keystore> findKeystores();

    /**
     * Find <code>\<jcontainer!\></code> element by ID under <code>\<php\></code> parent
     *
     * @param containerId
     * @param create      if true create <code>\<jcontainer!\></code> element by ID
     * @return JContainer
     */
    JContainer findJContainerById(String containerId, boolean create);

    /**
     * Find <code>\<jcontainer!\></code> element by ID under <code>\<php\></code> parent
     *
     * @param containerId,
     * @param create
     * @param strict,     if set to true, <code>containerId</code> must be specified to be found for removal
     * @return JContainer
     */
    JContainer findJContainerById(String containerId, boolean create, boolean strict);

    /**
     * Remove <code>\<jcontainer!\></code> element by ID, which is found under <code>\<php\></code> parent
     *
     * @param containerId String id of object to be removed
     */
    void removeJContainerById(String containerId);


    /**
     * Find <code>\<httpd!\></code> element by ID, which is found under <code>\<web\></code> parent
     *
     * @param httpdId
     * @return httpd
     */
    Httpd findHttpdById(String httpdId);

    /**
     * Find or create <code>Httpd</code> object, which is found/placed under <code>\<web\></code> parent
     *
     * @param httpdId String
     * @param create  boolean
     * @return Httpd object
     */
    Httpd findHttpdById(String httpdId, boolean create);

    /**
     * List all <code>\<context!\></code> elements found under <code>\<contexts\></code> parent
     *
     * @return List<Context>
     */
    List<Context> findContexts();


    /**
     * Find <code>\<context!\></code> element by ID
     *
     * @param contextId String
     * @param create    boolean
     * @return Context
     */
    Context findContextById(String contextId, boolean create);


    /**
     * Find <code>\<context!\></code> element by WAR path, which is found under <code>\<contexts!\></code> parent
     *
     * @param path String
     * @return Context
     */
    Context findContextByWar(String path);

    /**
     * Find all <code><context!\></code> elements by WAR path
     *
     * @param warPath string
     * @return List<Context> of all found context elements identified by <code><warpath!\></code>
     */
    List<Context> findAllContextsByWar(String warPath);

    /**
     * Find <code>\<mildata!\></code> element by ID, which is found under <code>\<mildatas\></code> parent
     *
     * @return MilData
     */
    MilData findMildataById(String mildataId, boolean create);


    /**
     * Find conatiner found under <code>servicecontainers</code> parent
     *
     * @param containerId,
     * @param create       param - if true, then create the objects if dne
     * @return ServiceContainer
     */
    ServiceContainer findServiceContainerById(String containerId, boolean create);


    /**
     * List all <code>\<servicecontainer\></code> found under <code>servicecontainers</code> parent
     *
     * @return ServiceContainer
     */
    List<ServiceContainer> findServiceContainers();


    /**
     * Find <code>\<keystore!\></code> element by ID, which is found under <code>keystores</code> parent
     *
     * @param keystoreId param
     * @param create     create the element if dne
     * @return Keystore
     * @see Keystore
     */
    Keystore findKeystoreById(String keystoreId, boolean create);


    /**
     * Find <code>\<smtp!\></code> element by ID, which is found under <code>smtps</code>
     *
     * @param smtpId  param
     * @param create, param - if true, then create the objects if dne
     * @return SMTP
     * @see SMTP
     */
    SMTP findSMTPById(String smtpId, boolean create);


    /**
     * Find <code>\<webreport\></code> element by ID, which is found under <code>parent</code>
     *
     * @param reportId String id
     * @param create   boolean
     * @return WebRpt
     * @see WebRpt
     */
    WebRpt findWebReportById(String reportId, boolean create);

    /**
     * Find <code>\<circa!\></code> element by ID, which is found under <code>parent</code>
     *
     * @param circaId param
     * @param create  param - if true, then create the objects if dne
     * @return Circa
     * @see Circa
     */
    Circa findCircaById(String circaId, boolean create);


    /**
     * Find <code>\<listen!\></code> element by port
     *
     * @param port
     * @return Listen
     */
    Listen findListenByPort(String port);


    /**
     * List all <code>\<LuceneServer\></code> elements found under <code>\<lucenesvr\></code> parent
     *
     * @return
     */
    List<LuceneServer> findLuceneServers();

    /**
     * Looks up a LuceneServer element by ID under the lucenesvr parent. The create flag works as
     * in the other find...ById(id, create) methods of this interface: when true, the element is
     * created if it does not exist. Use findLuceneServers to list every entry, and
     * removeLuceneServerById to delete one by the same id.
     */
    LuceneServer findLuceneServerById(String luceneServerId, boolean create);

    /**
     * Remove <code>\<LuceneServer!\></code> element by ID, which is found under <code>\<lucenesvr\></code> parent
     *
     * @param lucenceId param
     */
    void removeLuceneServerById(String lucenceId);


    /**
     * Find <code>\<airpac!\></code> element by ID
     *
     * @param airpacId param
     * @param create   param - if true, then create the objects if dne
     * @return AirPAC
     * @see AirPAC
     */
    AirPAC findAirpacById(String airpacId, boolean create);


    /**
     * Add a service container entry for all service nodes represented in <code>servicecontainers</code>
     */
    void addAllServicesServiceNode();

    /**
     * Removes the context
     * @param context
     */
    void removeContext(Context context);


    /**
     * Find <code>\<DBConnection!\></code> element by ID, root parent must be <code>\<dbaccess\></code>
     *
     * @param dbConnId
     * @param create   param if true, then create the objects if dne
     * @return
     */
    DBConnection findDBConnectionById(String dbConnId, boolean create);


    /**
     * Find junction element by ID, root parent must be <code>\<junctions\></code>
     *
     * @param id
     * @param create
     * @return
     */
    Junction findJunctionById(String id, boolean create);

    /**
     * List all Junction elements, root parent must be <code>\<junctions\></code>
     *
     * @return
     */
    List<Junction> findJunctions();


    /*....................................................................................................
                                            DELETE ALL APIs
      ....................................................................................................
    */


    /**
     * Remove all entries in <code>\<jcontainers\></code>
     */
    void removeAllJContainers();


    /**
     * Remove all entries in <code>\<listen\></code> elements
     */
    void removeAllJContainerListeners();


    /**
     * Remove all entries in <code>\<listen\></code> elements identified by ref id
     *
     * @param refId
     */
    void removeAllJContainerListenersByRefId(String refId);


    /**
     * Remove all entries in <code>\<dbaccess\></code> elements
     */
    void removeAllDBConnections();


    /**
     * Remove all DB connection refs
     */
    void removeAllDBConnectionRefs();


    /**
     * Remove all service container entries in <code>servicecontainers\></code>
     */
    void removeAllServiceContainers();


    /**
     * Remove the service container entry element matching <code>container id</code>
     * in <code>servicecontainers\></code>
     *
     * @param containerId of the container to remove, and exclude the container apps
     */
    void removeServiceContainer(String containerId, String exclude);


    /**
     * Remove all services
     */
    void removeAllServices();


    /**
     * Remove the service container entry where both <code>container id</code>
     * and <code>refid</code> match
     *
     * @param containerId container id to match
     * @param refId       service container ref id to match
     */
    void removeService(String containerId, String refId);


    /**
     * Find a generic element by element name and id
     *
     * @param elemName name of the element
     * @param id       id of the element
     * @param create   if true, then create the element if dne
     */
    XmlElement findElemntById(String elemName, String id, boolean create);


}
