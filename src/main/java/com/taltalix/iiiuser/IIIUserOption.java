/*
 * One user's value for one desktop option key, with setters that rebind the user, the key and the
 * value.
 */
package com.taltalix.iiiuser;

import com.taltalix.iiienv.DesktopOption;

public interface IIIUserOption {    
    
    Long getId();
    IIIUser getUser();
    DesktopOption getKey();
    String getValue();   
	
    void setUser(IIIUser iii_user);
    void setKey(DesktopOption option);
    void setValue(String value);
   

}
