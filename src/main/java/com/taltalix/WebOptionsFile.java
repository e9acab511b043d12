package com.taltalix;

import com.taltalix.security.authfunc;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Class to store information about a www option file, or about a group
 * of www options.
 *
 * A file entry holds the label, filename, ports and last update.
 * A group entry holds the group name, show flag, note, man page and
 * the list of item keywords belonging to the group.
 */
public class WebOptionsFile {

  /**
   * getGroupNameOfOption returns this name when no group item matches, and WebOptionsItem gives it
   * to every parsed keyword line.
   */
  public static final String SPECIAL_GROUP = "Unfiled WWWOPTIONs";
  
  public static final int LIST_BY_GROUP = 1;
  public static final int LIST_BY_ITEM  = 2;

  /* Size of the item array held by each group */
  public static final int MAX_ITEMS_PER_GROUP = 128;
  
  public static final int MAX_ITEMS = 1280;
  
  // Order to sort the fileandopt list by, one of the constants above
  private int listBy = LIST_BY_GROUP; 

  
  /*
   * Implemented by the panels that edit a www option file.
   */
  public interface Editor {
    void setFile(WebOptionsFile o);
    boolean startEditing();
    boolean stopEditing();
    void cancelEditing();
    void export(BufferedWriter out) throws IOException;
  }
  
  /* Class members */
  private  static List     mAllFiles;
  private  static List     mAllGroups;
  /**
   * Shared by every group entry. The group constructor appends to it, and getAllItems sorts it in
   * place and hands out the list itself, not a copy.
   */
  private  static List     mGroupItemList; 
  
  /* Instance members */
  private  String          mLabel;
  private  String          mFileName;
  private  String          mLastUpdate;
  private  String          mPorts;
  private  String          mGroupName;
  private  String          mGroupNote;
  private  String          mGroupManPage;
  /**
   * Holds at most MAX_ITEMS_PER_GROUP keywords in spec order. The slots after the last keyword
   * stay null, so readers must skip nulls.
   */
  private  String[]        mGroupItemArray = new String[MAX_ITEMS_PER_GROUP];
  private  boolean         mGroupShow;
  private authfunc         mViewAuth;
  private authfunc         mEditAuth;
  private FileLock         mFileLock;

  /**
   * Builds a file entry (isFile true, "label|filename|ports|lastupdate")
   * or a group entry (isFile false, "name|show|note|manpage|item,item,...").
   */
  private WebOptionsFile(String groupSpec, boolean isFile) throws NoSuchElementException {
  	// Both start at 0, so the "> -1" checks below always pass and every file entry gets view and
  	// edit authorization functions. Group entries never get them.
  	int viewAuth = 0;
  	int editAuth = 0;
  	iiitok tokens = new iiitok(groupSpec, "|");
  	  	
	if (isFile) {
  	  if (tokens.hasMoreTokens()) {
		 mLabel = tokens.nextToken();
		 if (!tokens.hasMoreTokens()) {
			throw new NoSuchElementException("no filename");
		 }
		 mFileName = tokens.nextToken();	
		 if (mFileName.length() < 1) {
			throw new NoSuchElementException("empty filename");
		 }
		 if (!tokens.hasMoreTokens()) {
			throw new NoSuchElementException("no ports");
		 }
		 mPorts = tokens.nextToken();
		 if (!tokens.hasMoreTokens()) {
			throw new NoSuchElementException("no last update");
		 }
		 mLastUpdate = tokens.nextToken();
		 milstring ms = milstring.getInstance();
		 if (viewAuth > -1) {
			mViewAuth = authfunc.getFunction(0, viewAuth);
			mViewAuth.setName(ms.format("view the %0 file",	new String[] {mLabel}));
		 }
		 if (editAuth > -1) {
			mEditAuth = authfunc.getFunction(0, editAuth);
			mEditAuth.setName(ms.format("edit the %0 file", new String[] {mLabel}));
		 }
	  } else{
		throw new NoSuchElementException("no label");
	  }
	} else {  // This is the stuff to put in the editable fields, label group...
	   if (!tokens.hasMoreTokens()) {
	 	throw new NoSuchElementException("no group");
	   }
	   mGroupName = tokens.nextToken();
	   // A group with no show field stays shown.
	   mGroupShow = true;
	   if (tokens.hasMoreTokens()) {
		 String show = tokens.nextToken();
		 // Only "t" or "true", in any case, keeps the group shown. For example "T" shows and "yes"
		 // hides.
		 if ((!show.toLowerCase().equals("t")) && 
		 	 (!show.toLowerCase().equals("true")) ) {
		 	mGroupShow = false;
		 }
	   }
	   if (tokens.hasMoreTokens()) {
		  mGroupNote = tokens.nextToken();
	   }
	   if (tokens.hasMoreTokens()) {
		  mGroupManPage = tokens.nextToken();
	   }
	   if (tokens.hasMoreTokens()) {
		  String mGroupItems = tokens.nextToken();
		  iiitok items = new iiitok(mGroupItems, ",");
		  int i = 0;
		  // Created by the first group that has an item field and then shared by all later groups.
		  if (mGroupItemList == null) {
		    mGroupItemList = new ArrayList();
		  }
		  while (items.hasMoreTokens()) {
		     String name = items.nextToken();
		     // The array receives the item while it has room, so getGroupNameOfOption still matches
		     // items of hidden groups. Only shown groups feed the shared list.
		     if (i < MAX_ITEMS_PER_GROUP) {
		       mGroupItemArray[i++] = name;
		     }
		     if (mGroupShow) {
		       mGroupItemList.add(name);
		     }
		  }
	   }
	}
  }
 /** 
  * Builds a file entry from "filename:label:ports" and asks the server
  * for the file's timestamp.
  */
  public WebOptionsFile(String filespec) throws NoSuchElementException {
  	
	// The field order here is filename, label, ports, which differs from the "|" form where the
	// label comes first.
	iiitok tokens = new iiitok(filespec, ":");
	if (!tokens.hasMoreTokens()) {
		throw new NoSuchElementException("no filename for " + filespec);
	}
	mFileName = tokens.nextToken();
	if (mFileName.length() < 1) {
		throw new NoSuchElementException("empty filename for " + filespec);
	}
	if (!tokens.hasMoreTokens()) {
		throw new NoSuchElementException("no label for " + filespec);
	}
	mLabel = tokens.nextToken();
	if (!tokens.hasMoreTokens()) {
		throw new NoSuchElementException("no ports for " + filespec);
	}
	mPorts = tokens.nextToken();

	// One server round trip per entry. If the status is not "ok", mLastUpdate stays null.
	milproto.Request req = new milproto.Request("get_file_timestamp");
	if (req == null) {
		WebOptionsPanel.debugPrint("WebOptionsFile: failed with milproto request");
	} else {
		req.put("filename", mFileName);
		Map response = milstdprotocol.sendRequest(req);
		String status = response == null ? null : (String) response.get("status");
		if (status != null && status.equals("ok")) {
			mLastUpdate = (String) response.get("timestamp");
		} else {
			WebOptionsPanel.debugPrint("WebOptionsFile: could not get timestamp for " 
											+ mFileName);
		}
	}
  }

