package com.taltalix.junction.utils.ant;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Test;

import centralserver.StandIn;

/**
 * The Ant task as a build file declares and runs it: a page of the central server (the stand-in's
 * files) fetched into a property and a file; a page the server lacks fails the build.
 */
public class WgetTaskTest
{
    private static Project build(File dir, String source) throws Exception
    {
        File buildFile = new File(dir, "build.xml");
        Files.write(buildFile.toPath(), ("<project default=\"get\">"
            + "<taskdef name=\"wget\" classname=\"com.taltalix.junction.utils.ant.WgetTask\"/>"
            + "<target name=\"get\"><wget source=\"" + source + "\" dest=\"" + new File(dir, "page.xsl")
            + "\" property=\"page\"/></target></project>").getBytes(StandardCharsets.UTF_8));
        Project project = new Project();
        project.init();
        ProjectHelper.configureProject(project, buildFile);
        project.executeTarget("get");
        return project;
    }

    @Test(timeout = 60000)
    public void pageIsFetchedIntoAPropertyAndAFile() throws Exception
    {
        File dir = Files.createTempDirectory("wget").toFile();
        try (StandIn server = new StandIn())
        {
            String base = "http://127.0.0.1:" + server.dataPort + "/";
            Project project = build(dir, base + "fundactivity.xsl");
            assertTrue(project.getProperty("page"), project.getProperty("page").contains("fund activity style sheet"));
            String file = new String(Files.readAllBytes(new File(dir, "page.xsl").toPath()), StandardCharsets.UTF_8);
            assertTrue(file, file.startsWith("<?xml"));
            try
            {
                build(dir, base + "no-such-page.xsl");
                fail("a missing page was fetched");
            }
            catch (RuntimeException expected)
            {
                // the server answers that it has no such page
            }
        }
    }
}
