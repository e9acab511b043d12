package com.taltalix.nr;

import org.jdom.Element;

/**
 * Interface for classes that can be represented in a DOM
 */
interface DOMWritable {
    /**
     * Represent the class in a DOM
     *
     * @param elem The parent Element from the DOM
     */
	public void write(Element elem);
}
