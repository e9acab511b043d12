/*
 * Converts messages to and from DOM XML in a single namespace so Spring Web Services can carry
 * them, with binary blobs sent as MIME attachments that the XML refers to by content id.
 * Marshalling writes a request or response element holding header attributes, an optional fault
 * and body entries whose child element name records the value type. Unmarshalling reverses this:
 * BodyParser fills a BasicMessageBody, and header origin, sequence id and async preference are
 * merged from the HTTP request of the current transport context. A messageRequests root yields a
 * ServiceCallSequence rather than a Message, and only DOM results and sources are accepted.
 */
package com.taltalix.service.ws.message;

import com.google.common.base.Optional;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Message;
import com.taltalix.service.message.MessageBlob;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageFault;
import com.taltalix.service.message.MessageHeader;
import com.taltalix.service.message.MessageOrigin;
import com.taltalix.service.message.MessageType;
import com.taltalix.service.message.ServiceCall;
import com.taltalix.service.message.ServiceCallSequence;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;

import org.springframework.oxm.MarshallingFailureException;
import org.springframework.oxm.UnmarshallingFailureException;
import org.springframework.oxm.XmlMappingException;
import org.springframework.oxm.mime.MimeContainer;
import org.springframework.oxm.mime.MimeMarshaller;
import org.springframework.oxm.mime.MimeUnmarshaller;
import org.springframework.util.Assert;
import org.springframework.ws.transport.context.TransportContext;
import org.springframework.ws.transport.context.TransportContextHolder;
import org.springframework.ws.transport.http.HttpServletConnection;
import org.springframework.xml.xpath.NodeMapper;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A hand coded marshaller/unmarshaller for messages.
 */
public class MessageMarshaller implements MimeMarshaller, MimeUnmarshaller {

    /**
     * Every element is both created and looked up in this namespace, so elements in any other
     * namespace are not found when unmarshalling.
     */
    private static final String __sMessageNS = "http://www.taltalix.com/iii/message";

    /**
     * Element and attribute local names shared by the marshalling and unmarshalling paths; a
     * rename changes the wire format on both sides.
     */
    private static final String sXML_MESSAGE_REQUEST = "messageRequest";
    private static final String sXML_MESSAGE_REQUESTS = "messageRequests";
    private static final String sXML_MESSAGE_RESPONSE = "messageResponse";
    private static final String sXML_HEADER = "header";
    private static final String sXML_SERVICE = "service";
    private static final String sXML_METHOD = "method";
    private static final String sXML_CALLERID = "callerId";
    private static final String sXML_APP = "app";
    private static final String sXML_USER = "user";
    private static final String sXML_MAJOR_VERSION = "majorVersion";
    private static final String sXML_MINOR_VERSION = "minorVersion";
    private static final String sXML_FAULT = "fault";
    private static final String sXML_ERROR_CODE = "errorCode";
    private static final String sXML_BODY = "body";
    private static final String sXML_ENTRY = "entry";
    private static final String sXML_KEY = "key";
    private static final String sXML_VALUE = "value";
    private static final String sXML_BOOLEAN = "boolean";
    private static final String sXML_INT = "int";
    private static final String sXML_LIST = "list";
    private static final String sXML_BLOB = "blob";
    private static final String sXML_CONTENT_ID = "contentId";
    private static final String sXML_DIGEST = "digest";

    /**
     * HTTP request headers read from the current transport context while unmarshalling;
     * marshalling never writes them.
     */
    private static final String HTTP_HEADER_PREFER = "Prefer";
    private static final String HTTP_HEADER_AUTHORIZATION = "Authorization";
    private static final String HTTP_HEADER_X_III_ORIGIN = "X-III-Origin";
    private static final String HTTP_HEADER_X_III_SEQUENCE = "X-III-Sequence";

    /**
     * The trailing space is part of the prefix, so "DS-ORIGIN abc" leaves "abc" for origin
     * parsing, while "DS-ORIGINabc" does not match.
     */
    private static final String amPR_DS_ORIGIN = "DS-ORIGIN ";
    private static final String sPROP_RESPOND_ASYNC = "respond-async";

    /**
     * Supplies the body that an outgoing body is copied into before it is marshalled, or null to
     * marshal the body as it is.
     */
    private final Supplier<MessageBody> bodySupplier;

