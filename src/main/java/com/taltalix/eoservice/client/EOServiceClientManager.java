/*
 * Implements the value lookups by sending each one as a remote request: each method builds a
 * message named after the operation, fills its body using the shared key constants, sends it
 * through the inherited client support, and reads the answer from the response body. The caller's
 * default travels in the request, while the value read back uses its own local fallback when the
 * response lacks the key.
 */
package com.taltalix.eoservice.client;

import com.taltalix.eoservice.EOServiceManager;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Message;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.ws.client.ClientSupport;

import java.util.List;

public class EOServiceClientManager extends ClientSupport implements EOServiceManager {

	@Override
	public boolean isEnabled() {
		return super.isEnabled();		
	}
	
    public String getString(String sEoName, int nGroup, String sProgram, String sDefault) {
    	Message request = createRequest( "getString" );
		MessageBody body = request.getBody();
		body.setString( EONAME, sEoName );
		body.setInt( EOGROUP, nGroup );
		body.setString( PROGRAM, sProgram );
		body.setString( DEFAULTVALUE, sDefault );
       	MessageBody response = sendRequest( request ).getBody();
       	// A response without the value key yields null, not sDefault.
       	String sEoValue = response.getString( EOVALUE, null );
        return sEoValue;
    }
	
    public boolean getBoolean(String sEoName, int nGroup, String sProgram, boolean bDefault) {
		Message request = createRequest( "getBoolean" );
		MessageBody body = request.getBody();
		body.setString( EONAME, sEoName );
		body.setInt( EOGROUP, nGroup );
		body.setString( PROGRAM, sProgram );
		body.setBoolean( DEFAULTVALUE, bDefault );
       	MessageBody response = sendRequest( request ).getBody();
       	// The fallback here is false whatever bDefault was.
       	boolean bEoValue = response.getBoolean( EOVALUE, false );
        return bEoValue;
    } 	

	public int getInt(String sEoName, int nGroup, String sProgram, int nDefault) {
		Message request = createRequest( "getInt" );
		MessageBody body = request.getBody();
		body.setString( EONAME, sEoName );
		body.setInt( EOGROUP, nGroup );
		body.setString( PROGRAM, sProgram );
		body.setInt( DEFAULTVALUE, nDefault);
       	MessageBody response = sendRequest( request ).getBody();
       	// The fallback is -1, not nDefault, so a missing value reads as -1.
       	int nEoValue = response.getInt( EOVALUE, -1);
        return nEoValue;
	}

	public List<String> getAllEos() {
		Message request = createRequest( "getAllEos" );
		MessageBody response = sendRequest( request ).getBody();
		// The list comes from the response key "eos"; this request carries no body fields.
		List<String>values = response.getStrings("eos");
		return values;
	}

	public String getEnv(String sVar) {
		Message request = createRequest( "getEnv");
		MessageBody body = request.getBody();
		body.setString("var", sVar);
		MessageBody response = sendRequest(request).getBody();
		// A missing "value" key yields an empty string.
		return response.getString("value", "");
	}

	@Override
	public ServiceType getServiceType() {
		return ServiceType.EO;
	}
}
