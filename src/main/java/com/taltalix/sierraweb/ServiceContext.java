/*
 * Keeps one shared ServiceContext that holds a permit office, a string-keyed map of SystemCache
 * objects, and a file per open session so sessions can be counted across JVMs. Each JVM writes its
 * session files into its own subdirectory of a common sessions directory. Across processes,
 * openSession, renameSession and closeSession are serialized by an OS lock on a shared lock file,
 * taken by lockLockFile and released by releaseLockFile. A session is opened, may be renamed once
 * a pid is known, may get extra properties, and is closed by deleting its file.
 */
package com.taltalix.sierraweb;

import com.taltalix.sierraweb.permit.PermitOffice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import org.apache.log4j.Logger;

public class ServiceContext {

	/**
	 * Only used to add random jitter to the retry sleeps in lockLockFile.
	 */
	private static final Random random = new Random();
	private static final String LOG_PREFIX = "SESSION> ";
	private static final Logger LOG = Logger.getLogger(ServiceContext.class);
		
	private static final ServiceContext INSTANCE = new ServiceContext();		
	/**
	 * A negative value means no limit, because openSession only checks the limit when this is at
	 * least zero; it is static, so setMaxSessions changes it for the whole JVM.
	 */
	private static int MAX_SESSIONS = -1;	
	/**
	 * With sleeps of 400 to 1600 ms after each failed try, lockLockFile waits roughly 12 to 48
	 * seconds before giving up.
	 */
	private final int ATTEMPTS_TO_LOCK_LOCKFILE = 30;
	
	private PermitOffice loginPermitOffice;
	private Map<String, SystemCache> systemCache;
	/**
	 * Maps a session id to its file name inside this JVM's directory; the value is null when no
	 * file could be written, and later methods then skip file work.
	 */
	private Map<Integer, String> sessionIds = new HashMap<Integer, String>();
	protected ServiceContext() {
		this.loginPermitOffice = new PermitOffice();
		this.systemCache = new HashMap<String, SystemCache>();
	}
	
	public static ServiceContext getInstance() {
		return INSTANCE;		
	}

	/**
	 * The log of the web client's sessions.
	 */
	public static Logger getLogger() {
		return LOG;
	}
	
	public PermitOffice getLoginPermitOffice() {
		return loginPermitOffice;
	}
	
	public synchronized void putSystemCache(String key, SystemCache cache) { 
		this.systemCache.put(key, cache);
	}
	
	public synchronized SystemCache getSystemCache(String key) {
		return this.systemCache.get(key);
	}
	
	public synchronized void setMaxSessions(int maxSessions) {
		MAX_SESSIONS = maxSessions;
	}
	
	/**
	 * Returns false when the lock cannot be taken or the limit is reached; the count is read while
	 * holding the lock, so no other process can add a file between the check and the write.
	 * Example: MAX_SESSIONS 2 with two files across all JVM directories gives false.
	 */
	public synchronized boolean openSession(Integer sessionId) {
		FileLock fileLock = lockLockFile();
		if(fileLock == null) {
			return false;
		}
		try {
			int sessionCount = getSessionsCount();
			LOG.info(LOG_PREFIX + "Opened sessions before opening one: " + sessionCount);
			if (MAX_SESSIONS >= 0 && sessionCount >= MAX_SESSIONS) {
				return false;
			}
			String sessionInfoName = null;
			File jvmSessionsDir = getJvmSessionsDir();
			if (jvmSessionsDir.exists()) {
				try {
					// The temp-file name is unique, and deleteOnExit removes it if the JVM exits
					// without closeSession.
					File sessionInfo = File.createTempFile("session.", ".properties", jvmSessionsDir);
					sessionInfo.deleteOnExit();
					sessionInfoName = sessionInfo.getName();
					LOG.info(LOG_PREFIX + "Writing session info to: " + sessionInfo.getAbsolutePath());
					Properties props = new Properties();
					props.setProperty("logfile", getLogFilename());
					saveProperties(sessionInfo, props);
				} catch (IOException e) {
					LOG.error(e.getMessage(), e);
				}
			}
			// The session is recorded even when the file write failed, so it still counts as
			// opened in this JVM.
			this.sessionIds.put(sessionId, sessionInfoName);
		} finally {
			releaseLockFile(fileLock);
		}
		return true;
	}
	
