/*
 * An in-memory IIIUser that keeps every user account property in its own field, filled by the
 * constructors or the setters, with no other state or behaviour. The getters fill in some absent
 * values: the encrypted password, full name, user group code and language code come back as ""
 * when null, the collection getters come back as an immutable empty list, and the accounting unit
 * comes back as 0. All other getters return the stored value as it is, null included. Role checks
 * in hasRole read only the roleSet constants and never the roles name list, so the two can hold
 * different contents.
 */
package com.taltalix.iiiuser.stub;

import com.taltalix.iiiuser.IIIUser;
import com.taltalix.iiiuser.IIIUserEload2bib;
import com.taltalix.iiiuser.IIIUserRole;
import com.taltalix.iiiuser.IIIUserRoleConstant;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Set;

/**
 * IIIUser stub.
 * 
 */
public class IIIUserStub implements IIIUser, Serializable {

    /**
     * Only setId assigns this; no constructor does, so it stays null until that setter is called.
     */
    private Long id;
    private String name;
    private String encryptedPassword;
    private String encryptedPgPassword;
    private Integer locationGroupPortNumber;
    /**
     * Role names as plain strings, returned by getRoles; hasRole never reads this list.
     */
    private Collection<String> roles;
    /**
     * Role constants that hasRole tests against; kept apart from roles, so the two are not
     * synchronised.
     */
    private Set<IIIUserRoleConstant> roleSet;
    private String fullName;
    private String userGroupCode;
    private Boolean innopacLogin;
    private Integer accountingUnitCode;
    private String IIILanguageCode;
    private Collection<String> fundCodes;
    private Collection<String> locationCodes;
    private Collection<Integer> printerCodeNums;
    private Collection<String> desktopOptions;
    private Integer statisticGroupCodeNum;
    private Integer systemOptionGroupCodeNum;
    private Integer timeoutWarningSeconds;
    private Integer timeoutLogoutSeconds;
    private String scopeMenuCode;
    private String scopeMenuBitmask;
    private Boolean isNewAccount;
    private Date lastPasswordChangeGmt;
    private Boolean isExempt;
    private Boolean isSuspended;
    private Boolean isMonthly;
    private String homeDir;
    private Boolean isContextOnly;
    private IIIUserEload2bib eload2bib;

    /**
     * @see com.taltalix.iiiuser.stub.IIIUserStub#IIIUserStub(String name, String
     *      encryptedPassword, Integer locationGroupPortNumber,
     *      Collection<String> roles)
     * 
     */
    public IIIUserStub() {
    }

    /**
     * @param name
     */
    public IIIUserStub(String name) {
        // All other fields stay null; the getters with defaults still return "" or an empty list
        // for them.
        this.name = name;
    }

    /**
     * @param name
     * @param encryptedPassword
     * @param locationGroupPortNumber
     * @param roles
     * 
     */
    public IIIUserStub(String name, String encryptedPassword,
            Integer locationGroupPortNumber, Collection<String> roles) {
        // Each argument is stored as given, including null for the name, password or port number.
        this.name = name;
        this.encryptedPassword = encryptedPassword;
        this.locationGroupPortNumber = locationGroupPortNumber;

        // A null roles argument becomes an immutable empty list, so adding to getRoles()
        // afterwards throws UnsupportedOperationException; a non-null collection is kept by
        // reference, so later changes the caller makes to it show through getRoles.
        if (roles != null) {
            this.roles = roles;
        } else {
            this.roles = Collections.emptyList();
        }
    }

