package com.taltalix.server;

import com.taltalix.Lookup;
import com.taltalix.iiiopt;
import com.taltalix.milproto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.XMLConstants;
import javax.xml.transform.ErrorListener;
import javax.xml.transform.Source;
import javax.xml.transform.SourceLocator;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;

/**
 * The XML transformation server uses JAXP to provide XSL
 * transformation of XML data.
 * 
 * <BR>
 * This server accepts the following Milnet strings:
 * <UL>
 * <LI> target (info)
 * <LI> target (clear)
 * <LI> xslurl (URL of XSL to fetch and cache, will take sometime)
 * <LI> xsldata (XSL to use for transform in text form)
 * <LI> xmldata (XML to transform via rules of XSL)
 * <LI> parameters (list of keyword=value to apply to transform of xmldata)
 * </UL>
 * An error will be returned if neither xslurl or xsldata is present in request.
 * <P>
 * 
 * <BR>
 * Transforms loaded from an xslurl are cached in a local Hashtable for
 * subsequent reuse.
 * <P>
 * 
 */
public class XMLTransformServer implements HttpRequestHandlerInterface {
  private static final int m_nMaxEntries = 100;

  // Insert DTD path for XSL files
  private static String m_sDTDPath = Lookup.lookupName("dtddir");
  private static String m_sLogPath = null;
  private String m_sMessage; // use for any error

  private static Logger log = Logger.getLogger(XMLTransformServer.xmlTransformServerClass == null
      ? (XMLTransformServer.xmlTransformServerClass = classForName("com.taltalix.server.XMLTransformServer"))
      : XMLTransformServer.xmlTransformServerClass);

  Hashtable m_lhTransformers = new Hashtable();

  private void setErrorMessage(String sMessage) {
    m_sMessage = sMessage;
  }

  /**
   * Set the list of parameters for the transform (more like XSL style of
   * doing). This will apply to any future transforms.
   * 
   * @param request is the map data input
   * @param transformer is the current XSLT to change
   */
  public void setParameters(Map request, Transformer transformer) {
    mymilstring mString = new mymilstring();
    List parameters = (List) request.get("parameters");
    if (parameters == null)
      return;
    transformer.clearParameters();
    Iterator iterator = parameters.iterator();
    while (iterator.hasNext()) {
      String sLine = (String)iterator.next();
      int nIndex;
      String sName;
      String sValue;
      if ((nIndex = sLine.indexOf('=')) < 0)
        continue;
      sName = sLine.substring(0, nIndex);
      if (sName.equals(""))
        continue;
      if (nIndex >= sLine.length() - 1)
        sValue = "";
      else
        sValue = sLine.substring(nIndex + 1);
      log.debug("post:name=" + sName + ":" + sValue);
      transformer.setParameter(sName, mString.getString(sValue));
    }
  }

  private static void dump(String s) {
    System.out.println("dump:\n" + s);
    for (int nIndex = 0; nIndex < s.length(); nIndex++) {
      if (s.charAt(nIndex) > 127)
        System.out.println("s[" + nIndex + "]=(" + s.charAt(nIndex) + ") "
            + Integer.toHexString((int)s.charAt(nIndex)));
    }
    System.out.println("enddump:");
  }

  /**
   * Read a whole file into a String decoded as UTF-8; exits the program
   * if the file cannot be opened, read or decoded.
   * 
   * @param sFileName is the name of the file to read
   */
  private String fileToString(String sFileName) {
    File file = null;
    FileInputStream fileReader = null;
    long nSize = 0;
    try {
      file = new File(sFileName);
      fileReader = new FileInputStream(file);
      nSize = file.length();
    } catch (FileNotFoundException e) {
      System.out.println("Open Failed for " + sFileName + ",msg=" + e.getMessage());
      System.exit(1);
    }
    byte buffer[] = new byte[(int)nSize];
    try {
      fileReader.read(buffer);
      fileReader.close();
    } catch (IOException e) {
      System.out.println("Read Failed for " + sFileName + ",msg=" + e.getMessage());
      System.exit(1);
    }
    String sFile = null;
    try {
      sFile = new String(buffer, 0, (int)nSize, "UTF-8");
    } catch (Exception e) {
      System.out.println("file to string failed for " + sFileName + ",msg=" + e.getMessage());
      System.exit(1);
    }
    return sFile;
  }

