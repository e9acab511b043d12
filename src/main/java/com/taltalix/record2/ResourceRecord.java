/*
 * Declares the get/set contract for a resource record on top of Record. It covers single-character
 * codes, dates and multi-character string codes, each read through a getter and written through a
 * matching setter. No state or behaviour is defined here; storage is left to implementing classes.
 */
package com.taltalix.record2;

import java.util.Date;

public interface ResourceRecord extends Record {

	/**
	 * The getter returns a primitive boolean while the setter takes a boxed Boolean, so an
	 * implementation has to turn a null argument into true or false before it can be read back.
	 */
	public boolean isRightResultExact();
	public void setRightResultExact(Boolean rightResultExact);
	
	public Character getRightsCode();
	public void setRightsCode(Character rightsCode);
	
	public Character getSuppressCode();
	public void setSuppressCode(Character suppressCode);
	
	/**
	 * The four numbered resource codes are separate single-character slots, and nothing in this
	 * contract ties one to another.
	 */
	public Character getResourceCode1();
	public void setResourceCode1(Character resourceCode1);
	
	public Character getResourceCode2();
	public void setResourceCode2(Character resourceCode2);
	
	public Character getResourceCode3();
	public void setResourceCode3(Character resourceCode3);
	
	public Character getResourceCode4();
	public void setResourceCode4(Character resourceCode4);
	
	public Character getResourceStatusCode();
	public void setResourceStatusCode(Character resourceStatusCode);
	
	public Character getPackageCode();
	public void setPackageCode(Character packageCode);
	
	public Date getTrialBeginDate();
	public void setTrialBeginDate(Date trialBeginDate);
	
	public Date getTrialEndDate();
	public void setTrialEndDate(Date trialEndDate);
	
	public Date getRenewalDate();
	public void setRenewalDate(Date renewalDate);
	
	public Date getRegistrationDate();
	public void setRegistrationDate(Date registrationDate);
	
	public Date getActivationDate();
	public void setActivationDate(Date activationDate);
	
	public Date getResourceDate5();
	public void setResourceDate5(Date resourceDate5);
	
	public Date getResourceDate6();
	public void setResourceDate6(Date resourceDate6);
	
	
	/**
	 * String codes, unlike the Character codes above, may hold more than one character.
	 */
	public String getLanguageCode();
	public void setLanguageCode(String languageCode);
	
	public String getCountryCode();
	public void setCountryCode(String countryCode);
	
	public String getAccessProviderCode();
	public void setAccessProviderCode(String accessProviderCode);
	
	public String getLocationCode();
	public void setLocationCode(String locationCode);
	
	public String getPublisherCode();
	public void setPublisherCode(String publisherCode);
	
	public String getLicensorCode();
	public void setLicensorCode(String licensorCode);
	
	public String getCopyrightHolderCode();
	public void setCopyrightHolderCode(String copyrightHolderCode);
	
	public String getDataProviderCode();
	public void setDataProviderCode(String dataProviderCode);
	
	public String getConsortiumCode();
	public void setConsortiumCode(String consortiumCode);

}
