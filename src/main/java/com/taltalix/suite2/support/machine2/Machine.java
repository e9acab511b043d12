/*
 * Holds one machine's registration data (suite code, name, roles, host, port, security flag,
 * context, URI, timestamps), its run-time status and selection flags, and a list of key/value
 * properties. The constructors feed either the nine-argument setValues, which derives the message
 * URI from host, port and context, or the six-argument one, which takes a URI as given. Both
 * setValues paths also reset status to empty and status type to NONE. isValid relies on that URI,
 * and isLocalHost resolves the host to decide whether the machine is this one.
 */
package com.taltalix.suite2.support.machine2;

import com.taltalix.suite.apps.datasource.BehaviorKeyConstant;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * This simple bean represents an III machine
 * and shared logic between the client and the server. 
 */
public class Machine implements Serializable {

    /**
     * One formatter is shared by every instance, and SimpleDateFormat is not thread-safe, so
     * setLastRegistered(Date) locks on it while formatting.
     */
    private static DateFormat df = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
       
    /**
     * Set only by the constructors and setSuiteCode; setValues leaves it unchanged.
     */
    private String suiteCode;
    private String desc;
    private String name;
    private String roles;
    private String subscribeSysopt;
    private String host;
    private String port;
    private String secure;
    private String context;
    private String uri;
    private String lastRegistered;
    
    /**
     * Status text and type are reset together by the six-argument setValues, which every
     * constructor and the nine-argument setValues pass through.
     */
    private String status;
    private StatusType statusType;
    
    // this is used for a boolean flag specifying whether the machine is selected (e.g. on the UI)
    private boolean selected; 
    private boolean verified;
    private List<MachineProperty> properties = new ArrayList<MachineProperty>();
    
    /**
     * Missing keys in the map give null fields. With an empty map, name and uri stay null and
     * isValid returns false.
     */
    public Machine(String suiteCode, Map<String, String> config) {
        this(config.get(BehaviorKeyConstant.NODE_DESC.getCode()), suiteCode, 
                config.get(BehaviorKeyConstant.NODE_NAME.getCode()), 
                config.get(BehaviorKeyConstant.NODE_ROLES.getCode()), 
                config.get(BehaviorKeyConstant.SUBSCRIBE_SYSOPT.getCode()), 
                config.get(BehaviorKeyConstant.SECURE.getCode()), 
                config.get(BehaviorKeyConstant.HOST.getCode()), 
                config.get(BehaviorKeyConstant.PORT.getCode()), 
                config.get(BehaviorKeyConstant.CONTEXT.getCode()), 
                config.get(BehaviorKeyConstant.LAST_REGISTERED.getCode()));
    }
    
    public Machine(String desc, String suiteCode, String name, String roles, String subscribeSysopt, String secure, 
            String host, String port, String context, String lastRegistered) {
        this.suiteCode = suiteCode;
        
        setValues(desc, name, roles, subscribeSysopt, secure, host, port, context, lastRegistered);
    }
    
    /**
     * Port, secure, context and lastRegistered stay null here because the URI is supplied
     * ready-made.
     */
    public Machine(String desc, String suiteCode, String name, String roles, String subscribeSysopt, String host, String uri) {
        this.suiteCode = suiteCode;
        setValues(desc, name, roles, subscribeSysopt, host, uri);
    }
    
    /**
     * Reads the raw desc and name fields, so the getDesc and getName fallbacks are not copied.
     * Only the seven-argument constructor's values are carried over; port, secure, context,
     * lastRegistered, flags, status and properties start fresh.
     */
    public Machine(Machine machine) {
        this(machine.desc, machine.getSuiteCode(), machine.name, machine.getRoles(),  machine.getSubscribeSysopt(), 
                machine.getHost(), machine.getUri());
    }
    
    public void setValues(String desc, String name, String roles, String subscribeSysopt, String secure, 
            String host, String port, String context, String lastRegistered) {
        setValues(desc, name, roles, subscribeSysopt, host, null);
        
        this.port = port;
        this.secure = secure;
        this.context = context;        
        
        if (host != null && !host.equals("")) {
            if (port != null && !port.equals("")) {
                if (context != null && !context.equals("")) {
                    StringBuilder newUri = new StringBuilder();
                    newUri.append("http");

                    // Only the exact lowercase string true selects https. True, TRUE or null fall
                    // back to http.
                    if (Boolean.TRUE.toString().equals(secure)) {
                        newUri.append("s");
                    }

                    newUri.append("://" + host + ":" + port);

                    // The checks above guarantee context is non-empty, so charAt is in range. A
                    // context of /app/ gets no extra slashes.
                    if (context.charAt(0) != '/') {
                        newUri.append("/");
                    }

                    newUri.append(context);

                    if (context.charAt(context.length() - 1) != '/') {
                        newUri.append("/");
                    }

                    newUri.append("message/");

                    uri = newUri.toString();
                }
            }
        }
        
        this.lastRegistered = lastRegistered;
    }
    
