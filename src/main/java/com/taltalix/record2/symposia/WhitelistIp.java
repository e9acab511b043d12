package com.taltalix.record2.symposia;

/**
 * This interface allows get/set of ip IpInst.
 *
 */
public interface WhitelistIp {
        
    /**
     * sets ip instance.
     * @param ipInst String
     */
    public void setIpInst(String ipInst);

    /**
     * get ip IpInst.
     * @return String ip IpInst.
     */
    public String getIpInst();       
    
    /**
     * sets ip desc.
     * @param desc String
     */
    public void setDesc(String desc);

    /**
     * get ip desc.
     * @return String ip desc.
     */
    public String getDesc();    
}
