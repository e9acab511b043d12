package com.taltalix.record2.message;

import com.taltalix.record2.RecordRange;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.BeanMarshaller;
import com.taltalix.service.message.marshaller.ClassMarshaller;
import com.taltalix.service.message.marshaller.ClassMarshallerBase;

public class RecordRangeMarshaller extends ClassMarshallerBase<RecordRange>
{
	private BeanMarshaller<RecordRange> bm;
	
	/**
	 * The server side binds the bean marshaller to the base RecordRange class.
	 */
	public static ClassMarshaller<RecordRange> getServerSideMarshaller()
	{
	    return new RecordRangeMarshaller(RecordRange.class);
	}
	
	public static ClassMarshaller<RecordRange> getMarshaller(Class<? extends RecordRange> rangeClass)
	{
	    return new RecordRangeMarshaller(rangeClass);
	}
    
	/**
	 * This marshaller registers for RecordRange, while the bean marshaller handles the given
	 * concrete class and has this marshaller as its parent.
	 */
	private RecordRangeMarshaller(Class c)
	{
		super(RecordRange.class);
		
		bm = BeanMarshaller.create(c);
		bm.setParentMarshaller(this);
	}
	
	public void marshalClass(MessageBody mb, String name, RecordRange range) throws MessageException
	{
		bm.marshalClass(mb, name, range);
		String recTypeKey;
        String recTypeVal;
        
		// Now, for C marshalling, we also need to duplicate the recordType field into the rectypeCode field ...
		Marshaller.Prefix prefix = new Marshaller.Prefix(name);

		// Reads back the recordType the bean marshaller just wrote, so this must run after
		// bm.marshalClass.
		recTypeKey = prefix.eval("recordType");	
		recTypeVal = mb.getString(recTypeKey, null);
		
		mb.setString(prefix.eval("rectypeCode"), recTypeVal);
	}
	
	public RecordRange unmarshalClass(MessageBody mb, String name) throws MessageException
	{
		// C sends the record type in the rectypeCode field; copy it back into
		// the recordType field before the bean marshaller reads it.

		Marshaller.Prefix prefix = new Marshaller.Prefix(name);
		// This modifies the incoming body. It must happen before bm.unmarshalClass, or the bean
		// would miss the C value.
		Object recType = mb.getValue(prefix.eval("rectypeCode"));
		if (recType != null)
			mb.setString(prefix.eval("recordType"), (String) recType);

		return bm.unmarshalClass(mb, name);	
	}
}