	/**
	 * Changes the file's "session." prefix to "connected.<pid>.", so "session.42.properties" with
	 * pid "7" becomes "connected.7.42.properties"; if no lock is obtained it only logs and goes
	 * on.
	 */
	public synchronized void renameSession(Integer sessionId, String pid) {
		FileLock fileLock = lockLockFile();
		if(fileLock == null) {
			LOG.error(LOG_PREFIX + "lockFile haven't found");
		}
		try {
			String sessionInfoName = this.sessionIds.get(sessionId);
			if (sessionInfoName != null) {
				File jvmSessionsDir = getJvmSessionsDir();
				File sessionInfo = new File(jvmSessionsDir, sessionInfoName);
				String newSessionInfoName = sessionInfoName.replace("session.", "connected."
						+ pid + ".");
				File newSessionInfo = new File(jvmSessionsDir, newSessionInfoName);
				LOG.info(LOG_PREFIX + "Renaming session info at: " + sessionInfo.getAbsolutePath());
				if (!sessionInfo.renameTo(newSessionInfo)) {
					LOG.error(LOG_PREFIX + "Failed to rename " + sessionInfo.getAbsolutePath());
				} else {
					// deleteOnExit works by path, so the new name has to be registered again.
					newSessionInfo.deleteOnExit();
					// The map is updated only after a successful rename, so closeSession deletes
					// the file that actually exists.
					this.sessionIds.put(sessionId, newSessionInfoName);
				}
			}
		} finally {
			if(fileLock != null) {
				releaseLockFile(fileLock);
			}
		}
	}
	
	/**
	 * Loads the file, sets one property and rewrites the whole file; a null value or an unknown id
	 * does nothing, and load or save errors reach the caller.
	 */
	public synchronized void addSessionInfo(Integer sessionId, String name, String value) throws IOException {
		String sessionInfoName = this.sessionIds.get(sessionId);
		if (sessionInfoName != null) {
			File jvmSessionsDir = getJvmSessionsDir();
			File sessionInfo = new File(jvmSessionsDir, sessionInfoName);
			Properties props = loadProperties(sessionInfo);
			if (value != null) {
				LOG.info(LOG_PREFIX + "Updating session info at: " + sessionInfo.getAbsolutePath());
				props.setProperty(name, value);
				saveProperties(sessionInfo, props);
			}
		}
	}

	private Properties loadProperties(File propertiesFile) throws IOException {
		Properties props = new Properties();
		FileInputStream in = new FileInputStream(propertiesFile);
		try {
			props.load(in);
		} finally {
			in.close();
		}
		return props;
	}

