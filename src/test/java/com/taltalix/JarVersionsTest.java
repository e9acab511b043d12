package com.taltalix;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.taltalix.versioncheck.VersionCheck;

/**
 * The About box's jar versions (Ctrl+Shift+V): the build, branch and revision of a jar, read from
 * its manifest; a class that comes from no jar (the client run from its classes folder) shows
 * "<jar not found>".
 */
public class JarVersionsTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void buildBranchAndRevisionComeFromTheJarsManifest() throws Exception
    {
        Manifest manifest = new Manifest();
        Attributes main = manifest.getMainAttributes();
        main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        main.putValue("Build-Version", "6.0.12");
        main.putValue("Subversion-url", "svn://host/client/branches/release6");
        main.putValue("Revision", "4711");
        File jar = folder.newFile("client.jar");
        new JarOutputStream(new FileOutputStream(jar), manifest).close();

        VersionCheck check = VersionCheck.create(new JarFile(jar));
        assertEquals("6.0.12", check.getBuildVersion());
        assertEquals("release6", check.getBranch());
        assertEquals("4711", check.getRevision());

        assertEquals("<jar not found>", VersionCheck.create(JarVersionsTest.class).getBuildVersion());
    }
}
