/*
 * Runs one publish job on its own thread. run calls process, which copies the build file to the
 * publish file with the external mv7 command and gzips the build file beside it. It then moves the
 * compressed copy beside the publish file, may upload the result through CASEUploader, mails the
 * client with casemail, and finally removes the build file. setFile must be called before run
 * starts, or the job fails with "No publish file specified". Any failure is stored as a string
 * through setError, and the owner is told through setFinished either way, so the owner reads
 * getError to learn the outcome.
 */
package com.taltalix.cas.server;

import com.taltalix.cas.CASEBuild;
import com.taltalix.cas.CASEClient;
import com.taltalix.cas.CASEException;
import com.taltalix.cas.CASEPublish;
import com.taltalix.connect.MilAppConnection;
import com.taltalix.connect.ServerInfo;
import com.taltalix.connect.UserInfo;

import java.io.File;
import java.util.logging.Logger;

class CASEPublisherWorker implements Runnable
{
    /**
     * Publisher told through setFinished when run ends, whether the job succeeded or failed.
     */
    private CASEPublisher m_owner;
    /**
     * Used only to prefix log lines, as in "worker3:Copying build file for ...".
     */
    private int m_nID;
    private CASEPublish m_publish;
    /**
     * Destination of the published build. The ".gz" name of the compressed copy is also derived
     * from it, so it must be set before run.
     */
    private File m_file;
    /**
     * Stays null unless process throws; it then holds that Throwable's toString for the owner to
     * read.
     */
    private String m_sError;
    private Logger m_logger;
    
    CASEPublisherWorker(CASEPublisher owner, int id, CASEPublish publish, Logger logger)
    {
        m_owner = owner;
        m_nID = id;
        m_publish = publish;
        m_logger = logger;
    }

    public CASEPublisher getOwner()
    {
        return m_owner;
    }
    
    public int getID()
    {
        return m_nID;
    }
    
    public CASEPublish getPublish()
    {
        return m_publish;
    }
    
    /**
     * Falls back to "<unknown>" so log lines never show null when the client has no web user.
     */
    public String getClientName()
    {
        CASEClient client = (getPublish().getBuild()).getClient();
        String name = client.getWebUser();
        return (name != null) ? name : "<unknown>";
    }

    public String getClientAffiliation()
    {
        CASEClient client = (getPublish().getBuild()).getClient();
        return client.getAffiliation();
    }

    /**
     * The file and error accessors are synchronized because the owner's thread sets or reads them
     * while the worker thread runs process.
     */
    public synchronized File getFile()
    {
        return m_file;
    }
    
    public synchronized void setFile(File f)
    {
        m_file = f;
    }
    
    public synchronized String getError()
    {
        return m_sError;
    }
    
    private synchronized void setError(String s)
    {
        m_sError = s;
    }
    
