/*
 * Bundles the junction, the container configuration and the container's monitored state so that
 * each context checker receives one argument. The fields are set only in the constructor and no
 * setters exist.
 */
package com.taltalix.junction.tomcat;

import com.taltalix.iiimanager.monitor.JContainerState;
import com.taltalix.junction.config.JContainerFacade;
import com.taltalix.junction.config.JunctionFacade;

public class ContainerCheckParam {
	private JunctionFacade junction;
	private JContainerFacade jcontainer;
	private JContainerState jcontainerState;

	/**
	 * Values are stored as given, with no null checks; checkers dereference the container and its
	 * state directly.
	 */
	public ContainerCheckParam(JunctionFacade junction,
			JContainerFacade jcontainer, JContainerState jcontainerState) {
		this.junction = junction;
		this.jcontainer = jcontainer;
		this.jcontainerState = jcontainerState;
	}

	public JunctionFacade getJunction() {
		return junction;
	}

	public JContainerFacade getJcontainer() {
		return jcontainer;
	}

	public JContainerState getJcontainerState() {
		return jcontainerState;
	}

}
