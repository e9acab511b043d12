/*
 * Finds the jcontainers that no junction lists and reads each one's state straight from the
 * container through JContainerStateClient, optionally running the context checks on it. Each call
 * fills a fresh JunctionStatus, which includes null states for containers that could not be read.
 * Read failures are logged and collected in a list that lives as long as the reader, so
 * getExceptions reports the failures from every call so far. setServiceContextChecker must be
 * called before any refresh with check set to true.
 */
package com.taltalix.junction.status;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.taltalix.darcconfig.DarcConfig;
import com.taltalix.darcconfig.JContainer;
import com.taltalix.iiimanager.monitor.JContainerState;
import com.taltalix.iiimanager.monitor.JContainerStateClient;
import com.taltalix.junction.ConsoleLogger;
import com.taltalix.junction.config.ConfigLoader;
import com.taltalix.junction.config.DarcConfigFacade;
import com.taltalix.junction.config.JContainerFacade;
import com.taltalix.junction.config.JunctionFacade;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Finds singleton jcontainers (jcontainers that belong to no junction) and reads their
 * status
 */
public class SingletonReader {

    private final ConsoleLogger console = ConsoleLogger.get();
    private final ConfigLoader configLoader;
    private final DarcConfigFacade darcconfig;
    private List<Exception> exceptions = Lists.newArrayList();
    private final JContainerStateClient client = new JContainerStateClient("junction");
    private ServiceContextChecker contextChecker;    
    /**
     * Orders singletons by id; the TreeSet built with it also treats two facades with equal ids as
     * one.
     */
    private final Comparator<JContainerFacade> comp = new Comparator<JContainerFacade>() {
        @Override
        public int compare(JContainerFacade o1, JContainerFacade o2) {
           return o1.getId().compareTo(o2.getId());
        }
    };
    
    public SingletonReader(ConfigLoader configLoader) {
        this.configLoader = configLoader;
        this.darcconfig = this.configLoader.getDarcConfigFacade();
    }
    
    public void setServiceContextChecker(ServiceContextChecker c) {
        this.contextChecker = c;
    }
    
    /**
     * Each container is recorded first with its raw state, or null when reading failed, and
     * recorded again after the checker has attached results; unreadable containers are never
     * checked.
     */
    public JunctionStatus refreshSingletonTomcats(boolean check) {
        JunctionStatus status = new JunctionStatus();
        Collection<JContainerFacade> singletons = findSingletonTomcats();
        if (singletons.isEmpty()) {
            console.info("found 0 singleton jcontainers");
            return status;
        }
            
        int size = singletons.size();
        console.info(String.format("reading %d singleton jcontainer%s", size, plural(size)));
        
        for(JContainerFacade jcontainer: singletons) {
            JContainerState state = readTomcatDirectly(jcontainer);
            status.setSingletonState(jcontainer, state);
            if (state != null && check) {
                contextChecker.checkSingleton(jcontainer, state);
                status.setSingletonState(jcontainer, state);
            }            
        }
        return status;
    }
    
    public JunctionStatus refreshSingleton(String singletonId, boolean check) {
        JunctionStatus status = new JunctionStatus();
        // Unlike the bulk refresh, this does not confirm that the id belongs to no junction; the
        // facade is looked up and read directly.
        JContainerFacade jcontainer = configLoader.getDarcConfigFacade().getJContainerFacade(singletonId, false);
        JContainerState state = readTomcatDirectly(jcontainer);
        status.setSingletonState(jcontainer, state);
        if (state != null && check) {
            contextChecker.checkSingleton(jcontainer, state);
            status.setSingletonState(jcontainer, state);
        }
        return status;
    }

    private String plural(int n) {
        // Only reached with a size of at least one, since an empty set returns earlier; one gives
        // no suffix.
        return n > 1 ? "s" : "";
    }
    
    public List<Exception> getExceptions() {
        // A read-only view over the live list, so failures added later show up in it too.
        return Collections.unmodifiableList(exceptions);
    }
    
    public JContainerState readTomcatDirectly(JContainerFacade jcontainer) {

        DarcConfig darc = configLoader.getDarcConfig();
        JContainer j = jcontainer.getJContainer();
        try {
            // Any exception is logged, kept for getExceptions and turned into a null return, so
            // callers must handle a null state.
            return client.readContainerState(darc, j);
        } catch (Exception e) {
            String msg = String.format("cannot read status for jcontainer '%s'", jcontainer.getId());
            console.error(msg, e);
            exceptions.add(e);
            System.out.flush();            
        }
        return null;
    }        

    public Collection<JContainerFacade> findSingletonTomcats() {
        
        List<JunctionFacade> junctions = darcconfig.getJunctionFacades();
        // Ids of every jcontainer listed by any junction; membership is by id only.
        Set<String> junctionedJContainers = Sets.newHashSet();                
        
        for(JunctionFacade junction: junctions) {
            for(JContainerFacade jcontainer: junction.getJContainerFacades()) {
                junctionedJContainers.add(jcontainer.getId());
            }
        }
        
        Collection<JContainerFacade> singletonJContainers = new TreeSet<JContainerFacade>(comp);
        for(JContainer jcontainer: darcconfig.getDarcConfig().findJContainers()) {
            String id = jcontainer.getId();
            // Config jcontainers whose id is absent from that set are the singletons.
            if (!junctionedJContainers.contains(id)) {
                singletonJContainers.add(darcconfig.getJContainerFacade(id, false));
            }
        }
        
        return singletonJContainers;
    }
}
