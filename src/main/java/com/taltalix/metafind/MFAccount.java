/*
 * Holds one account's id, password, name, home, group and expiry as strings, and the id cannot be
 * changed after construction. The one-argument constructor leaves every other field null for the
 * setters to fill later.
 */
package com.taltalix.metafind;

public class MFAccount {
    private String msAccountID;
    private String mName = null;
    private String mHome = null;
    private String mGroup = null;
    private String mPwd = null;
    private String mExpire = null;

    public MFAccount(String sAccountID, String pwd, String name, String home, String grp,String expire) {
        msAccountID = sAccountID;
        mPwd = pwd;
        mName = name;
        mHome = home;
        mGroup = grp;
        mExpire = expire;
    }

    public MFAccount(String sAccountID) {
        this(sAccountID, null, null, null, null, null);
    }

    public String getID() { return msAccountID; }
    public String getHome() { return mHome; }
    public void setHome(String home) {
        int start = -1;
        // Only setHome expands a ${prop} reference, because the constructor stores home as given.
        // For example, "${ICE_HOME}/profiles" with ICE_HOME=/opt/ice becomes "/opt/ice/profiles",
        // and an unset property concatenates as "null".
        if((start=home.indexOf("${"))>-1) {
            int end = -1;
            if((end=home.indexOf("}"))>-1) {
                home = System.getProperty(home.substring(start+2,end))+home.substring(end+1);
            }
        }
        mHome = home;
    }
    public String getName() { return mName; }
    public void setName(String name) { mName = name; }
    public String getGroup() { return mGroup; }
    public void setGroup(String grp) { mGroup = grp; }
    public String getPwd() { return mPwd; }
    public void setPwd(String pwd) { mPwd = pwd; }
    public String getExpire() { return mExpire; }
    public void setExpire(String expire) { mExpire = expire; }
    
    /**
     * Returns the version of this class.
     */
    public static String getVersion() {
        return "320.2";
    }    
}
