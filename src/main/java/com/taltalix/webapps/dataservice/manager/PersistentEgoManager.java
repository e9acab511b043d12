/*
 * Answers listMethods in-process by reusing EgoClient's reply parsing. Each call builds a
 * listMethods request for the EGO service and wraps it in a ServiceCall. It then creates a
 * throwaway EgoClient subclass whose request creation and sending are overridden. This routes the
 * call to the supplied MessageDispatcher, and the dispatcher's reply is parsed exactly as doList
 * does.
 */
package com.taltalix.webapps.dataservice.manager;

import com.taltalix.dataservice.ego.EndpointInfo;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Message;
import com.taltalix.service.message.MessageDispatcher;
import com.taltalix.service.message.MessageHeader;
import com.taltalix.service.message.MessageType;
import com.taltalix.service.message.ServiceCall;

import java.util.List;

/**
 * persistent endpoint manager implementation
 */
public class PersistentEgoManager implements EgoManager
{
   private final MessageDispatcher dispatcher;
   
   public PersistentEgoManager(MessageDispatcher dispatcher)
   {
      this.dispatcher = dispatcher;
   }
   
   public List<EndpointInfo> listMethods()
   {
      // Must match the literal method name in the header below and the name that
      // EgoClient.listMethods passes to createRequest.
      final String listMethod = "listMethods";
      final Message request = new Message.Builder().
            withHeader(
               new MessageHeader.Builder().
                  forMessageType(MessageType.REQUEST).
                  forServiceType(ServiceType.EGO).forMethodNamed("listMethods").build()).
                  build();
      final ServiceCall serviceCall = ServiceCall.from(request);
      // route the client's request straight to the local dispatcher
      EgoClient client = new EgoClient()
      {
         @Override
         protected Message createRequest(String methodName)
         {
            // Only the listMethods path is supported; any other request name from the client fails
            // fast.
            if (listMethod.equals(methodName))
               return request;
            throw new IllegalStateException();
         }
         
         @Override
         protected Message sendRequest(Message sent)
         {
            // createRequest hands out this same instance, so the check passes for listMethods. The
            // dispatcher's returned message is then parsed by doList.
            if (sent.equals(request))
               return PersistentEgoManager.this.dispatcher.invoke(serviceCall);
            throw new IllegalStateException();
         }
         
      };
      // Configured before the call because the client is built per call and used only once.
      client.setTimeoutRetries(1L);
      client.setFailOnError(true);
      return client.listMethods();
   }
   
}
