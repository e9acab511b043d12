package com.taltalix.diac.message;

import com.taltalix.diac.DiacEntry;
import com.taltalix.diac.stub.DelegatingDiacEntry;
import com.taltalix.junction.utils.Base64Coder;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.BeanMarshaller;
import com.taltalix.service.message.marshaller.ClassMarshallerAdapter;

/**
 *    Handles DiacEntry objects, mainly to handle the "mappedStringBase64" property in a special way.<br/>
 *    <br/>
 *    This class doesn't actually do the marshalling directly however, but delegates that functionality to
 *    an ordinary marshaller. Instead it just overrides the unmarshalling method so that the extra property
 *    can be looked up, and the mappedStringBase64 value can be assigned. See {@link #unmarshalMappedString(MessageBody, DiacEntry, String)} 
 */
class DiacEntryMarshaller extends ClassMarshallerAdapter<DiacEntry> {

	private BeanMarshaller<DiacEntry> m;

	DiacEntryMarshaller( BeanMarshaller<DiacEntry> delegate ) {
		super(DiacEntry.class);
		this.m = delegate;
	}
	
	/**
	 * Lets subclasses register this behaviour for a DiacEntry subtype.
	 */
	protected DiacEntryMarshaller( BeanMarshaller<DiacEntry> delegate, Class<? extends DiacEntry> targetClass ) {
		super(targetClass);
		this.m = delegate;
	}
	
	@Override
	public DiacEntry unmarshalClass( MessageBody b, String pn ) throws MessageException {
		DiacEntry entry = m.unmarshalClass(b, pn);
		// The delegate builds the entry first. The Base64 property can only replace mappedString
		// afterwards.
		return unmarshalMappedString( b, entry, pn );
	}

	/**
	 * If the Base64-encoded "mappedStringBase64" attribute is present, its decoded value
	 * overrides the mappedString originally set; otherwise the entry is returned unchanged.
	 */
	private DiacEntry unmarshalMappedString( MessageBody body, DiacEntry entry, String pn ) {
		String base64Encoded = body.getString( pn + ".mappedStringBase64", null );
		if ( base64Encoded != null  ) {
			final String mappedString = Base64Coder.decodeString(base64Encoded);
			// The returned object wraps the delegate-built entry rather than changing it. Only
			// getMappedString differs.
			return new DelegatingDiacEntry( entry ) {
				@Override public String getMappedString() {
					return mappedString;
				}
			};
		}
		return entry;
	}

	@Override
	public void marshalClass( MessageBody body, String pn, DiacEntry obj ) throws MessageException {
		// Marshalling is passed straight through, so mappedStringBase64 is never written here. It
		// is only read on unmarshal.
		m.marshalClass(body, pn, obj);
	}

}
