package com.taltalix.symposia;

import com.taltalix.common.record.Record;

import java.util.Collections;
import java.util.List;

/**
 * The BlobMetadataExtractor class is a base class for extracting metadata
 * for digital item BLOB records.
 * <p>
 * Configuration mappings for (predefined) property names to tag names are
 * defined in a configuration file and supplied to the object after it is
 * constructed.
 */
public abstract class BlobMetadataExtractor {
	/**
	 * A list of Mapping objects; subclasses read it only through getMappingCount and getMappingAt.
	 */
	private List m_mappings;
	
	/**
	 * Constructor for <code>BlobMetadataExtractor</code> object.
	 */
	public BlobMetadataExtractor() {
		super();
		// Starts as an immutable empty list, so the count is 0 until the factory supplies
		// mappings.
		m_mappings = Collections.EMPTY_LIST;
	}
	
	/**
	 * Method to set metadata mappings for metadata extractor. Mappings define
	 * the map between element (tag) names in the metadata document and the internal
	 * fields and property names as they are used in digital item records.
	 * 
	 * @param mappings a list of <code>BlobMetadataExtractor.Mapping</code> objects
	 */
	final void setMappings(List mappings) {
		// Null keeps the current list, so getMappingCount never sees a null list.
		if (mappings != null)
			m_mappings = mappings;
	}
	
	/**
	 * Gets the number of metadata mappings for metadata extraction.
	 * @return the number of mappings
	 */
	protected final int getMappingCount() {
		return m_mappings.size();
	}
	
	/**
	 * Gets the metadata mapping at specified index. An IndexOutOfBounds 
	 * exception occurs if the index is out of range.
	 * @param index mapping index value
	 * @return a <code>BlobMetadataExtractor.Mapping</code> object
	 */
	protected final Mapping getMappingAt(int index) {
		return (Mapping)m_mappings.get(index);
	}
	
	/**
	 * Method to extract metadata from a BLOB. Implemented for metadata
	 * extractor classes.
	 * 
	 * @param record the digital item RECORD object that is modified to include
	 * the extracted metadata.
	 * @param blob the digital item BLOB object to be extracted.
	 * @throws ExtractException
	 */
	public abstract void extractMetadata(Record record, DigitalItemBlob blob)
			throws DigitalItemBlob.ExtractException;
	
	/**
	 * One property-to-element pair; the factory only builds these with non-empty names.
	 */
	public static class Mapping {
		private String im_sPropertyName;
		private String im_sElementName;
		
		public String getPropertyName() {
			return im_sPropertyName;
		}
		public void setPropertyName(String propertyName) {
			im_sPropertyName = propertyName;
		}
		public String getElementName() {
			return im_sElementName;
		}
		public void setElementName(String elementName) {
			im_sElementName = elementName;
		}
	}
}
