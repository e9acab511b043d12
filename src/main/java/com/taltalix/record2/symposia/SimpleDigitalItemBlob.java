/*
 * Contract for a blob's external id, filename and format, each readable and writable.
 */
package com.taltalix.record2.symposia;

public interface SimpleDigitalItemBlob {
 
	public String getExternalId();
	public void setExternalId(String externalId) ;
	public void setFilename(String filename); 
	public String getFilename();
	public void setFormat(String format); 
	public String getFormat();
	

}
