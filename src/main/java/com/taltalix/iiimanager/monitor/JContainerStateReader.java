/*
 * Builds a JContainerState snapshot of a Tomcat host: the status of each context, selected init
 * params, summed servlet request statistics, optional per-servlet states, stuck thread ids, busy
 * thread counts and request and error totals read over JMX. Use buildInstance, because init loads
 * the ThreadPool and GlobalRequestProcessor MBean name lists and registers this object as a
 * listener on the MBean server delegate. handleNotification then adds or removes names as those
 * MBeans come and go. readState re-queries the thread pools on every call, while the processor
 * list is queried once and afterwards changes only through notifications.
 */
package com.taltalix.iiimanager.monitor;

import com.google.common.collect.Lists;
import com.taltalix.iiimanager.IIIManager;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.management.MBeanServer;
import javax.management.MBeanServerNotification;
import javax.management.MalformedObjectNameException;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

import org.apache.catalina.Container;
import org.apache.catalina.Context;
import org.apache.catalina.Host;
import org.apache.catalina.Valve;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.core.StandardWrapper;
import org.apache.catalina.deploy.ApplicationParameter;
import org.apache.log4j.Logger;
import org.apache.tomcat.util.modeler.Registry;

public class JContainerStateReader implements NotificationListener {
    private final Host host;
    private final IIIManager cat;
    private final int version;
    private Logger logger = Logger.getLogger(getClass());
    /**
     * Servlet names skipped in readContextStates, both for per-servlet states and for the
     * context's summed stats.
     */
    private List<String> ignoredServlets = Lists.newArrayList("jsp","default");
    /**
     * Context paths left out of the snapshot; contexts whose doc base is "ROOT" are also left out.
     */
    private List<String> ignoredContexts =  Lists.newArrayList("/manager","/host-manager","/iiimanager");
    /**
     * Replaced with a fresh Vector by initThreadPools on each readState, and changed in place by
     * handleNotification between reads.
     */
    private volatile Vector<ObjectName> threadPools;
    /**
     * Filled once by initGlobalProcessors; after that only handleNotification adds or removes
     * entries.
     */
    private volatile Vector<ObjectName> globalRequestProcessors;
    private MBeanServer _mBeanServer;

    /**
     * FIND_STUCK_THREADS and READ_CONTEXT_STATES gate work in readState, while READ_SERVLET_STATES
     * has an effect only when READ_CONTEXT_STATES is also set.
     */
    public enum ReadOptions {FIND_STUCK_THREADS,READ_CONTEXT_STATES,READ_SERVLET_STATES}

    /**
     * Private so that instances come from buildInstance, which runs init before returning.
     */
    private JContainerStateReader(Host host, IIIManager cat, int version) {
        this.host = host;
        this.cat = cat;
        this.version = version;
    }

