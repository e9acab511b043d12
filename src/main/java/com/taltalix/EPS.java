package com.taltalix;

import com.taltalix.local.Lookup;
import com.taltalix.util.DateUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Class that enscapulates a single EPS
 *
 */
public class EPS
{
  public static final int NONE = -1;
  public static final int ELECTRONIC = 0;
  public static final int PRINT = 1;
  private String m_sSupplierSAN;
  private String m_sSupplierName;
  private String m_sShipmentDate;
  private String m_sShipmentNumber;
  private String m_sTimeReceived;
  private Vector m_EPSIssues;
  private boolean m_bValid; // flag to indicate whether this is a valid EPS
  private String m_sXMLFileName;
  private String m_sVendorID;
  private String m_sPassword;
  private String m_sServerPrefix;
  private int m_nMediaType = NONE;
  private boolean m_bHasBarCode = false;
  private int m_nAcctUnit = NONE;
  private int m_nStatus = 0;
  private int m_nIssueCnt;

  public static class EPSFormatException extends Exception
  {
    private EPSFormatException(String message)
    {
      super(message);
    }
  }

  public EPS(InputStream stream) throws EPSFormatException
  {
    m_sXMLFileName = "";
    m_nIssueCnt = 0;
    try
    {
      Document document = parse(stream);
      buildEPS(document);
      m_bValid = true;
      m_sTimeReceived = getDenseTime(Calendar.getInstance());
    }
    catch (EPSFormatException e)
    {
      e.printStackTrace();
      m_bValid = false;
      throw e;
    }
  }

  public EPS(InputStream stream, String vendorID, String sXMLFileName, int nAcctUnit)
    throws EPSFormatException
  {
    this(stream);

    if (vendorID == null)
    {
      throw new EPSFormatException("Invalid Vendor id");
    }

    m_sXMLFileName = sXMLFileName;
    m_sVendorID = vendorID;
    m_nAcctUnit = nAcctUnit;
  }

  public EPS(String vendorID, String sTimeRecvd, String shipmentNum,
    String supplierName, String supplierSan, String shipmentDate, int status,
    int type, int issueCnt)
  {
    m_sVendorID = vendorID;
    m_sTimeReceived = sTimeRecvd;
    m_sShipmentNumber = shipmentNum;
    m_sSupplierName = supplierName;
    m_sSupplierSAN = supplierSan;
    m_sShipmentDate = shipmentDate;
    m_nStatus = status;
    m_nMediaType = type;
    m_bValid = true;
    m_nIssueCnt = issueCnt;
  }

  public boolean isValid()
  {
    return m_bValid;
  }

  public String getXMLFileName()
  {
    return m_sXMLFileName;
  }

  public void setAcctUnit(int acctunit)
  {
    m_nAcctUnit = acctunit;
  }

  public int getAcctUnit()
  {
    return m_nAcctUnit;
  }

  public String getVendorID()
  {
    return m_sVendorID;
  }

  public String getPassword()
  {
    return m_sPassword;
  }

  public String getTimeReceived()
  {
    return m_sTimeReceived;
  }

  public Vector getEPSIssues()
  {
    return m_EPSIssues;
  }

  public String getSupplierSAN()
  {
    return m_sSupplierSAN;
  }

  public String getSupplierName()
  {
    return m_sSupplierName;
  }

  public String getShipmentDate()
  {
    return m_sShipmentDate;
  }

  public String getShipmentNumber()
  {
    return m_sShipmentNumber;
  }

  public String getServerPrefix()
  {
    return m_sVendorID + "_" + m_sTimeReceived;
  }

  public String getMedia()
  {
    if (m_nMediaType == PRINT)
    {
      return EPSIssue.MEDIA_PRINT;
    }
    else
    {
      return EPSIssue.MEDIA_ELECTRONIC;
    }
  }

  public int getMediaType()
  {
    return m_nMediaType;
  }

  public int getStatus()
  {
    return m_nStatus;
  }

  public int getIssueCount()
  {
    return m_nIssueCnt;
  }

  public boolean vendorProvidedBarcode()
  {
    return m_bHasBarCode;
  }