    /**
     * With no supplier, bodies are marshalled as they are, without copying.
     */
    public MessageMarshaller() {
        this(null);
    }

    /**
     * The supplier is called once for each marshalled message, so it should return a fresh body
     * each time.
     */
    public MessageMarshaller(Supplier<MessageBody> bodySupplier) {
        this.bodySupplier = bodySupplier;
    }

    /**
     * Only Message and its subclasses are claimed, even though unmarshalling a messageRequests
     * root returns a ServiceCallSequence.
     */
    @Override
    public boolean supports(Class inClass) {
        return Message.class.isAssignableFrom(inClass);
    }

    @Override
    public void marshal(Object inGraph, Result inResult) throws XmlMappingException, IOException {
        // Without a MIME container, any blob value in the body makes marshalling fail.
        this.marshal(inGraph, inResult, (MimeContainer) null);
    }

    /**
     * The result node may be a Document or an element inside one; new elements always come from
     * the owning document, and the message element is appended under that node.
     */
    @Override
    public void marshal(Object inGraph, Result inResult, MimeContainer inMimeContainer) throws XmlMappingException, IOException {
        if (inGraph instanceof Message) {
            if (inResult instanceof DOMResult) {
                DOMResult domResult = (DOMResult) inResult;
                Node node = domResult.getNode();
                Assert.notNull(node, "DOMResult does not contain Node");
                Document doc = (node.getNodeType() == Node.DOCUMENT_NODE) ? (Document) node : node.getOwnerDocument();
                Element messageElem = this.marshalMessage((Message) inGraph, doc, inMimeContainer);
                node.appendChild(messageElem);
                return;
            }
            // Only DOMResult is handled; any other result type is rejected, as is any graph that
            // is not a Message.
            throw new MarshallingFailureException("Unable to marshal to result type " + inResult.getClass().getName());
        }
        throw new MarshallingFailureException("Unable to marshal non-Message object " + inGraph.getClass().getName());
    }

