/*
 * Declares the control operations shared by container objects: local commands (start, stop, sleep,
 * wakeup, greenlight, redlight) that fail with ContainerException; restart, unlock and running
 * checks that take a OneByOneRestarter and a junction id; and lock state through setLockFileFolder
 * and isLocked.
 */
package com.taltalix.darc.darcconfig;

import com.taltalix.junction.control.OneByOneRestarter;

import java.io.File;
import java.io.IOException;

public interface GenericContainer {
	boolean isLocked();

	void stop(String programName) throws ContainerException;

	void start(String programName) throws ContainerException, IOException;

	void unlock(OneByOneRestarter restarter, String junction_id, String junctionDisplayName) throws Exception;

	void wakeup() throws ContainerException;

	void greenlight() throws ContainerException;

	void sleep() throws ContainerException;

	void redlight() throws ContainerException;

	void restart(OneByOneRestarter restarter, String junction_id, String junctionDisplayName) throws Exception;

	void setLockFileFolder(File lockFileFolder);

	boolean isRunning(OneByOneRestarter restarter, String junction_id) throws Exception;
}
