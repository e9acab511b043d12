/*
 * Holds the mapping resource array exactly as set; there is no copying or checking.
 */
package com.taltalix.dataservice.beans;

import org.springframework.core.io.Resource;

public class MappingResources {

    private Resource[] resources;

    public Resource[] getResources() {
        return resources;
    }

    public void setResources(Resource[] resources) {
        this.resources = resources;
    }

}
