/*
 * Implements IIIUserManager as a remote client for the IIIUSER service. An operation that reaches
 * the service starts with createRequest, called with the operation's own name. It then fills the
 * request body with named fields, sends it with sendRequest and reads the answer from named keys
 * of the response body. One shared Marshaller converts users, roles, groups, options, permissions
 * and workflows to and from those bodies, so the key strings on both sides must match the
 * service's. Write operations that report a String go through the private sendMessage helper,
 * which turns faults and exceptions into returned text instead of throwing.
 */
package com.taltalix.iiiuser.client;

import com.taltalix.iiienv.DesktopOption;
import com.taltalix.iiienv.Printer;
import com.taltalix.iiienv.WorkflowSummary;
import com.taltalix.iiiuser.BriefUser;
import com.taltalix.iiiuser.FunctionUserSummary;
import com.taltalix.iiiuser.IIIRoleCategory;
import com.taltalix.iiiuser.IIIUser;
import com.taltalix.iiiuser.IIIUserDesktopOption;
import com.taltalix.iiiuser.IIIUserManager;
import com.taltalix.iiiuser.IIIUserOption;
import com.taltalix.iiiuser.IIIUserRole;
import com.taltalix.iiiuser.IIIUserRoleConstant;
import com.taltalix.iiiuser.PermissionInfo;
import com.taltalix.iiiuser.RoleSelection;
import com.taltalix.iiiuser.UserFunctionSummary;
import com.taltalix.iiiuser.UserGroup;
import com.taltalix.iiiuser.message.IIIUserMarshaller;
import com.taltalix.scope.ScopeMenu;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.Message;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.ws.client.ClientSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps no per-call state of its own apart from the marshaller field. Request creation and sending
 * come from the inherited createRequest and sendRequest, so the methods can run one after another
 * on the same instance without any setup between them.
 */
public class ClientIIIUserManager extends ClientSupport implements IIIUserManager
{
  /**
   * The operations below use this to write request fields and to read response fields. It starts
   * as an IIIUserMarshaller. Any replacement has to handle the same keys and value types in both
   * directions, or requests and replies stop lining up.
   */
  private Marshaller m_marshaller = new IIIUserMarshaller();

  public ClientIIIUserManager()
  {
  }

  /**
   * Replaces the converter for every later call on this instance. The field is not final, so the
   * new marshaller governs both request building and response reading from the next call on.
   */
  public void setMarshaller(Marshaller marshaller)
  {
    m_marshaller = marshaller;
  }

  /**
   * Delegates unchanged to ClientSupport; this override adds no condition of its own.
   */
  @Override
  public boolean isEnabled()
  {
    return super.isEnabled();
  }

  /**
   * Overrides the base-class hook with IIIUSER, the service type this client is bound to.
   */
  @Override
  protected ServiceType getServiceType()
  {
    return ServiceType.IIIUSER;
  }

  /**
   * Adds no parameters to the request. The list is read from 'limited_iii_users', a different key
   * from the 'users' key that getAllIIIUsers reads, so the two replies are parsed separately.
   */
  @Override
  public Collection<IIIUser> getAllNonIndependentLimitedIIIUsers()
  {
    Message request = createRequest("getAllNonIndependentLimitedIIIUsers");
    Message response = sendRequest(request);

    return m_marshaller.unmarshalCollection(response.getBody(), "limited_iii_users", IIIUser.class);
  }

  @Override
  public IIIUser getIIIUserByName(String name)
  {
    // The name goes in through setString rather than the marshaller. The reply is read from
    // 'IIIUser', the same key getIIIUserNoOption uses, so the two lookups differ only in the
    // operation name sent.
    Message request = createRequest("getIIIUserByName");

    request.getBody().setString("name", name);

    Message response = sendRequest(request);

    return m_marshaller.unmarshal(response.getBody(), "IIIUser", IIIUser.class);
  }

  @Override
  public IIIUser getIIIUserNoOption(String name)
  {
    // Same exchange as getIIIUserByName, sent under a different operation name; both the request
    // field 'name' and the reply key 'IIIUser' are the same.
    Message request = createRequest("getIIIUserNoOption");

    request.getBody().setString("name", name);

    Message response = sendRequest(request);

    return m_marshaller.unmarshal(response.getBody(), "IIIUser", IIIUser.class);

  }

  @Override
  public Collection<IIIUser> getAllIIIUsers()
  {
    // No parameters are added. The full user list comes back under 'users' and is returned as the
    // marshaller produced it, without copying.
    Message request = createRequest("getAllIIIUsers");
    Message response = sendRequest(request);

    return m_marshaller.unmarshalCollection(response.getBody(), "users", IIIUser.class);
  }

  @Override
  public void uploadAllIIIUsers(Collection<IIIUser> users)
  {
    throw new RuntimeException("Not supported");
  }

  @Override
  public void uploadAllIIIUserGroups(Collection<UserGroup> users)
  {
    throw new RuntimeException("Not supported");
  }

  /**
   * Returns an error text without contacting the service when user is null. Otherwise it marshals
   * the user under 'iiiUser' and returns the text from sendMessage. That text is the response's
   * 'error' value, a fault message or an exception message.
   */
  @Override
  public String saveUser(IIIUser user)
  {
    if (user == null)
    {
      return "error -- user is null when inserting.";
    }

    Message request = createRequest("saveUser");
    MessageBody requestBody = request.getBody();

    // The request key is 'iiiUser', while user lookups read replies from 'IIIUser'. The two
    // spellings are separate keys and cannot be swapped.
    m_marshaller.marshal(requestBody, "iiiUser", user, IIIUser.class);

    return sendMessage(request);
  }

  /**
   * Same shape as saveUser. A null group yields an error string with no request sent; otherwise
   * the group goes under 'userGroup' and sendMessage supplies the result text.
   */
  @Override
  public String saveUserGroup(UserGroup userGroup)
  {
    if (userGroup == null)
    {
      return "error -- userGroup is null when inserting.";
    }

    Message request = createRequest("saveUserGroup");
    MessageBody requestBody = request.getBody();

    m_marshaller.marshal(requestBody, "userGroup", userGroup, UserGroup.class);
    return sendMessage(request);
  }

  /**
   * Has no null guard, unlike saveUser, so the name is handed to the marshaller as given. The
   * result text comes from sendMessage.
   */
  @Override
  public String deleteUser(String userName)
  {
    Message request = createRequest("deleteUser");
    MessageBody requestBody = request.getBody();

    // 'usrName' is the key most per-user calls here use. The permission, application and workflow
    // calls use 'userName' instead, and getUserOptions, getOptions and updateOptions use 'name'.
    m_marshaller.marshal(requestBody, "usrName", userName, String.class);

    return sendMessage(request);
  }

  @Override
  public Collection<IIIUserRole> getAllRoles()
  {
    // No parameters are sent. Roles come back as IIIUserRole objects under 'iiiroles'.
    Message request = createRequest("getAllRoles");
    Message response = sendRequest(request);

    return m_marshaller.unmarshalCollection(response.getBody(), "iiiroles", IIIUserRole.class);
  }

