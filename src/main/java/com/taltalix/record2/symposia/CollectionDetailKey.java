/*
 * Extends a collection key with an image and a description, both defaulting to the empty string in
 * every constructor except the full one. Identity comes from CollectionKey's equals and hashCode,
 * which compare only the record number, so a detail key equals a plain key for the same
 * collection.
 */
package com.taltalix.record2.symposia;

public class CollectionDetailKey extends CollectionKey{
	
	private String image;
	private String description;

	public CollectionDetailKey(CollectionKey coll_key) {
		// Copies number, title, item count and confidentiality from the given key; image and
		// description start empty and are filled later through the setters.
		super(coll_key.getRecordNumber(), coll_key.getTitle(), coll_key.getItemCount(), coll_key.isConfidential());
		this.image = "";
		this.description = "";
	}

	public CollectionDetailKey(int recordNumber) {
		this(recordNumber, "", 0, false);
	}

	public CollectionDetailKey(int recordNumber, String title, int itemCnt, char confidential) {
		// Only 'y' marks the collection confidential; any other character, including 'Y', means
		// not confidential.
		this(recordNumber, title, itemCnt, confidential == 'y');
	}	
	
	public CollectionDetailKey(int recordNumber, String title, int itemCnt, boolean confidential) {
		super(recordNumber, title, itemCnt, confidential);
		this.image = "";
		this.description = "";
	}	

	
	public CollectionDetailKey(int recordNumber, String title, int itemCnt, boolean confidential, String image, String desc) {
		super(recordNumber, title, itemCnt, confidential);
		this.image = image;
		this.description = desc;
	}
	
	public void setImage(String image) {
		this.image = image;
	}
	
	public String getImage() {
		return image;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String desc) {
		description = desc;
	}
	
	@Override
	public String toString() {
		StringBuffer tmp_buff = new StringBuffer();

		tmp_buff.append(getClass().getName());
		tmp_buff.append('[');
		tmp_buff.append("recnum=");
		tmp_buff.append(getRecordNumber());
		tmp_buff.append(",");
		tmp_buff.append("title=");
		tmp_buff.append(getTitle());
		tmp_buff.append(",");
		tmp_buff.append("itemCnt=");
		tmp_buff.append(getItemCount());
		tmp_buff.append( isConfidential() ? ",confidential" : "" );
		tmp_buff.append(" image= ");
		tmp_buff.append(getImage());
		tmp_buff.append(" description = ");
		tmp_buff.append(getDescription());
		tmp_buff.append(']');

		return(tmp_buff.toString());

	}
}
