/*
 * Request link built on RecordKeyLinkImpl, reading its parentsPosition and childsPosition fields.
 * It adds an id and a VirtualPatronInfoImpl holder for the ptype, and exposes that same holder as
 * VirtualItemInfo only for virtual item hashes with a central location code. getPositionInParent
 * reads childsPosition and getPositionInChild reads parentsPosition, each defaulting to 1000.
 */
package com.taltalix.record2.dao.link;

import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RequestKey;
import com.taltalix.record2.VirtualItemInfo;
import com.taltalix.record2.dao.RecordKeyLinkImpl;
import com.taltalix.record2.dao.VirtualPatronInfoImpl;

public class RequestKeyImpl extends RecordKeyLinkImpl  implements RequestKey {
  private Long id;
  
  private VirtualPatronInfoImpl vpInfo;
  
  RequestKeyImpl() {
    this.vpInfo = new VirtualPatronInfoImpl();
  }
  
  @Override
  public Short getPtype() {
    return getVirtualPatronInfo().getPtype();
  }
  
  public void setPtype(Short ptype) {
    getVirtualPatronInfo().setPtype(ptype);
  }
  
  /**
   * Returns the raw Integer, which may be null. getPositionInParent, which reads the same field,
   * substitutes 1000 instead.
   */
  public Integer getItemsPos() {
    return childsPosition;
  }

  public Integer getPatronsPos() {
    return parentsPosition;
  }
  
  @Override
  public VirtualPatronInfoImpl getVirtualPatronInfo() {
    // Re-creates the holder when the field is null, so the ptype accessors and isMiniFourField
    // always get an object.
    if (this.vpInfo == null) {
      this.vpInfo = new VirtualPatronInfoImpl();
    }
    return vpInfo;
  }

  @Override
  public boolean equals(Object o) {
	  if (o == this) {
		  return true;
	  } else if (!(o instanceof RequestKey)) {
		  return false;
	  } else {
		  RequestKey r = (RequestKey) o;
		  return this.getParentHash().equals(r.getParentHash())
				  && this.getChildHash().equals(r.getChildHash());
	  }
  }
  
  @Override
  public int hashCode() {
	  // Uses only the child hash, truncated to int. For example, child hash 4294967301 (2^32 + 5)
	  // gives 5. Equal keys share a child hash, so hashCode stays consistent with equals.
	  return this.getChildHash().intValue(); // must be consistent with equals()
  }
  
  @Override
  public void setPositionInParent(Integer pos) {
    super.setPositionInParent(pos);
  }
  
  @Override
  public void setPositionInChild(Integer pos) {
    super.setPositionInChild(pos);
  }

	@Override
	public String getLinkType() {
		return "request";
	}

	@Override
	public Long getId() {
		return this.id;
	}

	@SuppressWarnings("unused")
	private void setId(Long n) {
		this.id = n;
	}

	@Override
	public VirtualItemInfo getVirtualItemInfo() {
		// isMiniFourField calls getVirtualPatronInfo first, so vpInfo is non-null whenever it is
		// returned here.
		return isMiniFourField() ? vpInfo : null;
	}

	@Override
	public int getPositionInChild() {
		// Reads parentsPosition, the same field as getPatronsPos. A null value becomes 1000.
		return parentsPosition == null
                ? 1000
                : parentsPosition.intValue();
	}

	@Override
	public int getPositionInParent() {
		// Reads childsPosition, the same field as getItemsPos. A null value becomes 1000.
		return childsPosition == null
                ? 1000
                : childsPosition.intValue();
	}
	
    private boolean isMiniFourField() {
        // Unboxing the child hash throws NullPointerException if the hash is null.
        long itemDbId = getChildHash();
        boolean isVirtualItem = RecordKey.isVirtualHash(itemDbId);
        return isVirtualItem && getVirtualPatronInfo().getCentralLocationCode() != null;
    }
	
}
