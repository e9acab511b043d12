/*
 * Contract through which UI code reaches DARC data: enable status, service types, services,
 * service groups and their parameters. ServiceGroupManager forwards its group name to
 * getParamsByServiceType, and ServiceParameterMap wraps the map that comes back. Lookups take an
 * id, a name or a description, and the add methods return an Integer.
 */
package com.taltalix.darc;

import com.taltalix.darc.service.data.ServiceTypeConstant;

import java.util.List;
import java.util.Map;

/**
 * DarcManager defines the methods that UI module is authorized to call encapsulate
 * DARC-related logic.
 *
 */
public interface DarcManager {

    // error code for UnknownServiceTypeException
    int UNKNOWN_SERVICE_TYPE = 301;

    // status
    boolean isEnabled();

    /**
     * Returns the parameters of the given service type within the named group; ServiceParameterMap
     * reads this map by parameter name.
     */
    Map<String,ServiceParam> getParamsByServiceType(String groupName, ServiceTypeConstant serviceType);

    // servicetype
    List<ServiceType> getAllServiceTypes();
    ServiceType getServiceTypeById(Integer id);
    ServiceType getServiceTypeByName(String name);

    // services
    List<Service> getAllServices();
    List<Service> getAllServicesByTypeName(String typeName);
    List<Service> getAllServicesByTypeId(Integer typeId);
    Service getServiceById(Integer id);
    Service getServiceByDescription(String description);
    Integer addService(Service service);
    void updateService(Service service);
    @Deprecated
    void deleteService(Service service);
    /**
     * Takes only the id; deleteService and createNewService are marked deprecated.
     */
    void deleteServiceById(Integer serviceId);
    @Deprecated
    Service createNewService();

    // service groups
    List<ServiceGroup> getAllServiceGroups();
    ServiceGroup getServiceGroupByName(String groupName);
    ServiceGroup getServiceGroupById(Integer groupId);
    void updateServiceGroup(ServiceGroup serviceGroup);
    Integer addServiceGroup(ServiceGroup serviceGroup);
    @Deprecated
    void deleteServiceGroup(ServiceGroup serviceGroup);
    void deleteServiceGroupById(Integer serviceId);
    @Deprecated
    ServiceGroup createNewServiceGroup();

    // get ds.darc service param
    List<DarcServiceView> getDarcServiceView();
    // save ds.darc service
    void setServiceParamForDsDarc(ServiceParam serviceParamId);

}
