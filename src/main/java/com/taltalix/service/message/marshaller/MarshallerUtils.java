/*
 * Removes characters that XML cannot carry from a MessageBody's string values and returns a rough
 * size estimate. The estimate adds 38 plus the key length for each key, 2 for each Integer or
 * Boolean value, and the length of each string.
 */
package com.taltalix.service.message.marshaller;

import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageBodyImpl;

import java.util.List;

import org.apache.xerces.util.XMLChar;
import org.springframework.util.Assert;

public class MarshallerUtils {
	/**
	 * Strips XML-invalid characters from the string values of the body and
	 * returns an estimate of its size.
	 */
	public static int stripXMLInvalid(MessageBody body) {
		int nSize = 0;
		Assert.notNull(body);
		// Bodies of any other implementation are left untouched and report a size of 0.
		if(! (body instanceof MessageBodyImpl)) return 0;
		
		for(String key : body.getKeys()) {
			nSize += key.length() + 38;
			Object value = body.getValue(key);
			
			if(value instanceof List) {
				// A list is treated as strings only when getStrings returns that same instance; it
				// is then edited in place through set.
				if(body.getStrings(key) == value) {
					@SuppressWarnings("unchecked")
					List<String> list = (List<String>)value;
					for(int i = 0; i < list.size(); i++) {
						String s = list.get(i);
						if(s != null) {
							s = stripXMLInvalid(s);
							nSize += s.length();
							list.set(i, s);
						}
					}
				}
			} else if(value instanceof String) {
				nSize += ((String)value).length();
				body.setString(key, stripXMLInvalid((String)value));
			} else if(value instanceof Integer || value instanceof Boolean) {	
				nSize += 2;
			}
		}
		return nSize;
	}
	public static String stripXMLInvalid(String s) {
		StringBuilder newSb = new StringBuilder((int)(s.length() * 1.2));
		// Steps by code point, so a surrogate pair is tested and copied as a single character.
		for(int i = 0; i < s.length(); i += Character.charCount(s.codePointAt(i))) {
			if(XMLChar.isValid(s.codePointAt(i))) {
				newSb.appendCodePoint(s.codePointAt(i));
			}
		}
		return newSb.toString();
	}
	
}
