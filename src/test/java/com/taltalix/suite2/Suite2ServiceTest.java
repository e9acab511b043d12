/*
 * Points a ClientSuite2Manager at a RunningDataService in each test to list suites, read behaviour
 * values and delete a skin value. The last test also opens its own JDBC connection to the
 * service's PostgreSQL database. It inserts skin rows before the call and reads what remains
 * afterwards.
 */
package com.taltalix.suite2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.taltalix.dataservice.app.RunningDataService;
import com.taltalix.suite.apps.datasource.BehaviorKeyConstant;
import com.taltalix.suite2.client.ClientSuite2Manager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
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
            // For the sierra application, getSuites returns the suites def and main in that order.
            for (Suite suite : suites.getSuites("sierra", null, false))
                codes.add(suite.getCode());
            assertEquals(Arrays.asList("def", "main"), codes);
            // as user.areConfigurable asks it: one empty suite code for all keys
            assertEquals(Arrays.asList("false"), suites.getBehaviorStrings(
                Collections.<BehaviorKey>singletonList(BehaviorKeyConstant.READ_ONLY_ACCESS), Arrays.asList("")));
            // AMPERSAND_SUB has no value for def, so the single lookup returns null.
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
            // behaviorValueExists returns the stored string "false" rather than a boolean;
            // getBehaviorBoolean then reads that same value as false.
            assertEquals("false", lookup.behaviorValueExists(BehaviorKeyConstant.READ_ONLY_ACCESS, "def"));
            assertFalse(lookup.getBehaviorBoolean(BehaviorKeyConstant.READ_ONLY_ACCESS, "def"));
        }
    }

    @Test
    public void aSkinValueIsDeletedInItsOwnLanguage() throws Exception
    {
        // Resources close in reverse order (statement, connection, then data service), so the
        // database stays up while the connection is open.
        try (RunningDataService dataService = new RunningDataService();
             Connection conn = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/" + RunningDataService.DATABASE, "postgres", "");
             Statement st = conn.createStatement())
        {
            // the main suite's welcome text, in English and in French
            st.execute("INSERT INTO suite2_skin_key (id, type_code, code, description, application_id, category_id)"
                       + " VALUES (1, 'string', 'welcome', 'Welcome text', 2, 1)");
            st.execute("INSERT INTO suite2_skin_value (skin_key_id, suite_id, iii_language_id, value)"
                       + " VALUES (1, 5, 1, 'Welcome'), (1, 5, 2, 'Bienvenue')");
            ClientSuite2Manager suites = new ClientSuite2Manager();
            suites.setDefaultUri(dataService.url);
            // The delete names the suite, application, language code, key and value; only the
            // French row may go.
            suites.deleteSkinStringForDsconfig("main", "sierra", "fre", "welcome", "Bienvenue");
            List<String> left = new ArrayList<String>();
            // Reading every remaining value and finding only Welcome shows that the English row
            // was left untouched.
            ResultSet rs = st.executeQuery("SELECT value FROM suite2_skin_value ORDER BY id");
            while (rs.next())
                left.add(rs.getString(1));
            assertEquals(Arrays.asList("Welcome"), left);
        }
    }
}
