package com.taltalix.server.util;

import com.taltalix.util.Lists;
import com.taltalix.util.Maps;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ExternalOptions
{
    private static Map<String,String> overrideValues = null;
    private static List<String> overrideLines = null;
    
    public static void setOverrideValues( Map<String,String> m )
    {
        // The values are copied into a new map, so later changes to the caller's map are not seen.
        // They apply only to ExternalOptions loaded after this call.
        overrideValues = Maps.newHashMap();
        overrideValues.putAll( m );
    }
 
    public static void setOverrideLines( List<String> l )
    {
        // The lines are copied, and each later load reads them after the sysopt file.
        overrideLines = Lists.newArrayList();
        overrideLines.addAll( l );
    }
    
	private static Logger               logger = Logger.getLogger(ExternalOptions.class);

	private String                      programName;
	private Map<String,String>          m_hEOs = new HashMap<String,String>();
	private File                        sysoptFile;

	public ExternalOptions()
	{
	    load( null, null );
	}

	/**
	 *
	 * @param programName
	 */
	public ExternalOptions(String programName)
	{
	    this.programName = programName;
		String eogroup = Env.getEnv("EOGROUP");
		// getEnv never returns null, so an unset EOGROUP arrives as "" and only "0" is mapped to
		// "*" here.
		if (eogroup == null || eogroup.equals("0"))
		{
			eogroup = "*";
		}
		// Only the local is replaced. The programName field keeps the caller's null or empty
		// value, which getProgramName returns.
		if (programName == null || programName.length() == 0)
		{
			programName = "*";
		}
		
		load( programName, eogroup );
	}

	/**
	 * Load options from the sysopt file.
	 *
	 * @param programName
	 * @param eogroup
	 */
	public ExternalOptions(String programName, String eogroup)
	{
		load( programName, eogroup );
	}

	/**
	 * Return true if the value of an EO is "true".  The EO name is a case sensitive string
	 * of the text after the 4th pipe (|) on the line.
	 *
	 * @param    sEO   The name of the EO to lookup.
	 * @return   Whether the EO's value is "true".
	 */
	public boolean isTrue(String sEO)
	{
		return "true".equals( getEO( sEO ) );
	}

	/**
	 * Return the string value of an EO.  The EO name is a case sensitive string
	 * of the text after the 4th pipe (|) on the line.  If the EO does not exist,
	 * then return "".
	 *
	 * @param    sEO   The name of the EO to lookup.
	 * @return   The string value of the EO or "" if the EO does not exist.
	 */
	public String getEO(String sEO)
	{
        // A non-empty DARCSERVICE environment variable takes precedence over any sysopt value.
        if( sEO.equals("darcservice") )
        {
            String sDarcservice = Env.getEnv("DARCSERVICE");
            if(sDarcservice != null && sDarcservice.length() > 0)
            {
                return sDarcservice;
            }
        }
        String sValue = m_hEOs.get(sEO);
        return sValue != null ? sValue : "";
	}
    
	/**
     * Get a string value based on external option name.
     * 
     * @param name
     * @param dflt
     * @return
     */
    public String getString( String name, String dflt )
    {
        String val = getEO( name );
        return val != null && ! val.isEmpty() ? val : dflt;
    }
    
    /**
     * Get a boolean value based on external option name.
     *  
     * @param name
     * @param dflt
     * @return
     */
    public boolean getBoolean( String name, boolean dflt )
    {
        String value = getEO( name );
        if( null != value && ! value.isEmpty() )
        {
            // Any value other than "true", ignoring case, gives false.
            return Boolean.valueOf( value );
        }
        return dflt;
    }
    
    /**
     * Get a integer value based on external option name.
     * @param name
     * @param dflt
     * @return
     */
    public int getInt( String name, int dflt )
    {
        String value = getEO( name );
        if( null != value && ! value.isEmpty() )
        {
            // A non-numeric value throws NumberFormatException rather than returning dflt.
            return Integer.parseInt( value );
        }
        return dflt;
    }
    
    /**
     * Get the softlink tag for a record type.
     *
     * @param    typeCode    The type for which the tag is valid.
     * @return                The softlink tag, or '\0' if the type has none.
     *
     */

    public char getSoftlinkTag(char typeCode)
    {
        String avsRectypesEO = getEO("avs_rectypes");
        if (avsRectypesEO.indexOf(typeCode) < 0 )
        	return '\0';

        char softlinkTag = 'l';
        String softlinkEO = getEO("softlink_tag");
        if (softlinkEO != null)
        {
            // Tokens are separated by ':' and must be exactly three characters, with the type code
            // first and the tag third. For example, "b=x:o=y" gives 'y' for 'o'. The last matching
            // token wins; with no match the tag stays 'l'.
            String[] tokens = softlinkEO.split(":");
            for (int i = 0; i < tokens.length; i++)
            {
                String token = tokens[i];
                if (token.length() == 3
                    && token.charAt(0) == typeCode)
                {
                    softlinkTag = token.charAt(2);
                }
            }
        }
        return softlinkTag;
    }
    
    /**
     * See if the blanket order report is enabled.
     *
     * @return  The blanket order tag.  Otherwise, return '\0'.
     *
     */    
    public char getBlanketPOTag()
    {
    	boolean hasBlanketPOEO = getBoolean("has_blanket_po", false);
    	if (hasBlanketPOEO == false)
    		return '\0';
    	
    	char blanketPOTag = 'p';
		String blanketPOEO = getEO("blanketpo_tag");
		// Only the first character of blanketpo_tag is used; an empty value keeps the default 'p'.
		if (blanketPOEO != null && !blanketPOEO.equals(""))
			blanketPOTag = blanketPOEO.charAt(0);
		
		return blanketPOTag;
    }

	/**
	 * Load options from the sysopt file.
	 *
	 * @param programName
	 * @param eogroup
	 */
	private void load(String programName, String eoGroup)
	{
		try
		{
		    // Look up the sysopt file.
		    // If not found, then default to optdir + /sysopt.
		    String sFile = Lookup.lookupName( "sysopt" );
		    if( sFile == null )
		    {
		        sFile = Lookup.lookupName( "optdir" );
		        sysoptFile = new File( sFile + "/sysopt" );
		    }
		    else
		    {
		        sysoptFile = new File( sFile );
		    }
		    		    
			BufferedReader reader = new BufferedReader( new FileReader( sysoptFile ) );
			String sLine;
			String[] sEO = null;
			
			/* After the file, read the override lines. */
            Iterator<String> it = overrideLines != null ? overrideLines.iterator() : null;
			
            // The file is read first and the override lines after it, so an override line replaces
            // a file line with the same name. If the file cannot be opened, the override lines are
            // not read at all.
            while (true)
			{
				sLine = reader.readLine();
				if (sLine == null && it != null && it.hasNext() ) {
				    sLine = it.next();
				}
				if (sLine == null) break;
				if (sLine.length() == 0 || sLine.charAt(0) == '#')
				{
					continue;
				}
				// Fields are split on '|': [1] program, [2] group, [3] name, [5] value. Example:
				// "x|prog|grp|timeout|y|30" sets timeout="30". split drops trailing empty fields,
				// so a line ending in "||" gets a value of "".
				sEO = sLine.split("\\|");
				if (sEO.length < 4) 
				{
				    System.out.println("ExternalOptions skipping bad line = '" + sLine + "'");
				}
				else
				{
					String sProgram = sEO[1];
					String sName = sEO[3];
					String sValue = "";
					
					if (sEO.length > 5)
					{
						sValue = sEO[5];
					}
					// With no group (the no-argument constructor), every line is taken regardless
					// of its program and group fields.
					if (eoGroup == null)
					{
						m_hEOs.put(sName, sValue);
						
						overrideIfNeeded(sName);
						
						continue;
					}
					
					String sEOGroup = sEO[2];
					if ((sEOGroup.equals(eoGroup) == true || sEOGroup.equals("*") == true)
						&& (sProgram.equals(programName) == true || sProgram.equals("*") == true))
					{
						// A later matching line overwrites an earlier one with the same name.
						m_hEOs.put(sName, sValue);
						
						overrideIfNeeded(sName);
						
					}
				}
			}
			reader.close();
		}
		catch(java.io.IOException ioe)
		{
			// Only xrpro treats an unreadable sysopt as fatal. Any other program continues with
			// whatever options were read.
			if ("xrpro".equals(programName))
			{
				throw new RuntimeException( "unable to read sysopt file", ioe );
			}
			System.err.println("Unable to read sysopt file " + ioe.getMessage());
		}

	}
	
	private Collection<String> lNodeRoles = null;
	private boolean _hasNodeRole(String sRole)
	{
		// NODEROLES is read once per instance. Roles are comma-separated with no trimming, so "a,
		// dsslave" does not match "dsslave".
		if(lNodeRoles == null)
		{
			String nodeRoles = Env.getEnv("NODEROLES");
        
			if(nodeRoles == null || nodeRoles.equals(""))
			{
				lNodeRoles = Collections.emptyList();
				return false;
			}
		    String[] roles = nodeRoles.split(",");
		    lNodeRoles = Arrays.asList(roles);
		}
		return lNodeRoles.contains(sRole);
	}
	
	private void overrideIfNeeded( String k )
	{		
		if(k.equals("no_dfiles") && _hasNodeRole("dsslave"))
		{
			logger.info("Setting no_dfiles to true because noderoles -> dsslave");
			m_hEOs.put( k, "true" );
		}
		else if( k.equals("ds_hashlimit") && _hasNodeRole("dsslave"))
		{
			logger.info("Setting ds_hashlimit to false because noderoles -> dsslave");
			m_hEOs.put( k, "false" );
		}
        
		// Checked after the dsslave rules, so an explicit override value wins over them.
		if( overrideValues != null && overrideValues.containsKey( k ) ) {
			m_hEOs.put( k, overrideValues.get( k ) );
		}
        
	}

    public String getProgramName() {
		return programName;
	}

	public File getSysoptFile() {
		return sysoptFile;
	}

	private static void main(String[] args) throws Exception
	{
	    new ExternalOptions( "smshub2vendor" );
	}
}
