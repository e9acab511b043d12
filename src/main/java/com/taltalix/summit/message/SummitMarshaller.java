/*
 * Encodes call arguments, return values and exceptions as blobs in a MessageBody using XStream
 * with its binary driver. Each kind goes under its own key: args, rv, bytes or exception. Each
 * marshal method has a matching unmarshal method that reads the same key.
 */
package com.taltalix.summit.message;

import com.taltalix.service.message.MessageBlob;
import com.taltalix.service.message.MessageBody;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.binary.BinaryStreamDriver;
import com.thoughtworks.xstream.security.AnyTypePermission;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.springframework.util.Assert;

public class SummitMarshaller {

	private final Class<?> byteArrayClass = new byte[] { }.getClass();
	private final XStream xstream = new XStream(new BinaryStreamDriver());
	{
		// Return values and exceptions may be of any type; XStream 1.4.18 and later refuse
		// types that are not allowed explicitly.
		xstream.addPermission(AnyTypePermission.ANY);
	}

	public void marshalArguments(MessageBody body, Object ... args) {
		if (args != null && args.length > 0) {
			MessageBlob blob = marshalObject(args);
			body.setBlob("args", blob);
		}
	}
	public Object[] unmarshalArguments(MessageBody body) {
		MessageBlob blob = body.getBlob("args");
		// A missing blob means no arguments were sent, matching marshalArguments, which skips the
		// blob for an empty list.
		if (blob == null) {
			return new Object[] { };
		}
		InputStream input = new ByteArrayInputStream(blob.getByteArray());
		return (Object[]) xstream.fromXML(input);
	}
	public void marshalReturnValue(MessageBody body, Object rv) {
		// Exact byte[] return values skip XStream and go raw under bytes; null and every other
		// value is serialized under rv.
		if (rv != null && rv.getClass() == byteArrayClass) {
			byte[] data = (byte[]) rv;
			body.setBlob("bytes", new MessageBlob(data, null));
		} else {
			MessageBlob blob = marshalObject(rv);
			body.setBlob("rv", blob);
		}
	}
	@SuppressWarnings("unchecked")
	public <T> T unmarshalReturnValue(MessageBody body) {
		// bytes is checked first, so a raw byte array wins over an rv blob.
		MessageBlob blob = body.getBlob("bytes");
		if (blob != null) {
			return (T) blob.getByteArray();
		}
		blob = body.getBlob("rv");
		// Spring's Assert.notNull throws IllegalArgumentException when the body holds neither key.
		Assert.notNull(blob);
		return (T) unmarshalObject(blob);
	}
	public void marshalException(MessageBody body, Throwable t) {
		MessageBlob blob = marshalObject(t);
		body.setBlob("exception", blob);
	}
	public Throwable unmarshalException(MessageBody body) {
		MessageBlob blob = body.getBlob("exception");
		// Returns null when the body carries no exception.
		if (blob == null) {
			return null;
		}
		return (Throwable) unmarshalObject(blob);
	}
	private MessageBlob marshalObject(Object e) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream(1024);
		xstream.toXML(e, stream);
		byte[] data = stream.toByteArray();
		return new MessageBlob(data, null);
	}
	private Object unmarshalObject(MessageBlob blob) {
		InputStream input = new ByteArrayInputStream(blob.getByteArray());
		return xstream.fromXML(input);
	}
}
