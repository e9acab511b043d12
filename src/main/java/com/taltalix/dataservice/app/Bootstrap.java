package com.taltalix.dataservice.app;

import com.taltalix.commandline.SqlConfigException;
import com.taltalix.darc.darcconfig.Constants;
import com.taltalix.darcconfig.util.DarcConfigPreprocessor;
import com.taltalix.dataservice.config.DataServiceConfigFinder;
import com.taltalix.dataservice.config.DataSourceBeanLoader;
import com.taltalix.service.ServiceType;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

/**
 * The Bootstrap class provides a starting point for running a DataService application.
 *
 */
public class Bootstrap {

   /**
    * Maps java.util.logging level names to the nearest log4j level. For example, "fine" and
    * "finer" both become DEBUG, and "config" becomes INFO.
    */
   private static final Map<String, Level> LEVEL_COMPAT = new HashMap<String, Level>();

   static {
      LEVEL_COMPAT.put("off", Level.OFF);
      LEVEL_COMPAT.put("severe", Level.FATAL);
      LEVEL_COMPAT.put("warning", Level.WARN);
      LEVEL_COMPAT.put("info", Level.INFO);
      LEVEL_COMPAT.put("config", Level.INFO);
      LEVEL_COMPAT.put("fine", Level.DEBUG);
      LEVEL_COMPAT.put("finer", Level.DEBUG);
      LEVEL_COMPAT.put("finest", Level.TRACE);
      LEVEL_COMPAT.put("all", Level.ALL);

      LEVEL_COMPAT.put(Level.ALL.toString(), Level.ALL);
      LEVEL_COMPAT.put(Level.DEBUG.toString(), Level.DEBUG);
      LEVEL_COMPAT.put(Level.ERROR.toString(), Level.ERROR);
      LEVEL_COMPAT.put(Level.FATAL.toString(), Level.FATAL);
      LEVEL_COMPAT.put(Level.INFO.toString(), Level.INFO);
      LEVEL_COMPAT.put(Level.OFF.toString(), Level.OFF);
      LEVEL_COMPAT.put(Level.TRACE.toString(), Level.TRACE);
      LEVEL_COMPAT.put(Level.WARN.toString(), Level.WARN);
   }

   protected static final String LOGGING_LEVEL_PROP = "com.taltalix.logging.level";

   protected static final String SQL_CONFIG_PROP = "com.taltalix.sql.config";

   protected static final String SQL_CONFIG_DIR_PROP = "com.taltalix.sql.config.dir";

   protected static final String DARCCONFIG_TRANSFORM =
      "com/taltalix/dataservice/config/darcconfigProperties.xsl";

   protected static final String CONTAINER_ID_PROP = "com.taltalix.dataservice.container.id";

   /** The name of this application. */
   private String m_sAppName;

   /** the Darcconfig container id. */
   private String m_sContainerId;

   /** The object responsible for finding configuration files. */
   protected final DataServiceConfigFinder m_configFinder;

   private String m_sAppConfigProp;

   private ApplicationContext m_appContext;

   /** The {@link Logger} used by this application. */
   protected Logger logger;

   /** The {@link PrintStream} for this application's output. */
   protected PrintStream outputStream = System.out;

   /**
    * Create a new Bootstrap.
    *
    * @param appName The name of this application
    */
   protected Bootstrap(String appName) {

      m_sAppName = appName;
      // Read once at construction. When the system property is unset, the id is "default".
      m_sContainerId = System.getProperty(CONTAINER_ID_PROP, "default");
      // For example, appName "foo" gives the property name "com.taltalix.foo.config.file".
      m_sAppConfigProp = "com.taltalix." + m_sAppName + ".config.file";
      m_configFinder = new DataServiceConfigFinder();

      // This is called from the constructor, so a subclass override runs before that subclass's
      // own field initialisers.
      initConfigFinder(m_configFinder);

   }

   /**
    * Specifies the name of the configuration property used to specify the application context
    * configuration file. This method should be called before the application is started, and will
    * only have an effect if called before that time.
    *
    * @param s the name of the property
    */
   public void setAppConfigProperty(String s) {
      // The property name is read only in createApplicationContext, so changes after startup have
      // no effect.
      m_sAppConfigProp = s;
   }

   /**
    *
    * @return the container id for this application.
    */
   public String getContainerId() {

      return m_sContainerId;
   }

