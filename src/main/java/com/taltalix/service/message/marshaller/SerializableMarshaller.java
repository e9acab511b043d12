package com.taltalix.service.message.marshaller;

import com.taltalix.service.message.MessageBlob;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializableMarshaller extends ClassMarshallerAdapter<Serializable>
{
	private static final SerializableMarshaller INSTANCE = new SerializableMarshaller();

	/**
	 * Returns the singleton instance.
	 * 
	 * @return the singleton instance
	 */
	public static SerializableMarshaller getInstance()
	{
		return INSTANCE;
	}

	public SerializableMarshaller(Class<? extends Serializable> c)
	{
		super(c);
	}

	protected SerializableMarshaller()
	{
		super(Serializable.class);
	}

	@Override
	public Serializable unmarshalClass(MessageBody body, String name) throws MessageException
	{
		MessageBlob blob = body.getBlob(name);
		byte[] data = blob.getByteArray();
		try
		{
			return (Serializable) deconvert(data);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	@Override
	public void marshalClass(MessageBody body, String name, Serializable obj) throws MessageException
	{
		if (obj == null)
			return;

		byte[] ser = null;
		try
		{
			ser = convert(obj);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
		MessageBlob blob = new MessageBlob(ser, name);
		body.setBlob(name, blob);
	}

	/**
	 * Converts any given object into byte array. Original Object is not modified.
	 * 
	 * @param o
	 *            object to convert into byte array
	 * @return byteArray representation of supplied object
	 * @throws IOException
	 *             if the object cannot be serialized
	 */
	private static byte[] convert(Object o) throws IOException
	{

		// we'll be using a ByteArrayOutputStream to capture the serialized stream in a byte array
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		// wrap the Output stream with the ObjectOutputStream
		ObjectOutputStream stream = new ObjectOutputStream(bytes);

		// write the object into the bytes
		stream.writeObject(o);

		// close
		stream.close();

		// return the 'turned-into-byte-array' object
		return bytes.toByteArray();
	}

	private static Object deconvert(byte[] byteArray) throws IOException, ClassNotFoundException
	{

		// create a ByteArrayInputStream on the bytes
		ByteArrayInputStream bytes = new ByteArrayInputStream(byteArray);

		// wrap this stream in ObjectInputStream
		ObjectInputStream stream = new ObjectInputStream(bytes);

		// read the object
		Object o = stream.readObject();

		// close
		stream.close();

		// return the object
		return o;
	}
}
