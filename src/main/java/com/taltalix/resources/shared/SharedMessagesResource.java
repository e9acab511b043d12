/*
 * Builds a message table for an application context by SAX-parsing a messages XML source. Each
 * message is keyed as app.page.message, and its text is taken in the context language or, failing
 * that, in eng. An MD5 digest of all entries lets lookup compare a fresh parse with the instance
 * cached under the same program name and language. An unchanged table keeps its earlier instance,
 * and a changed one replaces it.
 */
package com.taltalix.resources.shared;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.resources.MessagesResource;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * MessagesResource implementation that caches message lookups.
 */
public class SharedMessagesResource implements MessagesResource {

	/**
	 * Maps LookupKey to the last stored instance; only lookup reads and replaces entries here.
	 */
	private static Map CACHE = new Hashtable();

	private Map m_entries;
	private byte[] m_digest;

	/**
	 * Null arguments become an empty table and an empty digest, so translate and digestEquals
	 * never meet null fields.
	 */
	protected SharedMessagesResource(Map entries, byte[] digest) {
		m_entries = entries != null ? entries : new Hashtable();
		m_digest  = digest  != null ? digest  : new byte[0];
	}

	// MessagesResource methods.

	/**
	 * @return the message stored for key, or <b>null</b> if key is null
	 * or no message matches.
	 * @param key the <code>String</code> message key
	 */
	public String translate(String key) {
		if(key == null) return null;
		return (String)m_entries.get(key);
	}

	/**
	 * @return the message stored for formatKey, populated with args.
	 * @param formatKey the <code>String</code> message key
	 * @param args the <code>Object[]</code> containing the message values to populate
	 * the <code>String</code> after being translated.
	 */
	public String format(String formatKey, Object[] args) {
		return Utils.format(translate(formatKey), args);
	}

	// SharedMessagesResource methods

	protected byte[] getDigest() { return m_digest; }

	/** Compare digest, not hashcode.
	 */
	public boolean digestEquals(SharedMessagesResource resource){
		byte[] one = this.getDigest();
		byte[] two = resource.getDigest();
		boolean equals = true;

		// Arrays of different length are unequal; two empty digests count as equal.
		if(one.length == two.length) {
			for (int i = 0; i < one.length; ++i) {
				if(one[i] != two[i]) {
					equals = false;
					break;
				}
			}
		} else {
			equals = false;
		}

		return equals;
	}

	/**
	 * Finds suitable message resource lookup.
	 */
	static public MessagesResource lookup(ApplicationContext context) {
		Map entries = null;
		byte[] digest = null;
		boolean failed = false;

		InputSource source = Utils.createLocalSource(context);

		// fall back to the default source for the "sym" application
		if(source == null &
				Utils.getApplicationID(context) != null &&
				Utils.getApplicationID(context).equals("sym")) {
			source = Utils.createDefaultSource(context);
		}

		// With no source, entries and digest stay null and failed stays false, so the empty
		// resource is still compared with any cached one by digest.
		if(source != null) {
			// The handler gets the raw context language; when it is null, only eng content is
			// collected, since equals(null) is false.
			MessagesHandler handler = new MessagesHandler(context.getLanguage());

			try {
				XMLReader reader = XMLReaderFactory.createXMLReader();
				disableExternalEntities(reader);
				reader.setContentHandler(handler);
				reader.parse(source);

				// If parsing throws, entries and digest stay null, which gives an empty resource.
				// A cached resource for the same key is then kept and returned instead.
				entries = handler.getEntries();
				// getDigest completes the MD5 computation, so it is read once, after parsing has
				// added every entry.
				digest  = handler.getDigest();
			}
			catch (SAXException e) {
				System.out.println("SharedMessagesResource: caught: " + e);
				failed = true;
			}
			catch (IOException e) {
				System.out.println("SharedMessagesResource: caught: " + e);
				failed = true;
			}
		}

		// reuse the cached instance if its content is unchanged
		SharedMessagesResource resource = new SharedMessagesResource(entries, digest);

		LookupKey key = new LookupKey(context);
		SharedMessagesResource cachedResource = (SharedMessagesResource)CACHE.get(key);

		// Reusing the cached instance keeps callers on one object; for example, two lookups of an
		// unchanged file return the same object.
		if(cachedResource != null && (failed || resource.digestEquals(cachedResource))) {
			resource = cachedResource;
		} else {
			CACHE.put(key, resource);
		}

		return resource;
	}

	/**
	 * Parses like lookup but returns only the entries, including any collected before a parse
	 * error, and leaves the cache untouched.
	 */
	private static Map createEntries(String lang, InputSource source) {
		MessagesHandler handler = new MessagesHandler(lang);

		try {
			XMLReader reader = XMLReaderFactory.createXMLReader();
			disableExternalEntities(reader);

			reader.setContentHandler(handler);
			reader.parse(source);
		}
		catch (SAXException e) {
			System.out.println("SharedMessagesResource: caught exception: " + e);
		}
		catch (IOException e) {
			System.out.println("SharedMessagesResource: caught exception: " + e);
		}

		return handler.getEntries();
	}

	/** Turns off external entity and DTD loading where the parser supports it. */
	private static void disableExternalEntities(XMLReader reader) {
		String[] features = {
			"http://xml.org/sax/features/external-general-entities",
			"http://xml.org/sax/features/external-parameter-entities",
			"http://apache.org/xml/features/nonvalidating/load-external-dtd"
		};
		for (int i = 0; i < features.length; i++) {
			try {
				reader.setFeature(features[i], false);
			} catch (SAXException e) {
				// feature not supported by this parser
			}
		}
	}

