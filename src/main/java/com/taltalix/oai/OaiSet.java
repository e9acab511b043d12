package com.taltalix.oai;

import java.util.Collections;
import java.util.List;

/**
 * <p>
 * Models the <code>http://www.openarchives.org/OAI/2.0/:set</code> element.
 * </p>
 * <p>
 * A set consists of three kinds of elements: one setSpec element, one setName
 * element, and an optional setDescription element.
 * </p>
 * 
 */
public class OaiSet {
    private String spec;
    private String name;
    private List<String> descriptions = Collections.emptyList(); // assume empty

    /**
     * Constructor that instantiates the receiver with the given parameters.
     * 
     * @param spec
     *            a group specification
     * @param name
     *            the name of the set
     * @param descriptions
     *            a list of XML strings
     */
    public OaiSet(String spec, String name, List<String> descriptions) {
        this.spec = spec;
        this.name = name;
        if (descriptions != null) {
            this.descriptions = descriptions;
        }
    }

    /**
     * Answers the group specification.
     * 
     * @return the group specification
     */
    public String getSpec() {
        return spec;
    }

    /**
     * Answers the name of the set.
     * 
     * @return the name of the set
     */
    public String getName() {
        return name;
    }

    /**
     * Answers a list of XML strings describing the set. This list
     * may be empty, but it is never null.
     * 
     * @return a list of XML strings (which may be empty, but is
     *         never null)
     */
    public List<String> getDescriptions() {
        return descriptions;
    }
}