  /**
   * Identifies the role by its code string, while updateRoleForUser takes a numeric id. Both send
   * the user under 'usrName' and the flag as a primitive boolean under 'value', and both report
   * through sendMessage.
   */
  @Override
  public String updateIIIRoleForUser(String roleCode, String userName, boolean value)
  {
    Message request = createRequest("updateIIIRoleForUser");
    MessageBody requestBody = request.getBody();

    m_marshaller.marshal(requestBody, "roleCode", roleCode, String.class);
    m_marshaller.marshal(requestBody, "usrName", userName, String.class);
    m_marshaller.marshal(requestBody, "value", value, boolean.class);

    return sendMessage(request);
  }

  /**
   * Numeric-id counterpart of updateIIIRoleForUser. The id is marshalled with int.class under
   * 'roleId'.
   */
  @Override
  public String updateRoleForUser(int roleId, String userName, boolean value)
  {
    Message request = createRequest("updateRoleForUser");
    MessageBody requestBody = request.getBody();

    m_marshaller.marshal(requestBody, "roleId", roleId, int.class);
    m_marshaller.marshal(requestBody, "usrName", userName, String.class);
    m_marshaller.marshal(requestBody, "value", value, boolean.class);

    return sendMessage(request);
  }

  /**
   * The id is marshalled under 'catId' and one category is read back from 'category_by_id'.
   * getRoleCategoryByCode reads 'category_by_code' instead, so each lookup has its own reply key.
   */
  @Override
  public IIIRoleCategory getRoleCategoryById(int catId)
  {
    Message request = createRequest("getRoleCategoryById");
    MessageBody requestBody = request.getBody();

    m_marshaller.marshal(requestBody, "catId", catId, int.class);
    Message response = sendRequest(request);

    return m_marshaller.unmarshal(response.getBody(), "category_by_id", IIIRoleCategory.class);
  }

  @Override
  public IIIRoleCategory getRoleCategoryByCode(String catCode)
  {
    Message request = createRequest("getRoleCategoryByCode");
    MessageBody requestBody = request.getBody();

    m_marshaller.marshal(requestBody, "catCode", catCode, String.class);
    Message response = sendRequest(request);

    return m_marshaller.unmarshal(response.getBody(), "category_by_code", IIIRoleCategory.class);
  }

  /**
   * Returns every category the reply lists under 'catList', with no parameters sent.
   */
  @Override
  public Collection<IIIRoleCategory> getAllRoleCategories()
  {
    Message request = createRequest("getAllRoleCategories");
    Message response = sendRequest(request);

    return m_marshaller.unmarshalCollection(response.getBody(), "catList", IIIRoleCategory.class);
  }

  /**
   * The category code travels under 'catCode', the same key copyUserRolesByCat uses. The roles are
   * read from 'roles_by_cat'.
   */
  @Override
  public Collection<IIIUserRole> getRolesByCategoryCode(String catCode)
  {
    Message request = createRequest("getRolesByCategoryCode");
    MessageBody requestBody = request.getBody();

    m_marshaller.marshal(requestBody, "catCode", catCode, String.class);
    Message response = sendRequest(request);

    return m_marshaller.unmarshalCollection(response.getBody(), "roles_by_cat", IIIUserRole.class);
  }

  /**
   * Returns user names only, not IIIUser objects. The reply key 'users_by_role' is shared with
   * getUsersByRoleId, which selects by numeric id instead of role code.
   */
  @Override
  public Collection<String> getUsersByRole(String roleCode)
  {
    Message request = createRequest("getUsersByRole");
    MessageBody requestBody = request.getBody();

    m_marshaller.marshal(requestBody, "roleCode", roleCode, String.class);
    Message response = sendRequest(request);

    return m_marshaller.unmarshalCollection(response.getBody(),
                                            "users_by_role",
                                            String.class);
  }

  /**
   * The roleId is set directly with setInt. Full IIIUser objects come back under
   * 'iii_users_by_role', whereas getUsersByRoleId returns only names for the same id.
   */
  @Override
  public Collection<IIIUser> getIIIUsersByRoleId(int roleId)
  {
    Message request = createRequest("getIIIUsersByRoleId");

    request.getBody().setInt("roleId", roleId);
    Message response = sendRequest(request);

    return m_marshaller.unmarshalCollection(response.getBody(), "iii_users_by_role", IIIUser.class);
  }

  @Override
  public Collection<String> getUsersByRoleId(int roleId)
  {
    Message request = createRequest("getUsersByRoleId");

    request.getBody().setInt("roleId", roleId);
    Message response = sendRequest(request);

    return m_marshaller.unmarshalCollection(response.getBody(), "users_by_role", String.class);
  }

  /**
   * The code is set with setString. The reply key 'IIIUserRole' is the same one getRoleById reads,
   * so the two lookups differ only in how the role is selected.
   */
  @Override
  public IIIUserRole getRoleByCode(String roleCode)
  {
    Message request = createRequest("getRoleByCode");

    request.getBody().setString("roleCode", roleCode);
    Message response = sendRequest(request);

    return m_marshaller.unmarshal(response.getBody(), "IIIUserRole", IIIUserRole.class);
  }

  @Override
  public IIIUserRole getRoleById(int roleId)
  {
    Message request = createRequest("getRoleById");

    request.getBody().setInt("roleId", roleId);
    Message response = sendRequest(request);

    return m_marshaller.unmarshal(response.getBody(), "IIIUserRole", IIIUserRole.class);
  }

  /**
   * Returns the user's roles as plain strings from 'roles_by_user'. getRoleSetByUser returns typed
   * constants for the same user.
   */
  @Override
  public Collection<String> getRolesByUser(String userName)
  {
    Message request = createRequest("getRolesByUser");
    MessageBody requestBody = request.getBody();

    m_marshaller.marshal(requestBody, "usrName", userName, String.class);
    Message response = sendRequest(request);

    return m_marshaller.unmarshalCollection(response.getBody(),
                                            "roles_by_user",
                                            String.class);
  }

  /**
   * Reads typed role constants and copies them into a new HashSet, so the caller gets a set it can
   * modify without touching the unmarshalled collection.
   */
  @Override
  public Set<IIIUserRoleConstant> getRoleSetByUser(String userName)
  {
    Message request = createRequest("getRoleSetByUser");
    MessageBody requestBody = request.getBody();

    m_marshaller.marshal(requestBody, "usrName", userName, String.class);
    Message response = sendRequest(request);

    Collection<IIIUserRoleConstant> roles = m_marshaller.unmarshalCollection(response.getBody(),
                                                                             "roleset_by_user",
                                                                             IIIUserRoleConstant.class);

    // Duplicates collapse under IIIUserRoleConstant's equals and hashCode. A reply holding A, B, A
    // yields a two-element set, and the set's iteration order need not follow the reply's order.
    Set<IIIUserRoleConstant> roleSet = new HashSet<IIIUserRoleConstant>();

    for (IIIUserRoleConstant role : roles)
    {
      roleSet.add(role);
    }

    return roleSet;
  }

  /**
   * Both fields are written straight onto the body, without the marshaller. A reply that lacks
   * 'result' reads as false, so a missing flag counts as not authorized.
   */
  @Override
  public boolean isAuthorizedRole(String userName, int roleId)
  {
    Message request = createRequest("isAuthorizedRole");
    MessageBody requestBody = request.getBody();

    requestBody.setString("usrName", userName);
    requestBody.setInt("roleId", roleId);
    MessageBody response = sendRequest(request).getBody();
    boolean result = response.getBoolean("result", false);
    return result;
  }

