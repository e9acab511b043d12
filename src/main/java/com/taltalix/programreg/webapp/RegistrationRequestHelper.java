package com.taltalix.programreg.webapp;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

public class RegistrationRequestHelper {

    /**
     * Writes the ProgReg Registration Request object to an XML file in the
     * temporary directory using the XMLEncoder.
     * <pre>
     *   RegistrationRequestHelper.write(request, patronID, sectionID);
     * </pre>
     *
     * @param request    the registration request
     * @param patronID   the patron id
     * @param sectionID  the section id
     * @throws Exception if the file cannot be written
     */
    public static void write(final RegistrationRequest request,
                             final String patronID,
                             final String sectionID) throws Exception {

        final File formFile = getRequestFile(patronID, sectionID);
        XMLEncoder encoder = new XMLEncoder(new BufferedOutputStream(
                new FileOutputStream(formFile)));
        encoder.writeObject(request);
        encoder.close();
    }

    /**
     * Reads the Registration Request object from its XML file in the
     * temporary directory using the XMLDecoder and returns it.
     * <pre>
     *   RegistrationRequest request = RegistrationRequestHelper.read(patronID, sectionID);
     * </pre>
     *
     * @param patronID   the patron id
     * @param sectionID  the section id
     * @return the registration request
     * @throws Exception if failed to instantiate
     */
    public static RegistrationRequest read(final String patronID,
                                           final String sectionID) throws Exception {
        final File formFile = getRequestFile(patronID, sectionID);
        XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(
                new FileInputStream(formFile)));
        final RegistrationRequest request;
        try {
            request = (RegistrationRequest) decoder.readObject();
        } finally {
            decoder.close();
        }
        return request;
    }


    public static void removeFiles() {
        final String tmpdir = System.getProperty("java.io.tmpdir");
        final String[] list = getFilesToDelete(tmpdir);

        for (int i = 0; i < list.length; i++) {
            try {
                final File f = new File(tmpdir, list[i]);
                    f.delete();
            }
            catch (Exception ex) {
                System.err.println("Could not delete file :"
                                   + ex.getMessage());
            }
        }
    }


    private static File getRequestFile(final String patronID,
                                       final String sectionID) throws IOException {
        final String tmpdir = System.getProperty("java.io.tmpdir");
        final File formFile = new File(tmpdir + "/reg.request.p" + patronID + ".s" + sectionID);
        final File parent = formFile.getCanonicalFile().getParentFile();
        if (parent == null || !parent.equals(new File(tmpdir).getCanonicalFile())) {
            throw new IOException("Invalid registration request file name");
        }
        return formFile;
    }


    private static String[] getFilesToDelete(final String d) {
        final File dir = new File(d);
        return dir.list(new FilenameFilter() {
            public boolean accept(final File dr,
                                  final String name) {
                if (name.contains("reg.request")) {
                    return true;
                }
                return false;
            }
        });
    }
}