  /**
   * Returns the list of www option files known to the server.
   */
  public synchronized static List getAllFiles() {
		String status = null;
		// The result is cached after the first call, including the empty list on failure, so later
		// calls never ask the server again.
		if (mAllFiles == null) {
			milproto.Request req = new milproto.Request("get_weboptions_files");
			if (req == null) {
				System.out.println("WebOptionsFile:getAllFiles failed with "
														+ "milproto request");
				mAllFiles = Collections.EMPTY_LIST;
				// Only this first failing call returns null. Later calls get the cached empty
				// list.
				return null;
			}
			Map response = milstdprotocol.sendRequest(req);
			if (response != null) {
				status = (String) response.get("status");
			}
			if (status != null && status.equals("ok")) {
				List files = (List) response.get("files");
				if (files == null) { // can't do much with it
					files = Collections.EMPTY_LIST;
				}
				List allFiles = new ArrayList(files.size());
				String fileSpec;
				int cnt = files.size();
				for (int i = 0; i < cnt; i++) {
					// the response "get_weboptions_files" returns a list
					// populated with Strings that we can parse
				  fileSpec = (String) files.get(i);
				  // A malformed entry is logged and skipped, and the remaining entries still load.
				  try {
						allFiles.add(new WebOptionsFile(fileSpec, true));
					} catch (NoSuchElementException e) {
						System.err.println("WebOptionsFile:getAllFiles error in '" +
						fileSpec + "':" + e.getMessage());
					}
				}
				mAllFiles = Collections.unmodifiableList(allFiles);
			} else {
				System.err.println("WebOptionsFile:could not load " + (status != 
																						null 
													? status : " null status"));
				mAllFiles = Collections.EMPTY_LIST;
			}
		}
		return mAllFiles;
	}

  /** 
   * Returns the keywords of all shown groups, sorted.
   */
   public static List getAllItems() {
   	// Stays null until getAllGroups has parsed a group with an item field.
   	if (mGroupItemList != null) {
   		Collections.sort(mGroupItemList);
   	}
	return mGroupItemList; 
   }
   
  /** 
   * Builds the file entries listed in the user's web options file info.
   */
  public static List getAllWWWFiles(String userName) {
	loginOptions userOpt = optionscache.getInstance(userName);
  
  	/* semicolon separated list of "filename:label:ports" entries */
  	String f1 = userOpt.getValue(OptionKey.WEB_OPTIONS_FILEINFO);
  
	iiitok tokens = new iiitok(f1, ";");
	int cnt = tokens == null ? 0 : tokens.countTokens();
	List allFiles = new ArrayList(cnt);
	
	while(tokens.hasMoreTokens()) {
		// Unlike getAllFiles, a malformed entry throws NoSuchElementException out of this method.
		// Each entry also costs one timestamp request.
		allFiles.add(new WebOptionsFile(tokens.nextToken()));
	}

  	return Collections.unmodifiableList(allFiles);
  }

