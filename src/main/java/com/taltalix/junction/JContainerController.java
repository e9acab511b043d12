package com.taltalix.junction;

import com.taltalix.darcconv.DarcConfigParseException;

import java.io.File;
import java.io.IOException;

/**
 * Control Darc JContainers abstraction
 *
 */
public interface JContainerController {

    /**
     * The config file set here defines which junctions and JContainers the greenlight and redlight
     * signals can reach.
     */
    File getDarcConfigFile();
    
    void setDarcConfigFile(File f) throws DarcConfigParseException, IOException;

    /**
     * Wake up sleeping JunctionContainers that process API requests.
     * @throws IOException if the signal could not be sent
     */
    void greenlight(JunctionId junId) throws IOException;
    
    /**
     * Make JunctionContainers sleep so they will not process API requests.
     * @throws IOException if the signal could not be sent
     */
    void redlight(JunctionId junId) throws IOException;
}
