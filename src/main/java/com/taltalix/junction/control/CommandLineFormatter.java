package com.taltalix.junction.control;

import org.apache.commons.exec.CommandLine;

/**
 * Lets callers choose how a command line looks when it is echoed. OneByOneRestarter prints the
 * result to stdout just before it runs the command.
 */
public interface CommandLineFormatter {
	/**
	 * Offers a formatted version of a CommandLine object. The format
	 * String returned here is printed to STDOUT  
	 * 
	 * @param cmdLine - a command line object 
	 * @return String representation of the CommandLine 
	 */
	String format( CommandLine cmdLine );
}