    protected Element marshalMessage(Message inResponse, Document inDoc, MimeContainer inMimeContainer) {
        // The root is named messageRequest only for REQUEST messages; every other type is written
        // as messageResponse.
        Element responseElem = inDoc.createElementNS(__sMessageNS, inResponse.getHeader().getMessageType() == MessageType.REQUEST ? sXML_MESSAGE_REQUEST : sXML_MESSAGE_RESPONSE);

        MessageHeader header = inResponse.getHeader();
        Element headerElem = inDoc.createElementNS(__sMessageNS, sXML_HEADER);
        // The service attribute is left out when there is no service type, and the caller id is
        // written as an empty string when the origin has none.
        if (header.getServiceType() != null) {
            headerElem.setAttribute(sXML_SERVICE, header.getServiceType().getName());
        }
        headerElem.setAttribute(sXML_METHOD, header.getMethodName());
        headerElem.setAttribute(sXML_CALLERID, header.getOrigin().callerId().or(""));
        headerElem.setAttribute(sXML_MAJOR_VERSION, String.valueOf(header.getMajorVersion()));
        headerElem.setAttribute(sXML_MINOR_VERSION, String.valueOf(header.getMinorVersion()));
        responseElem.appendChild(headerElem);

        MessageFault fault = inResponse.getFault();
        // A fault is written as an element carrying the numeric code as an attribute and the
        // message as text.
        if (fault != null) {
            Element faultElem = inDoc.createElementNS(__sMessageNS, sXML_FAULT);
            faultElem.setAttribute(sXML_ERROR_CODE, String.valueOf(fault.getErrorCode()));
            faultElem.appendChild(inDoc.createTextNode(fault.getErrorMessage()));
            responseElem.appendChild(faultElem);
        }

        MessageBody body = inResponse.getBody();
        // When a supplier is set, entries are copied into its body first, so only values that
        // copyBody recognises get marshalled.
        if (bodySupplier != null) {
            body = copyBody(body, bodySupplier.get());
        }
        Element bodyElem = inDoc.createElementNS(__sMessageNS, sXML_BODY);
        responseElem.appendChild(bodyElem);

        Set<String> keys = body.getKeys();
        // Entries with null values are skipped. Strings become text inside a value element,
        // booleans and ints go in a value attribute, and each list item is written as its toString
        // text in its own value element.
        for (String key : keys) {
            Object value = body.getValue(key);
            if (value == null) {
                continue;
            }
            Element entryElem = inDoc.createElementNS(__sMessageNS, sXML_ENTRY);
            entryElem.setAttribute(sXML_KEY, key);
            if (value instanceof String) {
                Element valueElem = inDoc.createElementNS(__sMessageNS, sXML_VALUE);
                valueElem.appendChild(inDoc.createTextNode(value.toString()));
                entryElem.appendChild(valueElem);
            }
            else if (value instanceof Boolean) {
                Element valueElem = inDoc.createElementNS(__sMessageNS, sXML_BOOLEAN);
                valueElem.setAttribute(sXML_VALUE, value.toString());
                entryElem.appendChild(valueElem);
            }
            else if (value instanceof Integer) {
                Element valueElem = inDoc.createElementNS(__sMessageNS, sXML_INT);
                valueElem.setAttribute(sXML_VALUE, value.toString());
                entryElem.appendChild(valueElem);
            }
            else if (value instanceof List) {
                List list = (List) value;
                Element listElem = inDoc.createElementNS(__sMessageNS, sXML_LIST);
                entryElem.appendChild(listElem);
                Iterator i = list.iterator();
                while (i.hasNext()) {
                    Element valueElem = inDoc.createElementNS(__sMessageNS, sXML_VALUE);
                    valueElem.appendChild(inDoc.createTextNode(i.next().toString()));
                    listElem.appendChild(valueElem);
                }
            }
            else if (value instanceof MessageBlob) {
                if (inMimeContainer == null) {
                    throw new MarshallingFailureException("Unable to marshal blob, no MimeContainer provided");
                }
                MessageBlob blob = (MessageBlob) value;
                // The content id comes from the key, so key "photo" gives "blob-photo"; the same
                // id is used both for the attachment and for the XML reference.
                String contentId = "blob-" + key;
                Element blobElem = inDoc.createElementNS(__sMessageNS, sXML_BLOB);
                blobElem.setAttribute(sXML_CONTENT_ID, contentId);
                String digest = blob.getDigest();
                // The digest attribute is written only for a non-empty digest.
                if ((digest != null) && (digest.length() > 0)) {
                    blobElem.setAttribute(sXML_DIGEST, digest);
                }
                entryElem.appendChild(blobElem);
                // The blob bytes are wrapped as an octet-stream data source and handed to the
                // container under that content id.
                inMimeContainer.addAttachment(contentId, new DataHandler(new ByteArrayDataSource(blob.getByteArray(), "application/octet-stream")));

                // NOTE - The actual data will be streamed separately, not placed into the XML!
            }
            // The entry is appended only after its value element is built, so a blob failure
            // leaves no half-built entry in the body.
            bodyElem.appendChild(entryElem);
        }
        return responseElem;
    }

    /**
     * Copies each entry of a body into another through its setters.
     */
    private static MessageBody copyBody(MessageBody from, MessageBody to) {
        // Dispatch is by runtime type, so null values and unrecognised types are dropped from the
        // target. Lists are passed on as string lists without checking their element types.
        for (String key : from.getKeys()) {
            Object value = from.getValue(key);
            if (value instanceof String) {
                to.setString(key, (String) value);
            }
            else if (value instanceof List) {
                to.setStrings(key, (List<String>) value);
            }
            else if (value instanceof Boolean) {
                to.setBoolean(key, (Boolean) value);
            }
            else if (value instanceof Integer) {
                to.setInt(key, (Integer) value);
            }
            else if (value instanceof MessageBlob) {
                to.setBlob(key, (MessageBlob) value);
            }
        }
        return to;
    }

    @Override
    public Object unmarshal(Source inSource) throws XmlMappingException, IOException {
        // With no MIME container, any blob entry makes unmarshalling fail.
        return this.unmarshal(inSource, (MimeContainer) null);
    }

