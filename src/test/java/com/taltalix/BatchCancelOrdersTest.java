package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

/**
 * Batch Cancel Orders' Show: the orders of a review file, each read from its order record, marked
 * when the claim and cancel session already holds it, as the panel's loader asks for them.
 */
public class BatchCancelOrdersTest
{
    private static StandIn server;

    @BeforeClass
    public static void startServer() throws Exception
    {
        server = new StandIn();
        StandInSession.start(server);
    }

    @AfterClass
    public static void stopAll() throws Exception
    {
        StandInSession.stop(server);
    }

    private static Object field(Object owner, String name) throws Exception
    {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test(timeout = 60000)
    public void theOrdersOfAReviewFileAreListed() throws Exception
    {
        Class<?> type = Class.forName("com.taltalix.circ.batchordercancel.DebugTableDataProvider");
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object provider = constructor.newInstance();
        Method init = type.getDeclaredMethod("initDataRetrieval", int.class);
        init.setAccessible(true);
        Method next = type.getDeclaredMethod("getNextOrder", int.class);
        next.setAccessible(true);

        // Review file 5 holds the order o1000020, which the claim and cancel session holds too.
        assertEquals(1, init.invoke(provider, 5));
        Object order = next.invoke(provider, 0);
        assertTrue((String) field(order, "orderRecId"), ((String) field(order, "orderRecId")).startsWith("o1000020"));
        assertEquals("adult", field(order, "fund"));
        assertEquals("Firm Order", field(order, "orderType"));
        assertEquals(Boolean.TRUE, field(order, "isAlmostCancelled"));

        // A review file with nothing in it lists no orders.
        assertEquals(0, init.invoke(provider, 3));
    }
}
