package com.taltalix.urldb;

import java.util.Date;

/**
 * UrlAddress encapsulates address information.
 *
 */
public interface UrlAddress
{
	/** @return URL; never <code>null</code> */
	public String getUrl();
	
	/** @return worker; or <code>null</code> */
	public String getWorker();
	
	/** @return GMT date last checked; or <code>null</code> */
	public Date getCheckedGmt();
	
	/** @return response code; or <code>null</code> */
	public Integer getResponse();
	
	/** @return location; or <code>null</code> */
	public String getLocation();

	/** @return record; or <code>null</code> */
	public String getRecord();

} // end of interface