    @Override
    public Object unmarshal(Source inSource, MimeContainer inMimeContainer) throws XmlMappingException, IOException {
        if (inSource instanceof DOMSource) {
            // Compensate for a null DOM document
            DOMSource domSource = (DOMSource) inSource;
            // A DOMSource without a node gets a new empty Document. That node is not an Element,
            // so the method then returns null rather than failing.
            if (domSource.getNode() == null) {
                try {
                    // The factory is created on first need and kept in a field for later calls.
                    if (m_docBuilderFactory == null) {
                        m_docBuilderFactory = this.createDocumentBuilderFactory();
                    }
                    DocumentBuilder docBuilder = m_docBuilderFactory.newDocumentBuilder();
                    domSource.setNode(docBuilder.newDocument());
                }
                catch (ParserConfigurationException ex) {
                    throw new UnmarshallingFailureException("Could not create document placeholder for DOMSource: " + ex.getMessage(), ex);
                }
            }
            Message message = null;
            Node node = domSource.getNode();
            // The root is chosen by local name only. A node that is not an Element, or an unknown
            // name, yields null.
            if (node instanceof Element) {
                Element elem = (Element) node;
                String localName = elem.getLocalName();
                if (localName.equals(sXML_MESSAGE_REQUEST)) {
                    message = this.unmarshalMessage(elem, MessageType.REQUEST, inMimeContainer);
                }
                else if (localName.equals(sXML_MESSAGE_REQUESTS)) {
                    // We have an entire SEQUENCE of message requests.  Parse out each one and group into a container.
                    List<ServiceCall> calls = Lists.newArrayList();
                    // All messageRequest elements at any depth below the root are collected in
                    // document order, each unmarshalled as a REQUEST.
                    NodeList requestElems = elem.getElementsByTagNameNS(__sMessageNS, sXML_MESSAGE_REQUEST);
                    for (int i = 0, cnt = requestElems.getLength(); i < cnt; i++) {
                        message = this.unmarshalMessage((Element) requestElems.item(i), MessageType.REQUEST, inMimeContainer);
                        if (message != null) {
                            calls.add(ServiceCall.from(message));
                        }
                    }
                    ServiceCallSequence.Builder sequenceBuilder = ServiceCallSequence.builder().of(calls);
                    // Any failure here, such as a missing transport context or a connection that
                    // is not an HttpServletConnection, is swallowed, and the sequence is then
                    // built without the async preference.
                    try {
                        TransportContext transportContext = TransportContextHolder.getTransportContext();
                        HttpServletConnection connection = (HttpServletConnection) transportContext.getConnection();
                        HttpServletRequest request = connection.getHttpServletRequest();
                        if (request != null) {
                            // This is a substring test, so a Prefer value such as "respond-async,
                            // wait=10" also turns on async.
                            if (Strings.nullToEmpty(request.getHeader(HTTP_HEADER_PREFER)).contains(sPROP_RESPOND_ASYNC)) {
                                sequenceBuilder.preferringAsync(true);
                            }
                        }
                    }
                    catch (Throwable t) {
                        // Do nothing
                    }
                    return sequenceBuilder.build();
                }
                else if (localName.equals(sXML_MESSAGE_RESPONSE)) {
                    message = this.unmarshalMessage(elem, MessageType.RESPONSE, inMimeContainer);
                }
            }
            return message;
        }
        // Only DOMSource input is accepted.
        throw new UnmarshallingFailureException("Unable to unmarshal from source type " + inSource.getClass().getName());
    }

    protected DocumentBuilderFactory createDocumentBuilderFactory() throws ParserConfigurationException {
        // Namespace awareness is needed because elements are matched by namespace and local name;
        // without it getLocalName returns null for parsed elements.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setValidating(false);
        factory.setNamespaceAware(true);
        return factory;
    }

    /**
     * The search covers all descendants, not just direct children, so the first match in document
     * order is returned, even one nested deeper.
     */
    protected Element getFirstElement(Element inRequestElem, String inName) throws XmlMappingException {
        NodeList childElems = inRequestElem.getElementsByTagNameNS(__sMessageNS, inName);
        if ((childElems != null) && (childElems.getLength() > 0)) {
            return (Element) childElems.item(0);
        }
        return null;
    }

