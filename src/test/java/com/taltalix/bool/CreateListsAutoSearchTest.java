package com.taltalix.bool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.Writer;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.taltalix.StandInSession;
import com.taltalix.bool.domain.ReviewFile;
import com.taltalix.bool.domain.ReviewFileDefinition;
import com.taltalix.bool.ojm.Marshalling;
import com.taltalix.ojm.gson.GsonMarshaller;
import com.taltalix.record2.RecordType;

/**
 * Create Lists' Auto-Search (with the environment value create_lists_2_0=true): the review-file
 * definitions of a JSON file, each searched into its review file as autoSearchFor's task does.
 */
public class CreateListsAutoSearchTest
{
    @Test(timeout = 120000)
    public void autoSearchFillsTheReviewFilesOfTheDefinitionsRead() throws Exception
    {
        StandInSession.runAlone(InOwnJvm.class);
    }

    /** The checks, in a JVM of their own (the review files are the data service's). */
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
        public void definitionsOfAJsonFileAreSearched() throws Exception
        {
            // The file as a script writes it (the marshaller Auto-Search reads with): review file 3,
            // the orders of a range.
            File json = File.createTempFile("autosearch", ".json");
            json.deleteOnExit();
            ReviewFile wanted = ReviewFile.builder().forId(3).named("Orders by script").definedBy(
                ReviewFileDefinition.builder().retrievingRecordsOfType(RecordType.ORDER)
                    .belongingToRange("o1000020-o1000042").build()).build();
            try (Writer out = Files.newWriter(json, Charsets.UTF_8))
            {
                GsonMarshaller.buildUsing(Marshalling.BUILDER).marshalTo(Arrays.asList(wanted), out);
            }
            ReviewFile read = CreateListsScripting.reviewFilesFrom(json).iterator().next();
            assertEquals("Orders by script", read.name().get());
            // The search as the task runs it fills the file with the range's orders.
            BoolManager bool = boolmanagerPanel.getBoolManager();
            new MatchSaver(null).assignRecordsTo(read, null);
            assertEquals(3, bool.getEntries(3, 0, 10).size());
            // A file that is no JSON gives no definitions.
            File text = File.createTempFile("autosearch", ".txt");
            text.deleteOnExit();
            Files.write("not a definition", text, Charsets.UTF_8);
            assertTrue(!CreateListsScripting.reviewFilesFrom(text).iterator().hasNext());
        }
    }
}
