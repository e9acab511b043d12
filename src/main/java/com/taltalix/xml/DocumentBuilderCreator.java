package com.taltalix.xml;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

/**
 * The <code>DocumentBuilderCreator</code> interface is used to get an instance
 * of {@link DocumentBuilder}.
 * 
 */
public interface DocumentBuilderCreator {

    /**
     * Indicates if the <code>DocumentBuilder</code> created should be validating.
     * @param validating Indicates if validation should be on.
     * @return an instance of <code>DocumentBuilder</code>
     * @throws ParserConfigurationException if some kind of parser error occurred
     */
    DocumentBuilder createBuilder(boolean validating) throws ParserConfigurationException;
}
