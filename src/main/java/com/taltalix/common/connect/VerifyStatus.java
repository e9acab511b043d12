package com.taltalix.common.connect;

import com.taltalix.iiiuser.IIIUserRoleConstant;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * VerifyStatus holds the result of a verify() call on a Verifier.
 * 
 */
public class VerifyStatus implements Serializable{
    /**
     * Status metadata. 
     */
    public static class Type implements Serializable {
        private String im_sDescription;
        private Type(String sDesc) {
            im_sDescription = sDesc;
        }
        /**
         * Gets the description of the status type
         * @return the description
         */
        public String getDescription() {
            return im_sDescription;
        }
        /**
         * Returns a description of the object.
         * @return Debugging information
         */
        public String toString() {
            StringBuffer buf;
            
            buf = new StringBuffer();
            buf.append("Type[");
            buf.append(getDescription());
            buf.append("]");
            
            return buf.toString();
        }
    }
    
    /**
     * Error. Can't determine if verification is successful or failed, error is probably
     * some internal error in the verifier or connection.
     */
    public static final Type ERROR      = new Type("ERROR");
    
    /**
     * Verification failed. (Known invalid)
     */
    public static final Type FAILED     = new Type("FAILED");
    
    /**
     * Not verified (i.e. just username, or just profile)
     */
    public static final Type UNVERIFIED = new Type("UNVERIFIED");
    
    /**
     * Verification succeeded
     */
    public static final Type VERIFIED   = new Type("VERIFIED");
    
    /**
     * verification failed
     */
    public static final VerifyStatus STATUS_FAILED =
            new VerifyStatus(FAILED, null, (String[]) null, "");
    
    /**
     * not verified
     */
    public static final VerifyStatus STATUS_UNVERIFIED =
            new VerifyStatus(UNVERIFIED, null, (String[]) null, "");
    
    
    private Type    m_type;
    private String  m_sFullName;
    private boolean m_bSuperUser;
    private boolean m_bLimited = false;
    private String[] m_roles;
    private Set<IIIUserRoleConstant> m_roleSet;
    private String  m_sMessage;
    private Throwable m_cause;
    private String  m_sConfig;
    
    
    private VerifyStatus(Type type, String sFullName, String[] roles, String sConfig) {
        m_type = type;
        m_sFullName = sFullName;
        m_roles = roles != null ? roles : new String[0];
        m_sConfig = sConfig;
    }
    
    private VerifyStatus(Type type, String sFullName, Set<IIIUserRoleConstant> roleSet, String sConfig) {
        m_type = type;
        m_sFullName = sFullName;
        m_roleSet = roleSet == null ? new HashSet<IIIUserRoleConstant>() : roleSet;
        m_sConfig = sConfig;
    }
    
    /**
     * A verification is approved. The default config is empty.
     * @param sFullName The full name of the user
     * @param roles The user's role definitions
     * @return the VerifyStatus
     */
    public static VerifyStatus createVerified(String sFullName, String[] roles) {
        return new VerifyStatus(VERIFIED, sFullName, roles, "");
    }
    
    /**
     * A limited verification is approved.
     * @param sFullName The full name of the user
     * @param roleSet the role set for the limited verification
     * @return the VerifyStatus
     */
    public static VerifyStatus createLimited(String sFullName, Set<IIIUserRoleConstant> roleSet) {
        VerifyStatus status = new VerifyStatus(VERIFIED, sFullName, roleSet, "");
        status.m_bLimited = true;
        return status;
    }
    
    /**
     * A verification is approved.
     * @param sFullName The full name of the user
     * @param roles The user's role definitions
     * @param sConfig The configuration string
     * @return the VerifyStatus
     */
    public static VerifyStatus createVerified(String sFullName, String[] roles, String sConfig) {
        return new VerifyStatus(VERIFIED, sFullName, roles, sConfig);
    }
    
