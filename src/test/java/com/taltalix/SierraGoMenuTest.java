package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collection;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

import com.taltalix.iiienv.WorkflowSummary;

/**
 * The unified client's Go menu: the modes that the login's workflows name, found and checked for
 * availability as SierraPanel.retrieveWorkflow does, under each mode's own program.
 */
public class SierraGoMenuTest
{
    @Test(timeout = 120000)
    public void goMenu() throws Exception
    {
        StandInSession.runAlone(InOwnJvm.class);
    }

    /** The checks, in the JVM that goMenu starts. */
    public static class InOwnJvm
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

        @Test(timeout = 60000)
        public void workflowsNameModesAndPayAnInvoiceIsBehindHasFunds() throws Exception
        {
            SierraModes modes = SierraModesFactory.getInstance();
            Collection<WorkflowSummary> workflows = user.getIIIUserManager().getUserWorkflowSummaries("jsmith", "eng");
            int named = 0;
            String program = AppContext.getAppContext().getProgramName();
            for (WorkflowSummary workflow : workflows)
            {
                for (String function : workflow.getFunctionCodes())
                {
                    assertNotNull("no mode has the key " + function, modes.findModeByOptionKey(function));
                    named++;
                }
            }
            assertTrue(String.valueOf(named), named > 100);

            NavMode invoices = modes.findModeByOptionKey("ShowInvoicesMode");
            AppContext.getAppContext().setProgramMode(SierraModesFactory.getProgramAssociatedWithModeForReadingEOs(invoices), false);
            try
            {
                // has_funds, a purchase check, is unset: Pay an Invoice is not offered, while Fiscal
                // Close takes the option as set when it is absent
                assertFalse(invoices.isAvailable());
                assertTrue(modes.findModeByOptionKey("ShowFiscalCloseMode").isAvailable());
            }
            finally
            {
                AppContext.getAppContext().setProgramMode(program, false);
            }
            // the key of the old circulation client's title-holds mode names no mode here
            assertNull(modes.findModeByOptionKey("ShowHoldQueueModeCirc"));
        }
    }
}
