package com.taltalix.print.attribute;

import javax.print.attribute.Attribute;

/**
 * Base interface for all IIIPrint API attributes.
 */
public interface IIIPrintAttribute extends Attribute {
}