    /**
     * Unmarshals an entire message.
     *
     * @param inRequestElem The top root XML element
     * @param inMessageType The message type, i.e. REQUEST or RESPONSE
     * @param inMimeContainer The MIME container, or null if there isn't one
     * @return The message
     * @throws org.springframework.oxm.XmlMappingException Thrown on any error
     */
    protected Message unmarshalMessage(Element inRequestElem, MessageType inMessageType, MimeContainer inMimeContainer) throws XmlMappingException {
        MessageHeader header = null;
        Element elem;
        // A missing header or body element leaves that part null in the built message.
        if ((elem = this.getFirstElement(inRequestElem, sXML_HEADER)) != null) {
            header = this.unmarshalHeader(inMessageType, elem);
        }
        MessageBody body = null;
        if ((elem = this.getFirstElement(inRequestElem, sXML_BODY)) != null) {
            body = this.unmarshalBody(elem, inMimeContainer);
        }
        Message message = new Message.Builder().withHeader(header).withBody(body).build();

        // The fault is attached after the message is built. An error code that is missing or not a
        // number, for example "abc", is recorded as -1.
        if ((elem = this.getFirstElement(inRequestElem, sXML_FAULT)) != null) {
            int errorCode = -1;
            try {
                errorCode = Integer.parseInt(elem.getAttribute(sXML_ERROR_CODE));
            }
            catch (NumberFormatException ex) {
                // Ignore, just use -1
            }
            message.setFault(new MessageFault.Builder().withErrorCode(errorCode).withErrorMessage(MessageMarshaller.getTextContent(elem)).build());
        }
        return message;
    }

    /**
     * Empty, null or unparsable text gives 0. Values outside the short range, such as "70000",
     * also give 0.
     */
    protected short asShort(String inString) {
        short n = 0;
        if ((inString != null) && (inString.length() > 0)) {
            try {
                n = Short.parseShort(inString);
            }
            catch (NumberFormatException ex) {
                // Just use zero
            }
        }
        return n;
    }

    protected MessageBody unmarshalBody(Element inBodyElem, MimeContainer inMimeContainer) {
        BasicMessageBody body = new BasicMessageBody();

        // Only direct element children of the body are treated as entries; text and comments
        // between them are skipped.
        NodeList entryElems = inBodyElem.getChildNodes();
        BodyParser parser = new BodyParser(body, inMimeContainer);
        for (int i = 0; i < entryElems.getLength(); i++) {
            if (entryElems.item(i) instanceof Element) {
                parser.mapNode(entryElems.item(i), i);
            }
        }
        return body;
    }

