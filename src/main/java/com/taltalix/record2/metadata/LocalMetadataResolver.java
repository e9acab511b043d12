package com.taltalix.record2.metadata;

import com.taltalix.record2.ExternalMetadata;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

/**
 * A MetadataResolver that finds from a file system directory.
 * <p>
 * Uses the metadata external ID to map the metadata path.  Metadata files
 * are compressed using <code>java.util.zip</code>.
 *
 */
public class LocalMetadataResolver implements MetadataResolver
{
	////==================================================== 
	// Constructor.
	////==================================================== 

	/*
	 * Use empty string for baseDir in LocalMetadataResolver constructor 
	 * to avoid NPE as default value.
	 */	
	public LocalMetadataResolver( )
	{
		m_sBaseDir = "";
	}

	////==================================================== 
	// Public methods.
	////==================================================== 

	public String getBaseDir( )
	{
		return m_sBaseDir;
	}

	/**
	 * Sets the base directory (path prefix) where metadata files are found.
	 */
	public void setBaseDir( String sBaseDir )
	{
		if ( sBaseDir == null || sBaseDir.length() == 0 )
			m_sBaseDir = "";
		else {
			m_sBaseDir = sBaseDir;
			// A trailing slash is added so that "/data" and "/data/" yield the same base.
			if (!( m_sBaseDir.endsWith( "/" ) ))
				m_sBaseDir += "/";
		}
	}

	/**
	 * Each metadata file is zlib-deflated, so reads are inflated on the fly through a 64 KiB
	 * buffer. Closing the returned stream also closes the file.
	 */
	public InputStream openStreamForMetadata( ExternalMetadata metadata ) throws IOException
	{
		File file = findFileForMetadata( metadata );
		if ( file == null )
			return null;
		return new InflaterInputStream(
			new BufferedInputStream( new FileInputStream( file ), 64*1024 ) );
	}

	////==================================================== 
	// Protected methods.
	////==================================================== 

	protected File findFileForMetadata( ExternalMetadata metadata )
	{
		if ( metadata == null )
			return null;

		// Path is built as xx/yy/zz/<externalId> from the first six characters of the ID
		String sExternalId = metadata.getExternalId();

		// At least seven characters are required because the first six form three directory
		// levels. For example, "abcdef123" maps to ab/cd/ef/abcdef123.
		if (( sExternalId == null ) || sExternalId.length() < 7)
			return null;

		// There is no existence check here. A missing file shows up as an IOException when it is
		// opened, not as a null result.
		File directory = new File( getBaseDir() +
			new StringBuffer()
				.append(sExternalId.substring( 0,2 ))
				.append( '/' )
				.append(sExternalId.substring( 2,4 ))
				.append( '/' )
				.append(sExternalId.substring( 4,6 ))
				.append( '/' )
				.append(sExternalId)
				.toString() );	

		return directory;
	}

	////==================================================== 
	// Data members.
	////==================================================== 

	private String m_sBaseDir;
}
