/*
 * Parses one colon-separated itab line into typed fields and can rebuild a normalised line from
 * them. The caller passes each field to its setter. setLabel splits letters from a trailing
 * number, setProgramType and setAction map codes to enums, and setProcessOrReservedPort either
 * recognises a reserved-port name or takes the process command apart with regular expressions. The
 * matchers are static and shared by every instance; each is reset on its input before use.
 * Equality and hashing compare the parsed fields, not rawLine or actionString.
 */
package com.taltalix.darc.itab;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ItabEntry {
	/**
	 * The class [[a-zA-Z]] is a union that matches only letters, so group 1 takes the first run of
	 * letters and group 2 the digits directly after it, possibly none.
	 */
	private static final Pattern stringAndIntPattern = Pattern.compile("([[a-zA-Z]]+)([0-9]*)");
	private static final Matcher stringAndIntMatcher = stringAndIntPattern.matcher("");
	private static final Pattern processCommand1Pattern = Pattern.compile("^(\\S+)\\s?.*");
	private static final Matcher processCommand1Matcher = processCommand1Pattern.matcher("");
	/**
	 * The greedy leading .* backtracks from the end, so with several -e flags the last one wins;
	 * the value may follow -e with or without a space, as in "-eprod" or "-e prod".
	 */
	private static final Pattern processCommand1EnvironmentPattern = Pattern.compile("^.*\\s-e\\s*(\\S+).*");
	private static final Matcher processCommand1EnvironmentMatcher = processCommand1EnvironmentPattern.matcher("");
	private static final Pattern processCommand2Pattern = Pattern.compile("^.*\\s-p\\s*(\\S+).*");
	private static final Matcher processCommand2Matcher = processCommand2Pattern.matcher("");
	/**
	 * Requires " -- " somewhere before -n; the container id is the word after -n, taken from group
	 * 2 because group 1 is the repeated filler between them.
	 */
	private static final Pattern processCommand2ContainerIdPattern = Pattern.compile("^.*\\s--\\s(.*\\s)*-n\\s*(\\S+)");
	private static final Matcher processCommand2ContainerIdMatcher = processCommand2ContainerIdPattern.matcher("");
	/**
	 * Takes the last word on the line, after " -- " and a further space, as the operation;
	 * trailing spaces are allowed.
	 */
	private static final Pattern processCommand2OperationPattern = Pattern.compile("^.*\\s--\\s.*\\s(\\w+)\\s*$");
	private static final Matcher processCommand2OperationMatcher = processCommand2OperationPattern.matcher("");
	private Label label;
	private Integer labelNum;
	private Action action;
	private ReservedPort reservedPort;
	private String processStr;
	private ProgramType programType;
	private String command1Name;
	/**
	 * Stays "main" when no -e flag is found, and keeps this default when the field is a reserved
	 * port.
	 */
	private String command1EnvironmentName = "main";
	private String command2Name;
	private String command2ContainerId;
	private String command2OperationCode;
	private String actionString;
	private String rawLine;

	public void setAction(String actionStr) {
		// Only the first space-separated word picks the enum: "respawn 5" gives RESPAWN while
		// actionString keeps "respawn 5". An unknown word makes valueOf throw
		// IllegalArgumentException.
		String[] actionParts = actionStr.split(" ");
		action = Action.valueOf(actionParts[0].toUpperCase());
		actionString = actionStr;
	}

	public void setProcessOrReservedPort(String processOrReservedPortStr) {
		ReservedPort reservedPort = ReservedPort.codeOccursAtBeginningOf(processOrReservedPortStr);
		// ReservedPort will only be non-null if the String is a reserved port
		if (reservedPort != null) {
			// A reserved port leaves processStr and the command fields null, except
			// command1EnvironmentName, which keeps its "main" default.
			this.reservedPort = reservedPort;
		} else {
			// Each matcher below scans the whole string on its own. For example, "/opt/bin/run -e
			// prod -p /opt/bin/rundataservice -- -n c1 start" gives command1Name "/opt/bin/run",
			// environment "prod", command2Name "/opt/bin/rundataservice", container id "c1" and
			// operation "start".
			this.processStr = processOrReservedPortStr;
			processCommand1Matcher.reset(processStr);
			boolean matchFound = processCommand1Matcher.find();
			if (matchFound == true) {
				command1Name = processCommand1Matcher.group(1);
			} else {
				command1Name = null;
			}

			processCommand1EnvironmentMatcher.reset(processStr);
			matchFound = processCommand1EnvironmentMatcher.find();
			if (matchFound == true) {
				command1EnvironmentName = processCommand1EnvironmentMatcher.group(1);
				if (command1EnvironmentName == null || command1EnvironmentName.length() == 0) {
					// if nothing appears after -e, we are going to assume it is
					// the default value of "main"
					command1EnvironmentName = "main";

				}
			} else {
				command1EnvironmentName = "main";
			}

			processCommand2Matcher.reset(processStr);
			matchFound = processCommand2Matcher.find();
			if (matchFound == true) {
				command2Name = processCommand2Matcher.group(1);
			} else {
				command2Name = null;
			}

			processCommand2ContainerIdMatcher.reset(processStr);
			matchFound = processCommand2ContainerIdMatcher.find();
			if (matchFound == true) {
				command2ContainerId = processCommand2ContainerIdMatcher.group(2);
			} else {
				// if command2Name ends with "runtomcat"
				// then we set command2ContainerId = "jcontainer"
				if (command2Name != null && command2Name.endsWith("runtomcat")) {
					command2ContainerId = "jcontainer";
				} else if (command2Name != null && command2Name.endsWith("rundataservice")) {
					command2ContainerId = "default";
				} else {
					// Any other program, or no -p at all, leaves the container id null.
					command2ContainerId = null;
				}
			}
			processCommand2OperationMatcher.reset(processStr);
			matchFound = processCommand2OperationMatcher.find();
			if (matchFound == true) {
				command2OperationCode = processCommand2OperationMatcher.group(1);
			} else {
				command2OperationCode = null;
			}
		}
	}

	public void setLabel(String labelStr) {
		stringAndIntMatcher.reset(labelStr);
		// The label must contain at least one letter; otherwise find() fails and group(1) throws
		// IllegalStateException.
		stringAndIntMatcher.find();
		String alphabeticLabel = stringAndIntMatcher.group(1);
		try {
			// see if the label is one of the defined values
			label = Label.valueOf(alphabeticLabel.toUpperCase());
		} catch (IllegalArgumentException iae) {
			// a label string that is not defined falls back to MYS
			label = Label.MYS;
		}
		// Group 2 always takes part in a match because [0-9]* can be empty, so the length test
		// below is what detects a missing number. For example, "con12" gives CON and 12, while
		// "sys" gives SYS and leaves labelNum unchanged (null on a new entry).
		boolean hasNumericPart = stringAndIntMatcher.start(2) != -1;
		if (hasNumericPart == true) {
			String numericLabel = stringAndIntMatcher.group(2);
			if (numericLabel != null && numericLabel.length() != 0) {
				labelNum = Integer.parseInt(numericLabel);
			}
		}
	}

	public void setProgramType(String programTypeStr) {
		// An unknown code yields null rather than an exception.
		this.programType = ProgramType.getByCode(programTypeStr);
	}

	public Action getAction() {
		return action;
	}

	public String getActionString() {
		return actionString;
	}

	public String getCommand1Name() {
		return command1Name;
	}

	public String getCommand1EnvironmentName() {
		return command1EnvironmentName;
	}

	public String getCommand2Name() {
		return command2Name;
	}

	public String getCommand2ContainerId() {
		return command2ContainerId;
	}

	public String getRawLine() {
		return rawLine;
	}

	public void setRawLine(String rawLine) {
		this.rawLine = rawLine;
	}

	/**
	 * Hashes the same parsed fields that equals compares, leaving out rawLine and actionString. So
	 * lines reading "respawn" and "respawn 5" with otherwise identical fields are equal and hash
	 * alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((action == null) ? 0 : action.hashCode());
		result = prime * result + ((command1EnvironmentName == null) ? 0 : command1EnvironmentName.hashCode());
		result = prime * result + ((command1Name == null) ? 0 : command1Name.hashCode());
		result = prime * result + ((command2ContainerId == null) ? 0 : command2ContainerId.hashCode());
		result = prime * result + ((command2Name == null) ? 0 : command2Name.hashCode());
		result = prime * result + ((command2OperationCode == null) ? 0 : command2OperationCode.hashCode());
		result = prime * result + ((label == null) ? 0 : label.hashCode());
		result = prime * result + ((labelNum == null) ? 0 : labelNum.hashCode());
		result = prime * result + ((processStr == null) ? 0 : processStr.hashCode());
		result = prime * result + ((programType == null) ? 0 : programType.hashCode());
		result = prime * result + ((reservedPort == null) ? 0 : reservedPort.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ItabEntry other = (ItabEntry) obj;
		if (action == null) {
			if (other.action != null) {
				return false;
			}
		} else if (!action.equals(other.action)) {
			return false;
		}
		if (command1EnvironmentName == null) {
			if (other.command1EnvironmentName != null) {
				return false;
			}
		} else if (!command1EnvironmentName.equals(other.command1EnvironmentName)) {
			return false;
		}
		if (command1Name == null) {
			if (other.command1Name != null) {
				return false;
			}
		} else if (!command1Name.equals(other.command1Name)) {
			return false;
		}
		if (command2ContainerId == null) {
			if (other.command2ContainerId != null) {
				return false;
			}
		} else if (!command2ContainerId.equals(other.command2ContainerId)) {
			return false;
		}
		if (command2Name == null) {
			if (other.command2Name != null) {
				return false;
			}
		} else if (!command2Name.equals(other.command2Name)) {
			return false;
		}
		if (command2OperationCode == null) {
			if (other.command2OperationCode != null) {
				return false;
			}
		} else if (!command2OperationCode.equals(other.command2OperationCode)) {
			return false;
		}
		if (label == null) {
			if (other.label != null) {
				return false;
			}
		} else if (!label.equals(other.label)) {
			return false;
		}
		if (labelNum == null) {
			if (other.labelNum != null) {
				return false;
			}
		} else if (!labelNum.equals(other.labelNum)) {
			return false;
		}
		if (processStr == null) {
			if (other.processStr != null) {
				return false;
			}
		} else if (!processStr.equals(other.processStr)) {
			return false;
		}
		if (programType == null) {
			if (other.programType != null) {
				return false;
			}
		} else if (!programType.equals(other.programType)) {
			return false;
		}
		if (reservedPort == null) {
			if (other.reservedPort != null) {
				return false;
			}
		} else if (!reservedPort.equals(other.reservedPort)) {
			return false;
		}
		return true;
	}

	/**
	 * returns a reconstructed itab line from this object's state
	 */
	@Override
	public String toString() {
		// The output is normalised rather than a copy of rawLine: enums print upper-case, flags
		// are joined to their values and " --" is always written. For label CON, number 2, type
		// "1", action RESPAWN and the example process above, the result is
		// "CON2:1:RESPAWN:/opt/bin/run -eprod -p/opt/bin/rundataservice -- -n c1 start".
		StringBuilder outStr = new StringBuilder();
		outStr.append(label);
		outStr.append(labelNum);
		outStr.append(":");
		outStr.append(programType.getCode());
		outStr.append(":");
		outStr.append(action);
		outStr.append(":");
		outStr.append(command1Name);
		if (command1EnvironmentName != null) {
			outStr.append(" -e");
			outStr.append(command1EnvironmentName);
		}
		if (command2Name != null) {
			outStr.append(" -p");
			outStr.append(command2Name);
		}
		outStr.append(" --");
		if (command2ContainerId != null) {
			outStr.append(" -n ");
			outStr.append(command2ContainerId);
		}
		if (command2OperationCode != null) {
			outStr.append(" ");
			outStr.append(command2OperationCode);
		}
		return outStr.toString();
	}

}
