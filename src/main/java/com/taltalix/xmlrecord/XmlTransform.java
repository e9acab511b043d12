package com.taltalix.xmlrecord;

/**
 * The XSL transform that turns a repository's records of one format into one kind of output.
 */
public interface XmlTransform {

	XmlFormat getFormat();

	TransformType getType();

	/** The XSL source of the transform. */
	String getSource();
}
