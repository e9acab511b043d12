/*
 * Starts its own data service and points the ERM client manager at it. It checks package lookup by
 * record number, usage rows in a date range, and a usage report row built from the database's
 * sample data.
 */
package com.taltalix.ermservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taltalix.dataservice.app.RunningDataService;
import com.taltalix.ermservice.client.ClientErmserviceManager;

import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

/**
 * The client's ERM manager (the usage reports and statistics screens) gets packages, titles and
 * usage from the data service's database.
 */
public class ErmserviceTest
{
    @Test
    public void packagesAndUsageReportsComeFromTheDatabase() throws Exception
    {
        try (RunningDataService dataService = new RunningDataService())
        {
            ClientErmserviceManager erm = new ClientErmserviceManager();
            erm.setDefaultUri(dataService.url);
            assertEquals("Science Journals Online", erm.getPackageByRecordNumber("e1000001").getName());
            assertNull(erm.getPackageByRecordNumber("e9999999"));
            // GregorianCalendar months count from 0, so month argument 0 is January and 1 is
            // February.
            assertEquals(3, erm.getAllByResourceRecordNumberAndDate("e1000001",
                new GregorianCalendar(2024, 0, 1).getTime(), new GregorianCalendar(2024, 1, 28).getTime()).size());

            List<ReportDefinition> definitions = erm.getReportDefinitions();
            assertTrue(definitions.size() > 0);
            // The report is asked for with the first definition's code, DB1, as the assert below
            // checks.
            List<String> report = erm.getReport(definitions.get(0).getReportCode(),
                new GregorianCalendar(2024, 0, 1).getTime(), new GregorianCalendar(2024, 1, 28).getTime());
            assertEquals("DB1", definitions.get(0).getReportCode());
            // Rows come back as lines of comma-separated values, with text fields quoted.
            assertTrue(report.toString(), report.contains(
                "\"Science Journals Online\",\"Science Press\",\"SciPlatform\",searches,65,40,25"));
        }
    }
}