    /**
     * The steps run strictly in order. Each external command is awaited, and a nonzero exit aborts
     * all later steps, so a failed copy leaves the build file in place and sends no mail. An
     * upload failure is the one exception: it is held back so that mailing and removal still
     * happen, and it is rethrown only at the very end.
     */
    private void process() throws CASEException
    {
        CASEPublish publish = getPublish();
        CASEBuild build = publish.getBuild();
        File buildFile = null;
        String sBuildFile = build.getFilename();
        // A null filename leaves buildFile null, so the single check below covers both a missing
        // name and no file object.
        if (sBuildFile != null)
            buildFile = new File(sBuildFile);
        if (buildFile == null)
            throw new CASEException("No build file");
        File publishFile = getFile();
        if (publishFile == null)
            throw new CASEException("No publish file specified");
        m_logger.finer(new StringBuffer().append("worker").append(getID()).append(":Copying build file for ")
            .append(getClientName()).append(" ...").toString());
        // The absolute path is kept as a fallback in case canonicalization fails with an
        // IOException; the same pattern repeats for the other three paths.
        sBuildFile = buildFile.getAbsolutePath();
        try
        {
            sBuildFile = buildFile.getCanonicalPath();
        }
        catch (java.io.IOException e)
        {
            /** sBuildFile already set, no need to do anything */
        }
        String sPublishFile = publishFile.getAbsolutePath();
        try
        {
            sPublishFile = publishFile.getCanonicalPath();
        }
        catch (java.io.IOException e)
        {
            /** sPublishFile already set, no need to do anything */
        }
        try
        {
            // Paths are passed as separate strings, so no shell parsing is involved. The
            // CASEException thrown for a nonzero exit is itself caught by the catch below and
            // rewrapped as "Failed to move build file", with the exit message kept as its cause.
            Process mv7 = Runtime.getRuntime().exec(
                new String[] { "mv7", "-c", sBuildFile, sPublishFile, "iii", "iii", "0440" });
            mv7.waitFor();
            int exit = mv7.exitValue();
            if (exit != 0)
                throw new CASEException(new StringBuffer().append("Failed to move build file (exit = ").append(exit)
                    .toString());
        }
        catch (Exception e)
        {
            throw new CASEException("Failed to move build file", e);
        }
        /** Compress build file */
        m_logger.finer(new StringBuffer().append("worker").append(getID()).append(":Compressing build file for ")
            .append(getClientName()).append(" ...").toString());
        // The compressed names add ".gz" in the same directory as the original, e.g. /data/b.xml
        // gives /data/b.xml.gz.
        File buildZipFile = new File(buildFile.getParentFile(), new StringBuffer().append(buildFile.getName()).append(".gz").toString());
        File publishZipFile = new File(publishFile.getParentFile(), new StringBuffer().append(publishFile.getName()).append(".gz").toString());
        String sBuildZipFile = buildZipFile.getAbsolutePath();
        try
        {
            sBuildZipFile = buildZipFile.getCanonicalPath();
        }
        catch (java.io.IOException e)
        {
            /** sBuildZipFile already set, no need to do anything */
        }
        String sPublishZipFile = publishZipFile.getAbsolutePath();
        try
        {
            sPublishZipFile = publishZipFile.getCanonicalPath();
        }
        catch (java.io.IOException e)
        {
            /** sPublishZipFile already set, no need to do anything */
        }
        try
        {
            // gzip -c writes the compressed data to its standard output. This loop drains that
            // pipe into buildZipFile in 8192-byte chunks, and it must finish before waitFor, or
            // the child could block on a full pipe.
            Process gzip = Runtime.getRuntime().exec(
                new String[] { "gzip", "-c", sBuildFile });
            java.io.InputStream in = new java.io.BufferedInputStream(gzip.getInputStream(), 8192);
            try
            {
                java.io.OutputStream out = new java.io.BufferedOutputStream(new java.io.FileOutputStream(buildZipFile), 8192);
                try
                {
                    byte[] bytes = new byte[8192];
                    int bytesRead;
                    while ((bytesRead = in.read(bytes, 0, bytes.length)) > 0)
                        out.write(bytes, 0, bytesRead);
                }
                finally
                {
                    // Both streams are closed in finally blocks even if a read or write fails, so
                    // the output file is not left open.
                    out.close();
                }
            }
            finally
            {
                in.close();
            }
            gzip.waitFor();
            int exit = gzip.exitValue();
            if (exit != 0)
                throw new CASEException(new StringBuffer().append("Failed to compress file (exit = ").append(exit)
                    .toString());
        }
        catch (Exception e)
        {
            throw new CASEException("Failed to compress file", e);
        }
        try
        {
            // Places the compressed copy beside the publish file as publishZipFile, which the
            // uploader sends instead of the plain file when the server accepts gzip.
            Process mv7 = Runtime.getRuntime().exec(
                new String[] { "mv7", sBuildZipFile, sPublishZipFile, "iii", "iii", "0440" });
            mv7.waitFor();
            int exit = mv7.exitValue();
            if (exit != 0)
                throw new CASEException(new StringBuffer().append("Failed to move compressed build file (exit = ").append(exit)
                    .toString());
        }
        catch (Exception e)
        {
            throw new CASEException("Failed to move compressed build file", e);
        }
	
	/** Try to upload to millennium server */
    	String msgType = "published";
    	CASEException uploadExc = null;
    	ServerInfo serverInfo = new ServerInfo();
    	serverInfo.setPersistent(true);
    	UserInfo userInfo = new UserInfo();
    	// An upload is attempted only when getUploadInfo returns true; serverInfo and userInfo are
    	// then used to open the connection.
    	if (build.getUploadInfo(serverInfo, userInfo))
    	{
    	    m_logger.finer(new StringBuffer().append("worker").append(getID()).append(":Uploading build file for ")
    	        .append(getClientName()).append(" to ").append(serverInfo.getHost()).append(":")
    	        .append(serverInfo.getPort()).append(" ...").toString());
	    // Retry with default initials if the initials are rejected
	    MilAppConnection conn = MilAppConnection.create(serverInfo, userInfo);
    	    MilAppConnection.Status status = conn.openConnection();
	    // If the first login is rejected for invalid initials, that connection is closed and
	    // exactly one more attempt is made with replacement initials, initials password and
	    // account unit. Any other failure status is not retried.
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
    	    if (status == MilAppConnection.Status.CONNECTED)
    	    {
    		// Only a CASEException is held in uploadExc; any other exception leaves process at
    		// once, which skips the mail and the removal.
    		boolean uploaded = false;
    		CASEUploader uploader = null;
    		try
    		{
    		    uploader = new CASEUploader(conn, getClientAffiliation());
    		    uploader.setPublishFile(publishFile);
    		    uploader.setZipFile(publishZipFile);
    		    uploaded = uploader.upload();
    		    // close on the uploader closes the same connection. On failure the code closes
    		    // through the uploader if it exists, and otherwise closes the connection directly,
    		    // ignoring errors so the original exception is kept.
    		    uploader.close();
    		}
    		catch (CASEException e)
    		{
    		    uploadExc = e;
    		    try
    		    {
    			if (uploader != null)
    			    uploader.close();
    			else
    			    conn.close();
    		    }
    		    catch (Throwable t) {}
    		}
    		// Turns a false return into an error as well, so msgType can depend on uploadExc
    		// alone.
    		if (!uploaded && uploadExc == null)
    		    uploadExc = new CASEException("Failed to upload");
    	    }
    	    else
    	    {
    		conn.close();
    		uploadExc = new CASEException("Failed to connect");
    	    }
    	    if (uploadExc != null)
    	    {
    		m_logger.fine(new StringBuffer().append("worker").append(getID())
    			      .append(":Exception during upload:").append(uploadExc).toString());
    	    }
    	    // Example: the server is reachable but upload throws, so the client is mailed
    	    // "uploadfailed" while the job still continues.
    	    msgType = (uploadExc != null) ? "uploadfailed" : "published.mil";
    	}

        /** Mail confirmation */
        String sWebUser = build.getClient().getWebUser();
        m_logger.finer(new StringBuffer().append("worker").append(getID()).append(":Mailing ").append(msgType).append(" to ")
            .append(getClientName()).append(" ...").toString());
        try
        {
            // casemail receives the web user, the message type and the canonical publish path.
            Process casemail = Runtime.getRuntime().exec(
                new String[] { "casemail", "-u", sWebUser, "-t", msgType, "-f", sPublishFile });
            casemail.waitFor();
            int exit = casemail.exitValue();
            if (exit != 0)
                throw new CASEException(new StringBuffer().append("Failed to email client (exit = ").append(exit)
                    .toString());
        }
        catch (Exception e)
        {
            throw new CASEException("Failed to email client", e);
        }
        /** Remove build file */
        m_logger.finer(new StringBuffer().append("worker").append(getID()).append(":Removing build file for ")
            .append(getClientName()).append(" ...").toString());
        try
        {
            // The build file is removed only after the mail succeeded; an earlier failure leaves
            // it in place.
            Process mv7 = Runtime.getRuntime().exec(new String[] { "mv7", "-r", sBuildFile });
            mv7.waitFor();
            int exit = mv7.exitValue();
            if (exit != 0)
                throw new CASEException(new StringBuffer().append("Failed to remove build file (exit = ").append(exit)
                    .toString());
        }
        catch (Exception e)
        {
            throw new CASEException("Failed to remove build file", e);
        }
        m_logger.finer(new StringBuffer().append("worker").append(getID()).append(":Publish finished for ")
            .append(getClientName()).append(".").toString());
	// The deferred upload error is raised last, so run records it even though the file was
	// published, mailed and cleaned up.
	if (uploadExc != null)
	    throw uploadExc;
    }
    
    /**
     * Catching Throwable means even runtime errors become the recorded error string, and
     * setFinished is reached in every case.
     */
    public void run()
    {
        try
        {
            process();
        }
        catch (Throwable e)
        {
            setError(e.toString());
        }
        m_owner.setFinished(this);
    }
}
