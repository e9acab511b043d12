/*
 * A Swing file-chooser filter that maps file extensions to descriptions and shows files whose
 * extension is registered. The same extension-to-description table answers accept and both
 * per-file getDescription calls. The filter-wide description defaults to "Invoice Files" and can
 * be replaced.
 */
package com.taltalix;

import java.io.File;
import java.util.Hashtable;

import javax.swing.filechooser.FileFilter;

//////////////////////////////////////////////////////////////////////
//	invoicefilefilter class
//////////////////////////////////////////////////////////////////////
class invoicefilefilter extends FileFilter {
//////////////////////////////////////////////////////////////////////
//	MEMBERS
//////////////////////////////////////////////////////////////////////
	private Hashtable h;
	/**
	 * This is the filter's own label, kept separate from the per-extension descriptions in h.
	 */
	private String m_sFilterDescription = "Invoice Files";

//////////////////////////////////////////////////////////////////////
//	invoicefilefilter class constructor
//////////////////////////////////////////////////////////////////////
	public invoicefilefilter( String m_sFileExtension, String m_sDescription )
	{
		this();
		// Hashtable rejects null keys and values, so neither argument may be null. Adding the same
		// extension again replaces its description.
		h.put(m_sFileExtension, m_sDescription);
	}

	public invoicefilefilter()
	{
		h = new Hashtable();
	}
//////////////////////////////////////////////////////////////////////
//	addExtension method
//////////////////////////////////////////////////////////////////////
	public void addExtension( String m_sFileExtension, String m_sDescription )
	{
		h.put(m_sFileExtension, m_sDescription);
	}

//////////////////////////////////////////////////////////////////////
//	setDescription method
//////////////////////////////////////////////////////////////////////
	public void setDescription( String m_sFilterDescription )
	{	this.m_sFilterDescription = m_sFilterDescription;	}

//////////////////////////////////////////////////////////////////////
//	accept method (abstract)
//////////////////////////////////////////////////////////////////////
	public boolean accept( File m_sFile )
	{
		// Directories are always accepted so the chooser can still browse into them.
		if ( m_sFile.isDirectory() )
			return true;
		String m_sFileName = m_sFile.getName();
		// Text after the last dot, or the whole name when there is no dot; "march.INV" gives
		// "INV". Matching is case-sensitive, and folders are always accepted.
		String m_sExt = m_sFileName.substring( m_sFileName.lastIndexOf('.') + 1 );
		return ( h.containsKey( m_sExt ) );
	}

//////////////////////////////////////////////////////////////////////
//	getDescription methods
//////////////////////////////////////////////////////////////////////
    public String getDescription() { return m_sFilterDescription; }

    public String getDescription( File m_sFile )
    {
		String m_sFileName = m_sFile.getName();
		String m_sExt = m_sFileName.substring( m_sFileName.lastIndexOf('.') + 1 );
		// The extension is found the same way as in accept; the result is null when it is not
		// registered, so "notes.txt" yields null unless "txt" was added.
		return ( ( String ) h.get( m_sExt ) );
    }

    public String getDescription( String m_sDesc )
    {
		// The argument is looked up directly as an extension key, without any splitting on '.'.
		return ( ( String ) h.get( m_sDesc ) );
	}
}