  /**
   * Returns the marshaller's collection itself, cast to List. Unlike the permission queries
   * further down, which copy into a new ArrayList, this method makes no copy.
   */
  @Override
  public List<UserGroup> getAllIIIUserGroups()
  {
    Message request = createRequest("getAllIIIUserGroups");
    Message response = sendRequest(request);
    return (List<UserGroup>) m_marshaller.unmarshalCollection(response.getBody(),
                                                              "groups",
                                                              UserGroup.class);
  }

  /**
   * Group codes come back under 'groupCodes' as strings. The collection is returned cast to List
   * rather than copied.
   */
  @Override
  public Collection<String> getAllIIIUserGroupCodes()
  {
    Message request = createRequest("getAllIIIUserGroupCodes");
    Message response = sendRequest(request);
    return (List<String>) m_marshaller.unmarshalCollection(response.getBody(),
                                                           "groupCodes",
                                                           String.class);
  }

  /**
   * The code is set with setString, and a single group is read from 'user_group'.
   */
  @Override
  public UserGroup getUserGroupByCode(String groupCode)
  {
    Message request = createRequest("getUserGroupByCode");

    request.getBody().setString("groupCode", groupCode);
    Message response = sendRequest(request);

    return m_marshaller.unmarshal(response.getBody(),
                                  "user_group",
                                  UserGroup.class);
  }

  /**
   * The count is unmarshalled as an Integer from 'num_users' and unboxed to int on return.
   */
  @Override
  public int getUserGroupNumUsers(String groupCode)
  {
    Message request = createRequest("getUserGroupNumUsers");

    request.getBody().setString("groupCode", groupCode);
    Message response = sendRequest(request);

    return m_marshaller.unmarshal(response.getBody(),
                                  "num_users",
                                  Integer.class);
  }

  /**
   * Checks fromUserName first, so with both arguments null the caller gets the fromUserName
   * message and nothing is sent. The target user is marshalled whole under 'iiiUser', the same key
   * saveUser uses.
   */
  @Override
  public String copyUserInfo(String fromUserName, IIIUser toUser)
  {
    if (fromUserName == null)
    {
      return "error -- fromUserName is null when copying.";
    }

    if (toUser == null)
    {
      return "error -- user is null when copying.";
    }

    Message request = createRequest("copyUserInfo");
    MessageBody requestBody = request.getBody();

    m_marshaller.marshal(requestBody, "fromUserName", fromUserName, String.class);
    m_marshaller.marshal(requestBody, "iiiUser", toUser, IIIUser.class);

    return sendMessage(request);
  }

  /**
   * Works only with names, not an IIIUser object. The guards run in order from, then to, and the
   * first null found decides the returned message.
   */
  @Override
  public String copyUserDashboard(String fromUserName, String toUserName)
  {
    if (fromUserName == null)
    {
      return "error -- fromUserName is null when copying.";
    }
    if (toUserName == null)
    {
      return "error -- toUserName is null when copying.";
    }
    Message request = createRequest("copyUserDashboard");
    MessageBody requestBody = request.getBody();
    m_marshaller.marshal(requestBody, "fromUserName", fromUserName, String.class);
    m_marshaller.marshal(requestBody, "toUserName", toUserName, String.class);

    return sendMessage(request);
  }

  /**
   * Same guards and request fields as copyUserDashboard, sent under the 'copyUserRoles' operation
   * name. The result text comes from sendMessage.
   */
  @Override
  public String copyUserRoles(String fromUserName, String toUserName)
  {
    if (fromUserName == null)
    {
      return "error -- fromUserName is null when copying.";
    }
    if (toUserName == null)
    {
      return "error -- toUserName is null when copying.";
    }

    Message request = createRequest("copyUserRoles");
    MessageBody requestBody = request.getBody();

    m_marshaller.marshal(requestBody, "fromUserName", fromUserName, String.class);
    m_marshaller.marshal(requestBody, "toUserName", toUserName, String.class);

    return sendMessage(request);

  }

  /**
   * Three guards run in order: from, to, then category. For example, from "A", to "B" and a null
   * catCode return the catCode message, and no request is built.
   */
  @Override
  public String copyUserRolesByCat(String fromUserName, String toUserName, String catCode)
  {
    if (fromUserName == null)
    {
      return "error -- fromUserName is null when copying.";
    }
    if (toUserName == null)
    {
      return "error -- toUserName is null when copying.";
    }
    if (catCode == null)
    {
      return "error -- catCode is null when copying.";
    }

    Message request = createRequest("copyUserRolesByCat");
    MessageBody requestBody = request.getBody();

    m_marshaller.marshal(requestBody, "fromUserName", fromUserName, String.class);
    m_marshaller.marshal(requestBody, "toUserName", toUserName, String.class);
    m_marshaller.marshal(requestBody, "catCode", catCode, String.class);

    return sendMessage(request);
  }

  /**
   * Returns nothing: the response from sendRequest is discarded, so a caller learns of problems
   * only through whatever sendRequest itself raises. The locations go as a String collection under
   * 'locations'.
   */
  @Override
  public void updateUserLocations(String userName, Collection<String> locations)
  {
    Message request = createRequest("updateUserLocations");
    MessageBody requestBody = request.getBody();

    m_marshaller.marshal(requestBody, "usrName", userName, String.class);
    m_marshaller.marshalCollection(requestBody, "locations", locations, String.class);
    sendRequest(request);
  }

  /**
   * Same pattern as updateUserLocations, with fund codes under 'fundCodes'. There is no returned
   * status.
   */
  @Override
  public void updateUserFundMasters(String userName, Collection<String> fundCodes)
  {
    Message request = createRequest("updateUserFundMasters");
    MessageBody requestBody = request.getBody();

    m_marshaller.marshal(requestBody, "usrName", userName, String.class);
    m_marshaller.marshalCollection(requestBody, "fundCodes", fundCodes, String.class);
    sendRequest(request);
  }

  /**
   * Reads one string from 'fundCodeNumsString'; the client does no parsing or splitting of it.
   */
  @Override
  public String getUserFundCodeNumsString(String userName)
  {
    Message request = createRequest("getUserFundCodeNumsString");
    MessageBody requestBody = request.getBody();

    m_marshaller.marshal(requestBody, "usrName", userName, String.class);
    Message response = sendRequest(request);

    return m_marshaller.unmarshal(response.getBody(), "fundCodeNumsString", String.class);
  }

  /**
   * Location counterpart of getUserFundCodeNumsString, read from 'locationCodeNumsString' as a
   * single unparsed string.
   */
  @Override
  public String getUserLocationCodeNumsString(String userName)
  {
    Message request = createRequest("getUserLocationCodeNumsString");
    MessageBody requestBody = request.getBody();

    m_marshaller.marshal(requestBody, "usrName", userName, String.class);
    Message response = sendRequest(request);

    return m_marshaller.unmarshal(response.getBody(), "locationCodeNumsString", String.class);
  }