  /**
   * Parse the eps XML file.
   *
   * @param stream XML input stream
   * @return Document representation of the XML data
   * @throws EPSFormatException If the EPS is not correct formated
   */
  private Document parse(InputStream stream) throws EPSFormatException
  {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

    try
    {
      // do not resolve external general entities from the document
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      // nor external parameter entities
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      DocumentBuilder builder = factory.newDocumentBuilder();
      InputSource source = new InputSource(stream);
      source.setSystemId("file://" + Lookup.lookupName("datadir"));
      System.err.println(source.getSystemId());
      Document document = builder.parse(source);

      return document;
    }
    catch (SAXException sxe)
    {
      // Error generated during parsing
      Exception x = sxe;

      if (sxe.getException() != null)
        x = sxe.getException();

      x.printStackTrace();
      throw new EPSFormatException("XML format error, parsing failed");
    }
    catch (ParserConfigurationException pce)
    {
      // Parser with specified options can't be built
      pce.printStackTrace();
      throw new EPSFormatException("XML parser is not configured properly");
    }
    catch (IOException ioe)
    {
      // I/O error
      ioe.printStackTrace();
      throw new EPSFormatException("Error reading XML data");
    }
  }

  /**
   * Build the EPSIssue data structure from the supplied XML Document
   *
   * @param document XML document
   * @throws EPSFormatException If the EPS is formatted incorrectly
   */
  private void buildEPS(Document document) throws EPSFormatException
  {
    m_nIssueCnt = 0;
    NodeList list = document.getElementsByTagName("EPS");

    if ( (list.getLength() == 0) || (list.getLength() > 1))
    {
      throw new EPSFormatException("Multiple EPS not allowed");
    }

    Element EPS = (Element) list.item(0);

    // Read in the vendor's id and password, if supplied.
    if (EPS.getElementsByTagName("LOGIN") != null && 
        EPS.getElementsByTagName("LOGIN").getLength() == 1)
    {
        Element Login = (Element) EPS.getElementsByTagName("LOGIN").item(0);
        m_sVendorID = Login.getAttribute("USERNAME");
        m_sPassword = Login.getAttribute("PASSWORD");
    }

    Element SupInfo = (Element) EPS.getElementsByTagName("SUPPLIER").item(0);

    Element SAN = (Element) SupInfo.getElementsByTagName("SAN").item(0);
    Element Name = (Element) SupInfo.getElementsByTagName("NAME").item(0);

    try
    {
      m_sSupplierSAN = ( (Text) SAN.getFirstChild()).getNodeValue().trim();
      m_sSupplierName = ( (Text) Name.getFirstChild()).getNodeValue().trim();
    }
    catch (NullPointerException e)
    {
      throw new EPSFormatException("Supplier element contains empty data");
    }

    Element ShipInfo = (Element) EPS.getElementsByTagName("SHIPMENT").item(0);

    m_sShipmentNumber = ShipInfo.getAttribute("NUMBER");
    m_sShipmentDate = ShipInfo.getAttribute("DATE");

    String sFormat = ShipInfo.getAttribute("DATEFORMAT");

    try
    {
      m_sShipmentDate = DateUtil.converDate(m_sShipmentDate, sFormat, null);
    }
    catch (ParseException e)
    {
      throw new EPSFormatException(e.getMessage());
    }

    NodeList issues = ShipInfo.getElementsByTagName("EPS_ISSUE");

    buildEPSIssues(issues);
  }

