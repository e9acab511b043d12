package com.taltalix.genrec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import com.taltalix.branch.client.ClientBranchManager;
import com.taltalix.dataservice.app.RunningDataService;
import com.taltalix.genrec.braddr.BraddrGenrecable;
import com.taltalix.user;

/**
 * Admin > Parameters > Circulation > Branch Addresses where the system keeps them in the data
 * service (dp2009_dsbraddr): the table editor's rows are the branch service's branches, a line
 * each of name, address, e-mail source and reply-to, in branch-number order; an edited row is saved back to the service.
 */
public class BranchAddressesTest
{
    @Test(timeout = 120000)
    public void branchAddressesAreTheBranchServicesBranches() throws Exception
    {
        // a file the data service does not keep is edited as a file
        assertNull(DSGenrecUtil.getDSGenrecable("cntryfile"));
        try (RunningDataService dataService = new RunningDataService())
        {
            // the branch manager that the client's bean "branchManager" gives, at the data service
            ClientBranchManager branches = new ClientBranchManager();
            branches.setDefaultUri(dataService.url);
            Field manager = BraddrGenrecable.class.getDeclaredField("m_branchManager");
            manager.setAccessible(true);
            manager.set(null, branches);
            Field init = BraddrGenrecable.class.getDeclaredField("init");
            init.setAccessible(true);
            init.set(null, Boolean.TRUE);

            String[] lines = new BraddrGenrecable().toGenrecString(0).split("\n");
            assertTrue(lines.length >= 2);
            assertEquals("Main Library|1 Library Square|main@library.example|main@library.example", lines[0]);
            assertTrue(lines[1], lines[1].startsWith("West Branch|"));

            // an edited address is saved through the branch service, with its change logged by the login
            user.getCurrentUser().setInitials("jsmith");
            BraddrGenrecable editor = new BraddrGenrecable();
            editor.toDSObject("Main Library|2 Library Square|main@library.example|main@library.example", 0, false);
            assertEquals(1, editor.save(false, false));
            assertEquals(1, editor.saveAllEnries());
            assertEquals("Address updated: \"1 Library Square\" changed to \"2 Library Square\" by jsmith",
                branches.getBranchChanges(1, 1, 0).get(0).getDescription());
            init.set(null, Boolean.TRUE);
            assertEquals("Main Library|2 Library Square|main@library.example|main@library.example",
                new BraddrGenrecable().toGenrecString(0).split("\n")[0]);

            // a branch appended after the last is created by the service and listed again
            editor.toDSObject("North Branch|5 North Road|north@library.example|north@library.example", lines.length, true);
            assertEquals(1, editor.save(true, false));
            assertEquals(1, editor.saveAllEnries());
            init.set(null, Boolean.TRUE);
            assertEquals("North Branch|5 North Road|north@library.example|north@library.example",
                new BraddrGenrecable().toGenrecString(0).split("\n")[lines.length]);
        }
    }
}
