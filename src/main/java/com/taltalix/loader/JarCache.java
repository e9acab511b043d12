/*
 * Resolves a list of jar names to local file URLs, reusing copies kept under a parent directory
 * and relying on a Host to describe, confirm and download jars from a codebase. getLocalJarURLs
 * drives each run: it checks the two subdirectories, loads the jar.info and jar.cache records into
 * maps, calls cacheJar once per name, then prunes and writes both records back, so those maps are
 * the state the steps share. Jars for which the server reports a digest and size are stored under
 * random IDs in the jarcache directory and reused by any jar ID whose digest and size match. Jars
 * without that information are kept by name in the jardir directory and fetched again when the
 * server's densetime changes. An optional name-to-file map loaded by setJarMap before
 * getLocalJarURLs lets listed names skip the server entirely.
 */
package com.taltalix.loader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

//-----------------------------------------------------------------------------
public class JarCache
//-----------------------------------------------------------------------------
{
  //---------------------------------------------------------------------------
  public interface Host
  {
    /**
     * Called with bFatal true when the server has no record of a requested jar; cacheJar then
     * returns null for that jar.
     */
    void showError( String sMessage, boolean bFatal );
    /**
     * The returned ID keys both the cache and info entry maps and, for jars without digest data,
     * names the downloaded source file in jardir, so it must stay the same across runs for stored
     * records to be reused.
     */
    String getJarID( String sServerJarURL );

    /**
     * Return map containing keys: densetime, digest, size.
     * If file doesn't exist (on server), should return map with no entries,
     * and any other error reading should return null.
     */
    Map getServerJarInfo( String sServerJarURL );
    /**
     * Returning false stops that download; cacheJar then falls back to a copy it already has, if
     * any, or yields no URL for the jar.
     */
    boolean confirmDownloadJar( String sJarName );
    /**
     * Must write the jar to dstFile and report success; for jars with digest and size the file is
     * then checked by downloadMatches and deleted if its size or MD5 digest differs.
     */
    boolean downloadJar( String sServerJarURL,File dstFile,String sJarName );
  }
  //---------------------------------------------------------------------------

  private Host                  m_host;
  /**
   * Parent of both the jardir and jarcache subdirectories; the constructor creates neither.
   */
  private File                  m_parentDir;
  /**
   * Base URL text; each server jar URL is this value, a slash and the jar name.
   */
  private String                m_sCodebase;
  /**
   * The jardir subdirectory, holding jars without server digest data and the jar.info file; set by
   * ensureDirs but created only when such a jar is first cached.
   */
  private File                  m_jarInfoDir;
  /**
   * Path of jar.info, whose lines are jarID:densetime:lastUsed.
   */
  private File                  m_jarInfoFile;
  /**
   * Jar ID to Entry for jars without digest data; here an Entry carries a densetime and a
   * last-used date.
   */
  private Map                   m_infoEntries;
  /**
   * The jarcache subdirectory, holding shared jars named by their random ID plus .jar, and the
   * jar.cache file.
   */
  private File                  m_jarCacheDir;
  /**
   * Path of jar.cache; lines starting with a colon describe shared jars, and the rest map jar IDs
   * to them.
   */
  private File                  m_jarCacheFile;
  /**
   * Jar ID to Entry naming the shared jar that serves it and the date it was last used.
   */
  private Map                   m_cacheEntries;
  /**
   * Shared jar ID to SharedJar; its key set is also handed to SharedJar.create so new IDs avoid
   * those already in use.
   */
  private Map                   m_sharedJarsByID;
  /**
   * The same shared jars keyed by digest, a hyphen and the size text, so content already on disk
   * can be found whichever jar ID first fetched it.
   */
  private Map                   m_sharedJarsByInfo;
  /**
   * Jar name to a file name resolved inside the jarcache directory, filled by setJarMap.
   */
  private Map                   m_jarMap;

  //---------------------------------------------------------------------------
  /**
   * @param   host
   * @param   dir                   dir containing cached jars
   * @param   sCodebase
   */
  public JarCache( Host host,File dir,String sCodebase )
  //---------------------------------------------------------------------------
  {
    // Only stores the arguments and creates empty maps; the directory and record-file fields stay
    // null until getLocalJarURLs runs ensureDirs.
    m_host = host;
    m_parentDir = dir;
    m_sCodebase = sCodebase;
    m_infoEntries = new Hashtable();
    m_cacheEntries = new Hashtable();
    m_sharedJarsByID = new Hashtable();
    m_sharedJarsByInfo = new Hashtable();
    m_jarMap = new Hashtable();
  }

  //---------------------------------------------------------------------------
  private static void printStr( String sMessage )
  //---------------------------------------------------------------------------
  {
    System.out.println( new StringBuffer()
      .append( "jarcache:" ).append( sMessage )
      .toString() );
  }
  
  //---------------------------------------------------------------------------
  private static String toHex( byte[] bytes )
  //---------------------------------------------------------------------------
  {
    // Null or empty input gives null, which never equals a digest under equalsIgnoreCase, so such
    // a file never matches.
    if( bytes == null || bytes.length == 0 ) return null;
    StringBuffer result = new StringBuffer();
    for( int i = 0; i < bytes.length; i++ )
    {
      // Each byte becomes two lowercase hex digits: masking with 0xf0 keeps the high nibble in
      // place, and the first character of its hex text is that nibble. For example, 0x3c gives
      // high 0x30, text 30, digit 3, then low c, so the output is 3c.
      int low = bytes[i]&0xf;
      int high = bytes[i]&0xf0;
      result.append( Integer.toHexString( high ).substring( 0,1 ) );
      result.append( Integer.toHexString( low ) );
    }
    return result.toString();
  }

  //---------------------------------------------------------------------------
  private static String getDate( Calendar cal )
  //---------------------------------------------------------------------------
  {
    // Appends year, then Calendar.MONTH (which counts from zero), then day of month, each padded
    // to two digits when below 10, giving eight characters for a four-digit year; isOld reads only
    // the length and the first four characters.
    StringBuffer buf = new StringBuffer( 8 );
    buf.append( cal.get( Calendar.YEAR ) );
    int i = cal.get( Calendar.MONTH );
    if( i < 10 ) buf.append( '0' );
    buf.append( i );
    i = cal.get( Calendar.DAY_OF_MONTH );
    if( i < 10 ) buf.append( '0' );
    buf.append( i );
    return buf.toString();
  }

  //---------------------------------------------------------------------------
  private static boolean isOld( String sCurrentDate,String sPreviousDate )
  //---------------------------------------------------------------------------
  {
    // A missing date, or one shorter than eight characters, counts as old, so writeCacheFile drops
    // that entry.
    if( sPreviousDate == null || sPreviousDate.length() < 8 ) return true;
    // Only the year decides: the same year is recent; otherwise a gap of at most one is recent.
    // For example, last used in year Y-1 and checked in Y gives 1 and is kept, while Y-2 gives 2
    // and is dropped.
    if( sCurrentDate.substring( 0,4 ).equals( sPreviousDate.substring( 0,4 ) ) )
    {
      return false;
    }
    else
    {
      try
      {
        int iCurrentYear= Integer.parseInt( sCurrentDate.substring( 0,4 ) );
        int iPreviousYear= Integer.parseInt( sPreviousDate.substring( 0,4 ) );
        if( iCurrentYear-iPreviousYear <= 1 )
        {
          return false;
        }
        else
        {
          return true;
        }
      }
      catch( NumberFormatException e )
      {
        // A year that is not a number keeps the entry rather than expiring it.
        return false; // just in case
      }
    }
  }

  //---------------------------------------------------------------------------
  private static boolean copyFile( File src,File dst )
  //---------------------------------------------------------------------------
  {
    // The destination is removed first, even if the source then proves to be missing, so a failed
    // copy leaves no file with the old content; a copy that fails partway can leave a partial file
    // behind.
    dst.delete();

    FileInputStream in = null;
    FileOutputStream out = null;
    try
    {
      byte[] bytes = new byte[1024];
      int n;
      in = new FileInputStream( src );
      out = new FileOutputStream( dst );
      // read returns -1 only at end of stream, so the loop copies in 1 KB chunks until then.
      while( ( n=in.read( bytes ) ) >= 0 )
      {
        out.write( bytes,0,n );
      }
    }
    catch( FileNotFoundException e )
    {
      // Returns false if the source cannot be opened or the destination cannot be created; callers
      // treat false as no usable copy.
      printStr( "File not found" );
      return false;
    }
    catch( IOException e )
    {
      printStr( new StringBuffer()
        .append( "Error copying:" ).append( e )
        .toString() );
      return false;
    }
    finally
    {
      try { if( in != null ) in.close(); } catch( IOException e ) { }
      try { if( out != null ) out.close(); } catch( IOException e ) { }
    }
    return true;
  }

  //---------------------------------------------------------------------------
  private static String getDigest( File file )
  //---------------------------------------------------------------------------
  {
    String sDigest = null;
    try
    {
      MessageDigest digest;
      try
      {
        // MD5 is the digest the server values are compared against; without that algorithm the
        // result is null and no file matches.
        digest = MessageDigest.getInstance( "MD5" );
      }
      catch( NoSuchAlgorithmException e )
      {
        printStr( "Error computing digest:No MD5 algorithm" );
        return null;
      }
      FileInputStream in = new FileInputStream( file );
      try
      {
        byte[] bytes = new byte[16384];
        int n;
        // Reads 16 KB chunks until read yields no more bytes, then renders the digest with toHex
        // as lowercase hex.
        while( ( n=in.read( bytes ) ) > 0 )
        {
          digest.update( bytes,0,n );
        }
        sDigest = toHex( digest.digest() );
      }
      finally
      {
        in.close();
      }
    }
    catch( IOException e )
    {
      // I/O errors are logged and leave the result null, so a file that cannot be read never
      // matches.
      printStr( new StringBuffer()
        .append( "Error computing digest for " )
        .append( file.getAbsolutePath() )
        .append( ":" ).append( e )
        .toString() );
    }
    return sDigest;
  }

  //---------------------------------------------------------------------------
  private static File findMatch( File dir,String sFileSize,String sDigest )
  //---------------------------------------------------------------------------
  {
    File file;
    // A missing directory means no match.
    if( !dir.exists() ) return null;
    File[] files = dir.listFiles();
    for( int i=0; i<files.length; i++ )
    {
      file = files[i];
      // Size is compared as text against String.valueOf of the file length, so the server size
      // must be a plain decimal. The costly digest is computed only for files whose size already
      // matches, and the first match in listing order wins.
      if( file.getName().endsWith( "jar" )
          && sFileSize.equals( String.valueOf( file.length() ) ) )
      {
        if( sDigest.equalsIgnoreCase( getDigest( file ) ) ) return file;
      }
    }
    return null;
  }

  //---------------------------------------------------------------------------
  private static boolean downloadMatches( File file,String sFileSize,String sDigest )
  //---------------------------------------------------------------------------
  {
    // A downloaded shared jar is accepted only if it exists and both its size and digest agree;
    // otherwise it is deleted so no unchecked file remains under a shared jar name.
    if( file.exists()
        && sFileSize.equals( String.valueOf( file.length() ) )
        && sDigest.equalsIgnoreCase( getDigest( file ) ) )
    {
      return true;
    }
    printStr( new StringBuffer()
      .append( "Error:Downloaded jar " ).append( file.getAbsolutePath() )
      .append( " does not match expected digest and size" )
      .toString() );
    file.delete();
    return false;
  }

  //---------------------------------------------------------------------------
  private synchronized Entry getInfoEntry( String sJarID )
  //---------------------------------------------------------------------------
  {
    // Creates and registers a missing info entry with an empty densetime rather than null, so the
    // entry is written back to jar.info as id::date.
    Entry entry = (Entry)m_infoEntries.get( sJarID );
    if( entry == null )
    {
      entry = new Entry( sJarID );
      entry.setDensetime( "" );
      m_infoEntries.put( entry.getID(),entry );
    }
    return entry;
  }

  //---------------------------------------------------------------------------
  private synchronized Entry getCacheEntry( String sJarID )
  //---------------------------------------------------------------------------
  {
    // Null means the jar ID has no cache entry, which cacheJar treats as a jar it has not seen
    // before.
    return (Entry)m_cacheEntries.get( sJarID );
  }

  //---------------------------------------------------------------------------
  private SharedJar getSharedJarByID( String sSharedJarID )
  //---------------------------------------------------------------------------
  {
    // An entry may name no shared jar; null is rejected here because Hashtable does not accept
    // null keys.
    if( sSharedJarID == null ) return null;
    return (SharedJar)m_sharedJarsByID.get( sSharedJarID );
  }

  //---------------------------------------------------------------------------
  private SharedJar getSharedJarByInfo( String sDigest,String sFileSize )
  //---------------------------------------------------------------------------
  {
    // The key must be built as addSharedJar builds it: digest, hyphen, size. The lookup is case
    // sensitive even though infoMatches compares digests ignoring case.
    StringBuffer buf = new StringBuffer();
    buf.append( sDigest );
    buf.append( '-' );
    buf.append( sFileSize );
    return (SharedJar)m_sharedJarsByInfo.get( buf.toString() );
  }

  //---------------------------------------------------------------------------
  private void addSharedJar( SharedJar sharedJar )
  //---------------------------------------------------------------------------
  {
    // Registers the jar under both indexes, so it can be found by the ID an entry stores or by its
    // content.
    m_sharedJarsByID.put( sharedJar.getID(),sharedJar );
    StringBuffer buf = new StringBuffer();
    buf.append( sharedJar.getDigest() );
    buf.append( '-' );
    buf.append( sharedJar.getFileSize() );
    m_sharedJarsByInfo.put( buf.toString(),sharedJar );
  }

  //---------------------------------------------------------------------------
  public void setJarMap( File jarMap )
  //---------------------------------------------------------------------------
  {
    BufferedReader reader;
    try
    {
      String sLine;
      int i;
      // Lines starting with # are skipped; a read error is logged and keeps whatever mappings were
      // loaded before it.
      reader = new BufferedReader( new InputStreamReader(
        new FileInputStream( jarMap ) ) );
      while( ( sLine = reader.readLine() ) != null )
      {
        if( sLine != null && !sLine.startsWith( "#" ) )
        {
          // Splits at the first equals sign, so file names may contain further ones, and a later
          // line for the same name replaces an earlier one.
          i = sLine.indexOf( '=' );
          if( i > -1 )
          {
            m_jarMap.put( sLine.substring( 0,i ),sLine.substring( i + 1 ) );
          }
        }
      }
      reader.close();
    }
    catch( IOException e )
    {
      printStr( new StringBuffer()
        .append( "Error reading jarMap " )
        .append( jarMap.getAbsolutePath() )
        .append( ":" ).append( e )
        .toString() );
    }
  }

  //---------------------------------------------------------------------------
  /**
   * Downloads jar files if necessary, and returns URLs for the local jars.
   * @param   sJarNames     array of jar names
   * @return  array of URLs
   */
  public URL[] getLocalJarURLs( String[] sJarNames )
      throws IOException
  //---------------------------------------------------------------------------
  {
    // Order matters: ensureDirs sets the directories the record files live in, the records must be
    // loaded before cacheJar consults them, and they are written only after every jar, so pruning
    // sees this run's last-used dates.
    ensureDirs();
    m_jarInfoFile = new File( m_jarInfoDir,"jar.info" );
    m_jarCacheFile = new File( m_jarCacheDir,"jar.cache" );

    readInfoFile();
    readCacheFile();

    // Each slot holds the local URL for the name at the same index, or null if that jar could not
    // be resolved.
    URL[] jarURLs = new URL[sJarNames.length];
    for( int i=0; i<sJarNames.length; i++ )
      jarURLs[i] = cacheJar( sJarNames[i] );

    writeInfoFile();
    writeCacheFile();

    return jarURLs;
  }

  //---------------------------------------------------------------------------
  private void ensureDirs()
      throws IOException
  //---------------------------------------------------------------------------
  {
    // still here for maintaining info and caching info files
    m_jarInfoDir = new File( m_parentDir,"jardir" );
    // Unlike jarcache, jardir is not created here; only an existing non-directory is rejected, and
    // cacheJar creates it when a jar without digest data needs it.
    if( m_jarInfoDir.exists() )
    {
      if( !m_jarInfoDir.isDirectory() )
      {
        throw new IOException( new StringBuffer()
          .append( m_jarInfoDir.getAbsolutePath() )
          .append( " must be a directory" )
          .toString() );
      }
    }

    // new dir for caching jars (by digest and size, not by name)
    m_jarCacheDir = new File( m_parentDir,"jarcache" );
    // mkdir creates only the last level, so the parent directory must already exist; a
    // SecurityException is logged and then reported by the IOException below.
    if( !m_jarCacheDir.exists() )
    {
      boolean bSucceeded = false;
      try
      {
        bSucceeded = m_jarCacheDir.mkdir();
      }
      catch( SecurityException e )
      {
        printStr( new StringBuffer()
          .append( "Error creating " )
          .append( m_jarCacheDir.getAbsolutePath() )
          .append( ":" ).append( e )
          .toString() );
      }
      if( !bSucceeded )
      {
        throw new IOException( new StringBuffer()
          .append( "Failed to create " )
          .append( m_jarCacheDir.getAbsolutePath() )
          .toString() );
      }
    }
    else if( !m_jarCacheDir.isDirectory() )
    {
      throw new IOException( new StringBuffer()
        .append( m_jarCacheDir.getAbsolutePath() )
        .append( " must be a directory" )
        .toString() );
    }
  }

  //---------------------------------------------------------------------------
  private synchronized void readInfoFile()
  //---------------------------------------------------------------------------
  {
    // No jar.info file simply means there are no info entries yet.
    if( !m_jarInfoFile.exists() ) return;

    String sInfoFile = m_jarInfoFile.getAbsolutePath();
    BufferedReader reader = null;
    try
    {
      reader = new BufferedReader(
        new InputStreamReader( new FileInputStream( m_jarInfoFile ) ) );
    }
    catch( FileNotFoundException e )
    {
      printStr( new StringBuffer()
        .append( "Error:Jar info file not found in " ).append( sInfoFile )
        .toString() );
      return;
    }

    String sLine;
    String[] asTokens;
    while( true )
    {
      try
      {
        // A read error is logged and ends reading, keeping the lines loaded so far.
        sLine = reader.readLine();
      }
      catch( IOException e )
      {
        printStr( new StringBuffer()
          .append( "Error reading jar info file " ).append( sInfoFile )
          .append( ":" ).append( e )
          .toString() );
        sLine = null;
      }
      if( sLine == null ) break;

      // Lines are jarID:densetime:lastUsed; split drops trailing empty fields, so shorter lines
      // are skipped and extra fields ignored, and a loaded entry replaces any in the map with the
      // same ID.
      asTokens = sLine.split( ":" );
      if( asTokens.length < 3 ) continue;

      Entry entry = new Entry( asTokens[0] );
      entry.setDensetime( asTokens[1] );
      entry.setLastUsed( asTokens[2] );
      m_infoEntries.put( entry.getID(),entry );
    }

    try
    {
      reader.close();
    }
    catch( IOException e )
    {
      // should never happen
    }
  }

  //---------------------------------------------------------------------------
  private synchronized void readCacheFile()
  //---------------------------------------------------------------------------
  {
    // A missing jar.cache, as on a first run, is only logged and leaves the maps unchanged.
    String sCacheFile = m_jarCacheFile.getAbsolutePath();
    BufferedReader reader = null;
    try
    {
      reader = new BufferedReader(
        new InputStreamReader( new FileInputStream( m_jarCacheFile ) ) );
    }
    catch( FileNotFoundException e )
    {
      printStr( new StringBuffer()
        .append( "Error:Jar cache file not found in " ).append( sCacheFile )
        .toString() );
      return;
    }

    String sLine;
    String[] asTokens;
    while( true )
    {
      try
      {
        sLine = reader.readLine();
      }
      catch( IOException e )
      {
        printStr( new StringBuffer()
          .append( "Error reading jar cache file " ).append( sCacheFile )
          .append( ":" ).append( e )
          .toString() );
        sLine = null;
      }
      if( sLine == null ) break;
      if( sLine.length() == 0 ) continue;

      // A leading colon marks a shared jar line of id:digest:size; other lines are
      // jarID:sharedJarID:lastUsed, matching what writeCacheFile produces.
      if( sLine.charAt( 0 ) == ':' )
      {
        asTokens = sLine.substring( 1 ).split( ":" );
        if( asTokens.length < 3 ) continue;

        SharedJar sharedJar = new SharedJar( asTokens[0] );
        sharedJar.setDigest( asTokens[1] );
        sharedJar.setFileSize( asTokens[2] );
        addSharedJar( sharedJar );
      }
      else
      {
        asTokens = sLine.split( ":" );
        if( asTokens.length < 3 ) continue;

        Entry entry = new Entry( asTokens[0] );
        entry.setSharedJar( asTokens[1] );
        entry.setLastUsed( asTokens[2] );
        m_cacheEntries.put( entry.getID(),entry );
      }
    }

    try
    {
      reader.close();
    }
    catch( IOException e )
    {
      // should never happen
    }
  }

  //---------------------------------------------------------------------------
  private URL cacheJar( String sJarName )
  //---------------------------------------------------------------------------
  {
    // =====================================================
    // check mapped local jar for possible use
    if( m_jarMap.containsKey( sJarName ) )
    {
      File mappedJarFile;
      // A mapped file is used as it is, with no server query, no record entry and no last-used
      // update; if the file is absent, the normal lookup below runs.
      String sMappedJar = (String)m_jarMap.get( sJarName );
      mappedJarFile = new File( m_jarCacheDir,sMappedJar );
      if( mappedJarFile.exists() )
      {
        printStr( new StringBuffer()
          .append( "Using mapped jar " )
          .append( mappedJarFile.getAbsolutePath() )
          .append( " for " ).append( sJarName )
          .toString() );
        URL jarURL = null;
        try
        {
          jarURL = mappedJarFile.toURL();
        }
        catch( MalformedURLException e )
        {
          printStr( e.toString() );
          e.printStackTrace();
        }
        return jarURL;
      }
    }

    // =====================================================
    // get info about jar from server
    File localJarFile;
    File srcFile;
    String sServerJarURL = new StringBuffer() // <codebase>/<jar name>
      .append( m_sCodebase ).append( "/" ).append( sJarName )
      .toString();
    // The host's jar ID keys the records, and the info map says whether the server has the jar
    // and, when present, its digest and size.
    String sJarID = m_host.getJarID( sServerJarURL );
    Map response = m_host.getServerJarInfo( sServerJarURL );
    String sDensetime;
    String sDigest;
    String sFileSize;
    // A null response, meaning a read error under the Host contract, is treated the same as a jar
    // absent from the server.
    if( response != null )
    {
      sDensetime = (String)response.get( "densetime" );
      sDigest = (String)response.get( "digest" );
      sFileSize = (String)response.get( "size" );
    }
    else
      sDensetime = sDigest = sFileSize = null;
    
    // Without a densetime the jar is reported to the host as a fatal error and yields no URL.
    if( sDensetime == null )
    {
      // the jar does not exist on the server.
      printStr( "******* Configuration Error *******" );
      printStr( new StringBuffer()
        .append( "Error:Jar not found on server: " ).append( sServerJarURL )
        .toString() );
      m_host.showError( new StringBuffer()
        .append( "Could not find " ).append( sJarName )
        .toString(),true );
      return null;
    }

    // get jar file (download if necessary), create new cache entry if necessary
    localJarFile = null;
    Entry entry;
    // With digest and size, jars are shared jars found by content in jarcache; otherwise the
    // densetime branch below keeps a named copy in jardir.
    if( sDigest != null && sFileSize != null )
    {
      // First choice: the shared jar the entry already points to, if its recorded digest and size
      // still match the server's and its file exists.
      entry = getCacheEntry( sJarID );
      if( entry != null )
      {
        // we've got entry; maybe bad entry, or maybe shared jar has been updated,
        // so check for both
        SharedJar sharedJar = getSharedJarByID( entry.getSharedJar() );
        // if shared jar is ok, just use it
        if( sharedJar != null && sharedJar.infoMatches( sDigest,sFileSize ) )
        {
          // no need to download jar
          File sharedJarFile = sharedJar.getFile( m_jarCacheDir );
          if( sharedJarFile.exists() )
          {
            localJarFile = sharedJarFile;
            printStr( new StringBuffer()
              .append( "Using shared jar " )
              .append( sharedJarFile.getAbsolutePath() )
              .append( " for " ).append( sJarName )
              .toString() );
          }
        }
        // shared jar has been changed; look for other shared jar that may match
        if( localJarFile == null )
        {
          // Second choice: any other shared jar with the same content, for example one fetched for
          // a different jar ID, to which the entry is then repointed.
          sharedJar = getSharedJarByInfo( sDigest,sFileSize );
          if( sharedJar != null && sharedJar.infoMatches( sDigest,sFileSize ) )
          {
            File sharedJarFile = sharedJar.getFile( m_jarCacheDir );
            if( sharedJarFile.exists() )
            {
              localJarFile = sharedJarFile;
              printStr( new StringBuffer()
                .append( "Using other shared jar " )
                .append( sharedJarFile.getAbsolutePath() )
                .append( " for " ).append( sJarName )
                .toString() );
              entry.setSharedJar( sharedJar.getID() );
            }
          }
        }
        // download new shared jar; server jar has been changed.
        if( localJarFile == null )
        {
          if( m_host.confirmDownloadJar( sJarName ) )
          {
            // Third choice: a new shared jar under a fresh random ID, downloaded straight to its
            // final name and registered only after its size and digest check out.
            sharedJar = SharedJar.create( m_sharedJarsByID.keySet(),
              sDigest,sFileSize );
            File sharedJarFile = sharedJar.getFile( m_jarCacheDir );
            // may want to download to a temp file first
            if( m_host.downloadJar( sServerJarURL,sharedJarFile,sJarName )
                && downloadMatches( sharedJarFile,sFileSize,sDigest ) )
            {
              localJarFile = sharedJarFile;
              printStr( new StringBuffer()
                .append( "Using downloaded shared jar " )
                .append( sharedJarFile.getAbsolutePath() )
                .append( " for " ).append( sJarName )
                .toString() );
              addSharedJar( sharedJar );
              entry.setSharedJar( sharedJar.getID() );
            }
            else
            {
              printStr( new StringBuffer()
                .append( "Error:Download failed for " ).append( sServerJarURL )
                .toString() );
            }
          }
          else
          {
            // can't download; use outdated shared jar
            if( sharedJar != null )
            {
              // sharedJar here holds the result of the content lookup in the second choice, not
              // the entry's original shared jar.
              File sharedJarFile = sharedJar.getFile( m_jarCacheDir );
              if( sharedJarFile.exists() )
              {
                localJarFile = sharedJarFile;
                printStr( new StringBuffer()
                  .append( "Using outdated shared jar " )
                  .append( sharedJarFile.getAbsolutePath() )
                  .append( " for " ).append( sJarName )
                  .toString() );
              }
              else
              {
                // the user should delete the jar.cache file in
                // order to recover, OR we could check if at least
                // the digest matches jar.info ?
                printStr( new StringBuffer()
                  .append( "Error:Shared jar " )
                  .append( sharedJarFile.getAbsolutePath() )
                  .append( " does not exist!" )
                  .toString() );
              }
            }
          }
        }
      }
      // no good entry? but maybe there is a matching shared jar,
      // in which case we don't have to make any download requests
      if( entry == null || localJarFile == null )
      {
        // This block runs for jar IDs with no entry and for entries the steps above could not
        // serve; in the second case the host may be asked to confirm a download a second time.
        if( entry == null )
        {
          // A new jar ID whose content is already cached under another ID gets an entry pointing
          // at that shared jar, with no download.
          SharedJar sharedJar = getSharedJarByInfo( sDigest,sFileSize );
          if( sharedJar != null && sharedJar.infoMatches( sDigest,sFileSize ) )
          {
            // no need to download jar
            File sharedJarFile = sharedJar.getFile( m_jarCacheDir );
            if( sharedJarFile.exists() )
            {
              printStr( new StringBuffer()
                .append( "Reusing shared jar " )
                .append( sharedJarFile.getAbsolutePath() )
                .append( " for " ).append( sJarName )
                .toString() );
              entry = new Entry( sJarID );
              entry.setSharedJar( sharedJar.getID() );
              m_cacheEntries.put( entry.getID(),entry );
              localJarFile = sharedJarFile;
            }
          }
        }
        // maybe there's a jar in jarinfo dir to use
        if( localJarFile == null )
        {
          // A jar already in jardir with matching size and digest is copied into jarcache as a new
          // shared jar instead of being downloaded.
          File infoJarFile = findMatch( m_jarInfoDir,sFileSize,sDigest );
          if( infoJarFile != null )
          {
            SharedJar sharedJar = SharedJar.create( m_sharedJarsByID.keySet(),
              sDigest,sFileSize );
            File sharedJarFile = sharedJar.getFile( m_jarCacheDir );
            if( copyFile( infoJarFile,sharedJarFile ) )
            {
              printStr( new StringBuffer()
                .append( "Copied " ).append( infoJarFile.getAbsolutePath() )
                .append( " to shared jar " )
                .append( sharedJarFile.getAbsolutePath() )
                .append( " for " ).append( sJarName )
                .toString() );
              addSharedJar( sharedJar );
              entry = new Entry( sJarID );
              entry.setSharedJar( sharedJar.getID() );
              m_cacheEntries.put( entry.getID(),entry );
              localJarFile = sharedJarFile;
            }
          }
        }
        // no recourse but to download :(
        if( localJarFile == null )
        {
          // Last resort; a declined or failed download leaves localJarFile null, so the jar gets
          // no URL.
          if( m_host.confirmDownloadJar( sJarName ) )
          {
            SharedJar sharedJar = SharedJar.create( m_sharedJarsByID.keySet(),
              sDigest,sFileSize );
            File sharedJarFile = sharedJar.getFile( m_jarCacheDir );
            if( m_host.downloadJar( sServerJarURL,sharedJarFile,sJarName )
                && downloadMatches( sharedJarFile,sFileSize,sDigest ) )
            {
              printStr( new StringBuffer()
                .append( "Using new downloaded shared jar " )
                .append( sharedJarFile.getAbsolutePath() )
                .append( " for " ).append( sJarName )
                .toString() );
              addSharedJar( sharedJar );
              // The new entry replaces any existing one for this jar ID in the cache map.
              entry = new Entry( sJarID );
              entry.setSharedJar( sharedJar.getID() );
              m_cacheEntries.put( entry.getID(),entry );
              localJarFile = sharedJarFile;
            }
          }
        }
      }
    }
    else
    {
      // no computed digest/size info from server; these are presumably helper jars
      entry = getInfoEntry( sJarID );
      // jardir is created here on first need; if that fails, this jar gets no URL.
      if( !m_jarInfoDir.exists() )
      {
        boolean bSucceeded = false;
        try
        {
          bSucceeded = m_jarInfoDir.mkdir();
        }
        catch( SecurityException e )
        {
          // @todo decide how to handle failure here
          printStr( new StringBuffer()
            .append( "Error creating " )
            .append( m_jarInfoDir.getAbsolutePath() )
            .append( ":" ).append( e )
            .toString() );
        }
        if( !bSucceeded )
        {
          printStr( new StringBuffer()
            .append( "Failed to create " )
            .append( m_jarInfoDir.getAbsolutePath() )
            .toString() );
          return null;
        }
      }
      srcFile = new File( m_jarInfoDir,sJarID );
      localJarFile = new File( m_jarInfoDir,sJarName );
      // Downloads when the server densetime differs from the recorded one. An existing source file
      // needs host confirmation and a missing one is fetched without asking; the densetime is
      // recorded only after a successful download, so a failure retries on the next run.
      if( !sDensetime.equals( entry.getDensetime() ) )
      {
        if( !srcFile.exists() || m_host.confirmDownloadJar( sJarName ) )
        {
          // @todo does deleting the file here make any sense?
          // downloadJar() may need to handle that more gracefully.
          srcFile.delete();
          // (should probably download to temp file first)
          if( m_host.downloadJar( sServerJarURL,srcFile,sJarName ) )
            entry.setDensetime( sDensetime );
        }
      }
      // need cached copy of jar with this name ?
      if( !copyFile( srcFile,localJarFile ) )
      {
        // A failed copy drops the info entry, so it is not written back to jar.info.
        m_infoEntries.remove( sJarID ); // it's just a caching helper
      }
    }

    // =====================================================
    // bail out if we don't have a working jar by now
    if( localJarFile == null ) return null;

    // keep track of entry's usage
    entry.setLastUsed( getDate( new GregorianCalendar() ) );
    // Every path that sets localJarFile has also set entry, so the last-used stamp above is always
    // applied to a real entry; that date is what writeCacheFile later uses to expire cache
    // entries.
    URL jarURL = null;
    try
    {
      jarURL = localJarFile.toURL();
    }
    catch( MalformedURLException e )
    {
      printStr( e.toString() );
      e.printStackTrace();
    }
    return jarURL;
  }

  //---------------------------------------------------------------------------
  // writes out helper jars persistence info
  private void writeInfoFile()
  //---------------------------------------------------------------------------
  {
    // Written only when jardir exists. The file is deleted and rewritten with every info entry,
    // and info entries are never expired.
    if( !m_jarInfoDir.exists() ) return;
    m_jarInfoFile.delete();

    BufferedWriter writer = null;
    try
    {
      writer = new BufferedWriter(
        new OutputStreamWriter( new FileOutputStream( m_jarInfoFile ) ) );
    }
    catch( IOException e )
    {
      printStr( new StringBuffer()
        .append( "Error writing jar info file " ).append( m_jarInfoFile.getAbsolutePath() )
        .append( ":" ).append( e )
        .toString() );
      return;
    }

    StringBuffer buf = new StringBuffer();
    Iterator i = m_infoEntries.values().iterator();
    while( i.hasNext() )
    {
      Entry entry = (Entry)i.next();

      // Each line is jarID:densetime:lastUsed, the form readInfoFile parses; a line that fails to
      // write is logged and the remaining lines are still written.
      buf.setLength( 0 );
      buf.append( entry.getID() );
      buf.append( ':' );
      buf.append( entry.getDensetime() );
      buf.append( ':' );
      buf.append( entry.getLastUsed() );

      try
      {
        writer.write( buf.toString() );
        writer.newLine();
        writer.flush();
      }
      catch( IOException e )
      {
        printStr( new StringBuffer()
          .append( "Error writing jar info file " ).append( m_jarInfoFile.getAbsolutePath() )
          .append( ":" ).append( e )
          .toString() );
      }
    }

    try
    {
      writer.close();
    }
    catch( IOException e )
    {
      // should never happen
    }
  }

  //---------------------------------------------------------------------------
  private void writeCacheFile()
  //---------------------------------------------------------------------------
  {
    // clean out old entries & corresponding shared jars if any are unused.
    printStr( "Cleaning cache..." );
    // Expiry compares each entry's last-used date with today through isOld, which looks only at
    // years.
    String sToday = getDate( new GregorianCalendar() );
    // Iterates over a copy of the keys because entries are removed from the map inside the loop.
    Set keys = new HashSet( m_cacheEntries.keySet() );
    // keep track of all jars that are referenced by remaining entries
    Set sharedJarIDs = new HashSet(); 
    Iterator keyIter = keys.iterator();
    while( keyIter.hasNext() )
    {
      Object key = keyIter.next();
      Entry entry = (Entry)m_cacheEntries.get( key );
      if( entry != null )
      {
        if( isOld( sToday,entry.getLastUsed() ) )
        {
          printStr( new StringBuffer()
            .append( "  removing old cache entry for " ).append( key )
            .toString() );
          m_cacheEntries.remove( key );
        }
        else
        {
          // Each surviving entry marks its shared jar as still in use.
          String sSharedJarID = entry.getSharedJar();
          if( sSharedJarID != null ) sharedJarIDs.add( sSharedJarID );
        }
      }
    }
    // clear out any shared jars that are no longer used
    // @tbd also clear out .tmp files ?
    keys = new HashSet( m_sharedJarsByID.keySet() );
    Iterator sharedKeyIter = keys.iterator();
    while( sharedKeyIter.hasNext() )
    {
      Object key = sharedKeyIter.next();
      if( !sharedJarIDs.contains( key ) )
      {
        SharedJar sharedJar = (SharedJar)m_sharedJarsByID.get( key );
        File sharedJarFile = sharedJar.getFile( m_jarCacheDir );
        if( sharedJarFile.exists() && sharedJarFile.delete() )
        {
          printStr( new StringBuffer()
            .append( "  removed old shared jar " )
            .append( sharedJarFile.getAbsolutePath() )
            .toString() );
          m_sharedJarsByID.remove( key );
        }
      }
    }
    printStr( "... finished." );
    
    // The whole file is rewritten: shared jar lines first, each with a leading colon, then entry
    // lines, matching the two formats readCacheFile accepts.
    m_jarCacheFile.delete();

    BufferedWriter writer = null;
    try
    {
      writer = new BufferedWriter(
        new OutputStreamWriter( new FileOutputStream( m_jarCacheFile ) ) );
    }
    catch( IOException e )
    {
      printStr( new StringBuffer()
        .append( "Error writing jar cache file " ).append( m_jarCacheFile.getAbsolutePath() )
        .append( ":" ).append( e )
        .toString() );
      return;
    }

    StringBuffer buf = new StringBuffer();
    Iterator sharedJarIter = m_sharedJarsByID.values().iterator();
    while( sharedJarIter.hasNext() )
    {
      SharedJar sharedJar = (SharedJar)sharedJarIter.next();

      buf.setLength( 0 );
      buf.append( ':' );
      buf.append( sharedJar.getID() );
      buf.append( ':' );
      buf.append( sharedJar.getDigest() );
      buf.append( ':' );
      buf.append( sharedJar.getFileSize() );

      try
      {
        writer.write( buf.toString() );
        writer.newLine();
        writer.flush();
      }
      catch( IOException e )
      {
        printStr( new StringBuffer()
          .append( "Error writing jar cache file " ).append( m_jarCacheFile.getAbsolutePath() )
          .append( ":" ).append( e )
          .toString() );
      }
    }

    Iterator entryIter = m_cacheEntries.values().iterator();
    while( entryIter.hasNext() )
    {
      Entry entry = (Entry)entryIter.next();

      buf.setLength( 0 );
      buf.append( entry.getID() );
      buf.append( ':' );
      buf.append( entry.getSharedJar() );
      buf.append( ':' );
      buf.append( entry.getLastUsed() );

      try
      {
        writer.write( buf.toString() );
        writer.newLine();
        writer.flush();
      }
      catch( IOException e )
      {
        printStr( new StringBuffer()
          .append( "Error writing jar cache file " ).append( m_jarCacheFile.getAbsolutePath() )
          .append( ":" ).append( e )
          .toString() );
      }
    }

    try
    {
      writer.close();
    }
    catch( IOException e )
    {
      // should never happen
    }
  }

  //---------------------------------------------------------------------------
  private static class SharedJar
  //---------------------------------------------------------------------------
  {
    /**
     * Created on first use in generateID, seeded from the clock, and shared by all SharedJar
     * instances.
     */
    private static Random im_rand;

    //-------------------------------------------------------------------------
    private static SharedJar create( Set usedIDs,String sDigest,String sFileSize )
    //-------------------------------------------------------------------------
    {
      // Picks an ID not in usedIDs; the caller must still register the jar with addSharedJar
      // before later calls will avoid that ID.
      String sID = generateID( usedIDs );
      SharedJar sharedJar = new SharedJar( sID );
      sharedJar.setDigest( sDigest );
      sharedJar.setFileSize( sFileSize );
      return sharedJar;
    }

    private String im_sID;
    private String im_sFileSize;
    private String im_sDigest;

    private SharedJar( String sID ) { im_sID = sID; }

    public String getID() { return im_sID; }
    public String getFileSize() { return im_sFileSize; }
    public void setFileSize( String sFileSize ) { im_sFileSize = sFileSize; }
    public String getDigest() { return im_sDigest; }
    public void setDigest( String s ) { im_sDigest = s; }

    //-------------------------------------------------------------------------
    public boolean infoMatches( String sDigest,String sFileSize )
    //-------------------------------------------------------------------------
    {
      // Compares the digest ignoring case and the size as exact text; both arguments must be
      // non-null, which cacheJar checks before using shared jars.
      return    sDigest.equalsIgnoreCase( getDigest() )
             && sFileSize.equals( getFileSize() );
    }

    //-------------------------------------------------------------------------
    public File getFile( File dir )
    //-------------------------------------------------------------------------
    {
      // A shared jar's file is always its ID plus .jar in the given directory, so file names in
      // jarcache never depend on jar names.
      StringBuffer buf = new StringBuffer();
      buf.append( getID() );
      buf.append( ".jar" );
      return new File( dir,buf.toString() );
    }

    //-------------------------------------------------------------------------
    public static synchronized String generateID( Set usedIDs )
    //-------------------------------------------------------------------------
    {
      // Synchronized, so concurrent callers share one lazily seeded Random.
      if( im_rand == null )
        im_rand = new Random( System.currentTimeMillis() );
      StringBuffer buf = new StringBuffer( 12 );
      String id;
      do
      {
        int n;
        for( int i=0; i<12; i++ )
        {
          // Each of the 12 characters is drawn from 35 values, with 0 to 9 mapped to digits and 10
          // to 34 to the letters a to y; drawing continues while the ID is already in use.
          n = im_rand.nextInt( 35 );
          char c;
          if( n < 10 )
            c = (char)( '0' + n );
          else
            c = (char)( 'a' + ( n - 10 ) );
          buf.append( c );
        }
        id = buf.toString();
      }
      while( usedIDs.contains( id ) );
      return id;
    }
  }
  //---------------------------------------------------------------------------

  //---------------------------------------------------------------------------
  private static class Entry
  //---------------------------------------------------------------------------
  {
    /**
     * Keyed by the Host jar ID. The same class serves both maps: cache entries use the shared jar
     * field, info entries use the densetime field, and both carry the last-used date.
     */
    private String im_sID;
    private String im_sSharedJar;
    private String im_sDensetime;
    private String im_sLastUsed;

    private Entry( String sID ) { im_sID = sID; }

    public String getID() { return im_sID; }
    public String getSharedJar() { return im_sSharedJar; }
    public void setSharedJar( String id ) { im_sSharedJar = id; }
    public String getDensetime() { return im_sDensetime; }
    public void setDensetime( String s ) { im_sDensetime = s; }
    public String getLastUsed() { return im_sLastUsed; }
    public void setLastUsed( String s ) { im_sLastUsed = s; }
  }
  //---------------------------------------------------------------------------
}
//-----------------------------------------------------------------------------
