/*
 * Builds a log4j setup for one application name and applies it with DOMConfigurator. It collects
 * an external config file or a classpath resource, plus an optional internal classpath config, and
 * merges them into one XML document. It then rewrites the file paths of appenders into a log
 * directory. configure() reverses the collected streams so the internal config becomes the base
 * document, and the user config's appenders and loggers replace same-named ones in it. After the
 * first successful configure, one static watchdog polls the config file path every 15 seconds and
 * calls reconfigure() on a change.
 */
package com.taltalix.logging;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.io.ByteStreams;
import com.google.common.io.Closeables;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.apache.log4j.helpers.FileWatchdog;
import org.apache.log4j.xml.DOMConfigurator;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Configure log4j logging based upon system properties and config file(s) on
 * classpath.
 * 
 * 
 */
public class LogConfig {
	/**
	 * Resolved once at class load, so later changes to the environment variable are not seen.
	 */
	private static final String IIIDB = getIiidb();

	/**
	 * Falls back to "/iiidb/" when IIIDB is unset and always ends the result with "/"; for example
	 * "/data" becomes "/data/".
	 */
	private static String getIiidb() {
		String result = System.getenv("IIIDB");
		if (result == null) {
			result = "/iiidb/";
		}
		if (!result.endsWith("/")) {
			result += "/";
		}
		return result;
	}

	/**
	 * Source of the config-file and log-dir property lookups; the one-argument constructor passes
	 * the system properties.
	 */
	private Properties props;

	/** for example "com.taltalix.motion.log.config" */
	private String logConfigProp;

	/**
	 * When this property is set, every appender File param is moved into that directory and keeps
	 * only its file name.
	 */
	private String logDirProp;

	/** for example "com/taltalix/motion/motion-log4j.xml" */
	private String defaultLogConfig;

	/**
	 * Looked up first at the classpath root, before the package path in defaultLogConfig.
	 */
	private String defaultLogConfigFile;

	/**
	 * Optional classpath config that becomes the base document into which the user config is
	 * merged.
	 */
	private String internalLogConfig;

	/**
	 * Static, so there is at most one watchdog across all instances, and it calls back the
	 * instance that first configured successfully.
	 */
	private static ConfigFileWatchDog fileWatchdog = null;

	private String appName = "";

	public LogConfig(String appName) {
		this(appName, System.getProperties());
	}

	public LogConfig(String appName, Properties props) {
		this.props = props;
		// With appName "motion" these give "com.taltalix.motion.log.config", "com.taltalix.motion.log.dir",
		// "com/taltalix/motion/motion-log4j.xml" and "com/taltalix/motion/motion-internal-log4j.xml".
		this.logConfigProp = new StringBuffer().append("com.taltalix.").append(appName).append(".log.config").toString();
		this.logDirProp = new StringBuffer().append("com.taltalix.").append(appName).append(".log.dir").toString();
		this.defaultLogConfigFile = appName + "-log4j.xml";
		this.defaultLogConfig = new StringBuffer().append("com/taltalix/").append(appName).append("/").append(defaultLogConfigFile).toString();
		this.internalLogConfig = "com/taltalix/" + appName + "/" + appName + "-internal-log4j.xml";
		this.appName = appName;
	}

	/**
	 * Runs on the watchdog thread and shares the instance lock with configure().
	 */
	private synchronized void reconfigure() {
		this.configure();
		Logger.getLogger(getClass()).info("re-configured logging");
	}

