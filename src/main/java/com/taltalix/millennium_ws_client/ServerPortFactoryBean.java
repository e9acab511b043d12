/*
 * Supplies the server port to Spring as an Integer singleton. A numeric IIILOADER_PORT value from
 * Environment.DEFAULT takes precedence. Otherwise the port is read from iiiloader's connection
 * info, which Guava's Optional.or queries only when no override is present.
 */
package com.taltalix.millennium_ws_client;

import com.google.common.base.Optional;
import com.google.common.base.Supplier;
import com.taltalix.common.Environment;
import com.taltalix.connect.ServerInfo;
import com.taltalix.connect.UserInfo;
import com.taltalix.iiiloader;

import org.springframework.beans.factory.FactoryBean;

public class ServerPortFactoryBean implements FactoryBean
{

    @Override
    public boolean isSingleton() {
        return true;
    }

    @Override
    public Class<Integer> getObjectType() {
        return Integer.class;
    }

    @Override
    public Integer getObject() {
        return overriddenValue().or(iiiloaderValue);
    }

    private static final Supplier<Integer> iiiloaderValue = new Supplier<Integer>() {
        @Override
        public Integer get() {
            ServerInfo si = new ServerInfo();
            iiiloader.getIIILoader().getConnectionInfo(si, new UserInfo());
            return si.getPort();
        }
    };

    private Optional<Integer> overriddenValue() {
        Optional<String> value = Environment.DEFAULT.value("IIILOADER_PORT");
        if (value.isPresent()) {
            Integer port = null;
            // An unparsable value such as "80a" is ignored, so the port falls back to iiiloader
            // instead of failing.
            try { port = Integer.parseInt(value.get()); }
            catch (NumberFormatException e) {}
            return Optional.fromNullable(port);
        }
        return Optional.absent();
    }
}
