package com.taltalix.genrec.braddr;

import com.taltalix.branch.Branch;
import com.taltalix.branch.client.ClientBranchManager;
import com.taltalix.genrec.DSGenrecable;
import com.taltalix.genrecrule;
import com.taltalix.user;
import com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements the Genrecable interface for branch address files.
 *
 */
public class BraddrGenrecable implements DSGenrecable {
	
	private static final String m_delimiter = "|";
	private static final String m_branchDelimiter = "\n";
	private static final String m_langDelimiter = (char)1 + "";
	
	private static ClientBranchManager m_branchManager;
	private static boolean init = false;
	
	private static final String BRANCHNAME = "Branch Name";
	private static final String ADDRESS = "Address";
	private static final String EMAILSOURCE = "E-mail Source";
	private static final String EMAILREPLY = "E-mail Reply-To";
	private static final int BRANCHNAME_LEN = 255;
	private static final int EMAIL_LEN = 255;
	
	private static ArrayList<ClientBranchImpl> m_branchList;
	private static Date m_dataRetrieveDate;
	private static StringBuffer m_genrecBuf;
	
	private IndexedClientBranch m_branch;
	private static boolean getFreshData = false;
	
	public BraddrGenrecable() {
		
		if (!init) {
			RetrieveMillenniumWSBean beanFinder = new RetrieveMillenniumWSBean();
			m_branchManager = (ClientBranchManager) beanFinder.findBeanByName("branchManager");
			if (m_branchManager != null)
				init = true;
		}
	}

	public int delete(boolean force) {
		if (m_branch == null)
			return 0;
		
		int index = m_branch.getIndex();
		if (index < m_branchList.size()) {	
			m_branchList.remove(index);
			m_branch.getClientBranchImpl().blankEntry();
			m_branchList.add(index, m_branch.getClientBranchImpl());
			System.out.println("deleting entry at index: "+m_branch.getIndex());
			return 2;
		}
		
		return 0;
	}

	public int save(boolean newEntry, boolean force) {
		
		System.out.println("saving branch information - newEntry " + newEntry);
		
		if (m_branch == null)
			return 0;
		
		int index = m_branch.getIndex();
		
		if (index < m_branchList.size()) {
			m_branchList.remove(index);
			m_branchList.add(index, m_branch.getClientBranchImpl());
		}
		else if (newEntry && index == m_branchList.size()) {
			// can only add new entries to the end of the list
			if (index < 400) {
				m_branchList.add(index, m_branch.getClientBranchImpl());
			}
			else
				return 0;
		}
		else
			return 0;
		
		return 1;
	}
	
	public void toDSObject(String line, int index, boolean newEntry) {
		System.out.println("parseing line to DSObject: "+line);
		
		String[] elements = line.split("\\|");
		
		for (String ele : elements)
			System.out.println("delimited to: "+ele);
		
		System.out.println("delimited to: index = "+index);
		
		try {
			
			ClientBranchImpl clientBranchImpl = new ClientBranchImpl();
			
			if (elements.length > 0) {
				
				String[] names = elements[0].split("\u0001");
				
				for (int i=0; i< names.length; i++) {
					String[] tokens = null;
					if (names[i].indexOf("=") > 0)
						tokens = names[i].split("=", -1);
					if (tokens == null) {
						// assume only English label is specified
						clientBranchImpl.setName("eng", names[i]);
					}
					else
						clientBranchImpl.setName(tokens[0], tokens[1]);
				}
			}
			else
				clientBranchImpl.setName("eng", "");
			
			if (elements.length > 1)
				clientBranchImpl.setAddress(elements[1]);
			else
				clientBranchImpl.setAddress("");
			
			if (elements.length > 2)
				clientBranchImpl.setEmailSource(elements[2]);
			else
				clientBranchImpl.setEmailSource("");
			
			if (elements.length > 3)
				clientBranchImpl.setEmailReply(elements[3]);
			else
				clientBranchImpl.setEmailReply("");
			
			// save this instance for later use
			m_branch = new IndexedClientBranch(clientBranchImpl, index);
		} catch (Exception e) {
			System.out.println("branch string to object failed");
			e.printStackTrace();
		}
	}
	
