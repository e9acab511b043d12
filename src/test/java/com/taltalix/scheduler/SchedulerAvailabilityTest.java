package com.taltalix.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The scheduler, job history and task builder stop at this version's availability check: the
 * scheduler database refuses to open, full or for the task builder alone, with the message the
 * scheduler program shows, and the client's modes that ask the same check are not offered.
 */
public class SchedulerAvailabilityTest
{
    @Test(timeout = 30000)
    public void schedulerDatabaseRefusesToOpen() throws Exception
    {
        try
        {
            SchedulerDatabase.create(null);
            fail("the scheduler database opened");
        }
        catch (Exception e)
        {
            assertEquals("Scheduler is not available!", e.getMessage());
        }
        try
        {
            SchedulerDatabase.createLimited(null);
            fail("the task builder's database opened");
        }
        catch (Exception e)
        {
            assertEquals("Scheduler is not available!", e.getMessage());
        }
        assertFalse(SchedulerDatabase.isSchedulerAvailable(null));
    }
}
