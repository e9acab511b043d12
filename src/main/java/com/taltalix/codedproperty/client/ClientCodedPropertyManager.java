/*
 * Client-side CodedPropertyManager that turns each remote call into a named request message for
 * the coded-property service and turns the response body back into properties, categories or
 * numbers. Every remote method follows the same order: createRequest with the operation name, put
 * the subclass's "type" name (and usually "categoryType") on the body, add the arguments, call
 * sendRequest, then read named entries from the response. Subclasses decide which property kind is
 * handled through getType, getMarshaller and getCategoryMarshaller, while the category type
 * defaults to NO_CATEGORY. Several CRUD methods are local stubs that return null, 0 or nothing
 * without sending any request.
 */
package com.taltalix.codedproperty.client;

import com.taltalix.codedproperty.CodedPropertyManager;
import com.taltalix.codedproperty.message.CodedPropertyCategoryMarshaller;
import com.taltalix.codedproperty.message.CodedPropertyMarshaller;
import com.taltalix.recordproperty.CodedProperty;
import com.taltalix.recordproperty.CodedPropertyCategory;
import com.taltalix.recordproperty.CodedPropertyCategoryType;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.ItypeProperty;
import com.taltalix.recordproperty.MaterialProperty;
import com.taltalix.recordproperty.PtypeProperty;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Message;
import com.taltalix.service.ws.client.ClientSupport;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * T is the property class decoded by getMarshaller and S the category class decoded by
 * getCategoryMarshaller; createRequest and sendRequest are inherited from ClientSupport.
 */
