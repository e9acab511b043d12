package com.taltalix.record2.dao;

import com.taltalix.record2.HoldingRecord;
import com.taltalix.record2.OrderedParentLink;
import com.taltalix.record2.ResourceRecord;

/**
 * Resource (parent) to holding (child) link. Equality and hashing come from RecordLinkImpl's
 * shared helpers.
 */
public class ResourceHoldingRelatedLink extends RecordLinkImpl<ResourceRecord, HoldingRecord>
		implements OrderedParentLink<ResourceRecord, HoldingRecord> {

    private Long id;

	protected ResourceHoldingRelatedLink() {}

	/**
	 * Builds a new instance of {@link ResourceHoldingRelatedLink}, with position in parent 0.
	 */
	public ResourceHoldingRelatedLink(ResourceRecord resource, HoldingRecord holding) {
        // The position in child is left null.
        super(resource, holding, 0, null);
	}

	/**
	 * resPos becomes the position in parent, and the position in child is left null.
	 */
	public ResourceHoldingRelatedLink(ResourceRecord resource, HoldingRecord hr, int resPos) {
        super(resource, hr, resPos, null);
    }


    public Long getId() {
        return id;
	}

	void setId(Long id) {
		this.id = id;
	}

    @Override
    public void setParent( ResourceRecord parent ){ super.setParent( parent ); }

    /**
     * Sets the position (display order) of this link in the child record ({@link HoldingRecord}).
     *
     * @param pos Position (Display Order), can be null
     */
    @Override
    public void setPositionInChild(Integer pos) {

        // Null is accepted and stored as is.
        super.setPositionInChild(pos);
    }

    @Override
    public boolean equals(Object obj) { return RecordLinkImpl.standardEquals(this, obj); }

    @Override
    public int hashCode() { return RecordLinkImpl.standardHashCode(this); }

}
