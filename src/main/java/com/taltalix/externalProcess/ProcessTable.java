package com.taltalix.externalProcess;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Run-time process status table.
 *
 */
public class ProcessTable {

	/**
	 * ProcessDescription does not override equals or hashCode, so every parsed line stays a
	 * separate element.
	 */
	private Set<ProcessDescription> processes = new HashSet<>();
	
	/**
	 * Construct a ProcessTable object, which will contained the processes
	 * that were active at the time this object was constructed.
	 * 
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws ExternalProgramException
	 */
	public ProcessTable() throws IOException, InterruptedException, ExternalProgramException {
		// Grab data from "ps" command
				
		List<String> commands = new ArrayList<>();
		if (OSUtils.isWindows()){
		    // leaves the table empty on Windows
		    return;
		}
		else if (OSUtils.isLinux()){
		    commands.add("ps");
		    // ProcessDescription reads fixed columns, so changing these ps options changes where
		    // pid and command are found.
		    commands.add("axuw");
		    
		}
		else{
		    commands.add("ps");
		    commands.add("-ef");
		}				
		
		
		String [] stdoutArray = new String[1];
		OSUtils.runCommands(commands, false, stdoutArray, null);
		
		BufferedReader reader = new BufferedReader(new StringReader(stdoutArray[0]));
		reader.readLine(); // skip the first line (which contains the headers)
		// ready() on a string-backed reader can stay true at its end, so the null check is what
		// ends the loop.
		while (reader.ready()) {
			String line = reader.readLine();
			if (line == null)
				break;
			ProcessDescription process = new ProcessDescription(line);
			processes.add(process);
		}
		
	}

	/**
	 * Get a set of process descriptions.
	 *  
	 * @return the processes
	 */
	public Set<ProcessDescription> getProcessDescriptions() {
		// A copy is returned, so callers cannot change the table's own set.
		return new HashSet<>(processes);
	}
	
	public String toString() {
		StringBuilder outStr = new StringBuilder();
		
		for (ProcessDescription process: processes) {
			outStr.append(process);
			outStr.append("\n");
		}
		
		return outStr.toString();
	}

}