  /**
   * The printer codes are marshalled as an Integer collection under 'codeNums', unlike the String
   * collections of the location and fund updates.
   */
  @Override
  public void updateUserPrinters(String userName, Collection<Integer> codeNums)
  {
    Message request = createRequest("updateUserPrinters");
    MessageBody requestBody = request.getBody();

    m_marshaller.marshal(requestBody, "usrName", userName, String.class);
    m_marshaller.marshalCollection(requestBody, "codeNums", codeNums, Integer.class);
    sendRequest(request);
  }

  /**
   * The language code is sent along with the user name. The roles under 'roles' are returned cast
   * to List, with no copy.
   */
  @Override
  public List<RoleSelection> getRolesForSelection(String userName, String languageCode)
  {
    Message request = createRequest("getRolesForSelection");
    MessageBody requestBody = request.getBody();

    m_marshaller.marshal(requestBody, "usrName", userName, String.class);
    m_marshaller.marshal(requestBody, "languageCode", languageCode, String.class);
    Message response = sendRequest(request);

    return (List<RoleSelection>) m_marshaller.unmarshalCollection(response.getBody(),
                                                                  "roles",
                                                                  RoleSelection.class);
  }

  /**
   * Sends the dashboard JSON as an opaque string under 'json'. The client neither validates nor
   * parses it.
   */
  @Override
  public void updateDashboard(String userName, String json)
  {
    Message request = createRequest("updateDashboard");
    MessageBody requestBody = request.getBody();

    m_marshaller.marshal(requestBody, "usrName", userName, String.class);
    m_marshaller.marshal(requestBody, "json", json, String.class);
    sendRequest(request);
  }

  /**
   * Reads the stored text from 'jsonText', the same reply key getJSON uses.
   */
  @Override
  public String getDashboard(String userName)
  {
    Message request = createRequest("getDashboard");
    MessageBody requestBody = request.getBody();

    m_marshaller.marshal(requestBody, "usrName", userName, String.class);
    Message response = sendRequest(request);

    return m_marshaller.unmarshal(response.getBody(), "jsonText", String.class);
  }

  /**
   * The same exchange as updateDashboard with an extra 'code' field placed ahead of the user name
   * and JSON.
   */
  @Override
  public void updateJSON(String code, String userName, String json)
  {
    Message request = createRequest("updateJSON");
    MessageBody requestBody = request.getBody();

    m_marshaller.marshal(requestBody, "code", code, String.class);
    m_marshaller.marshal(requestBody, "usrName", userName, String.class);
    m_marshaller.marshal(requestBody, "json", json, String.class);
    sendRequest(request);
  }

  /**
   * Pairs with updateJSON: the same 'code' and 'usrName' fields are sent, and the text is read
   * from 'jsonText'.
   */
  @Override
  public String getJSON(String code, String userName)
  {
    Message request = createRequest("getJSON");
    MessageBody requestBody = request.getBody();

    m_marshaller.marshal(requestBody, "code", code, String.class);
    m_marshaller.marshal(requestBody, "usrName", userName, String.class);
    Message response = sendRequest(request);

    return m_marshaller.unmarshal(response.getBody(), "jsonText", String.class);
  }

  /**
   * The password travels under 'userPwd', the same key verifyPassword uses. The reply is
   * discarded, so nothing here reports success.
   */
  @Override
  public void updatePassword(String userName, String password)
  {
    Message request = createRequest("updatePassword");
    MessageBody requestBody = request.getBody();

    m_marshaller.marshal(requestBody, "usrName", userName, String.class);
    m_marshaller.marshal(requestBody, "userPwd", password, String.class);
    sendRequest(request);
  }

  /**
   * A reply without 'result' reads as false, so a missing flag is treated the same as a failed
   * check.
   */
  @Override
  public boolean verifyPassword(String userName, String password)
  {
    Message request = createRequest("verifyPassword");
    MessageBody requestBody = request.getBody();

    m_marshaller.marshal(requestBody, "usrName", userName, String.class);
    m_marshaller.marshal(requestBody, "userPwd", password, String.class);

    MessageBody response = sendRequest(request).getBody();
    boolean result = response.getBoolean("result", false);
    return result;
  }

  @Override
  public Collection<? extends ScopeMenu> getScopeMenus()
  {
    // No parameters are sent. Menus are read from 'scopeMenus' as ScopeMenu objects.
    Message request = createRequest("getScopeMenus");
    Message response = sendRequest(request);

    return m_marshaller.unmarshalCollection(response.getBody(), "scopeMenus", ScopeMenu.class);
  }

  /**
   * Returns null when the reply signals an empty scope. Otherwise it unmarshals the menu from
   * 'scopeMenu'.
   */
  @Override
  public ScopeMenu getUserScopeMenu(String userName)
  {
    Message request = createRequest("getUserScopeMenu");
    MessageBody requestBody = request.getBody();

    m_marshaller.marshal(requestBody, "usrName", userName, String.class);
    MessageBody response = sendRequest(request).getBody();
    // Defaults to true. A reply that omits 'emptyScope' therefore returns null, and only an
    // explicit false leads to reading 'scopeMenu'.
    boolean emptyScope = response.getBoolean("emptyScope", true);
    if (emptyScope)
    {
      return null;
    }
    return m_marshaller.unmarshal(response, "scopeMenu", ScopeMenu.class);
  }

  @Override
  public Collection<Printer> getUserPrinters(String userName)
  {
    // Printers for the user are read from 'printers'. updateUserPrinters writes them as integer
    // code numbers rather than Printer objects.
    Message request = createRequest("getUserPrinters");
    MessageBody requestBody = request.getBody();

    m_marshaller.marshal(requestBody, "usrName", userName, String.class);
    Message response = sendRequest(request);

    return m_marshaller.unmarshalCollection(response.getBody(), "printers", Printer.class);
  }

  /**
   * A null categoryCode leaves the 'category' field out of the request entirely rather than
   * sending a null value. The template entries are read from 'keys'.
   */
  @Override
  public Collection<DesktopOption> getOptionsTemplate(String categoryCode)
  {
    Message request = createRequest("getOptionsTemplate");
    MessageBody requestBody = request.getBody();

    if (categoryCode != null)
    {
      m_marshaller.marshal(requestBody, "category", categoryCode, String.class);
    }

    Message response = sendRequest(request);

    return m_marshaller.unmarshalCollection(response.getBody(), "keys", DesktopOption.class);
  }

  /**
   * The user goes under 'name', not 'usrName', and is left out when null, in the same way as the
   * category in getOptionsTemplate.
   */
  @Override
  public Collection<IIIUserDesktopOption> getUserOptions(String username)
  {
    Message request = createRequest("getUserOptions");
    MessageBody requestBody = request.getBody();

    if (username != null)
    {
      m_marshaller.marshal(requestBody, "name", username, String.class);
    }

    Message response = sendRequest(request);

    return m_marshaller.unmarshalCollection(response.getBody(), "options", IIIUserDesktopOption.class);
  }

