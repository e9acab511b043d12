/*
 * Builds a DarcConfig from a file or stream: the input first goes through DarcConfigPreprocessor,
 * then a XOM Builder parses the result, and the root element is wrapped in DarcConfigImpl. The
 * validate flag is passed to the Builder unchanged.
 */
package com.taltalix.darcconv;

import com.taltalix.darcconfig.DarcConfig;
import com.taltalix.darcconfig.util.DarcConfigPreprocessor;

import java.io.File;
import java.io.InputStream;

import nu.xom.Builder;
import nu.xom.Document;

public class DarcConfigFactory 
{
    
    /**
     * Returns a fixed absolute path; the file is not opened or checked here.
     */
    public static File getDefaultFile() 
    {
        return new File("/iiibase/darcconfig.xml");
    }
    
    public static DarcConfig newInstance(File file, boolean validate) 
        throws DarcConfigParseException
    {
        return build(file, null, validate);
    }
    
    public static DarcConfig newInstance(InputStream in, boolean validate) 
        throws DarcConfigParseException
    {
        return build(null, in, validate);
    }
    
    private static DarcConfig build(File file, InputStream in, boolean validate) 
        throws DarcConfigParseException
    {
        Document doc = buildDocument(file, in, validate);
        DarcConfigImpl config =  new DarcConfigImpl(doc.getRootElement());
        return config;
    }
   
    static Document buildDocument(File file, boolean validate)
    {
        return buildDocument(file, null, validate);
    }
    
    /**
     * Exactly one of file or in is expected, and a non-null file wins. Runtime exceptions pass
     * through unchanged, while checked ones such as I/O or parse errors are wrapped in
     * DarcConfigParseException.
     */
    private static Document buildDocument(File file, InputStream in, boolean validate)
    {
        Builder builder = new Builder(validate); 
        try
        {
            InputStream stream = (file != null) 
                ? DarcConfigPreprocessor.processFile(file)
                : DarcConfigPreprocessor.processStream(in);
            Document doc = builder.build(stream);
            return doc;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new DarcConfigParseException(e);
        }
    }
}
