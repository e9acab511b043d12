/*
 * Display entry for a child of a community, either a subcommunity or a collection as told by
 * nodetype against CommunityDisplayModel's constants. Equality and hashing use only the record
 * number, while the natural order compares titles ignoring case, so sorting and equality follow
 * different fields. The description getter passes the stored text through
 * RecordModelUtil.truncateLongURL, and the title can be cut to 80 characters for display.
 */
package com.taltalix.record2.symposia;

public class CommCollKey implements Comparable {

	private int recordNumber;
	private String title;
	private int itemCnt;
	private boolean confidential;
	private String image;
	private String description;
	private int nodetype;
	
	/**
	 * Maximum title characters kept by getTitleTruncated before the ellipsis is appended.
	 */
	private static final int CHAR_LIMIT = 80;
	private static final String ELLIPSE = "...";
	
	public CommCollKey(int recordNumber, String title, int itemCnt,
			boolean confidential, String image, String desc, int nodetype) {
		super();
		this.recordNumber = recordNumber;
		this.title = title;
		this.itemCnt = itemCnt;
		this.confidential = confidential;
		this.image = image;
		this.description = desc;
		this.nodetype = nodetype;
	}
	
	public int getRecordNumber() {
		return recordNumber;
	}
	
	public String getTitle() {
		return title;
	}
	
	public int getItemCount() {
		return itemCnt;
	}
	
	public boolean isConfidential() {
		return confidential;
	}
	
	public String getImage() {
		return image;
	}
	
	public int getNodetype() {
		return nodetype;
	}
	
	public boolean isCollectionType() {
		// Any nodetype other than COLLECTION, including SUBCOMMUNITY, gives false.
		return nodetype == CommunityDisplayModel.COLLECTION;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof CommCollKey) {
			CommCollKey key = (CommCollKey) obj;
			return getRecordNumber() == key.getRecordNumber();
		}
		else {
			return false;
		}
	}
	
	public String getDescription() {
		// The result may differ from what the constructor or setter received, and toString shows
		// this processed form too.
		return RecordModelUtil.truncateLongURL(description);
	}
	
	public void setDescription(String desc) {
		this.description = desc;
	}
	
	@Override
	public int hashCode() {
		return getRecordNumber();
	}
	
	@Override
	public int compareTo(Object o1) {
        // Casts the argument, so comparing with an object that is not a CommCollKey throws
        // ClassCastException; "apple" and "Apple" compare as equal.
        return this.getTitle().compareToIgnoreCase(((CommCollKey)o1).getTitle());
    }
	
	@Override
	public String toString() {
		StringBuffer tmp_buff = new StringBuffer();

		tmp_buff.append(getClass().getName());
		tmp_buff.append('[');
		tmp_buff.append("nodetype=");
		tmp_buff.append(getNodetype());
		tmp_buff.append(",");
		tmp_buff.append("recnum=");
		tmp_buff.append(getRecordNumber());
		tmp_buff.append(",");
		tmp_buff.append("title=");
		tmp_buff.append(getTitle());
		tmp_buff.append(",");
		tmp_buff.append("image=");
		tmp_buff.append(getImage());
		tmp_buff.append(",");
		tmp_buff.append("description=");
		tmp_buff.append(getDescription());
		tmp_buff.append(",");
		tmp_buff.append("itemCnt=");
		tmp_buff.append(getItemCount());
		tmp_buff.append( isConfidential() ? ",confidential" : "" );
		tmp_buff.append(']');

		return(tmp_buff.toString());

	}
	
	
	/** Returns the title for display, adding an ellipse ('...') if the length of
	 *  the title exceeds the limit
	 */
	public String getTitleTruncated() {
		
		int length = title.length();
		boolean addEllipse = false;
		
		// First ensure the requested length is within bounds
		if (length > CHAR_LIMIT) {
			length = CHAR_LIMIT;
			addEllipse = true;
		}
		
		// Build return string, with "..." if requested via the bool flag
		if (addEllipse) {
			return title.substring(0, length) + ELLIPSE;
		}
		else {
			return title.substring(0, length);
		}
	}
}
