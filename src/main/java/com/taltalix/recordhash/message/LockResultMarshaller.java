package com.taltalix.recordhash.message;

import com.taltalix.recordhash.lock.LockResult;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.ClassMarshallerBase;

/**
 * Simple marshaller for Lock Result objects.
 * {@inheritDoc}
 */
public class LockResultMarshaller extends ClassMarshallerBase<LockResult>{

	/**
	 * Do NOT make use of this class, use INSTANCE.
	 */
	private LockResultMarshaller(){
		// The constructor is private, so INSTANCE is the only instance.
		super(LockResult.class);
	}

	/** The one and only instance of the marshaller object */
	public static final LockResultMarshaller INSTANCE = new LockResultMarshaller();
	
	
	/**
	 * Marshal a record lock result
	 * @param body The message body to marshal to
	 * @param name The parameter name for the marshalled object
	 * @param obj The object to marshal
	 */
	@Override
	public void marshalClass( MessageBody body, String name, LockResult obj) 
		throws MessageException
	{
		Marshaller.Prefix prefix = new Marshaller.Prefix(name);
		body.setBoolean(prefix.eval("wasLocked"), obj.wasLocked());
		body.setBoolean(prefix.eval("isLocked"), obj.isLocked());
		body.setInt(prefix.eval("code"), obj.getCode());
	}
	
	/**
	 * Unmarshal a record lock result
	 * @param body The message body
	 * @param name The name of the result object
	 * @return The composed result object 
	 */
	@Override
	public LockResult unmarshalClass( MessageBody body, String name)
		throws MessageException
	{
		// TODO check instanceOf before anything?
		Marshaller.Prefix prefix = new Marshaller.Prefix(name);
		final boolean wasLocked = body.getBoolean(prefix.eval("wasLocked"), false);
		final boolean isLocked = body.getBoolean(prefix.eval("isLocked"), false);
		// Integer.MIN_VALUE marks an absent code. The two flags may default to false, but the code
		// has no safe default because negative values mean errors. A real code equal to
		// Integer.MIN_VALUE is rejected as missing too.
		final int code = body.getInt(prefix.eval("code"), Integer.MIN_VALUE);
		
		if ( code == Integer.MIN_VALUE ) {
			throw new MessageException( 104, "missing code");
		}
	
		// The result captures final locals, so it is fixed once built.
		LockResult rv = new LockResult(){

			@Override
			public boolean wasLocked() {
				return wasLocked;
			}

			@Override
			public boolean isLocked() {
				return isLocked;
			}

			@Override
			public int getCode() {
				return code;
			}
			
		};
		
		return rv;
	}
}
