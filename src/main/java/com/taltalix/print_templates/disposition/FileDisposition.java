/*
 * Wraps FileProperties as a FILE disposition, and keeps its own reference so that getFile and
 * closeFile can reach the file directly.
 */
package com.taltalix.print_templates.disposition;

import com.taltalix.print_templates.DispositionType;
import com.taltalix.print_templates.disposition.beans.FileProperties;

import java.io.File;

/**
 * Class that contains file parameters.
 *
 *
 */
public class FileDisposition extends Disposition<FileProperties>
{

	private FileProperties m_FileProperties;
	
	public FileDisposition(FileProperties fileProperties)
	{
		super(DispositionType.FILE, fileProperties);
		m_FileProperties = fileProperties;
	}
	
	public File getFile()
	{
		return m_FileProperties.getFile();
	}
	
	/**
	 * Deletes the file from disk rather than closing a stream, and returns false when no file is
	 * set or the deletion fails.
	 */
	public boolean closeFile()
	{
		File file;
		if(( file = m_FileProperties.getFile()) != null)
		{
			return file.delete();
		}
		return false;
	}

}
