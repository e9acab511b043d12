/*
 * Supplies the EAD-specific pieces an XMLEditorKit needs: the factory class name, the document
 * type declaration, a skeleton for new documents, per-tag help addresses, and parsing that can
 * upgrade EAD 1.0 documents. createDocument parses through the base class without conversion. If
 * conversion is requested and the document declares the 1.0 public identifier, it then runs the
 * document through an XSLT stylesheet named by the converter_xsl configuration property. The
 * stylesheet receives a DTD path, the conversion date and any name=value pairs from
 * converter_params. The compiled stylesheet is cached in the converter field once it has been
 * created.
 */
package com.taltalix.metadata.ead;

import com.taltalix.datefield;
import com.taltalix.metadata.MetaData;
import com.taltalix.metadata.XMLEditorKit;
import com.taltalix.util.MilDenseTimestamp;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * An Editor Kit for EAD documents.
 */
public class EADEditorKit extends XMLEditorKit
{
    /**
     * Public identifier compared with a parsed document's DOCTYPE to decide whether it is
     * converted. getDocumentType writes this same identifier.
     */
    private static final String V1_PUBLIC_ID = "-//Society of American Archivists//DTD ead.dtd (Encoded Archival Description (EAD) Version 1.0)//EN";

    public EADEditorKit(XMLEditorKit.Config config)
    {
        super(config);
    }

    public String getEditorFactoryClassname()
    {
        // Returns the fully qualified name of EADEditorFactory as a string, not a class reference.
        return "com.taltalix.metadata.ead.EADEditorFactory";
    }

    /**
     * Get the document type declaration.
     */
    public String getDocumentType()
    {
        // TODO: allow for different SYSTEM identifier?
        StringBuffer buf = new StringBuffer();
        // The public identifier is split over three appends but joins to exactly the V1_PUBLIC_ID
        // value. The system identifier comes from getSystemId.
        buf.append("<!DOCTYPE ead PUBLIC \"");
        buf.append("-//Society of American ");
        buf.append("Archivists//DTD ead.dtd (Encoded Archival Description ");
        buf.append("(EAD) Version 1.0)//EN\" \"");
        buf.append(getSystemId());
        buf.append("\">");
        return buf.toString();
    }

    /**
     * Get the text for an "empty" document.
     */
    public String getEmptyDocument()
    {
        StringBuffer buf = new StringBuffer();
        // The skeleton contains eadheader with eadid and filedesc/titlestmt, plus archdesc. These
        // are the children whose SimpleEditor specs in EADEditorFactory carry false.
        buf.append(getDocumentType());
        buf.append('\n');
        buf.append("<ead>\n");
        buf.append("\t<eadheader>\n");
        buf.append("\t\t<eadid>\n");
        buf.append("\t\t</eadid>\n");
        buf.append("\t\t<filedesc>\n");
        buf.append("\t\t\t<titlestmt>\n");
        buf.append("\t\t\t</titlestmt>\n");
        buf.append("\t\t</filedesc>\n");
        buf.append("\t</eadheader>\n");
        buf.append("\t<archdesc>\n");
        buf.append("\t</archdesc>\n");
        buf.append("</ead>");
        return buf.toString();
    }

    public String getTagHelpURL(Element elem)
    {
        StringBuffer buf = new StringBuffer();
        // The address is a fixed prefix, the tag name and .html. For the tag did it ends in
        // /did.html.
        buf.append("http://www.loc.gov/ead/tglib/elements/");
        buf.append(elem.getTagName());
        buf.append(".html");
        return buf.toString();
    }

    /**
     * Create a DOM Document from a SAX InputSource.
     * @param input The source of the document data.
     * @param convert Whether to convert EAD 1.0 documents with the
     * configured stylesheet.
     */
    public Document createDocument(InputSource input, boolean convert)
        throws MetaData.ParseException
    {
        // Conversion is turned off in the base class, so that only the check below decides whether
        // the document is transformed.
        Document doc = super.createDocument(input, false);
        if (convert)
        {
            DocumentType doctype = doc.getDoctype();
            // A document without a DOCTYPE, or with any other public identifier, is returned as
            // parsed.
            if (doctype != null && V1_PUBLIC_ID.equals(doctype.getPublicId()))
            {
                Transformer transformer = getConverter();
                // With no configured stylesheet, getConverter returns null and the parsed document
                // is returned unconverted.
                if (transformer != null)
                {
                    // DTD location for the converted document
                    transformer.setParameter("dtdpath", getSystemId());

                    // add the current date
                    // TODO: what should this be? (GMT? local?)
                    Calendar now = datefield.getDateFromServer();
                    // The date comes from the Calendar returned by datefield.getDateFromServer.
                    // The same Calendar also feeds the dense timestamp below, so both parameters
                    // describe one moment.
                    transformer.setParameter("convdate", 
                                             datefield.getDateLabel(now));
                    String densetime = String
                        .valueOf(new MilDenseTimestamp(now));
                    // Only the first eight characters of the dense timestamp's string form are
                    // passed.
                    transformer.setParameter("isoconvdate",
                                             densetime.substring(0,8));

                    // add the custom parameters, if any
                    Map params = getConverterParams();
                    // Custom parameters are set after the built-in ones. A converter_params entry
                    // named dtdpath, convdate or isoconvdate therefore replaces that value.
                    if (params != null)
                    {
                        Iterator iterator = params.keySet().iterator();
                        while (iterator.hasNext())
                        {
                            String param = (String)iterator.next();
                            transformer.setParameter(param, params.get(param));
                        }
                    }

                    try
                    {
                        // transform the document
                        DOMResult result = new DOMResult();
                        transformer.transform(new DOMSource(doc), result);
                        Node node = result.getNode();
                        // If the result node is not a Document, the parsed original is kept.
                        if (node instanceof Document)
                        {
                            doc = (Document)node;
                        }
                    }
                    catch (TransformerException e)
                    {
                        // Transformation failures reach the caller as ParseException with the
                        // original exception attached as cause.
                        throw new MetaData.ParseException("Couldn't transform", e);
                    }
                }
            }
        }
        return doc;
    }

    private Transformer converter;

    private Transformer getConverter()
        throws MetaData.ParseException
    {
        // The stylesheet is compiled once per kit and reused. An empty or missing converter_xsl
        // leaves the field null, so the property is looked up again on each call.
        if (converter == null)
        {
            String converterURL =
                (String)getConfigProperty("converter_xsl");
            if (converterURL != null && converterURL.length() > 0)
            {
                Source source = new StreamSource(converterURL);
                try
                {
                    TransformerFactory tf = TransformerFactory.newInstance();
                    converter = tf.newTransformer(source);
                }
                catch (Exception e)
                {
                    // Any failure while compiling the stylesheet is reported as ParseException.
                    throw new MetaData.ParseException("Failed to convert", e);
                }
            }
        }
        return converter;
    }

    private Map getConverterParams()
    {
        Map params = null;
        Object obj = getConfigProperty("converter_params");
        // Only a List value is read. Any other value, or no value, yields null, and then no custom
        // parameters are set.
        if (obj instanceof List)
        {
            params = new HashMap();
            List list = (List)obj;
            Iterator iterator = list.iterator();
            while (iterator.hasNext())
            {
                String pair = (String)iterator.next();
                // Splits at the first '=': lang=en gives key lang and value en, and a=b=c gives
                // value b=c. Entries with no '=' or starting with '=' are skipped, and a repeated
                // key keeps its last value.
                int index = pair.indexOf('=');
                if (index > 0)
                {
                    params.put(pair.substring(0,index),
                               pair.substring(index+1));
                }
            }
        }
        return params;
    }
}
