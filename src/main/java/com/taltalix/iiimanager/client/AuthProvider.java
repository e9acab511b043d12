package com.taltalix.iiimanager.client;

/**
 * Credentials sent (as HTTP basic authentication) to a container's IIIManager. The shared
 * default instance carries none; a caller that needs credentials sets its own provider.
 */
public class AuthProvider {

    private static final AuthProvider DEFAULT = new AuthProvider(null, null);

    private final String username;
    private final String password;

    public AuthProvider(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public static AuthProvider getInstance() {
        return DEFAULT;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