    /**
     * Converts a header XML element into a <tt>MessageHeader</tt> POJO.
     *
     * @param inMessageType The message type, i.e. REQUEST or RESPONSE
     * @param inHeaderElem The header XML element
     * @return The POJO
     */
    public MessageHeader unmarshalHeader(MessageType inMessageType, Element inHeaderElem) {
        // Service type, method and versions always come from the XML attributes; only the origin,
        // sequence id and async preference can be taken from HTTP headers.
        MessageHeader.Builder headerBuilder = new MessageHeader.Builder().forMessageType(inMessageType)
            .forServiceType(ServiceType.findTypeByName(inHeaderElem.getAttribute(sXML_SERVICE)))
            .forMethodNamed(inHeaderElem.getAttribute(sXML_METHOD))
            .withMajorVersion(this.asShort(inHeaderElem.getAttribute(sXML_MAJOR_VERSION)))
            .withMinorVersion(this.asShort(inHeaderElem.getAttribute(sXML_MINOR_VERSION)));

        /* Originator info is taken from, in order of precedence:
         *   1) Authorization header, in this format:
         *      Authorization: DS-ORIGIN <encoded origin>
         *   2) X-III-Origin header, in this format:
         *      X-III-Origin: <callerId>;<user>;<app>
         *   3) Inline XML header attributes
         */
        Optional<MessageOrigin> ifOrigin = Optional.absent();
        // The origin builder starts from the inline XML attributes, and a valid X-III-Origin
        // header can overwrite them below.
        MessageOrigin.Builder originBuilder = MessageOrigin.builder().fromCaller(inHeaderElem.getAttribute(sXML_CALLERID)).fromApp(inHeaderElem.getAttribute(sXML_APP)).fromUser(inHeaderElem.getAttribute(sXML_USER));

        try {
            TransportContext transportContext = TransportContextHolder.getTransportContext();
            HttpServletConnection connection = (HttpServletConnection) transportContext.getConnection();
            HttpServletRequest request = connection.getHttpServletRequest();
            if (request != null) {
                // An Authorization value starting with the prefix is parsed into an origin. If
                // parsing succeeds, that origin replaces the builder's result entirely.
                String authorization = Strings.nullToEmpty(request.getHeader(HTTP_HEADER_AUTHORIZATION)).trim();
                if (authorization.startsWith(amPR_DS_ORIGIN)) {
                    ifOrigin = MessageOrigin.Parse.from(authorization.substring(amPR_DS_ORIGIN.length()));
                }

                // The splitter stops at three parts, so "c;u;a;x" gives caller "c", user "u" and
                // app "a;x". A missing header splits to one empty part, and "c;u" gives two, so
                // both leave the XML attributes unchanged.
                List<String> originElems = ImmutableList.copyOf(ORIGIN_SPLITTER.split(Strings.nullToEmpty(request.getHeader(HTTP_HEADER_X_III_ORIGIN))));
                if (originElems.size() == 3) {
                    if (originElems.size() > 0) {
                        // The header order is caller, user, app, so "c1;u1;a1" sets caller c1,
                        // user u1 and app a1.
                        originBuilder.fromCaller(originElems.get(0));
                    }
                    if (originElems.size() > 1) {
                        originBuilder.fromUser(originElems.get(1));
                    }
                    if (originElems.size() > 2) {
                        originBuilder.fromApp(originElems.get(2));
                    }
                }

                String sequenceId = Strings.nullToEmpty(request.getHeader(HTTP_HEADER_X_III_SEQUENCE));
                // A sequence id is set only when the header is present and non-empty.
                if (sequenceId.length() > 0) {
                    headerBuilder.withSequenceId(sequenceId);
                }

                if (Strings.nullToEmpty(request.getHeader(HTTP_HEADER_PREFER)).contains(sPROP_RESPOND_ASYNC)) {
                    headerBuilder.preferringAsync(true);
                }
            }
        }
        catch (Throwable t) {
            // Do nothing
        }

        // The Authorization origin wins when present; otherwise the XML attributes, possibly
        // overwritten by X-III-Origin, are used.
        return headerBuilder.from(ifOrigin.or(originBuilder.build())).build();
    }

    /**
     * The limit of three keeps any further semicolons inside the third part instead of producing
     * more parts.
     */
    private static final Splitter ORIGIN_SPLITTER = Splitter.on(';').limit(3);

    /**
     * A helper class to parse all the expected XML elements for the body of a message.  It contains the basis logic for
     * how to walk all of the elements in the body.
     */
    private static class BodyParser implements NodeMapper {

        /**
         * Constructs the parser.
         *
         * @param inBody The body to populate with values
         * @param inMimeContainer The mime container to read binary blobs from
         */
        private BodyParser(MessageBody inBody, MimeContainer inMimeContainer) {
            im_body = inBody;
            im_mimeContainer = inMimeContainer;
        }

        @Override
        public Object mapNode(Node inNode, int nodeNum) throws DOMException {
            Element elem = (Element) inNode;
            String key = elem.getAttribute(sXML_KEY);
            NodeList children = elem.getChildNodes();
            for (int i = 0, cnt = children.getLength(); i < cnt; i++) {
                Node child = children.item(i);
                if (child instanceof Element) {
                    Element childElem = (Element) child;
                    String localName = childElem.getLocalName();
                    if (localName.equals(sXML_BOOLEAN)) {
                        this.parseBoolean(key, childElem);
                    }
                    else if (localName.equals(sXML_INT)) {
                        this.parseInt(key, childElem);
                    }
                    else if (localName.equals(sXML_VALUE)) {
                        this.parseString(key, childElem);
                    }
                    else if (localName.equals(sXML_LIST)) {
                        this.parseList(key, childElem);
                    }
                    else if (localName.equals(sXML_BLOB)) {
                        try {
                            this.parseBlob(key, childElem);
                        }
                        catch (IOException ex) {
                            // IOException from reading an attachment is rethrown as a
                            // DOMException, because the mapNode signature allows only that checked
                            // type.
                            throw new DOMException(DOMException.INVALID_STATE_ERR, "Failed to parse blob: " + ex);
                        }
                    }
                }
            }
            return null;
        }

