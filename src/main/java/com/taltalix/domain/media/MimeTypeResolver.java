package com.taltalix.domain.media;

/**
 * Resolved MIME types.
 */

public interface MimeTypeResolver
{
    /**
     * Resolves an mime type from an implementation specific format.
     * Yields unknown/unknown type if the specified format is unrecognized or null 
     * or if the resolver strategy cannot resolve that format. 
     */
    public String findByFormat(String format);
    
    
    /**
     * Resolves a mime type from an filename.
     * Yields unknown/unknown type if the specified format is unrecognized or null 
     * or if the resolver strategy cannot resolve that format. 
     */
    public String findByFilename(String filename);

}
