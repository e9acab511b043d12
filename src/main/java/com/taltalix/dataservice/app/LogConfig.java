/*
 * Loads a log4j XML configuration, rewrites relative appender File paths against a configured log
 * directory, and applies the result with DOMConfigurator. configure() first tries an external file
 * named by the app's log.config property, which falls back to a fixed path, and then the default
 * class path resource. It reports progress to infoStream and reports parse or setup failures to
 * errorStream. On the first call it can start a ConfigFileWatchDog thread that polls the external
 * file every 15 seconds and calls configure() again on a change, so configure() also runs on that
 * thread.
 */
package com.taltalix.dataservice.app;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.helpers.FileWatchdog;
import org.apache.log4j.xml.DOMConfigurator;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final public class LogConfig
{
    /**
     * Holds the config-file and log-dir keys and is read on every configure() call, so watchdog
     * reloads see its current values.
     */
    private Properties m_properties;
    private String m_sLogConfigProp, m_sLogDirProp, m_sDfltLogConfig;
    /**
     * Once this is non-null, later configure() calls, including those from the watchdog itself,
     * don't start another watchdog.
     */
    private ConfigFileWatchDog m_configFileWatchDog = null;
    private String m_appName = "";
    /**
     * Both streams default to standard output, and QuietLogConfigurer swaps infoStream for an
     * in-memory buffer.
     */
    private PrintStream infoStream = System.out;
    private PrintStream errorStream = System.out;
    private boolean configureWatchdog = true;

    public LogConfig(String appName, Properties props)
    {
        m_properties = props;

        // For appName "foo" the keys are "com.taltalix.foo.log.config" and "com.taltalix.foo.log.dir", and
        // the class path default is "com/taltalix/foo/foo-log4j.xml".
        m_sLogConfigProp = new StringBuffer()
            .append("com.taltalix.")
            .append(appName)
            .append(".log.config")
            .toString();

        m_sLogDirProp = new StringBuffer()
            .append("com.taltalix.")
            .append(appName)
            .append(".log.dir")
            .toString();

        m_sDfltLogConfig = new StringBuffer()
            .append("com/taltalix/")
            .append(appName)
            .append("/")
            .append(appName)
            .append("-log4j.xml")
            .toString();

        m_appName = appName;
    }
    
    public void setInfoStream(PrintStream ps)
    {
        infoStream = ps;
    }
    
    public void setErrorStream(PrintStream ps)
    {
        errorStream = ps;
    }
    
    public void setConfigureWatchdog(boolean b)
    {
        configureWatchdog = b;
    }
    
    /**
     * Replaces only the class path fallback resource; the external file name still comes from the
     * properties.
     */
    public void setLogConfigXmlPath(String path)
    {
        m_sDfltLogConfig = path;
    }

    public void configure()
    {
        InputStream configIn = null;

        // An empty or absent property falls back to a fixed file named after appName, so sFilename
        // is never empty below.
        String sFilename = m_properties.getProperty(m_sLogConfigProp, "");
        if (sFilename.length() == 0) {
            sFilename = "/iiidb/dataservice/" + m_appName + "-log4j.xml";
        }
        if (sFilename.length() > 0) {
            // read the config file
            Throwable t = null;
            File   configFile = new File(sFilename);
            // A missing or unreadable file skips the open and leaves t null, so only the generic
            // messages print; a failed open keeps its exception in t.
            if (configFile.canRead()) {
                try {
                    configIn = new FileInputStream(configFile);
                }
                catch (IOException e) {
                    t = e;
                }
            }
            if (configIn == null) {
                String sPath = configFile.getAbsolutePath();
                try {
                    // The canonical path resolves links and "..", and the absolute path is kept if
                    // that lookup fails.
                    sPath = configFile.getCanonicalPath();
                }
                catch (IOException e) {}
                infoStream.println("Cannot read logging configuration: " + sPath);
                if (t != null) {
                    infoStream.println("Caught: " + t);
                }
                infoStream.println("Using default logging configuration");
            }
            // start the watchdog
            if (m_configFileWatchDog == null && configureWatchdog) {
                m_configFileWatchDog = new ConfigFileWatchDog(this, sFilename);
                m_configFileWatchDog.setDelay(15000);
                m_configFileWatchDog.start();
                infoStream.println("Watching for changes to " + sFilename);
            }
        }

        // if there is no external override, use the internal default
        if (configIn == null) {
            // The class loader resolves m_sDfltLogConfig from the class path root, so a path set
            // through setLogConfigXmlPath should not start with '/'.
            configIn = getClass().getClassLoader().getResourceAsStream(
                m_sDfltLogConfig);
        }
        if (configIn == null) {
            infoStream.println("No logging configuration found!");
            return;
        }

        Document doc = null;
        // Any failure here, including an unsupported parser feature, is printed with its stack
        // trace and leaves doc null, which ends configure() before log4j is touched.
        try {
            // Create a factory for obtaining parsers that produce a DOM tree.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setValidating(false);
            // don't resolve external entities
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // Use the factory to get a parser.
            DocumentBuilder db = dbf.newDocumentBuilder();
            // Construct a Document from the input stream.
            doc = db.parse(configIn);
        }
        catch (Throwable t) {
            errorStream.println("Failed to parse logging configuration: " + t);
            t.printStackTrace(errorStream);
        }
        finally {
            try {
                // The stream is closed whether or not parsing succeeded, and configIn is non-null
                // here because of the early return above.
                configIn.close();
            }
            catch (IOException e) {}
        }
        if (doc == null) {
            return;
        }

        File logDir = null;
        // Without a log.dir property, File values stay exactly as written in the XML.
        String sLogDir = m_properties.getProperty(m_sLogDirProp, "");
        if (sLogDir.length() > 0) {
            logDir = new File(sLogDir);
            Element elem = doc.getDocumentElement();
            // getElementsByTagName matches appender elements at any depth, and it does the same
            // for param elements inside each appender.
            NodeList appenders = elem.getElementsByTagName("appender");
            for (int i = 0; i < appenders.getLength(); i++) {
                Element appender = (Element)appenders.item(i);
                appender.getAttribute("name");
                NodeList params = appender.getElementsByTagName("param");
                for (int j = 0; j < params.getLength(); j++) {
                    Element param = (Element)params.item(j);
                    // The name match ignores case. Example: log dir "logs" and value "svc.log"
                    // become the absolute path of logs/svc.log with '/' separators, and an
                    // absolute value only has its separators normalised.
                    if ("File".equalsIgnoreCase(param.getAttribute("name"))) {
                        Attr valueAttr = param.getAttributeNode("value");
                        if (valueAttr != null) {
                            String sValue = valueAttr.getNodeValue();
                            File f = new File(sValue);
                            if (!f.isAbsolute()) {
                                f = new File(logDir, sValue);
                            }
                            String sPath = f.getAbsolutePath();
                            if (File.separatorChar != '/') {
                                sPath = sPath.replace(File.separatorChar, '/');
                            }
                            // Edits the DOM in memory before DOMConfigurator reads it, so log4j
                            // opens the rewritten paths and the file on disk is unchanged.
                            valueAttr.setNodeValue(sPath);
                        }
                    }
                }
            }
        }

        try {
            // Errors are printed rather than thrown, so a reload running on the watchdog thread
            // doesn't end that thread.
            DOMConfigurator.configure(doc.getDocumentElement());
        }
        catch (Throwable t) {
            errorStream.println("Failed to configure logging: " + t);
            t.printStackTrace(errorStream);
        }
    }

    /**
     * A log4j FileWatchdog thread that polls the file's modification time and reloads through the
     * owning LogConfig.
     */
    static class ConfigFileWatchDog extends FileWatchdog
    {
        private LogConfig im_logConfig;

        public ConfigFileWatchDog(LogConfig logConfig, String filename)
        {
            super(filename);
            im_logConfig = logConfig;
        }

        /**
         * The superclass constructor can call this before im_logConfig is assigned, and the null
         * check turns that call into a no-op.
         */
        public void doOnChange()
        {
            if (im_logConfig != null) {
                im_logConfig.configure();
            }
        }
    }
}
