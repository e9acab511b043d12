package com.taltalix.cluster;

import com.taltalix.cluster.support.ClusterOptions;
import com.taltalix.cluster.support.DevNullMap;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Static facade that hands out maps from a single implementation, chosen once when the class
 * loads.
 */
public abstract class ClusterService {

    private static ClusterService INSTANCE;

    static {
        // The option is read only at class initialization, so turning it on later does not change
        // the implementation. Clustered mode hands out DevNullMap instances and otherwise real
        // local maps are used.
        if (ClusterOptions.isOptionOn(ClusterOptions.IS_CLUSTERED)) {
            INSTANCE = new DevNullClusterService();
        } else {
            INSTANCE = new SingleNodeClusterService();
        }
    }

    /**
     * Private, so only the nested implementations can subclass.
     */
    private ClusterService() {
        // enforce singleton
    }

    public static <K, V> Map<K, V> getMap(Class mapName) {
        // The class's fully qualified name serves as the map name.
        return getMap(mapName.getName());
    }

    public static <K, V> Map<K, V> getMap(String mapName) {
        // Both implementations return a new map on every call and ignore mapName, so two callers
        // never share a map.
        return INSTANCE.map(mapName);
    }

    public static <K, V> Map<K, V> getHashMap(Class mapName) {
        return getHashMap(mapName.getName());
    }

    public static <K, V> Map<K, V> getHashMap(String mapName) {
        return INSTANCE.hashMap(mapName);
    }

    protected abstract <K, V> Map<K, V> map(String mapName);

    protected abstract <K, V> Map<K, V> hashMap(String mapName);

    /**
     * ClusterService used when the clustered option is on.  Every map it hands out is a DevNullMap.
     */
    private static class DevNullClusterService extends ClusterService {

        // Don't permit outside instantiation.  Enables singleton access and enforces encapsulation.
        private DevNullClusterService() {
            super();
        }

        @Override
        protected <K, V> Map<K, V> map(String mapName) {
            return new DevNullMap<>();
        }

        @Override
        protected <K, V> Map<K, V> hashMap(String mapName) {
            return new DevNullMap<>();
        }
    }

    /**
     * An implementation of a ClusterService that should be used for a single node.  This is the default mode of
     * operation when the clustered option is not on.  It operates intra-VM only.
     */
    private static class SingleNodeClusterService extends ClusterService {

        // Don't permit outside instantiation.  Enables singleton access and enforces encapsulation.
        private SingleNodeClusterService() {
            super();
        }

        // Thread-safe map for intra-VM use.
        @Override
        protected <K, V> Map<K, V> map(String mapName) {
            return new ConcurrentHashMap<>();
        }

        // Plain hash map; not thread-safe.
        @Override
        protected <K, V> Map<K, V> hashMap(String mapName) {
            return new HashMap<>();
        }
    }
}
