package com.taltalix.trans.util;

import com.taltalix.local.Env;
import com.taltalix.logging.LoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNErrorMessage;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNProperties;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.BasicAuthenticationManager;
import org.tmatesoft.svn.core.auth.ISVNAuthenticationManager;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.svn.SVNRepositoryFactoryImpl;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNCommitClient;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNUpdateClient;

public class SvnManager {

	private SVNClientManager m_svnClientManager;
	private SVNCommitClient m_svnCommitClient;
	private SVNUpdateClient m_svnUpdateClient;
	private ISVNAuthenticationManager m_basicAuthManager;
	
	public SvnManager(String userName, String passwd) throws SVNException {

		// For using over svn:// and svn+xxx://
		SVNRepositoryFactoryImpl.setup();
		// For using over http:// and https://
		DAVRepositoryFactory.setup();
		// For using over file:///
		FSRepositoryFactory.setup();

        // A null options argument gives the client manager its default settings. The same
        // credentials are also kept in m_basicAuthManager for direct repository access.
        m_svnClientManager = SVNClientManager.newInstance(null, userName, passwd);
        // The commit and update clients are taken from this manager once. Replacing them later
        // through the setters affects every method that uses getCommitClient or getUpdateClient.
        instantiateClients(m_svnClientManager);
        
        m_basicAuthManager = new BasicAuthenticationManager(userName, passwd);
	}
	
	/**
	 * Add multiple files to Subversion.
	 * @param files		A list of File to add to SVN
	 * @param fileDir		SVN directory to add file to
	 * @param commitComment	Comments for the file commit
	 * @throws SVNException
	 */
	public void addSVNFiles(List<File> files, String fileDir, String commitComment) 
		throws SVNException {
		File inFile;
        SVNURL svnURL;
        SVNCommitInfo commitInfo;
        
		// Each file is imported in its own commit. A failure stops the loop, and files imported
		// before it stay committed.
		for (Iterator iterator = files.iterator(); iterator.hasNext();) {
			inFile = (File)iterator.next();
			// fileDir is joined to the name without a separator, so it must end with "/".
			svnURL = SVNURL.parseURIDecoded(fileDir + inFile.getName());
			// The false argument makes the import non-recursive.
			commitInfo = getCommitClient().doImport(inFile, svnURL, commitComment, 
				false);
			SVNErrorMessage errMsg = commitInfo.getErrorMessage();
			// Only TYPE_ERROR messages are raised. A warning in the commit info is ignored.
			if (errMsg != null && errMsg.getType() == SVNErrorMessage.TYPE_ERROR) {
				throw new SVNException(errMsg);
			}
		}
	}
	
	/**
	 * Add a single file to Subversion.
	 * @param file		File to add to SVN
	 * @param fileDir		SVN directory to add file to
	 * @param commitComment	Comments for the commit
	 * @throws SVNException
	 */
	public void addSVNFile(File file, String fileDir, String commitComment) 
		throws SVNException {

        // fileDir must end with "/", since the name is appended directly.
        SVNURL svnURL = SVNURL.parseURIDecoded(fileDir + file.getName());
        SVNCommitInfo commitInfo = getCommitClient().doImport(file, svnURL, commitComment, 
				false);
		SVNErrorMessage errMsg = commitInfo.getErrorMessage();
		if (errMsg != null && errMsg.getType() == SVNErrorMessage.TYPE_ERROR) {
			throw new SVNException(errMsg);
		}
	}
	
