/*
 * Message endpoint for the echo service type. greeting answers with the request's own values plus
 * a random nonce, and listServices reports three InfoProvider constants as the endpoint's
 * services.
 */
package com.taltalix.dataservice.echo.service;

import com.taltalix.dataservice.echo.InfoProvider;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.BaseMessageEndpoint;
import com.taltalix.service.message.MessageContext;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.MessageUtils;
import com.taltalix.util.Lists;

import java.util.List;
import java.util.Random;

public class EchoEndpoint extends BaseMessageEndpoint {
    /**
     * One generator per endpoint instance, shared by every greeting call on it.
     */
    private Random m_random = new Random();

    static {
        InfoProvider.ContainerStartTime.toString(); // force init
    }

    public EchoEndpoint() {
        super(ServiceType.ECHO);
    }

    @Override
    public List<?> listServices() {
        return Lists.newArrayList(new Object[]{
                InfoProvider.CurrentTime,
                InfoProvider.ContainerStartTime,
                InfoProvider.JvmStartTime
        });
    }

    /**
     * Copies sent values back.
     * The response is also given a random int <code>nonce</code>.
     */
    public void greeting(MessageContext context) throws MessageException {
        MessageUtils.copyValues(context.getRequest(), context.getResponse());
        // nextInt covers the whole int range, so the nonce may be negative or zero.
        int nonce = m_random.nextInt();
        // Set after the copy, so the generated nonce is the last value written under "nonce".
        context.getResponse().getBody().setInt("nonce", nonce);
    }
}
