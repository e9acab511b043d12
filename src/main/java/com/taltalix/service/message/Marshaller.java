/*
 * Declares conversion of typed values to and from a MessageBody under a key, with variants for
 * parameterized classes, collections and string-keyed maps. Prefix builds dotted keys for nested
 * values by reusing a single buffer.
 */
package com.taltalix.service.message;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Map;

public interface Marshaller
{
	public void setParentMarshaller(Marshaller parent);
	public <T> T unmarshal(MessageBody body, String key, Class<T> type) throws MessageException;
	public <T> T unmarshalParameterizedClass(MessageBody body, String key, Class<T> clazz,
			Type... parametrized) throws MessageException;
	public <T> T unmarshal(MessageBody body, String key, T value) throws MessageException;
	public <T> Collection<T> unmarshalCollection(MessageBody body, String key,
			Class<T> elementType, Type... typeParameter)
			throws MessageException;
	public <T> Map<String, T> unmarshalMap(MessageBody body, String key, Class<T> elementType) throws MessageException;
	public <T> void marshal(MessageBody body, String key, T value) throws MessageException;
	public <T> void marshal(MessageBody body, String key, T value, Class<? super T> authoritativeType) throws MessageException;
	public <T> void marshalCollection(MessageBody body, String key, Collection<? extends T> values, Class<T> authoritativeElementType) throws MessageException;
	public <T> void marshalMap(MessageBody body, String key, Map<String, ? extends T> values, Class<T> authoritativeElementType) throws MessageException;
	
	/**Convenience class for localized assembly of prefixed message keys.
	 * 
	 */
	public static class Prefix
	{
		/**
		 * Reused across eval calls; im_nPrefixLen marks where the prefix ends, and each call
		 * truncates the buffer back to that point.
		 */
		private StringBuilder im_buf;
		private int im_nPrefixLen;
		
		public Prefix(String prefix)
		{
			// initialize the prefix buffer
			im_buf = new StringBuilder();
			// A null or empty prefix adds no dot, so eval("x") yields just "x". Prefix "order"
			// stores "order.", and eval("id") then yields "order.id".
			if (prefix != null && prefix.length() > 0)
				im_buf.append(prefix).append('.');
			im_nPrefixLen = im_buf.length();
		}
		public String eval(String name)
		{
			im_buf.setLength(im_nPrefixLen);
			return im_buf.append(name).toString();
		}
		/**
		 * Truncates the same way as eval(String), so with prefix "items", eval(0) yields
		 * "items.0". Both eval methods mutate the one shared buffer.
		 */
		public String eval(int n)
		{
			im_buf.setLength(im_nPrefixLen);
			return im_buf.append(n).toString();
		}
	}
}
