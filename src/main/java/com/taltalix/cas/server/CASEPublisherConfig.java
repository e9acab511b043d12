/*
 * Holds the publisher's settings: defaults set in the constructor, overridden by entries in a
 * properties file, plus a lock file path the caller sets separately. create loads the file when it
 * exists, writes the defaults to it when it is absent and can be created, and otherwise, including
 * for a null file, returns the defaults. Setters other than setLockFile are private, so other
 * values are fixed once create returns.
 */
package com.taltalix.cas.server;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;

/**
 * Represents CASE publisher configuration data
 */
class CASEPublisherConfig
{
	/**
	 * Property keys used both for reading the file and for writing the default one.
	 */
	private static final String LOG_LEVEL = "logLevel";
	private static final String SHUTDOWN_PORT = "shutdownPort";
	private static final String WORKER_COUNT = "workerCount";
	private static final String IDLE_TIME = "idleTime";
	private static final String LIFE_TIME = "lifeTime";
	private static final String OUTPUT_DIR = "outputDir";

	private Level m_logLevel;
	private int m_nShutdownPort;
	private int m_nWorkerCnt;
	private long m_lIdleTime;
	private long m_lLifeTime;
	private File m_outputDir;

	// Lock file that should not be present on startup
	private File m_lockFile;

	private CASEPublisherConfig()
	{
		setLogLevel(Level.INFO);
		setShutdownPort(4928);
		setWorkerCount(10);
		// Both times are in milliseconds: 300000 idle and 86400000 life.
		setIdleTime(5 * 60 * 1000); // 5 minutes
		setLifeTime(24 * 60 * 60 * 1000); // 24 hours
		setOutputDir(new File("."));
	}

	static CASEPublisherConfig create(File file)
		throws IOException
	{
		CASEPublisherConfig config = new CASEPublisherConfig();

		if (file != null)
		{
			if (file.exists())
			{
				Properties props = new Properties();
				FileInputStream in = new FileInputStream(file);
				// The stream is closed even when loading fails; the IOException then reaches the
				// caller.
				try { props.load(in); }
				finally { in.close(); }

				config.readProperties(props);
			}
			else if (file.createNewFile())
			{
				StringBuffer buf = new StringBuffer();

				BufferedWriter writer = new BufferedWriter(
					new FileWriter(file));

				// The written file lists each key with its default, e.g. logLevel=INFO,
				// shutdownPort=4928, workerCount=10, idleTime=300000, lifeTime=86400000 and the
				// output dir as an absolute path.
				buf.setLength(0);
				buf.append(LOG_LEVEL);
				buf.append('=');
				buf.append(config.getLogLevel().getName());

				writer.write(buf.toString());
				writer.newLine();

				buf.setLength(0);
				buf.append(SHUTDOWN_PORT);
				buf.append('=');
				buf.append(config.getShutdownPort());

				writer.write(buf.toString());
				writer.newLine();

				buf.setLength(0);
				buf.append(WORKER_COUNT);
				buf.append('=');
				buf.append(config.getWorkerCount());

				writer.write(buf.toString());
				writer.newLine();

				buf.setLength(0);
				buf.append(IDLE_TIME);
				buf.append('=');
				buf.append(config.getIdleTime());

				writer.write(buf.toString());
				writer.newLine();

				buf.setLength(0);
				buf.append(LIFE_TIME);
				buf.append('=');
				buf.append(config.getLifeTime());

				writer.write(buf.toString());
				writer.newLine();

				buf.setLength(0);
				buf.append(OUTPUT_DIR);
				buf.append('=');
				buf.append(config.getOutputDir().getAbsolutePath());

				writer.write(buf.toString());
				writer.newLine();

				writer.close();
			}
		}

		return config;
	}

	Level getLogLevel() { return m_logLevel; }
	private void setLogLevel(Level level) { m_logLevel = level; }

	int getShutdownPort() { return m_nShutdownPort; }
	private void setShutdownPort(int n) { m_nShutdownPort = n; }

	int getWorkerCount() { return m_nWorkerCnt; }
	private void setWorkerCount(int n) { m_nWorkerCnt = n; }

	long getIdleTime() { return m_lIdleTime; }
	private void setIdleTime(long l) { m_lIdleTime = l; }

	long getLifeTime() { return m_lLifeTime; }
	private void setLifeTime(long l) { m_lLifeTime = l; }

	File getOutputDir() { return m_outputDir; }
	private void setOutputDir(File dir) { m_outputDir = dir; }

	File getLockFile() { return m_lockFile; }
	void setLockFile(File f) { m_lockFile = f; }

	/**
	 * Each key overrides its default only when present and non-empty; a value that fails to parse
	 * is ignored and the default kept. Level.parse accepts a level name such as FINE or an integer
	 * value. The output dir is taken as given, without checking that it exists.
	 */
	private void readProperties(Properties props)
	{
		String value = props.getProperty(LOG_LEVEL, "");
		if (value.length() > 0)
		{
			try { setLogLevel(Level.parse(value)); }
			catch (IllegalArgumentException iae) {}
		}

		value = props.getProperty(SHUTDOWN_PORT, "");
		if (value.length() > 0)
		{
			try { setShutdownPort(Integer.parseInt(value)); }
			catch (NumberFormatException nfe) {}
		}

		value = props.getProperty(WORKER_COUNT, "");
		if (value.length() > 0)
		{
			// No range check is made; e.g. workerCount=0 gives empty slot arrays, so processBatch
			// finds nothing outstanding.
			try { setWorkerCount(Integer.parseInt(value)); }
			catch (NumberFormatException nfe) {}
		}

		value = props.getProperty(IDLE_TIME, "");
		if (value.length() > 0)
		{
			try { setIdleTime(Long.parseLong(value)); }
			catch (NumberFormatException nfe) {}
		}

		value = props.getProperty(LIFE_TIME, "");
		if (value.length() > 0)
		{
			try { setLifeTime(Long.parseLong(value)); }
			catch (NumberFormatException nfe) {}
		}

		value = props.getProperty(OUTPUT_DIR, "");
		if (value.length() > 0)
		{
			setOutputDir(new File(value));
		}
	}
}
