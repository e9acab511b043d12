/*
 * Reads request statistics from every GlobalRequestProcessor MBean into one RequestStats bean
 * each, over JMX. newInstance returns Impl, or a Dummy that always answers null when building Impl
 * raises NoClassDefFoundError. On each call Impl queries the processor names again. For every
 * writable RequestStats property other than name, it reads the MBean attribute of the same name
 * and passes it to that property's setter.
 */
package com.taltalix.iiimanager.monitor;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

import org.apache.log4j.Logger;
import org.apache.tomcat.util.modeler.Registry;

abstract class RequestStatsReader {

    private static final Logger logger=Logger.getLogger(RequestStatsReader.class);

    /**
     * Catching NoClassDefFoundError here lets callers on a runtime where Impl's dependencies
     * cannot be loaded get a Dummy rather than an error.
     */
    static RequestStatsReader newInstance(){
        try{
            return new Impl();
        }catch(NoClassDefFoundError ignore){
            logger.warn("global request processor not initialized: tomcat 5?");
            return new Dummy();
        }
    }

    abstract public List<RequestStats> getRequestProcessorCounts();

    private static class Dummy extends RequestStatsReader{
        @Override
        public List<RequestStats> getRequestProcessorCounts() {
            // Returns null, not an empty list, so callers must check for null.
            return null;
        }
    }


    private static class Impl extends RequestStatsReader {
        private MBeanServer mBeanServer=null;
        private Impl() {
            mBeanServer=Registry.getRegistry(null,null).getMBeanServer();
        }

        @Override
        public List<RequestStats> getRequestProcessorCounts()  {
            try{
                return tryRead();
            }catch(Exception e){
                logger.warn("unable to read request stats",e);
                return null;
            }
        }

        private Vector<ObjectName> queryProcessors() throws MalformedObjectNameException {
            Vector<ObjectName> globalRequestProcessors=new Vector<ObjectName>();
            String onStr = "*:type=GlobalRequestProcessor,*";
            ObjectName objectName=new ObjectName(onStr);
            Set<ObjectInstance> set = mBeanServer.queryMBeans(objectName,null);
            for(Iterator<ObjectInstance> iterator=set.iterator();iterator.hasNext();){
                ObjectInstance oi=iterator.next();
                globalRequestProcessors.add(oi.getObjectName());
            }

            return globalRequestProcessors;
        }

        /**
         * Each stats object is named by the MBean's canonical object name. A property such as
         * requestCount is filled from the attribute requestCount on that MBean.
         */
        private List<RequestStats> tryRead() throws Exception {
            Vector<ObjectName>  globalRequestProcessors = queryProcessors();
            List<RequestStats> statsList = new ArrayList<RequestStats>();

            List<PropertyDescriptor> props = findRequestStatProps();
            for(Enumeration<ObjectName> enumeration=globalRequestProcessors.elements();enumeration.hasMoreElements();){
                ObjectName objectName=enumeration.nextElement();
                RequestStats stats = new RequestStats();
                stats.setName(objectName.getCanonicalName());
                for(PropertyDescriptor prop: props){
                    // ignore this prop that we manually added w/ stats.setName above, and read-only ones (class)
                    if (prop.getName().equals("name") || prop.getWriteMethod() == null ){
                        continue;
                    }
                    Object o =  mBeanServer.getAttribute(objectName, prop.getName());
                    setProp(prop, stats, o);
                }
                statsList.add(stats);
            }
            return statsList;
        }

        /**
         * A value the setter cannot take is only logged, and the property keeps its previous
         * value.
         */
        private void setProp(PropertyDescriptor prop, RequestStats stats, Object o) {
            Method m = prop.getWriteMethod();
            try {
                m.invoke(stats,o);
            }catch(Exception ignore){
                logger.warn("unable to set props:"+ignore.getMessage());
            }
        }

        /**
         * On introspection failure the empty list leaves each RequestStats with only its name set.
         */
        private List<PropertyDescriptor> findRequestStatProps() {
            try{
                BeanInfo beanInfo = Introspector.getBeanInfo(RequestStats.class);
                return Arrays.asList( beanInfo.getPropertyDescriptors());
            }catch(Exception ignore){
                logger.warn("unable to get request stat props:"+ignore.getMessage());
                return Collections.emptyList();
            }
        }

    }

}
