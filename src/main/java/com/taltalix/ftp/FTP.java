/*
 * Groups the value types that FTP code shares: fixed instances for transfer direction, transfer
 * type and connection state; a host entry; a file entry with a listing sort order; a local/remote
 * file pair; and console and transfer-status events with their listener interfaces.
 * TransferStatusEvent takes all its values from one pipe-delimited string, parsed in a fixed field
 * order.
 */
package com.taltalix.ftp;

import java.util.Date;
import java.util.EventListener;

public
class FTP
{
	// not instantiable; only holds the nested types
	private FTP()
{
}

	/**
	 * The constructor is private, so GET and PUT are the only instances, and since equals is not
	 * overridden they compare by identity.
	 */
	public static class Direction
{
	private String m_sCommand;

	private Direction( String sCommand )
{
	m_sCommand = sCommand;
}

	public String toString()
{
	return "FTP.Direction[" + m_sCommand + "]";
}
}
	public  static final Direction GET = new Direction( "get" );
	public  static final Direction PUT = new Direction( "put" );

	/////////////////////////
	//  TransferType class

	public static class TransferType
{
	/**
	 * The private constructor makes these three the only instances. getServerID returns the
	 * single-letter code and toString the display name.
	 */
	public static TransferType ASCII = new TransferType( "a", "ASCII" );
	public static TransferType BINARY = new TransferType( "i", "Binary" );
	public static TransferType EBCDIC = new TransferType( "e", "EBCDIC" );

	private String m_sID;
	private String m_sName;

	private TransferType( String sID, String sName )
{
	m_sID = sID;
	m_sName = sName;
}

	public String getServerID()
{
	return m_sID;
}

	public String toString()
{
	return m_sName;
}
}

	/////////////////////////
	//  Host class

	public static class Host
{
	private String m_sID;
	private String m_sHost;

	public Host( String sHost )
{
	m_sID = sHost;
	// The whole string is kept as the ID, but toString shows only the text before the first space,
	// so "alpha beta" has ID "alpha beta" and displays "alpha".
	int n = sHost.indexOf( ' ' );
	m_sHost = ( n > -1 ? sHost.substring( 0, n ) : sHost );
}

	public String getID()
{
	return m_sID;
}

	public String toString()
{
	return m_sHost;
}
}

	/////////////////////////
	//  File class

	public static final File[] EMPTY_FILE_LIST = new File[ 0 ];

	public static class File implements Comparable, Cloneable
{

/**
 * Shallow copy through Object.clone, which succeeds because the class implements Cloneable; the
 * catch branch would print the message and return null.
 */
public Object clone()
{
	try {
		return super.clone();
	} catch ( CloneNotSupportedException e ) {
		System.out.println( e.getMessage() );
	}
	return null;
}

	private String m_sName;
	private boolean m_bIsDirectory;
	/**
	 * Size, time and time text stay 0, 0 and null unless the six-argument constructor is used.
	 */
	private long m_iByteSize;
	private long m_lModTime;
	private String m_sModTime;
	/**
	 * Holds either the empty string or a path ending in "/", as setParentDirectory enforces.
	 */
	private String m_sParentDirectory = "";

	public File( String sNewName )
{
	m_sName = sNewName;
	m_bIsDirectory = false;
}

	public File( String sName, boolean bIsDirectory, String sParentDirectory )
{
	m_sName = sName;
	m_bIsDirectory = bIsDirectory;
	setParentDirectory( sParentDirectory );
}

	public File( String sName, boolean bIsDirectory, long iByteSize, long lModTime, String sModTime, String sParentDirectory )
{
	m_sName = sName;
	m_bIsDirectory = bIsDirectory;
	m_iByteSize = iByteSize;
	m_lModTime = lModTime;
	m_sModTime = sModTime;
	setParentDirectory( sParentDirectory );
}

	public String getName()
{
	return m_sName;
}

	public void setName( String sName )
{
	m_sName = sName;
}

	public boolean isDirectory()
{
	return m_bIsDirectory;
}

	public long getByteSize()
{
	return m_iByteSize;
}

	public long getModificationTime()
{
	return m_lModTime;
}

	public Date getModificationDate()
{
	// A new Date is built on each call, with m_lModTime taken as milliseconds since the epoch.
	return new Date( m_lModTime );
}

	public String getParentDirectory()
{
	return m_sParentDirectory;
}

	public void setParentDirectory( String sParentDirectory )
{
	// null and "" both become "". Any other value gains a trailing slash if it lacks one, so "pub"
	// becomes "pub/" and "pub/" is kept.
	if ( sParentDirectory == null || sParentDirectory.equals( "" ) ) {
		m_sParentDirectory = "";
	} else {
		m_sParentDirectory = sParentDirectory;
		if ( ! m_sParentDirectory.endsWith( "/" ) ) 
			m_sParentDirectory = m_sParentDirectory + "/";
	}
}

	public String getModificationString()
{
	return m_sModTime;
}

	public int compareTo( Object o )
{
	// Sort order: ".." first, then directories before files, then names ignoring case. For
	// example, a directory "b" sorts before a file "A.txt", and files "a" and "B" compare
	// negative. A non-File argument or a ".." receiver returns -1 before anything else is checked.
	if ( ! ( o instanceof File ) ) return -1; // not a File

	if ( getName().equals( ".." ) ) return -1; // always on top

	File f = (File) o;
	if ( f.getName().equals( ".." ) ) return 1;

	if ( isDirectory() != f.isDirectory() ) return ( isDirectory() ? -1 : 1 );

	return getName().compareToIgnoreCase( f.getName() );
}

