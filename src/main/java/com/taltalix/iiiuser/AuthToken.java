/*
 * Read-only view of an authentication token, with two type constants, REQUEST and ACCESS, and
 * getters for token, secret, verifier, client, callback URL, user and expiry.
 */
package com.taltalix.iiiuser;

import java.util.Date;

/**
 * AuthToken -- 'Token Authentication'
 *
 */
public interface AuthToken {
    
    String REQUEST = "request";
    String ACCESS = "access";

    String getType();
    String getToken();
    String getSecret();
    String getVerifier();
    String getClientIdent();
    String getCallbackUrl();
    String getIIIUserName();
    Date getExpireTime();
}
