package com.taltalix.symposia;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.EOUtils;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;

import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The <code>BlobExtractorFactory</code> class is used to read a configuration file,
 * blob-extract.xml, which defines BLOB extractors used to extract metadata
 * from BLOB files of certain formats. Configuration errors raise a
 * <code>ConfigurationError</code> exception, a runtime exception.
 * <p>
 * The <code>newInstance</code> factory method parses the file and returns a
 * <code>BlobExtractorFactory</code> object. Once the object is obtained, it
 * can be used to create metadata extractor objects for a specific 
 * BLOB.
 */
public final class BlobExtractorFactory {
	/**
	 * Built with a null map, so both lookup maps stay empty and newMetadataExtractor returns null
	 * for every blob; one instance is shared by every caller.
	 */
	private static final BlobExtractorFactory EMPTY_FACTORY = new BlobExtractorFactory(null);
	
	private Map m_infos = new HashMap();
	private Map m_metadataExtractors = new HashMap();
	
	/**
	 * Constructs new factory object from map of configuration information.
	 * 
	 * @param infos
	 */
	private BlobExtractorFactory(Map infos) {
		if (infos != null) {
			String key, type, format;
			Iterator i = infos.keySet().iterator();
			while (i.hasNext()) {
				key = (String)i.next();
				ExtractorInfo info = (ExtractorInfo)infos.get(key);
				// The constructor is only handed the builder's map, which is already keyed by id.
				// Metadata entries are also indexed by format; if two share a format, HashMap
				// iteration order decides which one is kept.
				m_infos.put(info.getId(), info);
				type = info.getType();
				if (type != null && type.equals("metadata")) {
					format = info.getFormat();
					if (format != null)
						m_metadataExtractors.put(format, info);
				}
			}
		}
	}
	
	/**
	 * Factory method to create a new <code>BlobExtractorFactory</code> object.
	 * This will cause the configuration file to be read. In the absence of
	 * configuration problems, a new object is returned. If metadata extraction
	 * is not enabled or the configuration file is not available, the empty
	 * instance of the factory is returned (without an error message).
	 * Configuration problems will result in a <code>ConfigurationError</code>
	 * exception being thrown.
	 *  
	 * @param context <code>ApplicationContext</code> for datafile server
	 * @return new BlobExtractorFactory object
	 * @throws ConfigurationError 
	 */
	public static BlobExtractorFactory newInstance(ApplicationContext context)
			throws ConfigurationError {
		// A missing setting counts as false, so extraction is off unless it is explicitly enabled.
		if (EOUtils.getBoolean(context, "has_extract_meta", false) == false)
			return getEmptyInstance();
		
		Request req = new Request("datafile");
		req.put("file", "blob-extract.xml");
		Response response = context.sendDataRequest(req);
		List lines = response.getList("file");
		// A missing configuration file disables extraction quietly instead of raising an error.
		if (lines == null)
			return getEmptyInstance();
		
		// flatten XML into single string
		StringBuffer buf = new StringBuffer();
		int i, cnt = lines.size();
		for (i = 0; i < cnt; i++) {
			buf.append((String)lines.get(i));
			// The newline is put back after each line so that line numbers in parse errors match
			// the file.
			buf.append('\n');
		}
		String sFile = buf.toString();
		
		// parse the XML string
		FactoryBuilder builder = new FactoryBuilder();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// don't resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser parser = factory.newSAXParser();
			
			InputSource source = new InputSource(new StringReader(sFile));
			parser.parse(source, builder);
		}
		catch (Exception exc) {
			// Errors raised by the handler, such as a duplicate id or a stray mapping, arrive here
			// as SAXParseException and are wrapped too.
			throw new ConfigurationError("couldn't parse XML file", exc);
		}
		
