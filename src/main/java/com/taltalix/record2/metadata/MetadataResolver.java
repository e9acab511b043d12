/*
 * Opens a stream on external metadata; the local resolver returns null when no file maps.
 */
package com.taltalix.record2.metadata;

import com.taltalix.record2.ExternalMetadata;

import java.io.IOException;
import java.io.InputStream;

public interface MetadataResolver
{
	public InputStream openStreamForMetadata( ExternalMetadata metadata ) throws IOException;
}
