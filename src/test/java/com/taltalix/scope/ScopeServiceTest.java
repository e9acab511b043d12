/*
 * Drives a ClientScopeManager against a RunningDataService opened and closed by try-with-resources
 * in each test. One test covers the scoping rules, their locations and the revision history. The
 * other covers the scope menus and the digest that shows whether they changed. Each test points
 * the manager at the service's url with setDefaultUri before its first query.
 */
package com.taltalix.scope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.taltalix.dataservice.app.RunningDataService;
import com.taltalix.record2.RecordType;
import com.taltalix.scope.client.ClientScopeManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Scoping Rules and Scoping Menu (Go > Administration) ask the scope service as their panels do;
 * the data service answers from its database.
 */
public class ScopeServiceTest
{
    @Test
    public void ruleLocationsChangeWithinARevision() throws Exception
    {
        try (RunningDataService dataService = new RunningDataService())
        {
            ClientScopeManager scope = new ClientScopeManager();
            scope.setDefaultUri(dataService.url);
            assertTrue(scope.available());
            // These values are the service's starting data: 32 rules, West Branch as the second
            // BIB rule, and rule 1 holding only main. The updates below rely on rule 1 starting
            // with main alone.
            assertEquals(32, scope.maximumRules());
            assertEquals("West Branch", Iterables.get(scope.rulesForRecordType(RecordType.BIB), 1).getName());
            assertEquals(Arrays.asList("main"), scope.locationsForRules().get(1));

            // Location changes are made under a revision that carries an event with its author and
            // description. Its id is later matched against the newest entry in the history.
            ScopeRevision revision = scope.newRevision(ScopeRevision.Event.builder().from("jsmith:1")
                .describedAs("User jsmith changed Main Library rule").build());
            assertEquals(ScopeRevision.State.BEGUN, revision.state());
            // west is added, main removed; adding a location the rule has already keeps it once
            scope.updateLocations(revision, 1, Arrays.asList("west"), Arrays.asList("main"));
            // Adds west a second time and removes nothing; rule 1 must still list west once.
            scope.updateLocations(revision, 1, Arrays.asList("west"), Collections.<String>emptyList());
            Map<Integer, List<String>> locations = scope.locationsForRules();
            assertEquals(Arrays.asList("west"), locations.get(1));
            assertEquals(Arrays.asList("west"), locations.get(2));

            // the history pages through the revisions, the latest first, until a page is empty
            ScopeRevision latest = scope.listRevisions(50, 0).iterator().next();
            // listRevisions takes a page size and then an offset. On the first page of 50, the
            // revision begun above comes first.
            assertEquals(revision.id(), latest.id());
            assertEquals("User jsmith changed Main Library rule",
                Iterables.getFirst(latest.events(), null).description().get());
            // The page at offset 50 is empty, so here the whole history fits on the first page.
            assertTrue(scope.listRevisions(50, 50).isEmpty());
        }
    }

    @Test
    public void menuIsSavedWhenNoOneElseChangedIt() throws Exception
    {
        try (RunningDataService dataService = new RunningDataService())
        {
            ClientScopeManager scope = new ClientScopeManager();
            scope.setDefaultUri(dataService.url);
            assertEquals(Arrays.asList(RecordType.BIB), Lists.newArrayList(scope.scopedRecordTypes()));
            // The menus are copied into an ArrayList so one of them can be replaced by index
            // before the whole list is uploaded.
            List<ScopeMenu> menus = new ArrayList<ScopeMenu>(scope.getAllScopeMenus());
            assertEquals(3, menus.size());
            ScopeMenu west = menus.get(2);
            assertEquals("b01", west.getBitmask());
            assertEquals("West", west.getDisplayNames().get("eng"));

            // Two reads with no change in between must give the same digest; only then can a
            // different digest signal a change.
            String digest = scope.digestForMenu();
            assertEquals(digest, scope.digestForMenu());
            // The replacement keeps bitmask b01 and the old menu lines. It sets the public order
            // to 5 and the English display name to West Wing, both checked after the save.
            menus.set(2, new ScopeMenuStub(0, true, "b01", "west", 5, 3, west.getMenuLines(),
                Collections.singletonMap("eng", "West Wing")));
            scope.uploadAllScopeMenus(null, menus);
            // the panel's save asks for the digest first: a menu changed since it loaded differs
            assertNotEquals(digest, scope.digestForMenu());
            // The menu is read back from the service rather than from the local list, so the
            // checks cover what was stored.
            ScopeMenu saved = Iterables.get(scope.getAllScopeMenus(), 2);
            assertEquals(5, saved.getPublicOrder());
            assertEquals("West Wing", saved.getDisplayNames().get("eng"));
            assertFalse(saved.getMenuLines().isEmpty());
        }
    }
}
