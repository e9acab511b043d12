/*
 * Configures the client manager for PTYPE properties and their PTYPE_CATEGORY categories by
 * supplying the type constants and both marshallers. It also adds three setters that send a flag
 * change for one code number. Each setter builds a "customMethod" request through the inherited
 * createRequest, fills the body with the PTYPE type name, the target method name, the code number
 * and the flag, and passes it to sendRequest. The setters return nothing and do not read any
 * reply.
 */
package com.taltalix.codedproperty.client;

import com.taltalix.codedproperty.message.CodedPropertyCategoryMarshaller;
import com.taltalix.codedproperty.message.CodedPropertyMarshaller;
import com.taltalix.codedproperty.message.PtypePropertyCategoryMarshaller;
import com.taltalix.codedproperty.message.PtypePropertyMarshaller;
import com.taltalix.recordproperty.CodedPropertyCategoryType;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.PtypeProperty;
import com.taltalix.recordproperty.PtypePropertyCategory;
import com.taltalix.service.message.Message;


public class ClientPtypePropertyManager extends ClientCodedPropertyManager<PtypeProperty, PtypePropertyCategory>
{

	/**
	 * Property marshaller created once and shared by every getMarshaller call.
	 */
	private PtypePropertyMarshaller m_marshaller = new PtypePropertyMarshaller();

	@Override
	public CodedPropertyType getType()
	{
		return CodedPropertyType.PTYPE;
	}

	@Override
	public CodedPropertyMarshaller<PtypeProperty> getMarshaller()
	{
		return m_marshaller;
	}
	
	@Override
	public CodedPropertyCategoryMarshaller<PtypePropertyCategory> getCategoryMarshaller()
	{
		// A new category marshaller is constructed on each call rather than cached.
		return new PtypePropertyCategoryMarshaller();
	}
	
	@Override
	public CodedPropertyCategoryType getCategoryType()
	{
		return CodedPropertyCategoryType.PTYPE_CATEGORY;
	}
	
	/**
	 * The body is keyed by "type", "method", "codeNum" and "enabled". The three setters differ
	 * only in the "method" string, so that string must match the operation name the receiving side
	 * dispatches on.
	 */
	public void setForceRightResultExactAllowed(int codeNum, boolean enabled)
	{
		Message request = createRequest("customMethod");
		// Taking the name from getType rather than a literal keeps the request tied to PTYPE if
		// the type constant changes.
		request.getBody().setString("type", getType().getName());
		request.getBody().setString("method", "setForceRightResultExactAllowed");
		request.getBody().setInt("codeNum", codeNum);
		request.getBody().setBoolean("enabled", enabled);
		this.sendRequest(request);
	}	
	
	public void setCommentAutoApproved(int codeNum, boolean enabled)
	{
		// Same body layout as setForceRightResultExactAllowed, with only the method name changed
		// to setCommentAutoApproved.
		Message request = createRequest("customMethod");
		request.getBody().setString("type", getType().getName());
		request.getBody().setString("method", "setCommentAutoApproved");
		request.getBody().setInt("codeNum", codeNum);
		request.getBody().setBoolean("enabled", enabled);
		this.sendRequest(request);
	}	
	
	public void setReviewAutoApproved(int codeNum, boolean enabled)
	{
		// Same body layout again, naming setReviewAutoApproved; codeNum identifies the patron type
		// code whose flag is set to enabled.
		Message request = createRequest("customMethod");
		request.getBody().setString("type", getType().getName());
		request.getBody().setString("method", "setReviewAutoApproved");
		request.getBody().setInt("codeNum", codeNum);
		request.getBody().setBoolean("enabled", enabled);
		this.sendRequest(request);
	}	

}// end class ClientPtypePropertyManager
