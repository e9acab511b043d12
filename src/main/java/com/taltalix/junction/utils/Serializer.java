/*
 * Turns an object into a text string by Java-serializing it and Base64-encoding the bytes, and
 * turns such a string back into an object.
 */
package com.taltalix.junction.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Serializer {

	/**
	 * The object graph must be serializable, or ObjectOutputStream throws
	 * NotSerializableException.
	 */
	public static String convert(Object o) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream stream = new ObjectOutputStream(bytes);
		stream.writeObject(o);
		// Closing before toByteArray flushes the stream's buffered data; without it the encoded
		// bytes could be incomplete.
		stream.close();
		return new String(Base64Coder.encode(bytes.toByteArray()));
	}

	/**
	 * Expects text produced by convert; the classes of the stored objects must be loadable, or
	 * ClassNotFoundException is thrown.
	 */
	public static Object deconvert(String encoding) throws IOException,
			ClassNotFoundException {
		byte[] byteArray = Base64Coder.decode(encoding);
		ByteArrayInputStream bytes = new ByteArrayInputStream(byteArray);
		@SuppressWarnings("resource")
		ObjectInputStream stream = new ObjectInputStream(bytes);
		Object o = stream.readObject();
		stream.close();
		return o;
	}

}
