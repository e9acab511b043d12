/*
 * Single-operation contract for listing EGO endpoints together with their service methods.
 */
package com.taltalix.webapps.dataservice.manager;

import com.taltalix.dataservice.ego.EndpointInfo;

import java.util.List;

/**
 * EGO manager
 */
public interface EgoManager
{
   public List<EndpointInfo> listMethods();

}
