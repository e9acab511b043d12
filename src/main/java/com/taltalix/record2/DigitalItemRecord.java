/*
 * Declares a digital item record with a submitter number, a one-character status and the date it
 * changed, a row creation date and external metadata. It also holds a list of blobs that is
 * replaced as a whole, plus ascending and descending integer dates with a flag that marks whether
 * they were updated.
 */
package com.taltalix.record2;

import com.taltalix.record2.symposia.DigitalItemBlob;

import java.util.Date;
import java.util.List;

public interface DigitalItemRecord extends Record {

	public int getSubmitter();
	
	public void setSubmitter(int submitter);
	
	public char getStatus();
	
	public void setStatus(char status);

	public Date getStatusChanged();
	
	public void setStatusChanged(Date date);

    public Date getRowCreationDate();
    
    public void setRowCreationDate(Date date);
    
	public ExternalMetadata getExternalMetadata();
	
	public void setExternalMetadata(ExternalMetadata metadata);

	/** Set the ascending date. */
	public void setDcdateAsc(int ascDate);

	/** Set the descending date. */
	public void setDcdateDes(int descDate);

	/** Get the ascending date. */
	public int getDcdateAsc();

	/** Get the descending date. */
	public int getDcdateDes();

    public List<DigitalItemBlob> getBlobs();

    public void replaceBlobs(List<DigitalItemBlob> blobs);
    
    public boolean isDcDateUpdated();
    
    public void setDcDateUpdated(boolean updated);
}
