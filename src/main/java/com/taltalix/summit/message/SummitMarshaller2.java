/*
 * Variant that writes arguments as text XML under args2 and tags the body with ver 2; untagged
 * bodies are read with the parent's binary format.
 */
package com.taltalix.summit.message;

import com.taltalix.service.message.MessageBody;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

public class SummitMarshaller2 extends SummitMarshaller {
	private final XStream xstream = new XStream(new DomDriver());

	public void marshalArguments(MessageBody body, Object ... args) {
		if (args != null && args.length > 0) {
			String data = xstream.toXML(args);
			body.setString("args2", data);
		}
		// Set even with no arguments, so the reader takes the version 2 path and returns an empty
		// array.
		body.setInt("ver", 2);
	}
	public Object[] unmarshalArguments(MessageBody body) {
		if (!applies(body)) {
			return super.unmarshalArguments(body);
		}
		String data = body.getString("args2", null);
		if (data == null) {
			return new Object[] { };
		}
		return (Object[]) xstream.fromXML(data);
	}
	private boolean applies(MessageBody body) {
		return body.getInt("ver", -1) == 2;
	}
}