  /**
   * The registered groups are stored as GroupName|Show|Note|ManPage|List
   */
  public synchronized static List getAllGroups() {
		String status = null;
		// Cached the same way as getAllFiles. A failure is remembered as an empty list and never
		// retried.
		if (mAllGroups == null) {
			milproto.Request req = new milproto.Request(
				"get_weboptions_groups");

			if (req == null) {
				System.out.println("WebOptionsFile:getAllGroups failed with "
				+ "milproto request");
				mAllGroups = Collections.EMPTY_LIST;
				return null;
			}

	  		// send request
			Map response = milstdprotocol.sendRequest(req);
			if (response != null) {
				status = (String) response.get("status");
			}
			// check request
			if (status != null && status.equals("ok")) {
				List groups = (List) response.get("groups");
				if (groups == null) { // can't do much with it
					groups = Collections.EMPTY_LIST;
				}
				
				// create list
				List allGroups = new ArrayList(groups.size());
			
				String groupSpec;
				int cnt = groups.size();
				for (int i = 0; i < cnt; i++) {
					// the response "get_weboptions_groups" returns a list
					// populated with Strings that we can parse
					groupSpec = (String) groups.get(i);
					try {
						allGroups.add(new WebOptionsFile(groupSpec, false));
					} catch (NoSuchElementException e) {
						System.err.println("WebOptionsFile:getAllGroups error in '" +
						groupSpec + "':" + e.getMessage());
					}
				}
				mAllGroups = Collections.unmodifiableList(allGroups);
			} else {
				System.err.println("WebOptionsFile:couldn't load " + (status != 
																						null ? status : 
												" null status"));
				mAllGroups = Collections.EMPTY_LIST;
			}
		}
		return mAllGroups;
	}

  public String getLabel() 
      { return mLabel; }
  
  public String getLastUpdate() 
      { return mLastUpdate; }

  public String getPorts() 
      { return mPorts; }

  public String getFileName() 
      { return mFileName; }

  /**
   * For example, label "Main" and ports "80" give "Main (on ports 80)".
   */
  public String getDisplayLabel() {
	return 	mLabel+" (on ports "+mPorts+")";
  }
	
  public String getGroupName() 
      { return mGroupName; }

  public String getGroupNote() 
      { return mGroupNote; }

  public String getGroupManPage() 
      { return mGroupManPage; }
	
  public boolean getGroupShow() 
      { return mGroupShow; }

  /**
   * Returns the entry's own array, so changes made by a caller show up in later matching.
   */
  public String[] getGroupItemArray() 
      { return mGroupItemArray; }

   /**
    * A null authorization means no check. Edit permission also grants view permission.
    */
   public boolean isViewable(user aUser) {
		return mViewAuth == null 
    					 || aUser.hasAuthorization(mViewAuth)
			   				   || isEditable(aUser);
	}

  public boolean isEditable(user aUser) {
		return mEditAuth == null 
     						|| aUser.hasAuthorization(mEditAuth);
	}
	
	/**
	 * Returns the name of the first group whose item keyword the option
	 * starts with, or SPECIAL_GROUP if none matches.
	 */
	public String getGroupNameOfOption( String option ) {
	    // A null option yields "", not SPECIAL_GROUP.
	    if ( option == null ) return "";
	    // Only the cached groups are searched. If getAllGroups has not run yet, every option lands
	    // in SPECIAL_GROUP.
	    if ( mAllGroups != null ) {
		String opt = option.toLowerCase().trim();
		ListIterator iter = mAllGroups.listIterator();
		while ( iter.hasNext() ) {
		    WebOptionsFile wofile = (WebOptionsFile)iter.next();
		    if ( wofile == null ) continue;
		    String[] items = wofile.getGroupItemArray();
		    if ( items != null ) {
			for (int i=0; i < MAX_ITEMS_PER_GROUP; i++) {
			    if ( items[i] != null ) {
				String baseName = items[i].toLowerCase().trim();
				// Case-insensitive prefix match on trimmed text, and the first group in list order
				// wins. For example, item "Color" matches option "COLORBG ".
				if ( opt.startsWith(baseName) ) {
				    return wofile.getGroupName();
				}
			    }
			}
		    }
		}
	    }
		
	    /*
	     * If not found, then place option into dummy group. This allows
	     * the option to at least be viewed and edited.
	     */
	    return SPECIAL_GROUP;
	}

  private FileLock getLock() {
    if (mFileLock == null) {
      // Created on first use and keyed by the label.
      mFileLock = FileLock.getLock(getLabel());
    }
    return mFileLock;
	}

  public boolean isLocked() {
    return getLock().isLocked();
  }

  public FileLock.Status lock() {
    return getLock().obtain();
  }

  public FileLock.Status unlock() {
    return getLock().release();
  } 
}
