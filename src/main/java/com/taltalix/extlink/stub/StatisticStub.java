/*
 * Serializable bean implementing Statistic; each of its seven fields is read and written directly
 * by a getter and setter with no checks, so a freshly built stub has both ids at 0 and null in
 * every object field.
 */
package com.taltalix.extlink.stub;

import com.taltalix.extlink.Statistic;
import java.io.Serializable;
import java.util.Date;

/**
 * Plain holder for one logged link request and the clicks it got.
 */
public class StatisticStub implements Statistic, Serializable
{
    protected int id;
    protected int requestId;
    protected String resourceName;
    protected String originName;
    protected Date requestTimestamp;
    /**
     * Boxed, so it can be null and is null until set, unlike the int ids, which default to 0.
     */
    protected Integer numClicked;
    protected String requestPlacement;

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int getRequestId() {
        return requestId;
    }

    @Override
    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    @Override
    public String getResourceName() {
        return resourceName;
    }

    @Override
    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    @Override
    public String getOriginName() {
        return originName;
    }

    @Override
    public void setOriginName(String originName) {
        this.originName = originName;
    }

    @Override
    public Date getRequestTimestamp() {
        return requestTimestamp;
    }

    @Override
    public void setRequestTimestamp(Date requestTimestamp) {
        // Stores the Date reference as given, and the getter returns that same object; since Date
        // is mutable, changing it later through either side changes this timestamp.
        this.requestTimestamp = requestTimestamp;
    }

    @Override
    public Integer getNumClicked() {
        return numClicked;
    }

    @Override
    public void setNumClicked(Integer numClicked) {
        this.numClicked = numClicked;
    }

    @Override
    public String getRequestPlacement() {
        return requestPlacement;
    }

    @Override
    public void setRequestPlacement(String requestPlacement) {
        this.requestPlacement = requestPlacement;
    }
}