    /**
     * Also clears the status text to empty and the type to NONE, so re-applying values discards
     * any earlier status.
     */
    public void setValues(String desc, String name, String roles, String subscribeSysopt, String host, String uri) {
        this.desc = desc;
        this.name = name;
        this.roles = roles;
        this.subscribeSysopt = subscribeSysopt;
        this.host = host;
        this.uri = uri;
        
        this.status = "";
        this.statusType = StatusType.NONE;
    }
    
    /**
     * A machine built through the nine-argument path with a blank host, port or context has no uri
     * and so is invalid even with a name.
     */
    public boolean isValid() {
        return (name != null && !name.equals("") && uri != null);
    }
    
    public boolean isVerified() {
        return this.verified;
    }
    
    public void setVerified(boolean flag) {
        verified = flag;
    }
    
    public String getContext() {
        return context;
    }
    
    public void setContext(String context) {
        this.context = context;
    }    
    
    public String getLastRegistered() {
        return lastRegistered;
    }
    
    public void setLastRegistered(String lastRegistered) {
        this.lastRegistered = lastRegistered;
    }
    
    public void setLastRegistered(Date date) {
        synchronized (df) {
            setLastRegistered(df.format(date));
        }
    }
        
    /**
     * Falls back to the raw name field, so this can still return null when both are unset.
     */
    public String getDesc() {
        if (desc == null || desc.equals("")) {
            return name;
        }
        return desc;
    }
    
    
    public void setDesc(String desc) {
        this.desc = desc;
    }
    
    
    public String getSubscribeSysopt() {
        return subscribeSysopt;
    }
        
    public String getSuiteCode() {
        return suiteCode;
    }
    
    public void setSuiteCode(String suiteCode) {
        this.suiteCode = suiteCode;
    }
    
    
    /**
     * Never returns null. Callers comparing names, such as a lookup by name, see this placeholder
     * for unnamed machines.
     */
    public String getName() {
        if (name == null || name.equals("")) {
            return "<not set>";
        }
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getRoles() {
        return roles;
    }
    
    /**
     * Splits on commas without trimming, so a roles string of app, ds with a space does not match
     * the ds code. Null roles give false.
     */
    public boolean hasRole(MachinesManagerShared.NodeRole checkForRole) {
        boolean hasRole = false;
        if (roles != null) {
            String rolesArray[] = roles.split(",");
            for (String role : rolesArray) {
                if (role.equals(checkForRole.getCode())) {
                    hasRole = true;
                    break;
                }
            }
        }
        
        return hasRole;
    }
    
    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }
    
    public void setPort(String port) {
        this.port = port;
    }

    public String getSecure() {
        return secure;
    }
    
    public void setSecure(String secure) {
        this.secure = secure;
    }
    
    public String getUri() {
        return uri;
    }
    
    public String getStatus() {
        return status;
    }
    
    public void setStatus(String status) {
        this.status = status;
    }
    
    public StatusType getStatusType() {
        return this.statusType;
    }
    
    public void setStatusType(StatusType statusType) {
        this.statusType = statusType;
    }
    
    public boolean getSelected() {
        return this.selected;
    }
    
    public void setSelected(boolean flag) {
        this.selected = flag;
    }
    
    /**
     * Linear scan returning the first match. An absent key and a stored null value both return
     * null.
     */
    public String getProperty(String key) {
        for (MachineProperty property: properties) {
            if (property.getKey().equals(key)) {
                return property.getValue();
            }
        }
        return null;
    }
    
    /**
     * Updates the first entry with this key in place, otherwise appends. Duplicates can only arise
     * through the list returned by getProperties, which is the live list.
     */
    public void setProperty(String key, String value) {
        for (MachineProperty property: properties) {
            if (property.getKey().equals(key)) {
                property.setValue(value);
                return;
            }
        }
        MachineProperty property = new MachineProperty(key, value);
        properties.add(property);
    }
    
    public List<MachineProperty> getProperties() {
        return properties;
    }
    
    
    
    /**
     * The tape name is kept as an ordinary property under this key, so it also appears in
     * getProperties.
     */
    public static final String PROPERTY_TAPE_NAME = "Tape Name";
    
    
    public void setTapeName(String name) {
        this.setProperty(PROPERTY_TAPE_NAME, name);
    }
    
    public String getTapeName() {
        return this.getProperty(PROPERTY_TAPE_NAME);
    }

    
    
    public enum StatusType {
        NONE, BACKUP, SHUTDOWN
    }
    
    
    /**
     * Does a name lookup on host, which may block. Wildcard, loopback or an address bound to a
     * local interface count as local. Any failure, such as an unresolvable host, yields false.
     */
    public boolean isLocalHost() {
        try {
            InetAddress hostAddress = InetAddress.getByName(host);
            if (hostAddress.isAnyLocalAddress() || hostAddress.isLoopbackAddress()) {
                return true;
            }
            if (NetworkInterface.getByInetAddress(hostAddress) != null) {
                return true;
            }        
        } catch (Exception e) {}
        
        return false;
    }

}
