package com.taltalix.suite.apps.datasource;

import com.taltalix.service.RestRegistry;
import com.taltalix.service.ServiceType;
import com.taltalix.suite.behavior.BehaviorKeyConstantBuilder;
import com.taltalix.suite.category.CategoryConstant;

/**
 * Collects behavior key constants dedicated to rest services management
 */
final class RestKeyConstants {

    private RestKeyConstants() {
        // Throwing stops instantiation even through reflection.
        throw new AssertionError();
    }

    /**
     * @param serviceType the rest service type
     * @return a behavior key for enabling/disabling a REST service
     * @throws IllegalArgumentException if the service type is not a rest service
     */
    public static BehaviorKeyConstant define( ServiceType serviceType ) {

        if ( !RestRegistry.getRestServiceTypes().contains( serviceType ) ) {
            throw new IllegalArgumentException( "not a rest service:" + serviceType );
        }

        // For HOLD this gives the code "hold_enabled" and the description "is 'hold' rest service
        // enabled?". The key defaults to false.
        final String name = serviceType.name().toLowerCase();
        final String code = name + "_enabled";
        final String desc = String.format( "is '%s' rest service enabled?", name );

        // The cast assumes finish() returns this package's BehaviorKeyConstant.
        return BehaviorKeyConstantBuilder.newDatasource()
            .code( code )
            .category( CategoryConstant.REST )
            .description( desc )
            .bool( false )
            .finish();
    }

}
