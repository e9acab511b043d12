/*
 * Concrete UserBase subclass whose constructor passes the int username through.
 */
package com.taltalix.community.stub;

import com.taltalix.community.UserBase;

public class UserStub extends UserBase {
  public UserStub(int username) {
    super(username);
  }
}
