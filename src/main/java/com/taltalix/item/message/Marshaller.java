/*
 * Adds no members, so it registers exactly what the ItemMarshaller constructor registers.
 */
package com.taltalix.item.message;

public class Marshaller extends ItemMarshaller { }
