/*
 * Swing file chooser filter that accepts directories and files whose extension matches, ignoring
 * case, one of the extensions given to the constructor. The extensions are stored lowercased as
 * table keys, which both the matching and the description text read.
 */
package com.taltalix;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.filechooser.FileFilter;

public class iiifilefilter extends FileFilter
{
  private Hashtable m_FileExtensions			= null;
	
  public iiifilefilter(String[] fileExtensions)
  {
    m_FileExtensions = new Hashtable();
  	
    for(int i = 0; i < fileExtensions.length; i++)
    {
      // Lowercased keys make lookup case-insensitive, and spellings that differ only in case
      // collapse to one entry; only the keys are read later.
      m_FileExtensions.put(fileExtensions[i].toLowerCase(), fileExtensions[i]);
    }
  }

  public boolean accept(File file)
  {
    if(file.isDirectory())
    {
      return(true);
    }
	
    String fileName = file.getName();
	
    int dotIndex = fileName.lastIndexOf('.');
	
    // dotIndex > 0 rejects names such as ".profile", and the upper bound rejects "name." with
    // nothing after the dot; "photo.JPG" yields "jpg".
    if((dotIndex > 0) && dotIndex < (fileName.length() - 1))
    {
      String extension = fileName.substring((dotIndex + 1)).toLowerCase();
		
      if(isValidExtension(extension))
      {
	return(true);
      }
      else
      {
	return(false);
      }
    }
    return(false);
  }

	
  public String getDescription()
  {
    String sDescription = "Files (";
		
    for(Enumeration keys = m_FileExtensions.keys(); keys.hasMoreElements();)
    {
      sDescription += ("*." + ((String) keys.nextElement()) + ", ");
    }
		
    // For extensions txt and csv the loop builds "Files (*.txt, *.csv, ", and cutting at the last
    // comma and closing the parenthesis gives "Files (*.txt, *.csv)".
    int lastComma = sDescription.lastIndexOf(",");
		
    if(lastComma > 0 && lastComma < sDescription.length() - 1)
    {
      sDescription = sDescription.substring(0, lastComma);
      sDescription = sDescription + ")";
    }
		
    return(sDescription);
  }
  	
  
  private boolean isValidExtension(String sExtension)
  {
    return m_FileExtensions.containsKey(sExtension.toLowerCase());
  }
}