	public synchronized void configure() {
		List<InputStream> configs = Lists.newArrayList();
		String sFilename = props.getProperty(logConfigProp, "");
		// An empty or unset property falls back to a fixed path; appName "motion" gives
		// "/iiibase/motion-log4j.xml".
		if (sFilename.length() == 0) {
			sFilename = "/iiibase/" + appName + "-log4j.xml";

		}
		File configFile = new File(sFilename);
		// A readable file skips the classpath app config entirely. If opening it fails, only the
		// internal config can be added.
		if (configFile.canRead()) {
			try {
				configs.add(new BufferedInputStream(new FileInputStream(configFile)));
			} catch (IOException e) {
				e.printStackTrace();
			}
			lookUpInternal(configs);
		} else {
			// The null only silences the info messages below; the watchdog is still started on
			// sFilename, so creating that file later triggers reconfigure().
			configFile = null;
			try {
				lookUpResource(configs);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// With nothing found, logging is left as it is and no watchdog starts.
		if (configs.size() == 0) {
			return;
		}
		Collections.reverse(configs);
		Document doc = toDocument(configs);
		if (doc == null) {
			return;
		}
		// The dump is written before the log directory rewrite, so it shows the raw $LOG_DIR
		// values.
		if (System.getProperty("log4j.configDebug") != null) {
			try {
				File f = File.createTempFile(appName + "-log4j", ".xml");
				System.out.println("writing to " + f);
				writeXmlFile(doc, f.getAbsolutePath());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		String sysPropLogDir = props.getProperty(logDirProp, null);
		if (sysPropLogDir != null) {
			configureLogDir(doc, sysPropLogDir, true);
		} else {
			// Without the property, only relative paths are placed under the default error-log
			// directory, and absolute paths are kept.
			configureLogDir(doc, IIIDB + "/errlog/", false);
		}
		try {
			// Throwable is caught so a bad config cannot break the caller; on failure no watchdog
			// is started.
			DOMConfigurator.configure(doc.getDocumentElement());
		} catch (Throwable t) {
			System.out.println("Failed to configure logging: " + t);
			t.printStackTrace(System.out);
			return;
		}
		Logger logger = Logger.getLogger(getClass());
		if (configFile != null) {
			logger.info("Configured logging from " + configFile);
		}

		// A class lock is needed because fileWatchdog is static, while the method's own lock is
		// per instance.
		synchronized (LogConfig.class) {
			if (fileWatchdog == null) {
				fileWatchdog = new ConfigFileWatchDog(this, sFilename);
				fileWatchdog.setDelay(15000);
				fileWatchdog.start();
				if (configFile != null) {
					logger.info("Watching for changes to " + sFilename);
				}
			}
		}
	}

	private void lookUpResource(List<InputStream> configs) throws IOException {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		InputStream config = cl.getResourceAsStream(defaultLogConfigFile);
		if (config == null) {
			config = cl.getResourceAsStream(defaultLogConfig);
		}
		if (config == null) {
			return;
		}
		// The resource is read into memory and its stream closed at once, so only a byte-array
		// stream stays in the list.
		byte[] data = ByteStreams.toByteArray(config);
		Closeables.closeQuietly(config);
		config = new ByteArrayInputStream(data);
		configs.add(config);
		lookUpInternal(configs);
	}

	private void lookUpInternal(List<InputStream> configs) {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		InputStream config = cl.getResourceAsStream(internalLogConfig);
		if (config != null) {
			configs.add(config);
		}
	}

	private static void writeXmlFile(Document doc, String filename) {
		try {
			Source source = new DOMSource(doc);
			File file = new File(filename);
			Result result = new StreamResult(file);

			Transformer xformer = TransformerFactory.newInstance().newTransformer();
			xformer.transform(source, result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example: with slogDir "/var/log/" and override false, "app.log" becomes "/var/log/app.log"
	 * and "/tmp/x.log" stays as it is; with override true, both end in "/var/log/". An empty
	 * slogDir changes nothing. getElementsByTagName matches nested params too.
	 */
	private void configureLogDir(Document doc, String slogDir, boolean overrideDir) {
		if (slogDir.length() == 0) {
			return;
		}
		File logDir = new File(slogDir);
		Element elem = doc.getDocumentElement();
		NodeList appenderList = elem.getElementsByTagName("appender");

		for (int i = 0; i < appenderList.getLength(); ++i) {
			Element appender = (Element) appenderList.item(i);
			NodeList paramList = appender.getElementsByTagName("param");
			for (int j = 0; j < paramList.getLength(); ++j) {
				Element param = (Element) paramList.item(j);
				if ("File".equalsIgnoreCase(param.getAttribute("name"))) {
					Attr valueAttr = param.getAttributeNode("value");
					if (valueAttr != null) {

						String nodeVal = valueAttr.getNodeValue();
						nodeVal = nodeVal.replace("$LOG_DIR", slogDir);
						valueAttr.setNodeValue(nodeVal);
						File nodeFile = new File(nodeVal);
						// The leading-slash test also treats Unix-style paths as absolute on
						// Windows.
						if (nodeFile.isAbsolute() || nodeVal.startsWith("/")) {
							// don't touch absolute paths
						} else {
							nodeFile = new File(logDir, nodeVal);
						}
						if (overrideDir) {
							nodeFile = new File(logDir, nodeFile.getName());
						}
						String nodeFilePath = nodeFile.getAbsolutePath();
						// Use forward slashes so that paths built on Windows
						// are accepted by log4j.
						nodeFilePath = nodeFilePath.replace('\\', '/');
						valueAttr.setNodeValue(nodeFilePath);
					}
				}
			}
		}
	}

	/*
	 * Merging of all configs is necessary so that a user may change the level
	 * of a specific category in their own log config file.
	 */
	private Document toDocument(List<InputStream> configs) {
		// If the first stream fails to parse, the next one becomes the base; the result is null
		// only when every parse fails.
		Document base = null;
		for (InputStream in : configs) {
			if (base == null) {
				base = toDocument(in);
			} else {
				Document doc = toDocument(in);
				if (doc != null) {
					merge(base, doc);
				}
			}
		}
		return base;
	}

	/**
	 * Parse errors are printed and give null; the stream is closed in every case.
	 */
	private Document toDocument(InputStream configIn) {
		Document doc = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setValidating(false);
			// do not resolve external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.parse(configIn);
		} catch (Throwable t) {
			t.printStackTrace(System.out);
		}
		try {
			configIn.close();
		} catch (IOException ex) {
		}
		return doc;
	}

	/**
	 * Example: dest holds loggers "a" and "_b", and src holds "a", "_b" and "c". Dest's "a" is
	 * replaced, "_b" is kept, and "c" is appended. The src root is copied only when dest has none.
	 */
	private void merge(Document dest, Document src) {
		Element destElem = dest.getDocumentElement();
		Element srcElem = src.getDocumentElement();
		boolean hasRoot = false;
		Map<String, Node> toChildNames = Maps.newHashMap();
		NodeList destChilds = destElem.getChildNodes();
		for (int i = 0; i < destChilds.getLength(); ++i) {
			Node node = destChilds.item(i);
			if (node instanceof Element) {
				Element destChild = (Element) node;
				String destTag = destChild.getTagName();
				if ("root".equals(destTag)) {
					hasRoot = true;
				}
				if ("appender".equals(destTag) || "logger".equals(destTag)) {
					toChildNames.put(destChild.getAttribute("name"), destChild);
				}
			}
		}
		NodeList srcChilds = srcElem.getChildNodes();
		for (int i = 0; i < srcChilds.getLength(); ++i) {
			Node node = srcChilds.item(i);
			if (node instanceof Element) {
				Element srcChild = (Element) node;
				String srcTag = srcChild.getTagName();
				if ("root".equals(srcTag) && !hasRoot) {
					addNode(dest, destElem, srcChild);
				}
				if ("appender".equals(srcTag) || "logger".equals(srcTag)) {
					String name = srcChild.getAttribute("name");
					// replace existing appenders/loggers of the same name;
					// names starting with underscore keep the existing stanza
					if (toChildNames.containsKey(name) && !name.startsWith("_")) {
						// Removing the entry from the map makes the next check fail, so the src
						// stanza is appended in its place at the end.
						destElem.removeChild(toChildNames.remove(name));
					}
					if (!toChildNames.containsKey(name)) {
						addNode(dest, destElem, srcChild);
					}
				}
			}
		}
	}

	/**
	 * importNode makes a deep copy owned by the destination document; the whitespace nodes keep
	 * the debug dump readable.
	 */
	private void addNode(Document doc, Element e, Node from) {
		Node n = doc.importNode(from, true);
		e.appendChild(doc.createTextNode("\n\t"));
		e.appendChild(n);
		e.appendChild(doc.createTextNode("\n"));
	}

	private static class ConfigFileWatchDog extends FileWatchdog {
		private LogConfig im_logConfig;

		public ConfigFileWatchDog(LogConfig logConfig, String filename) {
			super(filename);
			im_logConfig = logConfig;
		}

		/**
		 * The null check covers any call made while the superclass constructor runs, before
		 * im_logConfig is assigned.
		 */
		public void doOnChange() {
			if (im_logConfig != null) {
				im_logConfig.reconfigure();
			}
		}
	}
}
