/*
 * Service contract for user administration: loading, saving and deleting users and user groups;
 * granting roles, permissions, functions and workflows; and reading or writing per-user locations,
 * funds, printers, desktop options, dashboards, JSON texts, passwords and tokens. Many lookups
 * come in pairs, one addressed by code or name and one by numeric id. Many update methods take one
 * list of names or codes to assign and another to unassign. The constants are integer codes from
 * 300 to 305, named for outcomes such as an unsupported type, a missing or existing id or name,
 * and a failed save.
 */
package com.taltalix.iiiuser;

import com.taltalix.iiienv.DesktopOption;
import com.taltalix.iiienv.Printer;
import com.taltalix.iiienv.WorkflowSummary;
import com.taltalix.scope.ScopeMenu;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IIIUserManager {

    /**
     * Interface fields are implicitly public static final, so every implementation shares these
     * codes, which run consecutively from 300.
     */
    int TYPE_NOT_SUPPORTED = 300;
    int ID_NOT_FOUND = 301;
    int NAME_NOT_FOUND = 302;
    int ID_EXISTS = 303;
    int NAME_EXISTS = 304;
    int SAVE_FAILED = 305;

    IIIUser getIIIUserByName(String name);

    IIIUser getIIIUserNoOption(String name);

    Collection<IIIUser> getAllIIIUsers();

    /**
     * Bulk forms that take whole collections, beside the single-item saveUser and saveUserGroup
     * below.
     */
    void uploadAllIIIUsers(Collection<IIIUser> users);

    void uploadAllIIIUserGroups(Collection<UserGroup> usrGrps);

    /**
     * Save and delete report their outcome as a String rather than as a boolean or an exception.
     */
    String saveUser(IIIUser user);

    String saveUserGroup(UserGroup group);

    String deleteUser(String name);
    
    Collection<IIIUserRole> getAllRoles();

    /**
     * Two ways to change one grant: by role code and user name, or by numeric role id and a role
     * string, each with an add flag.
     */
    String updateIIIRoleForUser(String iiiUserRole, String iiiUserName, boolean add);
    
    String updateRoleForUser(int roleId, String role, boolean add);

    IIIRoleCategory getRoleCategoryById(int id);
    IIIRoleCategory getRoleCategoryByCode(String code);
    Collection<IIIRoleCategory> getAllRoleCategories();
    Collection<IIIUserRole> getRolesByCategoryCode(String category);

    /**
     * Returns one user's roles either as strings or as an IIIUserRoleConstant set, in the same two
     * forms as IIIUser.getRoles and getRoleSet.
     */
    Collection<String> getRolesByUser(String username);
    Set<IIIUserRoleConstant> getRoleSetByUser(String username);
    
    boolean isAuthorizedRole(String iiiuser, int roleId);

    /**
     * Reverse lookups from a role to its users, giving names for a role code or id, or whole
     * IIIUser objects for an id.
     */
    Collection<String> getUsersByRole(String iiiUserRole);
    Collection<String> getUsersByRoleId(int roleId);
    Collection<IIIUser> getIIIUsersByRoleId(int roleId);
    Collection<IIIUser> getAllNonIndependentLimitedIIIUsers();

    IIIUserRole getRoleByCode(String code);

    IIIUserRole getRoleById(int id);

    List<UserGroup> getAllIIIUserGroups();

    Collection<String> getAllIIIUserGroupCodes();

    UserGroup getUserGroupByCode(String code);

    int getUserGroupNumUsers(String group_code);

    /**
     * The copy methods take a template user name first and the target second. copyUserInfo takes
     * the target as an IIIUser object and the others take a name, and copyUserRolesByCat also
     * takes a category code.
     */
    String copyUserInfo(String template, IIIUser current);

    String copyUserDashboard(String template, String user);

    String copyUserRoles(String template, String user);

    String copyUserRolesByCat(String template, String user, String categoryCode);

    void updateUserLocations(String username, Collection<String> locations);

    void updateUserFundMasters(String username, Collection<String> funds);

    String getUserFundCodeNumsString(String iii_user_name);

    String getUserLocationCodeNumsString(String iii_user_name);

    /**
     * Here and in the summary methods below the language is a String, while
     * IIIRoleCategory.getName takes an IIILanguage.
     */
    List<RoleSelection> getRolesForSelection(String iiiuser, String lang);

    void updateDashboard(String username, String dash);

    String getDashboard(String username);

    void updateJSON(String username, String jCode, String json);

    String getJSON(String username, String jCode);

    /**
     * IIIUserUtil.setPlaintextPassword turns a plain password into the two stored hashes held on
     * IIIUser.
     */
    void updatePassword(String username, String password);

    boolean verifyPassword(String username, String password);

    Collection<? extends ScopeMenu> getScopeMenus();

    ScopeMenu getUserScopeMenu(String iiiuser);

    Collection<Printer> getUserPrinters(String iiiuser);

    Collection<DesktopOption> getOptionsTemplate(String iiiuser);

    Collection<IIIUserDesktopOption> getUserOptions(String iiiuser);

    /**
     * Options are read and written in several shapes: option templates, a user's current options,
     * the options for one app name, and updates from IIIUserOption pairs, from a map of values or
     * from a collection of strings.
     */
    Collection<IIIUserDesktopOption> getOptions(String user, String appName);

    boolean updateOptions(String iiiuser, Collection<IIIUserOption> nvps);

    boolean updateUserDesktopOptions(String infos, Map<String, String> vals);

    boolean updateUsrDesktopOptions(String userName, Collection<String> opts);

    void updateUserPrinters(String userName, Collection<Integer> opts);

    List<BriefUser> getBriefUsers();

    /**
     * Takes an independentOnly flag and a user group code, the same two values BriefUser exposes
     * through isIndependentUserGroup and getUserGroupCode.
     */
    List<BriefUser> getBriefUsersSummary(boolean independentOnly, String userGroupCode);

    /**
     * The permission, application, function and workflow methods share a hideIIIRoles flag, and
     * IIIUserRole and PermissionInfo both expose an isIIIOnly marker.
     */
    List<PermissionInfo> getPermissionsSummary(String lang, String userGroup, boolean hideIIIRoles);

    List<BriefUser> getAssignedUsersForPermission(String roleCode, boolean hideIIIRoles);

    List<BriefUser> getUnassignedUsersForPermission(String roleCode, boolean hideIIIRoles);

    /**
     * Each update in this shape takes, for one subject, one list of names or codes to assign and
     * one to unassign, and the same pattern repeats for users, functions and workflows.
     */
    void updateUsersForPermission(String roleCode, List<String> assign, List<String> unassign);

    List<PermissionInfo> getAssignedPermissionsForUser(String lang, String userName);

    List<PermissionInfo> getUnassignedPermissionsForUser(String lang, String userName);

    void updatePermissionsForUser(String userName, List<String> assign, List<String> unassign);

    String importSettings(String lang, IIIUser userToBeModified, Map<String, String> importedUserSettings);

    List<PermissionInfo> getApplicationsSummary(String lang, boolean hideIIIRoles);

    List<PermissionInfo> getAssignedApplicationsForUser(String lang, String userName);

    List<PermissionInfo> getUnassignedApplicationsForUser(String lang, String userName);

    String deleteUserGroup(String userGroupCode);

    Collection<FunctionUserSummary> getFunctionUserSummaries(boolean hideIIIRoles);

    void updateUsersForFunction(String functionCode, List<String> assign, List<String> unassign);

    FunctionUserSummary getFunctionUserSummary(String functionCode, boolean hideIIIRoles);

    UserFunctionSummary getUserFunctionSummary(String iiiUserName);

    void updateFunctionsForUser(String iiiUserName, List<String> assign, List<String> unassign);

    /**
     * Overload without the hideIIIRoles flag that the next method takes.
     */
    List<WorkflowSummary> getAssignedWorkflowsForUser(String lang, String userName);

    List<WorkflowSummary> getAssignedWorkflowsForUser(String lang, String userName, boolean hideIIIRoles);

    List<WorkflowSummary> getUnassignedWorkflowsForUser(String lang, String userName);

    void updateWorkflowsForUser(String userName, List<String> assignCodes, List<String> unassignCodes);

    /**
     * Workflows are addressed by int id here but by code strings in updateWorkflowsForUser.
     */
    List<BriefUser> getAssignedUsersForWorkflow(int workflow_id, boolean hideIIIRoles);

    List<BriefUser> getUnassignedUsersForWorkflow(int workflow_id, boolean hideIIIRoles);

    void updateUsersForWorkflow(int workflow_id, List<String> assignUsernames, List<String> unassignUsernames);

    void updateUserGroupSemaphoreNum(String userGroupCode);

    Collection<WorkflowSummary> getUserWorkflowSummaries(String lang, String userName);

    Collection<String> getMonthlyUserNames();

    /**
     * Besides the assign and unassign lists, it takes assign codes and a map from String key to
     * Integer display order, the value type IIIUserWorkflow.updateDisplayOrder accepts.
     */
    void updateWorkflowsWithOrderForUser(String userName, List<String> assign, List<String> unassign, List<String> assignCode, Map<String, Integer> ordering);

    void addWorkflowsWithOrderForUserDsconvert(String userName, List<String> assignCode, Map<String, Integer> ordering);

    List<BriefUser> getAllNonIndependentLimitedBriefUsers();

    void assignPermissionToUsers(int permissionId, List<String> userNames);

    /**
     * Issues and checks a token for a user; issuing is keyed by a client identifier, the value
     * also returned by AuthToken.getClientIdent and Consumer.getClientIdent.
     */
    String getToken(String iiiuser, String clientIdent);
    boolean validateToken(String iiiuser, String token);
    boolean isValidRole(int roleId);
    Map<String,Integer> getIIIUserKeys();

    String getUserDesktopOption(String iiiUserName, String optionCode);
	
    void updateUserEload2Bib(String iiiUserName, Collection<String> properties);

    /**
     * Takes a role id and a collection of user name strings for eload2bib records.
     */
    void uploadEload2bibForUsers(int roleId, Collection<String> emptyUsers);
    
}
