/*
 * Builds JAX-RPC web service clients from DynamicProxyInfo and DIIInfo settings. getServiceProxy
 * creates a Service from the WSDL, registers bean mappings and message handlers on it, and only
 * then asks for a typed port proxy; createCall instead builds a dynamic Call for one operation.
 * createCall casts to the Axis client Call, so the Service it is given must be Axis-backed.
 */
package com.taltalix.core.wsclient;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.ServiceFactory;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.rpc.encoding.TypeMappingRegistry;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.HandlerRegistry;

import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;

public class WSClientUtils {
    /**
     * A malformed WSDL location throws MalformedURLException before the factory is asked for the
     * named service.
     */
    public static Service createService(String wsdl, String nameSpaceUri, String serviceName)
        throws MalformedURLException, ServiceException {
        URL wsdlURL = new URL(wsdl);
        ServiceFactory serviceFactory = ServiceFactory.newInstance();
        Service svc =
            serviceFactory.createService(wsdlURL, new QName(nameSpaceUri, serviceName));
        return svc;
    }

    //end createService


    /**
     * Instrument the ServiceProxy...
     */
    public static Object getServiceProxy(DynamicProxyInfo info) {
        Service svc = null;
        // Any exception while creating the service is printed and turned into a null return, not
        // thrown.
        try {
            svc =
                    createService(info.getWSDL(), info.getNameSpaceUri(), info.getServiceName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (svc == null) {
            return null;
        }

        // Mappings and handlers go onto the Service before getPort, so they are in place when the
        // proxy is made.
        registerTypeMappings(svc, info);
        registerMessageHandler(svc, info);

        QName qn = new QName(info.getNameSpaceUri(), info.getPortName());

        try {
            return svc.getPort(qn, info.getClientIFClass());
        }
        // end try
        catch (ServiceException se) {
            // A failed port lookup also yields null, so callers must check the result.
            return null;
        }
        // end catch
    }

    /**
     * Port and operation names use the service namespace, while parameter and return element names
     * use the schema namespace; responseName only names the return element.
     */
    public static Call createCall(Service svc, String operName, String responseName, DIIInfo info) throws
        ServiceException {
        final String ENCODING_STYLE_PROPERTY =
            "javax.xml.rpc.encodingstyle.namespace.uri";

        // create the operation and port name
        QName operation = new QName(info.getNameSpaceUri(), operName);
        QName portName = new QName(info.getNameSpaceUri(), info.getPortName());

        //set up the call utilities
        Call call = svc.createCall(portName, operation);
        call.setTargetEndpointAddress(info.getTargetEndpoint());

        //set up types for marshalling
        QName reqName = new QName(info.getSchemaNSURI(), operName);
        Class[] clzs = info.getParameters(operName);
        // Each parameter class becomes an IN parameter under the element name reqName; a null
        // array adds none.
        for (int i = 0; clzs != null && i < clzs.length; i++) {
            ((org.apache.axis.client.Call)call).addParameter(reqName, reqName, clzs[i], ParameterMode.IN);
        }

        QName respName = new QName(info.getSchemaNSURI(), responseName);
        call.setReturnType(respName, info.getReturnType(operName));
        ((org.apache.axis.client.Call)call).setReturnClass(info.getReturnType(operName));

        //set the call natures
        call.setProperty(Call.SOAPACTION_USE_PROPERTY, Boolean.TRUE);
        // SOAPAction use is switched on so the operation's action URI is sent with the request.
        call.setProperty(Call.SOAPACTION_URI_PROPERTY, info.getSOAPActionURI(operName));
        call.setProperty(ENCODING_STYLE_PROPERTY, info.getEncodingStyle());
        call.setProperty(Call.OPERATION_STYLE_PROPERTY, info.getStyle());

        return call;
    }

    //using Axis...
    public static void registerTypeMapping(Service svc, String nameSpaceUri, Class clazz) {
        // The XML type name is the class name minus its package: for com.x.Foo the package com.x
        // has length 5, so substring(6) gives Foo.
        String cname = clazz.getName();
        String pname = clazz.getPackage().getName();
        cname = cname.substring(pname.length() + 1);
        QName type = new QName(nameSpaceUri, cname);
        TypeMappingRegistry tmr = svc.getTypeMappingRegistry();
        // Registration only affects the SOAP encoding type mapping, with Axis bean factories for
        // both directions.
        TypeMapping mapping = tmr.getTypeMapping("http://schemas.xmlsoap.org/soap/encoding/");
        mapping.register(clazz, type, new BeanSerializerFactory(clazz, type),
                         new BeanDeserializerFactory(clazz, type));
    }

    //end registerTypeMapping

    public static void registerTypeMappings(Service svc, DynamicProxyInfo info) {
        Class[] cls = info.getBeanTypes();
        for (int i = 0; cls != null && i < cls.length; i++) {
            registerTypeMapping(svc, info.getNameSpaceUri(), cls[i]);
        }

        // end for
    }

    //end registerTypeMappings()

    public static void registerMessageHandler(Service svc, DynamicProxyInfo info) {
        // Handlers are appended in array order; a null array adds none.
        Class[] cls = info.getSOAPMsgHandlers();
        QName servicePort = new QName(info.getNameSpaceUri(), info.getPortName());
        for (int i = 0; cls != null && i < cls.length; i++) {
            registerMessageHandler(svc, servicePort, cls[i]);
        }

        // end for
    }

    //end registerMessageHandler(...)

    /**
     * Adds a handler of the given class to the handler chain of the port.
     * @param portName
     * @param clazz
     */
    public static void registerMessageHandler(Service svc, QName portName, Class clazz) {
        HandlerRegistry hr = svc.getHandlerRegistry();
        // The chain list from the registry is changed in place, so the new handler joins those
        // already on the port.
        List handlerChain = hr.getHandlerChain(portName);
        HandlerInfo handlerInfo = new HandlerInfo();
        handlerInfo.setHandlerClass(clazz);
        handlerChain.add(handlerInfo);
    }

    //end registerMessageHandler
}
