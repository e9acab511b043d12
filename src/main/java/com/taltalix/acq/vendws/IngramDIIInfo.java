/*
 * Sends book searches to a vendor's SOAP service through JAX-RPC dynamic invocation on Apache Axis
 * and returns the matching books as IngramSearchResult objects. The two query methods build a
 * request bean with fixed settings plus a query string. invoke creates the Service and calls on
 * first use and stores the credentials in a static field. MsgHandler reads that field to add a
 * UserInfo header to the outgoing message. The Book elements of the response are wrapped and
 * returned as an array, or null on failure; the DIIInfo getters describe the namespace, SOAP
 * actions, types and style that setup passes to WSClientUtils through this.
 */
package com.taltalix.acq.vendws;

import com.taltalix.acq.vendws.ingram.SearchRequestTypes1234;
import com.taltalix.acq.vendws.ingram.SearchRequestTypes1234Response;
import com.taltalix.acq.vendws.ingram.SearchRequestTypes1234ResponseSearchRequestTypes1234Result;
import com.taltalix.core.wsclient.DIIInfo;
import com.taltalix.core.wsclient.WSClientUtils;

import java.security.Security;
import java.util.ArrayList;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceFactory;
import javax.xml.rpc.handler.GenericHandler;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.message.MessageElement;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Serves as both the vendor query service and the DIIInfo description of its own calls.
 */
public class IngramDIIInfo extends VendWSSearch.QueryService implements DIIInfo {

    /**
     * Null until prepareForInvocation succeeds; failed setup sets it back to null so the next
     * invoke retries.
     */
    private Service m_Service;
    private Call m_SrchCall;
    private Call m_PubKeyCall;

    /**
     * Holds the user name and password that MsgHandler writes into the request header; the fields
     * are package-private so the handler reads them directly.
     */
    public static class UserInfo {
        String username;
        String cryptPass;

        public UserInfo(String username, String cryptPass) {
            this.username = username;
            this.cryptPass = cryptPass;
        }

    }
    /**
     * Adds the UserInfo header element (user name and password) to outgoing Ingram web service requests.
     */
    public static class MsgHandler extends GenericHandler {

        HandlerInfo handlerInfo;
        public void init(HandlerInfo handlerInfo) {
            this.handlerInfo = handlerInfo;
        }

        public QName[] getHeaders() {
            return handlerInfo.getHeaders();
        }

        /**
         * Adds a UserInfo header in the service namespace with UserName and Password children
         * taken from the static m_UserInfo. With no credentials set, nothing is added. Any error
         * while building the header is swallowed, and true is always returned so the handler chain
         * and the request continue.
         */
        public boolean handleRequest (MessageContext context) {
            if ( m_UserInfo != null ) try {
                SOAPMessageContext smc = (SOAPMessageContext) context;
                SOAPMessage message = smc.getMessage();
                SOAPPart soapPart = message.getSOAPPart();
                SOAPEnvelope envelope = soapPart.getEnvelope();
                SOAPHeader header = envelope.getHeader();
                SOAPHeaderElement nameElement = header.addHeaderElement( envelope.createName("UserInfo", "", "http://ingrambook.com/CompDataAccess/companion") );
                nameElement.addChildElement("UserName").addTextNode( m_UserInfo.username );
                nameElement.addChildElement("Password").addTextNode( m_UserInfo.cryptPass );
            }
            catch (Exception e) {
                //TODO log error
            }
            return true;
        }

    }

    private static final String SEARCH_OPERATION = "SearchRequestTypes1234";
    private static final String PUBLICKEY_OPERATION = "getPublicKey";

    /**
     * Sets the protocol handler property and adds the JSSE provider for the whole JVM before any
     * call; failures here are ignored, so construction does not fail on them.
     */
    public IngramDIIInfo ( VendWSSearch.Param param ) {
        super(param);
        // We need to have these properties set
        try {
            System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
            Security.addProvider(Security.getProvider("SunJSSE"));
        }
        catch (Exception e) {}
    }