  /**
   * Each filter is added only when non-null, so the request can carry both, either or neither
   * field. Any combination reads its result from 'options'.
   */
  @Override
  public Collection<IIIUserDesktopOption> getOptions(String username, String categoryCode)
  {
    Message request = createRequest("getOptions");
    MessageBody requestBody = request.getBody();

    if (username != null)
    {
      m_marshaller.marshal(requestBody, "name", username, String.class);
    }
    if (categoryCode != null)
    {
      m_marshaller.marshal(requestBody, "category", categoryCode, String.class);
    }

    Message response = sendRequest(request);

    return m_marshaller.unmarshalCollection(response.getBody(), "options", IIIUserDesktopOption.class);
  }

  /**
   * Returns true without any round trip when there is nothing to send. For example, an empty list
   * yields true immediately, while a list of two options is marshalled under 'options' and the
   * reply's 'result' decides.
   */
  @Override
  public boolean updateOptions(String userName, Collection<IIIUserOption> options)
  {
    if ((options == null) || (options.size() < 1))
    {
      return true;
    }

    Message request = createRequest("updateOptions");
    MessageBody requestBody = request.getBody();

    m_marshaller.marshal(requestBody, "name", userName, String.class);
    m_marshaller.marshalCollection(requestBody, "options", options, IIIUserOption.class);

    MessageBody response = sendRequest(request).getBody();
    // Defaults to false, so a reply lacking 'result' reports the update as not done.
    boolean result = response.getBoolean("result", false);
    return result;
  }

  @Override
  public boolean updateUserDesktopOptions(String userName, Map<String, String> desktopOptions)
  {
    return false;
  }

  /**
   * Takes option strings rather than IIIUserOption objects. It uses the same empty-input shortcut
   * to true as updateOptions, but sends under 'usrName' and 'userDesktopOptions'.
   */
  @Override
  public boolean updateUsrDesktopOptions(String userName, Collection<String> desktopOptions)
  {
    if ((desktopOptions == null) || (desktopOptions.size() < 1))
    {
      return true;
    }

    Message request = createRequest("updateUsrDesktopOptions");
    MessageBody requestBody = request.getBody();

    m_marshaller.marshal(requestBody, "usrName", userName, String.class);
    m_marshaller.marshalCollection(requestBody, "userDesktopOptions", desktopOptions, String.class);

    MessageBody response = sendRequest(request).getBody();
    boolean result = response.getBoolean("result", false);
    return result;
  }

  /**
   * The reply key 'briefUsers' is shared with getBriefUsersSummary and
   * getAllNonIndependentLimitedBriefUsers. The collection is returned cast to List.
   */
  @Override
  public List<BriefUser> getBriefUsers()
  {
    Message request = createRequest("getBriefUsers");
    Message response = sendRequest(request);
    return (List<BriefUser>) m_marshaller.unmarshalCollection(response.getBody(), "briefUsers", BriefUser.class);
  }

  @Override
  public List<BriefUser> getBriefUsersSummary(boolean isIIIUser, String languageCode)
  {
    // The flag is marshalled with boolean.class, while languageCode goes through the
    // three-argument marshal overload. Both fields go into the body before sending.
    Message request = createRequest("getBriefUsersSummary");
    m_marshaller.marshal(request.getBody(), "isIIIUser", isIIIUser, boolean.class);
    m_marshaller.marshal(request.getBody(), "languageCode", languageCode);
    Message response = sendRequest(request);
    return (List<BriefUser>) m_marshaller.unmarshalCollection(response.getBody(), "briefUsers", BriefUser.class);
  }

  /**
   * Shared result path for the String-returning writes. It turns a fault, a body value or a thrown
   * exception into one returned string.
   */
  private String sendMessage(Message request)
  {
    try
    {
      Message response = sendRequest(request);
      // A fault takes precedence: when getFault() is non-null, its error message is returned and
      // the body is not read.
      if (response.getFault() != null)
      {
        return response.getFault().getErrorMessage();
      }

      // With no fault, the string stored under 'error' becomes the result, so callers read this
      // return value as the service's report for the call.
      return m_marshaller.unmarshal(response.getBody(), "error", String.class);
    }
    catch (Exception e)
    {
      // Any Exception from sending or unmarshalling is caught here, so these String operations
      // report it as text instead of throwing. The text is Throwable.getMessage(), which can be
      // null.
      return e.getMessage();
    }
  }

  /**
   * Sorting is requested through 'orderByColumn' and 'ascendingOrder'. This method does no sorting
   * itself, and the list keeps the order in which the unmarshalled collection iterates.
   */
  @Override
  public List<PermissionInfo> getPermissionsSummary(String langCode,
                                                    String orderByColumn,
                                                    boolean ascendingOrder)
  {
    Message request = createRequest("getPermissionsSummary");
    m_marshaller.marshal(request.getBody(), "langCode", langCode);
    m_marshaller.marshal(request.getBody(), "orderByColumn", orderByColumn);
    m_marshaller.marshal(request.getBody(), "ascendingOrder", ascendingOrder);
    Message response = sendRequest(request);
    Collection<PermissionInfo> permissionsSummary = m_marshaller.unmarshalCollection(response.getBody(),
                                                                                     "permissionsSummary",
                                                                                     PermissionInfo.class);
    // Copying into a new ArrayList gives the caller a List it owns, whatever collection type the
    // marshaller produced.
    return new ArrayList<PermissionInfo>(permissionsSummary);
  }

  /**
   * The exclusion flag is passed through as is. Assigned users are read from 'assignedUsers' and
   * copied into a fresh list.
   */
  @Override
  public List<BriefUser> getAssignedUsersForPermission(String permissionCode,
                                                       boolean excludeUnlimitedIndependentUsers)
  {
    Message request = createRequest("getAssignedUsersForPermission");
    m_marshaller.marshal(request.getBody(), "permissionCode", permissionCode);
    m_marshaller.marshal(request.getBody(),
                         "excludeUnlimitedIndependentUsers",
                         excludeUnlimitedIndependentUsers);
    Message response = sendRequest(request);
    Collection<BriefUser> assignedUsers = m_marshaller.unmarshalCollection(response.getBody(),
                                                                            "assignedUsers",
                                                                            BriefUser.class);
    return new ArrayList<BriefUser>(assignedUsers);
  }

  /**
   * Mirror of getAssignedUsersForPermission that reads 'unassignedUsers' instead.
   */
  @Override
  public List<BriefUser> getUnassignedUsersForPermission(String permissionCode,
                                                         boolean excludeUnlimitedIndependentUsers)
  {
    Message request = createRequest("getUnassignedUsersForPermission");
    m_marshaller.marshal(request.getBody(), "permissionCode", permissionCode);
    m_marshaller.marshal(request.getBody(),
                         "excludeUnlimitedIndependentUsers",
                         excludeUnlimitedIndependentUsers);
    Message response = sendRequest(request);
    Collection<BriefUser> unassignedUsers = m_marshaller.unmarshalCollection(response.getBody(),
                                                                              "unassignedUsers",
                                                                              BriefUser.class);
    return new ArrayList<BriefUser>(unassignedUsers);
  }

  /**
   * Additions and removals go together in one request, under 'addUserNames' and 'removeUserNames'.
   * The reply is discarded.
   */
  @Override
  public void updateUsersForPermission(String permissionCode,
                                       List<String> addUserNames,
                                       List<String> removeUserNames)
  {
    Message request = createRequest("updateUsersForPermission");
    m_marshaller.marshal(request.getBody(), "permissionCode", permissionCode);
    m_marshaller.marshalCollection(request.getBody(), "addUserNames", addUserNames, String.class);
    m_marshaller.marshalCollection(request.getBody(),
                                   "removeUserNames",
                                   removeUserNames,
                                   String.class);
    sendRequest(request);
  }

