/*
 * Handles Milproto requests that either clear the cache of a shared XMLTransformServer or run an
 * XSLT transformation over XML text sent in the request. serviceMilproto dispatches on the target
 * parameter. doTransform obtains a transformer and its parameters from the server using the
 * request map, parses xmldata with a SAX reader that skips external entities and external DTDs,
 * and writes the result. Every reply is a block of key=value lines between begin= and end=, with
 * status ok or error.
 */
package com.taltalix.servlet;

import com.taltalix.server.XMLTransformServer;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.xml.transform.Transformer;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Applies XSLT transformations to XML data.
 */
public class XMLTransformServlet extends MilprotoServlet {
      
    /**
     * One server instance, created in init and dropped in destroy, is shared by all requests to
     * this servlet, so its cache lasts across requests until a clear request arrives.
     */
    XMLTransformServer m_TServer;

    public static final String CLEAR_ACTION = "clear";
    
    /**
     * Initializes servlet state.
     */
    public void init(ServletConfig config) throws ServletException {
	m_TServer = new XMLTransformServer();

    }

    public void destroy() {
	m_TServer = null;
    }

    //
    // Outputs error into Milproto format
    //
    private void doError(PrintWriter pw, String sMessage) {
	pw.println("begin=");
	pw.println("status=error");
	pw.println("message="+ sMessage);
	pw.println("end=");
    }
    
    public void serviceMilproto(MilprotoRequest request, MilprotoResponse response)
	throws ServletException {
	// based on target, clear the cache or transform
	String sTarget = (String)request.getMilprotoParam("target");
	System.out.println("target = " + sTarget);
	// Any target other than clear, including a missing one, is treated as a transform request.
	if (CLEAR_ACTION.equals(sTarget)) {
	    doClear(request, response);
	} else {
	    doTransform(request, response);
	}
    }

    // clear all loaded styles, etc
    private void doClear(MilprotoRequest request, MilprotoResponse response) {
        m_TServer.clearCache();
	System.out.println("clearing");
	
	PrintWriter pw = response.getWriter();
	pw.println("begin=");
	pw.println("target=clear");
	pw.println("status=ok");
	pw.println("end=");
	pw.println();
    }
    
    private void doTransform(MilprotoRequest request, MilprotoResponse response) {
	
	PrintWriter pw = response.getWriter();

	Transformer transformer = m_TServer.getXSLTransformer(request.m_RequestMap);
	if (transformer == null) {
	    doError(pw, "Invalid xslt");
	    return;
	}//end if

	m_TServer.setParameters(request.m_RequestMap, transformer);
	    
	String sXMLData = (String) request.getMilprotoParam("xmldata");
	StringWriter sw = new StringWriter();
	
	if (sXMLData == null) {
	    doError(pw, "Missing xmldata");
	    return;
	}

	try {
	    SAXSource ss = new SAXSource(createXMLReader(),
					 new InputSource(new StringReader(sXMLData)));
	    transformer.transform(ss, new StreamResult(sw));
	    pw.println("begin=");
	    pw.println("status=ok");
	    // The transform output is wrapped between the __listbegin__ and __listend__ markers so
	    // that multi-line XML can sit in a single xslout value.
	    pw.println("xslout=__listbegin__");
	    pw.println(sw.toString());
	    pw.println("__listend__");
	    pw.println("end=");
	    pw.println();
	} catch(Exception e) {
	    // Parse or transform failures are reported with the exception text as the message, and no
	    // partial output is written.
	    doError(pw, e.toString());
	}
    }

    //
    // Creates the reader for the xml data; DOCTYPEs are read, external entities are not
    //
    private XMLReader createXMLReader() throws Exception {
	SAXParserFactory spf = SAXParserFactory.newInstance();
	spf.setNamespaceAware(true);
	// Turning off external entities and external DTD loading limits parsing to the posted text
	// itself, while inline DOCTYPE declarations are still accepted.
	spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	return spf.newSAXParser().getXMLReader();
    }
}
