/*
 * Wraps a remote vocabulary service reached through an ApplicationContext. Each operation builds a
 * Request tagged "vocab" with an "action" key and sends it through sendRequest. The Response
 * becomes VocabTerm objects, RecordID lists, term-ID paths or name arrays, and every failed status
 * check throws the nested unchecked Exception carrying the response's "message". Instances track
 * whether open() has succeeded and cache the availability answer, and getInstance hands out one
 * lazily built shared instance. Terms are built only here through the private VocabTermImpl, whose
 * setters only this class can reach.
 */
package com.taltalix.symposia.vocab;

import com.taltalix.common.record.Record;
import com.taltalix.common.record.RecordManager;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.record.RecordID;
import com.taltalix.symposia.DigitalItemRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Vocabulary
{
	/**
	 * The shared instance for normal use.
	 */
	private static Vocabulary SHARED_INSTANCE;

	private ApplicationContext m_context;
	/**
	 * Null until the first isAvailable call; afterwards it holds the cached answer, so the service
	 * is asked at most once per instance.
	 */
	private Boolean m_available;
	/**
	 * Set only by a successful open() and cleared only by a successful close(); a failed request
	 * leaves it unchanged.
	 */
	private boolean m_bOpen;

	public Vocabulary(ApplicationContext context)
	{
		m_context = context;
	}
	/**
	 * Synchronized so concurrent first calls build a single instance from the registry's context;
	 * the public constructor still allows separate instances with other contexts.
	 */
	public static synchronized Vocabulary getInstance()
	{
		if (SHARED_INSTANCE == null)
		{
			ApplicationContext context = ApplicationContext.Registry.lookup();
			SHARED_INSTANCE = new Vocabulary(context);
		}
		return SHARED_INSTANCE;
	}

	public boolean isAvailable()
	{
		if (m_available == null)
		{
			Request req = new Request("vocab");
			req.put("action", "isAvailable");
			Response response = m_context.sendRequest(req);
			// Anything other than the exact string "true", including a missing key, caches FALSE;
			// the response status is not checked here.
			m_available = response.getString("available", "").equals("true") ? Boolean.TRUE : Boolean.FALSE;
		}
		return m_available;
	}

	/**
	 * Returns true if the vocabulary database is open.
	 */
	public boolean isOpen()
	{
		return m_bOpen;
	}
	/**
	 * Open the vocabulary database.
	 * <p>
	 * @return true if successful.
	 */
	public synchronized boolean open() throws Exception
	{
		// Returning early keeps repeated open() calls from sending further requests.
		if (m_bOpen)
		{
			return true;
		}
		Request req = new Request("vocab");
		req.put("action", "open");
		Response response = m_context.sendRequest(req);
		if (response.statusOK())
		{
			m_bOpen = true;
		}
		else
		{
			throw new Exception(response.getString("message", "<no message>"));
		}
		return m_bOpen;
	}
	/**
	 * Close the vocabulary database.
	 * <p>
	 * @return true if it was already closed, false after closing it.
	 */
	public synchronized boolean close() throws Exception
	{
		if (!m_bOpen)
		{
			return true;
		}
		Request req = new Request("vocab");
		req.put("action", "close");
		Response response = m_context.sendRequest(req);
		if (response.statusOK())
		{
			m_bOpen = false;
		}
		else
		{
			throw new Exception(response.getString("message", "<no message>"));
		}
		// After a successful close this is false, so a true result means only that nothing had to
		// be closed.
		return m_bOpen;
	}

	/**
	 * Creates a new root term object but does not actually add the term to the vocabulary database.
	 * <p>
	 * @return A VocabTerm object that can be used as the parent argument to the addTerm method.
	 */
	VocabTerm createRootTerm()
	{
		// The root term uses ID 0 and an empty code and is never stored, so it exists only as a
		// parent handle for addTerm.
		int nIDRoot = 0;
		VocabTermImpl rootTerm = new VocabTermImpl(nIDRoot);
		rootTerm.setCode("");
		rootTerm.setName("All Subjects");
		return rootTerm;
	}
	public List /*<VocabTerm>*/ findSubterms(VocabTerm term) throws Exception
	{
		Request req = new Request("vocab");
		req.put("action", "findSubterms");
		req.put("id", term.getID());
		Response response = m_context.sendRequest(req);

		if (response.statusOK())
		{
			// Entry i is read from keys prefixed with its index, e.g. "0id", "0code", "0name" and
			// "0desc" for the first subterm.
			int cnt = response.getInt("cnt", 0);
			if (cnt == 0)
			{
				return Collections.EMPTY_LIST;
			}
			ArrayList subterms = new ArrayList(cnt);
			for(int i=0; i<cnt; i++)
			{
				int id = response.getInt(String.valueOf(i)+"id", 0);
				// Entries whose id is missing or not positive are skipped, so the list can be
				// shorter than cnt.
				if (id > 0)
				{
					VocabTermImpl subterm = new VocabTermImpl(id);
					subterm.setCode(response.getString(String.valueOf(i)+"code", ""));
					subterm.setName(response.getString(String.valueOf(i)+"name", ""));
					List desc = response.getList(String.valueOf(i)+"desc");
					if (desc != null)
					{
						StringBuffer buf = new StringBuffer();
						// Description lines are rejoined with newlines, the reverse of the split
						// in addTerm; e.g. ["a","b"] becomes "a\nb".
						for(int j=0; j<desc.size(); j++)
						{
							if (j > 0)
							{
								buf.append('\n');
							}
							buf.append((String)desc.get(j));
						}
						subterm.setDesc(buf.toString());
					}
					subterms.add(subterm);
				}
			}
			// The unmodifiable wrapper stops callers from altering the subterm list, whereas
			// findItems returns a plain ArrayList.
			return Collections.unmodifiableList(subterms);
		}
		else
		{
			throw new Exception(response.getString("message", "<no message>"));
		}
	}
	public List /*<RecordID>*/ findItems(VocabTerm term) throws Exception
	{
		// A null term returns the shared immutable empty list without contacting the service.
		if (term == null)
		{
			return Collections.EMPTY_LIST;
		}
		
		Request req = new Request("vocab");
		req.put("action", "findItems");
		req.put("id", term.getID());
		Response response = m_context.sendRequest(req);

		if (response.statusOK())
		{
			List items = response.getList("items");
			if (items != null && !items.isEmpty())
			{
				List itemIDs = new ArrayList(items.size());
				int cnt = items.size();
				for(int i=0; i<cnt; i++)
				{
					String sItemID = (String) items.get(i);
					try 
					{
						// An ID that fails to parse is logged to standard output and skipped, so
						// one bad entry does not fail the whole lookup.
						itemIDs.add(RecordID.Utils.createID(m_context, sItemID));
					} 
					catch (RecordID.ParseException e) 
					{
						System.out.println("Bad item ID '" + sItemID + "' returned for findItems(" + 
								term.getID() + "," + term.getName() + "):" + e);
					}
				}
				return itemIDs;
			}
			return Collections.EMPTY_LIST;
		}
		else
		{
			throw new Exception(response.getString("message", "<no message>"));
		}
	}
	public int[] findTermPathByName(String name) throws Exception
	{
		if (name == null)
		{
			return new int[0];
		}
		Request req = new Request("vocab");
		req.put("action", "findTermPath");
		req.put("termName", name);
		Response response = m_context.sendRequest(req);
	
		if (response.statusOK())
		{
			List path = response.getList("path");
			int pathLen = path != null ? path.size() : 0;
			// One slot more than the path so the matched term's own ID goes last; e.g. path
			// ["3","17"] with id 42 yields [3, 17, 42], and a null path yields just [42].
			int[] termIDs = new int[pathLen+1];
			for(int i=0; i<pathLen; i++)
			{
				try 
				{
					termIDs[i] = Integer.parseInt(((String)path.get(i)));
				} 
				catch (NumberFormatException e) 
				{
					// A non-numeric path entry aborts the whole lookup, unlike findItems, which
					// skips bad entries.
					throw new Exception("Invalid term ID in path", e);
				}
			}
			// A missing id defaults to 0.
			termIDs[pathLen] = response.getInt("id", 0);
			return termIDs;
		}
		else
		{
			throw new Exception(response.getString("message", "<no message>"));
		}
		
	}
	public String[] findTermNames(RecordID collID) throws Exception
	{
		if (collID == null)
		{
			return new String[0];
		}
		String[] termNames = null;
		Request req = new Request("vocab");
		req.put("action", "findTermNames");
		req.put("recnum", collID.toString());
		// The expand flag is false here and true in findAvailableTermNames; both read the same
		// termNames list from the response.
		req.put("expand", false);
		Response response = m_context.sendRequest(req);

		if (response.statusOK())
		{
			List list = response.getList("termNames");
			if (list != null)
			{
				termNames = new String[list.size()];
				termNames = (String[])list.toArray(termNames);
			}
		}
		else
		{
			throw new Exception(response.getString("message", "<no message>"));
		}
		// A successful response without termNames yields an empty array, never null.
		return termNames != null ? termNames : new String[0];
	}
	public String[] findAvailableTermNames(RecordID itemID) throws Exception
	{
		if (itemID == null)
		{
			return new String[0];
		}
		String[] termNames = null;
		// The record is opened only to read its parent collection, and the finally block closes it
		// even when the request throws.
		Record rec = RecordManager.Utils.openRead(m_context, this, itemID);
		try
		{
		// Records that are not a DigitalItemRecord, or items without a parent collection, give an
		// empty array without any request.
		if (rec instanceof DigitalItemRecord)
		{
			DigitalItemRecord item = (DigitalItemRecord)rec;
			RecordID collID = item.getParentCollection();
			if (collID != null)
			{
				Request req = new Request("vocab");
				req.put("action", "findTermNames");
				req.put("recnum", collID.toString());
				req.put("expand", true);
				Response response = m_context.sendRequest(req);
		 
				if (response.statusOK())
				{
					List list = response.getList("termNames");
					if (list != null)
					{
						termNames = new String[list.size()];
						termNames = (String[])list.toArray(termNames);
					}
				}
				else
				{
					throw new Exception(response.getString("message", "<no message>"));
				}
			}
		}
		}
		finally
		{
			rec.close();
		}
		return termNames != null ? termNames : new String[0];
	}
	public VocabTerm addTerm(VocabTerm parentTerm, String code, String name, String desc) throws Exception
	{
		Request req = new Request("vocab");
		req.put("action", "addTerm");
		req.put("parent", parentTerm.getID());
		req.put("code", code);
		req.put("name", name);
		// A null or empty description sends no desc key. Otherwise each line becomes one list
		// element, and String.split drops trailing empty lines, so "a\n\n" sends just ["a"].
		if (desc != null && desc.length() > 0)
		{
			List list = new ArrayList();
			String[] lines = desc.split("\n");
			for(int i=0; i<lines.length; i++)
			{
				list.add(lines[i]);
			}
			req.put("desc", list);
		}
		Response response = m_context.sendRequest(req);
	
		if (response.statusOK())
		{
			// Only the ID comes from the service; code, name and desc are copied from the
			// arguments, so the local desc keeps any trailing newlines that were not sent.
			VocabTermImpl term = new VocabTermImpl(response.getInt("id", 0));
			term.setCode(code);
			term.setName(name);
			term.setDesc(desc);
			return term;
		}
		else
		{
			throw new Exception(response.getString("message", "<no message>"));
		}
	}
	public void addTermForCollection(VocabTerm term, RecordID collID) throws Exception
	{
		// Null arguments make this call a silent no-op rather than an error.
		if (term == null || collID == null)
		{
			return;
		}
		Request req = new Request("vocab");
		req.put("action", "addTermForCollection");
		req.put("id", term.getID());
		req.put("recnum", collID.toString());
		Response response = m_context.sendRequest(req);
		if (!response.statusOK())
		{
			throw new Exception(response.getString("message", "<no message>"));
		}
	}
	public void removeTermNameFromCollection(String name, RecordID collID) throws Exception
	{
		// Same null no-op rule as addTermForCollection, but the term is identified by name rather
		// than by ID.
		if (name == null || collID == null)
		{
			return;
		}
		Request req = new Request("vocab");
		req.put("action", "removeTermNameFromCollection");
		req.put("termName", name);
		req.put("recnum", collID.toString());
		Response response = m_context.sendRequest(req);
		if (!response.statusOK())
		{
			throw new Exception(response.getString("message", "<no message>"));
		}
	}
	/**
	 * Setters are private, so only Vocabulary code fills in a term; getVocabulary returns the
	 * enclosing instance that built it.
	 */
	private class VocabTermImpl implements VocabTerm {
		
		private int im_nID;
		private String im_sCode;
		private String im_sName;
		private String im_sDesc;

		private VocabTermImpl(int id) {
			im_nID = id;
		}
		
		public int getID() {
			return im_nID;
		}

		public String getCode() {
			return im_sCode;
		}
		private void setCode(String s) {
			im_sCode = s;
		}

		public String getName() {
			return im_sName;
		}
		private void setName(String s) {
			im_sName = s;
		}
		
		public String getDesc() {
			return im_sDesc;
		}
		private void setDesc(String s) {
			im_sDesc = s;
		}
		
		public Vocabulary getVocabulary() {
			return Vocabulary.this;
		}
		
	}
	/**
	 * Extends RuntimeException and shadows java.lang.Exception inside this class, so every "throws
	 * Exception" clause here declares this unchecked type and callers are not forced to catch it.
	 */
	public static class Exception extends RuntimeException {
		public Exception(String message)
		{
			super(message);
		}
		public Exception(String message, Throwable cause)
		{
			super(message, cause);
		}
		/**
		 * Appends the cause on a new line after "Caused by:" so a single toString shows both
		 * messages.
		 */
		public String toString() {
			StringBuffer buf = new StringBuffer();
			buf.append(super.toString());
			Throwable cause = getCause();
			if (cause != null)
			{
				buf.append('\n');
				buf.append("Caused by:");
				buf.append(cause);
			}
			return buf.toString();
		}
	}

}