	// --------------------------------------------------------------
	// Inner classes.
	// --------------------------------------------------------------

	/**
	 * DefaultHandler implementation for reading messages XML.
	 */
	private static class MessagesHandler extends DefaultHandler {

		/**
		 * Parsing state: the current app, page and message ids, set by start tags and cleared by
		 * end tags, plus two buffers filled inside content elements, one for the requested
		 * language and one for eng.
		 */
		private String im_sLang;
		private Map im_entries;
		private String im_sAppID;
		private String im_sPageID;
		private String im_sMessageID;
		private boolean im_bAppendValue;
		private StringBuffer im_valueBuf;
		private boolean im_bAppendDflt;
		private StringBuffer im_dfltBuf;
		private MessageDigest im_digester;

		private MessagesHandler(String lang) {
			im_sLang = lang;
			im_entries = new HashMap();
			im_valueBuf = new StringBuffer();
			im_dfltBuf = new StringBuffer();

			try {
				// Without MD5 the handler still collects entries, but every digest is empty, so
				// any two such tables compare as equal.
				im_digester = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				System.out.println("MessagesHandler:MD5 not found: " + e);
			}
		}

		public Map getEntries() { return im_entries; }
		/**
		 * MessageDigest.digest resets the digester, so a second call would not return the same
		 * bytes.
		 */
		public byte[] getDigest() { return im_digester != null ? im_digester.digest() : new byte[0]; }

		private void addEntry(String key, String value){
			im_entries.put(key, value);
			if(im_digester != null){
				// Bytes are fed in the order entries are added, using the platform default
				// charset, so reordering messages changes the digest.
				im_digester.update(key.getBytes());
				im_digester.update(value.getBytes());
			}
		}

		// ContentHandler methods
		public void startElement(String uri, String localName, String qName, Attributes attrs) {
			if("app".equals(localName)) {
				im_sAppID = attrs != null ? attrs.getValue("id") : null;
			}
			else if("page".equals(localName)) {
				im_sPageID = attrs != null ? attrs.getValue("id") : null;
			}
			else if("message".equals(localName)) {
				im_sMessageID = attrs != null ? attrs.getValue("id") : null;
			}
			else if("content".equals(localName)) {
				// A content element without lang counts as eng; when the requested language is
				// eng, both buffers fill from the same text.
				String lang = attrs != null ? attrs.getValue("lang") : null;
				if(lang == null){
					lang = "eng";
				}
				if(lang.equals(im_sLang)){
					im_bAppendValue = true;
				}
				if(lang.equals("eng")){
					im_bAppendDflt = true;
				}
			}
		}

		public void endElement(String uri, String localName, String qName) {
			if("app".equals(localName)) {
				im_sAppID = null;
			}
			else if("page".equals(localName)) {
				im_sPageID = null;
			}
			else if("message".equals(localName)) {
				// Messages with no text are skipped. Missing ids leave empty parts in the key: app
				// a, no page and message m give a..m.
				if(im_valueBuf.length() > 0 || im_dfltBuf.length() > 0){
					StringBuffer keyBuf = new StringBuffer();
					if(im_sAppID != null) keyBuf.append(im_sAppID);
					keyBuf.append('.');
					if(im_sPageID != null) keyBuf.append(im_sPageID);
					keyBuf.append('.');
					if(im_sMessageID != null) keyBuf.append(im_sMessageID);

					// Requested-language text wins over eng; several matching content elements in
					// one message are concatenated.
					if(im_valueBuf.length() > 0){
						addEntry(keyBuf.toString(), im_valueBuf.toString());
					}else{
						addEntry(keyBuf.toString(), im_dfltBuf.toString());
					}

					im_valueBuf.setLength(0);
					im_dfltBuf.setLength(0);
				}

				im_sMessageID = null;
			}
			else if("content".equals(localName)) {
				im_bAppendValue = false;
				im_bAppendDflt = false;
			}
		}

		/**
		 * SAX may split one text node over several calls, so the text is appended rather than
		 * replaced.
		 */
		public void characters (char[] chars, int start, int len) {
			if(im_bAppendValue){
				im_valueBuf.append(chars, start, len);
			}
			if(im_bAppendDflt){
				im_dfltBuf.append(chars, start, len);
			}
		}
	}

	/**
	 * Object for locating message resources, containing
	 * data from ApplicationContext necessary for lookup.
	 */
	private static class LookupKey {

		private String programName;
		private String lang;

		private LookupKey(ApplicationContext context) {
			programName = context.getProgramName();
			lang = context.getLanguage();
			// Normalising to eng makes a null or empty language share one cache entry.
			if(lang == null || lang.length() == 0) lang = "eng";
		}
		
		// LookupKey methods
		public String getProgramName() { return programName; }
		public String getLanguage() { return lang; }
		
		// Object methods
		public int hashCode(){
			// Built from the same two fields that equals compares, as the Hashtable requires.
			return getProgramName().hashCode() + 31 * getLanguage().hashCode();
		}

		public boolean equals(Object o){
			if (o instanceof LookupKey){
				LookupKey key = (LookupKey)o;
				return this.getProgramName().equals(key.getProgramName())
					&& this.getLanguage().equals(key.getLanguage());
			}
			return false;
		}
	}

}
