package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.Test;

/**
 * The offline circulation program's strings: pccircapp reads its language file pccl.<lang> from
 * the folder it runs in (milstring.OfflineProxy), so a second JVM runs in a folder that holds the
 * shipped pccl.eng, as the program is started there.
 */
public class OfflineCircStringsTest
{
    /** Run in the program's folder: the strings as pccircapp sets them up, then the keys not found. */
    public static class Strings
    {
        public static void main(String[] args) throws Exception
        {
            AppContext.initialize(pccircapp.OFFLINECIRC);
            milstring.PROXY = new milstring.OfflineProxy("eng");
            milstring strings = milstring.getInstance();
            System.out.println(strings.getString("&Quit") + "|" + strings.getMnemonic("&Quit"));
            strings.getString("Check-Out");
            strings.getString("Barcode has invalid check digit.");
            strings.getString("No such text in the offline program");
            Field missing = milstring.class.getDeclaredField("m_MissingStrings");
            missing.setAccessible(true);
            System.out.println(((List<?>) missing.get(strings)).size());
        }
    }

    @Test(timeout = 60000)
    public void languageFileGivesTheProgramsStrings() throws Exception
    {
        File dir = Files.createTempDirectory("pccirc").toFile();
        try (InputStream in = getClass().getResourceAsStream("/pccirc/pccl.eng"))
        {
            Files.copy(in, new File(dir, "pccl.eng").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), Strings.class.getName())
                .directory(dir).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), "UTF-8");
        assertEquals(out, 0, process.waitFor());
        assertFalse(out, out.contains("The language file could not be read in."));
        String[] lines = out.trim().split("\\s*\n");
        assertEquals(out, "Quit|Q", lines[lines.length - 2]);
        // only the text the program never uses is missing from the file
        assertEquals(out, "1", lines[lines.length - 1]);
    }
}
