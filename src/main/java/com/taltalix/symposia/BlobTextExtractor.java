package com.taltalix.symposia;

import com.taltalix.connect.ApplicationContext;

/**
 * Unlike BlobMetadataExtractor, this returns text instead of filling a record and takes no
 * mappings.
 */
public interface BlobTextExtractor {
	/**
	 * Method to extract text content for text indexing from a BLOB object.
	 * 
	 * @param appContext ApplicationContext object for datafile access
	 * @param blob digital item BLOB object containing the document for text extraction
	 * @return the extracted text
	 */
	public String extractText(ApplicationContext appContext, DigitalItemBlob blob);
}