  /**
   * Each EPS can include many EPS issues,
   * parse each individual issue.
   *
   * @param issues XML nodelist representation of the EPS Issues
   * @throws EPSFormatException If the EPS Issue is formatted incorrectly
   */
  private void buildEPSIssues(NodeList issues) throws EPSFormatException
  {
    m_EPSIssues = new Vector();

    for (int i = 0; i < issues.getLength(); i++)
    {
      boolean bHasBarCode = false;
      int nCurrentMediaType = NONE;
      Element node = (Element) issues.item(i);
      EPSIssue aIssue = new EPSIssue();
      Element temp = (Element) node.getElementsByTagName("SICI").item(0);

      try
      {
        aIssue.setSici( ( (Text) temp.getFirstChild()).getNodeValue().trim());
      }
      catch (NullPointerException e)
      {
        throw new EPSFormatException("SICI element contains empty data");
      }

      temp = (Element) node.getElementsByTagName("TRANSACTION").item(0);
      aIssue.setTransactionType(temp.getAttribute("TYPE"));

      if ( (aIssue.getTransactionType() != null)
        && !(aIssue.getTransactionType().equals(EPSIssue.TRANSACTION_CHECKIN)))
      {
        throw new EPSFormatException("Transaction of type " +
          aIssue.getTransactionType() +
          " is not supported at this time");
      }

      temp = (Element) node.getElementsByTagName("NUM_COPIES").item(0);

      int nCopies = Integer.parseInt(( (Text) temp.getFirstChild()).
        getNodeValue().trim());

      aIssue.setNumCopies(nCopies);

      NodeList copyIds = node.getElementsByTagName("COPY");

      if (copyIds != null && copyIds.getLength() != 0 &&
          copyIds.getLength() != nCopies)
      {
          throw new EPSFormatException(
            "Incorrect number of COPY_ID's supplied");
      }

      if (copyIds != null && copyIds.getLength() != 0)
      {
        aIssue.setCopyIds(processCopyIds(copyIds));
      }

      Element mediaInfo = (Element) node.getElementsByTagName("MEDIA").
        item(0);

      Element mediaTypeNode = (Element) getFirstElement(mediaInfo);
      NodeList links = mediaTypeNode.getElementsByTagName("LINK");

      if (mediaTypeNode.getTagName().equals(EPSIssue.MEDIA_ELECTRONIC))
      {
        aIssue.setMedia(EPSIssue.MEDIA_ELECTRONIC);
        nCurrentMediaType = ELECTRONIC;

        if (links == null)
        {
          throw new EPSFormatException(
            "Link element is required for electronic journals");
        }

        Element link = (Element) links.item(0);

        if (link == null)
        {
          throw new EPSFormatException(
            "Link element is required for electronic journals");
        }
        try
        {
          aIssue.setLink( ( (Text) link.getFirstChild()).getNodeValue().trim());
          aIssue.setLinkType(link.getAttribute("TYPE"));
        }
        catch (NullPointerException e)
        {
          throw new EPSFormatException("Link value is empty");
        }
      }
      else if (mediaTypeNode.getTagName().equals(EPSIssue.MEDIA_PRINT))
      {
        if ( (links != null) && (links.item(0) != null))
        {
          Element link = (Element) links.item(0);

          try
          {
            aIssue.setLink(
                ( (Text) link.getFirstChild()).getNodeValue().trim());
            aIssue.setLinkType(link.getAttribute("TYPE"));
          }
          catch (NullPointerException e)
          {
            // the user specified a Link for this print EPSIssue
            // but the value was empty.  Just treat as if no link
            // specified.
          }
        }

        nCurrentMediaType = PRINT;
        aIssue.setMedia(EPSIssue.MEDIA_PRINT);

        // Check for Barcodes.  If there is a barcode supplied, make sure
        // that each issue has a barcode.  If some issues have barcodes
        // while others do not, throw an exception.
        NodeList bcodes = mediaTypeNode.getElementsByTagName(
            "BARCODE");

        if (bcodes != null && bcodes.getLength() > 0)
        {
          if (aIssue.getNumCopies() != bcodes.getLength())
          {
            throw new EPSFormatException("Not enough barcodes for number of copies");
          }
          else
          {
            aIssue.setBarCodes(processBarcodes(bcodes));
            bHasBarCode = true;
          }
        }

        if (i > 0 && (bHasBarCode != m_bHasBarCode))
        {
          throw new EPSFormatException("Some issues contain barcodes " +
              "while others do not.");
        }

        if (i == 0)
        {
          m_bHasBarCode = bHasBarCode;
        }
      }
      else
      {
        throw new EPSFormatException("Invalid Media Type " +
          mediaTypeNode.getTagName());
      }

      if (m_nMediaType == NONE)
      {
        m_nMediaType = nCurrentMediaType;
      }
      else if (m_nMediaType != nCurrentMediaType)
      {
        // we detected a media type (print or electronic) that
        // is different from what we saw earlier.  An EPS cannot
        // have more than one media.
        throw new EPSFormatException(
          "Invalid EPS.  EPS contains multiple media");
      }

      m_EPSIssues.addElement(aIssue);
    }

    m_nIssueCnt = m_EPSIssues.size();
  }

  /**
   * Process the COPY elements of an issue. Each COPY element carries
   * its id in the COPY_ID attribute and may give its 1-based position
   * in the COPY_NUM attribute.
   *
   * @param copyIds XML Nodelist representation of copy ids
   * @return String [] array of copyids
   */
  private String [] processCopyIds(NodeList copyIds)
      throws EPSFormatException
  {
    boolean hasCopyNum = false;
    String [] sArray = new String[copyIds.getLength()];

    for (int i=0; i<copyIds.getLength(); i++)
    {
      Element id = (Element)copyIds.item(i);
      String copy_num = id.getAttribute("COPY_NUM");
      int ind = i;

      if (copy_num != null && copy_num.length() > 0)
      {
        hasCopyNum = true;
        ind = copyIndex(copy_num, sArray.length, "COPY_IDs");
      }
      else if (hasCopyNum)
      {
          throw new EPSFormatException("Inconsistent COPY_ID numbering");
      }

      if (sArray[ind] != null)
      {
        throw new EPSFormatException("Duplicate COPY_NUM in COPY_IDs");
      }

      sArray[ind] = id.getAttribute("COPY_ID");
    }

    return sArray;
  }

