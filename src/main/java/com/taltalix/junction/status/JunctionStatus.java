/*
 * Holds jcontainer states keyed first by junction and then by jcontainer, with singleton tomcats
 * kept under a null junction key. Both levels are LinkedHashMaps, so junctions and containers come
 * back in insertion order. Lookups never return null: a missing state is replaced by a new
 * in-error placeholder, which is stored so that later reads see the same object and a singleton
 * placeholder joins getSingletons.
 */
package com.taltalix.junction.status;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.taltalix.iiimanager.monitor.JContainerState;
import com.taltalix.junction.config.JContainerFacade;
import com.taltalix.junction.config.JunctionFacade;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashMap;

public class JunctionStatus implements Serializable {

	/**
	 * Named null key; LinkedHashMap accepts a single null key, and that entry holds the singleton
	 * containers.
	 */
	private static final JunctionFacade NULL_JUNCTION = null;
	
	private static class JContainerMap extends LinkedHashMap<JContainerFacade, JContainerState> {
	}
	
	private static class JunctionMap extends LinkedHashMap<JunctionFacade, JContainerMap> {
	};


	private final JunctionMap junctionMap = new JunctionMap();
	
	
	public JunctionStatus() {}
	

	public JContainerState getState(JunctionFacade junction, JContainerFacade jcontainer) {
		
		return this.doGetState(junction, jcontainer);
	}
	
	
	private JContainerState doGetState(JunctionFacade junction, JContainerFacade jcontainer) {
		
		JContainerMap jcMap = junctionMap.get(junction);
		JContainerState state = jcMap == null ? null : jcMap.get(jcontainer);

		if (state == null) {
			state = new JContainerState();
			state.setId(jcontainer.getId());
			state.setInError(true);

			if (junction == null) {
				this.setSingletonState(jcontainer, state);
			} else {
				this.setState(junction, jcontainer, state);
			}
		}

		return state;
	}
	
	
	public void setState(JunctionFacade ju, JContainerFacade jcontainer, JContainerState state) {
		
		// Rejects a null junction, so singletons enter only through setSingletonState or
		// getSingletonState.
		Preconditions.checkNotNull(ju);
		
		JContainerMap jcMap = junctionMap.get(ju);
		if (jcMap == null) {
			junctionMap.put(ju, jcMap = new JContainerMap());
		}
		jcMap.put(jcontainer, state);
	}
	

	public Collection<JContainerFacade> getSingletons() {
		
		JContainerMap jcMap = junctionMap.get(NULL_JUNCTION);
		// Returns a fresh list copy, so callers can change it without touching the map.
		if (jcMap == null) return Lists.newArrayList();
		return Lists.newArrayList(jcMap.keySet());
	}
	
	
	public JContainerState getSingletonState(JContainerFacade jcontainer) {
		
		return this.doGetState(NULL_JUNCTION, jcontainer);
	}
	
	
	public void setSingletonState (JContainerFacade jcontainer, JContainerState state) {
		
		JContainerMap jcMap = junctionMap.get(NULL_JUNCTION);
		if (jcMap == null) {
			junctionMap.put(null, jcMap = new JContainerMap());
		}
		jcMap.put(jcontainer, state);
	}
	
	
	public void copyFrom (JunctionStatus src) {
		
		// Merges rather than replaces: source entries overwrite matching containers, other
		// destination entries stay, and each source junction gets a destination map even if its
		// source map is null.
		for (JunctionFacade ju : src.junctionMap.keySet()) {

			JContainerMap srcJContainer = src.junctionMap.get(ju);
			JContainerMap destJContainer = this.junctionMap.get(ju);
			if (destJContainer == null) {
				junctionMap.put(ju, destJContainer = new JContainerMap());
			}
			if (srcJContainer != null) {
				destJContainer.putAll(srcJContainer);
			}
		}
	}
}