	/**
	 * Truncates and rewrites the file; an error while closing is logged rather than thrown.
	 */
	private void saveProperties(File propertiesFile, Properties props) throws IOException {
		OutputStream output = null;
		try {
			output = new FileOutputStream(propertiesFile);
			props.store(output, null);
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException ex) {
					LOG.error(LOG_PREFIX, ex);
				}
			}
		}
	}
	
	/**
	 * The entry is removed before the file is deleted, so a failed delete leaves a file on disk
	 * that later counts still include.
	 */
	public synchronized void closeSession(Integer sessionId) {
		FileLock fileLock = lockLockFile();
		if(fileLock == null) {
			LOG.error(LOG_PREFIX + "lockFile haven't found");
		}
		try {
			String sessionInfoName = this.sessionIds.remove(sessionId);
			if (sessionInfoName != null) {
				File jvmSessionsDir = getJvmSessionsDir();
				File sessionInfo = new File(jvmSessionsDir, sessionInfoName);
				LOG.info(LOG_PREFIX + "Removing session info at: " + sessionInfo.getAbsolutePath());
				if(!sessionInfo.delete()) {
					LOG.error(LOG_PREFIX + "Failed to delete " + sessionInfo.getAbsolutePath());
				}
			}
			int sessionCount = getSessionsCount();
			LOG.info(LOG_PREFIX + "Opened sessions after closing one: " + sessionCount);
		}
		finally {
			if(fileLock != null) {
				releaseLockFile(fileLock);
			}
		}
	}
	
	/**
	 * Walks up from the working directory looking for a folder named "wcapps" and uses its sibling
	 * "logs"; for /opt/x/wcapps/app that is /opt/x/logs/sessions. If no such folder is found, or
	 * "logs" does not exist, it falls back to the working directory.
	 */
	private File getSessionsDir() {
		File rootDir = null;
		File currentDir = new File(new File(".").getAbsolutePath());
		File parentDir = currentDir.getParentFile();
		while (parentDir != null) {
			if (parentDir.getName().equals("wcapps")) {
				rootDir = new File(parentDir.getParentFile(), "logs");
				break;
			}
			parentDir = parentDir.getParentFile();
		}
		if (rootDir == null || !rootDir.exists()) {
			if (rootDir != null) {
				LOG.info(LOG_PREFIX + "Could not find directory: " + rootDir.getAbsolutePath());
			}
			rootDir = currentDir;
		}
		File sessionsDir = new File(rootDir, "sessions");
		sessionsDir.mkdirs();
		return sessionsDir;
	}
	
	/**
	 * deleteOnExit is registered only when this call creates the directory, and a directory is
	 * deleted only if it is empty by then.
	 */
	private File getJvmSessionsDir() {
		File sessionsDir = getSessionsDir();
		String jvmName = getJvmName();
		File jvmSessionsDir = new File(sessionsDir, jvmName);
		if (!jvmSessionsDir.exists()) {
			jvmSessionsDir.mkdirs();
			jvmSessionsDir.deleteOnExit();
		}
		return jvmSessionsDir;
	}
	
	private String getJvmName() {
		RuntimeMXBean mxbean = ManagementFactory.getRuntimeMXBean();
		String jvmName = mxbean.getName();
		return jvmName;
	}
	
	/**
	 * Example: a command "a.JVMProcess alpha b beta" gives "alpha_beta.out"; fewer than four parts
	 * or no "JVMProcess" gives "<unknown>".
	 */
	private String getLogFilename() {
		String arguments = System.getProperty("sun.java.command");
		String[] argParts = arguments.split(" ");
		if (argParts.length > 3 && argParts[0].indexOf("JVMProcess") >= 0) {
			return argParts[1] + "_" + argParts[3] + ".out";
		} else {
			return "<unknown>";
		}
	}
	
	/**
	 * Counts the session info files in the session folders of all JVMs.
	 */
	private int getSessionsCount() {
		// The lock file sits directly in the sessions directory and is not a directory, so it is
		// never counted; both "session." and "connected." files are.
		File sessionsDir = getSessionsDir();
		if (sessionsDir.exists()) {
			int sessionCount = 0;
			File[] jvmSessionDirs = sessionsDir.listFiles();
			for (File jvmSessionDir: jvmSessionDirs) {
				if (jvmSessionDir.isDirectory()) {
					String[] sessions = jvmSessionDir.list();
					sessionCount += sessions.length;
				}
			}
			return sessionCount;
		} else {
			return sessionIds.size();
		}
	}
		
	/**
	 * If creation fails, the returned file does not exist and lockLockFile then returns null.
	 */
	private File getLockFile() {
		File sessionsDir = ServiceContext.getInstance().getSessionsDir();
		File lockFile = new File(sessionsDir, "lockFile");
		if(!lockFile.exists()) {
			try {
				lockFile.createNewFile();
				LOG.debug(LOG_PREFIX + "lockFile was created here: " + lockFile.getAbsolutePath());
			} catch (IOException e) {
				LOG.error(LOG_PREFIX + "Unable to create lockFile for sessions", e);
			}
		}
		return lockFile;
	}
	
	/**
	 * On success `file` is set to null so the finally block does not close the channel that holds
	 * the lock; every failure path closes it and returns null.
	 */
	private FileLock lockLockFile() {
	    RandomAccessFile file = null;
	    try {
	    	File lockFile = getLockFile();
	    	if(lockFile.exists()) {
	    		file = new RandomAccessFile(lockFile, "rw");
				long sleepTime;
				for(int i = 0; i < ATTEMPTS_TO_LOCK_LOCKFILE; i++) {
		    		FileLock lock = null;
			        try	{
			            lock = file.getChannel().tryLock();
			        } catch(OverlappingFileLockException e)	{
			            // File is already locked in this thread or virtual machine
			        }
			        if (lock == null) {
		        	    do {
		        	    	// Gaussian around 1000 ms with spread 200, redrawn until it lies in
		        	    	// 400–1600; a draw of 0.5 gives 1100 ms.
		        	    	sleepTime = Math.round(random.nextGaussian() * 200) + 1000;
		        	    } while (sleepTime < 400 || sleepTime > 1600);//Don't let sleepTime to be less than 400ms and more than 1600ms
		        	    Thread.sleep(sleepTime);
			        }
			        else {
			        	if(lock.isValid()) {
			        		LOG.info(LOG_PREFIX + "LockFile was successfully locked");
			        	}
			        	file = null;
			        	return lock;
			        }
				}
				// Caught below, logged, and turned into a null result.
				throw new IOException("Exceeded the limit of attempts to lock lockFile");
			} else {
				return null;
			}
	    } catch(InterruptedException e) {
	    	LOG.error(LOG_PREFIX + "Thread was interrupted before fileLock is locked");
	    } catch (FileNotFoundException e) {
	    	LOG.error(LOG_PREFIX + "LockFile haven't been found", e);
		} catch (IOException e) {
			LOG.error(LOG_PREFIX + "Unable to lock lockFile", e);
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
					LOG.error(LOG_PREFIX + "Unable to close lockFile", e);
				}
			}
		}
	    return null;
	}
	
	/**
	 * Closing the channel is what releases the lock; if closing fails the JVM exits with status 1.
	 */
	private void releaseLockFile(FileLock fileLock) {
		try {
			fileLock.channel().close();
			if(!fileLock.isValid()) {
				LOG.info(LOG_PREFIX + "LockFile successfully released");
			}
		} catch (IOException e) {
			LOG.error(LOG_PREFIX + "Unable to release lockFile, shutting down current JVM");
			System.exit(1);
		}
	}
}
