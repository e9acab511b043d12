/*
 * Implements the DarcManager operations as remote calls over ClientSupport. Each method builds a
 * request named after its operation with createRequest, puts its arguments into the request body
 * as named fields, either set directly or marshalled, sends it with sendRequest and unmarshals a
 * named field of the response body with the current marshaller. Single-object lookups turn a
 * result with no id into null, and list lookups copy the unmarshalled collection into a new
 * ArrayList. getParamsByServiceType also retries once with a replacement type when the Sierra
 * service comes back without a usable host. The three deprecated methods send nothing.
 */
package com.taltalix.darc.client;

import com.taltalix.darc.DarcManager;
import com.taltalix.darc.DarcServiceView;
import com.taltalix.darc.Service;
import com.taltalix.darc.ServiceGroup;
import com.taltalix.darc.ServiceParam;
import com.taltalix.darc.ServiceType;
import com.taltalix.darc.message.DarcMarshaller;
import com.taltalix.darc.service.data.ServiceTypeConstant;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.Message;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.ws.client.ClientSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ClientDarcManager extends ClientSupport implements DarcManager {

	/**
	 * Used for every marshal and unmarshal call; DarcMarshaller unless setMarshaller replaces it,
	 * so replacing it changes how all later requests and responses are read.
	 */
	private Marshaller m_marshaller = new DarcMarshaller();
	/**
	 * A host equal to this placeholder is treated the same as a missing or blank one.
	 */
	private static final String UNKNOWN_HOST = "<dataservice_host>";

    public void setMarshaller( Marshaller marshaller ) {
        m_marshaller = marshaller;
    }
    
	/**
	 * Returns the base class's setting unchanged.
	 */
	@Override
	public boolean isEnabled() {
		return super.isEnabled();
	}

    @Override
    public Map<String, ServiceParam> getParamsByServiceType( String serviceGroupName, ServiceTypeConstant serviceType ) {
        Message request = createRequest( "getParamsByServiceType" );
        request.getBody().setString( "service_group_name", serviceGroupName );
        // serviceType must not be null; its name, not the constant itself, goes on the wire, and
        // the retry below compares that same name.
        request.getBody().setString( "service_type", serviceType.getName() );
        MessageBody response = sendRequest( request ).getBody();
        Collection<ServiceParam> lParams = m_marshaller.unmarshalCollection( response, "params", ServiceParam.class );
		String host = null;
		// If several params are named host, the value of the last one is kept.
		for ( Iterator<ServiceParam> itr = lParams.iterator(); itr.hasNext(); ) {
			ServiceParam serviceParam = itr.next();
			if ( "host".equals( serviceParam.getParamname() ) ) {
				host = serviceParam.getParamvalue();
			}
		}
		
		// Compatibility check: if the Sierra service has no usable host (missing, blank
		// or still the data service placeholder), ask again using its replacement type.
		if ( ( UNKNOWN_HOST.equals( host ) || host == null || "".equals( host.trim() ) ) &&
				ClientSupport.IncompatibleService.SIERRA.getName().equals(serviceType.getName() ) ) {
            // The same request is reused with only service_type overwritten, and the reply
            // replaces the first list entirely even if it too lacks a host; there is no further
            // retry. Other service types never retry.
            request.getBody().setString( "service_type",
            		ClientSupport.IncompatibleService.SIERRA.getReplacement() );
            response = sendRequest( request ).getBody();
            lParams = m_marshaller.unmarshalCollection( response, "params", ServiceParam.class );
		}
        
        // Keyed by param name, so a name repeated in the list keeps only its last param; an empty
        // list yields an empty map.
        Map<String, ServiceParam> hParams = new  HashMap<String, ServiceParam>();

        for ( ServiceParam oParam : lParams ){
        	hParams.put( oParam.getParamname(), oParam );
        }

        return hParams;
    }
    
    @Override
    public List<ServiceType> getAllServiceTypes() {
        Message request = createRequest( "getAllServiceTypes" );
        MessageBody response = sendRequest( request ).getBody();
        Collection<ServiceType> lServiceTypes = m_marshaller.unmarshalCollection( response, "serviceTypes", ServiceType.class );
        // Copied into a new ArrayList, so the caller gets a list separate from the marshaller's
        // collection.
        return new ArrayList<ServiceType>( lServiceTypes );
    }
    
    @Override
    public ServiceType getServiceTypeById( Integer id ) {
        Message request = createRequest( "getServiceTypeById" );
        // The id travels as a string here, while getServiceGroupById sends an int; id must not be
        // null since toString is called on it.
        request.getBody().setString( "id", id.toString() );
        MessageBody response = sendRequest( request ).getBody();
        ServiceType serviceType = m_marshaller.unmarshal( response, "serviceType", ServiceType.class );
        // An unmarshalled object without an id is taken to mean no match, so null is returned
        // instead of an empty object.
        if( serviceType == null || serviceType.getId() == null ) {
        	return null;
        }
        return serviceType;
    }
    
    @Override
    public ServiceType getServiceTypeByName( String name ) {
        Message request = createRequest( "getServiceTypeByName" );
        request.getBody().setString( "name", name );
        MessageBody response = sendRequest( request ).getBody();
        ServiceType serviceType = m_marshaller.unmarshal( response, "serviceType", ServiceType.class );
        if( serviceType == null || serviceType.getId() == null ) {
        	return null;
        }
        return serviceType;
    }
    
    @Override
    public List<Service> getAllServices() {
        Message request = createRequest( "getAllServices" );
        MessageBody response = sendRequest( request ).getBody();
        Collection<Service> lGroups = m_marshaller.unmarshalCollection( response, "services", Service.class );
        return new ArrayList<Service>( lGroups );
    }
    
    @Override
    public List<Service> getAllServicesByTypeName( String type ) {
        Message request = createRequest( "getAllServicesByTypeName" );
        request.getBody().setString( "service_type", type );
        MessageBody response = sendRequest( request ).getBody();
        Collection<Service> lGroups = m_marshaller.unmarshalCollection( response, "services", Service.class );
        return new ArrayList<Service>( lGroups );
    }
    
    @Override
    public List<Service> getAllServicesByTypeId( Integer typeId ) {
        Message request = createRequest( "getAllServicesByTypeId" );
        // Sent as an int; typeId must not be null.
        request.getBody().setInt( "service_type_id", typeId.intValue() );
        MessageBody response = sendRequest( request ).getBody();
        Collection<Service> lGroups = m_marshaller.unmarshalCollection( response, "services", Service.class );
        return new ArrayList<Service>( lGroups );
    }
    
    @Override
    public Service getServiceById( Integer id ) {
        Message request = createRequest( "getServiceById" );
        request.getBody().setString( "id", id.toString() );
        MessageBody response = sendRequest( request ).getBody();
        Service service = m_marshaller.unmarshal( response, "service", Service.class );
        if( service == null || service.getId() == null ) {
        	return null;
        }
        return service;
    }
    
    @Override
    public Service getServiceByDescription( String desc ) {
        Message request = createRequest( "getServiceByDescription" );
        request.getBody().setString( "description", desc );
        MessageBody response = sendRequest( request ).getBody();
        Service service = m_marshaller.unmarshal( response, "service", Service.class );
        if( service == null || service.getId() == null ) {
        	return null;
        }
        return service;
    }
    
    @Override
    public Integer addService( Service s ) {
        Message request = createRequest( "addService" );
        // The whole service is marshalled into the body field service; the reply's id field
        // carries the new id.
        m_marshaller.marshal( request.getBody(), "service", s );
        MessageBody response = sendRequest( request ).getBody();
        Integer id = m_marshaller.unmarshal( response, "id", Integer.class );
        return id;
    }

    @Override
    public void updateService( Service s ) {
        Message request = createRequest( "updateService" );
        m_marshaller.marshal( request.getBody(), "service", s );
        // The reply is discarded; nothing is returned to the caller.
        sendRequest( request );
    }

    @Override
    @Deprecated
    public void deleteService( Service s ) {
		// Not offered as a remote operation.
    }

    @Override
    public void deleteServiceById( Integer id ) {
        Message request = createRequest( "deleteServiceById" );
        // Here the id is marshalled, while deleteServiceGroupById writes it with setInt.
        m_marshaller.marshal( request.getBody(), "id", id );
        sendRequest( request );
    }

    @Override
    @Deprecated
    public Service createNewService() {
		// Not implemented here.
		return null;
    }

    @Override
    public List<ServiceGroup> getAllServiceGroups() {
        Message request = createRequest( "getAllServiceGroups" );
        MessageBody response = sendRequest( request ).getBody();
        Collection<ServiceGroup> lGroups = m_marshaller.unmarshalCollection( response, "serviceGroups", ServiceGroup.class );
        return new ArrayList<ServiceGroup>( lGroups );
    }
    
    @Override
    public ServiceGroup getServiceGroupByName( String serviceGroupName ) {
        Message request = createRequest( "getServiceGroupByName" );
        request.getBody().setString( "service_group_name", serviceGroupName );
        MessageBody response = sendRequest( request ).getBody();
        ServiceGroup group = m_marshaller.unmarshal( response, "serviceGroup", ServiceGroup.class );
        if( group == null || group.getId() == null ) {
        	return null;
        }
        return group;
    }
    
    @Override
    public ServiceGroup getServiceGroupById( Integer id ) {
        Message request = createRequest( "getServiceGroupById" );
        // id must not be null, since intValue is called on it.
        request.getBody().setInt( "id", id.intValue() );
        MessageBody response = sendRequest( request ).getBody();
        ServiceGroup group = m_marshaller.unmarshal( response, "serviceGroup", ServiceGroup.class );
        if( group == null || group.getId() == null ) {
        	return null;
        }
        return group;
    }
    
    @Override
    public void updateServiceGroup( ServiceGroup s ) {
        Message request = createRequest( "updateServiceGroup" );
        m_marshaller.marshal( request.getBody(), "serviceGroup", s );
        sendRequest( request );
    }
    
    @Override
    public Integer addServiceGroup( ServiceGroup s ) {
        Message request = createRequest( "addServiceGroup" );
        m_marshaller.marshal( request.getBody(), "serviceGroup", s );
        MessageBody response = sendRequest( request ).getBody();
        // Returns the id from the reply's id field, as addService does.
        Integer id = m_marshaller.unmarshal( response, "id", Integer.class );
        return id;
    }

    @Override
    @Deprecated
    public void deleteServiceGroup( ServiceGroup s ) {
    	// Deprecated and not implemented here.
    }

    @Override
    public void deleteServiceGroupById( Integer id ) {
        Message request = createRequest( "deleteServiceGroupById" );
        request.getBody().setInt( "id", id.intValue() );
        sendRequest( request );
    }

    @Override
    @Deprecated
    public ServiceGroup createNewServiceGroup() {
		// Not supported over the wire.
		return null;
    }

    @Override
    public List<DarcServiceView> getDarcServiceView() {
        Message request = createRequest( "getDarcServiceView" );
        // The full reply is kept and its body read for the views field, as the other list methods
        // do in one step.
        Message response = sendRequest( request );
        
        Collection<DarcServiceView> impls = m_marshaller.unmarshalCollection(
          response.getBody(), "views", DarcServiceView.class );
        
        List<DarcServiceView> views = new ArrayList<DarcServiceView>( impls );
        return views;
    }
    
    @Override
    public void setServiceParamForDsDarc( ServiceParam newParam ) {
        Message request = createRequest( "setServiceParamForDsDarc" );
        // The param is marshalled whole into the body field param and the reply is not read.
        m_marshaller.marshal( request.getBody(), "param", newParam );
        sendRequest( request );
    }
    
	@Override
	protected com.taltalix.service.ServiceType getServiceType() {
		return com.taltalix.service.ServiceType.DARC;
	}
}
