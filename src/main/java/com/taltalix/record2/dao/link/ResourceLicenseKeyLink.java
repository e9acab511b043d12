/*
 * Represents a link from a resource (parent) to a license (child) with two optional orders: the
 * license's place among the resource's licenses and the resource's place among the license's
 * resources. Each getter reports MAX_LINKS when its order is null. Equality and hashing use only
 * the two hashes.
 */
package com.taltalix.record2.dao.link;

import com.taltalix.record2.OrderedChildKeyLink;
import com.taltalix.record2.RecordType;

public class ResourceLicenseKeyLink implements OrderedChildKeyLink {
  public static final int MAX_LINKS = 10000;
  private long id;
  private Long resource;
  private Long license;
  private Integer licensesDisplayOrder;
  private Integer resourcesDisplayOrder;
  
  protected ResourceLicenseKeyLink() {
  }
  
  @Override
  public RecordType getParentType() {
    return RecordType.RESOURCE;
  }
  
  @Override
  public RecordType getChildType() {
    return RecordType.LICENSE;
  }
  
  @Override
  public Long getParentHash() {
    return this.resource;
  }
  
  @Override
  public int getPositionInParent() {
    // Null licensesDisplayOrder gives 10000. For example, stored 1 gives 1.
    return this.licensesDisplayOrder != null ? this.licensesDisplayOrder : MAX_LINKS;
  }
  
  @Override
  public void setPositionInParent(Integer n) {
    this.licensesDisplayOrder = n;
  }

  @Override
  public Long getChildHash() {
    return this.license;
  }

  @Override
  public int getPositionInChild() {
    // Child-side fallback read from resourcesDisplayOrder. No setter for it appears here, so the
    // value comes only from how the object is populated.
    return this.resourcesDisplayOrder != null ? this.resourcesDisplayOrder : MAX_LINKS;
  }
  
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // The resource and license hashes must be non-null, because both are dereferenced directly.
    if (obj instanceof ResourceLicenseKeyLink) {
      // compare our resource and license pointers
      return this.resource.equals(((ResourceLicenseKeyLink) obj).resource)
          && this.license.equals(((ResourceLicenseKeyLink) obj).license);
    } else {
      return false;
    }
  }
  
  @Override
  public int hashCode() {
    // Gives resource + 37 * license. For example, resource 6 and license 1 give 43. Both orders
    // stay out, matching equals.
    return this.resource.hashCode() + 37 * this.license.hashCode();
  }

}
