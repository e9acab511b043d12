/*
 * Parses a Context element, keeping its id and apptype attributes and collecting reference child
 * elements into one set per element name. DarcConfig selects contexts by apptype and matches their
 * id against the refid of a JContainer's ContextRef children.
 */
package com.taltalix.darc.darcconfig;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Set;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class Context extends AbstractNonTerminalNode
{
	private String id;
	private String appType;
	private Set<AbstractNode> dbConnectionRefs = new HashSet<AbstractNode>();
	private Set<AbstractNode> milshRefs = new HashSet<AbstractNode>();
	private Set<AbstractNode> milDataRefs = new HashSet<AbstractNode>();
	private Set<AbstractNode> keyStoreRefs = new HashSet<AbstractNode>();
	private Set<AbstractNode> smtpRefs = new HashSet<AbstractNode>();
	private Set<AbstractNode> webPacRefs = new HashSet<AbstractNode>();
	private Set<AbstractNode> milDataAuthRefs = new HashSet<AbstractNode>();

	public Context(final XMLStreamReader xmlStreamReader) throws SecurityException, IllegalArgumentException, XMLStreamException, NoSuchMethodException,
		InstantiationException, IllegalAccessException, InvocationTargetException
	{
		super(xmlStreamReader);

		// Attributes are read before readChildNodes, since getAttributeValue only applies while
		// the reader is still on the start tag. A missing attribute yields null, and a context
		// with a null id trips the assertion in findMatch.
		this.appType = xmlStreamReader.getAttributeValue(null, Constants.ATTRNAME_APPTYPE);
		this.id = xmlStreamReader.getAttributeValue(null, Constants.ATTRNAME_ID);

		// Element names other than these seven are skipped along with their contents.
		registerChildNodeDefinition(Constants.NODENAME_DBCONNECTIONREF, DBConnectionRef.class, this.dbConnectionRefs, 1);
		registerChildNodeDefinition(Constants.NODENAME_MILSHREF, MilshRef.class, this.milshRefs, 1);
		registerChildNodeDefinition(Constants.NODENAME_MILDATAREF, MilDataRef.class, this.milDataRefs, 1);
		registerChildNodeDefinition(Constants.NODENAME_KEYSTOREREF, KeyStoreRef.class, this.keyStoreRefs, 1);
		registerChildNodeDefinition(Constants.NODENAME_SMTPREF, SMTPRef.class, this.smtpRefs, 1);
		registerChildNodeDefinition(Constants.NODENAME_WEBPACREF, WebPacRef.class, this.webPacRefs, 1);
		registerChildNodeDefinition(Constants.NODENAME_MILDATAAUTHREF, MilDataAuthRef.class, this.milDataAuthRefs, 1);

		readChildNodes(xmlStreamReader);
	}

	public String getAppType()
	{
		return this.appType;
	}

	public String getId()
	{
		return this.id;
	}

	@Override
	public String toString()
	{
		// Only id and apptype appear here; child references are left out.
		return "Context [id=" + this.id + ", appType=" + this.appType + "]";
	}
}
