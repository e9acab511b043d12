/*
 * Describes one service method by service type, name and display description, plus an owner name
 * that plays no part in equality or marshalling.
 */
package com.taltalix.dataservice.ego;

import com.taltalix.service.message.marshaller.BeanMarshaller;
import com.taltalix.service.message.marshaller.ClassMarshaller;

public class ServiceMethodInfo {

	private String methodName;
	private String methodOwner;
	private String serviceType;
	private String description;

	/**
	 * Leaves the description empty rather than null, so toString returns "".
	 */
	public ServiceMethodInfo(String serviceType, String methodName) {
		this(serviceType, methodName, "");
	}

	public ServiceMethodInfo(String serviceType, String methodName, String description) {
		this.serviceType = serviceType;
		this.methodName = methodName;
		this.description = description;
	}

	public String getServiceType() {
		return serviceType;
	}

	public String getMethodOwner() {
		return methodOwner;
	}

	public void setMethodOwner(String owner) {
		this.methodOwner = owner;
	}

	public String getMethodName() {
		return methodName;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return description;
	}

	/**
	 * Hashes only methodName and serviceType, matching equals, so infos that differ only in
	 * description or owner count as the same key.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((methodName == null) ? 0 : methodName.hashCode());
		result = prime * result + ((serviceType == null) ? 0 : serviceType.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ServiceMethodInfo)) {
			return false;
		}
		ServiceMethodInfo other = (ServiceMethodInfo) obj;
		return serviceType.equals(other.serviceType) && methodName.equals(other.methodName);
	}

	/**
	 * Marshals serviceType, methodName and description by bean property name; methodOwner is not
	 * carried.
	 */
	public static ClassMarshaller<ServiceMethodInfo> newMarshaller() {
		return BeanMarshaller.create(ServiceMethodInfo.class, 
			"serviceType", "methodName", "description");			
	}

}
