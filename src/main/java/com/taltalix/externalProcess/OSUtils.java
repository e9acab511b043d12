package com.taltalix.externalProcess;

import java.io.IOException;
import java.util.List;

public class OSUtils {

	public static boolean isWindows() {
		// Matches "win" anywhere in the lower-cased os.name, not only at the start; a missing
		// property throws NullPointerException.
		if (System.getProperty("os.name").toLowerCase().indexOf("win") >= 0) {
			return true;
		}

		return false;
	}

	public static boolean isLinux() {
		if (System.getProperty("os.name").toLowerCase().indexOf("linux") >= 0) {
			return true;
		}

		return false;
	}
	
	/**
	 * Run a command with no expected standard output or error stream.
	 * (That is, you don't care what any output might be.)
	 * 
	 * @param commands the command and its parameters
	 * @param runInBackground run this command in the background without waiting for it to terminate
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws ExternalProgramException If the external program returned a status other than 0
	 */
	public static void runCommands(List<String> commands, boolean runInBackground) throws IOException,
			InterruptedException, ExternalProgramException {
		// Null output arrays mean the streams are still read from the executor but then dropped.
		runCommands(commands, runInBackground, (String [])null, (String[])null);
	}
	
	/**
	 * Run a command with expected standard output or error streams.
	 * 
	 * @param commands the command and its parameters
	 * @param runInBackground run this command in the background without waiting for it to terminate	 
	 * @param stdoutArray is an output parameter where standard output is returned, or null
	 * @param stderrArray is an output parameter where standard error is returned, or null
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws ExternalProgramException If the external program returned a status other than 0
	 */	
	public static void runCommands(List<String> commands, boolean runInBackground, String [] stdoutArray, String [] stderrArray) throws IOException,
		InterruptedException, ExternalProgramException {

		// An output array can only be filled when the call waits for the program, so asking for
		// one in the background is rejected before anything runs.
		if (runInBackground && (stdoutArray!=null || stderrArray!=null)) {
			throw new IllegalArgumentException("It's illegal to call runCommands() with runInBackground=true and non-null stdoutArray or stderrArray parameters.");
		}
		
		SystemCommandExecutor commandExecutor = new SystemCommandExecutor(
				commands);

		int result = commandExecutor.executeCommand(runInBackground);

		String stdout = commandExecutor.getStandardOutputFromCommand()
				.toString();
		String stderr = commandExecutor.getStandardErrorFromCommand()
				.toString();

		// A non-zero status becomes an ExternalProgramException carrying both streams. The command
		// text joins the arguments with single spaces, e.g. [ps, -ef] gives "ps -ef".
		if (result != 0) {
			StringBuilder entireCommand = new StringBuilder();
			for (String cmd : commands) {
				if (entireCommand.length() > 0) {
					entireCommand.append(" ");
				}
				entireCommand.append(cmd);
			}

			throw new ExternalProgramException("The command '"
					+ entireCommand + "' failed, returning a status code of "
					+ result + ".", stdout, stderr);
		}

		// Only element 0 is written, and only after a zero status; a zero-length array throws
		// ArrayIndexOutOfBoundsException.
		if (stdoutArray!=null) {
			stdoutArray[0] = stdout;
		}
		if (stderrArray!=null) {
			stderrArray[0] = stderr;
		}
	}

}
