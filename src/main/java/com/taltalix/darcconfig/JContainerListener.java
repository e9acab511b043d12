package com.taltalix.darcconfig;

/**
 * <p>
 * Provides manipulation of JContainerListener XML element object, under parent <code>listen</code>
 */
public interface JContainerListener {

    /**
     * .............................................................
     * JContainerListener Getters/Setters
     * .............................................................
     */


    /**
     * Get the jcontainer id of this listener object
     *
     * @return String
     */
    String getJContainerId();


    /**
     * Get the ajp port for this object
     *
     * @return String
     */
   String getAjpPort();


    /**
     * Set the ajp port for object
     *
     * @param ajpPort String
     */
   void setAjpPort(String ajpPort);
}
