package com.taltalix.xmlrecord;

import java.io.IOException;
import java.io.InputStream;

/**
 * A named XSL source file that transforms include.
 */
public interface XmlTransformSource {

	String getName();

	InputStream getContent() throws IOException;
}
