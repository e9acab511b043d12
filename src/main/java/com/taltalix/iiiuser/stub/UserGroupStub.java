package com.taltalix.iiiuser.stub;

import com.taltalix.iiiuser.UserGroupBase;

import java.io.Serializable;

/**
 * An implementation of the User Group bean class for use in stub implementations.
 * 
 */
public class UserGroupStub extends UserGroupBase implements Serializable {

    /**
     * Creates an somewhat empty User Group POJO.
     */
    public UserGroupStub() {
    }

    /**
     * Creates an User Group POJO using the specified field values.
     * 
     * @param code
     * @param semaphoreNum
     * @param concurrentMax
     * @param independent
     * @param unlimited
     */
    public UserGroupStub(String code, Integer semaphoreNum, Integer concurrentMax,
            Boolean independent, Boolean unlimited) {
        // id is not set here; it keeps whatever UserGroupBase gives it until setId is called.
        this.code = code;
        // Values are stored as given, with no checks on range or null, including on concurrentMax
        // against unlimited.
        this.semaphoreNum = semaphoreNum;
        this.concurrentMax = concurrentMax;
        this.independent = independent;
        this.unlimited = unlimited;

    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setSemaphoreNum(Integer semaphoreNum) {
        this.semaphoreNum = semaphoreNum;
    }

    public void setConcurrentMax(Integer concurrentMax) {
        this.concurrentMax = concurrentMax;
    }

    public void setIndependent(Boolean independent) {
        this.independent = independent;
    }

    public void setUnlimited(Boolean unlimited) {
        this.unlimited = unlimited;
    }
}
