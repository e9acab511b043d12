/*
 * Opens a data service for the length of the try block, points a ClientBranchManager at its URL,
 * and compares locations, location groups, public code lists and closed days with expected
 * strings. Each list is turned into strings and sorted, so the checks do not depend on the order
 * in which the service returns entries.
 */
package com.taltalix.branch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.taltalix.branch.client.ClientBranchManager;
import com.taltalix.branch.LibraryCalendar;
import com.taltalix.dataservice.app.RunningDataService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The client's branch manager (the locations of the limits, location lists and editors) gets the
 * library's branches, locations and location groups from the data service's database.
 */
public class BranchServiceTest
{
    @Test
    public void locationsAndLocationGroupsComeFromTheDatabase() throws Exception
    {
        try (RunningDataService dataService = new RunningDataService())
        {
            ClientBranchManager branches = new ClientBranchManager();
            // Set before any lookup so that every query goes to this service's URL.
            branches.setDefaultUri(dataService.url);

            List<String> locations = new ArrayList<String>();
            for (Location location : branches.getAllLocations())
                locations.add(location.getCode() + " " + location.getNames().get("eng") + " " + location.getBranchCodeNum());
            Collections.sort(locations);
            assertEquals("[main Main Library 1, west West Branch 2]", locations.toString());
            assertEquals("West Branch", branches.findBranchByLocationCode("west").getNames().get("eng"));
            // An unknown code yields null rather than an exception.
            assertNull(branches.findLocationByCode("nowhere"));

            List<String> groups = new ArrayList<String>();
            for (LocationGroup group : branches.getAllLocationGroups())
                groups.add(group.getPortNumber() + " " + group.getNames().get("eng") + " " + group.getLocations().size());
            Collections.sort(groups);
            // Entries are port number, name and location count: group 0 holds both locations, and
            // each branch group holds one.
            assertEquals("[0 All Locations 2, 1 Main Library 1, 2 West Branch 1]", groups.toString());

            assertEquals("[main:Main Library, west:West Branch]", branches.getPublicCodesLocations("eng").toString());

            // the days closed: by day of week at one location, by date everywhere
            List<String> closed = new ArrayList<String>();
            for (LibraryCalendar day : branches.getAllLibraryCalendars())
                closed.add(day.getLocationCodePattern() + " " + day.getDayOfWeek() + " " + day.getAbsoluteDateAsString());
            Collections.sort(closed);
            // The date-based closing applies to every location ("%") and carries -1 as its
            // weekday, while the weekday-based one applies to west and has an empty date string.
            assertEquals("[% -1 --12-25, west 0 ]", closed.toString());
        }
    }
}