   /**
    * Prepares the {@link DataServiceConfigFinder} that will be used by this Bootstrap.
    * <P>
    * The default implementation sets up the {@code DataServiceConfigFinder} to look for a Spring
    * configuration file in the class path. Subclasses may redefine this method to provide a
    * different configuration file.
    *
    * @param configFinder the {@link DataServiceConfigFinder} to configure
    */
   protected void initConfigFinder(DataServiceConfigFinder configFinder) {

      // Configure application to load Spring configurations from class path.
      // Subclasses may redefine this if they want a different configuration location.
      String configLocation =
         new StringBuffer().append("classpath:")
                           .append(getClass().getPackage().getName().replace('.', '/'))
                           .append('/')
                           .append("applicationContext.xml")
                           .toString();
      // getClass() is the runtime class, so for a subclass in com.taltalix.x the location is
      // "classpath:com/taltalix/x/applicationContext.xml". This replaces any earlier locations.
      configFinder.setConfigLocations(new String[] { configLocation });
   }

   /**
    * Subclasses may redefine this method to further configure the
    * {@link DataSourceBeanLoader} used by this Bootstrap. This method is called after the
    * DataSourceBeanLoader is created but before any DataSource beans are loaded.
    *
    * @param loader the {@code DataSourceBeanLoader}
    */
   protected void configureDataSourceBeanLoader(DataSourceBeanLoader loader) {

      // Explicitly empty. Intended for re-definition by subclasses.
   }

   /**
    * Transforms the darcconfig file into properties text written to the given result.
    *
    * @param result where the generated properties are written
    * @throws Exception if the configuration cannot be read or transformed
    */
   protected void parseDarcConfig(Result result) throws Exception {

      // startApplication calls this only when the property is non-empty. The default applies only
      // when a subclass calls it directly.
      String sDarcconfigFile =
         System.getProperty("com.taltalix.darcconfig.file", Constants.DEFAULT_DARCCONFIG_FILE);

      outputStream.println("Parsing configuration from " + sDarcconfigFile);

      File darcconfigFile = new File(sDarcconfigFile);
      TransformerFactory xformFactory = TransformerFactory.newInstance();

      // Loaded through the class loader, so DARCCONFIG_TRANSFORM is a path from the class path
      // root with no leading slash.
      InputStream xslStream =
         this.getClass().getClassLoader().getResourceAsStream(DARCCONFIG_TRANSFORM);

      Transformer transformer = xformFactory.newTransformer(new StreamSource(xslStream));

      // The container id passed here is the stylesheet's "container-id" parameter.
      transformer.setParameter("container-id", getContainerId());
      transformer.setParameter("now", new Date());
      transformer.setParameter("transform-file", DARCCONFIG_TRANSFORM);

      // The transform reads the preprocessed stream, not the raw file.
      InputStream source = DarcConfigPreprocessor.processFile(darcconfigFile);

      transformer.transform(new StreamSource(source), result);
   }

   protected ApplicationContext startApplication(ServiceType[] serviceTypes) throws Exception {

      // System properties are defaults, not entries. getProperty falls back to them, but keys()
      // below lists only entries loaded from the darcconfig output.
      Properties props = new Properties(System.getProperties());

      if (System.getProperty("com.taltalix.darcconfig.file", "").length() > 0) {

         StringWriter writer = new StringWriter();

         parseDarcConfig(new StreamResult(writer));

         // The stylesheet output is encoded to bytes and read back as UTF-8 by Properties.load.
         byte[] bytes = writer.toString().getBytes("UTF-8");

         props.load(new InputStreamReader(new ByteArrayInputStream(bytes), "UTF-8"));
      }

      for (Enumeration<?> propertyKeys = props.keys(); propertyKeys.hasMoreElements();) {

         Object key = propertyKeys.nextElement();

         // The cast holds because Properties.load only stores String keys.
         String keyStr = (String) key;

         // Drops every "*.type" entry, so only the service types passed in stay enabled.
         if (keyStr.endsWith(".type")) {
            props.remove(key);
         }
      }

      for (ServiceType serviceType : serviceTypes) {
         // For example, a type named "Foo" sets "com.taltalix.service.FooService.type" to "Foo". An
         // empty array leaves no type entries.
         props.setProperty(new StringBuffer().append("com.taltalix.service.")
                                             .append(serviceType.getName())
                                             .append("Service.type")
                                             .toString(), serviceType.getName());
      }

      return startApplication(props);
   }

   /**
    * Starts this DataService application.
    * <P>
    * Delegates to {@link #startApplication(ServiceType[])}.
    *
    * @param serviceTypes the service types to enable
    * @return the created application context
    * @throws Exception if the configuration cannot be read
    */
   protected ApplicationContext startApp(ServiceType... serviceTypes) throws Exception {

      // With no arguments, the varargs give an empty array, so every ".type" entry is dropped and
      // none added.
      return startApplication(serviceTypes);
   }

