/*
 * Wraps one connection element of the XML configuration, keeping its id, host and two port numbers
 * both in fields and as attributes on the DOM element. create reads the attributes once, and
 * update and delete later write changes back into the same element and report them as a Change.
 */
package com.taltalix.aws.elements;

import com.taltalix.aws.AWSConfig;

import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * Holds settings for a connection
 */
public class ConnectionElement implements Serializable
{
	public static final String ATTRIB_ID = "id";
	public static final String ATTRIB_HOST = "host";
	public static final String ATTRIB_INDEX_PORT = "indexPort";
	public static final String ATTRIB_SEARCH_PORT = "searchPort";
	
	/**
	 * getAttribute gives an empty string for a missing attribute, so a missing or non-numeric port
	 * makes Integer.parseInt throw NumberFormatException.
	 */
	public static ConnectionElement create(AWSConfig config, Element elem) {
		ConnectionElement oConnection = new ConnectionElement(elem);
		oConnection.m_sHost = elem.getAttribute(ATTRIB_HOST);
		oConnection.m_sId = elem.getAttribute(ATTRIB_ID);
		if( oConnection.m_sId==null || oConnection.m_sId.length()==0 )
			oConnection.m_sId = "default";
		oConnection.m_nSearchPort = Integer.parseInt(elem.getAttribute(ATTRIB_SEARCH_PORT));
		oConnection.m_nIndexPort = Integer.parseInt(elem.getAttribute(ATTRIB_INDEX_PORT));
	     return oConnection;
	}

	/**
	 * Compares each of the four values with the current one and changes only those that differ, in
	 * both the field and the DOM attribute. For example, with id "main" and only the host going
	 * from "a" to "b", the description is "Connection:main  host a->b;".
	 */
	public Change update(String sId, String sHost, int nIndexPort, int nSearchPort) {
		boolean bChanged = false;
	     StringBuffer sb = new StringBuffer(100);
	     sb.append("Connection:" +sId + " " );
		if( !m_sId.equals(sId) ) {
			sb.append(" id " + getId() + "->" + sId + ";");
			m_oElem.setAttribute( ATTRIB_ID, sId );
			m_sId = sId;
             bChanged = true;
		}
		if( !m_sHost.equals(sHost) ) {
			sb.append(" host " + getHost() + "->" + sHost + ";");
			m_oElem.setAttribute( ATTRIB_HOST, sHost );
			m_sHost = sHost;
             bChanged = true;
		}
		if( m_nIndexPort != nIndexPort ) {
			sb.append(" index port " + getIndexPort() + "->" + nIndexPort + ";" );
			m_oElem.setAttribute(ATTRIB_INDEX_PORT, String.valueOf(nIndexPort));
			m_nIndexPort = nIndexPort;
             bChanged = true;
		}
		if( m_nSearchPort != nSearchPort ) {
			sb.append(" search port " + getSearchPort() + "->" + nSearchPort + ";" );
			m_oElem.setAttribute(ATTRIB_SEARCH_PORT, String.valueOf(nSearchPort));
			m_nSearchPort = nSearchPort;
             bChanged = true;
		}

		// Returns null when nothing differed, so callers must not assume a Change.
		if( !bChanged )
			return null;
		return new Change( m_oElem, Change.UPDATE, sb.toString() ); 
	}
	
	/**
	 * Detaches the element from its parent node, and the returned Change still refers to the
	 * detached element.
	 */
	public Change delete() {
		m_oElem.getParentNode().removeChild(m_oElem);
		return new Change( m_oElem, Change.REMOVE, "Connection " + getId() );
	}
	
	public String getId() {
		return m_sId;
	}

	public int getSearchPort() {
		return m_nSearchPort;
	}

	public int getIndexPort() {
		return m_nIndexPort;
	}

	public String getHost() {
		return m_sHost;
	}
	
	/*--------------------------------------------------------
	 * Private section
	 * -------------------------------------------------------
	 */
	private Element m_oElem;
	private String m_sId;
	private String m_sHost;
	private int m_nSearchPort;
	private int m_nIndexPort;
	
	private ConnectionElement(Element elem) {
		m_oElem = elem;
	}

}