    /**
     * Creates an instance with all user properties one might specify.
     * 
     * @param name
     * @param encryptedPassword
     * @param locationGroupPortNumber
     * @param roles
     * @param roleSet
     * @param fundCodes
     * @param locationCodes
     * @param printerCodeNums
     * @param desktopOptions
     */
    public IIIUserStub(String name, String encryptedPassword, Integer locationGroupPortNumber,
            Collection<String> roles, Set<IIIUserRoleConstant> roleSet, Collection<String> fundCodes, 
            Collection<String> locationCodes, Collection<Integer> printerCodeNums,
            Collection<String> desktopOptions) {

        // Sets only the listed fields; fullName, userGroupCode, the timeout values and the rest
        // stay null until their setters run.
        this.name = name;
        this.encryptedPassword = encryptedPassword;
        this.locationGroupPortNumber = locationGroupPortNumber;

        if (roles != null) {
            this.roles = roles;
        } else {
            this.roles = Collections.emptyList();
        }

        // roleSet gets no null default, unlike the collections around it, so a null passed here
        // makes hasRole report every role as absent.
        this.roleSet = roleSet;
        
        // Same null-to-empty-list rule as roles, applied to each collection below. A given
        // collection is held by reference, not copied.
        if (fundCodes != null) {
            this.fundCodes = fundCodes;
        } else {
            this.fundCodes = Collections.emptyList();
        }

        if (locationCodes != null) {
            this.locationCodes = locationCodes;
        } else {
            this.locationCodes = Collections.emptyList();
        }

        if (printerCodeNums != null) {
            this.printerCodeNums = printerCodeNums;
        } else {
            this.printerCodeNums = Collections.emptyList();
        }
        if (desktopOptions != null) {
            this.desktopOptions = desktopOptions;
        } else {
            this.desktopOptions = Collections.emptyList();
        }

    }

    /**
     * {@inheritDoc}
     */
    public Long getId() {
        return id;
    }

    /**
     * {@inheritDoc}
     */
    public Integer getLocationGroupPortNumber() {
        return locationGroupPortNumber;
    }

    /**
     * {@inheritDoc}
     */
    public String getName() {
        return name;
    }

    /**
     * {@inheritDoc}
     */
    public String getEncryptedPassword() {
        // A missing password reads as "", while getEncryptedPgPassword returns null unchanged. A
        // stub built with the one-argument constructor gives "" here.
        if (encryptedPassword == null) {
            return "";
        }
        return encryptedPassword;
    }

    /**
     * {@inheritDoc}
     */
    public String getEncryptedPgPassword() {
        return encryptedPgPassword;
    }

    /**
     * The role argument must not be null when roleSet is set, since role.getId() is dereferenced
     * to look up the constant.
     */
    public boolean hasRole(IIIUserRole role) {
        // A null roleSet reports every role as absent. Only the
        // full constructor and setRoleSet fill it; the other constructors leave it null.
        // Membership is tested on the constant found by role id, not on the role object, and the
        // roles name list is not consulted.
        Set<IIIUserRoleConstant> currentRoleSet = getRoleSet();
        if (currentRoleSet == null) {
            return false;
        }
        return currentRoleSet.contains(IIIUserRoleConstant.byId(role.getId()));
    }

    /**
     * {@inheritDoc}
     */
    public Collection<String> getRoles() {

        // Checked again here because setRoles can store null after construction; the empty-list
        // fallback keeps callers from seeing null.
        if (roles != null) {
            return roles;
        }

        return Collections.emptyList();
    }

    /**
     * {@inheritDoc}
     */
    public Set<IIIUserRoleConstant> getRoleSet() {
        return this.roleSet;
    }

    /**
     * {@inheritDoc}
     */
    public String getFullName() {
        // Null is reported as "", so callers cannot tell an unset full name from an empty one.
        if (fullName == null) {
            return "";
        }
        return fullName;
    }

    /**
     * {@inheritDoc}
     */
    public String getUserGroupCode() {
        if (userGroupCode == null) {
            return "";
        }
        return userGroupCode;
    }

    /**
     * {@inheritDoc}
     */
    public Boolean getInnopacLogin() {
        return innopacLogin;
    }

    /**
     * {@inheritDoc}
     */
    public int getAccountingUnitCode() {
        // Null unboxes to 0 rather than throwing. For example, with setAccountingUnitCode(null)
        // this returns 0, and with setAccountingUnitCode(12) it returns 12.
        return accountingUnitCode == null ? 0 : accountingUnitCode
                .intValue();
    }

    /**
     * {@inheritDoc}
     */
    public String getIIILanguageCode() {
        // Returns "" for null, like the other string fields that have a default.
        if (IIILanguageCode == null) {
            return "";
        }
        return IIILanguageCode;
    }

    /**
     * {@inheritDoc}
     */
    public Collection<String> getFundCodes() {
        // Returns the stored reference or an immutable empty list; fundCodes can be null only
        // through setFundCodes(null) or the shorter constructors.
        if (fundCodes != null) {
            return fundCodes;
        }

        return Collections.emptyList();
    }