	/**
	 * Get the SVNURLs of the entries in a Subversion directory. Directories are only included
	 * if includeDir is true.
	 * 
	 * @param rootPath		SVN repository URL
	 * @param subDir		Directory below rootPath to list
	 * @param includeDir	If true, SVNURLs of sub directories are returned as well
	 * @return SVNURL[]	Array of URLs from SVN
	 * @throws SVNException
	 */
	public SVNURL[] getSVNURLs(String rootPath, String subDir, boolean includeDir) 
		throws SVNException {
		List<SVNURL> urlList = new ArrayList<SVNURL>();
	
		SVNRepositoryFactoryImpl.setup();
		SVNRepository repository = SVNRepositoryFactory.create(SVNURL.parseURIDecoded(rootPath));
		repository.setAuthenticationManager(m_basicAuthManager);
		
		List<SVNDirEntry> entries = new ArrayList<SVNDirEntry>();
		// Revision -1 lists the latest (HEAD) revision. The false argument skips properties and
		// only fills the entries list.
		repository.getDir(subDir, -1, false, entries);
		for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
			SVNDirEntry svnDirEntry = (SVNDirEntry)iterator.next();
			// Directories are kept only when includeDir is true.
			if (includeDir || !svnDirEntry.getKind().equals(SVNNodeKind.DIR)) {
				urlList.add(svnDirEntry.getURL());
			}
		}
		
