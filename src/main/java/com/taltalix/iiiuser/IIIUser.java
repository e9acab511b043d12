/*
 * Mutable model of one user account, covering identity, password hashes, roles, display settings,
 * scope, timeouts, account-state flags and an eload2bib record, with getters, setters and a
 * hasRole check.
 */
package com.taltalix.iiiuser;

import java.util.Collection;
import java.util.Date;
import java.util.Set;

/**
 * This interface models an IIIUser
 *
 */
public interface IIIUser {

    Long getId();
    String getName();
    /**
     * IIIUserUtil.setPlaintextPassword fills this with a crypt hash and fills the Pg form with an
     * MD5 of password plus user name. For a null or empty password it sets both to null.
     */
    String getEncryptedPassword(); 
    String getEncryptedPgPassword(); 
    Integer getLocationGroupPortNumber(); 
    /**
     * Roles come both as plain strings and, through getRoleSet, as a set of IIIUserRoleConstant
     * values, and each form has its own setter.
     */
    Collection<String> getRoles();
    Set<IIIUserRoleConstant> getRoleSet();
    String getFullName();
    String getUserGroupCode(); 
    Boolean getInnopacLogin(); 
    /**
     * Returns a primitive int, while setAccountingUnitCode takes an Integer.
     */
    int getAccountingUnitCode(); 
    String getIIILanguageCode();
    Collection<String> getFundCodes();
    Collection<String> getLocationCodes();
    Collection<Integer> getPrinterCodeNums();
    Collection<String> getDesktopOptions();
    Integer getStatisticGroupCodeNum();
    Integer getSystemOptionGroupCodeNum();
    Integer getTimeoutWarningSeconds();
    Integer getTimeoutLogoutSeconds();
    String getScopeMenuCode(); 
    String getScopeMenuBitmask(); 
    /**
     * The account-state flags are boxed Booleans, so they can hold null as well as true and false.
     */
    Boolean getIsNewAccount(); 
    Date getLastPasswordChangeGmt();
    Boolean getIsExempt(); 
    Boolean getIsSuspended(); 
    Boolean getIsMonthly(); 
    String getHomeDir(); 
    Boolean isContextOnly();
    IIIUserEload2bib getEload2bib();

    void setId(Long id);
    void setName(String name);
    void setEncryptedPassword(String password); 
    void setEncryptedPgPassword(String password); 
    void setRoles(Collection<String> roles); 
    void setRoleSet(Set<IIIUserRoleConstant> roleSet);
    void setLocationGroupPortNumber(Integer num); 
    void setFullName(String fullName);
    void setUserGroupCode(String userGroupCode);
    void setInnopacLogin(Boolean val); 
    void setAccountingUnitCode(Integer accountingUnitCode);
    void setIIILanguageCode(String code);
    void setFundCodes(Collection<String> codes);
    void setLocationCodes(Collection<String> codes);
    void setPrinterCodeNums(Collection<Integer> codes);
    void setDesktopOptions(Collection<String> ids);
    void setStatisticGroupCodeNum(Integer num);
    void setSystemOptionGroupCodeNum(Integer num);
    void setTimeoutWarningSeconds(Integer seconds); 
    void setTimeoutLogoutSeconds(Integer seconds); 
    void setScopeMenuCode(String code); 
    void setScopeMenuBitmask(String bitMask); 
    void setIsNewAccount(Boolean isNewAccount); 
    void setLastPasswordChangeGmt(Date dateTime);
    void setIsExempt(Boolean isExempt); 
    void setIsSuspended(Boolean isSuspended); 
    void setIsMonthly(Boolean isMonthly); 
    void setHomeDir(String homeDir); 
    void setContextOnly(Boolean contextOnly);
    void setEload2bib(IIIUserEload2bib eload2bib);

    /**
     * Takes an IIIUserRole object rather than a role code string.
     */
    boolean hasRole(IIIUserRole userRole);
}
