/*
 * Sends a published build to a remote server over an open MilAppConnection, and also serves as a
 * command-line tool. upload first asks the server for "info". If the service is enabled, it reads
 * dates from the publish XML and chooses the gzip file when the server lists gzip and a zip file
 * is set. It then streams that file in chunked "upload" requests and ends with a "save" request
 * carrying the dates and an MD5 checksum. Callers set the files before upload and call close
 * afterwards, which closes the connection. main either looks up a client by web user or takes
 * connection details from its arguments.
 */
package com.taltalix.cas.server;

import com.taltalix.cas.CASEClient;
import com.taltalix.cas.CASEDatabase;
import com.taltalix.cas.CASEException;
import com.taltalix.connect.MilAppConnection;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.connect.ServerInfo;
import com.taltalix.connect.UserInfo;
import com.taltalix.resources.local.LocalEOResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CASEUploader
{
    /**
     * The caller's connection; close here closes it, so the caller must not use it afterwards.
     */
    private MilAppConnection m_conn;
    private String m_sAffiliation;
    private File m_publishFile;
    /**
     * Optional. When null, the plain publish file is sent whatever compression the server offers.
     */
    private File m_zipFile;
    
    public CASEUploader(MilAppConnection conn, String affiliation)
    {
        m_conn = conn;
        m_sAffiliation = affiliation;
    }
    
    public String getAffiliation()
    {
        return m_sAffiliation;
    }
    
    public File getPublishFile()
    {
        return m_publishFile;
    }
    
    public void setPublishFile(File f)
    {
        m_publishFile = f;
    }
    
    public File getZipFile()
    {
        return m_zipFile;
    }
    
    public void setZipFile(File f)
    {
        m_zipFile = f;
    }

    public void close()
    {
        m_conn.close();
    }
    
    /**
     * Returns true only after the final save is accepted; every failure throws, so callers never
     * actually receive false.
     */
    public boolean upload() throws CASEException
    {
	Request req = new Request("case");
	req.put("action", "info");
	Response info = m_conn.sendRequest(req);
	// Any non-OK status, or an "enabled" value other than exactly "true", ends in the "not
	// enabled" exception.
	if (info.statusOK() && info.getString("enabled", "").equals("true"))
	{
	    // Example: "bzip2,gzip" gives two entries; an empty or missing value gives one empty
	    // entry, which matches nothing.
	    String[] compressAlgs = info.getString("compression", "").split(",");
	    /** Extract dates from XML file */
	    DateExtractor dateExtractor = new DateExtractor();
	    // This is a JVM-wide system property, so it also affects XML parsing elsewhere in the same
	    // process.
	    System.setProperty("entityExpansionLimit", "500000");
	    try
	    {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Namespace awareness makes SAX report localName, which DateExtractor compares against
		// "CASE".
		factory.setNamespaceAware(true);
		// External general and parameter entities are not fetched while the publish file is
		// parsed.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser parser = factory.newSAXParser();
		// Dates are always read from the uncompressed XML, even when the compressed file is the
		// one that will be sent.
		java.io.FileInputStream publishIn = new java.io.FileInputStream(getPublishFile());
		try { parser.parse(new InputSource(publishIn), dateExtractor); } finally { publishIn.close(); }
	    }
	    catch (ParserConfigurationException e)
	    {
	        throw new CASEException("Failed to create parser factory", e);
	    }
	    catch (SAXException e)
	    {
	    	throw new CASEException("Error parsing file", e);
	    }
	    catch (java.io.IOException e)
	    {
	    	throw new CASEException("Error reading file", e);
	    }
	    // Select optimal compression format
	    File file = getPublishFile();
	    String compressAlg = "";
	    // The first entry equal to "gzip" is chosen, but only when a zip file is set. Example: the
	    // list "gzip" with no zip file leaves compressAlg "" and sends the plain file.
	    for (int i = 0; i < compressAlgs.length; i++)
	    {
	    	if (!compressAlgs[i].equals("gzip") || getZipFile() == null)
	    	    continue;
	    	file = getZipFile();
	    	compressAlg = compressAlgs[i];
	    	break;
	    }
	    // Upload file
	    InputStream in = null;
	    try
	    {
	       	in = new FileInputStream(file);
	    }
	    catch (java.io.IOException e)
	    {
	        throw new CASEException("Error reading file", e);
	    }
	    upload(in, compressAlg, dateExtractor);
	    return true;
	}
	else
	    throw new CASEException("CASE is not enabled at site!");
    }

    /**
     * Reads the stream in chunks of up to 10000 bytes and sends each chunk as its own request. A
     * 25000-byte file gives chunks of 10000, 10000 and 5000, so three upload requests followed by
     * one save. The id returned for the first chunk links the later chunks and the save.
     */
    private void upload(InputStream in, String compressAlg, DateExtractor dates) throws CASEException
    {
        MessageDigest digest = null;
        try
        {
            digest = MessageDigest.getInstance("MD5");
        }
        catch (java.security.NoSuchAlgorithmException e)
        {
            throw new CASEException("MD5 not found", e);
        }
        String sAffiliation = getAffiliation();
        String sID = null;
        try
        {
            byte[] inBytes = new byte[10000];
            int bytesRead;
            byte[] sendBytes;
            while ((bytesRead = in.read(inBytes)) > 0)
            {
                // A full read reuses the buffer as is. A short read is copied into an exact-size
                // array, so the digest and the sent data cover only the bytes actually read.
                if (bytesRead == inBytes.length)
                    sendBytes = inBytes;
                else
                {
                    sendBytes = new byte[bytesRead];
                    System.arraycopy(inBytes, 0, sendBytes, 0, bytesRead);
                }
                // The checksum covers the bytes exactly as sent, which means the compressed bytes
                // when gzip was chosen.
                digest.update(sendBytes);
                Request req = new Request("case");
                req.put("action", "upload");
                req.put("id", (sID != null) ? sID : "");
                if (sAffiliation != null && sAffiliation.length() > 0)
                    req.put("affiliation", sAffiliation);
                req.put("compression", compressAlg);
                req.putBin("data", sendBytes);
                req.put("cnt", sendBytes.length);
                Response response = m_conn.sendRequest(req);
                if (!response.statusOK())
                    throw new CASEException(new StringBuffer().append("Error uploading: ").append(response.getString("message", "<no message>")).toString());
                // The id is taken from the first response only. If that response has none, "" is
                // stored, so later chunks also send "" and the id is not read again.
                if (sID == null)
                    sID = response.getString("id", "");
            }
        }
        catch (java.io.IOException e)
        {
            throw new CASEException("I/O error reading input", e);
        }
        try
        {
            in.close();
        }
        catch (java.io.IOException e)
        {}
        Request req = new Request("case");
        req.put("action", "save");
        req.put("id", sID);
        if (sAffiliation != null && sAffiliation.length() > 0)
            req.put("affiliation", sAffiliation);
        req.put("compression", compressAlg);
        // Each date is included only if the CASE element carried that attribute; getValue yields
        // null for a missing one.
        if (dates.getReleaseDate() != null)
            req.put("release", dates.getReleaseDate());
        if (dates.getProfileDate() != null)
            req.put("profile", dates.getProfileDate());
        if (dates.getCreatedDate() != null)
            req.put("created", dates.getCreatedDate());
        if (dates.getRequestDate() != null)
            req.put("requested", dates.getRequestDate());
        // MD5 always yields 16 bytes, so the checksum is 32 hex digits.
        req.put("checksum", toHex(digest.digest()));
        Response response = m_conn.sendRequest(req);
        if (!response.statusOK())
            throw new CASEException(new StringBuffer().append("Error finalizing upload: ").append(response.getString("message", "<no message>")).toString());
    }

    /**
     * Writes two lowercase hex digits per byte, high nibble first. For 0x3f, high is 0x30, whose
     * hex "30" gives its first digit "3", and low is 0xf, giving "f", so the result is "3f". For a
     * byte below 0x10, high is 0, which gives "0", so the leading zero is kept.
     */
    private static String toHex(byte[] data)
    {
        if (data == null || data.length == 0)
            return null;
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < data.length; i++)
        {
            int low = (data[i] & 0x0f);
            int high = (data[i] & 0xf0);
            result.append(Integer.toHexString(high).substring(0, 1));
            result.append(Integer.toHexString(low));
        }
        return result.toString();
    }
    
    /**
     * Collects four attributes from any element whose local name is "CASE"; if there are several,
     * the last one seen wins.
     */
    private static class DateExtractor extends DefaultHandler
    {
        private String im_sReleaseDate;
        private String im_sProfileDate;
        private String im_sCreatedDate;
        private String im_sRequestDate;
        public String getReleaseDate() { return im_sReleaseDate; }
        public String getProfileDate() { return im_sProfileDate; }
        public String getCreatedDate() { return im_sCreatedDate; }
        public String getRequestDate() { return im_sRequestDate; }
        public void startElement(String uri, String localName, String qName, Attributes attrs)
        {
            if (!"CASE".equals(localName))
                return;
            if (attrs != null)
            {
                im_sReleaseDate = attrs.getValue("releaseDate");
                im_sProfileDate = attrs.getValue("profileUpdated");
                im_sCreatedDate = attrs.getValue("created");
                im_sRequestDate = attrs.getValue("requested");
            }
        }
    }

    /**
     * Exits with status 1, so callers such as main never continue past a call to it.
     */
    public static void usage()
    {
        System.err.println("Usage:");
        System.err.println("    CASEUploader <web_user>");
        System.err.println("  or");
        System.err.println("    CASEUploader <connect> < file>");
        System.err.println("");
        System.err.println("<web_user>  Web username of a CASE client");
        System.err.println("<connect>   Connection info as <host>:<port>:<username>:<password>");
        System.err.println("");
        System.err.println("< file>      Name of the file to upload");
        System.err.println("");
        System.exit(1);
    }
    
    /**
     * The argument count picks the mode. One argument is a web user, and the server, files and
     * affiliation come from the database. Two or more arguments mean "host:port:username:password"
     * plus the publish file and an optional zip file. The exit status is 0 only when upload
     * returned true.
     */
    public static void main(String[] args)
    {
        boolean success = false;
        if (args == null || args.length == 0)
            usage();
        // Initialize your ServerInfo
        ServerInfo serverInfo = null;
        UserInfo userInfo = null;
        // Initialize your affiliation from database
        String sAffiliation = null;
        File publishFile = null;
        File zipFile = null;
        // The zip file is the publish path plus ".gz", used only if it exists on disk; otherwise
        // the plain file is sent.
        if (args.length == 1)
        {
            Connection conn = createConnection();
            if (conn == null)
                System.exit(1);
            try
            {
                CASEDatabase database = CASEDatabase.create(conn);
                CASEClient client = database.findClientByWebUser(args[0]);
                serverInfo = new ServerInfo();
                serverInfo.setPersistent(true);
                userInfo = new UserInfo();
    		// When the client has no upload info, both infos are cleared so no connection is
    		// attempted, though the affiliation and file are still read.
    		if (!client.getUploadInfo(serverInfo, userInfo))
    		{
                    System.err.println(new StringBuffer().append(args[0]).append(" is not a Millennium client").toString());
                    serverInfo = null;
                    userInfo = null;
                }
                sAffiliation = client.getAffiliation();
                String sPublishFile = client.getLatestPublishFile();
                if (sPublishFile != null && sPublishFile.length() > 0)
                {
                    System.out.println(new StringBuffer().append("Uploading ").append(sPublishFile).append("...").toString());
                    publishFile = new File(sPublishFile);
                    zipFile = new File(new StringBuffer().append(sPublishFile).append(".gz").toString());
                    if (!zipFile.exists())
                        zipFile = null;
                }
                else
                {
                    System.err.println(new StringBuffer().append("No publish file found for ").append(args[0]).toString());
                    // Clearing serverInfo alone is enough, because the connection step below needs
                    // both infos.
                    serverInfo = null;
                }
                database.close();
            }
            catch (CASEException e)
            {
                System.err.println(e);
            }
        }
        else
        {
            // This field order differs from the MySQL setting. Example: "srv:1234:user:pw" gives
            // host srv, port 1234, username user, password pw. args[1] always exists here because
            // the one-argument case is handled above.
            String[] tokens = args[0].split(":");
            if (tokens.length < 4)
                usage();
            serverInfo = new ServerInfo();
            serverInfo.setHost(tokens[0]);
            serverInfo.setPort(Integer.parseInt(tokens[1]));
    	    serverInfo.setPersistent(true);
            userInfo = new UserInfo();
            userInfo.setUsername(tokens[2]);
            userInfo.setUserPass(tokens[3]);
            publishFile = new File(args[1]);
            if (args.length > 2)
                zipFile = new File(args[2]);
        }
        if (serverInfo != null && userInfo != null)
        {
            MilAppConnection conn = MilAppConnection.create(serverInfo, userInfo);
            System.out.println(new StringBuffer().append("Opening connection to ").append(serverInfo.getHost()).append(":").append(serverInfo.getPort()).append(" as ").append(userInfo.getUsername()).append("...").toString());
            MilAppConnection.Status status = conn.openConnection();
            // Same single retry as the publisher: only an invalid-initials rejection leads to a
            // second attempt with replacement login values.
            if (status != MilAppConnection.Status.CONNECTED)
	    {
		if (status.getType() == MilAppConnection.Status.INVALID_INITIALS)
		{
		    try { conn.close(); } catch (Throwable t) {}
		    userInfo.setInitials(";12");
		    userInfo.setInitPass("INITIALS_PASSWORD");
		    userInfo.setAcctunit(1);
    		    conn = MilAppConnection.create(serverInfo, userInfo);
    		    status = conn.openConnection();
		}
	    }
            if (status != MilAppConnection.Status.CONNECTED)
            {
                System.out.println("    ... failed to connect.");
                System.out.println(new StringBuffer().append("    response = ").append(status.getResponse()).toString());
                conn.close();
            }
            else
            {
                System.out.println("    ... connected.");
                CASEUploader uploader = new CASEUploader(conn, sAffiliation);
                uploader.setPublishFile(publishFile);
                uploader.setZipFile(zipFile);
                try
                {
                    success = uploader.upload();
                }
                catch (CASEException e)
                {
                    System.err.println(new StringBuffer().append("Upload failed: ").append(e).toString());
                }
                uploader.close();
            }
        }
        System.exit(success ? 0 : 1);
    }

    /**
     * Follows the same steps as CASEServerUtils.createDatabase, but always uses the database
     * "caseserver". Errors are printed to standard error instead of thrown, and null is returned
     * for a load failure, bad setting, driver failure or failed connect, which main turns into
     * exit status 1.
     */
    private static Connection createConnection()
    {
    	LocalEOResource eos = null;
    	try
    	{
    	    eos = LocalEOResource.create();
    	}
    	catch (java.io.IOException e)
    	{
    	    System.err.println(new StringBuffer().append("Could not load EOs: ").append(e).toString());
    	    return null;
    	}
    	String sMySQLConnectionEO = (eos != null) ? eos.getString("mysql_connection", "") : "localhost:root::3306";
    	System.out.println(new StringBuffer().append("Loaded mysql_connection EO: ").append(CASEServerUtils.maskPassword(sMySQLConnectionEO)).toString());
    	// Parse connection params
    	String[] connectionParams = sMySQLConnectionEO.split(":");
    	// split drops trailing empty fields, so a setting ending in ':' has too few fields and is
    	// rejected here.
    	if (connectionParams.length < 4)
    	{
    	    System.err.println(new StringBuffer().append("Invalid mysql_connection EO: ").append(CASEServerUtils.maskPassword(sMySQLConnectionEO)).toString());
    	    return null;
    	}
    	// Initialize driver
    	try
    	{
    	    Class.forName("org.gjt.mm.mysql.Driver").newInstance();
    	}
    	catch (Throwable t)
    	{
    	    System.err.println(new StringBuffer().append("Failed to instantiate MySQL driver: ").append(t).toString());
    	    return null;
    	}
    	// Create DB Connection
    	StringBuffer urlBuf = new StringBuffer();
    	urlBuf.append("jdbc:mysql://");
    	urlBuf.append(connectionParams[0]); // host name
    	urlBuf.append(':');
    	urlBuf.append(connectionParams[3]); // host port
    	urlBuf.append('/');
    	urlBuf.append("caseserver"); // database name
    	urlBuf.append("?user=");
    	urlBuf.append(connectionParams[1]); // user name
    	urlBuf.append("&password=");
    	urlBuf.append(connectionParams[2]); // password
    	urlBuf.append("&useUnicode=true");
    	urlBuf.append("&characterEncoding=utf8");
    	System.out.println("Connecting to MySQL database...");
    	Connection conn = null;
    	try
    	{
    	    conn = DriverManager.getConnection(urlBuf.toString());
    	}
    	catch (java.sql.SQLException e)
    	{
    	    System.err.println(new StringBuffer().append("Failed to connect to MySQL: ").append(e).toString());
    	}
    	return conn;
    }
}