  /**
   * Sends the user under 'userName', not 'usrName'. The permissions come from
   * 'assignedPermissions' and are copied into a new list.
   */
  @Override
  public List<PermissionInfo> getAssignedPermissionsForUser(String userName, String langCode)
  {
    Message request = createRequest("getAssignedPermissionsForUser");
    m_marshaller.marshal(request.getBody(), "userName", userName);
    m_marshaller.marshal(request.getBody(), "langCode", langCode);
    Message response = sendRequest(request);
    Collection<PermissionInfo> assignedPermissions = m_marshaller.unmarshalCollection(response.getBody(),
                                                                                       "assignedPermissions",
                                                                                       PermissionInfo.class);
    return new ArrayList<PermissionInfo>(assignedPermissions);
  }

  /**
   * Mirror of getAssignedPermissionsForUser that reads 'unassignedPermissions'.
   */
  @Override
  public List<PermissionInfo> getUnassignedPermissionsForUser(String userName, String langCode)
  {
    Message request = createRequest("getUnassignedPermissionsForUser");
    m_marshaller.marshal(request.getBody(), "userName", userName);
    m_marshaller.marshal(request.getBody(), "langCode", langCode);
    Message response = sendRequest(request);
    Collection<PermissionInfo> unassignedPermissions = m_marshaller.unmarshalCollection(response.getBody(),
                                                                                         "unassignedPermissions",
                                                                                         PermissionInfo.class);
    return new ArrayList<PermissionInfo>(unassignedPermissions);
  }

  /**
   * Both code lists travel in one request after the user name. Nothing is returned from the reply.
   */
  @Override
  public void updatePermissionsForUser(String userName,
                                       List<String> addPermissionCodes,
                                       List<String> removePermissionCodes)
  {
    Message request = createRequest("updatePermissionsForUser");
    m_marshaller.marshal(request.getBody(), "userName", userName);
    m_marshaller.marshalCollection(request.getBody(),
                                   "addPermissionCodes",
                                   addPermissionCodes,
                                   String.class);
    m_marshaller.marshalCollection(request.getBody(),
                                   "removePermissionCodes",
                                   removePermissionCodes,
                                   String.class);
    sendRequest(request);
  }

  /**
   * Guards fromUserName first and then toUser, each with its own message. The settings map is
   * marshalled with String values under 'settings', and the outcome text comes from sendMessage.
   */
  @Override
  public String importSettings(String fromUserName, IIIUser toUser, Map<String, String> settings)
  {
    if (fromUserName == null)
    {
      return "Error: must provide import from user";
    }

    if (toUser == null)
    {
      return "Error: must provide import to user";
    }

    Message request = createRequest("importSettings");
    m_marshaller.marshal(request.getBody(), "fromUserName", fromUserName, String.class);
    m_marshaller.marshal(request.getBody(), "iiiUser", toUser, IIIUser.class);
    m_marshaller.marshalMap(request.getBody(), "settings", settings, String.class);

    return sendMessage(request);
  }

  /**
   * Unlike getPermissionsSummary, no column is sent, only the language and direction. The entries
   * are still PermissionInfo objects, read from 'applicationsSummary'.
   */
  @Override
  public List<PermissionInfo> getApplicationsSummary(String langCode,
                                                     boolean ascendingOrder)
  {
    Message request = createRequest("getApplicationsSummary");
    m_marshaller.marshal(request.getBody(), "langCode", langCode);
    m_marshaller.marshal(request.getBody(), "ascendingOrder", ascendingOrder);
    Message response = sendRequest(request);
    Collection<PermissionInfo> applicationsSummary = m_marshaller.unmarshalCollection(response.getBody(),
                                                                                     "applicationsSummary",
                                                                                     PermissionInfo.class);
    return new ArrayList<PermissionInfo>(applicationsSummary);
  }

  /**
   * Same request fields as the permission queries. The result comes from 'assignedApplications'
   * and is copied into a new list.
   */
  @Override
  public List<PermissionInfo> getAssignedApplicationsForUser(String userName, String langCode)
  {
    Message request = createRequest("getAssignedApplicationsForUser");
    m_marshaller.marshal(request.getBody(), "userName", userName);
    m_marshaller.marshal(request.getBody(), "langCode", langCode);
    Message response = sendRequest(request);
    Collection<PermissionInfo> assignedApplications = m_marshaller.unmarshalCollection(response.getBody(),
                                                                                         "assignedApplications",
                                                                                         PermissionInfo.class);
    return new ArrayList<PermissionInfo>(assignedApplications);
  }

  /**
   * Mirror of getAssignedApplicationsForUser that reads 'unassignedApplications'.
   */
  @Override
  public List<PermissionInfo> getUnassignedApplicationsForUser(String userName, String langCode)
  {
    Message request = createRequest("getUnassignedApplicationsForUser");
    m_marshaller.marshal(request.getBody(), "userName", userName);
    m_marshaller.marshal(request.getBody(), "langCode", langCode);
    Message response = sendRequest(request);
    Collection<PermissionInfo> unassignedApplications = m_marshaller.unmarshalCollection(response.getBody(),
                                                                                           "unassignedApplications",
                                                                                           PermissionInfo.class);
    return new ArrayList<PermissionInfo>(unassignedApplications);
  }

  /**
   * The code goes under 'userGroupCode', and the result text comes from sendMessage.
   */
  @Override
  public String deleteUserGroup(String userGroupCode)
  {
    Message request = createRequest("deleteUserGroup");
    m_marshaller.marshal(request.getBody(), "userGroupCode", userGroupCode, String.class);
    return sendMessage(request);
  }

  /**
   * Only the isIIIUser flag is sent. The summaries are returned from 'functionUserSummaries'
   * without copying.
   */
  @Override
  public Collection<FunctionUserSummary> getFunctionUserSummaries(boolean isIIIUser)
  {
    Message request = createRequest("getFunctionUserSummaries");
    m_marshaller.marshal(request.getBody(), "isIIIUser", isIIIUser, boolean.class);
    Message response = sendRequest(request);

    return m_marshaller.unmarshalCollection(response.getBody(),
                                            "functionUserSummaries",
                                            FunctionUserSummary.class);
  }

  /**
   * The function code is sent with String.class, followed by the user lists to add and remove; the
   * reply is discarded.
   */
  @Override
  public void updateUsersForFunction(String functionCode,
                                     List<String> addUserNames,
                                     List<String> removeUserNames)
  {
    Message request = createRequest("updateUsersForFunction");
    m_marshaller.marshal(request.getBody(), "functionCode", functionCode, String.class);
    m_marshaller.marshalCollection(request.getBody(), "addUserNames", addUserNames, String.class);
    m_marshaller.marshalCollection(request.getBody(),
                                   "removeUserNames",
                                   removeUserNames,
                                   String.class);
    sendRequest(request);
  }

