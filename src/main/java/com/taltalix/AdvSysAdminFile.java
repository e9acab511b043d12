package com.taltalix;

import com.google.common.collect.Lists;
import com.taltalix.security.authfunc;
import com.taltalix.util.iiitok;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public class AdvSysAdminFile
{
	/**
	 * Interface to a file editor
	 */
	public interface Editor
	{
		/**
		 * Sets the ASA file to be edited
		 */
		public void setFile( AdvSysAdminFile file );

		/**
		 * Called to conditionally start editing. E.g., editing may not be
		 * started if user does not have adequate authorization to edit, or
		 * editing may not be started if the calling process does not aquire
		 * a lock on the file before proceeding. It would be expected that
		 * editing would have been started before the first call to export
		 * is made.
		 */
		public boolean startEditing();

		/**
		 * Called to conditionally stop editing. E.g., editing may not be
		 * stopped if changes have been made and the calling process does
		 * not commit them before continuing.
		 */
		public boolean stopEditing();

		/**
		 * Called to cancel editing. E.g., a nonzero file lock would be
		 * released but no commit would be performed.
		 */
		public void cancelEditing();
		
		/**
		 * Exports the file contents such that they can be imported later.
		 */
		public void export( BufferedWriter out ) throws IOException;
	}
	
	/////////////////
	//  Constants  //
	/////////////////
	
	/**
	 * Type of ASA file
	 */
   	public static class Type
   	{
		private char im_cType;

		/**
		 * The constructor is private, so FULL_TEXT and GENREC are the only types.
		 */
		private Type( char cType )
		{ im_cType=cType; }

		public String toString()
		{ return String.valueOf(im_cType); }
   	}
	public static Type FULL_TEXT = new Type('f');
	public static Type GENREC = new Type('g');

	// Value held in any cached list will be "AdvSysAdminFile" object
	private static List<AdvSysAdminFile> m_allFiles;

	////////////
	//  Data  //
	////////////

	/**
	 * The identifier for the ASA file
	 */
	private String		m_sID;

	/**
	 * Type of ASA file
	 */
	private Type 		m_type;

	/**
	 * Name of the physical file containing the ASA file contents
	 */
	private String		m_sLocation;

	/**
	 * Identifies the authfunc required to view the contents of this file
	 */
	private authfunc 	m_viewAuth;

	/**
	 * Identifies the authfunc required to edit the contents of this file
	 */
	private authfunc 	m_editAuth;

	/**
	 * Identifies the prompt used to display this file (already localized)
	 */
	private String		m_sPrompt;

	/**
	 * The FileLock object used to control access to this file.
	 */
	private FileLock m_fileLock;

	////////////////////////
	//  Factory Methods  //
	////////////////////////

	/**
	 * @returns the currently defined set of AdvSysAdminFiles
	 */
	public synchronized static List<AdvSysAdminFile> getAllFiles()
	{
		List<AdvSysAdminFile> allFiles;
		// The list is loaded once and cached. A failed load caches an empty list too, so it is
		// never retried.
		if (m_allFiles == null)
		{
			milproto.Request req = new milproto.Request( "get_asa_files" );
			Map response = milstdprotocol.sendRequest( req );
			String status = response != null ? (String)response.get("status") : null;
			if( status != null && status.equals("ok") )
			{
				List<String> files = (List<String>)response.get( "files" );
				// A missing "files" entry is treated as an empty list.
				if( files == null )
					files = Collections.emptyList();

				allFiles = Lists.newArrayListWithExpectedSize( files.size() );

				int cnt = files.size();
				for( int i=0; i<cnt; i++)
				{
					String s = files.get(i);
					try
					{
						// A malformed entry is logged and skipped, so one bad line does not block
						// the rest.
						allFiles.add( new AdvSysAdminFile( s ));
					}
					catch( NoSuchElementException exc )
					{
						System.err.println( "AdvSysAdminFile:error in '" + s + "':" + exc.getMessage());
					}
				}
				// Callers get a read-only view, so the cache cannot be altered through it.
				m_allFiles = Collections.unmodifiableList( allFiles );
			}
			else
			{
				System.err.println( "AdvSysAdminFile:couldn't load" );
				m_allFiles = Collections.emptyList();
			}
		}
		return( m_allFiles );
	}

	///////////////////
	//  Constructor  //
	///////////////////

	/**
	 * Private constructor for the AdvSysAdminFile
	 */
	private AdvSysAdminFile( String s )
		throws NoSuchElementException
	{
		int viewAuth=0, editAuth=0;
		// Expected form: id|type|location|viewAuth|editAuth|keep|prompt, e.g.
		// "x|f|loc|3|-1|k|Prompt". A missing or bad field throws NoSuchElementException.
		iiitok tokens = new iiitok( s, "|" );
		if( !tokens.hasMoreTokens())
			throw new NoSuchElementException( "no identifier" );
		m_sID = tokens.nextToken();
		if( !tokens.hasMoreTokens())
			throw new NoSuchElementException( "no type" );
		String token = tokens.nextToken();
		if( token.length() < 1 )
			throw new NoSuchElementException( "empty type" );
		char c = token.charAt(0);
		// Only the first character of the type token counts, so "full" parses as FULL_TEXT.
		if( c == 'f' ) m_type = FULL_TEXT;
		else if( c == 'g') m_type = GENREC;
		else
			throw new NoSuchElementException( "unknown type" );
		if( !tokens.hasMoreTokens())
			throw new NoSuchElementException( "no location" );
		m_sLocation = tokens.nextToken();
		if( !tokens.hasMoreTokens())
			throw new NoSuchElementException( "no view" );
		token = tokens.nextToken();
		try
		{ viewAuth = Integer.parseInt(token); }
		catch( NumberFormatException exc )
		{ throw new NoSuchElementException( "view auth not a number" ); }
		if( !tokens.hasMoreTokens())
			throw new NoSuchElementException( "no edit" );
		token = tokens.nextToken();
		try
		{ editAuth = Integer.parseInt(token); }
		catch( NumberFormatException exc )
		{ throw new NoSuchElementException( "edit auth not a number" ); }
		if( !tokens.hasMoreTokens())
			throw new NoSuchElementException( "no keep value" );
		// The keep value must be present but is not used.
		token = tokens.nextToken();
		milstring ms = milstring.getInstance();
		if( !tokens.hasMoreTokens())
			throw new NoSuchElementException( "no prompt" );
		m_sPrompt = tokens.nextToken();
		// The prompt is localized before it is put into the authfunc names below.
		m_sPrompt = ms.getString(m_sPrompt);

		// Initialize the authfuncs
		if( viewAuth > -1 )
		{
			m_viewAuth = authfunc.getFunction( 0, viewAuth );
			m_viewAuth.setName( ms.format("view the %0 file", m_sPrompt));
		}
		if( editAuth > -1 )
		{
			m_editAuth = authfunc.getFunction( 0, editAuth );
			m_editAuth.setName( ms.format("edit the %0 file", m_sPrompt));
		}
	}

	////////////////////////////////
	//  Instance Access Methods  //
	////////////////////////////////

	/**
	 * @return the identification string for this file
	 */
	public String getID()
	{ return( m_sID ); }

	/**
	 * @return the type of this file
	 */
	public Type getType()
	{ return( m_type ); }

	/**
	 * @return the name of the file containing the ASA contents
	 */
	public String getLocation()
	{ return( m_sLocation ); }

	/**
	 * @return the prompt to display for this file (localized)
	 */
	public String getPrompt()
	{ return( m_sPrompt ); }

	/**
	 * @return true if the specified user is allowed to view the contents of
	 * the file. Permission to edit the file implies permission to view.
	 */
	public boolean isViewable( user aUser )
	{ return( m_viewAuth == null || aUser.hasAuthorization(m_viewAuth) || isEditable(aUser)); }

	/**
	 * @return true if the specified user is allowed to edit the contents of
	 * the file
	 */
	public boolean isEditable( user aUser )
	{ return( m_editAuth == null || aUser.hasAuthorization(m_editAuth)); }

	/**
	 * Retrieves the FileLock object which controls access to this file.
	 * The FileLock object is cached in the m_fileLock member.
	 */
	private FileLock getLock()
	{
		// The lock is looked up on first use and reused afterwards.
		if( m_fileLock == null )
			m_fileLock = FileLock.getLock( getID());
		return( m_fileLock );
	}

	/**
	 * @return true if this file is currently locked
	 */
	public boolean isLocked()
	{ return( getLock().isLocked()); }

	/**
	 * Acquires a lock on this file for the current user. @see FileLock for
	 * information about the state of the status after successful and
	 * unsuccessful calls.
	 */
	public FileLock.Status lock()
	{ return( getLock().obtain()); }

	/**
	 * Releases a lock on this file for the current user.
	 */
	public FileLock.Status unlock()
	{ return( getLock().release()); }
}