	public boolean equals( Object o )
{
	if ( ! ( o instanceof File ) ) return false; // not a File

	File f = (File) o;
	// Names must match exactly, with case counted. Parents are compared only when both are
	// non-empty, so a file with no parent equals a same-named file in any directory.
	if ( ! f.getName().equals( getName() ) ) return false;

	// if parent directories are both defined
	if ( !f.m_sParentDirectory.equals( "" ) && !m_sParentDirectory.equals( "" ) )
		if ( !f.m_sParentDirectory.equals( m_sParentDirectory ) ) return false;

	return true;
}

	public int hashCode()
{
	// Hashing only the name keeps equal Files hashing alike, because equals always requires
	// identical names.
	return getName().hashCode();  // returns the hash code of the filename
}
	public String toString()
{
	// Directories print with a trailing "/", for example "docs/".
	if ( isDirectory() ) return m_sName + "/";
	else return m_sName;
}
	public static interface Filter
{
	public boolean accept( File f );
}
}

	/////////////////////////
	//  FilePair class

	public static class FilePair
{
	private File m_local;
	private File m_remote;

	public FilePair( File localFile, File remoteFile )
{
	// Stores the two references as given, without checks; toString prints each through
	// File.toString.
	m_local = localFile;
	m_remote = remoteFile;
}

	public File getLocalFile()
{
	return m_local;
}

	public File getRemoteFile()
{
	return m_remote;
}

	public String toString()
{
	return "FTP.FilePair[local=" + getLocalFile() + "," +
		"remote=" + getRemoteFile() + "]";
}
}

public static class State
{
	/**
	 * The private constructor limits states to these four, compared by identity.
	 */
	public static final State CONNECTED = new State( "connected" );
	public static final State DISCONNECTED = new State( "disconnected" );
	public static final State LOGIN_NEEDED = new State( "login_needed" );
	public static final State ERROR = new State( "error" );

	private String m_sState;

	private State( String sState )
{
	m_sState = sState;
}

	public String toString()
{
	return "FTP.State[" + m_sState + "]";
}
}

public static class ConsoleEvent
{
	private String m_sLines;

	/**
	 * Package-private, so only classes in com.taltalix.ftp can create console events.
	 */
	ConsoleEvent( String lines )
{
	m_sLines = lines;
}

	public String getLines()
{
	return m_sLines;
}
}

public static interface ConsoleListener
{
	public abstract void appendToConsole( ConsoleEvent evt );
}

public static interface TransferStatusEventListener extends EventListener
{
	public abstract void transferStatusEvent( TransferStatusEvent evt );
}

public static class TransferStatusEvent
{

	private long bytesTransferred;
	private long expectedSize;
	private double sec;
	private double secLeft;
	private double kBytesPerSec;
	private double percentCompleted;

	private long mdtm;
	private long nextProgressUpdate;
	private String rname;
	private String lname;

	private int stalled;
	private int dataTimedOut;
	private int status;

	/**
	 * Expects at least thirteen fields in this order: bytes, expected size, elapsed seconds,
	 * seconds left, KB/s, percent, mdtm, next progress update, remote name, local name, stalled,
	 * data timed out, status. A null string leaves every field zero or null. Too few fields throws
	 * ArrayIndexOutOfBoundsException, and non-numeric text throws NumberFormatException.
	 */
	public TransferStatusEvent( String formattedString )
{
	if ( formattedString != null ) {
		// The pipe is escaped because split takes a regular expression, where a bare | would match
		// the empty string.
		String[] info = formattedString.split( "\\|" );
		bytesTransferred = Long.parseLong( info[ 0 ] );
		expectedSize = Long.parseLong( info[ 1 ] );
		sec = Double.parseDouble( info[ 2 ] );
		secLeft = Double.parseDouble( info[ 3 ] );
		kBytesPerSec = Double.parseDouble( info[ 4 ] );
		percentCompleted = Double.parseDouble( info[ 5 ] );

		mdtm = Long.parseLong( info[ 6 ] );
		nextProgressUpdate = Long.parseLong( info[ 7 ] );
		rname = info[ 8 ];
		lname = info[ 9 ];

		stalled = Integer.parseInt( info[ 10 ] );
		dataTimedOut = Integer.parseInt( info[ 11 ] );
		status = Integer.parseInt( info[ 12 ] );
	}
}

	public long getBytesTransferred()
{
	return bytesTransferred;
}

	public long getExpectedSize()
{
	return expectedSize;
}

	public double getSecondsElapsed()
{
	return sec;
}

	public double getSecondsRemaining()
{
	return secLeft;
}

	public double getKBytesPerSec()
{
	return kBytesPerSec;
}

	public double getPercentCompleted()
{
	return percentCompleted;
}

	public long getMdtm()
{
	return mdtm;
}

	public long getNextProgressUpdate()
{
	return nextProgressUpdate;
}

	public String getRemoteName()
{
	return rname;
}

	public String getLocalName()
{
	return lname;
}

	public int getStalled()
{
	return stalled;
}

	public int getDataTimedOut()
{
	return dataTimedOut;
}

	public int getStatus()
{
	return status;
}
}


}