  /**
   * Main routine which allows xml and xsl to be used from the run line to
   * generate a transform in a file context.
   * 
   * @param sXslName is the filename of the xsl file
   * @param sXmlName is the filename of the xml file
   */
  public void doFile(String sXslName, String sXmlName) {
    String sXslData = fileToString(sXslName);
    String sXmlData = fileToString(sXmlName);
    Hashtable hPseudoRequest = new Hashtable();
    hPseudoRequest.put("xsldata", sXslData);
    Transformer transformer = getXSLTransformer(hPseudoRequest);
    StreamSource ss = new StreamSource(new StringReader(sXmlData));
    StringWriter sw = new StringWriter();
    try {
      transformer.transform(ss, new StreamResult(sw));
      System.out.println("begin=");
      sXmlData = sw.toString();
      System.out.println(sXmlData);
      System.out.println("end=");
    } catch (Exception e) {
      System.out.println("begin=");
      // Cause gives more detail than the message.
      System.out.println("status=error");
      System.out.println("message=" + e.getCause());
      System.out.println("end=");
    }
  }

  public void handleRequest(PrintStream stream, GenericServer server) {
    String sRequest = server.getPostQuery();
    System.out.println("Request = " + sRequest);

    if (!server.getMethod().equals("POST"))
      return;
    StringTokenizer toks = new StringTokenizer(sRequest, "\n");
    Vector v = new Vector();
    while (toks.hasMoreTokens()) {
      String sNextLine = toks.nextToken();
      v.add(sNextLine);
    }
    Map request = null;
    request = milproto.convertLines(v);
    String sTarget = (String)request.get("target");
    if (sTarget == null) {
      sTarget = "transform";
    }
    // Clear the HashTable cache
    if (sTarget.equals("clear")) {
      log.debug("Clearing cache");
      clearCache();
      stream.println("begin=");
      stream.println("target=clear");
      stream.println("status=ok");
      stream.println("end=");
      stream.println();
      return;
    }
    if (sTarget.equals("info")) {
      log.debug("Returning info");
      stream.println("begin=");
      stream.println("target=info");
      stream.println("status=ok");
      stream.println("version=320@(#) XMLTransformServer.java 320.1@(#) 12/5/05 16:48:05");
      stream.println("end=");
      stream.println();
      return;
    }

    Transformer transformer = getXSLTransformer(request);

    if (transformer != null)
      setParameters(request, transformer);

    StreamSource ss = new StreamSource(new StringReader((String)request.get("xmldata")));
    if (m_sDTDPath != null) {
      ss.setSystemId("file://" + m_sDTDPath);
    }
    StringWriter sw = new StringWriter();
    try {
      // no transformer: getXSLTransformer has set the message that says why
      if (transformer == null)
        throw new TransformerException(m_sMessage);
      transformer.transform(ss, new StreamResult(sw));
      stream.println("begin=");
      stream.println("target=transform");
      stream.println("status=ok");
      stream.println("xslout=__listbegin__");
      stream.println(sw.toString());
      stream.println("__listend__");
      stream.println("end=");
      stream.println();
    } catch (Exception e) {
      stream.println("begin=");
      stream.println("target=transform");
      stream.println("status=error");
      stream.println("message=" + e.getMessage());
      stream.println("xslout=__listbegin__");
      e.printStackTrace(stream);
      stream.println("__listend__");
      stream.println("end=");
    }
  }

  public void clearCache() {
    m_lhTransformers.clear();
  }

  public Transformer getXSLTransformer(Map request) {
    TransformerFactory tFactory = null;
    Transformer transformer = null;
    Source xslSource = null;
    boolean bXSLURL = false;

    String sURL = (String)request.get("xslurl");
    if (sURL != null) {
      log.debug("xslurl=" + sURL);
      if ((transformer = (Transformer)m_lhTransformers.get(sURL)) != null) {
        log.debug("using cached xslurl=" + sURL);
        return transformer;
      } else {
        log.debug("creating new transform=" + sURL);
        try {
          xslSource = new StreamSource((new URL(sURL)).openStream());
          bXSLURL = true;
        } catch (Exception e) {
          log.debug("bad xslurl=" + sURL);
          setErrorMessage("Bad XSL URL=" + sURL);
          return null;
        }
      }
    } else {
      String sXSLData = (String)request.get("xsldata");
      if (sXSLData == null) {
        log.debug("error no xslurl or xsldata specified");
        setErrorMessage("Must specify xslurl or xsldata in protocol");
        return null;
      }
      xslSource = new StreamSource(new StringReader(sXSLData));
    }
    try {
      tFactory = TransformerFactory.newInstance();
      tFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      try {
        tFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "all");
        tFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "all");
      } catch (IllegalArgumentException e) {
        log.debug("external access attributes not supported");
      }
      tFactory.setErrorListener(new BadTransform());
      tFactory.setURIResolver(new URIBase());
      transformer = tFactory.newTransformer(xslSource);
      transformer.setErrorListener(new BadTransform());
      transformer.setURIResolver(new URIBase());

