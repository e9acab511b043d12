/*
 * Identifies a service to look up by a required name, a group, and an optional major version and
 * security requirement. Keys are immutable and compared on all four fields, and are created only
 * through the Builder, which validates the name and normalizes the group when build is called. The
 * builder's copyOf seeds every field from an existing key, so callers can derive a variant that
 * differs in one field, as preferredKeysFor does for the default group.
 */
package com.taltalix.config;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

public class EndpointKey {
    
    private final String serviceName;
    /**
     * Never null or empty in a built key, because build substitutes "default".
     */
    private final String serviceGroup;
    /**
     * Absent when no version was given to the builder; an absent version matches any major version
     * during lookup.
     */
    private final Optional<Integer> majorVersion;
    private final Optional<Boolean> secure;
    
    private EndpointKey(String serviceName, String serviceGroup, Optional<Integer> majorVersion, Optional<Boolean> secure) {
        this.serviceName = serviceName;
        this.serviceGroup = serviceGroup;
        this.majorVersion = majorVersion;
        this.secure = secure;
    }
    
    public String serviceName() {
        return serviceName;
    }

    public String serviceGroup() {
        return serviceGroup;
    }

    public Optional<Integer> majorVersion() {
        return majorVersion;
    }

    /** True/false if the service requires/does not require security; absent if irrelevant. */
    public Optional<Boolean> requiresSecurity() {
        return secure;
    }
    
    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, keeping the two consistent.
        return Objects.hashCode(serviceName, serviceGroup, majorVersion, secure);
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof EndpointKey) {
            EndpointKey that = (EndpointKey) obj;
            return Objects.equal(this.serviceName, that.serviceName)
                && Objects.equal(this.serviceGroup, that.serviceGroup)
                && Objects.equal(this.majorVersion, that.majorVersion)
                && Objects.equal(this.secure, that.secure);
        } else {
            return false;
        }
    }
    
    @Override
    public String toString() {
        return Objects.toStringHelper(getClass())
            .add("serviceName", serviceName)
            .add("serviceGroup", serviceGroup)
            .add("majorVersion", majorVersion)
            .add("requires security? ", secure)
            .toString();
    }
    
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Builder fields stay nullable and unchecked until build, so setters may be called in any
         * order or repeatedly; the last value wins.
         */
        private String serviceName;
        private String serviceGroup;
        private Integer majorVersion;
        private Boolean secure;
        
        /**
         * orNull turns absent options back into null, and build turns null into absent again, so
         * copyOf(k).build() equals k.
         */
        public Builder copyOf(EndpointKey key) {
            return forServiceNamed(key.serviceName())
                .belongingToGroup(key.serviceGroup())
                .withMajorVersion(key.majorVersion().orNull())
                .requiringSecurity(key.requiresSecurity().orNull());
        }

        public Builder forServiceNamed(String s) {
            this.serviceName = s;
            return this;
        }
        
        public Builder belongingToGroup(String s) {
            this.serviceGroup = s;
            return this;
        }
        
        public Builder withMajorVersion(Integer n) {
            this.majorVersion = n;
            return this;
        }
        
        public Builder requiringSecurity(Boolean b) {
            this.secure = b;
            return this;
        }
        
        /**
         * Throws IllegalStateException when the name is null or empty. A null or empty group
         * becomes "default", so a key built with group "" equals one built with no group. The
         * builder keeps its state, so build may be called again after more setter calls.
         */
        public EndpointKey build() {
            Preconditions.checkState(Strings.nullToEmpty(serviceName).length() > 0, "non-empty service name must be specified");
            return new EndpointKey(
                serviceName,
                Strings.nullToEmpty(serviceGroup).isEmpty() ? "default" : serviceGroup,
                Optional.fromNullable(majorVersion),
                Optional.fromNullable(secure));
        }
    }
}
