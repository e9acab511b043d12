package com.taltalix.server;

import com.taltalix.iiiopt;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class harvesterConfig{

	private Hashtable m_hValues = new Hashtable();

	public static void main(String[] sArgs){
		iiiopt opt = new iiiopt("v", sArgs);
		if (opt.hasOption('v'))
			System.out.println("165@(#) harvesterConfig.java 320.1@(#) 12/5/05 09:39:54");
		for (int nArg = 0; nArg < opt.getArgumentCount(); nArg++){
			harvesterConfig config = new harvesterConfig(opt.getArgument(nArg));
			Enumeration e = config.m_hValues.keys();
			while (e.hasMoreElements()){
				String sKey = (String) e.nextElement();
				System.out.println(sKey + " => " + config.getVector(sKey).toString());
			}
		}
	}

	harvesterConfig(String sConfigPath){
		readFiles(sConfigPath);
		// PCONFIG names a second file whose tags are appended after this one's, so getValue
		// returns its values for tags that both files set.
		String sPublicConfigFile = getValue("PCONFIG");
		if (sPublicConfigFile != null)
			readFiles(sPublicConfigFile);
	}

	/**
	 * @purpose Used to read config variables from file <b>sConfigPath</b>
	 */
	public void readFiles(String sConfigPath){
		/**
		 * @algorithm Read the whole file, then split it into tokens
		 *            on line ends, NUL characters and `=' signs, and
		 *            process each bit of config information:
		 *            1/ if the data begins with `#' it's a comment so 
		 *            skip it. 
		 *            2/ lines that begin with a name preceeded by an 
		 *            `@' sign is treated as a ``tagged'' data. The tag 
		 *            (or name) of the data is kept and the next value 
		 *            is associated with this name.
		 *            Exits the program if the file cannot be opened,
		 *            read or closed.
		 * @param sConfigPath Path of the configuration file.
		 * @return No return; the values are added to the hash table.
		 */
		File fp = null;
		FileReader fr = null; 
		long nFsize = 0;

		/* Read it in and populate the Hash table */
		try{
			fp = new File(sConfigPath);
			fr = new FileReader(fp);
			nFsize = fp.length();
		} 
		catch (FileNotFoundException e){
			System.out.println("Open Failed for " + sConfigPath);
			System.exit(1);
		}

		// The buffer is sized from the file length plus 10 spare slots. Any slot the read does not
		// fill stays NUL, and NUL is a delimiter below, so that tail yields no tokens.
		char[] cbuf = new char[(int)nFsize+10];
		try{
			fr.read(cbuf);
		}catch(IOException ioe){
			System.out.println("Failed to read file " + sConfigPath);
			System.exit(1);
		}

		String sFileContents = new String(cbuf);
		// StringTokenizer never returns empty tokens, so charAt(0) below is always in range.
		// Splitting on '=' lets "@NAME=value" and "@NAME" followed by "value" on the next line
		// read the same way. Text after a second '=' becomes a separate token, and that token is
		// ignored.
		StringTokenizer st = new StringTokenizer(sFileContents, "\r\n\0=");
		while (st.hasMoreTokens()){
			String token = st.nextToken();
			// Only tokens starting with '#' or '@' matter. Any other token outside a tag pair is
			// skipped.
			if (token.charAt(0) == '#')
				continue;
			// A tag that is the last token has no value and is dropped.
			if (token.charAt(0) == '@' && st.hasMoreTokens()){
				String name = token.substring(1);
				token = st.nextToken();
				// The next token is used up either way. If it begins with '@' or '#', nothing is
				// stored, and it is not read as a tag or comment.
				if (token.charAt(0) != '@' && token.charAt(0) != '#')
					add(name, token);
			}
		}
		try{
			fr.close();
		}catch(IOException ioe){
			System.out.println("Failed to close file " + sConfigPath);
			System.exit(1);
		}

	}

	/**
	 * @purpose Used to add value sValue to tag sName
	 */
	public void add(String sName, String sValue){
		/**
		 * @algorithm If this is a new name then add the name and
		 *            it value. Otherwise if there is already a 
		 *            value in the hash table associated with this
		 *            name. If this is the case, covert the value
		 *            to a vector as the tag can now further point
		 *            to  more data.  Remember: tags may make up 
		 *            Hierachical data.
		 * @param sName the name of the tag which can be accessed with
		 *          the `@name' construct in the config file.
		 * @param sValue String associated with the sName.
		 * @return No return.
		 */
		Object originalValue = m_hValues.get(sName);
		// The first value is stored as a String. A second value turns it into a Vector, and later
		// ones are appended in order. For example, adding "1" then "2" to A stores [1, 2], and
		// getValue("A") returns "2".
		if (originalValue == null)
			m_hValues.put(sName, sValue);
		else if (originalValue instanceof String){
			Vector vList = new Vector();
			vList.add(originalValue);
			vList.add(sValue);
			m_hValues.put(sName, vList);
		}
		else{
			Vector vList = (Vector)originalValue;
			vList.add(sValue);
		}
	}
		
	/**
	 * @purpose Used to return the value of a tag as an integer.
	 */
	public int getIntegerValue(String sKey, int nDefault){
		/**
		 * @algorithm Parse the most recently added value of the tag as an
		 *            integer. If there is no value or it cannot be parsed
		 *            then return the inputed default.
		 * @param sKey Name of the tag,
		 * @param nDefault default values to used if not value is to be read.
		 * @return The parsed integer, or nDefault.
		 */
		String sValue = getValue(sKey);
		int value = nDefault;
		if (sValue != null){
			try{
				// A value that does not parse, such as "12x", yields nDefault.
				value = Integer.parseInt(sValue);
			}catch(NumberFormatException nfe) {return nDefault;}
		}
		return value;
	}

	/**
	 * @purpose  Using tag name, return value for tag from list.
	 */
	public String getValue(String sKey){
		/**
		 * @algorithm Look up name in the hash table, then return its value.
		 *            If the tag holds a list, take the last element because
		 *            it holds the most recently added value for which ever
		 *            key used with getValue().
		 * @param sKey the name of the tag.
		 * @return The value corresponding to the tag name, or null.
		 */
		Object value = m_hValues.get(sKey);
		if (value == null)
			return null;
		if (value instanceof String)
			return (String) value;
		Vector vList = (Vector) value;
		return (String) vList.lastElement();
	}

	/**
	 * @purpose  Using tag and default values return name tag value or the passed 
	 *          default value.
	 */
	public String getValue(String sKey, String sDefault){
		/**
		 * @algorithm Using the tag name retrieve the corresponding value.
		 *          If the returned value is missing then return the default
		 *          value.
		 * @param sKey the name of the tag.
		 * @param sDefault value which is returned when no value is matched.
		 * @return The value corresponding to the tag name or the default
		 *          value.
		 */
		String sValue = getValue(sKey);
		return sValue == null ? sDefault : sValue;
	}

	/**
	 * @purpose  Using the tag name return its value and if it has multiple values 
	 *          return a list with the values inside.
	 */
	public Vector getVector(String sKey){
		/**
		 * @algorithm Look up the value associated with name. If the value is a
		 *          string (a bit of character data) then create  a vector with
		 *          just this *one* string. Otherwise cast the value as a vector.
		 * @param sKey the name of string which is acting as the tag.          
		 * @return Vector holding one or more items in with value tag has,
		 *          or null if the tag is unknown.
		 */
		Object value = m_hValues.get(sKey);
		if (value == null)
			return null;
		if (value instanceof String){
			Vector vList = new Vector();
			vList.add((String) value);
			return vList;
		}
		// A multi-valued tag returns the stored Vector itself, so changing it changes this config.
		return (Vector) value;
	}
}
