/*
 * Wraps one non-null URI as an immutable value: two endpoints are equal exactly when their URIs
 * are equal, and the hash and string forms follow the URI. Instances come only from the static
 * factories, which all reach the private constructor's null check. The nested Pair holds an
 * optional clear endpoint and an optional secure endpoint, turning null inputs into absent options
 * so callers never handle null for either side.
 */
package com.taltalix.config;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.net.URI;

public class Endpoint {
    public static Endpoint of(String uriAsString) {
        // URI.create throws IllegalArgumentException for a malformed string, so a bad string fails
        // here before the constructor check is reached.
        return of(URI.create(uriAsString));
    }
    
    public static Endpoint of(URI uri) {
        return new Endpoint(uri);
    }

    private final URI uri;
    
    private Endpoint(URI uri) {
        // checkArgument throws IllegalArgumentException on null, so every Endpoint holds a URI and
        // uri() never returns null.
        Preconditions.checkArgument(uri != null, "URI must be specified");
        this.uri = uri;
    }
    
    public URI uri() {
        return uri;
    }
    
    @Override
    public int hashCode() {
        // Hashes only the URI, matching equals, so endpoints work as map keys and set members.
        return Objects.hashCode(uri);
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof Endpoint) {
            Endpoint that = (Endpoint) obj;
            return Objects.equal(this.uri, that.uri);
        } else {
            return false;
        }
    }
    
    @Override
    public String toString() {
        return Objects.toStringHelper(getClass())
            .add("uri", uri)
            .toString();
    }
    
    /** Represents a clear endpoint and a secure endpoint, either of which may be absent. */
    public static class Pair {
        private final Optional<Endpoint> clear;
        private final Optional<Endpoint> secure;
        
        public static Pair of(Endpoint clear, Endpoint secure) {
            // Either argument may be null; fromNullable makes it absent, so Pair.of(null, null) is
            // a valid pair with both sides absent.
            return new Pair(Optional.fromNullable(clear), Optional.fromNullable(secure));
        }
        
        private Pair(Optional<Endpoint> clear, Optional<Endpoint> secure) {
            this.clear = clear;
            this.secure = secure;
        }
        
        /** Returns the unsecured endpoint if there is one. */
        public Optional<Endpoint> clear() {
            return clear;
        }

        /** Returns the secure endpoint if there is one. */
        public Optional<Endpoint> secure() {
            return secure;
        }
        
        @Override
        public int hashCode() {
            return Objects.hashCode(clear, secure);
        }
        
        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (obj instanceof Pair) {
                Pair that = (Pair) obj;
                // Both sides must match; two absent options compare equal, so Pair.of(a, null)
                // equals another Pair.of(a, null).
                return Objects.equal(this.clear, that.clear)
                    && Objects.equal(this.secure, that.secure);
            } else {
                return false;
            }
        }
    }
}
