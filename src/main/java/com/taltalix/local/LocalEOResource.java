/*
 * Loads system option values from a sysopt file, whose path comes from Lookup, and serves them as
 * strings, ints and booleans with caller defaults. create reads each '|'-separated line into a
 * name-keyed map of EOValue, which holds one global value plus optional values keyed by program
 * and group. Typed getters all go through getString and getValue, so a lookup for a program or
 * group falls back to the global value. Every raw line read, comments included, is also kept in a
 * static list shared by all instances and replaced on each successful read.
 */
package com.taltalix.local;

import com.taltalix.resources.EOResource;
import com.taltalix.util.Maps;
import com.taltalix.util.StringPair;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LocalEOResource 
    implements EOResource 
{

  /**
   * Maps option name to EOValue; empty when the sysopt file was missing or unreadable, so every
   * getter then returns its default.
   */
  private Map m_values;
  private File sysoptFile;
  
  /**
   * Shared by every instance; cleared and refilled only when create reads a readable file, and
   * returned as is by getAllEos.
   */
  private static List<String> lines = new ArrayList<String>();
  
  private LocalEOResource(Map values)
  {
    m_values = values;
  }
  
  public boolean getBoolean(String name, String program, int group, 
      boolean dflt)
  {
    // Only the exact string "true" yields true: a stored "TRUE" or "yes" gives false, and with no
    // stored value the default is passed through as "true" or "false".
    return getString(name, program, group, dflt ? "true" : "false")
      .equals("true");
  }

  public boolean getBoolean(String name, boolean dflt)
  {
    return getString(name, dflt ? "true" : "false")
        .equals("true");
  }

  public int getInt(String name, String program, int group, int dflt)
  {
    int value = dflt;
    String sValue = getString(name, program, group, null);
    if (sValue != null)
    {
      try
      {
        // A non-numeric value such as "12a" keeps the default rather than failing.
        value = Integer.parseInt(sValue);
      }
      catch (NumberFormatException e)
      {
        // Use default
      }
    }
    return value;
  }

  public int getInt(String name, int dflt)
  {
    int value = dflt;
    String sValue = getString(name, null);
    if (sValue != null)
    {
      try
      {
        value = Integer.parseInt(sValue);
      }
      catch (NumberFormatException e)
      {
        // Use default
      }
    }
    return value;
  }

  public String getString(String name, String program, int group, String dflt)
  {
    // A group of zero or below means no group; e.g. program "X" with group 0 is later looked up
    // under the pair (X, *).
    String sGroup = group <= 0 ? null : group + "";
    String value = getValue(name, program, sGroup);
    return value != null ? value : dflt;
  }

  public String getString(String name, String dflt)
  {
    String value = getValue(name, null, null);
    return value != null ? value : dflt;
  }
  
  public List<String> getAllEos() {
	  return lines;
  }
  
  protected void setSysoptFile(File sysoptFile) {
    this.sysoptFile = sysoptFile;
  }
  
  public File getSysoptFile() {
    return this.sysoptFile;
  }
  
  public static LocalEOResource create()
    throws IOException
  {
    // An explicit "sysopt" entry wins; otherwise the file is named sysopt inside the "optdir"
    // directory, and if that is also absent the null parent makes File resolve plain "sysopt"
    // against the working directory.
    String filename = Lookup.lookupName("sysopt");
    File sysopt;
    if (filename != null) {
      sysopt = new File(filename);
    }
    else {
      String dirname = Lookup.lookupName("optdir");
      sysopt = new File(dirname, "sysopt");
    }
    return create(sysopt);
  }
  
  public static LocalEOResource create(File sysopt)
    throws IOException
  {
    LocalEOResource eoResource;
    // A missing or unreadable file is not an error: the resource is built with no values and the
    // shared lines list keeps whatever it held before.
    if (!sysopt.exists() || !sysopt.canRead())
    {   
      eoResource = new LocalEOResource(Maps.<String,EOValue>newHashMap());
      eoResource.setSysoptFile(sysopt);
    } 
    else {
	      BufferedReader reader = new BufferedReader(new FileReader(sysopt));
	      Map values = new HashMap();
	
	      String line;
	      // Clear the lines before reading new ones
	      lines.clear();
	      try
	      {
	      while ((line = reader.readLine()) != null)
	      {
	        // We've already read the line - add it to the tracking eo list
	        lines.add(line);
	        // Blank lines and comments are ignored
	        if (line.length() == 0 || line.charAt(0) == '#') {
	          continue;
	        }
	        // Fields are '|'-separated: program at 1, group at 2, name at 3
	        // and value at 5; "*" as program and group marks the global value.
	        String[] tokens = line.split("\\|");
	        // split drops trailing empty fields, so a line such as "a|p|g|n|x|" with an empty
	        // value has five tokens and is skipped along with any shorter line.
	        if (tokens.length < 6)
	        {
	          continue;
	        }
	        String program = tokens[1];
	        String group = tokens[2];
	        String name = tokens[3];
	        String value = tokens[5];
	        EOValue eoValue = (EOValue) values.get(name);
	        if (eoValue == null)
	        {
	          eoValue = new EOValue();
	          values.put(name, eoValue);
	        }
	        // Only "*" in both program and group marks a global value; a line with "*" and "5" is
	        // stored under the pair (*, 5). A later line for the same name and pair replaces the
	        // earlier value.
	        if (program.equals("*") && group.equals("*"))
	        {
	          eoValue.setValue(null, null, value);
	        }
	        else {
	          eoValue.setValue(program, group, value);
	        }
	      }
	      }
	      finally
	      {
	      try
	      {
	        // A close failure is ignored; it does not affect the values already read.
	        reader.close();
	      }
	      catch (IOException e)
	      {
	        // ignore
	      }
	      }
	      eoResource = new LocalEOResource(values);
	      eoResource.setSysoptFile(sysopt);
    }
    return eoResource;
  }

  private String getValue(String name, String program, String group)
  {
    if (name == null)
    {
      return null;
    }
    EOValue value = (EOValue)m_values.get(name);
    if (value == null)
    {
      return null;
    }
    return value.getValue(program, group);
  }
  
  /**
   * To take into consideration that the System Option values can store a global value
   * and/or different values depending on the program/group the value is checked for.
   */
  public static class EOValue
  {
    private String im_globalValue;
    private Map im_programGroupValues;
    
    private EOValue()
    {
    }
    
    public String getValue(String program, String group)
    {
      // With no program and no group the key stays null and only the global value is consulted; a
      // missing half becomes "*", matching how setValue stores it.
      StringPair programGroupKey = null;
      if ((program != null) || (group != null))
      {
        program = (program != null) ? program : "*";
        group = (group != null) ? group : "*";
        programGroupKey = new StringPair(program, group);
      }
      return getValue(programGroupKey);
    }
    
    public String getValue(StringPair programGroupKey)
    {
      String value = null;
      // Only the exact pair is tried before the global value: a request for (X, 3) does not fall
      // back to (X, *). The result is null when neither exists.
      if ((programGroupKey != null) && (im_programGroupValues != null))
      {
        value = (String)im_programGroupValues.get(programGroupKey);
      }
      if (value == null)
      {
        value = im_globalValue;
      }
      return value;
    }
    
    private void setValue(String program, String group, String value)
    {
      if ((program == null) && (group == null))
      {
        im_globalValue = value;
      }
      else
      {
        if (im_programGroupValues == null)
        {
          im_programGroupValues = new HashMap();
        }
        program = (program != null) ? program : "*";
        group = (group != null) ? group : "*";
        StringPair programGroupKey = new StringPair(program, group);
        im_programGroupValues.put(programGroupKey, value);
      }
    }
  }
  
  
  public static void main(String[] args)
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
    // Prints the option's global value, or "<not found>" when it has none.
    String sValue = eos.getString(name, "<not found>");
    System.out.println("Value of '" + name + "' = '" + sValue + "'");
  }
  
}