    /**
     * {@inheritDoc}
     */
    public Collection<String> getLocationCodes() {
        if (locationCodes != null) {
            return locationCodes;
        }

        return Collections.emptyList();
    }

    /**
     * {@inheritDoc}
     */
    public Collection<Integer> getPrinterCodeNums() {
        if (printerCodeNums != null) {
            return printerCodeNums;
        }

        return Collections.emptyList();
    }

    /**
     * {@inheritDoc}
     */
    public Integer getStatisticGroupCodeNum() {
        // Returns the stored value, null included. Unlike getAccountingUnitCode, no numeric
        // default applies here or in the three timeout and group getters that follow.
        return statisticGroupCodeNum == null ? null : statisticGroupCodeNum;
    }

    /**
     * {@inheritDoc}
     */
    public Integer getSystemOptionGroupCodeNum() {
        return systemOptionGroupCodeNum == null ? null : systemOptionGroupCodeNum;
    }

    /**
     * {@inheritDoc}
     */
    public Integer getTimeoutWarningSeconds() {
        return timeoutWarningSeconds == null ? null : timeoutWarningSeconds;
    }

    /**
     * {@inheritDoc}
     */
    public Integer getTimeoutLogoutSeconds() {
        return timeoutLogoutSeconds == null ? null : timeoutLogoutSeconds;
    }

    /**
     * {@inheritDoc}
     */
    public String getScopeMenuCode() {
        return scopeMenuCode;
    }

    /**
     * {@inheritDoc}
     */
    public String getScopeMenuBitmask() {
        return scopeMenuBitmask;
    }

    /**
     * {@inheritDoc}
     */
    public Boolean getIsNewAccount() {
        // Boxed Boolean that is null unless set; a caller that tests it directly in an if
        // statement gets a NullPointerException from unboxing.
        return isNewAccount;
    }

    /**
     * {@inheritDoc}
     */
    public Date getLastPasswordChangeGmt() {
        return lastPasswordChangeGmt;
    }

    /**
     * {@inheritDoc}
     */
    public Boolean getIsExempt() {
        return isExempt;
    }

    /**
     * {@inheritDoc}
     */
    public Boolean getIsSuspended() {
        return isSuspended;
    }

    /**
     * {@inheritDoc}
     */
    public Boolean getIsMonthly() {
        return isMonthly;
    }

    /**
     * {@inheritDoc}
     */
    public String getHomeDir() {
        return homeDir;
    }

    /**
     * {@inheritDoc}
     */
    public Collection<String> getDesktopOptions() {
        if (desktopOptions != null) {
            return desktopOptions;
        }

        return Collections.emptyList();

    }

    /**
     * {@inheritDoc}
     */
    public Boolean isContextOnly() {
        // May be null in the same way as the other Boolean flags; it is set through
        // setContextOnly.
        return isContextOnly;
    }

    /**
     * {@inheritDoc}
     */
    public IIIUserEload2bib getEload2bib() {
        return eload2bib;
    }

    /**
     * {@inheritDoc}
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * {@inheritDoc}
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * {@inheritDoc}
     */
    public void setEncryptedPassword(String encryptedPassword) {
        this.encryptedPassword = encryptedPassword;
    }

    /**
     * {@inheritDoc}
     */
    public void setEncryptedPgPassword(String encryptedPgPassword) {
        this.encryptedPgPassword = encryptedPgPassword;
    }

    /**
     * {@inheritDoc}
     */
    public void setLocationGroupPortNumber(Integer locationGroupPortNumber) {
        this.locationGroupPortNumber = locationGroupPortNumber;
    }

    /**
     * {@inheritDoc}
     */
    public void setRoles(Collection<String> roles) {
        // Stores null as given; getRoles then falls back to the empty list.
        this.roles = roles;
    }

    /**
     * {@inheritDoc}
     */
    public void setRoleSet(Set<IIIUserRoleConstant> roleSet) {
        // Replaces the set hasRole consults without touching roles, so the name list and the
        // constants can disagree afterwards.
        this.roleSet = roleSet;
    }