public abstract class ClientCodedPropertyManager <T extends CodedProperty, S extends CodedPropertyCategory>
		extends ClientSupport
		implements CodedPropertyManager<T, S> {
	
	/**
	 * The same service type for every subclass; only the "type" and "categoryType" body fields
	 * tell the property kinds apart.
	 */
	@Override
	protected ServiceType getServiceType() {
		return ServiceType.CODEDPROPERTY;
	}

	/* =========================================================
	 * Default CRUD Implementation
	 * ========================================================= */
	@Override
	public T createProperty(Long id, String code) {
		// Stub: no request is sent and null is returned for any id and code.
		return null;
	}
	
	/**
	 * Stub: does nothing with the property.
	 */
	@Override
	public void deleteProperty(T prop) {
	}

	/* 
	 * @see com.taltalix.codedproperty.CodedPropertyManager#findPropertyByCode(java.lang.String)
	 */
	@Override
	public T findPropertyByCode(String code) {
		// Initialize request
		Message request = createRequest("findPropertyByCode");
		// The operation name is fixed, so these two names are what let one server operation answer
		// for any property kind.
		request.getBody().setString("type", getType().getName());
		request.getBody().setString("categoryType", getCategoryType().getName());
		request.getBody().setString("code", code);
		// Send request to server
		Message response = sendRequest(request);
		// Process response
		CodedPropertyMarshaller<T> marshaller = getMarshaller();
		T property = null;
		// The concrete class handed to the marshaller is picked from the type; only ITYPE,
		// MATERIAL and PTYPE are decoded, so for any other type, e.g. a manager whose getType is
		// AGENCY, the request is still sent but null is returned.
		if (getType() == CodedPropertyType.ITYPE) {
			property = (T) marshaller.unmarshal(response.getBody(), "property", ItypeProperty.class);
		}
		else if (getType() == CodedPropertyType.MATERIAL) {
			property = (T) marshaller.unmarshal(response.getBody(), "property", MaterialProperty.class);
		}
		else if (getType() == CodedPropertyType.PTYPE) {
			property = (T) marshaller.unmarshal(response.getBody(), "property", PtypeProperty.class);
		}
		// Return result
		return property;
	}
	
	/**
	 * Stub: returns null without contacting the server.
	 */
	@Override
	public T findPropertyById(Long id) {
		return null;
	}
	
	@Override
	public List<T> getAllProperties() {
		// Initialize request
		Message request = createRequest("getAllProperties");
		request.getBody().setString("type", getType().getName());
		request.getBody().setString("categoryType", getCategoryType().getName());
		// Send request to server		
		Message response = sendRequest(request);
		// Process response
		CodedPropertyMarshaller<T> marshaller = getMarshaller();
		// The result is always a new non-null list; when the response has no decodable "codes"
		// collection it stays empty.
		ArrayList<T> propList = new ArrayList<T>();
		// "codes" is the same key uploadAllProperties writes its set under.
		Collection<T> props = marshaller.unmarshalCollection(response.getBody(), "codes");
		if (props != null) {
			propList.addAll(props);
		}
		// Return result
		return propList;
	}
	
	/**
	 * Stub: always 0, regardless of what the server holds.
	 */
	@Override
	public int getCount() {
		return 0;
	}
	
	/**
	 * Stub: always null.
	 */
	@Override
	public Date getLastModified() {
		return null;
	}

	/**
	 * Each request's "type" field is this value's name, so it must be non-null for every subclass.
	 */
	@Override
	public abstract CodedPropertyType getType();

	/**
	 * Subclasses that use categories override this; with the default NO_CATEGORY the avgWidth and
	 * avgCost category overloads send nothing.
	 */
	@Override
	public CodedPropertyCategoryType getCategoryType() {
		return CodedPropertyCategoryType.NO_CATEGORY;
	}
	
	/**
	 * Used to decode property entries from responses and to encode properties into requests.
	 */
	public abstract CodedPropertyMarshaller<T> getMarshaller();
	
	/**
	 * Used for every category-related field, both when decoding categories and when encoding the
	 * create and update category requests.
	 */
	public abstract CodedPropertyCategoryMarshaller<S> getCategoryMarshaller();
	
	/**
	 * Stub: the property is not sent anywhere.
	 */
	@Override
	public void persistProperty(T prop) {
	}

	@Override
	public void uploadAllProperties(Set<T> properties) 
			throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException {
		// Initialize request
		Message request = createRequest("uploadAllProperties");
		// Unlike the other requests, no "categoryType" is sent here.
		request.getBody().setString("type", getType().getName());
		// Marshal individual property to request
		CodedPropertyMarshaller<T> marshaller = getMarshaller();
		// The whole set goes under "codes"; the response of the send is not read.
		marshaller.marshalCollection(request.getBody(), "codes", properties);
		// Send request to server
		sendRequest(request);
	}
	
	/**
	 * Stub: the method name and parameters are ignored.
	 */
	@Override
	public void customMethod(String method, Map<String, Object> params) {
	}

	/* =========================================================
	 * CRUD Associate Properties to Categories
	 * ========================================================= */
	@Override
	public List<T> getAssignedProperties() {
		// Initialize request
		Message request = createRequest("getAssignedProperties");
		// Same request shape as getAllProperties; only the operation name and the response key
		// differ.
		request.getBody().setString("type", getType().getName());
		request.getBody().setString("categoryType", getCategoryType().getName());
		// Send request to server
		Message response = sendRequest(request);
		// Process response
		CodedPropertyMarshaller<T> marshaller = getMarshaller();
		ArrayList<T> propList = new ArrayList<T>();
		// A missing "assignedProperties" collection yields an empty list rather than null.
		Collection<T> props = marshaller.unmarshalCollection(response.getBody(), "assignedProperties");
		if (props != null) {
			propList.addAll(props);
		}
		// Return result
		return propList;
	}
	
	@Override
	public List<T> getUnassignedProperties() {
		// Initialize request
		Message request = createRequest("getUnassignedProperties");
		// Same request shape as getAssignedProperties; the result is read from
		// "unassignedProperties".
		request.getBody().setString("type", getType().getName());
		request.getBody().setString("categoryType", getCategoryType().getName());
		// Send request to server
		Message response = sendRequest(request);
		// Process response
		CodedPropertyMarshaller<T> marshaller = getMarshaller();
		ArrayList<T> propList = new ArrayList<T>();
		// A missing collection yields an empty list rather than null.
		Collection<T> props = marshaller.unmarshalCollection(response.getBody(), "unassignedProperties");
		if (props != null) {
			propList.addAll(props);
		}
		// Return result
		return propList;
	}
	
	@Override
	public List<T> getPropertiesForCategory(Long codeNum) {
		// Initialize request
		Message request = createRequest("getPropertiesForCategory");
		request.getBody().setString("type", getType().getName());
		request.getBody().setString("categoryType", getCategoryType().getName());
		// codeNum names the category whose properties are wanted.
		request.getBody().setLong("codeNum", codeNum);
		// Send request to server
		Message response = sendRequest(request);
		// Process response
		CodedPropertyMarshaller<T> marshaller = getMarshaller();
		ArrayList<T> propList = new ArrayList<T>();
		// Results are read from "propertiesForCategory"; null becomes an empty list.
		Collection<T> props = marshaller.unmarshalCollection(response.getBody(), "propertiesForCategory");
		if (props != null) {
			propList.addAll(props);
		}
		// Return result
		return propList;
	}
	
	@Override
	public S findCategoryById(Long codeNum) {
		// Initialize request
		Message request = createRequest("findCategoryById");
		request.getBody().setString("type", getType().getName());
		request.getBody().setString("categoryType", getCategoryType().getName());
		// codeNum identifies the single category to look up.
		request.getBody().setLong("codeNum", codeNum);
		// Send request to server
		Message response = sendRequest(request);
		// Process response
		CodedPropertyCategoryMarshaller<S> marshaller = getCategoryMarshaller();
		// The category is decoded from the "category" entry by the subclass's category marshaller
		// and returned as is.
		return marshaller.unmarshal(response.getBody(), "category");
	}
	
	@Override
	public List<S> getAllPropertyCategories() {
		// Initialize request
		Message request = createRequest("getAllPropertyCategories");
		request.getBody().setString("type", getType().getName());
		request.getBody().setString("categoryType", getCategoryType().getName());
		// Send request to server
		Message response = sendRequest(request);
		// Process response
		CodedPropertyCategoryMarshaller<S> marshaller = getCategoryMarshaller();
		ArrayList<S> propList = new ArrayList<S>();
		// Categories come from "propertyCategories"; a null collection leaves the returned list
		// empty.
		Collection<S> props = marshaller.unmarshalCollection(response.getBody(), "propertyCategories");
		if (props != null) {
			propList.addAll(props);
		}
		// Return result
		return propList;
	}

	@Override
	public long createCategory(String langCode, String name, boolean isDefault) {
		// Initialize request
		Message request = createRequest("createCategory");
		request.getBody().setString("type", getType().getName());
		request.getBody().setString("categoryType", getCategoryType().getName());
		request.getBody().setString("langCode", langCode);
		request.getBody().setString("name", name);
		// The flag travels under "defaultCategory", not under "isDefault" as in
		// createCodedPropertyCategory.
		request.getBody().setBoolean("defaultCategory", isDefault);
		// Send request to server
		Message response = sendRequest(request);
		// Process response
		return response.getBody().getLong("category", 0L);
	}
	
	@Override
	public void setCategoryDisplayOrder(Long codeNum, int displayOrder) {
		// Initialize request
		Message request = createRequest("setCategoryDisplayOrder");
		request.getBody().setString("type", getType().getName());
		request.getBody().setString("categoryType", getCategoryType().getName());
		request.getBody().setLong("codeNum", codeNum);
		// displayOrder is sent as an int alongside the category number; the response is not read.
		request.getBody().setInt("displayOrder", displayOrder);
		// Send request to server
		sendRequest(request);
	}
	
	@Override
	public void setCategoryDefault(Long codeNum) {
		// Initialize request
		Message request = createRequest("setCategoryDefault");
		request.getBody().setString("type", getType().getName());
		request.getBody().setString("categoryType", getCategoryType().getName());
		// Only the category number is sent; the response is not read.
		request.getBody().setLong("codeNum", codeNum);
		// Send request to server
		sendRequest(request);
	}
	
	@Override
	public void setCategoryName(Long codeNum, String langCode, String name) {
		// Initialize request
		Message request = createRequest("setCategoryName");
		request.getBody().setString("type", getType().getName());
		request.getBody().setString("categoryType", getCategoryType().getName());
		request.getBody().setLong("codeNum", codeNum);
		request.getBody().setString("langCode", langCode);
		// The name is set for the given language code of the category codeNum.
		request.getBody().setString("name", name);
		// Send request to server
		sendRequest(request);
	}
	
	@Override
	public int deleteCategory(Long codeNum) {
		// Initialize request
		Message request = createRequest("deleteCategory");
		request.getBody().setString("type", getType().getName());
		request.getBody().setString("categoryType", getCategoryType().getName());
		request.getBody().setLong("codeNum", codeNum);
		// Send request to server
		Message response = sendRequest(request);
		// Process response
		return response.getBody().getInt("category", 0);
	}
	
	@Override
	public void setCategory(String code, Long codeNum, Integer displayOrder) {
		// Initialize request
		Message request = createRequest("setCategory");
		request.getBody().setString("type", getType().getName());
		request.getBody().setString("categoryType", getCategoryType().getName());
		request.getBody().setString("code", code);
		request.getBody().setLong("codeNum", codeNum);
		// Links property code to category codeNum at the given display order; the response is not
		// read.
		request.getBody().setInt("displayOrder", displayOrder);	
		// Send request to server
		sendRequest(request);
	}
	
	@Override
	public void unsetCategory(String code, Long codeNum) {
		// Initialize request
		Message request = createRequest("unsetCategory");
		request.getBody().setString("type", getType().getName());
		request.getBody().setString("categoryType", getCategoryType().getName());
		request.getBody().setString("code", code);
		// Removes the link between property code and category codeNum; the response is not read.
		request.getBody().setLong("codeNum", codeNum);
		// Send request to server
		sendRequest(request);
	}
	
	@Override
	public void createCodedPropertyCategory(String langCode, String name, boolean isDefault,
			Collection<String> codes, Map<String, Integer> displayOrders) {
		// Marshal input data
		Message request = createCodedPropertyCategoryRequest(langCode, name, isDefault, codes, 
				displayOrders);
		// Send request to server
		sendRequest(request);
	}
	
	/**
	 * Returns the request unsent, so the overloads can add avgWidth and avgCost before sending;
	 * all values go through the category marshaller instead of plain setString calls.
	 */
	private Message createCodedPropertyCategoryRequest(String langCode, String name, boolean isDefault,
			Collection<String> codes, Map<String, Integer> displayOrders) {
		// Marshal input data
		Message request = createRequest("createCodedPropertyCategory");
		request.getBody().setString("type", getType().getName());
		request.getBody().setString("categoryType", getCategoryType().getName());
		getCategoryMarshaller().marshal(request.getBody(), "langCode", langCode);
		getCategoryMarshaller().marshal(request.getBody(), "name", name);
		getCategoryMarshaller().marshal(request.getBody(), "isDefault", isDefault);
		getCategoryMarshaller().marshalCollection(request.getBody(), "codes", codes, String.class);
		// displayOrders maps each code to its position, encoded with Integer values.
		getCategoryMarshaller().marshalMap(request.getBody(), "displayOrders",  displayOrders, Integer.class);
		return request;
	}
	
	@Override
	public void updateCodedPropertyCategory(long codeNum, String langCode, String name, boolean isDefault, 
			Collection<String> addCodes, Collection<String> removeCodes, 
			Collection<String> updateCodes, Map<String, Integer> displayOrders) {
		// Marshal input data
		Message request = updateCodedPropertyRequest(codeNum, langCode, name, 
				isDefault, addCodes, removeCodes, updateCodes, displayOrders);
		// Send request to server
		sendRequest(request);
	}
	
	/**
	 * Returns the request unsent for the same reason as createCodedPropertyCategoryRequest;
	 * codeNum picks the category to change.
	 */
	private Message updateCodedPropertyRequest(long codeNum, String langCode, String name, boolean isDefault, 
			Collection<String> addCodes, Collection<String> removeCodes, 
			Collection<String> updateCodes, Map<String, Integer> displayOrders) {
		// Marshal input data
		Message request = createRequest("updateCodedPropertyCategory");
		request.getBody().setString("type", getType().getName());
		request.getBody().setString("categoryType", getCategoryType().getName());
		getCategoryMarshaller().marshal(request.getBody(), "codeNum", codeNum);	
		getCategoryMarshaller().marshal(request.getBody(), "langCode", langCode);
		getCategoryMarshaller().marshal(request.getBody(), "name", name);
		getCategoryMarshaller().marshal(request.getBody(), "isDefault", isDefault);
		// Codes to add, remove and update travel as three separate string collections under their
		// own keys.
		getCategoryMarshaller().marshalCollection(request.getBody(), "addCodes", addCodes, String.class);
		getCategoryMarshaller().marshalCollection(request.getBody(), "removeCodes", removeCodes, String.class);
		getCategoryMarshaller().marshalCollection(request.getBody(), "updateCodes", updateCodes, String.class);
		getCategoryMarshaller().marshalMap(request.getBody(), "displayOrders",  displayOrders, Integer.class);
		return request;
	}
	
	@Override
	@Deprecated
	public void createCodedPropertyCategory(String langCode, String name, boolean isDefault, float avgWidth,
			Collection<String> codes, Map<String, Integer> displayOrders) {
		// Marshal input data
		if (CodedPropertyCategoryType.COLLECTION.equals(getCategoryType())) {
			Message request = createCodedPropertyCategoryRequest(langCode, name, isDefault, codes, displayOrders);
			// The cast boxes the float so it can be passed to the category marshaller.
			getCategoryMarshaller().marshal(request.getBody(), "avgWidth", (Float) avgWidth);
			getCategoryMarshaller().marshalCollection(request.getBody(), "codes", codes, String.class);
			// Send request to server
			sendRequest(request);
		}
	}
	
	@Override
	@Deprecated
	public void updateCodedPropertyCategory(long codeNum, String langCode, String name, boolean isDefault, float avgWidth,
			Collection<String> addCodes, Collection<String> removeCodes, 
			Collection<String> updateCodes, Map<String, Integer> displayOrders) {
		// Marshal input data
		if (CodedPropertyCategoryType.COLLECTION.equals(getCategoryType())) {
			Message request = updateCodedPropertyRequest(codeNum, langCode, name, 
					isDefault, addCodes, removeCodes, updateCodes, displayOrders);
			getCategoryMarshaller().marshal(request.getBody(), "avgWidth", (Float) avgWidth);
			// Send request to server
			sendRequest(request);
		}
	}
	
	@Override
	public void createCodedPropertyCategory(String langCode, String name, boolean isDefault, float avgWidth, float avgCost,
			Collection<String> codes, Map<String, Integer> displayOrders) {
		// Marshal input data
		if (CodedPropertyCategoryType.COLLECTION.equals(getCategoryType())) {
			Message request = createCodedPropertyCategoryRequest(langCode, name, isDefault, codes, displayOrders);
			getCategoryMarshaller().marshal(request.getBody(), "avgWidth", (Float) avgWidth);
			getCategoryMarshaller().marshal(request.getBody(), "avgCost", (Float) avgCost);
			// Send request to server
			sendRequest(request);
		}
	}
	
	@Override
	public void updateCodedPropertyCategory(long codeNum, String langCode, String name, boolean isDefault, 
			float avgWidth, float avgCost, Collection<String> addCodes, Collection<String> removeCodes, 
			Collection<String> updateCodes, Map<String, Integer> displayOrders) {
		// Marshal input data
		if (CodedPropertyCategoryType.COLLECTION.equals(getCategoryType())) {
			Message request = updateCodedPropertyRequest(codeNum, langCode, name, isDefault, addCodes, removeCodes, 
					updateCodes, displayOrders);
			getCategoryMarshaller().marshal(request.getBody(), "avgWidth", (Float) avgWidth);
			getCategoryMarshaller().marshal(request.getBody(), "avgCost", (Float) avgCost);
			// Send request to server
			sendRequest(request);
		}
	}
	
	@Override
	public void updateMaterialProperty(MaterialProperty materialProperty) {
		// Marshal input data
		Message request = createRequest("updateMaterialProperty");
		request.getBody().setString("type", getType().getName());
		request.getBody().setString("categoryType", getCategoryType().getName());
		// Encoded by the property marshaller with MaterialProperty as the class, whatever T this
		// manager uses.
		getMarshaller().marshal(request.getBody(), "materialProperty", materialProperty, MaterialProperty.class);
		// Send request to server
		Message response = null;
		sendRequest(request);
	}
	
	

}
