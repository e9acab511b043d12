package com.taltalix.suite2.support.machine2;

import com.taltalix.suite.application.ApplicationConstant;
import com.taltalix.suite.apps.datasource.BehaviorKeyConstant;
import com.taltalix.suite.category.CategoryConstant;
import com.taltalix.suite2.BehaviorKey;
import com.taltalix.suite2.Suite;
import com.taltalix.suite2.Suite2Manager;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Machine management logic shared between the client and the server. 
 */
public class MachinesManagerShared implements Serializable {
        
    private static Logger logger = Logger.getLogger(MachinesManagerShared.class);

    /**
     * Each code is the exact text matched against comma-separated NODEROLES and machine role
     * strings; toString returns the code.
     */
    public enum NodeRole {
        SDA("sda"), 
        APP("app"), 
        DS("ds"), 
        LUCENE("lucene"), 
        RDBMS("rdbms"), 
        XPROXY("xproxy"),
        BACKUP("backup"),
        DSSLAVE("dsslave"),
        ENCORE("encore"),
        HOSTED("hosted"),
        IIIBOXMASTER("iiiboxmaster"),
        IIIBOXSYNC("iiiboxsync"),
        IIIBOXSYNCER("iiiboxsyncer"),
        IIIBOXUPDATER("iiiboxupdater");
        
        private String code;
        
        private NodeRole(String code) {
            this.code = code;
        }
        
        public String getCode() {
            return code;
        }
        
        public String toString() {
            return code;
        }
    };
       
    /**
     * Not serialized: after deserialization this is null until setSuite2Manager is called, and
     * loading machines throws until then.
     */
    private transient Suite2Manager m_suite2Mgr;    
    /**
     * An empty list means "not loaded"; getMachines fills this same list in place.
     */
    private List<Machine> m_machinesCache = new ArrayList<Machine>();
    
    public MachinesManagerShared() {
        this(null);
    }
    
    public MachinesManagerShared(Suite2Manager suite2Mgr) {
        setSuite2Manager(suite2Mgr);
    }
    
    
    public Suite2Manager getSuite2Manager() {
        return m_suite2Mgr;
    }
    
    public void setSuite2Manager(Suite2Manager mgr) {
        m_suite2Mgr = mgr;
    }


            
    /**
     * Built from environment variables. Context is null, so the uri stays null and the result
     * fails isValid(). The suite code is also null, so saveMachine creates a new suite for it.
     */
    public Machine getLocalMachine() {
        String hostname = getLocalHostName();
        String nodeName = getLocalNodeName();
        String nodeRoles = getLocalNodeRoles();
        // log the environment variable names to help diagnose a missing NODEROLES
        if (nodeRoles == null || nodeRoles.equals("")) {
            logger.info("NODEROLES is not set. Current environment variables: " + System.getenv().keySet().toString());
        }

        final Set<String> nodeRolesSet = getLocalNodeRolesSet();
        boolean subscribeSysopt = getLocalNodeSubscribesSysopt(nodeRolesSet);
        final String port = getLocalNodeDefaultPort(nodeRolesSet);
        
        Machine machine = new Machine(null, null, nodeName, nodeRoles, Boolean.valueOf(subscribeSysopt).toString(), "true", hostname, port, null, null);
        return machine;
    }
    
    /**
     * NODEFQHOST overrides name lookup. The result can be null if the variable is unset and the
     * local host cannot be resolved.
     */
    public String getLocalHostName() {
        String hostname = System.getenv("NODEFQHOST");
        if (hostname == null) {
            try {
                InetAddress addr = InetAddress.getLocalHost();
                hostname = addr.getCanonicalHostName();
            } catch (UnknownHostException e) {}
        }
        return hostname;
    }
    
    public String getLocalNodeName() {
        return System.getenv("NODENAME");
    }
    
    public String getLocalNodeRoles() {
        return System.getenv("NODEROLES");
    }
    
