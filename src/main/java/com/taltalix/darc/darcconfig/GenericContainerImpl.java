/*
 * Controls one container, named by its id, through external programs and a OneByOneRestarter.
 * Local operations build the command line program -n id command, print it, run it through OSUtils,
 * and turn each failure into a ContainerException. On Windows nothing is built or run. Restart,
 * unlock with a junction id, and running checks go to the given restarter with the junction id and
 * this container's id. Lock state is whether a file exists at a path that setLockFileFolder
 * computes, so setLockFileFolder must be called before isLocked.
 */
package com.taltalix.darc.darcconfig;

import com.taltalix.darc.darcconfig.dbupgrade.PrefixingFormatter;
import com.taltalix.externalProcess.ExternalProgramException;
import com.taltalix.externalProcess.OSUtils;
import com.taltalix.junction.control.OneByOneRestarter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class GenericContainerImpl implements GenericContainer {
	/**
	 * Ids used when the constructor gets a null id: TOMCAT containers get this one and DATASERVICE
	 * containers get the next.
	 */
	private static final String DEFAULT_JCONTAINER_ID = "jcontainer";
	private static final String DEFAULT_SERVICECONTAINER_ID = "default";
	private final String LOCK_FILE_SUFFIX = ".lock";
	private ContainerType containerType;
	private File lockFileFolder;
	private String id;
	/**
	 * Null until setLockFileFolder runs, and isLocked dereferences it.
	 */
	private File lockFilePath;

	/**
	 * A null id becomes the default for the type, so new GenericContainerImpl(null, TOMCAT) gets
	 * the id jcontainer; a null id with any other type throws IllegalArgumentException. A non-null
	 * id is kept, and the type is not checked.
	 */
	public GenericContainerImpl(String id, ContainerType containerType) {
		if (id != null) {
			this.id = id;
		} else {
			switch (containerType) {

			case TOMCAT:
				this.id = DEFAULT_JCONTAINER_ID;
				break;
			case DATASERVICE:
				this.id = DEFAULT_SERVICECONTAINER_ID;
				break;
			default:
				throw new IllegalArgumentException("Unrecognized ContainerType: " + containerType);
			}
		}
		this.containerType = containerType;

	}

	private File getLockFileFolder() {
		return lockFileFolder;
	}

	/**
	 * The path is rebuilt on each call, and the environment is read at that moment.
	 */
	public void setLockFileFolder(File lockFileFolder) {
		this.lockFileFolder = lockFileFolder;
		this.lockFilePath = buildLockFilePath(containerType);
	}

	public boolean isLocked() {
		if (lockFilePath.exists()) {
			return true;
		}
		return false;
	}

	/**
	 * If FILEINFO is unset, empty, NULL or NONE, environment paths are tried: a non-empty IIIDB
	 * gives IIIDB/lock/run plus the type name, -id and .lock; failing that, TIER middle gives the
	 * same path under /iiimt. Any other FILEINFO value, or neither case, falls back to the lock
	 * file folder.
	 */
	private File buildLockFilePath(ContainerType containerType) {
		String path = null;
		String fileinfo = System.getenv("FILEINFO");

		if (fileinfo == null || fileinfo.length() == 0 || fileinfo.equals("NULL") || fileinfo.equals("NONE")) {
			String iiidb = System.getenv("IIIDB");
			if (iiidb != null && iiidb.length() > 0)
				path = iiidb + "/lock/run" + containerType.getName() + "-" + id + LOCK_FILE_SUFFIX;
			else {
				String tier = System.getenv("TIER");
				if ("middle".equals(tier))
					path = "/iiimt" + "/lock/run" + containerType.getName() + "-" + id + LOCK_FILE_SUFFIX;
			}
		}

		if (path == null)
			path = getLockFileFolder() + "/run" + containerType.getName() + "-" + id + LOCK_FILE_SUFFIX;

		return new File(path);
	}

	private void rmlock(String programName) throws ContainerException {
		run(programName, "unlock");
	}

	/**
	 * Joins the words with single spaces inside quotes, so runtomcat, -n, jcontainer, wakeup
	 * prints as four spaces, Running, then "runtomcat -n jcontainer wakeup".
	 */
	private void displayCommands(List<String> commands) {
		StringBuilder outStr = new StringBuilder();
		boolean isFirst = true;
		outStr.append("    Running \"");
		for (String command : commands) {
			if (isFirst) {
				isFirst = false;
			} else {
				outStr.append(" ");
			}
			outStr.append(command);
		}
		outStr.append("\"");
		System.out.println(outStr);
	}

	/**
	 * On Windows no command is built, printed or run, and the method returns normally.
	 */
	private void run(String programName, String command) throws ContainerException {
		List<String> commands = new ArrayList<String>();
		if (!OSUtils.isWindows()) {
			commands.add(programName);
			commands.add("-n");
			commands.add(id);
			commands.add(command);
			displayCommands(commands);
			try {
				OSUtils.runCommands(commands, false);
			} catch (ExternalProgramException epe) {
				throw new ContainerException(epe);
			} catch (IOException ioe) {
				throw new ContainerException(ioe);
			} catch (InterruptedException ie) {
				throw new ContainerException(ie);
			}
		}

	}

	public void stop(String programName) throws ContainerException {
		run(programName, "stop");
		isLocked();
	}

	/**
	 * Only runs the program's unlock command; nothing else is run here.
	 */
	public void start(String programName) throws ContainerException, IOException {
		rmlock(programName);
	}

	@Override
	public void unlock(OneByOneRestarter restarter, String junction_id, String junctionDisplayName) throws Exception {
		if (junction_id == null) {
			run("runtomcat", "unlock");
		} else {
			System.out.println("    Unlocking jContainer '" + id + "' in junction '" + junction_id + "'.");
			System.out.println("    Waiting for this jContainer to restart.");
			PrefixingFormatter.using(junctionDisplayName).attachTo(restarter);
			restarter.unlockJContainer(junction_id, id);
		}
	}

	/**
	 * wakeup and sleep always use runtomcat, and greenlight and redlight use the junction program,
	 * each with this container's id.
	 */
	public void wakeup() throws ContainerException {
		run("runtomcat", "wakeup");
	}

	public void greenlight() throws ContainerException {
		run("junction", "greenlight");
	}

	public void sleep() throws ContainerException {
		run("runtomcat", "sleep");
	}

	@Override
	public void restart(OneByOneRestarter restarter, String junction_id, String junctionDisplayName) throws Exception {
		System.out.println("    Restarting jContainer '" + id + "' in junction '" + junction_id
				+ (junctionDisplayName == null ? "'." : "':"));
		PrefixingFormatter.using(junctionDisplayName).attachTo(restarter);
		restarter.restartJContainer(junction_id, id);
	}

	@Override
	public boolean isRunning(OneByOneRestarter restarter, String junction_id) throws Exception {
		return restarter.isRunning(junction_id, id);
	}

	@Override
	public void redlight() throws ContainerException {
		run("junction", "redlight");
	}

}