		// An empty directory yields an empty array, not null.
		return urlList.toArray(new SVNURL[urlList.size()]);
	}
	
	/**
	 * Get a list of entries in a Subversion directory.
	 * @param rootPath		SVN repository URL
	 * @param subDir		Directory below rootPath to list
	 * @param includeDir	Not used; all entries are returned
	 * @return List<SVNDirEntry>	List of Subversion entries
	 * @throws SVNException
	 */
	public List<SVNDirEntry>  getSVNFilesEntries(String rootPath, String subDir, boolean includeDir) 
		throws SVNException {
		SVNRepositoryFactoryImpl.setup();
		SVNRepository repository = SVNRepositoryFactory.create(SVNURL.parseURIDecoded(rootPath));
		repository.setAuthenticationManager(m_basicAuthManager);
		
		List<SVNDirEntry> entries = new ArrayList<SVNDirEntry>();
		repository.getDir(subDir, -1, false, entries);
		return entries;
	}
	
	/**
	 * Retrieves the entries in an SVN directory and returns their names (without path) in a Set.
	 * 
	 * @param rootPath		SVN repository URL
	 * @param subDir		Directory below rootPath to list
	 * @param includeDir	If false, only files are included (file = !directory)
	 * @return Set<String>				Set of file names (no path information)
	 * @throws SVNException
	 */
	public Set<String> getSVNFileNameSet(String rootPath, String subDir, boolean includeDir) 
		throws SVNException {
		Set<String> fileNameSet = new HashSet<String>();
		File tmpFile;
		List<SVNDirEntry> entries = getSVNFilesEntries(rootPath, subDir, includeDir);
		for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
			SVNDirEntry svnDirEntry = (SVNDirEntry) iterator.next();
			// Several entries with the same last segment collapse into one name in the set.
			if (includeDir || !svnDirEntry.getKind().equals(SVNNodeKind.DIR)) {
				SVNURL svnUrl = svnDirEntry.getURL();
				if (svnUrl != null) {
					String filePath = svnUrl.getPath();
					if (filePath != null && !filePath.equals("")) {
						tmpFile = new File(filePath);
						fileNameSet.add(tmpFile.getName());
					}
				}
			}
		}
		return fileNameSet;
	}
	
	/**
	 * Breaks the path into root and sub directory, then calls the overloaded method
	 * that takes root and file name as parameters.
	 */
	public ByteArrayOutputStream getFile(String path) throws SVNException {
		return getFile(getRootDir(path), getSubDir(path));
	}
	
	/**
	 * Returns a ByteArrayOutputStream representing a file.
	 * 
	 * @param path					SVN "root" directory
	 * @param fileName				SVN "name" of the file
	 * @return ByteArrayOutputStream	A stream representing the file
	 * @throws SVNException
	 */
	public ByteArrayOutputStream getFile(String path, String fileName) throws SVNException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		SVNRepository repository = SVNRepositoryFactory.create(SVNURL.parseURIDecoded(path));
		repository.setAuthenticationManager(m_basicAuthManager);
		SVNProperties fileProperties = new SVNProperties();
		// Revision -1 reads HEAD. The whole file is buffered in memory.
		repository.getFile(fileName, -1, fileProperties, outStream);
		return outStream;
	}
	
	/**
	 * Checkin file (uploads the file to the existing SVN directory).
	 * @param file            File to checkin
	 * @param commitComment	Comment for the commit
	 * @throws SVNException
	 */
	public void checkin(File file, String commitComment) throws SVNException {
		List<File> fileLst = new ArrayList<File>();
		fileLst.add(file);
		File[] fileAry = fileLst.toArray(new File[0]);
		// doCommit works on a working-copy file, so the file must come from a checkout (see
		// checkout) rather than from an arbitrary local path.
		SVNCommitInfo commitInfo= getCommitClient().doCommit(fileAry, false, 
			commitComment, false, false);
		
		SVNErrorMessage errMsg = commitInfo.getErrorMessage();
		if (errMsg != null && errMsg.getType() == SVNErrorMessage.TYPE_ERROR) {
			throw new SVNException(errMsg);
		}
	}
	
	/**
	 * Delete files from SVN given a directory from where to get SVN entries. All file entries found
	 * in the directory will be deleted.
	 * @param rootPath		SVN repository URL
	 * @param subDir		Directory below rootPath whose files are deleted
	 * @param deleteComment	Comment for the delete commit
	 * @throws SVNException
	 */
	public void deleteSvnFiles(String rootPath, String subDir, String deleteComment) 
		throws SVNException {
		// Only file entries are collected; subdirectories are not removed.
		SVNURL[] urlAry = getSVNURLs(rootPath, subDir, false);
		// With no file entries, no commit is made.
		if (urlAry.length > 0) {
			SVNCommitClient svnCommitClient = getCommitClient();
			// All files are deleted in a single commit.
			SVNCommitInfo commitInfo = svnCommitClient.doDelete(urlAry, deleteComment);
			SVNErrorMessage errMsg 
				= commitInfo.getErrorMessage();
			if (errMsg != null && errMsg.getType() == SVNErrorMessage.TYPE_ERROR) {
				throw new SVNException(errMsg);
			}
		}
	}
	
	/**
	 * Delete a single file from SVN.
	 * @param url			URL representing the file (e.g. "http://svn.example/path_to/file_name")
	 * @param deleteComment		A comment to add to the commit log
	 * @throws SVNException
	 */
	public void deleteFile(String url, String deleteComment) throws SVNException {
		List<SVNURL> fileLst = new ArrayList<SVNURL>();
		SVNURL svnURL = SVNURL.parseURIDecoded(url);
		fileLst.add(svnURL);
		SVNURL[] fileAry = fileLst.toArray(new SVNURL[0]);
		SVNCommitClient svnCommitClient = getCommitClient();
		SVNCommitInfo commitInfo = svnCommitClient.doDelete(fileAry, deleteComment);
		SVNErrorMessage errMsg = commitInfo.getErrorMessage();
		if (errMsg != null && errMsg.getType() == SVNErrorMessage.TYPE_ERROR) {
			throw new SVNException(errMsg);
		}
	}

	/**
	 * Checkout a directory from SVN. Results will be placed in a directory structure under the working directory.
	 * @param srcURL			URL of directory to checkout
	 * @param workingDir	Directory to which to download contents
	 * @throws SVNException
	 */
	public void checkout(String srcURL, String workingDir) throws SVNException {
		SVNUpdateClient updateClient = getUpdateClient();
		File dirPath = new File(workingDir);
		// Checks out HEAD. The false argument makes the checkout non-recursive, so only the top
		// level of srcURL is fetched.
		updateClient.doCheckout(SVNURL.parseURIDecoded(srcURL), dirPath, SVNRevision.UNDEFINED, 
			SVNRevision.HEAD, false);
	}

	/**
	 * Creates a new directory in Subversion.
	 * @param url				URL of the new directory (including the new directory name)
	 * @param commitMessage	Message for the commit
	 * @throws SVNException
	 */
	public void mkdir(String url, String commitMessage) throws SVNException {
		List<SVNURL> list = new ArrayList<SVNURL>();
		SVNURL svnUrl = SVNURL.parseURIDecoded(url);
		list.add(svnUrl);
		SVNURL[] svnUrlAry = list.toArray(new SVNURL[0]);
		SVNCommitClient svnCommitClient = getCommitClient();
		svnCommitClient.doMkDir(svnUrlAry, commitMessage);
	}
	
	/**
	 * Returns a boolean based on if the specified directory can be listed in SVN.
	 * @param url	String representing the full path to the SVN directory to check for existence
	 * @return boolean 	True if the specified directory exists
	 */
	public boolean isDirExist(String url) {
		String rootPath = getRootDir(url);
		String subDir = getSubDir(url);
		boolean isDirExist = true;
		// Any SVNException counts as missing, including failed authentication or network errors.
		try {
			getSVNFilesEntries(rootPath, subDir, false);
		} catch (SVNException ex) {
			isDirExist = false;
		}
		return isDirExist;
	}
	
	/**
	 * Returns a boolean based on if the specified file (alone) can be found in SVN. 
	 * @param path			The SVN directory which should contain the file
	 * @param fileName		The name of the file to check for existence
	 * @return boolean		True if the file exists and false if it does not
	 */
	public boolean isFileExist(String path, String fileName) {
		boolean isFileExist = true;
		// The whole file is downloaded only to test for it. Any SVNException, not just a missing
		// file, gives false.
		try {
			getFile(path, fileName);
		} catch (SVNException ex) {
			isFileExist = false;
		}
		return isFileExist;
	}
	
	/**
	 * Obtain the parent part of a URL, ignoring a trailing "/".
	 * @param url	URL to split
	 * @return String	Everything before the last path segment
	 */
	public String getRootDir(String url) {
		// The url must contain a "/" before its last segment; otherwise indx is -1 and substring
		// throws.
		int indx = url.lastIndexOf("/");
		if ((indx + 1) == url.length()) {
			// extract the last "/"
			url = url.substring(0, indx);
			indx = url.lastIndexOf("/");
		}
		
		return url.substring(0, indx);
	}
	
	/**
	 * Return the last path segment of a URL, ignoring a trailing "/".
	 * @param url	URL to split
	 * @return String	Last path segment of the URL
	 */
	public String getSubDir(String url) {
		int indx = url.lastIndexOf("/");
		if ((indx + 1) == url.length()) {
			// extract the last "/"
			url = url.substring(0, indx);
			indx = url.lastIndexOf("/");
		}
		
		return url.substring(indx + 1, url.length());
	}
	
	public SVNCommitClient getCommitClient() {
		return m_svnCommitClient;
	}
	
	public void setCommitClient(SVNCommitClient commitClient) {
		this.m_svnCommitClient = commitClient;
	}
	
	public SVNUpdateClient getUpdateClient() {
		return m_svnUpdateClient;
	}
	
	public void setUpdateClient(SVNUpdateClient updateClient) {
		this.m_svnUpdateClient = updateClient;
	}
	
	public ISVNAuthenticationManager getBasicAuthManager() {
		return m_basicAuthManager;
	}
	
	public void setBasicAuthManager(ISVNAuthenticationManager basicAuthManager) {
		this.m_basicAuthManager = basicAuthManager;
	}

	/**
	 * Checks out files from the specified SVN directory to the temp directory. Creates a directory in the 
	 * temp directory as well if needed, and creates the SVN directory if it does not exist.
	 * 
	 * @param tmpSubPath		The directory (subdirectory) name to check files out to
	 * @param commitComment	The comment for a commit, if it should happen
	 * @param fromSvnDir		The directory to get files from (SVN)
	 * @return Set<String>		Set of names of the files found in the SVN directory
	 * @throws SVNException
	 */
	public Set<String> checkOutToTmpFromSvnDir(String tmpSubPath, String commitComment, 
		String fromSvnDir) throws SVNException {
		// The value is joined to tmpSubPath without a separator, so one of the two must supply it.
		String tmpdir = Env.getEnv("TMPDIR");
		String fullTmpDir = tmpdir + tmpSubPath;
		
		File tmpDirFile = new File(fullTmpDir);
		if (!tmpDirFile.exists()) {
			// mkdir creates only the last level, and its result is not checked.
			tmpDirFile.mkdir();
		}
		// Clears regular files left from an earlier run; subdirectories are not touched.
		deleteFiles(fullTmpDir);

		String parentDir = getRootDir(fromSvnDir);
		String subDir = getSubDir(fromSvnDir);

		Set<String> svnFileNameSet = new HashSet<String>();
		// A directory newly created in SVN is empty, so nothing is checked out and an empty set is
		// returned.
		if (!isDirExist(fromSvnDir)) {
			mkdir(fromSvnDir, commitComment);
		} else {
			boolean goCheckOut = true;
			try {
				svnFileNameSet = getSVNFileNameSet(parentDir, subDir, false);
			} catch (SVNException ex) {
				// If the listing fails, no checkout happens and the error is passed to the caller.
				goCheckOut = false;
				throw ex;
			}
		
			if (goCheckOut) {
				System.out.println("Checking out files from: " + fromSvnDir);
				checkout(fromSvnDir, fullTmpDir);
			}
		}
		
		// Callers compare local file names against this set to choose between checkin and import.
		return svnFileNameSet;
	}

	/**
	 * Deletes files in directory path.
	 * 
	 * @param path	Directory to delete files from
	 */
	private static void deleteFiles(String path) {
		Logger log = LoggerFactory.getInstance().getAppLogger();
		try {
			List<File> files = getFileList(path);
			for (File file : files) {
				log.info("Deleting " + file.getPath());
				// The result of delete is ignored; a file that cannot be deleted stays in place.
				file.delete();
			}
		} catch (Exception ex) {
			log.error("Error occurred when deleting old message.*.xml files on tmp directory.");
			log.error(ex.getCause());
			log.error(ex.getMessage());
		}
	}
	
	/**
	 * Gets a list of files contained in directory path.
	 * 
	 * @param path		Directory to get files from
	 * @return List<File>		A list of File objects representing all files contained in path
	 * @throws Exception
	 */
	private static List<File> getFileList(String path) throws Exception {
		File contentFileDir = new File(path);
		// listFiles returns null when path is not a directory, and reading its length then throws.
		File[] fileAry = contentFileDir.listFiles();
		File filei;
		ArrayList<File> fileLst = new ArrayList<File>();
		int len = fileAry.length;
		for (int ct = 0; ct < len; ct++) {
			filei = fileAry[ct];
			if (filei.isFile()) {
				fileLst.add(filei);
			}
		}
		
		return fileLst;
	}
	
	/**
	 * Obtain a properties object from the specified properties file in SVN.
	 * @param filePath	Path to the properties file
	 * @return Properties	Properties object that represents the file
	 * @throws SVNException
	 * @throws IOException
	 */
	public Properties getConfigure(String filePath) throws SVNException, IOException {
		ByteArrayOutputStream outStream = getFile(filePath);
		// Properties.load(InputStream) reads the bytes as ISO-8859-1.
		ByteArrayInputStream bais = new ByteArrayInputStream(outStream.toByteArray());
		Properties defaultProps = new Properties();
		defaultProps.load(bais);
		bais.close();
		return defaultProps;
	}
	
	/**
	 * Add all files in fullTmpDir to SVN. New files will be added. Files already in SVN 
	 * will be checked in.
	 * @param fullTmpDir			Temp directory containing files to add to SVN
	 * @param svnFileNameSet		Set containing file names existing in SVN
	 * @param commitComment		Comment if files are checked in
	 * @throws Exception
	 */
	public void addFilesFromTmpToSVN(String fullTmpDir, Set<String> svnFileNameSet, 
		String commitComment) throws Exception {
		List<File> files = getFileList(fullTmpDir);
		
		for (File file : files) {
			// Names found in the set are committed as working-copy changes; all others are
			// imported as new files.
			if (svnFileNameSet.contains(file.getName())) {
				System.out.println("Checking in " + file.getName() + " to SVN repository.");
				checkin(file, commitComment);
			} else {
				System.out.println("Adding " + file.getName() + " to SVN repository.");
				addSVNFile(file, fullTmpDir, commitComment);
			}
		}
	}

	private void instantiateClients(SVNClientManager svnClientManager) {
		m_svnUpdateClient = svnClientManager.getUpdateClient();
		m_svnCommitClient = svnClientManager.getCommitClient();
	}
	
}
