/*
 * Read-only row describing one permission: id, code, names, category, user count with a text
 * summary, and an isIIIOnly flag.
 */
package com.taltalix.iiiuser;

public interface PermissionInfo {

    int getId();
    String getCode();
    String getName();
    String getCategoryName();
    int getUserCount();
    String getUserCountSummary();
    Boolean isIIIOnly();
    String getDisplayName();
}
