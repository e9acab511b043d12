package com.taltalix.xml;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * The <code>ThreadSafeDocumentBuilderCreator</code> is a reusable implementation
 * of {@link DocumentBuilderCreator}. It is thread-safe and reuses a single
 * instance of {@link DocumentBuilderFactory} for the life of this object.
 * <p>
 * Be warned, however, that this class is no better than the underlying
 * factory. If the factory isn't thread-safe, then applications may very well
 * get confusing results or at the very least get unexpected output due to race
 * conditions.
 * 
 */
public class ThreadSafeDocumentBuilderCreator implements DocumentBuilderCreator {
    
    /** Some protective object for locking */
    private final Object lock = new Object();
    
    /** The {@link DocumentBuilderFactory} instance */
    private final DocumentBuilderFactory factory;
    
    /**
     * Constructor that creates the shared {@link DocumentBuilderFactory}
     */
    public ThreadSafeDocumentBuilderCreator() {
        this.factory = DocumentBuilderFactory.newInstance();
    }
    
    /**
     * @see com.taltalix.xml.DocumentBuilderCreator#createBuilder(boolean)
     */
    @Override
    public DocumentBuilder createBuilder(boolean validating) throws ParserConfigurationException {
        DocumentBuilder builder;
        synchronized (lock) {
            // keep external general entities from being resolved
            this.factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            this.factory.setValidating(validating);
            this.factory.setNamespaceAware(validating);
            this.factory.setIgnoringElementContentWhitespace(validating);
            this.factory.setIgnoringComments(validating);
            builder = this.factory.newDocumentBuilder();
        }
        return builder;
    }
}