    /**
     * Creates the Service, registers bean mappings and the message handler through WSClientUtils,
     * then creates both calls. The search call also gets explicit bean mappings for the request,
     * the response and the anonymous result type. On any failure m_Service is reset to null so
     * setup is retried later.
     */
    private void prepareForInvocation() {
            try {
                m_Service = ServiceFactory.newInstance().createService( new QName(getNameSpaceUri(), getServiceName()));
                WSClientUtils.registerTypeMappings(m_Service, this);
                WSClientUtils.registerMessageHandler(m_Service, this);
                m_PubKeyCall = WSClientUtils.createCall( m_Service, PUBLICKEY_OPERATION, PUBLICKEY_OPERATION+"Result", this);

                m_SrchCall = WSClientUtils.createCall( m_Service, SEARCH_OPERATION, SEARCH_OPERATION+"Response", this );
                QName qName=new QName("http://ingrambook.com/CompDataAccess/companion", ">SearchRequestTypes1234Response>SearchRequestTypes1234Result");
                ((org.apache.axis.client.Call)m_SrchCall).registerTypeMapping( com.taltalix.acq.vendws.ingram.SearchRequestTypes1234ResponseSearchRequestTypes1234Result.class, qName, BeanSerializerFactory.class, BeanDeserializerFactory.class, false);
                // The calls are literal (no encoding style), so the request and response beans that
                // registerTypeMappings put in the SOAP-encoding mapping are registered on the call too.
                ((org.apache.axis.client.Call)m_SrchCall).registerTypeMapping( SearchRequestTypes1234.class, new QName(getNameSpaceUri(), "SearchRequestTypes1234"), BeanSerializerFactory.class, BeanDeserializerFactory.class, false);
                ((org.apache.axis.client.Call)m_SrchCall).registerTypeMapping( SearchRequestTypes1234Response.class, new QName(getNameSpaceUri(), "SearchRequestTypes1234Response"), BeanSerializerFactory.class, BeanDeserializerFactory.class, false);
            }
            catch (Exception e) {
                e.printStackTrace(); //TODO handle this more gracefully...
                m_Service = null;
            }

    }

    /**
     * Static, so one value is shared by every instance; MsgHandler has no reference to the
     * querying object and reads the credentials here, which invoke overwrites before each search.
     */
    private static UserInfo m_UserInfo;

    /**
     * Returns the wrapped books, an empty array when none match, or null when setup left no search
     * call or the call or parsing threw.
     */
    private Object[] invoke ( SearchRequestTypes1234 srch ) {
        getParam().getUsername();
        getParam().getPassword();

        if ( m_Service == null )
            prepareForInvocation();
        if ( m_SrchCall == null )
            return null;
        String cryptPass = cryptPass = getParam().getPassword();

        m_UserInfo = new UserInfo( getParam().getUsername(), cryptPass );
        try {
            SearchRequestTypes1234Response resp = (SearchRequestTypes1234Response)m_SrchCall.invoke( new Object[] { srch } );
            return makeDOMResults(resp);
        }
        catch (Exception e) {
            e.printStackTrace(); //TODO handle this better...
        }
        return null;
    }

    /**
     * Takes the first raw element of the result holder, converts it to DOM and wraps each Book
     * element under it in document order. A result with no raw elements throws here, which invoke
     * turns into null.
     */
    private Object[] makeDOMResults( SearchRequestTypes1234Response resp ) throws Exception {
        // Get the first element from the web service value holder
        MessageElement msgElem = resp.getSearchRequestTypes1234Result().get_any()[0];

         // Pull out a list of all of the Book elements from the results,
         // and transfer them to a serializable collection:
         Element elem = msgElem.getAsDOM();
         // Matches Book elements at any depth, not only direct children.
         NodeList nlist = elem.getElementsByTagName("Book");
         ArrayList results = new ArrayList();
         for ( int i = 0; i < nlist.getLength(); ++i ) {
             IngramSearchResult isr = new IngramSearchResult((Element)nlist.item(i));
             results.add(isr);
         }
         IngramSearchResult ary[] = new IngramSearchResult[results.size()]; // clunky sequence for converting empty arraylist to []
         return results.toArray(ary);
    }

    /**
     * Each query starts from a fresh bean with the same fixed type, record range, sort and update
     * settings; callers add only the query string.
     */
    private SearchRequestTypes1234 getRequest () {
        SearchRequestTypes1234 srch = new SearchRequestTypes1234();
        srch.setQueryType(1);
        srch.setStartRecord(1);
        srch.setEndRecord(25);
        srch.setSortField("ti");
        srch.setLiveUpdate("N");
        return srch;
    }

