/*
 * Declares a course record with a begin date and an end date, a location code and three further
 * string codes, each of which can be read and set on its own.
 */
package com.taltalix.record2;

import java.util.Date;

public interface CourseRecord extends Record {

	public Date getBeginDateGMT();
	
    public void setBeginDateGMT(Date date);

    public Date getEndDateGMT();

    public void setEndDateGMT(Date date);

    public String getLocationCode();

    public void setLocationCode(String locationCode);

    public String getCcode1();
    
    public void setCcode1(String ccode1);
    
    public String getCcode2();
    
    public void setCcode2(String ccode2);
    
    public String getCcode3();

    public void setCcode3(String ccode3);
    
}