   protected void configureLogging(Properties props) {

      (new LogConfig(m_sAppName, props)).configure();
   }

   /**
    * Starts the application with the given properties.
    *
    * <p>This method configures logging from {@code props} and then creates the application
    * context.
    *
    * @param props Configuration properties for the application
    * @return the created application context
    */
   protected ApplicationContext startApplication(Properties props) {
      // Logging is configured first so the logger fetched next writes to the new configuration.
      configureLogging(props);

      Logger logger = this.logger;
      this.logger = Logger.getLogger(this.getClass());
      String sLogLevel = props.getProperty(LOGGING_LEVEL_PROP, "");

      if (sLogLevel.length() > 0) {
         // The name is looked up lowercased, then uppercased, so "FINE" and "fine" match alike, as
         // do "debug" and "DEBUG". An unknown name leaves the "com.taltalix" level unchanged.
         Level level = LEVEL_COMPAT.containsKey(sLogLevel.toLowerCase())
            ? LEVEL_COMPAT.get(sLogLevel.toLowerCase()) : LEVEL_COMPAT.get(sLogLevel.toUpperCase());

         if (level != null) {
            Logger.getLogger("com.taltalix").setLevel(level);
         }
      }

      this.logger.info("Starting " + m_sAppName + " ...");

     return createApplicationContext(props);

   }

   private ApplicationContext createApplicationContext(Properties props) {

      String containerConfig = props.getProperty(m_sAppConfigProp, "");
      // A non-empty application config property replaces the locations set by initConfigFinder.
      if (containerConfig.length() > 0) {
         m_configFinder.setConfigLocations(new String[] { containerConfig }); }

      GenericApplicationContext appContext = new GenericApplicationContext();

      // DataSource definitions are registered before the XML configs load, so those configs can
      // refer to them.
      loadDataSources(appContext, props);

      // Load the user-defined config files.
      loadConfigs(appContext, props);

      return appContext;
   }

   /**
    * Load data sources.
    * @param appContext The application context
    * @param props the properties to provide values to the application
    */
   protected void loadDataSources(BeanDefinitionRegistry appContext, Properties props) {

      // Load the DataSources.
      DataSourceBeanLoader dataSourceBeanLoader = new DataSourceBeanLoader();

      // When the property is unset, the SQL configuration directory is the working directory.
      dataSourceBeanLoader.setConfigDir(new File(props.getProperty(SQL_CONFIG_DIR_PROP, ".")));
      // The hook runs after the config dir is set, so a subclass can replace it.
      configureDataSourceBeanLoader(dataSourceBeanLoader);

      try {
         dataSourceBeanLoader.loadBeanDefinitions(props, appContext);
      } catch (IOException e) {
         logger.warn("Error loading data source bean definitions", e);
         // Exits the JVM with status 1, so the caller never sees the failure as an exception.
         System.exit(1);
      } catch (SqlConfigException sce) {
         logger.warn("Error loading SQL configuration", sce);
         System.exit(1);
      }
   }

   /**
    * Load the Spring configurations into the application context.
    *
    * @param appContext The application context
    * @param props the properties to provide values to the application
    */
   protected void loadConfigs(GenericApplicationContext appContext, Properties props) {

      // Load the user-defined config files.
      XmlBeanDefinitionReader xmlReader = new XmlBeanDefinitionReader(appContext);
      String[] configLocations = findConfigs(props);

      xmlReader.loadBeanDefinitions(configLocations);

      PropertyPlaceholderConfigurer ppc = new PropertyPlaceholderConfigurer();

      ppc.setProperties(props);

      // The placeholder configurer resolves ${...} values in the loaded bean definitions from
      // props during refresh.
      appContext.addBeanFactoryPostProcessor(ppc);
      // The Properties object itself becomes bean "darcconfigProperties", so beans can inject
      // every setting at once.
      appContext.getBeanFactory().registerSingleton("darcconfigProperties", props);
      // refresh must come after every definition and post-processor is added. A
      // GenericApplicationContext accepts only one refresh, so this cannot run twice on one
      // context.
      appContext.refresh();
   }

   /**
    * Finds the Spring configurations for the application. This implementation simply returns
    * the locations found by {@link #m_configFinder}.
    *
    * @param props the properties to provide values to the application
    *
    * @return an array of configuration locations to pass to {@link
    *      XmlBeanDefinitionReader#loadBeanDefinitions(String...)}
    */
   protected String[] findConfigs(Properties props) {
      return m_configFinder.findConfigLocations(props);
   }
}