  /**
   * Single-function version of getFunctionUserSummaries, read from 'functionUserSummary'.
   */
  @Override
  public FunctionUserSummary getFunctionUserSummary(String functionCode, boolean isIIIUser)
  {
    Message request = createRequest("getFunctionUserSummary");
    m_marshaller.marshal(request.getBody(), "functionCode", functionCode, String.class);
    m_marshaller.marshal(request.getBody(), "isIIIUser", isIIIUser, boolean.class);
    Message response = sendRequest(request);

    return m_marshaller.unmarshal(response.getBody(),
                                  "functionUserSummary",
                                  FunctionUserSummary.class);
  }

  /**
   * User-centred summary keyed by 'usrName', read from 'userFunctionSummary'.
   */
  @Override
  public UserFunctionSummary getUserFunctionSummary(String userName)
  {
    Message request = createRequest("getUserFunctionSummary");
    m_marshaller.marshal(request.getBody(), "usrName", userName, String.class);
    Message response = sendRequest(request);

    return m_marshaller.unmarshal(response.getBody(),
                                  "userFunctionSummary",
                                  UserFunctionSummary.class);
  }

  /**
   * Uses 'usrName', unlike the permission and workflow updates, which send 'userName'.
   */
  @Override
  public void updateFunctionsForUser(String userName,
                                     List<String> addFunctionCodes,
                                     List<String> removeFunctionCodes)
  {
    Message request = createRequest("updateFunctionsForUser");
    m_marshaller.marshal(request.getBody(), "usrName", userName, String.class);
    m_marshaller.marshalCollection(request.getBody(),
                                   "addFunctionCodes",
                                   addFunctionCodes,
                                   String.class);
    m_marshaller.marshalCollection(request.getBody(),
                                   "removeFunctionCodes",
                                   removeFunctionCodes,
                                   String.class);
    sendRequest(request);
  }

  /**
   * Sends 'filterDisabled' as true under the same operation name as the three-argument overload,
   * so this call behaves like that overload with filterDisabled = true.
   */
  @Override
  public List<WorkflowSummary> getAssignedWorkflowsForUser(String userName, String langCode)
  {
    Message request = createRequest("getAssignedWorkflowsForUser");
    m_marshaller.marshal(request.getBody(), "userName", userName);
    m_marshaller.marshal(request.getBody(), "langCode", langCode);
    m_marshaller.marshal(request.getBody(), "filterDisabled", true);
    Message response = sendRequest(request);
    Collection<WorkflowSummary> assignedWorkflows = m_marshaller.unmarshalCollection(response.getBody(),
                                                                                      "assignedWorkflows",
                                                                                      WorkflowSummary.class);
    return new ArrayList<WorkflowSummary>(assignedWorkflows);
  }

  /**
   * Passes the caller's filterDisabled through. The reply is read from 'assignedWorkflows' and
   * copied into a new list.
   */
  @Override
  public List<WorkflowSummary> getAssignedWorkflowsForUser(String userName,
                                                           String langCode,
                                                           boolean filterDisabled)
  {
    Message request = createRequest("getAssignedWorkflowsForUser");
    m_marshaller.marshal(request.getBody(), "userName", userName);
    m_marshaller.marshal(request.getBody(), "langCode", langCode);
    m_marshaller.marshal(request.getBody(), "filterDisabled", filterDisabled);
    Message response = sendRequest(request);
    Collection<WorkflowSummary> assignedWorkflows = m_marshaller.unmarshalCollection(response.getBody(),
      "assignedWorkflows",
      WorkflowSummary.class);
    return new ArrayList<WorkflowSummary>(assignedWorkflows);
  }

  @Override
  public List<WorkflowSummary> getUnassignedWorkflowsForUser(String userName,
                                                             String langCode)
  {
    // No filter flag is sent here. Results come from 'unassignedWorkflows' and are copied.
    Message request = createRequest("getUnassignedWorkflowsForUser");
    m_marshaller.marshal(request.getBody(), "userName", userName);
    m_marshaller.marshal(request.getBody(), "langCode", langCode);
    Message response = sendRequest(request);
    Collection<WorkflowSummary> unassignedWorkflows = m_marshaller.unmarshalCollection(response.getBody(),
                                                                                         "unassignedWorkflows",
                                                                                         WorkflowSummary.class);
    return new ArrayList<WorkflowSummary>(unassignedWorkflows);
  }

  @Override
  public void updateWorkflowsForUser(String userName,
                                     List<String> addWorkflowNames,
                                     List<String> removeWorkflowNames)
  {
    // Workflows are identified by name in both lists. Both lists go in one request after
    // 'userName'.
    Message request = createRequest("updateWorkflowsForUser");
    m_marshaller.marshal(request.getBody(), "userName", userName);
    m_marshaller.marshalCollection(request.getBody(),
                                   "addWorkflowNames",
                                   addWorkflowNames,
                                   String.class);
    m_marshaller.marshalCollection(request.getBody(),
                                   "removeWorkflowNames",
                                   removeWorkflowNames,
                                   String.class);
    sendRequest(request);
  }

  /**
   * The numeric workflowId is marshalled through the three-argument overload alongside the
   * exclusion flag. Users are read from 'assignedUsers', the same key the permission version uses.
   */
  @Override
  public List<BriefUser> getAssignedUsersForWorkflow(int workflowId,
                                                     boolean excludeUnlimitedIndependentUsers)
  {
    Message request = createRequest("getAssignedUsersForWorkflow");
    m_marshaller.marshal(request.getBody(), "workflowId", workflowId);
    m_marshaller.marshal(request.getBody(),
                         "excludeUnlimitedIndependentUsers",
                         excludeUnlimitedIndependentUsers);
    Message response = sendRequest(request);
    Collection<BriefUser> assignedUsers = m_marshaller.unmarshalCollection(response.getBody(),
                                                                            "assignedUsers",
                                                                            BriefUser.class);
    return new ArrayList<BriefUser>(assignedUsers);
  }

  /**
   * Mirror of getAssignedUsersForWorkflow that reads 'unassignedUsers'.
   */
  @Override
  public List<BriefUser> getUnassignedUsersForWorkflow(int workflowId,
                                                       boolean excludeUnlimitedIndependentUsers)
  {
    Message request = createRequest("getUnassignedUsersForWorkflow");
    m_marshaller.marshal(request.getBody(), "workflowId", workflowId);
    m_marshaller.marshal(request.getBody(),
                         "excludeUnlimitedIndependentUsers",
                         excludeUnlimitedIndependentUsers);
    Message response = sendRequest(request);
    Collection<BriefUser> unassignedUsers = m_marshaller.unmarshalCollection(response.getBody(),
                                                                              "unassignedUsers",
                                                                              BriefUser.class);
    return new ArrayList<BriefUser>(unassignedUsers);
  }

  /**
   * Workflow counterpart of updateUsersForPermission: it sends the id, then the add list and the
   * remove list.
   */
  @Override
  public void updateUsersForWorkflow(int workflowId,
                                     List<String> addUserNames,
                                     List<String> removeUserNames)
  {
    Message request = createRequest("updateUsersForWorkflow");
    m_marshaller.marshal(request.getBody(), "workflowId", workflowId);
    m_marshaller.marshalCollection(request.getBody(), "addUserNames", addUserNames, String.class);
    m_marshaller.marshalCollection(request.getBody(),
                                   "removeUserNames",
                                   removeUserNames,
                                   String.class);
    sendRequest(request);
  }

