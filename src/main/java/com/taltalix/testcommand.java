/*
 * Parses one script line of the form name:value or name:key=value,key=value into a name, a single
 * value or a parameter table, all done once in the constructor.
 */
package com.taltalix;

import com.taltalix.util.iiitok;

import java.util.Hashtable;
import java.util.Vector;

public class testcommand
{
	private String m_sCommandLine;

	private String m_sName = "";
	private String m_sValue = "";

	private Hashtable m_Parameters;

	public testcommand(String command)
	{
		m_sCommandLine = command;
		parseCommand(m_sCommandLine);
	}

	public String getCommandLine()
	{
		return m_sCommandLine;
	}

	public String getName()
	{
		return m_sName;
	}

	public String getValue()
	{
		return m_sValue;
	}

	public String getParameter(String paramName)
	{
		if (m_Parameters == null)
			return null;
		return (String)m_Parameters.get(paramName);
	}

	private void parseCommand(String command)
	{
		int index = -1;
		// Without a colon the name and value stay "" and no parameters exist. Example:
		// OPEN:rec=b1,mode=edit gives name OPEN, value "" and parameters rec=b1 and mode=edit,
		// while OPEN:b1 gives value b1.
		if (command != null && (index = command.indexOf(":")) >= 0)
		{
			m_sName = command.substring(0, index);
			if (index == command.length())
				return; // done

			String target = command.substring(index+1);
			if (target.indexOf("=") < 0)
			{
				m_sValue = target;
				return; // done
			}

			Vector params = iiitok.split(target, ",");
			m_Parameters = new Hashtable(params.size());
			String param;
			for (int i = 0; i < params.size(); i++)
			{
				if ((param = (String)params.elementAt(i)) == null)
					continue;
				// Pieces without = are skipped, an empty value after = becomes "", and a repeated
				// name keeps its last value.
				if ((index = param.indexOf("=")) < 0)
					continue;
				String paramName = param.substring(0, index);
				String paramValue;
				if (index < param.length())
					paramValue = param.substring(index+1);
				else
					paramValue = "";
				m_Parameters.put(paramName, paramValue);
			}
		}
		// no command
	}

	// end of testcommand
}
