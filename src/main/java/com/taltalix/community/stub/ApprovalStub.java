/*
 * Concrete subclass that makes ApprovalBase instantiable; both constructors pass their arguments
 * unchanged to the matching base constructors and add nothing.
 */
package com.taltalix.community.stub;

import com.taltalix.community.ApprovalBase;

import java.util.Date;

public class ApprovalStub extends ApprovalBase {
  public ApprovalStub(boolean approved) {
    super(approved);
  }
  public ApprovalStub(boolean approved, String approvedBy, Date approvedDate) {
    super(approved, approvedBy, approvedDate);
  }
}
