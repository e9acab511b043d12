/*
 * Loads named option values from a pipe-delimited file and answers typed lookups on them. create()
 * finds the file through the "sysopt" lookup, or else a file named "sysopt" in the "optdir"
 * directory. It skips blank lines, '#' lines and lines with under six fields, and keys each
 * EOValue by name, storing either a global ("*") value or one per program. The public getters
 * reach getValue with a null program, so they only ever return global values. main prints one
 * value as a quick check.
 */
package com.taltalix.resources.local;

import com.taltalix.Lookup;
import com.taltalix.resources.EOResource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
  * A simple application level evn initialized from a file.
  *
  */
public
final class LocalEOResource implements EOResource
{
    /**
     * Filled once by create() before construction and only read afterwards.
     */
    private Map m_values;

    private LocalEOResource(Map values)
    {
	m_values = values;
    }

    public
    boolean getBoolean(String name, boolean dflt)
    {
	String sDflt = (dflt ? "true" : "false");
	String sValue = getString(name, sDflt);
	
	// Only an exact, case-sensitive "true" counts, so a stored "TRUE" or "1" gives false; a
	// missing name yields the default's string, which maps back to dflt.
	return (sValue.equals("true"));
    }

    public
    int getInt(String name, int dflt)
    {
	int value = dflt;
	String sValue = getString(name, null);

	if (sValue != null)
	{
	    try
	    {
		// Text such as "12a" throws here and is ignored, so dflt is returned.
		value = Integer.parseInt(sValue);
	    }
	    catch (NumberFormatException e)
	    {
	    }
	}

	return (value);
    }

    public
    String getString(String name, String dflt)
    {
	String value = getValue(name, null);

	if (value == null)
	{
	    value = dflt;
	}
	
	return (value);
    }

    //
    // create an instance
    //
    public
    static
    LocalEOResource create()
	throws IOException
    {
	File sysopt = null;

	// try the 'sysopt' property
	//
	String filename = Lookup.lookupName("sysopt");
	if (filename != null)
	{
	    sysopt = new File(filename);
	}

	// try the 'optdir' property
	//
	else
	{
	    String dirname = Lookup.lookupName("optdir");
	    // If dirname is null, java.io.File resolves this to "sysopt" relative to the working
	    // directory.
	    sysopt = new File(dirname, "sysopt");
	}
	
	// A missing file makes FileReader throw FileNotFoundException, which leaves create() as an
	// IOException.
	BufferedReader reader = new BufferedReader(new FileReader(sysopt));

	// read the file
	//
	Map values = new HashMap();
	String line = null;
	try
	{
	while ((line = reader.readLine()) != null)
	{
	    if ((line.length() == 0) || (line.charAt(0) == '#'))
	    {
		continue;
	    }

	    // split the line into tokens
	    //
	    String[] tokens = line.split("\\|");
	    // For "a|web|b|port|c|8080" the split gives six tokens: program "web", name "port", value
	    // "8080". split drops trailing empty strings, so a line whose value field is empty has
	    // five tokens and is skipped.
	    if (tokens.length < 6)
	    {
		continue;
	    }

	    // program, name and value are at indexes 1, 3 and 5
	    //
	    String program = tokens[1];
	    String name = tokens[3];
	    String value = tokens[5];

	    // get/create the EOValue
	    //
	    EOValue eoValue = (EOValue)values.get(name);
	    if (eoValue == null)
	    {
		eoValue = new EOValue();
		// A later line with the same name and program overwrites the earlier value.
		values.put(name, eoValue);
	    }

	    // set the value
	    //
	    if (program.equals("*"))
	    {
		eoValue.setValue(null, value);
	    }
	    else
	    {
		eoValue.setValue(program, value);
	    }
	}
	}
	finally
	{
	try
	{
	    // A failing close does not affect the values already read.
	    reader.close();
	}
	catch (IOException e)
	{
	}
	}

	return (new LocalEOResource(values));
    }
    
    private
    String getValue(String name, String program)
    {
	if (name == null)
	{
	    return (null);
	}

	String value = null;

	// An unknown name leaves value null, so callers fall back to their default.
	EOValue eoValue = (EOValue)m_values.get(name);
	if (eoValue != null)
	{
	    value = eoValue.getValue(program);
	}

	return (value);
    }

    public static
    class EOValue
    {
	private String im_globalValue;
	private Map im_programValues;

	private EOValue()
	{
	}

	public
	String getValue(String program)
	{
	    // try the program values first
	    //
	    String value = null;
	    if ((program != null) && (im_programValues != null))
	    {
		value = (String)im_programValues.get(program);
	    }

	    // use the global value
	    //
	    if (value == null)
	    {
		// Used when no program value matches; it is null if no "*" line set it.
		value = im_globalValue;
	    }

	    return (value);
	}

	private
	void setValue(String program, String value)
	{
	    if (program != null)
	    {
		if (im_programValues == null)
		{
		    im_programValues = new HashMap();
		}

		im_programValues.put(program, value);
	    }
	    else
	    {
		im_globalValue = value;
	    }
	}
    }

    public static
    void main(String[] args)
    {
	if (args.length < 1)
	{
	    System.out.println("Usage: LocalEOResource <eo_name>");
	    System.exit(1);
	}

	EOResource eos = null;

	try
	{
	    eos = LocalEOResource.create();
	}
	catch (IOException e)
	{
	    System.out.println("Couldn't read EO's: " + e);
	    e.printStackTrace(System.out);
	    System.exit(1);
	}

	String name = args[0];
	System.out.println("Value of '" + name + "' = '" +
			   eos.getString(name, "<not found>") +"'");
    }
}
