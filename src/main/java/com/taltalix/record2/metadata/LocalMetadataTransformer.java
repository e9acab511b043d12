package com.taltalix.record2.metadata;

import com.taltalix.record2.ExternalMetadata;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.transform.Result;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;

/**
 * A MetadataTransformer from a local file system.
 * <p>
 * Finds and loads a local XSL file based on configuration options
 * found in the standard configuration file.
 * 
 */
public class LocalMetadataTransformer implements MetadataTransformer 
{
	////==================================================== 
	// Constructor and setup methods.
	////==================================================== 

	/**
	 * Create a new LocalMetadataTransformer from a set of (name=value)
	 * configuration options.
	 */
	public LocalMetadataTransformer( List<String> vSettings )
	{
		if ( vSettings != null ) {
			for( String sSetting : vSettings) {
				// Entries without the html_xsl= prefix are ignored. When the prefix repeats, the
				// last entry wins.
				if (( sSetting != null ) && sSetting.startsWith( "html_xsl=" ))
					m_sHtmlTransform = sSetting.substring( "html_xsl=".length());
			}
		}
		// A factory failure is only logged, so construction still succeeds and the factory stays
		// null.
		try {
			m_tfactory = TransformerFactory.newInstance( );
		} catch (Throwable t) {
			m_logger.error("Failed to create TransformerFactory: " + t, t);
		}
	}

	/**
	 * Sets the base directory where we look for XSL files.
	 */
	public void setBaseDir( String sBaseDir )
	{
		if ( sBaseDir == null || sBaseDir.length() == 0 )
			m_baseDir = null;
		else
			m_baseDir = new File( sBaseDir );
	}

	/**
	 * Sets the MetadataResolver.
	 */
	public void setMetadataResolver( MetadataResolver resolver )
	{
		m_resolver = resolver;
	}

	////==================================================== 
	// Methods we provide.
	////==================================================== 

	protected TransformerFactory getTransformerFactory( )
	{
		return m_tfactory;
	}

	protected File getBaseDir( )
	{
		return m_baseDir;
	}

	protected File getHtmlTransformFile( )
	{
		if ( m_sHtmlTransform == null )
			return null;
		//
		// If the configured path contains "/screens/", resolve the part
		// from "screens/" on against the base directory.
		//
		int i = m_sHtmlTransform.indexOf( "/screens/" );
		// The path is kept from "screens/" on. For example, "/opt/app/screens/rec.xsl" becomes
		// <baseDir>/screens/rec.xsl. With no base dir, the relative part is used alone.
		if ( i > -1 )
			return new File( getBaseDir( ), m_sHtmlTransform.substring( i+1 ));
		//
		// Otherwise, use the configured path as is.
		//
		return new File( m_sHtmlTransform );
	}

	protected Transformer getHtmlTransformer( )
		throws TransformerException, IOException
	{
		// Templates are compiled once and then cached. A new Transformer is made for each call.
		// When no file is configured, nothing is cached and the lookup repeats on every call.
		if ( m_htmlTemplates == null ) {
			File file = getHtmlTransformFile( );
			if ( file != null ) {
				FileInputStream fis = new FileInputStream( file );
				try {
					m_htmlTemplates = getTransformerFactory( ).newTemplates(
						new StreamSource( fis ));
				} finally {
					fis.close( );
				}
			}
		}
		if ( m_htmlTemplates != null )
			return m_htmlTemplates.newTransformer( );
		else
			return null;
	}

	////==================================================== 
	// MetadataTransformer interface.
	////==================================================== 

	public void transformToHtml( ExternalMetadata metadata, Result resultHtml )
		throws TransformerException, IOException
	{
		Transformer transformer = getHtmlTransformer( );
		// A missing transformer or missing metadata is logged and returns without writing anything
		// to resultHtml and without throwing.
		if ( transformer == null ) {
			m_logger.error("No transformer available");
			return;
		}

		// setMetadataResolver must be called before this point.
		InputStream is = m_resolver.openStreamForMetadata( metadata );
		if ( is == null ) {
			m_logger.error("No metadata found for " + metadata);
			return;
		}

		try {
			transformer.transform( new StreamSource( is ), resultHtml );
		} finally {
			// The metadata stream is closed even when the transform fails.
			is.close( );
		}
	}

	////==================================================== 
	// Data members.
	////==================================================== 

	private File m_baseDir;
	private MetadataResolver m_resolver;
	private TransformerFactory m_tfactory;
	private String m_sHtmlTransform;
	private Templates m_htmlTemplates;

	private Logger m_logger = Logger.getLogger(LocalMetadataTransformer.class);
}
