package com.taltalix.recordhash.message;

import com.taltalix.recordhash.legacy.GetHashResult;
import com.taltalix.recordhash.legacy.HashResult;
import com.taltalix.recordhash.legacy.RecordPtr;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.ClassMarshallerBase;

/**
 * TODO Ensure that record pointer uses the same deliminter each and every
 * 	time.  Check for this delimeter with validations.
 * Unmarshalling to/from pre-existing implementations is to be avoided. 
 * In these cases you should wrap with an instance of the interface and
 * use the interface methods.
 */
public class GetHashResultMarshaller extends ClassMarshallerBase<GetHashResult>{

	
	/**
	 * Do NOT make use of this class, use the getInstance() method.
	 */
	private GetHashResultMarshaller(){
		super(GetHashResult.class);
	}

	/**
	 * Get the get hash result marshaller
	 * @return a non-null marshaller for this message type
	 */
	public static GetHashResultMarshaller getInstance(){
		// This is a shared singleton; the constructor is private, so INSTANCE is the only
		// instance.
		return INSTANCE;
	}
	
	/** The one and only instance of the marshaller object */
	private static final GetHashResultMarshaller INSTANCE = new GetHashResultMarshaller();
	
	
	/**
	 * Marshal a getHashResult
	 * @param body The message body to marshal to
	 * @param name The parameter name for the marshalled object
	 * @param obj The object to marshal
	 */
	@Override
	public void marshalClass( MessageBody body, String name, GetHashResult obj) 
		throws MessageException
	{
		Marshaller.Prefix prefix = new Marshaller.Prefix(name);
		body.setInt(prefix.eval("rv"), obj.getRv());
		body.setInt(prefix.eval("hashResult"), obj.getHashResult().getCode());
		RecordPtr recPtr = obj.getRecordPtr();
		// The pointer is written as "fileNum:location", e.g. file 3 at location 120 gives "3:120",
		// and unmarshalClass splits it back on the colon.
		String recptr = recPtr.getFileNum() + ":" + recPtr.getLocation();
		body.setString(prefix.eval("recordPtr"), recptr);
		
	}
	
	/**
	 * Unmarshal a get hash result
	 * @param body The message body
	 * @param name The name of the result object
	 * @return The composed result object 
	 */
	@Override
	public GetHashResult unmarshalClass( MessageBody body, String name)
		throws MessageException
	{
		// TODO check instanceOf before anything?
		Marshaller.Prefix prefix = new Marshaller.Prefix(name);
		// An absent rv reads as 0 and an absent hashResult as OK_HASH, so missing fields decode as
		// success.
		final int rv = body.getInt(prefix.eval("rv"), 0);
		final int hashResultCode = body.getInt(prefix.eval("hashResult"), HashResult.OK_HASH.getCode() );
		// An unrecognised code throws IllegalArgumentException, not MessageException.
		final HashResult hashResult = HashResult.getByCode(hashResultCode);
		final String recptr = body.getString(prefix.eval("recordPtr"), null);

		// The pointer must be present with both parts fitting a short (-32768..32767). Text after
		// a second colon is ignored, so "3:120:9" reads as 3 and 120.
		final String[] tokens = recptr.split("[:]");
		final short fileNum = Short.parseShort(tokens[0]);
		final short location = Short.parseShort(tokens[1]);
		
		RecordPtr recPtr = new RecordPtr(){

			@Override
			public short getFileNum() {
				return fileNum;
			}

			@Override
			public short getLocation() {
				return location;
			}
			
		};
		
		// The result captures final locals, so it cannot change once returned.
		GetHashResult result = new GetHashResult(){

			@Override
			public int getRv() {
				return rv;
			}

			@Override
			public HashResult getHashResult() {
				return hashResult;
			}

			@Override
			public RecordPtr getRecordPtr() {
				return recPtr;
			}
			
		};
		
		return result;
	}
	

}
