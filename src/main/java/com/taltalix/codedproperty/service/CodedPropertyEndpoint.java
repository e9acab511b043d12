/*
 * Dispatches coded-property requests to a manager chosen by the request's "type" value, and
 * converts the manager's results with marshallers registered under the same type names. The three
 * setters fill name-keyed maps at wiring time; each handler then reads its arguments from the
 * request body, calls one manager method and writes any result into the response body. Properties
 * travel through the type's property marshaller, categories through a marshaller picked separately
 * by "categoryType", and plain values through a shared default marshaller. An unknown type or
 * category type ends the request with an invalid-parameter MessageException before the manager is
 * called.
 */
package com.taltalix.codedproperty.service;

import com.taltalix.codedproperty.dao.PersistentCodedPropertyManager;
import com.taltalix.codedproperty.message.CodedPropertyCategoryMarshaller;
import com.taltalix.codedproperty.message.CodedPropertyMarshaller;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.BaseMessageEndpoint;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageContext;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.DefaultMarshaller;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The coded-property service: each request names the property type ("type") whose manager answers
 * it, and its properties and categories travel through that type's marshallers, as the client's
 * Client*PropertyManager classes send and read them.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class CodedPropertyEndpoint extends BaseMessageEndpoint {
    // Keyed by the type's name, the same string clients send as "type"; filled by setManagers and
    // only read afterwards.
    private final Map<String, PersistentCodedPropertyManager> managers = new HashMap<String, PersistentCodedPropertyManager>();
    private final Map<String, CodedPropertyMarshaller> marshallers = new HashMap<String, CodedPropertyMarshaller>();
    // Keyed by category type name and matched against the request's "categoryType", which is a
    // separate value from "type".
    private final Map<String, CodedPropertyCategoryMarshaller> categoryMarshallers = new HashMap<String, CodedPropertyCategoryMarshaller>();
    /** Reads the plain values (names, codes, display orders) of a request. */
    private final DefaultMarshaller values = new DefaultMarshaller();

    public CodedPropertyEndpoint() {
        super(ServiceType.CODEDPROPERTY);
    }

    // A later manager with the same type name replaces an earlier one; the list itself is only
    // iterated, not kept.
    public void setManagers(List<PersistentCodedPropertyManager> list) {
        for (PersistentCodedPropertyManager manager : list) {
            managers.put(manager.getType().getName(), manager);
        }
    }

    public void setMarshallers(List<CodedPropertyMarshaller> list) {
        for (CodedPropertyMarshaller marshaller : list) {
            marshallers.put(marshaller.getType().getName(), marshaller);
        }
    }

    public void setCategoryMarshallers(List<CodedPropertyCategoryMarshaller> list) {
        for (CodedPropertyCategoryMarshaller marshaller : list) {
            categoryMarshallers.put(marshaller.getType().getName(), marshaller);
        }
    }

    @Override
    public List<?> listServices() {
        // Returns a new list of the registered managers, one per distinct type name.
        return new ArrayList<Object>(managers.values());
    }

    private PersistentCodedPropertyManager manager(MessageBody request) {
        // A missing "type" is looked up as the empty string, so it fails below with the same error
        // as an unknown name.
        String type = request.getString("type", "");
        PersistentCodedPropertyManager manager = managers.get(type);
        if (manager == null) {
            throw new MessageException(MessageException.INVALID_REQUEST_PARAM, "Unknown coded property type '" + type + "'");
        }
        return manager;
    }

    private CodedPropertyMarshaller marshaller(MessageBody request) {
        // Going through manager() makes an unknown type fail there first; the marshaller is then
        // looked up under the manager's own type name.
        return marshallers.get(manager(request).getType().getName());
    }

    private CodedPropertyCategoryMarshaller categoryMarshaller(MessageBody request) {
        // Category marshallers are chosen by their own "categoryType" value rather than by "type",
        // and an unregistered one also fails with an invalid-parameter error.
        String categoryType = request.getString("categoryType", "");
        CodedPropertyCategoryMarshaller marshaller = categoryMarshallers.get(categoryType);
        if (marshaller == null) {
            throw new MessageException(MessageException.INVALID_REQUEST_PARAM, "No categories of type '" + categoryType + "'");
        }
        return marshaller;
    }

    private static Long codeNum(MessageBody request) {
        // A missing "codeNum" is passed on to the manager as 0.
        return request.getLong("codeNum", 0L);
    }

    public void findPropertyByCode(MessageContext context) throws MessageException {
        MessageBody request = context.getRequest().getBody();
        Object property = manager(request).findPropertyByCode(request.getString("code", ""));
        // No match leaves the response body empty, which is how a missing property is reported.
        if (property == null) {
            return;
        }
        // written as the interface the type's marshaller knows, e.g. MaterialProperty
        CodedPropertyMarshaller marshaller = marshaller(request);
        // Only interfaces the concrete class declares directly are tried, in declaration order;
        // the first one the marshaller can write decides the form, and if none fits the response
        // stays empty.
        for (Class type : property.getClass().getInterfaces()) {
            if (marshaller.findMarshallerForClass(type) != null) {
                marshaller.marshal(context.getResponse().getBody(), "property", property, type);
                return;
            }
        }
    }

    public void getAllProperties(MessageContext context) throws MessageException {
        MessageBody request = context.getRequest().getBody();
        // The result goes out under "codes", the same name uploadAllProperties reads from.
        marshaller(request).marshalCollection(context.getResponse().getBody(), "codes", manager(request).getAllProperties());
    }

    public void uploadAllProperties(MessageContext context) throws Exception {
        MessageBody request = context.getRequest().getBody();
        // Copying into a HashSet drops entries that are equal to each other before the manager
        // sees them.
        manager(request).uploadAllProperties(new HashSet(marshaller(request).unmarshalCollection(request, "codes")));
    }

    public void getAssignedProperties(MessageContext context) throws MessageException {
        MessageBody request = context.getRequest().getBody();
        marshaller(request).marshalCollection(context.getResponse().getBody(), "assignedProperties",
                                              manager(request).getAssignedProperties());
    }

    public void getUnassignedProperties(MessageContext context) throws MessageException {
        MessageBody request = context.getRequest().getBody();
        marshaller(request).marshalCollection(context.getResponse().getBody(), "unassignedProperties",
                                              manager(request).getUnassignedProperties());
    }

    public void getPropertiesForCategory(MessageContext context) throws MessageException {
        MessageBody request = context.getRequest().getBody();
        // The category is named by "codeNum"; when absent, category 0 is asked for.
        marshaller(request).marshalCollection(context.getResponse().getBody(), "propertiesForCategory",
                                              manager(request).getPropertiesForCategory(codeNum(request)));
    }

    public void findCategoryById(MessageContext context) throws MessageException {
        MessageBody request = context.getRequest().getBody();
        Object category = manager(request).findCategoryById(codeNum(request));
        // A null category leaves the response empty, and the category type is then never checked.
        if (category != null) {
            categoryMarshaller(request).marshal(context.getResponse().getBody(), "category", category);
        }
    }

    public void getAllPropertyCategories(MessageContext context) throws MessageException {
        MessageBody request = context.getRequest().getBody();
        categoryMarshaller(request).marshalCollection(context.getResponse().getBody(), "propertyCategories",
                                                      manager(request).getAllPropertyCategories());
    }

    public void createCategory(MessageContext context) throws MessageException {
        MessageBody request = context.getRequest().getBody();
        // Missing values default to an empty language code and name and a non-default category;
        // the new id is returned under "category".
        long id = manager(request).createCategory(request.getString("langCode", ""), request.getString("name", ""),
                                                  request.getBoolean("defaultCategory", false));
        context.getResponse().getBody().setLong("category", id);
    }

    public void setCategoryDisplayOrder(MessageContext context) throws MessageException {
        MessageBody request = context.getRequest().getBody();
        // A missing "displayOrder" sets the order to 0.
        manager(request).setCategoryDisplayOrder(codeNum(request), request.getInt("displayOrder", 0));
    }

    public void setCategoryDefault(MessageContext context) throws MessageException {
        MessageBody request = context.getRequest().getBody();
        manager(request).setCategoryDefault(codeNum(request));
    }

    public void setCategoryName(MessageContext context) throws MessageException {
        MessageBody request = context.getRequest().getBody();
        manager(request).setCategoryName(codeNum(request), request.getString("langCode", ""), request.getString("name", ""));
    }

    public void deleteCategory(MessageContext context) throws MessageException {
        MessageBody request = context.getRequest().getBody();
        // The manager's int result is returned under "category", the same key createCategory uses
        // for the new id.
        context.getResponse().getBody().setInt("category", manager(request).deleteCategory(codeNum(request)));
    }

    public void setCategory(MessageContext context) throws MessageException {
        MessageBody request = context.getRequest().getBody();
        // The property is named by "code", the category by "codeNum", and a missing display order
        // is 0.
        manager(request).setCategory(request.getString("code", ""), codeNum(request), request.getInt("displayOrder", 0));
    }

    public void unsetCategory(MessageContext context) throws MessageException {
        MessageBody request = context.getRequest().getBody();
        manager(request).unsetCategory(request.getString("code", ""), codeNum(request));
    }

    public void createCodedPropertyCategory(MessageContext context) throws MessageException {
        MessageBody request = context.getRequest().getBody();
        // Unlike the handlers above, this one reads through the default marshaller; a missing or
        // null "isDefault" counts as false, and missing codes or orders arrive as empty
        // collections.
        manager(request).createCodedPropertyCategory(values.unmarshal(request, "langCode", String.class),
                                                     values.unmarshal(request, "name", String.class),
                                                     Boolean.TRUE.equals(values.unmarshal(request, "isDefault", Boolean.class)),
                                                     strings(request, "codes"), displayOrders(request));
    }

    public void updateCodedPropertyCategory(MessageContext context) throws MessageException {
        MessageBody request = context.getRequest().getBody();
        // Here "codeNum" goes through the default marshaller, not codeNum(), so the manager
        // receives whatever Long it yields rather than the 0 default.
        manager(request).updateCodedPropertyCategory(values.unmarshal(request, "codeNum", Long.class),
                                                     values.unmarshal(request, "langCode", String.class),
                                                     values.unmarshal(request, "name", String.class),
                                                     Boolean.TRUE.equals(values.unmarshal(request, "isDefault", Boolean.class)),
                                                     strings(request, "addCodes"), strings(request, "removeCodes"),
                                                     strings(request, "updateCodes"), displayOrders(request));
    }

    public void updateMaterialProperty(MessageContext context) throws MessageException {
        MessageBody request = context.getRequest().getBody();
        // The property is always read as MaterialProperty through the type's marshaller, whatever
        // the request's type.
        manager(request).updateMaterialProperty(
            marshaller(request).unmarshal(request, "materialProperty",
                                          com.taltalix.recordproperty.MaterialProperty.class));
    }

    private Collection<String> strings(MessageBody request, String name) {
        Collection<String> strings = values.unmarshalCollection(request, name, String.class);
        // Absent lists become a fresh empty list, so manager methods never receive null for codes.
        return strings != null ? strings : new ArrayList<String>();
    }

    private Map<String, Integer> displayOrders(MessageBody request) {
        Map<String, Integer> orders = values.unmarshalMap(request, "displayOrders", Integer.class);
        // Absent "displayOrders" becomes a fresh empty map instead of null.
        return orders != null ? orders : new HashMap<String, Integer>();
    }
}
