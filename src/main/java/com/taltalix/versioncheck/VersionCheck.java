package com.taltalix.versioncheck;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

/**
 *  Retrieves 3i build/revision numbers from the jar file containing a given class.
 *
 *  Usage example: to find the user's version of Ojbrovsp.jar, you can first search the
 *  java classpath to find the full jar file path. Then,
 *  <pre>
 *  Class clazz = Class.forName( "com.taltalix...ojb.sp.service.SPServiceActiveContextImpl" );
 *  VersionCheck checker = VersionCheck.create( clazz );
 *  System.out.println( "creation date = " + checker.getCreationTime() );
 *  </pre>
 *
 *  If you already have the JarFile, you use that in place of the class.
 */
public final
class VersionCheck
{
    private Class m_clazz;
    private JarFile m_jarFile;
    private String m_sBuildVersion;
    private String m_sCreationTime;
    private String m_sBranch;
    private String m_sRevision;

    private Map m_approvalsByRevision;

    /**
     * m_clazz is null when created from a JarFile. m_jarFile is null when the jar could not be
     * located.
     */
    private VersionCheck( Class clazz, JarFile jarFile )
    {
        m_clazz = clazz;
        m_jarFile = jarFile;
    }

    /**
     * Create a new VersionCheck.
     *
     * @param jarFile  a jar file which contains the class to inspect.
     * @return VersionCheck   the new VersionCheck instance.
     */
    public static VersionCheck create( JarFile jarFile )
    {
        return new VersionCheck(null, jarFile);
    }

    /**
     * Create a new VersionCheck.
     *
     * @param clazz a class to find its package jar file.
     * @return VersionCheck the new VersionCheck instance.
     */
    public static VersionCheck create( Class clazz )
    {
        JarFile jarFile = null;
        try
        {
            ProtectionDomain pDomain = clazz.getProtectionDomain();
            CodeSource cSource = pDomain.getCodeSource();
            // The location goes through URI so escapes such as %20 are decoded before building the
            // File.
            URI jarFileUri = new URI(cSource.getLocation().toString());
            jarFile = new JarFile(new File(jarFileUri));
        }
        catch (Throwable t)
        { 
            // Any failure, such as a missing code source or a location that is not a file, is
            // printed and leaves jarFile null. Getters then return "<jar not found>".
            System.out.println("Caught: " + t);
            t.printStackTrace(System.out);
        }

        return new VersionCheck (clazz, jarFile);
    }

    /**
     *  Returns the Build-Version string from the MANIFEST.MF file of the jar file.
     */
    public synchronized String getBuildVersion()
    {
        // Only non-null values are cached. If the attribute is absent, the manifest is read again
        // on every call.
        if (m_sBuildVersion == null)
        {
            // Manifest attribute names compare case-insensitively, so this also matches
            // "Build-Version".
            m_sBuildVersion = getAttr("Build-version");
        }
        return m_sBuildVersion;
    }

    /**
     *  Returns the Creation-Time string from the MANIFEST.MF file of the jar file.
     */
    public synchronized String getCreationTime()
    {
        if (m_sCreationTime == null)
        {
            m_sCreationTime = getAttr("Creation-Time");
        }
        return m_sCreationTime;
    }

    /**
     *  Returns the last path segment of the Subversion-url string from the
     *  MANIFEST.MF file of the jar file.
     */
    public synchronized String getBranch()
    {
        if (m_sBranch == null)
        {
            String branchURL = getAttr("Subversion-url");

            if (branchURL != null)
            {
                int i = branchURL.lastIndexOf("/");
                // ".../branches/foo" gives "foo", and a trailing slash gives "". Values with no
                // slash, including the placeholder strings, are returned whole.
                m_sBranch = i > 0 ? branchURL.substring(i+1) : branchURL;
            }
        }
        return m_sBranch;
    }

    /**
     *  Returns the Revision string from the MANIFEST.MF file of the jar file.
     */
    public synchronized String getRevision()
    {
        if (m_sRevision == null)
        {
            m_sRevision = getAttr("Revision");
        }
        return m_sRevision;
    }

    /**
     *  Looks up the revision string in the META-INF/svnapprovelist entries.
     */
    public Approval findApproval(int revision)
    {
        // Returns null when the revision is not listed or the list cannot be read. Errors are
        // printed, not thrown.
        Approval approval = null;
        try
        {
            Map map = getApprovalsByRevision();
            // The key is the decimal string, e.g. 1234 becomes "1234", matching the first field of
            // a list line.
            String sRevision = String.valueOf(revision);
            approval =  (Approval) map.get( sRevision );
        }
        catch (Throwable t)
        { 
            System.out.println("Caught: " + t);
            t.printStackTrace(System.out);
        }

        return approval;
    }

    /**
     * Never throws. Returns a placeholder in angle brackets when the jar or manifest is unusable,
     * and null when the attribute is absent.
     */
    private String getAttr(String attrName)
    {
        if (m_jarFile == null)
        {
            return "<jar not found>";
        }

        String attrValue = "<not found>";
        try 
        {
            Manifest manifest = m_jarFile.getManifest();
            if (manifest != null)
            {
                if (manifest.getMainAttributes() != null )
                {
                    attrValue = manifest.getMainAttributes().getValue(attrName);
                }
                else
                {
                    System.out.println("exception:bad attributes in manifest in jarFile " + m_jarFile.getName());
                    attrValue = "<bad attributes in manifest in jar file " + m_jarFile.getName() + ">";
                }
            }
            else
            {
                System.out.println("exception: manifest is null in jarFile " + m_jarFile.getName());
                attrValue = "<no manifest in jar file " + m_jarFile.getName() + ">";
            }
        }
        catch (Throwable t)
        { 
            attrValue = "<exception>";
            System.out.println("Caught: " + t);
            t.printStackTrace(System.out);
        }

        return attrValue;
    }

    /**
     * The map is assigned before reading, so after a failed read the empty or partial map stays
     * cached and is not reloaded.
     */
    private synchronized Map getApprovalsByRevision()
            throws IOException
    {
        if (m_approvalsByRevision == null)
        {
            m_approvalsByRevision = new HashMap();

            String sApprovelist = "META-INF/svnapprovelist";

            InputStream in = null;

            // The class resource is tried first, then the entry inside the jar file.
            if (m_clazz != null)
            {
                in = m_clazz.getResourceAsStream("/" + sApprovelist);
            }

            if (in == null && m_jarFile != null)
            {
                ZipEntry entry = m_jarFile.getEntry(sApprovelist);

                if (entry != null)
                {
                    in = m_jarFile.getInputStream(entry);
                }
            }

            if (in != null)
            {
                // Decoded with the platform default charset.
                BufferedReader reader = new BufferedReader( new InputStreamReader( in ) );
                String line;
                while ((line = reader.readLine()) != null)
                {
                    if (line.startsWith("#"))
                    {
                        continue;       // this is a comment
                    }

                    // Lines are revision:approvedRevision:call, e.g. "1200:1198:42" is stored
                    // under "1200". Lines with fewer than three fields are ignored, and extra
                    // fields are dropped. For a duplicate revision, the later line wins.
                    String[] tokens = line.split( ":" );

                    if (tokens.length >= 3)
                    {
                        String sRevision = tokens[0];
                        String sApprovedRevision = tokens[1];
                        String sCall = tokens[2];   // probably numeric, but use it as a String

                        m_approvalsByRevision.put( sRevision, new Approval( sRevision, sApprovedRevision, sCall ) );
                    }
                }

                reader.close();
            }
        }

        return m_approvalsByRevision;
    }
}