    /**
     * A verification is approved.
     * @param sFullName The full name of the user
     * @param roleSet The user's role definitions
     * @return the VerifyStatus
     */
    public static VerifyStatus createVerified(String sFullName, Set<IIIUserRoleConstant> roleSet) {
        return new VerifyStatus(VERIFIED, sFullName, roleSet, "");
    }
    
    /**
     * The user is a superuser. The default config is empty.
     * @return the VerifyStatus
     */
    public static VerifyStatus createSuperUser() {
        String[] roles = new String[1200];
        for (int i = 0; i < roles.length; i++) {
            roles[i] = String.valueOf(i + 1);
        }
        
        VerifyStatus status;
        status = new VerifyStatus(VERIFIED, "SUPERUSER", roles, "");
        status.m_bSuperUser = true;
        return status;
    }
    
    /**
     * An error occurred during verification.
     * @param sMessage The error message
     * @return the VerifyStatus
     */
    public static VerifyStatus createError(String sMessage) {
        return createError(sMessage, null);
    }
    
    /**
     * An error occurred during verification.
     * @param sMessage The error message
     * @param cause the reason for the error
     * @return the VerifyStatus
     */
    public static VerifyStatus createError(String sMessage, Throwable cause) {
        VerifyStatus status;
        
        status = new VerifyStatus(ERROR, null, (String[]) null, "");
        status.setMessage(sMessage);
        status.setCause(cause);
        
        return status;
    }
    
    
    /**
     * Gets the user's config string
     * @return config string
     */
    public String getConfig() {
        return m_sConfig;
    }
    
    /**
     * Reports the type of this status.
     * @return the status type
     */
    public Type getType() {
        return m_type;
    }
    
    /**
     * Gets the user's full name.
     * @return the user's full name
     */
    public String getFullName() {
        return m_sFullName;
    }
    
    private void setFullName(String sFullName) {
        m_sFullName = sFullName;
    }
    
    /**
     * Indicates if the user is a limited user
     * @return boolean
     */
    public boolean isLimited() {
        return m_bLimited;
    }
    
    /**
     * Reports if this status represents a superuser account.
     * @return true if the verified account is a superuser, false
     * otherwise.
     */
    public boolean isSuperUser() {
        return m_bSuperUser;
    }
    
    /**
     * Gets the role definitions of this user.  For unverified users,
     * this will be a zero length array.
     * @return an array of role definitions
     */
    public String[] getRoles() {
        return m_roles;
    }
    
    private void setRoles(String[] roles) {
        m_roles = roles;
    }
    
    /**
     * Get the set of Roles for this verified user
     * @return the Set of roles
     */
    public Set<IIIUserRoleConstant> getRoleSet() {
        return m_roleSet;
    }
    
    private void setRoleSet(Set<IIIUserRoleConstant> roleSet) {
        m_roleSet = roleSet;
    }
    
    /**
     * Gets the failure or error message resulting from a verification.
     * @return the failure or error message
     */
    public String getMessage() {
        return m_sMessage;
    }
    
    private void setMessage(String sMessage) {
        m_sMessage = sMessage;
    }
    
    /**
     * Gets the cause of the verification failure.
     * @return the cause of the verification failure 
     * or null if caused by something other than
     * an underlying exception
     */
    public Throwable getCause() {
        return m_cause;
    }
    
    private void setCause(Throwable throwable) {
        m_cause = throwable;
    }
    
    /**
     * Returns a description of the object.
     * @return Debugging information
     */
    public String toString() {
        StringBuffer buf;
        
        buf = new StringBuffer();
        buf.append("VerifyStatus[");
        buf.append("type=");
        buf.append(getType());
        buf.append(",");
        buf.append("message=");
        buf.append(getMessage());
        if (getCause() != null) {
            buf.append(",");
            buf.append("cause=");
            buf.append(getCause().getMessage());
        }
        buf.append("]");
        
        return buf.toString();
    }
}
