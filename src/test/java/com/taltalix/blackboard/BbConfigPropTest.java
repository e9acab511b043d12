/*
 * Stores two settings with separate store calls into a temporary folder, then reads them through a
 * second bbConfigProp on that folder. The check therefore covers what reached disk, and shows that
 * the second store kept the first setting.
 */
package com.taltalix.blackboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The course link's settings file, written one setting at a time and read back. */
public class BbConfigPropTest
{
    @Test
    public void savingOneSettingKeepsTheOthers() throws Exception
    {
        File dir = Files.createTempDirectory("bbconfig").toFile();
        bbConfigProp config = new bbConfigProp(dir);
        assertTrue(config.store("webpacHost", "opac.example.org"));
        assertTrue(config.store("linkText", "Library"));

        bbConfigProp read = new bbConfigProp(dir);
        assertTrue(read.read());
        assertEquals("opac.example.org", read.getWebpacHost());
        assertEquals("Library", read.getLinkText());
    }
}