    /**
     * The argument is discarded, so neither roles nor roleSet changes and hasRole keeps answering
     * from the earlier roleSet.
     */
    public void setUserRoles(Collection<IIIUserRole> userRoles) {
        // stub has nothing to do here
    }

    /**
     * {@inheritDoc}
     */
    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    /**
     * {@inheritDoc}
     */
    public void setUserGroupCode(String userGroupCode) {
        this.userGroupCode = userGroupCode;
    }

    /**
     * {@inheritDoc}
     */
    public void setInnopacLogin(Boolean innopacLogin) {
        this.innopacLogin = innopacLogin;
    }

    /**
     * {@inheritDoc}
     */
    public void setAccountingUnitCode(Integer acctUnit) {
        this.accountingUnitCode = acctUnit;
    }

    /**
     * {@inheritDoc}
     */
    public void setIIILanguageCode(String iIILanguageCode) {
        // Assigns without "this." because the parameter differs from the field only in the case of
        // its first letter.
        IIILanguageCode = iIILanguageCode;
    }

    /**
     * {@inheritDoc}
     */
    public void setFundCodes(Collection<String> fundCodes) {
        // Null is kept as-is here and in the other collection setters; the getters supply the
        // empty list.
        this.fundCodes = fundCodes;
    }

    /**
     * {@inheritDoc}
     */
    public void setLocationCodes(Collection<String> locationCodes) {
        this.locationCodes = locationCodes;
    }

    /**
     * {@inheritDoc}
     */
    public void setPrinterCodeNums(Collection<Integer> printerCodeNums) {
        this.printerCodeNums = printerCodeNums;
    }

    /**
     * {@inheritDoc}
     */
    public void setStatisticGroupCodeNum(Integer statisticGroupCodeNum) {
        this.statisticGroupCodeNum = statisticGroupCodeNum;
    }

    /**
     * {@inheritDoc}
     */
    public void setSystemOptionGroupCodeNum(Integer systemOptionGroupCodeNum) {
        this.systemOptionGroupCodeNum = systemOptionGroupCodeNum;
    }

    /**
     * {@inheritDoc}
     */
    public void setTimeoutWarningSeconds(Integer timeoutWarningSeconds) {
        this.timeoutWarningSeconds = timeoutWarningSeconds;
    }

    /**
     * {@inheritDoc}
     */
    public void setTimeoutLogoutSeconds(Integer timeoutLogoutSeconds) {
        this.timeoutLogoutSeconds = timeoutLogoutSeconds;
    }

    /**
     * {@inheritDoc}
     */
    public void setScopeMenuCode(String scopeMenuCode) {
        this.scopeMenuCode = scopeMenuCode;
    }

    /**
     * {@inheritDoc}
     */
    public void setScopeMenuBitmask(String scopeMenuBitmask) {
        this.scopeMenuBitmask = scopeMenuBitmask;
    }

    /**
     * {@inheritDoc}
     */
    public void setIsNewAccount(Boolean isNewAccount) {
        this.isNewAccount = isNewAccount;
    }

    /**
     * {@inheritDoc}
     */
    public void setLastPasswordChangeGmt(Date lastPasswordChangeGmt) {
        this.lastPasswordChangeGmt = lastPasswordChangeGmt;
    }

    /**
     * {@inheritDoc}
     */
    public void setIsExempt(Boolean isExempt) {
        this.isExempt = isExempt;
    }

    /**
     * {@inheritDoc}
     */
    public void setIsSuspended(Boolean isSuspended) {
        this.isSuspended = isSuspended;
    }

    /**
     * {@inheritDoc}
     */
    public void setIsMonthly(Boolean isMonthly) {
        this.isMonthly = isMonthly;
    }

    /**
     * {@inheritDoc}
     */
    public void setHomeDir(String homeDir) {
        this.homeDir = homeDir;
    }

    /**
     * {@inheritDoc}
     */
    public void setDesktopOptions(Collection<String> desktopOptions) {
        this.desktopOptions = desktopOptions;
    }

    /**
     * Stores the value behind isContextOnly, null included.
     */
    public void setContextOnly(Boolean isContextOnly) {
        this.isContextOnly = isContextOnly;
    }

    /**
     * {@inheritDoc}
     */
    public void setEload2bib(IIIUserEload2bib eload2bib) {
        this.eload2bib = eload2bib;
    }
}
