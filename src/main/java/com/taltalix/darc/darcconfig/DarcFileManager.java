/*
 * Locates the configuration file, parses it into a DarcConfig once at construction, and forwards
 * queries to that parsed tree. Parsing runs the file through DarcConfigPreprocessor and reads the
 * resulting stream with a StAX reader that accepts only a DarcConfig root element.
 */
package com.taltalix.darc.darcconfig;

import com.taltalix.darcconfig.util.DarcConfigPreprocessor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Set;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class DarcFileManager
{
	private DarcConfig darcConfig;
	private File darcconfigFile;

	public DarcFileManager(final File darcConfigFile) throws FileNotFoundException, SecurityException, IllegalArgumentException, XMLStreamException,
		NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException

	{
		this.darcconfigFile = darcConfigFile;
		this.darcConfig = parseDarcConfig(this.darcconfigFile);
	}

	public DarcFileManager() throws FileNotFoundException, SecurityException, IllegalArgumentException, XMLStreamException, NoSuchMethodException,
		InstantiationException, IllegalAccessException, InvocationTargetException
	{
		// The system property wins; when it is unset, the default path from Constants is used, and
		// it is resolved to an absolute path for the message.
		final String sDarcconfigFile = System.getProperty(Constants.DARCCONFIG_XML_PROP, Constants.DEFAULT_DARCCONFIG_FILE);
		this.darcconfigFile = new File(sDarcconfigFile);
		System.out.println("DARC config found at " + this.darcconfigFile.getAbsolutePath());
		this.darcConfig = parseDarcConfig(this.darcconfigFile);
	}

	private DarcConfig parseDarcConfig(final File darcconfigFile) throws FileNotFoundException, XMLStreamException, SecurityException, IllegalArgumentException,
		NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException
	{
		final XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
		// Turns off external entity resolution for this reader.
		xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);

		InputStream inputStream = null;
		try
		{
			// Any failure from the preprocessor is rethrown as an XMLStreamException wrapping it,
			// so callers see one exception type for read errors.
			inputStream = DarcConfigPreprocessor.processFile(darcconfigFile);
		}
		catch(Exception e)
		{
			throw new XMLStreamException(e);
		}
		// The file name is passed as the system id, which the reader can use when reporting
		// locations.
		final XMLStreamReader xmlStreamReader = xmlInputFactory.createXMLStreamReader(darcconfigFile.getName(), inputStream);

		DarcConfig darcConfig = null;
		int eventType = xmlStreamReader.getEventType();
		// After the DarcConfig constructor returns, the reader is on that element's end tag, and
		// this loop runs on to the end of the document.
		while (eventType != XMLStreamConstants.END_DOCUMENT && xmlStreamReader.hasNext())
		{
			eventType = xmlStreamReader.next();
			if (eventType == XMLStreamConstants.START_ELEMENT)
			{
				final String localName = xmlStreamReader.getLocalName();
				if (Constants.NODENAME_DARCCONFIG.equals(localName))
				{
					darcConfig = new DarcConfig(xmlStreamReader);
				}
				else
				{
					// Any root element other than DarcConfig aborts parsing.
					throw new XMLStreamException("Encountered unexpected top-level node-name '"
						+ localName + "'");
				}
			}
		}

		return darcConfig;
	}

	/**
	 * Each query delegates to the DarcConfig parsed at construction.
	 */
	public Set<Context> getContextsByAppType(final String appType)
	{
		return this.darcConfig.getContextsByAppType(appType);
	}

	public Set<JContainer> getJcontainers(final Set<Context> contexts, final File lockFileFolder)
	{
		return this.darcConfig.getJcontainers(contexts, lockFileFolder);
	}

	public Set<ServiceContainer> getServiceContainers(final File lockFileFolder)
	{
		return this.darcConfig.getServiceContainers(lockFileFolder);
	}

	public Set<Junction> getJunctions(File lockFileFolder)
	{
		return this.darcConfig.getJunctions(lockFileFolder);
	}
	
	public File getDarcConfigFile()
	{
		return this.darcconfigFile;
	}
}
