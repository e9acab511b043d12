/*
 * Describes the running container: its application info string, darcconfig file path, junction id,
 * jcontainer id, service container id and the ids of sibling jcontainers in the same junction. The
 * state goes to and from java.util.Properties, with null fields written as "" and siblings joined
 * by ";". Holder keeps one process-wide current instance, which starts as a placeholder with
 * appInfo "unknown". register first fills the sibling list from the darcconfig and only then
 * publishes the instance.
 */
package com.taltalix.dataservice.ego;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.taltalix.darcconfig.DarcConfig;
import com.taltalix.darcconfig.JContainerRef;
import com.taltalix.darcconfig.Junction;
import com.taltalix.darcconv.DarcConfigFactory;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.log4j.Logger;

public class ContainerInfo {
	private static final Logger logger = Logger.getLogger(ContainerInfo.class);

	private String darcconfigFilename; // may be null
	private String junctionId; // may be null
	private String jcontainerId;
    private String serviceContainerId;
	private String applicationInfo;
	/**
	 * Mutable only inside this class, through initSiblingInfo and fromProperties.
	 * getSiblingJContainers hands out a read-only view.
	 */
	private List<String> siblingJContainers = Lists.newArrayList();

    public ContainerInfo(String appInfo) {
        this.applicationInfo = appInfo;
    }

    
    public String getDarcconfigFilename() {
		return darcconfigFilename;
	}


	public String getJunctionId() {
		return junctionId;
	}


	public String getJcontainerId() {
		return jcontainerId;
	}


	public String getApplicationInfo() {
		return applicationInfo;
	}


	public List<String> getSiblingJContainers() {
		return Collections.unmodifiableList(siblingJContainers);
	}


	public void setDarcconfigFilename(String darcconfigFilename) {
		this.darcconfigFilename = darcconfigFilename;
	}


	public void setJunctionId(String junctionId) {
		this.junctionId = junctionId;
	}


	public void setJcontainerId(String jcontainerId) {
		this.jcontainerId = jcontainerId;
	}

	public String getServiceContainerId() {
        return serviceContainerId;
    }

    public void setServiceContainerId(String serviceContainerId) {
        this.serviceContainerId = serviceContainerId;
    }

    public boolean isDataserviceWs() {
        return "dataservice-ws".equals(applicationInfo);
    }

    public boolean isSierraWs() {
        return "sierra-ws".equals(applicationInfo);
    }

    public boolean isSummitWs() {
        return "summit-ws".equals(applicationInfo);
    }

    // reads the darcconfig only while no siblings are known yet
    private void initSiblingInfo() {
        // A non-empty sibling list counts as already loaded, for example by fromProperties, so the
        // file is not read again.
        if (junctionId == null || junctionId.isEmpty() || darcconfigFilename == null || !siblingJContainers.isEmpty()) {
            return;
        }
        // sibling info is only looked up for sierra and dataservice
        if (!isSierraWs() && !isDataserviceWs()) {
            return;
        }

        try {
            File file = new File(darcconfigFilename);
            // A darcconfig path that does not exist leaves the list empty, with nothing logged.
            if (file.exists()) {
                DarcConfig darcconfig = DarcConfigFactory.newInstance(file, false);
                Junction junction = darcconfig.findJunctionById(junctionId, false);
                List<JContainerRef> refs = junction.findJContainerRefs();
                // Ids are appended one by one, so an exception partway through keeps the ids
                // already added.
                for (JContainerRef ref : refs) {
                    siblingJContainers.add(ref.getId());
                }
            }
        }
        catch (Exception e) {
            logger.warn("unable to find sibling tomcats", e);
        }
        catch (NoClassDefFoundError e) {
            logger.warn("unable to find sibling tomcats", e);
        }
    }
    
    public Properties toProperties() {
    	Properties props = new Properties();
    	// applicationInfo must be non-null here, because Properties rejects null values. The other
    	// fields are mapped to "".
    	props.setProperty("appInfo", applicationInfo);
    	props.setProperty("darcconfig", darcconfigFilename == null ? "" : darcconfigFilename);
    	props.setProperty("jcontainerId", jcontainerId == null ? "" : jcontainerId);
    	props.setProperty("junctionId", junctionId == null ? "" : junctionId);
        props.setProperty("serviceContainerId", serviceContainerId == null ? "" : serviceContainerId);

        // For example, ["a","b"] becomes "a;b" and an empty list becomes "". A round trip through
        // fromProperties therefore also turns null fields into "".
        String siblings = Joiner.on(";").join(siblingJContainers);
        props.setProperty("siblings", siblings);

    	return props;
    }

	
	public static ContainerInfo fromProperties(Properties props) {
		String appInfo = props.getProperty("appInfo");
		String darcconfig = props.getProperty("darcconfig");
		String jcontainer = props.getProperty("jcontainerId");
		String junctionId = props.getProperty("junctionId");
        String serviceContainerId = props.getProperty("serviceContainerId");
		// Splitting "" would yield one empty string, so "" is read back as no siblings.
		String siblingValue = props.getProperty("siblings", "");
		List<String> siblings = siblingValue.isEmpty() ? Lists.<String>newArrayList()
				: Lists.newArrayList(Splitter.on(";").split(siblingValue));

		ContainerInfo containerInfo = new ContainerInfo(appInfo) ;
		containerInfo.setDarcconfigFilename(darcconfig);
		containerInfo.setJcontainerId(jcontainer);
		containerInfo.setJunctionId(junctionId);
        containerInfo.setServiceContainerId(serviceContainerId);
        // Written straight to the field. A non-empty list then makes a later register skip the
        // darcconfig lookup.
        containerInfo.siblingJContainers.addAll(siblings);

		return containerInfo;
	}
	
    public static class Holder {
        /**
         * The placeholder means get never returns null, even before any register call.
         */
        private static final AtomicReference<ContainerInfo> ref = new AtomicReference<ContainerInfo>(new ContainerInfo("unknown"));
        
        public static ContainerInfo get() { return ref.get(); } 
        public static void register(ContainerInfo info) {
            // Siblings are resolved before the reference is swapped, so an instance returned by
            // get has already had its lookup attempted.
            info.initSiblingInfo();
            ref.set(info);
        }
    }
}
