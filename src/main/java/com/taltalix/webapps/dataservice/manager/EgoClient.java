/*
 * Fetches data from the EGO service: version strings, endpoint listings with or without method
 * details, and container info. Each call builds a named request with the inherited createRequest,
 * sends it with sendRequest and reads fields from the reply body. Endpoint replies are flat: a
 * count plus keys suffixed with the endpoint index, which doList rebuilds into EndpointInfo
 * objects. The marshaller, set up in the constructor, is used only to decode the per-endpoint
 * method collections.
 */
package com.taltalix.webapps.dataservice.manager;

import com.taltalix.dataservice.ego.ContainerInfo;
import com.taltalix.dataservice.ego.EndpointInfo;
import com.taltalix.dataservice.ego.ServiceMethodInfo;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Message;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.marshaller.DefaultMarshaller;
import com.taltalix.service.ws.client.ClientSupport;
import com.taltalix.util.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

/**
 * basic client for interacting with the EGO service
 */
public class EgoClient extends ClientSupport implements EgoManager
{
   /**
    * Per-instance marshaller; it can only decode ServiceMethodInfo collections once the
    * constructor has registered that type.
    */
   private DefaultMarshaller marshaller = new DefaultMarshaller();
   
   public EgoClient()
   {
      super();
      // Without this registration, unmarshalCollection in doList would have no marshaller for
      // ServiceMethodInfo.
      marshaller.addMarshaller(ServiceMethodInfo.newMarshaller());
   }
   
   protected ServiceType getServiceType()
   {
      return ServiceType.EGO;				// our unique ID
   }
   
   public String getVersion()
   {
      Message request = createRequest("getVersion");
      MessageBody response = sendRequest(request).getBody();
      // Falls back to "Unknown" when the reply has no "version" key.
      return response.getString("version", "Unknown");
   }

   public String getFullVersion()
   {
      Message request = createRequest("getFullVersion");
      MessageBody response = sendRequest(request).getBody();
      // Reads the same "version" key as getVersion; only the request method name differs.
      return response.getString("version", "Unknown");
   }

   public List<EndpointInfo> listEndpoints()
   {
      return doList(false);
   }
   
   public List<EndpointInfo> listMethods()
   {
      return doList(true);
   }

   /**
    * Keys are the field name plus the index: with count 2, endpoint 0 reads serviceType0,
    * majorVersion0 and so on, and endpoint 1 reads serviceType1. Missing keys fall back to "", 0
    * or false.
    */
   private List<EndpointInfo> doList(boolean includeMethods)
   {
      String methodName = (includeMethods ? "listMethods" : "listEndpoints");
      List<EndpointInfo> endpoints = new ArrayList<EndpointInfo>();
      Message request = createRequest(methodName);
      MessageBody response = sendRequest(request).getBody();
      // A reply without "count" gives 0, so the result is an empty list rather than an error.
      int count = response.getInt("count", 0);
      for (int i = 0; i < count; i++)
      {
         EndpointInfo endpoint = new EndpointInfo();
         endpoint.setServiceType(response.getString("serviceType" + i, ""));
         endpoint.setMajorVersion(response.getInt("majorVersion" + i, 0));
         endpoint.setMinorVersion(response.getInt("minorVersion" + i, 0));
         endpoint.setEnabled(response.getBoolean("enabled" + i, false));
         endpoint.setEndpointClass(response.getString("endpointClass" + i, ""));
         endpoint.setServiceClasses(response.getStrings("serviceClasses" + i));
         if (includeMethods)
         {
            // get method info
            List<ServiceMethodInfo> serviceMethods = Lists.newArrayList();
            // The method key for each endpoint is the simple class name plus the index, for
            // example "ServiceMethodInfo0".
            String name = ServiceMethodInfo.class.getSimpleName() + i;
            Collection<ServiceMethodInfo> col = 
               marshaller.unmarshalCollection(
               response, name, ServiceMethodInfo.class);
            // A null collection leaves the list empty, so with includeMethods every endpoint gets
            // a non-null method list.
            if (col != null)
               serviceMethods.addAll(col);
            endpoint.setServiceMethodInfo(serviceMethods);
         }
         endpoints.add(endpoint);
      }
      return endpoints;
   }
   
   public ContainerInfo getContainerInfo()
   {
      Message request = createRequest("getContainerInfo");
      MessageBody body = sendRequest(request).getBody();
      Properties props = body.getProperties("containerInfo");
      return ContainerInfo.fromProperties(props);
   }

}
