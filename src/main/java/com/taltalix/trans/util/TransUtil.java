/*
 * Static helpers for splitting slash-separated paths, clearing and creating local directories, and
 * deriving a five-digit code string from the current month. The path helpers ignore one trailing
 * slash and return an empty string for null or empty input. The file helpers work only on a
 * directory's direct children.
 */
package com.taltalix.trans.util;

import com.taltalix.logging.LoggerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class TransUtil {

	static final int [] fnVec = {
		1, 4, 7, 3, 9, 2, 5, 4, 6, 8
	};
	
	/* Returns the parent path. A trailing '/' is removed first, which is
	 * why "lastIndexOf" is checked against the length of the string.
	 */
	public static String getParentPath(String path){
		if((path != null) && !path.equals(""))
		{
			int len = path.length();
			// Example: "a/b/c/" becomes "a/b/c" here, then the cut below yields "a/b"; a path with
			// no slash makes substring(0, -1) throw.
			if(path.lastIndexOf('/') == (len -1)){
				path = path.substring(0,len -1);
			}
			int indx = path.lastIndexOf('/');
			path = path.substring(0,indx);
		}
		else{
			path = "";
		}
		
		return path;
	}
	/* Returns the last segment of the path (the name of the sub directory),
	 * ignoring a trailing '/'.
	 */
	public static String getSubPath(String path)
	{
		if((path != null) && !path.equals(""))
		{
			if(path.lastIndexOf('/') == (path.length() - 1)){
				path = path.substring(0,path.length() - 1);
			}
			int indx = path.lastIndexOf('/');
			// Example: "a/b/c/" yields "c"; with no slash indx is -1, so the whole path is
			// returned.
			path = path.substring(indx + 1, path.length());
		}
		else{
			path = "";
		}
		
		return path;
	}
	
	public static boolean deleteDirectory(File path) {
		
	    if( path.exists() ) {
	      File[] files = path.listFiles();
	      for(int i=0; i<files.length; i++) {
	         if(files[i].isDirectory()) {
	           // Subdirectories are emptied first, because File.delete fails on a non-empty
	           // directory.
	           deleteDirectory(files[i]);
	         }
	         else {
	           files[i].delete();
	         }
	      }
	    }
	    // The result reports only whether this top directory was removed; it is false when the
	    // path did not exist.
	    return( path.delete() );
	  }

	public static void deleteFiles(String path) {
		Logger log = LoggerFactory.getInstance().getAppLogger();
		// Any failure, including a missing directory from getFileList, is logged and swallowed, so
		// callers never see an exception.
		try {
			List<File> files = getFileList(path);
			for (File file : files) {
				log.info("Deleting " + file.getPath());
				file.delete();
			}
		} catch (Exception ex) {
			log.error("Error occurred when deleting old message.*.xml files on tmp directory.");
			log.error(ex.getCause());
			log.error(ex.getMessage());
		}
	}

	public static List<File> getFileList(String path) throws Exception {
		File contentFileDir = new File(path);
		// listFiles returns null when path is not a readable directory, so reading its length then
		// throws.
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

	public static void createDir(String tmpdir) throws Exception {
		Logger log = LoggerFactory.getInstance().getAppLogger();
		File tmpDirFile = new File(tmpdir);
		if (!tmpDirFile.exists()) {
			// mkdir creates one level only, so a missing parent makes this fail and throw.
			boolean success = tmpDirFile.mkdir();
			if (!success) {
				log.debug("Unable to create temporary directory: " + tmpdir);
				System.out.println("Unable to create temporary directory: " + tmpdir);
				Exception ex = new Exception("Unable to create temporary directory: " + tmpdir);
				throw ex;
			}
		}
	}
	
	public static String _getValid() {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		// Time of day is zeroed and the day set to the first, so the result stays the same for a
		// whole GMT month.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.HOUR_OF_DAY, 0);

		int nTime = (int) (cal.getTimeInMillis()/1000) % 2027;
		int nNum = (nTime) + 10000 * fnVec[nTime % 10];
		nNum += 999;
		// Squaring and taking the remainder by 90000 before adding 10000 keeps a non-negative
		// product within five digits.
		nNum = (Math.abs(nNum * nNum) % 90000) + 10000;

		return String.valueOf(nNum);
	}
}
