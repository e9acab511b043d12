package com.taltalix.record2.metadata;

import com.taltalix.record2.ExternalMetadata;

import java.io.IOException;

import javax.xml.transform.Result;
import javax.xml.transform.TransformerException;

/**
 * Objects that can transform metadata to HTML.
 * 
 */
public interface MetadataTransformer 
{
	/**
	 * Transform external metadata to HTML.
	 */
	public void transformToHtml( ExternalMetadata metadata, Result resultHtml )
		throws TransformerException, IOException;
}
