package com.taltalix.junction;

import com.taltalix.darcconv.DarcConfigParseException;

import java.io.File;
import java.io.IOException;

/**
 * Ids name sections of the darc config file set through setDarcConfigFile. A false return from
 * restart or unlock is a decision not to act; errors are thrown instead.
 */
public interface JunctionController  {
    
    
    File getDarcConfigFile();
    
    /**
     * Set the config file before restarting or unlocking, since ids are resolved against it.
     */
    void setDarcConfigFile(File d) throws DarcConfigParseException, IOException;
    
    
    /**
     * Restart the JunctionContainers running in the given junctionId.
     * @param junctionId is the id of a JunctionContainer section in you darc.config file.
     * @return true if successfully restarted, false if application decided not to restart
     * @exception Exception if there is an error
     */
    boolean restart(String junctionId) throws Exception;
    
    
    
    /**
     * Restart one JunctionContainer in jcontainerId
     * @param junctionId is the id of a JunctionContainer section in you darc.config file.
     * @param jcontainerId is the id of the JunctionContainer
     *        in running in junctionId to restart
     * @return true if successfully restarted, else false
     * @exception Exception if there is an error
     */
    boolean restartJContainer(String junctionId, String jcontainerId) throws Exception;
    
    /**
     * Tries to unlock a JunctionContainer.  
     * @param junctionId is the id of a JunctionContainer section in you darc.config file.
     * @param jcontainerId is the id of the JunctionContainer to unlock
     * @return true if the JContainer was unlocked, else false
     * @exception Exception if there is an error
     */
    boolean unlockJContainer(String junctionId, String jcontainerId) throws Exception; 
    
 
}