        private void parseBoolean(String inKey, Element inElem) {
            // Only the exact text "true" gives true; "TRUE", "1" or a missing attribute all give
            // false.
            im_body.setBoolean(inKey, "true".equals(inElem.getAttribute(sXML_VALUE)));
        }

        private void parseInt(String inKey, Element inElem) {
            String s = inElem.getAttribute(sXML_VALUE);
            try {
                // Text that is not a valid int, such as "12a" or a value beyond int range, leaves
                // the key unset rather than failing.
                im_body.setInt(inKey, Integer.parseInt(s));
            }
            catch (NumberFormatException ex) {
                // Ignore, just don't set a value
            }
        }

        private void parseString(String inKey, Element inElem) {
            im_body.setString(inKey, MessageMarshaller.getTextContent(inElem));
        }

        private void parseList(String inKey, Element inElem) {
            List<String> values = new ArrayList<>();
            // Value elements are collected at any depth under the list element, and each one's
            // text becomes one string, in document order.
            NodeList valueElems = inElem.getElementsByTagNameNS(__sMessageNS, sXML_VALUE);
            for (int i = 0, cnt = valueElems.getLength(); i < cnt; i++) {
                Element valueElem = (Element) valueElems.item(i);
                values.add(MessageMarshaller.getTextContent(valueElem));
            }
            im_body.setStrings(inKey, values);
        }

        private void parseBlob(String inKey, Element inElem) throws IOException {
            // Blobs need a container because their bytes are not in the XML; without one, the
            // whole unmarshal fails.
            if (im_mimeContainer == null) {
                throw new UnmarshallingFailureException("Unable to unmarshal blob, no MimeContainer provided");
            }

            String contentId = inElem.getAttribute(sXML_CONTENT_ID);
            if (contentId == null) {
                return;
            }

            // If the container has no attachment for the content id, the key is left unset.
            DataHandler handler = im_mimeContainer.getAttachment(contentId);
            if (handler == null) {
                return;
            }

            // Read the data
            ByteArrayOutputStream out = new ByteArrayOutputStream(64 * 1024);
            // The handler writes the full attachment into the buffer; 64 KiB is only the starting
            // capacity, and the buffer grows for larger data.
            handler.writeTo(out);
            byte[] data = out.toByteArray();

            // Read the digest
            String digest = inElem.getAttribute(sXML_DIGEST);
            if (digest == null) {
                digest = "";
            }

            // Set
            im_body.setBlob(inKey, new MessageBlob(data, digest));
        }

        private MessageBody im_body;
        private MimeContainer im_mimeContainer;
    }

    /**
     * A read-only data source over a whole byte array; each call to getInputStream returns a new
     * stream from the start, so the attachment can be read more than once.
     */
    private static class ByteArrayDataSource implements DataSource {

        private ByteArrayDataSource(byte[] inData, String inContentType) {
            im_data = inData;
            im_sContentType = inContentType;
            im_nOffset = 0;
            // Offset and length always cover the entire array, so every stream yields all the
            // bytes.
            im_nLength = inData.length;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return new ByteArrayInputStream(im_data, im_nOffset, im_nLength);
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getContentType() {
            return im_sContentType;
        }

        @Override
        public String getName() {
            return "ByteArrayDataSource";
        }

        private byte[] im_data;
        private String im_sContentType;
        private int im_nOffset;
        private int im_nLength;
    }

    /**
     * Created by unmarshal the first time it must fill an empty DOMSource, then reused.
     */
    private DocumentBuilderFactory m_docBuilderFactory;

    /**
     * Joins the text and CDATA children of the node and skips child elements, so "a<![CDATA[b]]>"
     * gives "ab", and a node with no text gives an empty string.
     */
    private static String getTextContent(Node inItem) {
        // Normalizing first merges adjacent text nodes so the loop reads whole runs of text.
        inItem.normalize();
        StringBuffer val = new StringBuffer();
        for (Node n = inItem.getFirstChild(); n != null; n = n.getNextSibling()) {
            n.normalize();
            if ((n.getNodeType() == Node.CDATA_SECTION_NODE) || (n.getNodeType() == Node.TEXT_NODE)) {
                String text = n.getNodeValue();
                if (text.length() > 0) {
                    val.append(text);
                }
            }
            if (n == inItem.getLastChild()) {
                break;
            }
        }
        return val.toString();
    }
}
