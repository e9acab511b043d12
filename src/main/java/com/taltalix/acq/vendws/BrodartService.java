/*
 * Searches a vendor over SOAP by building the request by hand with SAAJ instead of generated
 * stubs. getRecords sends a searchItems request through doQuery, then walks the response body for
 * itemInfo elements and copies child text into private record objects. getEPrice and
 * getAvailability later read those records back. ISBN and title searches share this path and
 * differ only in the queryType text. The endpoint and namespace are fixed in the code, and every
 * response is echoed to standard output.
 */
package com.taltalix.acq.vendws;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BrodartService extends VendWSSearch.QueryService
{

  public BrodartService( VendWSSearch.Param search ) 
  {
    super(search);
  }

  public Object[] queryVendorByISBN(String isbn) 
  {
      return getRecords(isbn, "ISBN" );
  }

  public Object[] queryVendorByTitle(String title) 
  {
    return getRecords(title, "title" );
  }

  public String getEPrice( Object o )
  {
      return ((BrodartRecordInfo)o).getListPrice();
  }
  
  public String getAvailability( Object o )
  {
      return ((BrodartRecordInfo)o).getAvailability();
  }
  
    /**
     * Casting to Element lets the tag search reach all descendants, not only direct children; if
     * the cast or the lookup throws, as it does for a null node, the error is printed and null is
     * returned.
     */
    private NodeList getNodeList( Node n, String nodeName )
    {
        NodeList nl = null;
        try {
            nl = ((Element)n).getElementsByTagName( nodeName );
        } catch (Exception e) {
            System.err.println("Node is not an Element");
            e.printStackTrace();
        }
        return nl;
    }
    
    /**
     * Gives "" when no element carries the tag or the first match has no child; otherwise it
     * returns the value of that first child node only.
     */
    private String getFirstChildValue( Node n, String nodeName )
    {
        NodeList l = getNodeList( n, nodeName );
        if( l == null || l.getLength() == 0 || l.item(0).getFirstChild() == null )
            return "";
        return l.item(0).getFirstChild().getNodeValue();
    }
    
    /**
     * When doQuery fails it returns null, getNodeList then yields null, and the nl != null guard
     * turns that into an empty array rather than an exception.
     */
    private Object[] getRecords( String sQueryCriteria, String sQueryType )
    {
        SOAPBody soapBody = doQuery( sQueryCriteria, sQueryType );
        
        List<BrodartRecordInfo> recinf = new ArrayList<BrodartRecordInfo>();

        // Tags are matched by their qualified name including the literal "ns" prefix, so elements
        // written under any other prefix are not found.
        NodeList nl = getNodeList( soapBody, "ns:itemInfo" );

        for( int i=0; nl != null && i<nl.getLength(); i++ )
        {
            BrodartRecordInfo ri = new BrodartRecordInfo();
            ri.setISBN( getFirstChildValue( nl.item(i), "ns:ISBN" ) );
            ri.setAuthor( getFirstChildValue( nl.item(i), "ns:author" ) );
            ri.setAvailability( getFirstChildValue( nl.item(i), "ns:availability" ) );
            
            // Only the first contributor element is read, and its id, name and type fill the
            // record's contributor fields.
            NodeList cntrib = getNodeList( nl.item(i), "ns:contributor" );
            ri.setContributorId( getFirstChildValue( cntrib.item(0), "ns:contribId" ) );
            ri.setContribName( getFirstChildValue( cntrib.item(0), "ns:contribName" ) );
            ri.setContribType( getFirstChildValue( cntrib.item(0), "ns:contribType" ) );
            ri.setDiscountPercent( getFirstChildValue( nl.item(i), "ns:discountPercent" ) );
            ri.setDiscountPrice( getFirstChildValue( nl.item(i), "ns:discountPrice" ) );
            ri.setEdition( getFirstChildValue( nl.item(i), "ns:edition" ) );
            ri.setFormat( getFirstChildValue( nl.item(i), "ns:format" ) );
            ri.setListPrice( getFirstChildValue( nl.item(i), "ns:listPrice" ) );
            ri.setPublicationDate( getFirstChildValue( nl.item(i), "ns:publicationDate" ) );
            ri.setPublisher( getFirstChildValue( nl.item(i), "ns:publisher" ) );
            ri.setTitle( getFirstChildValue( nl.item(i), "ns:title" ) );
            recinf.add(ri);
        }
    
        // Records come back in document order as plain Object entries, which getEPrice and
        // getAvailability cast back to the record type.
        return recinf.toArray();
    }

    private SOAPBody doQuery( String sQueryCriteria, String sQueryType )
    {
        SOAPBody soapBody = null;
        SOAPConnection soapConnection = null;
        try
        {
            SOAPMessage soapResponse = null;
            SOAPConnectionFactory soapConnectionFactory = SOAPConnectionFactory.newInstance();
            soapConnection = soapConnectionFactory.createConnection();

            // The request always goes to this fixed endpoint, whatever parameters the service was
            // built with.
            String url = "http://webservices.brodart.com/axis2/services/BroSearchService.BroSearchServiceHttpSoap12Endpoint";
            soapResponse = soapConnection.call( createSOAPRequest( sQueryCriteria, sQueryType ), url);

            // The whole response is printed before parsing; if printing throws, the body is never
            // taken and the method returns null.
            printSOAPResponse(soapResponse);
            
            soapBody = soapResponse.getSOAPBody();
            
            // The body is taken before closing. If call or printing fails, the connection is
            // closed in the finally block instead.
            soapConnection.close();
            // Clearing the reference keeps the finally block from closing the connection a second
            // time.
            soapConnection = null;

        } catch (Exception e) 
        {
            System.err.println("Error sending SOAP Request to Brodart");
            e.printStackTrace();
        }
        finally
        {
            if( soapConnection != null )
            {
                try
                {
                    soapConnection.close();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        // Null whenever any step failed before the body was taken.
        return soapBody;
    }

    /**
     * Builds searchItems, then broSearchRequest, then query holding queryCriteria and queryType,
     * all under the "ns" prefix declared on the envelope; for example, the ISBN 9780142000663 with
     * type "ISBN" becomes the two text children of query.
     */
    private SOAPMessage createSOAPRequest( String sQueryCriteria, String sQueryType ) throws Exception
    {

        MessageFactory messageFactory = MessageFactory.newInstance();
        SOAPMessage soapRequest = messageFactory.createMessage();
        SOAPPart soapPart = soapRequest.getSOAPPart();

        String serverURI = "http://www.brodart.com/BroSearchService";

        SOAPEnvelope envelope = soapPart.getEnvelope();
        envelope.addNamespaceDeclaration("ns", serverURI );
        SOAPBody body = envelope.getBody();
        SOAPElement searchItems = body.addChildElement("searchItems", "ns");

        SOAPElement broSearchRequest =  searchItems.addChildElement("broSearchRequest", "ns");
        SOAPElement query  = broSearchRequest.addChildElement("query", "ns");
        
        SOAPElement queryCriteria = query.addChildElement("queryCriteria", "ns");

        queryCriteria.addTextNode( sQueryCriteria );
        
        SOAPElement queryType  = query.addChildElement("queryType", "ns");
        queryType.addTextNode( sQueryType );
        
        // saveChanges finalizes the message, including its headers, before it is sent.
        soapRequest.saveChanges();
        return soapRequest;
    }

    /**
     * An identity transformer serializes the SOAP part into a byte buffer, which is decoded with
     * the platform default charset and printed.
     */
    private void printSOAPResponse(SOAPMessage soapResponse) throws Exception {
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer = transformerFactory.newTransformer();
        Source sourceContent = soapResponse.getSOAPPart().getContent();
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        StreamResult sr = new StreamResult( bs );
        transformer.transform( sourceContent, sr );
        String tg = bs.toString();
        System.out.print("\nResponse SOAP Message = " + tg );
    }
    
    /**
     * Every field starts as "", and getRecords fills all of them except the MARC and publication
     * place fields, which keep their initial "".
     */
    private class BrodartRecordInfo
    {

        private String m_sISBN = "";
        private String m_sAuthor = "";
        private String m_sAvailability = "";
        private String m_sContributorId = "";
        private String m_sContribName = "";
        private String m_sContribType = "";
        private String m_sDiscountPercent = ""; 
        private String m_sDiscountPrice = "";
        private String m_sEdition = "";
        private String m_sFormat = "";
        private String m_sListPrice = "";
        private String m_sMarc = "";
        private String m_sPublicationDate = "";
        private String m_sPublicationPlace = "";
        private String m_Publisher = "";
        private String m_sTitle = "";
    
    public String getISBN(){
        return m_sISBN;
    }
   
    public String getAuthor(){
        return m_sAuthor;
    } 
    
    public String getAvailability(){
        return m_sAvailability;
    }
    
    public String getContributorId(){
        return m_sContributorId;
    }
    
    public String getContribName(){
        return m_sContribName;
    }
    
    public String getContribType(){
        return m_sContribType;
    }
    
    public String getDiscountPercent(){
        return m_sDiscountPercent;
    }  
    
    public String getDiscountPrice(){
        return m_sDiscountPrice;
    }
    
    public String getEdition(){
        return m_sEdition;
    }
    
    public String getFormat(){
        return m_sFormat;
    }
    
    public String getListPrice(){
        return m_sListPrice;
    } 
    
    public String getMarc(){
        return m_sMarc;
    }  
    public String getPublicationDate(){
        return m_sPublicationDate;
    }
    
    public String getPublicationPlace(){
        return m_sPublicationPlace;
    }

    public String getPublisher(){ 
        return m_Publisher;
    }
    
    public String getTitle(){
        return m_sTitle;
    }  
    
    public void setISBN( String s ){ 
        m_sISBN = s; 
    }
   
    public void setAuthor( String s ){ 
        m_sAuthor = s; 
    }
    
    public void setAvailability( String s ){
        m_sAvailability = s; 
    }
    
    public void setContributorId( String s ){
        m_sContributorId = s; 
    }
    
    public void setContribName( String s ){
        m_sContribName = s; 
    }
    
    public void setContribType( String s ){
        m_sContribType = s; 
    }
    
    public void setDiscountPercent( String s ){
        m_sDiscountPercent = s; 
    }  
    
    public void setDiscountPrice( String s ){
        m_sDiscountPrice = s; 
    }
    
    public void setEdition( String s ){
        m_sEdition = s; 
    }
    
    public void setFormat( String s ){
        m_sFormat = s; 
    }
    
    public void setListPrice( String s ){
        m_sListPrice = s; 
    }
    
    public void setMarc( String s ){
        m_sMarc = s; 
    }   
    
    public void setPublicationDate( String s ){
        m_sPublicationDate = s; 
    }
    
    public void setPublicationPlace( String s ){
        m_sPublicationPlace = s; 
    }
    
    public void setPublisher( String s ){
        m_Publisher = s; 
    }
    
    public void setTitle( String s ){
        m_sTitle = s; 
    }
}
      /**
       * Runs one ISBN search with null as the parameter object; the records are discarded, so the
       * result shows only through the response printed by doQuery.
       */
      public static void main( String[] args )
      {
          BrodartService svc = new BrodartService( null );
          svc.getRecords( "9780142000663", "ISBN" );
      }
}