    /**
     * Trims each entry. getLocalNodeRolesSet and hasRole do not trim.
     */
    public boolean localNodeIsSda() {
        final String localNodeRolesString = getLocalNodeRoles();
        if (localNodeRolesString == null) {
            return false;
        }
        final String [] localNodeRoles = localNodeRolesString.split(",");
        for (String localNodeRole: localNodeRoles) {
            if (localNodeRole.trim().equals(NodeRole.SDA.getCode())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Entries are not trimmed: "app, sda" yields "app" and " sda". An unset or empty NODEROLES
     * gives an empty set.
     */
    public Set<String> getLocalNodeRolesSet() {
        final String nodeRoles = getLocalNodeRoles();
        Set<String> nodeRolesSet = new HashSet<String>();
        
        if (nodeRoles != null && !nodeRoles.equals("")) {
            final String [] nodeRolesArr = nodeRoles.split(",");
            for (String nodeRole: nodeRolesArr) {
                nodeRolesSet.add(nodeRole);
            }
        }
        
        return nodeRolesSet;
    }
    
    /**
     * When LOCAL_SYSOPT is set, any value other than "true" in any case means subscribe. For
     * example, "TRUE" gives false and "yes" gives true.
     */
    public boolean getLocalNodeSubscribesSysopt(Set<String> nodeRolesSet) {
        boolean subscribeSysopt = false;
        final String localSysopt = System.getenv("LOCAL_SYSOPT");
        if (localSysopt == null) {
            if (!nodeRolesSet.contains(NodeRole.ENCORE.getCode()) && !nodeRolesSet.contains(NodeRole.SDA.getCode())) {
                // if local_sysopt is not set, then by default if the machine does *not* have the encore or sda role, then the machine
                // is assumed to *not* be a sysopt server, hence it would need a sysopt subscription
                subscribeSysopt = true;
            }
        }
        else {
            subscribeSysopt = !Boolean.valueOf(localSysopt.toLowerCase());
        }
        
        return subscribeSysopt;
    }
    
    public String getLocalNodeDefaultPort(Set<String> nodeRolesSet) {
        String defaultPort = "63100";
        
        if (nodeRolesSet.contains(NodeRole.ENCORE.getCode())) {
            defaultPort = "443";
        }
        
        return defaultPort;
    }
    
    /**
     * Returns the behavior key under which the machine name is stored.
     */
    public BehaviorKey getMachineNameBehaviorKey() {
        return BehaviorKeyConstant.NODE_NAME;
    }
    
    /**
     * This generates a list of machine behavior definitions.
     * @return the machine behavior keys, with the name key first if requested
     */
    public List<BehaviorKey> getMachineBehaviorKeys(boolean includeName) {
        List<BehaviorKey> behaviorKeys = new ArrayList<BehaviorKey>();
        
        if (includeName) {
            behaviorKeys.add(this.getMachineNameBehaviorKey());
        }
        
        behaviorKeys.add(BehaviorKeyConstant.NODE_ROLES);
        behaviorKeys.add(BehaviorKeyConstant.SECURE);
        behaviorKeys.add(BehaviorKeyConstant.HOST);
        behaviorKeys.add(BehaviorKeyConstant.PORT);
        behaviorKeys.add(BehaviorKeyConstant.CONTEXT);
        behaviorKeys.add(BehaviorKeyConstant.NODE_DESC);
        behaviorKeys.add(BehaviorKeyConstant.SUBSCRIBE_SYSOPT);
        behaviorKeys.add(BehaviorKeyConstant.LAST_REGISTERED);
        
        return behaviorKeys;
    }
    
    /**
     * Creates a new suite for a machine and returns an empty machine
     * bound to that suite code.
     */
    public Machine saveNewMachine() {
        // The suite is created before the machine exists. The returned machine has every field
        // null and is not valid until values are set and saved.
        String nextSuiteCode = saveNewSuiteForMachine();
        Machine machine = new Machine(nextSuiteCode, new HashMap<String, String>());
        return machine;
    }
    
    /**
     * Saves the machine information provided, for a machine which was either
     * newly added, or a machine which is being revised with new information contained in
     * the machine parameter. 
     */
    public void saveMachine(Machine machine) {
        // Mutates the caller's machine, so its lastRegistered reflects this save even if a later
        // write fails.
        machine.setLastRegistered(new Date()); 
        
        String suiteCode = machine.getSuiteCode();
        if (suiteCode == null) {
            // machine does not have a suite code yet, this is a new machine so we need to create the suite for it:
            suiteCode = saveNewSuiteForMachine();
        }

        // getDesc and getName substitute fallbacks, so the stored description may be the name, and
        // an unset name is stored as "<not set>".
        Map<BehaviorKey, String> valuesToSave = new HashMap<BehaviorKey, String>();
        valuesToSave.put(this.getMachineNameBehaviorKey(), machine.getName());
        valuesToSave.put(BehaviorKeyConstant.NODE_ROLES, machine.getRoles());
        valuesToSave.put(BehaviorKeyConstant.SECURE, machine.getSecure());
        valuesToSave.put(BehaviorKeyConstant.HOST, machine.getHost());
        valuesToSave.put(BehaviorKeyConstant.PORT, machine.getPort());
        valuesToSave.put(BehaviorKeyConstant.CONTEXT, machine.getContext());
        valuesToSave.put(BehaviorKeyConstant.NODE_DESC, machine.getDesc());
        valuesToSave.put(BehaviorKeyConstant.SUBSCRIBE_SYSOPT, machine.getSubscribeSysopt());
        valuesToSave.put(BehaviorKeyConstant.LAST_REGISTERED, machine.getLastRegistered());

        // HashMap order is unspecified. Each key is written with a separate call, so a failure
        // partway leaves some values updated.
        for (BehaviorKey key: valuesToSave.keySet()) {
            final String value = valuesToSave.get(key);
            logger.info("Setting " + key.getCode() + " to " + value);
            m_suite2Mgr.setBehaviorString(key, suiteCode, value);
        }        
    }
    
    public synchronized void clearMachinesCache() {
        m_machinesCache = new ArrayList<Machine>();
    }

    /**
     * Keeps the caller's list by reference. If it is empty, getMachines will add loaded machines
     * into it.
     */
    public synchronized void cacheMachines(List<Machine> machines) {
        m_machinesCache = machines;
    }
    
    
    /**
     * This generates a list of machine objects from suite configuration.
     * The list of machine objects represents information for all machines.
     * @return the cached list of machines, loaded on first use
     */
    public synchronized List<Machine> getMachines() {
        // An empty cache triggers a load. If no machine suites exist, the load repeats on every
        // call. Callers receive the live cache list.
        List<Machine> machines = m_machinesCache;
        
        if (machines.size() == 0) {
            if (m_suite2Mgr == null) {
                throw new RuntimeException("The suite2Mgr must be set in order to retrieve list of machines");
            }
            
            final String appCode = ApplicationConstant.DATASOURCE.getCode();
            final Collection<? extends Suite> suites = m_suite2Mgr.getSuites(appCode, null, false);
            
            final Collection <? extends BehaviorKey> behaviorKeys = m_suite2Mgr.getBehaviorKeys(appCode, CategoryConstant.BOXVALUES.getCode(), null, true);        
    
            for (Suite suite: suites) {
                // skip over default suite, that's not a machine
                if (suite.getCode().equals("def")) {
                        continue;
                }
                    
                Map<String, String> entries = new HashMap<String, String>();
                for (BehaviorKey key: behaviorKeys) {                
                    final String value = m_suite2Mgr.getBehaviorString(key, suite.getCode());
                    entries.put(key.getCode(), value);
                }
                machines.add(new Machine(suite.getCode(), entries));                 
            }
        }
        
        return machines;
    }
    
    /**
     * Clears machines cache and reloads from suite manager, keeping
     * the selected flag of machines that were selected before.
     */
    private synchronized List<Machine> reloadMachines() {
        // Selection is carried over by suite code only. Reloaded machines start with verified
        // false and an empty status.
        Set<String> selectedMachines = new HashSet<String>();
        
        List<Machine> machines = getMachines();
        for (Machine machine: machines) {
            if (machine.getSelected()) {
                selectedMachines.add(machine.getSuiteCode());
            }
        }
        
        clearMachinesCache();
        machines = getMachines();
        // update the selected flag again after the machines cache is reloaded
        for (Machine machine: machines) {
            if (selectedMachines.contains(machine.getSuiteCode())) {
                machine.setSelected(true);
            }
        }
        
        return machines;
    }
    
    
    public boolean currentMachineHasRole(String roleCode) {
        final String rolesString = System.getenv("NODEROLES");
        return hasRole(rolesString, roleCode);
    }
    
    
    /**
     * Returns true if roles string is set and:
     * - contains role; or
     * - if role is null and roles string is set to anything
     */
    public boolean hasRole(String rolesString, String roleCodeToMatch) {
        // A null roleCodeToMatch matches any non-null roles string, even "", because splitting ""
        // yields one empty entry.
        if (rolesString != null) {
            final String[] roles = rolesString.split(",");
            if (roles != null && roles.length > 0) {
                for (String role : roles) {
                    if (roleCodeToMatch == null || role.equals(roleCodeToMatch)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    public List<Machine> getMachinesWithRole(NodeRole roleToMatch) {
        return getMachinesWithRole(roleToMatch.getCode());
    }
    
    
    public synchronized List<Machine> getMachinesWithRole(String roleToMatch) {
        List<Machine> machines = getMachines();
        List<Machine> found = new ArrayList<Machine>();
        
        for (Machine machine : machines) {
            if (hasRole(machine.getRoles(), roleToMatch)) {
                found.add(machine);
            }
        }
        
        return found;
    }
    
    
    /**
     * On demand query of machine by name
     */
    public synchronized Machine getMachineByName(String name) {
        List<Machine> machines = getMachines();
        for (Machine machine : machines) {
            if (machine.getName().equals(name)) {
                return machine;
            }
        }
        return null;
    }
    
    /**
     * Numbering starts at the current suite count and skips codes already taken. Example: suites
     * "def" and "box_1" give count 2, so the code is "box_2", or "box_3" if "box_2" exists.
     */
    private synchronized String saveNewSuiteForMachine() {
        final String appCode = ApplicationConstant.DATASOURCE.getCode();
        final Collection<? extends Suite> suites = m_suite2Mgr.getSuites(appCode, null, false);
        int nextSuiteCodeNum = suites.size();
        String nextSuiteCode = "box_" + nextSuiteCodeNum;
       
        // start from the suite count and increment until the suite code is not already in use
        while (hasSuite(nextSuiteCode, suites)) {
            nextSuiteCodeNum++;
            nextSuiteCode = "box_" + nextSuiteCodeNum;
        }
        
        m_suite2Mgr.saveSuiteForApp(appCode, nextSuiteCode, "Machine " + nextSuiteCode, "_system");
        
        return nextSuiteCode;
    }

    private boolean hasSuite(String suiteCode, Collection<? extends Suite> suites) {
        for (Suite suite: suites) {
            if (suite.getCode().equals(suiteCode)) {
                return true;
            }
        }
        return false;
    }

    
    /**
     * Returns the selected machines.  Only machines
     * that are verified successfully are returned.
     */
    public synchronized List<Machine> getSelectedMachines() {
        List<Machine> machines = getMachines();
        List<Machine> selected = new ArrayList<Machine>();
        
        for (Machine machine: machines) {
            if (machine.getSelected() && machine.isVerified()) {
                selected.add(machine);
            }
        }
        
        return selected;
    }
    
    public synchronized List<Machine> getNonHostedMachines() {
        List<Machine> machines = getMachines();
        List<Machine> selected = new ArrayList<Machine>();
        
        for (Machine machine: machines) {
            if (!machine.hasRole(NodeRole.HOSTED)) {
                selected.add(machine);
            }
        }
        
        return selected;
    }
    
    /**
     * Whether the machine uses the local port; always false here,
     * subclasses may override.
     */
    public boolean isLocalPort(Machine machine) throws Exception {
        return false;
    }
    
    
    /**
     * Orders the machines so that remote machines come first and local
     * machines last, with the one on the local port at the very end.
     */
    public List<Machine> getOrderedSelectedMachines(Collection<Machine> selectedMachines) {
        List<Machine> doFirst = new ArrayList<Machine>();
        List<Machine> doLast = new ArrayList<Machine>();
        for (Machine machine: selectedMachines) {
            if (machine.isLocalHost()) {
                try {
                    if (isLocalPort(machine)) {
                        doLast.add(machine);
                    }
                    else {
                        doLast.add(0, machine);
                    }
                }
                catch (Exception e) {
                    doLast.add(0, machine);
                }
            }
            else {
                doFirst.add(machine);
            }
        }
        doFirst.addAll(doLast);
        return doFirst;
    }
    
    
    
    
    
    /**
     * Resets exiting machine status information of a particular 
     * type, and sets all machines to "Checking status..." message since the expectation
     * is that calling query status is about to be called after this.
     */
    public synchronized void resetStatusInCache(Machine.StatusType statusType) {
        // Only machines with an empty status or a different status type are reset. Others keep
        // their status and verified flag.
        List<Machine> machines = getMachines();
        for (Machine machine: machines) {
            if (machine.getStatus() == null || machine.getStatus().equals("") || machine.getStatusType() != statusType) {
                machine.setVerified(false);
                if (machine.isValid()) {
                    machine.setStatus("Checking status..."); // initial message before query is executed
                }
                else {
                    machine.setStatus("Machine configuration is invalid");
                }
            }
        }
    }

    
    /**
     * Default hook. Subclasses replace it to perform the actual check and set verified and status.
     */
    protected void _queryMachineStatus(Machine machine, Machine.StatusType statusType) throws Exception {
    	machine.setStatus("No status check functionality available");
    }
    
    
    
    
    /**
     * Reloads the machines and queries the status of each of them.
     * This is a blocking call.
     */
    public synchronized void queryStatus(Machine.StatusType statusType) {
        // The reload replaces the cached Machine objects, so earlier statuses and verified flags
        // are dropped while selections are kept.
        List<Machine> machines = reloadMachines();
        
        for (Machine machine: machines) {
            // The type is set before the query, so a later resetStatusInCache with the same type
            // leaves these results in place.
            machine.setStatusType(statusType);
            
            if (machine.isValid()) {
                try {
                	_queryMachineStatus(machine, statusType);
                }
                catch (Exception e) {
                    machine.setVerified(false);
                    machine.setStatus("Unable to communicate with machine: " + e.getMessage());
                }
            }
            else {
                machine.setStatus("Machine configuration is invalid");
            }
        }
    }
       
}