  /**
   * All group codes travel as one string under 'userGroupCodes'. The client does not split or
   * check them.
   */
  @Override
  public void updateUserGroupSemaphoreNum(String userGroupCodes)
  {
    Message request = createRequest("updateUserGroupSemaphoreNum");
    MessageBody requestBody = request.getBody();
    
    m_marshaller.marshal(requestBody, "userGroupCodes", userGroupCodes, String.class);
    sendRequest(request);
  }

  @Override
  public Collection<WorkflowSummary> getUserWorkflowSummaries(String userName,
                                                              String languageCode)
  {
    // Both user and language go through the marshaller with String.class. Summaries are read from
    // 'userWorkflowSummaries'.
    Message request = createRequest("getUserWorkflowSummaries");
    m_marshaller.marshal(request.getBody(), "usrName", userName, String.class);
    m_marshaller.marshal(request.getBody(), "languageCode", languageCode, String.class);
    Message response = sendRequest(request);

    return m_marshaller.unmarshalCollection(response.getBody(),
                                            "userWorkflowSummaries",
                                            WorkflowSummary.class);
  }

  @Override
  public Collection<String> getMonthlyUserNames()
  {
    // No parameters are sent; the names come back under 'monthlyUserNames'.
    Message request = createRequest("getMonthlyUserNames");
    Message response = sendRequest(request);

    return m_marshaller.unmarshalCollection(response.getBody(), "monthlyUserNames", String.class);
  }

  /**
   * Packs three name lists and the order map into a single request under separate keys. The map is
   * marshalled with Integer values under 'workflowOrders', and nothing is read from the reply.
   */
  @Override
  public void updateWorkflowsWithOrderForUser(String userName,
                                              List<String> addWorkflowNames,
                                              List<String> removeWorkflowNames,
                                              List<String> updateWorkflowNames,
                                              Map<String, Integer> workflowOrders)
  {
    Message request = createRequest("updateWorkflowsWithOrderForUser");
    m_marshaller.marshal(request.getBody(), "userName", userName);
    m_marshaller.marshalCollection(request.getBody(),
                                   "addWorkflowNames",
                                   addWorkflowNames,
                                   String.class);
    m_marshaller.marshalCollection(request.getBody(),
                                   "removeWorkflowNames",
                                   removeWorkflowNames,
                                   String.class);
    m_marshaller.marshalCollection(request.getBody(),
                                   "updateWorkflowNames",
                                   updateWorkflowNames,
                                   String.class);
    m_marshaller.marshalMap(request.getBody(),
                            "workflowOrders",
                            workflowOrders,
                            Integer.class);
    sendRequest(request);    
  }

  /**
   * Carries only the add list and the order map, using the same keys as
   * updateWorkflowsWithOrderForUser for those two parts.
   */
  @Override
  public void addWorkflowsWithOrderForUserDsconvert(String userName,
                                                    List<String> addWorkflowNames,
                                                    Map<String, Integer> workflowOrders)
  {
    Message request = createRequest("addWorkflowsWithOrderForUserDsconvert");
    m_marshaller.marshal(request.getBody(), "userName", userName);
    m_marshaller.marshalCollection(request.getBody(),
                                   "addWorkflowNames",
                                   addWorkflowNames,
                                   String.class);
    m_marshaller.marshalMap(request.getBody(),
                            "workflowOrders",
                            workflowOrders,
                            Integer.class);
    sendRequest(request);    
  }
  
  @Override
  public List<BriefUser> getAllNonIndependentLimitedBriefUsers()
  {
    // Brief-user counterpart of getAllNonIndependentLimitedIIIUsers. It reads 'briefUsers' rather
    // than 'limited_iii_users'.
    Message request = createRequest("getAllNonIndependentLimitedBriefUsers");
    Message response = sendRequest(request);
    return (List<BriefUser>) m_marshaller.unmarshalCollection(response.getBody(), "briefUsers", BriefUser.class);
  }

  @Override
  public void assignPermissionToUsers(int permissionId, List<String> userNameList)
  {
    // The permission is chosen by numeric id, set with setInt, while the user names go as a String
    // collection under 'userNameList'.
    Message request = createRequest("assignPermissionToUsers");

    request.getBody().setInt("permissionId", permissionId);
    m_marshaller.marshalCollection(request.getBody(), "userNameList", userNameList, String.class);
    sendRequest(request);
  }

  @Override
  public String getToken(String userName, String key)
  {
    Message request = createRequest("getToken");

    request.getBody().setString("userName", userName);
    request.getBody().setString("key", key);
    Message response = sendRequest(request);

    // Falls back to the empty string when 'token' is absent, so the caller gets "" rather than
    // null and cannot tell a missing token from an empty one.
    return response.getBody().getString("token", "");
  }

  @Override
  public boolean validateToken(String userName, String token)
  {
    Message request = createRequest("validateToken");

    request.getBody().setString("userName", userName);
    request.getBody().setString("token", token);
    Message response = sendRequest(request);

    // A reply without 'result' counts as an invalid token.
    return response.getBody().getBoolean("result", false);
  }

  @Override
  public boolean isValidRole(int roleId)
  {
    // The id is set directly with setInt. A missing 'result' reads as false, the same default the
    // other boolean checks here use.
    Message request = createRequest("isValidRole");
    MessageBody requestBody = request.getBody();

    requestBody.setInt("roleId", roleId);
    MessageBody response = sendRequest(request).getBody();
    boolean result = response.getBoolean("result", false);
    return result;
  }
  
  @Override
  public Map<String, Integer> getIIIUserKeys()
  {
    Message request = createRequest("getIIIUserKeys");
    Message response = sendRequest(request);
    // Reads a map from string keys to Integer values stored under 'iiiUserKeys'.
    return m_marshaller.unmarshalMap(response.getBody(), "iiiUserKeys", Integer.class);
  }

  @Override
  public String getUserDesktopOption(String userName, String optionCode)
  {
    // Sends the user and option code, then reads the single value from 'optionValue' as a string.
    Message request = createRequest("getUserDesktopOption");
    MessageBody requestBody = request.getBody();

    m_marshaller.marshal(requestBody, "usrName", userName, String.class);
    m_marshaller.marshal(requestBody, "optionCode", optionCode, String.class);
    Message response = sendRequest(request);

    return m_marshaller.unmarshal(response.getBody(), "optionValue", String.class);
  }

  @Override
  public void updateUserEload2Bib(String userName, Collection<String> eload2bibElement)
  {
    // Sends the user under 'usrName' and the elements as a String collection under
    // 'eload2bibElement'. The reply is discarded.
    Message request = createRequest("updateUserEload2Bib");
    MessageBody requestBody = request.getBody();

    m_marshaller.marshal(requestBody, "usrName", userName, String.class);
    m_marshaller.marshalCollection(requestBody, "eload2bibElement", eload2bibElement, String.class);
    sendRequest(request);
  }

  @Override
  public void uploadEload2bibForUsers(int acctunit, Collection<String> eload2bib)
  {
    throw new RuntimeException("Not supported");
  }
}
