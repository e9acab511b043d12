package com.taltalix.suite.apps.datasource;

import com.taltalix.service.ServiceType;
import com.taltalix.suite.application.ApplicationConstant;
import com.taltalix.suite.behavior.BehaviorKeySupplier;
import com.taltalix.suite2.BehaviorKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Provides behavior keys for datasource application.
 */
public class RestBehaviorKeySupplier implements BehaviorKeySupplier {

    /**
     * service types that are controlled by behaviors
     */
    private List<ServiceType> behaviorDrivens = Arrays.asList( ServiceType.HOLD );

    public RestBehaviorKeySupplier() {

    }

    /**
     * Provides a set of BehaviorKeyConstants
     *
     * @param app - application constant
     * @return List of BehaviorKeyConstants
     */
    @Override
    public List<BehaviorKey> getKeys(ApplicationConstant app) {

        List<BehaviorKey> keyList = new ArrayList<BehaviorKey>();

        // Only DATASOURCE gets keys. Any other application, null included, gets an empty list,
        // never null.
        if(app == ApplicationConstant.DATASOURCE){
            for ( ServiceType service : behaviorDrivens ) {
                // A non-REST type in behaviorDrivens throws IllegalArgumentException here, and the
                // whole list fails.
                BehaviorKey key = getKeyFor( service );
                keyList.add( key );
            }
        }
        return keyList;
    }

    /**
     * looks up the behavior key for the service type.
     *
     * @param serviceType the rest service type
     * @return the behavior key enabling/disabling the service
     * @throws IllegalArgumentException if the service type is not a rest service
     */
    public BehaviorKey getKeyFor( ServiceType serviceType ) {
        // A fresh key is built on every call.
        return RestKeyConstants.define( serviceType );
    }

}
