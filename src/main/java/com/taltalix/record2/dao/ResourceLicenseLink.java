/*
 * Links a resource record as parent to a license record as child, with a nullable display order
 * for each side. A missing order reads as MAX_LINKS, so an unordered link ranks after any stored
 * position below 10000 when positions are compared. Parent and child hashes are the records' ids.
 * Equality and hashing use the two record objects, so a link with a null resource or license
 * throws NullPointerException in these methods.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.LicenseRecord;
import com.taltalix.record2.OrderedChildLink;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.ResourceRecord;

public class ResourceLicenseLink implements OrderedChildLink<ResourceRecord, LicenseRecord> {

    public static final int MAX_LINKS = 10000;

    private ResourceRecord resource;
    private LicenseRecord license;
    private Integer licensesDisplayOrder;
    private Integer resourcesDisplayOrder;
    private int id;

    @SuppressWarnings( "unused" )
    protected ResourceLicenseLink() {
    }

    ResourceLicenseLink(ResourceRecord resource, LicenseRecord license) {
        this.resource = resource;
        this.license = license;
    }

    @Override
    public RecordType getParentType() { return RecordType.RESOURCE; }

    @Override
    public RecordType getChildType() { return RecordType.ORDER; }

    @Override
    public Long getParentHash() { return resource.getId(); }

    @Override
    public Long getChildHash() { return license.getId(); }

    @Override
    public ResourceRecord getParent() { return resource; }

    /**
     * licensesDisplayOrder serves as the position in the parent; for example, null gives 10000 and
     * 3 gives 3.
     */
    @Override
    public int getPositionInParent() { return licensesDisplayOrder != null ? licensesDisplayOrder : MAX_LINKS; }

    @Override
    public void setPositionInParent(Integer pos) { licensesDisplayOrder = pos; }

    @Override
    public LicenseRecord getChild() { return license; }

    @Override
    public int getPositionInChild() { return resourcesDisplayOrder != null ? resourcesDisplayOrder : MAX_LINKS; }

    /**
     * Accepts null, which puts this side back to reading MAX_LINKS.
     */
    public void setPositionInChild(Integer pos) { resourcesDisplayOrder = pos; }

    public boolean equals(Object obj) {
        if (this == obj) { return true; }
        if (obj instanceof ResourceLicenseLink) {
            return resource.equals(((ResourceLicenseLink) obj).resource) && license.equals(((ResourceLicenseLink) obj).license);
        }
        return false;
    }

    public int hashCode() {
        // Uses the same two objects as equals, so equal links share a hash; for example, hashes 2
        // and 5 give 2 + 37 * 5 = 187.
        return resource.hashCode() + 37 * license.hashCode();
    }
}