		// now build the factory instance
		return builder.build();
	}
	
	/**
	 * Gets an 'empty' <code>BlobExtractorFactory</code> object used for all installations
	 * that do not call for extracting metadata from BLOB files.
	 * 
	 * @return BlobExtractorFactory object
	 */
	public static BlobExtractorFactory getEmptyInstance() {
		return EMPTY_FACTORY;
	}
	
	/**
	 * Parses the BLOB extraction configuration file and builds a factory object.
	 * 
	 */
	private static class FactoryBuilder extends DefaultHandler {
		private Map im_extractors;
		private ExtractorInfo im_extractor;
		private Locator im_locator;
		
		private FactoryBuilder() {
			super();
			im_extractors = new HashMap();
		}
		
		/**
		 * Only entries of type "metadata" are checked; other and untyped entries pass through
		 * unvalidated. The first error found aborts the whole build.
		 */
		private BlobExtractorFactory build() throws ConfigurationError {
			// Validate the metadata extractor definitions (parents and
			// class names) and prepare ExtractorInfo objects for handoff
			// to the factory.
			
			ExtractorInfo info, info2;
			BlobMetadataExtractor extractor;
			Class clazz;
			Constructor con;
			String key, type, className, parent;
			
			Iterator i = im_extractors.keySet().iterator();
			while (i.hasNext()) {
				key = (String)i.next();
				info = (ExtractorInfo)im_extractors.get(key);
				type = info.getType();
				if (type != null) {
					if (type.equals("metadata")) {
						// extractor configuration should either be directly
						// specified with class name or extend existing
						// extractor definition
						parent = info.getExtends();
						// Inheritance is one level deep: the parent must exist, have type
						// "metadata" and not extend anything itself. A child's own classname is
						// replaced by the parent's.
						if (parent != null) {
							// look for parent in list of extractors
							info2 = (ExtractorInfo)im_extractors.get(parent);
							if (info2 == null)
								throw new ConfigurationError("no parent found for "+info.getId());
							if (type.equals(info2.getType()) == false)
								throw new ConfigurationError("invalid parent type for "+info.getId());
							if (info2.getExtends() != null)
								throw new ConfigurationError("parent cannot extend for "+info2.getId());
							info.setClassName(info2.getClassName());
							// Example: parent [title->t, author->a], child [author->c, date->d]
							// gives [title->t, author->c, date->d]. The overridden entry keeps the
							// parent's position.
							info.setParentMappings(info2.getMappings());
						}
						else {
							// class name must be present and refer to a valid class
							className = info.getClassName();
							if (className != null) {
								try {
									clazz = Class.forName(className);
									con = clazz.getConstructor((Class[])null);
									// The instance is made only to prove the class loads, has a
									// public no-argument constructor and is a
									// BlobMetadataExtractor; it is then discarded.
									extractor = (BlobMetadataExtractor)con.newInstance((Object[])null);
								}
								catch (ClassNotFoundException cnfe) {
									throw new ConfigurationError("invalid metadata extractor implementation "
											+className, cnfe);
								}
								catch (ClassCastException cce) {
									throw new ConfigurationError(className+
											" is not a BlobMetadataExtractor", cce);
								}
								catch (Exception exc) {
									throw new ConfigurationError("bad class "+className, exc);
								}
							}
							else
								throw new ConfigurationError("no class name defined for "
										+info.getId());
						}
					}
				}
			}
			return new BlobExtractorFactory(im_extractors);
		}
		
        public void setDocumentLocator(Locator locator) {
        	im_locator = locator;
        }	
        
        /**
         * Tags and attributes are matched by qName exactly as written. Unknown attributes and
         * elements are ignored.
         */
        public void startElement(String uri, String localName, String qName, Attributes attrs)
        		throws SAXException {
        	if (qName == null)
        		return;
        	
        	int i, cnt, index;
        	String name, value;
        	if (qName.equals("extractor")) {
        		im_extractor = new ExtractorInfo();
        		cnt = attrs.getLength();
        		for (i = 0; i < cnt; i++) {
        			name = attrs.getQName(i);
        			value = attrs.getValue(i);
        			if (name.equals("id"))
        				im_extractor.setId(value);
        			else if (name.equals("type"))
        				im_extractor.setType(value);
        			else if (name.equals("format"))
        				im_extractor.setFormat(value);
        			else if (name.equals("classname"))
        				im_extractor.setClassName(value);
        			else if (name.equals("extends"))
        				im_extractor.setExtends(value);
        		}
        		if (im_extractor.getId() == null)
        			throw new SAXParseException("'id' attribute not present", im_locator);
        		// Ids must be unique across the file, because parents are found by id.
        		if (im_extractors.containsKey(im_extractor.getId()))
        			throw new SAXParseException("duplicate 'id'", im_locator);
        		im_extractors.put(im_extractor.getId(), im_extractor);
        	}
        	else if (qName.equals("mapping")) {
        		// endElement clears im_extractor, so a mapping after a closing extractor tag is
        		// rejected as well as one before any extractor.
        		if (im_extractor == null)
        			throw new SAXParseException("'mapping' defined outside of 'extractor'", im_locator);
        		String pname = null, ename = null;
        		if ((index = attrs.getIndex("property")) > -1)
        			pname = attrs.getValue(index);
        		if ((index = attrs.getIndex("element")) > -1)
        			ename = attrs.getValue(index);
        		if (pname == null || ename == null || pname.length() <= 0 || ename.length() <= 0)
        			throw new SAXParseException("'mapping' requires non-empty 'property' and 'element' attributes", im_locator);
        		BlobMetadataExtractor.Mapping mapping = new BlobMetadataExtractor.Mapping();
        		mapping.setPropertyName(pname);
        		mapping.setElementName(ename);
        		// Within one extractor, a later mapping for the same property replaces the earlier
        		// one.
        		im_extractor.addMapping(mapping);
        	}
        }
        
        public void endElement(String uri, String localName, String qName) throws SAXException {
        	if (qName != null && qName.equals("extractor"))
        		im_extractor = null;
        }
	}
	
	/**
	 * Factory method to create a new metadata extractor for a given digital item
	 * BLOB object. If a metadata extractor has been created and configured for 
	 * the BLOB, it will be returned. Otherwise, a null object is returned. 
	 * 
	 * @param blob a digital item BLOB object
	 * @return a <code>BlobMetadataExtractor</code> object, if one is configured for the BLOB;
	 * otherwise, null
	 */
	public BlobMetadataExtractor newMetadataExtractor(DigitalItemBlob blob) {
		// The format is matched against the configured format attribute by exact, case-sensitive
		// string equality.
		String format = blob.getFormat();
		if (format == null)
			return null;
		
		BlobMetadataExtractor extractor = null;
		ExtractorInfo info = (ExtractorInfo)m_metadataExtractors.get(format);
		if (info != null) {
			String className = info.getClassName();
			Class clazz;
			Constructor con;
			if (className != null) {
				// A new extractor is created on every call. If creation fails, null is returned
				// just as if no extractor were configured.
				try {
					clazz = Class.forName(className);
					con = clazz.getConstructor((Class[])null);
					extractor = (BlobMetadataExtractor)con.newInstance((Object[])null);
				}
				catch (Exception exc) { /* no extractor if the class can't be instantiated */ }
			}
			
			if (extractor != null) {
				// The extractor receives the configuration's own mapping list, so every extractor
				// made for a format shares that list.
				extractor.setMappings(info.getMappings());
			}
		}
		return extractor;
	}
	
	/**
	 * Simple class to hold configuration information for a BLOB extractor.
	 * The extractor implementation class is given by the classname attribute.
	 * For extractors that implement BLOB metadata, the <code>ExtractorInfo</code>
	 * contains a list of mappings of predefined property names to XML elements.
	 * 
	 */
	private static class ExtractorInfo {
		private String im_sId;
		private String im_sType;
		private String im_sFormat;
		private String im_sClassName;
		private String im_sExtends;
		private List im_mappings;
		
		private ExtractorInfo() {
			super();
			im_mappings = new ArrayList();
		}
		
		public String getId() {
			return im_sId;
		}
		public void setId(String id) {
			im_sId = id;
		}
		
		public String getType() {
			return im_sType;
		}
		public void setType(String type) {
			im_sType = type;
		}
		
		public String getFormat() {
			return im_sFormat;
		}
		public void setFormat(String format) {
			im_sFormat = format;
		}
		
		public String getClassName() {
			return im_sClassName;
		}
		public void setClassName(String className) {
			im_sClassName = className;
		}
		
		public String getExtends() {
			return im_sExtends;
		}
		public void setExtends(String parent) {
			im_sExtends = parent;
		}
		
		/**
		 * Mappings are keyed by property name; a repeat replaces the entry in place, so the
		 * original order is kept.
		 */
		public void addMapping(BlobMetadataExtractor.Mapping mapping) {
			String property = mapping.getPropertyName();
			BlobMetadataExtractor.Mapping m;
			int i, cnt = im_mappings.size();
			for (i = 0; i < cnt; i++) {
				m = (BlobMetadataExtractor.Mapping)im_mappings.get(i);
				if (property.equals(m.getPropertyName())) {
					im_mappings.set(i, mapping);
					return;
				}
			}
			im_mappings.add(mapping);
		}
		
		public List getMappings() {
			return im_mappings;
		}
		
		private void setParentMappings(List parentMappings) {
			// this is a parent merge to setup the instance mappings
			// for the extractor
			List oldMappings = im_mappings;
			im_mappings = new ArrayList();
			im_mappings.addAll(parentMappings);
			
			int i, cnt = oldMappings.size();
			for (i = 0; i < cnt; i++)
				addMapping((BlobMetadataExtractor.Mapping)oldMappings.get(i));
		}
	}
	
	/**
	 * Runtime exception raised for BLOB extraction configuration errors.
	 * 
	 */
	public static class ConfigurationError extends RuntimeException {
		public ConfigurationError(String message) {
			super(message);
		}
		public ConfigurationError(String message, Throwable cause) {
			super(message, cause);
		}
		
		/**
		 * The cause is appended to the text so that logs printing only toString still show it.
		 */
		public String toString() {
			StringBuffer buf = new StringBuffer();
			buf.append(super.toString());
			Throwable cause = getCause();
			if (cause != null) {
				buf.append('\n');
				buf.append("Caused by:");
				buf.append(cause);
			}
			return buf.toString();
		}
	}
}
