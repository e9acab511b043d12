/*
 * Runs the vocabulary job in a JVM of its own: StandInSession.runAlone runs the nested InOwnJvm
 * class, whose BeforeClass starts a StandIn server and session and whose AfterClass stops them.
 * The single test opens the vocabulary and adds a term under History through the editor's tree
 * model. It then finds the term again through the vocabulary itself, gives it to collection
 * k1000002 and takes it away by name. Last, it checks that a term with an empty name is refused
 * with an exception.
 */
package com.taltalix.symposia.vocab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taltalix.StandInSession;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.record.RecordID;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

/**
 * The content repository's vocabulary editor against the stand-in: a term added under a term of
 * the vocabulary, given to a collection and taken from it again; a term without a name is refused.
 */
public class VocabularyTest
{
    /**
     * The outer limit of 120 seconds is twice the inner test's 60, which leaves room for starting
     * and stopping the server in the second JVM.
     */
    @Test(timeout = 120000)
    public void vocabulary() throws Exception
    {
        StandInSession.runAlone(InOwnJvm.class);
    }

    /** The job, in the JVM that vocabulary starts. */
    public static class InOwnJvm
    {
        /**
         * Static, so that stopAll stops the same instance that startServer created.
         */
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
        public void vocabularyTermsAreAddedAndGivenToACollection() throws Exception
        {
            ApplicationContext context = ApplicationContext.Registry.lookup();
            Vocabulary vocabulary = new Vocabulary(context);
            assertTrue(vocabulary.isAvailable());
            // The tree model and every lookup below work on the opened vocabulary, so the test
            // stops here if it cannot be opened.
            assertTrue(vocabulary.open());
            // The editor's tree: a term added under History, whose subterms were not loaded yet.
            VocabTreeModel model = new VocabTreeModel(vocabulary);
            // If no top-level term is named History, this stays null and appendTerm is given null.
            VocabTreeModel.TermNode history = null;
            for (int i = 0; i < model.getChildCount(model.getRoot()); i++)
            {
                VocabTreeModel.TermNode node = (VocabTreeModel.TermNode) model.getChild(model.getRoot(), i);
                history = node.getName().equals("History") ? node : history;
            }
            model.appendTerm(history, "hist-mill", "Mill workers", "Memories\nof the mill");
            List<String> names = new ArrayList<String>();
            for (int i = 0; i < model.getChildCount(history); i++)
                names.add(((VocabTreeModel.TermNode) model.getChild(history, i)).getName());
            // Counting rather than calling contains means a duplicate entry fails just as a
            // missing one does.
            assertEquals(1, names.stream().filter("Mill workers"::equals).count());
            VocabTerm mill = null;
            // The term is looked up through the vocabulary, not the tree, so this shows it was
            // stored. If no match is found, mill stays null and the next line throws.
            for (Object term : vocabulary.findSubterms(history))
                mill = ((VocabTerm) term).getName().equals("Mill workers") ? (VocabTerm) term : mill;
            // The int arrays are compared as strings because assertEquals on arrays compares
            // references. The expected text is "[History's id, the new term's id]": a path of two
            // ids, starting at the root.
            assertEquals(Arrays.toString(new int[] { history.getID(), mill.getID() }),
                Arrays.toString(vocabulary.findTermPathByName("Mill workers")));

            RecordID collection = RecordID.Utils.createID(context, "k1000002");
            vocabulary.addTermForCollection(mill, collection);
            assertTrue(Arrays.asList(vocabulary.findTermNames(collection)).contains("Mill workers"));
            vocabulary.removeTermNameFromCollection("Mill workers", collection);
            // Adding and then removing leaves the collection as it was before the test.
            assertFalse(Arrays.asList(vocabulary.findTermNames(collection)).contains("Mill workers"));
            try
            {
                // The id "x" is given with an empty name; if no exception is thrown, fail ends the
                // test.
                vocabulary.addTerm(history, "x", "", null);
                fail("a term without a name was added");
            }
            catch (Vocabulary.Exception e)
            {
                // The refusal must say what was wrong, so its message has to mention the name.
                assertTrue(e.getMessage(), e.getMessage().contains("name"));
            }
        }
    }
}