  /**
   * The 0-based index of a COPY_NUM attribute among nCopies copies; a COPY_NUM that is not a
   * number or is past the last copy is refused, naming the list (sList) it stands in.
   */
  private static int copyIndex(String copy_num, int nCopies, String sList)
      throws EPSFormatException
  {
    int ind;
    try
    {
      ind = Math.max(0, Integer.parseInt(copy_num.trim())-1);
    }
    catch (NumberFormatException e)
    {
      throw new EPSFormatException("Invalid COPY_NUM in " + sList);
    }
    if (ind >= nCopies)
    {
      throw new EPSFormatException("COPY_NUM out of range in " + sList);
    }
    return ind;
  }

  /**
   * A print issue may contain 1 or more barcodes.
   * <pre>
   *      &lt;MEDIA&gt;
   *          &lt;PRINT&gt;
   *              &lt;BARCODE COPY_NUM="1"&gt;<i>&lt;Bar Code 1&gt;</i>&lt;/BARCODE&gt;
   *              &lt;BARCODE COPY_NUM="2"&gt;<i>&lt;Bar Code 2&gt;</i>&lt;/BARCODE&gt;
   *          &lt;/PRINT&gt;
   *      &lt;/MEDIA&gt;</pre>
   * where Bar Code1 and Bar Code2 have the same SICI.
   * Note that the LINK element is optional for print
   * but is required for electronic
   */
  private String [] processBarcodes(NodeList bcodes)
      throws EPSFormatException
  {
    boolean hasCopyNum = false;
    String [] sArray = new String[bcodes.getLength()];

    for (int i=0; i<bcodes.getLength(); i++)
    {
      Element code = (Element)bcodes.item(i);
      String copy_num = code.getAttribute("COPY_NUM");
      int ind = i;

      if (copy_num != null && copy_num.length() > 0)
      {
        hasCopyNum = true;
        ind = copyIndex(copy_num, sArray.length, "BARCODEs");
      }
      else if (hasCopyNum)
      {
          throw new EPSFormatException("Inconsistent BARCODE numbering");
      }

      if (sArray[ind] != null)
      {
        throw new EPSFormatException("Duplicate COPY_NUM in BARCODEs");
      }

      // update the bar code at this index
      sArray[ind] = ((Text)code.getFirstChild()).getNodeValue().trim();
    }

    return sArray;
  }

  private Node getFirstElement(Node node)
  {
    NodeList list = node.getChildNodes();
    Node n;

    for (int i = 0; i < list.getLength(); i++)
    {
      n = list.item(i);

      if (n.getNodeType() == Node.ELEMENT_NODE)
      {
        return n;
      }
    }

    return null;
  }

  public static String generateEPSFileName(String sPrefix)
  {
    return generateEPSFileName(sPrefix, Calendar.getInstance());
  }

  public static String generateEPSFileName(String sPrefix, Calendar cal)
  {
    if ( (sPrefix == null) || (cal == null))
    {
      return null;
    }

    return sPrefix + "_" + getDenseTime(cal);
  }

  public static String getDenseTime(Calendar cal)
  {
    if (cal == null)
    {
      return null;
    }

    int nYear = cal.get(Calendar.YEAR);
    int nMonth = cal.get(Calendar.MONTH);
    int nDate = cal.get(Calendar.DAY_OF_MONTH);
    int nHour = cal.get(Calendar.HOUR_OF_DAY);
    int nMinute = cal.get(Calendar.MINUTE);
    int nSecond = cal.get(Calendar.SECOND);

    nMonth++; // month starts at 0

    return "" + nYear + pad(nMonth) + pad(nDate) + pad(nHour) + pad(nMinute) +
        pad(nSecond);
  }

  private static String pad(int nValue)
  {
    if (nValue < 10)
    {
      return "0" + nValue;
    }
    else
    {
      return java.lang.Integer.toString(nValue);
    }
  }

  /**
   * Print out the contents of this EPS
   *
   */
  public void dump()
  {
    System.out.println("SAN            " + m_sSupplierSAN);
    System.out.println("Name           " + m_sSupplierName);
    System.out.println("Date           " + m_sShipmentDate);
    System.out.println("Number         " + m_sShipmentNumber);

    for (int i = 0; i < m_EPSIssues.size(); i++)
    {
      System.out.println( ( (EPSIssue) m_EPSIssues.elementAt(i)).toServerString());
    }
  }

  /**
   * For command line test driver for class
   *
   * @param argv
   */
  public static void main(String[] argv) throws Exception
  {
    File file = new File("eps.xml");
    FileInputStream stream = new FileInputStream(file);
    EPS eps = new EPS(stream, "abc", "eps.xml", 1);

    eps.dump();
  }
}