    private void init(){
        try{
            // Both lists are filled before the listener is registered, so handleNotification never
            // calls addElement or removeElement on a null Vector.
            initGlobalProcessors();
            initThreadPools();

            // listen for MBean (un)registrations to keep the pool and processor lists current
            String onStr = "JMImplementation:type=MBeanServerDelegate";
            ObjectName objectName=new ObjectName(onStr);
            getMBeanServer().addNotificationListener( objectName, this, null, null );
        }catch(Exception e){
            // Any failure, such as a malformed name or a failed listener registration, reaches the
            // caller of buildInstance as an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    public static JContainerStateReader buildInstance(Host host,IIIManager cat, int version){
        JContainerStateReader reader=new JContainerStateReader(host,cat,version);
        reader.init();
        return reader;
    }

    /**
     * The active request count and the global totals are read on every call whatever the options;
     * stuck thread ids are set only on request, and findStuckThreads may still return null.
     */
    public JContainerState readState(Set<ReadOptions> options) throws Exception {
        JContainerState containerState = new JContainerState();
        containerState.setVersion(version);
        if (options.contains(ReadOptions.FIND_STUCK_THREADS)) {
            containerState.setStuckThreadIds(findStuckThreads());
        }
        if (options.contains(ReadOptions.READ_CONTEXT_STATES)) {
            readContextStates(options, containerState);
        }
        readActiveRequestCount(containerState);
        setGlobalRequestStats(containerState);
        return containerState;        
    }


    /**
     * Each Context child of the host that passes the path and doc base filters adds one
     * ContextState to containerState.
     */
    private void readContextStates(Set<ReadOptions> options, JContainerState containerState) throws Exception {
        Container[] contexts = host.findChildren();
        for (Container c : contexts) {
            if ( !(c instanceof Context) ){
                continue;
            }
            StandardContext context = (StandardContext) c;
            if ( ignoredContexts.contains( context.getPath() ) ||
                context.getDocBase().equals("ROOT") ){
                continue;
            }
            ContextState contextState = new ContextState();
            contextState.setStatus(getContextStatus(context));
            contextState.setContextPath( context.getName() );
            contextState.setDocBase( context.getDocBase() );
            containerState.addContextState(contextState);

            ApplicationParameter[]  applicationParameters = context.findApplicationParameters();
            for(ApplicationParameter param : applicationParameters){
                String k =  param.getName();
                String v =  param.getValue();
                // Only names accepted by interestedInitParam are copied; other application
                // parameters are dropped.
                if (interestedInitParam(k)){
                    contextState.addInitParam(k,v);
                }
            }
            // The context stats are cleared, then every non-ignored servlet's counters are added
            // in. maxTime is summed like the other counters, so two servlets with max times 40 and
            // 25 give 65, and the name ends up as that of the last servlet counted.
            RequestStats stats = contextState.getRequestStats();
            stats.clear();
            Container[] servlets = context.findChildren();
            for (Container containerServlet : servlets) {
                if (!(containerServlet instanceof StandardWrapper)) {
                    continue;
                }
                StandardWrapper servlet = (StandardWrapper) containerServlet;
                if( ignoredServlets.contains(  servlet.getName() ) ){
                   continue;
                }
                if (options.contains(ReadOptions.READ_SERVLET_STATES)) {
                    ServletState servletState = readServletState(servlet);
                    contextState.addServletState(servletState);
                }
                stats.setErrorCount(stats.getErrorCount() + servlet.getErrorCount());
                stats.setMaxTime(servlet.getMaxTime()+ stats.getMaxTime());
                stats.setName(servlet.getName());
                stats.setProcessingTime(servlet.getProcessingTime()+ stats.getProcessingTime());
                stats.setRequestCount(servlet.getRequestCount()+stats.getRequestCount());
            }
        }
    }

    /**
     * Accepts three exact names or any name with the "iii." prefix: "iii.mode" is accepted, while
     * "mode", an empty string and null are rejected.
     */
    private boolean interestedInitParam(String k) {
        if (k==null || k.isEmpty()) return false ;
        if (Arrays.asList("darcconfigFile","serviceContainerId","jcontainerId").contains(k)) {
            return true;
        }
        if (k.startsWith("iii.")) return true;
        return false;
    }

    /**
     * An available context gives "running", otherwise "stopped", and "-asleep" is appended when
     * the manager's status contains "sleep"; for example, an available context while sleeping
     * gives "running-asleep".
     */
    public String getContextStatus(Context c) {
        boolean avail = c.getAvailable();
        String status = avail?"running":"stopped";
        if (cat.getStatus().contains("sleep")){
            status = status + "-asleep";
        }
        return status;
    }

    /**
     * Returns the ids from the first valve in the host pipeline whose class name matches. It
     * returns null when no such valve is present, or after logging a warning when the reflective
     * call fails.
     */
    private long[] findStuckThreads() {
        try {
            // the stuck thread detection valve is found by class name and queried reflectively
            String valveClass = "org.apache.catalina.valves.StuckThreadDetectionValve";
            for (Valve valve : host.getPipeline().getValves()) {
                if (valve.getClass().getName().equals(valveClass)) {
                    Method m = valve.getClass().getMethod("getStuckThreadIds");
                    return (long[])m.invoke(valve);
                }
            }
            return null;
        }catch(Exception ignore){
            logger.warn ("unable to find stuck threads:" + ignore.getMessage());
            return null;
        }
    }

    /**
     * A load-on-startup value of 0 or more counts as true and -1 as false; getAvailable of 0 means
     * "running", and any other value means "stopped".
     */
    private ServletState readServletState(StandardWrapper servlet) {
        ServletState state = new ServletState();
        state.setServletName(servlet.getName());
        state.setLoadOnStartup(servlet.getLoadOnStartup() >= 0);
        String s = servlet.getAvailable() == 0 ?"running":"stopped";
        state.setStatus(s);
        RequestStats stats = state.getRequestStats();
        stats.setErrorCount(servlet.getErrorCount());
        stats.setRequestCount(servlet.getRequestCount());
        stats.setMaxTime(servlet.getMaxTime());
        stats.setProcessingTime(servlet.getProcessingTime());
        return state;
    }

    /**
     * Re-queries the pools first so that connectors added since the last read are counted. The
     * busy thread counts are summed as a BigInteger and then narrowed with longValue.
     */
    private void readActiveRequestCount(JContainerState state) throws Exception {
        initThreadPools();
        BigInteger total=BigInteger.ZERO;
        for(ObjectName objectName: threadPools){
            long n = getLongAttr(objectName, "currentThreadsBusy");
            total = total.add(BigInteger.valueOf(n));
        }
        state.setActiveRequestCount(total.longValue());
    }

    private void initThreadPools() throws MalformedObjectNameException {
        MBeanServer beanServer = getMBeanServer();
        Vector<ObjectName> pools=new Vector<ObjectName>();
        String onStr = "*:type=ThreadPool,*";
        ObjectName objectName=new ObjectName(onStr);
        Set<ObjectInstance> set = beanServer.queryMBeans(objectName,null);
        for(Iterator<ObjectInstance> iterator=set.iterator();iterator.hasNext();){
            ObjectInstance oi=iterator.next();
            pools.add(oi.getObjectName());
        }
        threadPools=pools;
    }

    /**
     * Pairs each thread pool with the GlobalRequestProcessor that has the same "name" key
     * property, for example a pool and a processor both named "http-8080". If several processors
     * match, the last one wins, and pools without a match are skipped. The threadPools list used
     * here is the one refreshed by readActiveRequestCount earlier in readState.
     */
    private void setGlobalRequestStats(JContainerState state) throws Exception {
        initGlobalProcessors();
        BigInteger totalRequestCount= BigInteger.ZERO;
        BigInteger totalErrorCount=BigInteger.ZERO;

        for(Enumeration<ObjectName> enumeration=threadPools.elements();enumeration.hasMoreElements();){
            ObjectName objectName=enumeration.nextElement();
            String name=objectName.getKeyProperty("name");
            
            ObjectName grpName=null;
            for(Enumeration<ObjectName> procEnumeration=globalRequestProcessors.elements();procEnumeration.hasMoreElements();){
                ObjectName procobjectName=procEnumeration.nextElement();
                if( name.equals(procobjectName.getKeyProperty("name")) ){
                    grpName=procobjectName;
                }
            }
            if(grpName==null){
                continue;
            }
            long requestCount = getLongAttr(grpName, "requestCount");
            long errorCount= getLongAttr(grpName, "errorCount");
            totalRequestCount= totalRequestCount.add(BigInteger.valueOf(requestCount));
            totalErrorCount= totalErrorCount.add(BigInteger.valueOf(errorCount));
        }
        state.setTotalRequestCount(totalRequestCount.longValue());
        state.setTotalErrorCount(totalErrorCount.longValue());
    }

    /**
     * The attribute is cast to Number, so an attribute of any other type makes this throw.
     */
    private long getLongAttr(ObjectName name, String attr) throws Exception {
        Number num= (Number) getMBeanServer().getAttribute(name, attr);
        return num.longValue();
    }

    private void initGlobalProcessors() throws MalformedObjectNameException {
        // This early return is why the processor list is queried only once, by init.
        if(globalRequestProcessors!=null){
            return;
        }

        Vector<ObjectName> newList=new Vector<ObjectName>();

        String onStr = "*:type=GlobalRequestProcessor,*";
        ObjectName objectName=new ObjectName(onStr);
        Set<ObjectInstance> set = getMBeanServer().queryMBeans(objectName,null);
        for(Iterator<ObjectInstance> iterator=set.iterator();iterator.hasNext();){
            ObjectInstance oi=iterator.next();
            newList.add(oi.getObjectName());
        }
        globalRequestProcessors=newList;
    }

    /**
     * Fetches the MBean server from the Tomcat modeler registry on first use and keeps it for
     * later calls.
     */
    private MBeanServer getMBeanServer(){
        if(_mBeanServer==null){
            _mBeanServer=Registry.getRegistry(null,null).getMBeanServer();
        }
        return _mBeanServer;
    }
    
    /**
     * Registration notifications add the MBean name and unregistration notifications remove it,
     * chosen by the "type" key property. Names without that key, other types, other notification
     * types and notifications not from the MBean server are ignored.
     */
    @Override
    public void handleNotification(Notification notification, Object handback) {
          if(notification instanceof MBeanServerNotification){
            ObjectName objectName=((MBeanServerNotification)notification).getMBeanName();
            if (notification.getType().equals("JMX.mbean.registered")){
                String type=objectName.getKeyProperty("type");
                if (type!=null){
                    if (type.equals("ThreadPool")){
                        threadPools.addElement(objectName);
                    }else
                    if (type.equals("GlobalRequestProcessor")){
                        globalRequestProcessors.addElement(objectName);
                    }                    
                }

            } else if (notification.getType().equals("JMX.mbean.unregistered")){
                String type=objectName.getKeyProperty("type");
                if (type!=null){
                    if (type.equals("ThreadPool")){
                        threadPools.removeElement(objectName);
                    }else 
                    if (type.equals("GlobalRequestProcessor")){
                        globalRequestProcessors.removeElement(objectName);
                    }
                }
            }
          }
    }

}