      // cache the transformer for more speed locally.
      if (bXSLURL)
        m_lhTransformers.put(sURL, transformer);
    } catch (Exception e) {
      e.printStackTrace();
      setErrorMessage("Exception in transform creation: " + e.getCause());
    }
    log.debug("new transformer generated");
    return transformer;
  }

  /**
   * Pass-through conversion of transform parameter values.
   */
  private class mymilstring
  {
    public String getString(String in) {
      return in;
    }
  }

  /**
   * Resolve an href with no base against the local web server.
   */
  private class URIBase implements URIResolver {
    public Source resolve(String sHRef, String sBase) {
      System.out.println("URIBase: ref=" + sHRef + ", " + "sBase=" + sBase);
      String sNewHRef = sHRef;
      if ((sBase == null || sBase.equals(""))) {
        // they just ask for somthing like dtd/sys111
        if (sNewHRef.charAt(0) != '/')
          sNewHRef = "http://localhost:80/" + sNewHRef;
      }
      try {
        Source source = new StreamSource(new URL(sNewHRef).openStream());
        return source;
      } catch (Exception e) {
        e.printStackTrace();
        return null;
      }
    }
  }

  /**
   * Allow catch of errors through this object for debug/status.
   */
  private class BadTransform implements ErrorListener {
    private void ShowError(String sTitle, TransformerException exception) {
      System.out.println(sTitle + exception.getMessageAndLocation());
      SourceLocator locator = exception.getLocator();
      if (locator == null)
        System.out.println("No location information");
      else {
        System.out.println("Line:   " + locator.getLineNumber());
        System.out.println("Column: " + locator.getColumnNumber());
        System.out.println("PubId:  " + locator.getPublicId());
        System.out.println("SysId:  " + locator.getSystemId());
      }
    }

    public void error(TransformerException exception) {
      ShowError("TransformError: ", exception);
    }

    public void fatalError(TransformerException exception) {
      ShowError("TransformFatalError: ", exception);
    }

    public void warning(TransformerException exception) {
      ShowError("TransformWarning: ", exception);
    }
  }

  private static void usage() {
    System.out.println("" + "Usage: java com/taltalix/server/XMLTransformServer [options]\n"
        + "           -v               print version\n"
        + "           -s port          run as stand-alone server on port\n"
        + "           -t xslfile       specify xsl file\n"
        + "           -f xmlfile       specify xml file\n use -s or -t and -f\n");
    System.exit(0);
  }

  /**
   * Command-line entry point.
   * <P>
   * "-v" prints the version, "-s port" runs as a stand-alone server on the
   * given port, and "-t xslfile -f xmlfile" transforms the xml file with
   * the xsl file. Anything else prints the usage.
   * 
   * @param args are typical string array of arguments
   */
  public static void main(String[] args) {
    if (args.length < 1)
      usage();
    iiiopt opt = new iiiopt("s:t:f:v", args);
    if (opt.hasOption('v')) {
      System.out.println("250@(#) XMLTransformServer.java 320.1@(#) 12/5/05 16:48:05");
      System.exit(0);
    }
    if (opt.hasOption('s')) { // run as server
      int nPort = Integer.parseInt(opt.getOptionValue('s'));
      XMLTransformServer server = new XMLTransformServer();
      GenericServer.setRequestHandler(server);
      GenericServer.startServer(nPort);
      GenericServer.setVerbose();
      System.exit(0);
    }
    if (opt.hasOption('t') && opt.hasOption('f')) { // run against a
                                                    // file
      XMLTransformServer server = new XMLTransformServer();
      server.doFile(opt.getOptionValue('t'), opt.getOptionValue('f'));
      System.exit(0);
    }
    usage();
  }

  // For logging
  static Class xmlTransformServerClass;

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
