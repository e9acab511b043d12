/*
 * Formats a command line by putting a fixed string in front of its text form. Build it with
 * using(prefix) and install it on a restarter with attachTo.
 */
package com.taltalix.darc.darcconfig.dbupgrade;

import com.taltalix.junction.control.CommandLineFormatter;
import com.taltalix.junction.control.OneByOneRestarter;

import org.apache.commons.exec.CommandLine;

public class PrefixingFormatter implements CommandLineFormatter {
	private String prefix;

	public static PrefixingFormatter using(String prefix) {
		return new PrefixingFormatter(prefix);
	}

	private PrefixingFormatter(String prefix) {
		super();
		this.prefix = prefix;
	}

	public void attachTo(OneByOneRestarter restarter) {
		restarter.setCommandLineFormatter(this);
	}

	@Override
	public String format(CommandLine cmdLine) {
		return prefix + cmdLine;
	}
}