    /**
     * The ISBN is sent unchecked with a BN= prefix, so "123" becomes "BN=123"; the title query
     * works the same way with TI=.
     */
    public Object[] queryVendorByISBN ( String isbn ) {
        SearchRequestTypes1234 srch = getRequest();
        srch.setQuery("BN="+isbn);
        return invoke(srch);
    }

    public Object[] queryVendorByTitle ( String title ) {
        SearchRequestTypes1234 srch = getRequest();
        srch.setQuery("TI="+title);
        return invoke(srch);
    }

    /**
     * Expects an element of an array returned by a query method; any other object throws
     * ClassCastException.
     */
    public String getEPrice(Object o) {
        return ((IngramSearchResult)o).getPubListPrice();
    }

    public String getAvailability(Object o) {
        return ((IngramSearchResult)o).getTitleStatus();
    }

    public String getNameSpaceUri() {
        return "http://ingrambook.com/CompDataAccess/companion";
    }

    public String getServiceName() {
        return "companion";
    }

    public String getPortName() {
        return "companionSoap";
    }

    public Class[] getBeanTypes() {
        return new Class[] {
            SearchRequestTypes1234.class,
            SearchRequestTypes1234Response.class,
            com.taltalix.acq.vendws.ingram.SearchRequestTypes1234ResponseSearchRequestTypes1234Result.class,
        };
    }

    public Class[] getSOAPMsgHandlers () {
        return new Class[] { MsgHandler.class };
    }

    /**
     * Returns null rather than throwing when the named class cannot be loaded.
     */
    public Class getClientIFClass() {
        try {
            return Class.forName( getClientIFName() );
        }
        catch (ClassNotFoundException e) {
            return null;
        }
    }

	// Per Service DII Interface:

	public String getSOAPActionURI(String operation) {
            // The action is the namespace, a slash and the operation name, so getPublicKey gives
            // the namespace followed by /getPublicKey; any other name throws.
            if (operation.equals(SEARCH_OPERATION))
                return "http://ingrambook.com/CompDataAccess/companion/"+SEARCH_OPERATION;
            else if (operation.equals(PUBLICKEY_OPERATION))
                return "http://ingrambook.com/CompDataAccess/companion/"+PUBLICKEY_OPERATION;
		throw new IllegalArgumentException("Unrecognized operation: "+operation);
	}
	/**
	 * Cuts the configured WSDL location at its first '?': "svc.asmx?WSDL" has '?' at index 8 and
	 * yields "svc.asmx". With no '?', or one at index 0, the location comes back unchanged.
	 */
	public String getTargetEndpoint() {
		// Configured like so:
		//  "http://tb2bigus.ingrambook.com/cws/companion.asmx?WSDL"
		// Remove the trailing ?WSDL
		String retVal = getWSDL();
		int ind = retVal.indexOf('?');
		if (ind>0)
			return retVal.substring(0,ind);
		return retVal;
	}
	public String getSchemaNSURI() {
		return getNameSpaceUri();
	}

	/**
	 * Only the search operation declares a parameter list; other names, getPublicKey included,
	 * give null.
	 */
	public Class[] getParameters(String operation) {
		if (operation.equals(SEARCH_OPERATION))
			return new Class[] { SearchRequestTypes1234.class };
		else return null;
	}
	/**
	 * Unknown operations give null here rather than throwing as getSOAPActionURI does.
	 */
	public Class getReturnType(String operation) {
            if ( operation.equals(PUBLICKEY_OPERATION) )
			return String.class;
		if (operation.equals(SEARCH_OPERATION)) 
			return SearchRequestTypes1234Response.class;
		else return null;
	}

	public String getEncodingStyle() {
            return "";
	}

	public String getStyle() {
            return "document";
	}
	
    /**
     * Runs two ISBN searches but keeps only the second result, printing the price and availability
     * of its first book when there is one.
     */
    public static void main ( String[] args ) throws Exception {

        String wsdl = "http://tb2bigus.ingrambook.com/cws/companion.asmx?WSDL";
        VendWSSearch.Param param = new VendWSSearch.Param( 0, 1, "Ingram", "ing", wsdl, "sample_account", "","","");

        IngramDIIInfo ing = new IngramDIIInfo( param );

        Object[] res = ing.queryVendorByISBN("0385503954");
        res = ing.queryVendorByISBN("9780385503952");

        if ( res != null && res.length > 0 && res[0] != null ) {
            System.out.println ( ing.getEPrice(res[0]) );
            System.out.println ( ing.getAvailability(res[0]) );
          }
       }

}
