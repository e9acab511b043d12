package com.taltalix.externalProcess;

/**
 * Represents a run-time process
 * 
 */
public class ProcessDescription {

	private int pid;
	private String cmd;
	
	/**
	 * Construct based on a single line of output from the unix "ps" command.
	 */
	public ProcessDescription(String line) {
		super();
		// The pid comes from fixed columns 9 to 13; a shorter line or non-numeric text there
		// throws.
		pid = Integer.parseInt(line.substring(9, 14).trim());
		// The command column differs because ProcessTable runs "ps axuw" on Linux and "ps -ef"
		// elsewhere.
		if (OSUtils.isLinux()){
		    cmd = line.substring(63); //column 63
		}
		else{
		    cmd = line.substring(47); //column 47
		}
	}

	/**
	 * Get the invoked command (e.g. "java com.taltalix.record2.RecordDaemon")
	 * 
	 * @return the cmd
	 */
	public String getCmd() {
		return cmd;
	}

	/**
	 * Gets the process id.
	 * 
	 * @return the pid
	 */
	public int getPid() {
		return pid;
	}

	public String toString() {
		StringBuilder outStr = new StringBuilder();

		outStr.append("pid=");
		outStr.append(pid);
		outStr.append("cmd='");
		outStr.append(cmd);
		outStr.append("'");

		return outStr.toString();
	}
}
