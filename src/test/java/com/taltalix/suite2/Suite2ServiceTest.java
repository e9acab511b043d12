package com.taltalix.suite2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.taltalix.dataservice.app.RunningDataService;
import com.taltalix.suite.apps.datasource.BehaviorKeyConstant;
import com.taltalix.suite2.client.ClientSuite2Manager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * At its start the client asks the suite2 service whether the login has read-only access, and
 * lists an application's suites; the data service answers from its database.
 */
public class Suite2ServiceTest
{
    @Test
    public void suitesAndBehavioursComeFromTheDatabase() throws Exception
    {
        try (RunningDataService dataService = new RunningDataService())
        {
            ClientSuite2Manager suites = new ClientSuite2Manager();
            suites.setDefaultUri(dataService.url);
            List<String> codes = new ArrayList<String>();
            for (Suite suite : suites.getSuites("sierra", null, false))
                codes.add(suite.getCode());
            assertEquals(Arrays.asList("def", "main"), codes);
            // as user.areConfigurable asks it: one empty suite code for all keys
            assertEquals(Arrays.asList("false"), suites.getBehaviorStrings(
                Collections.<BehaviorKey>singletonList(BehaviorKeyConstant.READ_ONLY_ACCESS), Arrays.asList("")));
            assertNull(suites.getBehaviorString(BehaviorKeyConstant.AMPERSAND_SUB, "def"));
        }
    }

    @Test
    public void aBehaviourAskedWhetherItExistsIsThenReadAsItsType() throws Exception
    {
        try (RunningDataService dataService = new RunningDataService())
        {
            ClientSuite2Manager suites = new ClientSuite2Manager();
            suites.setDefaultUri(dataService.url);
            Suite2LookupImpl lookup = new Suite2LookupImpl(suites, true);
            assertEquals("false", lookup.behaviorValueExists(BehaviorKeyConstant.READ_ONLY_ACCESS, "def"));
            assertFalse(lookup.getBehaviorBoolean(BehaviorKeyConstant.READ_ONLY_ACCESS, "def"));
        }
    }
}
