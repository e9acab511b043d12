/*
 * Builds a table from permission names to code strings. Two static maps keyed by the same codes
 * give each code a name and a behavior key. The behavior keys are then checked for being
 * configurable, and each name gets its own code or a not-configurable value. A few names are added
 * with fixed codes, and getPermissions hands out a copy of the result.
 */
package com.taltalix;

import com.taltalix.suite.apps.datasource.BehaviorKeyConstant;
import com.taltalix.suite2.BehaviorKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class OptionalPermission {
	
	
	private static OptionalPermission m_instance;
	/**
	 * All three maps are static and shared by every instance, yet they are filled by the
	 * constructor, not by a static initializer.
	 */
	private static final Map<String, String> m_permissionConstant = new HashMap<String, String>();
	private static final Map<String, BehaviorKeyConstant> m_permissionBehaviorkeyConstant = new HashMap<String, BehaviorKeyConstant>();
	private static final Map<String, String> m_permission  = new HashMap<String, String>();

	public OptionalPermission() {
        // Both lookup maps must be filled before buildPermission, which reads both of them.
        // Because the maps are static, each new instance puts the same entries again over the old
        // ones.
        buildPermissionConstant();
        buildPermissionBehaviorkeyConstant();
        buildPermission();

	}    
	
    public static OptionalPermission getInstance() {        
        if( m_instance == null ) {
            m_instance = new OptionalPermission();
        }
        return m_instance;
    }
    
    private void buildPermissionConstant(){

        m_permissionConstant.put("1054", "checkout");
        m_permissionConstant.put("1055", "checkin");
        m_permissionConstant.put("1056", "irreturnunwanted");
        m_permissionConstant.put("1057", "renew");
        m_permissionConstant.put("1058", "clear_holdshelf");
        m_permissionConstant.put("1059", "view_holds");
        m_permissionConstant.put("1060", "homebound_report");
        m_permissionConstant.put("119", "illcheckout");
        m_permissionConstant.put("1062", "patroninhouseuse");
        m_permissionConstant.put("0", "familyrecord");
    }
    
    
    private void buildPermissionBehaviorkeyConstant(){
   
    	m_permissionBehaviorkeyConstant.put("1054" , BehaviorKeyConstant.PERMISSION_CIRCDESK);
    	m_permissionBehaviorkeyConstant.put("1055" , BehaviorKeyConstant.PERMISSION_CHECKINNOPAT);
    	m_permissionBehaviorkeyConstant.put("1056" , BehaviorKeyConstant.PERMISSION_IRRETURNUNWANTED);
    	m_permissionBehaviorkeyConstant.put("1057" , BehaviorKeyConstant.PERMISSION_RENEW);
    	m_permissionBehaviorkeyConstant.put("1058" , BehaviorKeyConstant.PERMISSION_CLEARHOLDSHELF);
    	m_permissionBehaviorkeyConstant.put("1059" , BehaviorKeyConstant.PERMISSION_VIEWHOLDS);
    	m_permissionBehaviorkeyConstant.put("1060" , BehaviorKeyConstant.PERMISSION_HOMEBOUNDRPT);
    	m_permissionBehaviorkeyConstant.put("119"  , BehaviorKeyConstant.PERMISSION_IRCHECKOUTTOREMOTE);
    	m_permissionBehaviorkeyConstant.put("1062" , BehaviorKeyConstant.PERMISSION_PHOTOCOPIES);
    	m_permissionBehaviorkeyConstant.put("0"    , BehaviorKeyConstant.CONFIG_LINKEDPATRONS);
    	
    }

    
    private void buildPermission(){

    	List<BehaviorKeyConstant> keys = new ArrayList<BehaviorKeyConstant>(m_permissionBehaviorkeyConstant.values());
    	// All behavior keys are checked in a single call, and the loop below looks up each
    	// constant in the returned map.
    	Map<BehaviorKey, Boolean> configMap = user.areConfigurable(keys);
    	
    	for(Map.Entry<String,BehaviorKeyConstant> entry : m_permissionBehaviorkeyConstant.entrySet()){
        	String perm = m_permissionConstant.get(entry.getKey());
        	// For example, code 1055 is named checkin. If its behavior key is configurable the
        	// entry is checkin to 1055; otherwise it is checkin to 0.
        	if(configMap.get(entry.getValue()).booleanValue()){
                m_permission.put(perm, entry.getKey());
        	}
        	else if(perm.equals("familyrecord")){
                m_permission.put(perm, "-1");
        	}
        	else
                m_permission.put(perm, "0");    		
    	}
        // These names are not in the code maps, so they get fixed values without any configurable
        // check.
        m_permission.put("checkinpp", "0");
        m_permission.put("holdstitle", "0");
        m_permission.put("course_reserves", "0");
        m_permission.put("holds", "0");
        m_permission.put("visitingcheckout", "118");
        m_permission.put("merge_patrons", "36");
    }
    
    
    
    /**
     * The caller gets a new Hashtable copied from the shared map, so changing it leaves the map
     * untouched.
     */
    public Hashtable getPermissions(){
    	return new Hashtable<String, String>(m_permission);
    }

}