	public String toGenrecString(int offset) {
		System.out.println("Getting branches list as genrec String");
		
		// first check to see if any records have been modified 
		// since we last refreshed the list
		Date branchLastModified = m_branchManager.getBranchLastModified();
		
		if (m_branchList == null) {
			m_branchList = new ArrayList<ClientBranchImpl>();
			getFreshData = true;
		}
		
		if (!m_branchList.isEmpty() && branchLastModified.after(m_dataRetrieveDate)) {
			m_branchList.clear();
			getFreshData = true;
		}
		
		System.out.println("branchDao last modifed "+branchLastModified);
		System.out.println("last time data retrieved "+m_dataRetrieveDate);
		
		System.out.println("get fresh data from server? "+getFreshData);
		
		if (getFreshData) {
			getFreshData = false;
			
			m_genrecBuf = new StringBuffer();
			
			List<Branch> branches = m_branchManager.getAllBranches();
			
			// we are storing this data matching their codeNum to their respective indicies
			// in the list
			// start from index zero, which corresponds to code 1
			// (or codeNum 1)
			
			System.out.println("parsing genrec entries: "+branches.size());
			
			m_branchList.clear();
			
			for (Branch branch : branches) {
				if (branch != null)
					m_branchList.add(new ClientBranchImpl(branch));
			}
			
			m_dataRetrieveDate = branchLastModified;
			
			Collections.sort(m_branchList);
			
			int codeNum, i = 0;
			try {
				for (i = 0, codeNum = 0; i < m_branchList.size(); i++) {
					++codeNum;
					if (i > 399)
						break;
					
					// check if our codeNum matches our current index num
					// if not, then we must fill in blank fields in list
					if (codeNum != m_branchList.get(i).getCodeNum()) {

						// create an empty branch impl at proper index
						m_branchList.add(i, new ClientBranchImpl(codeNum));
						m_genrecBuf.append("|"); // no branch names
						// empty address line
						m_genrecBuf.append("|");
						// empty email line
						m_genrecBuf.append("|");
						// empty email reply line
						m_genrecBuf.append("\n");
					}
					else {

						ClientBranchImpl branchImpl = m_branchList.get(i);

						Map<String, String> branchNames = branchImpl
								.getNames();
						String address = branchImpl.getAddress();
						String emailSource = branchImpl.getEmailSource();
						String emailReply = branchImpl.getEmailReplyTo();

						// build string

						branchNames.get("eng");

						String tmp1 = branchNames.remove("eng");

						m_genrecBuf.append(tmp1);

						if (branchNames.isEmpty()) {
						} else {
							m_genrecBuf.append(m_langDelimiter);

							Set<String> keys = branchNames.keySet();
							Iterator<String> iter = keys.iterator();
							String key;
							while (iter.hasNext()) {
								key = iter.next();
								m_genrecBuf.append(key);
								m_genrecBuf.append("=");
								m_genrecBuf.append(branchNames.get(key));
								if (iter.hasNext())
									m_genrecBuf.append(m_langDelimiter);
							}
						}

						branchNames.put("eng", tmp1);

						m_genrecBuf.append(m_delimiter);
						m_genrecBuf.append(address);
						m_genrecBuf.append(m_delimiter);
						m_genrecBuf.append(emailSource);
						m_genrecBuf.append(m_delimiter);
						m_genrecBuf.append(emailReply);
						m_genrecBuf.append(m_branchDelimiter);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} // end getFreshData
		
		return m_genrecBuf.toString();
	}

	/**
	 * Saves a copy of the entry at fromIndex as a new entry at toIndex.
	 */
	public int copyEntry(int fromIndex, int toIndex) {
		
		System.out.println("copEntry - from "+fromIndex+" to "+toIndex);
		
		if (fromIndex >= m_branchList.size())
			return 0;
		
		ClientBranchImpl from_entry = m_branchList.get(fromIndex);
		ClientBranchImpl to_entry = new ClientBranchImpl(from_entry);
		
		m_branch = new IndexedClientBranch(to_entry, toIndex);
		
		return this.save(true, false);
	}
	
	public int insertEntry(int index, boolean force) {
		return 0;
	}

	public int moveEntry(int fromIndex, int toIndex) {
		return 0;
	}
	
	public void redefineGenrecRules(genrecrule rule) {
		if (rule == null)
			return;
		
		if (rule.getName().equals(BRANCHNAME)) {
			// set branch names length to 255
			rule.setByteSize(BRANCHNAME_LEN);
		}
		if (rule.getName().equals(EMAILSOURCE) || rule.getName().equals(EMAILREPLY)) {
			// set emails length to 255
			rule.setByteSize(EMAIL_LEN);
		}
	}

	public boolean mustEditCopy() {
		return false;
	}

	public boolean refreshOnOperation() {
		return false;
	}
	
	public int saveAllEnries() {
		
		Set branchSet = new HashSet();
		branchSet.addAll(m_branchList);
		
		try {
			m_branchManager.uploadAllBranches(branchSet, user.getCurrentUser().getInitials());
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		
		return 1;
	}
	
	public boolean canSaveAllEntries()  {
		return true;
	}

	public Boolean canSaveRowNumber() {
		return null;
	}
	
	private class IndexedClientBranch {
		private ClientBranchImpl m_branchImpl;
		private int m_index;
		
		public IndexedClientBranch(ClientBranchImpl branchImpl, int index) {
			m_branchImpl = branchImpl;
			m_index = index;
			
			if (m_branchImpl != null) {
				m_branchImpl.setCodeNum(index + 1);
				m_branchImpl.setID(new Long(index + 1));
			}
		}
		
		public ClientBranchImpl getClientBranchImpl() {
			return m_branchImpl;
		}
		
		public int getIndex() {
			return m_index;
		}
		
		public void setClientBranchImpl(ClientBranchImpl branchImpl) {
			m_branchImpl = branchImpl;
		}
		
		public void setIndex(int index) {
			m_index = index;
			if (m_branchImpl != null) {
				m_branchImpl.setCodeNum(index + 1);
				m_branchImpl.setID(new Long(index + 1));
			}
		}
	}
	
	public boolean isUsingPagingModel() {
		return false;
	}

	public int getPageSize() {
		return 0;
	}
	
	public boolean isStaleData() {
		return false;
	}

	public List<String> getChangesOnEntry() {
		return null;
	}
}
