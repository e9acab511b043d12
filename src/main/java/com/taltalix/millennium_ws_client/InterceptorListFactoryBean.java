package com.taltalix.millennium_ws_client;

import com.taltalix.service.ws.client.interceptors.ClientInterceptor;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.FactoryBean;

public class InterceptorListFactoryBean implements FactoryBean
{
    private List<ClientInterceptor> interceptors = new ArrayList<>();

    /**
     * Clears and refills the one list that getObject returns. When com.taltalix.tool is "true", the
     * list is left empty.
     */
    public void setValue(List<ClientInterceptor> interceptors)
    {
        this.interceptors.clear();

        // filter out client side interceptors if we're a tool
        if (!isToolRunning())
            this.interceptors.addAll(interceptors);
    }

    private static boolean isToolRunning() {
        return "true".equals(System.getProperty("com.taltalix.tool"));
    }

    @Override
    public boolean isSingleton() {
        return true;
    }

    @Override
    @SuppressWarnings("rawtypes")
    public Class<List> getObjectType() {
        return List.class;
    }

    @Override
    public List<ClientInterceptor> getObject() {
        // Returns the same mutable list every time, so a later setValue changes what earlier
        // callers hold.
        return interceptors;
    }
}
