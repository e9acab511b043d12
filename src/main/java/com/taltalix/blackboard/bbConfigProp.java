/*
 * Loads and saves a flat properties file named by PROPERTY_CONFIG inside a chosen directory. read
 * fills the fields from that file and marks the object valid, and exists reports true only after
 * such a read with a directory set. The store overloads either rewrite the file from every request
 * parameter or merge one name/value pair into its current contents. The getters turn missing
 * values into empty strings, and the two limit getters also cap the value at 100 or clear it when
 * it is not a number, saving the result back into the field.
 */
package com.taltalix.blackboard;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class bbConfigProp
{
   /**
    * The file name is joined to the directory by every read and store overload, so all of them use
    * the same file.
    */
   private static final String PROPERTY_CONFIG = "iiimymill.properties";

   /**
    * These hold the values from the latest successful read; a key absent from the file leaves its
    * field null because getProperty returns null, which is why several getters map null to "".
    */
   private String    mWebpacHost = "";
   private String    mPatronField = "";
   private String    mLinkText = "";
   private String    mSearchText = "";
   private String    mMetafind = "";
   private String    mMetafindAccount = "";
   private String    mMetafindPwd = "";
   private String    mMetafindSearch = "";
   private String    mMetafindTarget = "";
   private String    mMetafindPageLimit = "";
   private String    mMetafindTargetLimit = "";
   private String    mMetafindEnablePro = "";
   /**
    * Only read sets this, and only on success; nothing resets it, so a later failed read leaves it
    * true.
    */
   private boolean   mValid = false;
   /**
    * This is the directory used by the no-argument read and the two-argument store overloads; when
    * it is null those calls return false.
    */
   private File      mFileDir = null;


   public bbConfigProp (File dir)
   {
        mFileDir = dir;
   }


   public bbConfigProp ()
   {
   }


   public void setDirectory (File dir)
   {
        mFileDir = dir;
   }


   public File getDirectory ()
   {
        return (mFileDir);
   }


   public boolean read ()
   {
        return (read (mFileDir));
   }


   /**
    * The given directory is not stored in mFileDir, so a successful read(dir) on an object built
    * without a directory still leaves exists() false.
    */
   public boolean read (File dir)
   {
        File           cfg;
        Properties     prop;

        if (dir != null) {
            cfg = new File (dir, PROPERTY_CONFIG);

            // A missing file returns false and leaves every field as it was.
            if (cfg.exists ()) {
                try  {
                    FileInputStream   fp = new FileInputStream (cfg);
                    try  {
                        prop = new Properties ();
                        prop.load (fp);
                    }
                    finally {
                        // Closing in finally releases the stream even when load throws; the
                        // IOException is then caught below and false is returned before any field
                        // is assigned.
                        fp.close ();
                    }
                }
                catch (FileNotFoundException fnfe) {
                    System.out.println ("read: file not found exception");
                    return (false);
                }
                catch (IOException ioe) {
                    System.out.println ("read: io exception");
                    return (false);
                }

                // The fields are assigned only after load succeeds, so a failed read keeps the
                // values from any earlier read.
                mWebpacHost = prop.getProperty ("webpacHost");
                mPatronField = prop.getProperty ("patronField");
                mLinkText = prop.getProperty ("linkText");
                mSearchText = prop.getProperty ("searchText");

                mMetafind = prop.getProperty ("metaFind");
                mMetafindAccount = prop.getProperty ("mfUserId");
                mMetafindPwd = prop.getProperty ("mfUserPwd");
                mMetafindSearch = prop.getProperty ("mfSearch");
                mMetafindTarget = prop.getProperty ("mfTarget");
                mMetafindPageLimit = prop.getProperty ("mfPageLimit");
                mMetafindTargetLimit = prop.getProperty ("mfTargetLimit");

                bbConfigProp   temp = new bbConfigProp ();

                mValid = true;
                return (true);
            }
        }

        return (false);
    }


    /**
     * Both conditions are needed: mValid proves a read worked, and mFileDir ties it to the
     * directory the no-argument methods use.
     */
    public boolean exists ()
    {
        // We can only return true if read has succeeded.
        if (mValid && mFileDir != null) {
            return (true);
        }
        return (false);
    }


    public boolean store (HttpServletRequest request)
    {
        return (store (mFileDir, request));
    }


    public boolean store (String name, String value)
    {
        return (store (mFileDir, name, value));
    }


    /**
     * Replaces the whole file with the current request's parameters, each stored as the single
     * value getParameter returns, so keys not sent in this request are dropped.
     */
    public boolean store (File dir, HttpServletRequest request)
    {
        File              cfg;
        FileOutputStream  fos = null;
        Properties        prop;
        Enumeration       names;
        String            name;
        String            value;

        if (dir != null && request != null) {
            cfg = new File (dir, PROPERTY_CONFIG);

            // A missing file is created first; if creation fails, nothing is written and false is
            // returned.
            if (!cfg.exists ()) {
                try  {
                    cfg.createNewFile ();
                }
                catch (IOException ioe) {
                    System.out.println ("store: java io exception");
                    return (false);
                }
            }

            try  {
                // Opening a FileOutputStream truncates the existing file, so from this point its
                // earlier contents are gone.
                fos = new FileOutputStream (cfg);
            }
            catch (FileNotFoundException fnfe) {
                System.out.println ("store: config file not found");
                return (false);
            }

            names = request.getParameterNames();
            prop = new Properties ();
            prop.setProperty ("name", "value");

            while (names.hasMoreElements ()) {
                name = (String)names.nextElement ();
                value = request.getParameter (name);
                prop.setProperty (name, value);
            }

            try  {
                try  {
                    // Properties.store writes the header text as a comment line, followed by the
                    // key/value pairs in escaped form.
                    prop.store (fos, "III Web OPAC Configuration File");
                }
                finally {
                    fos.close ();
                }
            }
            catch (IOException ioe) {
                System.out.println ("store: java io exception");
                return (false);
            }

            bbConfigProp   temp = new bbConfigProp ();
            return (true);
        }

        return (false);
    }


    /**
     * Updates one key and keeps the others: the file is loaded fully before it is reopened for
     * output, because that reopen truncates it, and this order must not be reversed.
     */
    public boolean store (File dir, String name, String value)
    {
        File              cfg;
        FileOutputStream  fos = null;
        Properties        prop;

        if (dir != null) {
            cfg = new File (dir, PROPERTY_CONFIG);

            if (!cfg.exists ()) {
                try  {
                    cfg.createNewFile ();
                }
                catch (IOException ioe) {
                    System.out.println ("store: java io exception");
                    return (false);
                }
            }

            prop = new Properties ();
            try  {
                FileInputStream   fis = new FileInputStream (cfg);
                try  {
                    prop.load (fis);
                }
                finally {
                    fis.close ();
                }
            }
            catch (IOException ioe) {
                System.out.println ("store: java io exception");
                return (false);
            }

            try  {
                fos = new FileOutputStream (cfg);
            }
            catch (FileNotFoundException fnfe) {
                System.out.println ("store: config file not found");
                return (false);
            }

            // Properties is a Hashtable, so a null name or value throws NullPointerException here
            // instead of returning false.
            prop.setProperty (name, value);

            try  {
                try  {
                    prop.store (fos, "III Web OPAC Configuration File");
                }
                finally {
                    fos.close ();
                }
            }
            catch (IOException ioe) {
                System.out.println ("store: java io exception");
                return (false);
            }

            return (true);
        }

        return (false);
    }


    public String getWebpacHost ()
    {
        return (mWebpacHost);
    }


   public String getPatronField ()
   {
        return (mPatronField);
   }


   public String getLinkText ()
   {
        return (mLinkText);
   }


   /**
    * Returns "" rather than null when the key was missing from the file.
    */
   public String getSearchText ()
   {
        if (mSearchText == null) {
            return ("");
        }
        return (mSearchText);
   }


   public String getMetaFindUrl ()
   {
        return (mMetafind);
   }


   public String getMetafindUser ()
   {
        if (mMetafindAccount == null) {
            return ("");
        }

        return (mMetafindAccount);
   }


   public String getMetafindPwd ()
   {
        return (mMetafindPwd);
   }


   public String getMetafindSearch ()
   {
        if (mMetafindSearch == null) {
            return ("");
        }

        return (mMetafindSearch);
   }


   /**
    * Only values longer than one character count; for example "5" returns "" while "12" is
    * returned unchanged.
    */
   public String getMetafindTarget ()
   {
        if (mMetafindTarget != null && mMetafindTarget.length() > 1) {
            return (mMetafindTarget);
        }

        return ("");
   }


   /**
    * Normalises the field in place, so later calls see the same result: "250" becomes "100", "abc"
    * becomes "", "50" and "-3" pass unchanged, and a missing value becomes "".
    */
   public String getMetafindPageLimit ()
   {
        if (mMetafindPageLimit == null) {
            mMetafindPageLimit = "";
        }

        if (mMetafindPageLimit.length () > 0) {
            try {
                int    nPageLimit = new Integer (mMetafindPageLimit).intValue ();            
                if (nPageLimit > 100) {
                    mMetafindPageLimit = "100";
                }
            }
            catch (NumberFormatException nfe) {
                mMetafindPageLimit = "";
            }
        }

        return (mMetafindPageLimit);
   }


   /**
    * Follows the same rules as getMetafindPageLimit: null becomes "", numbers above 100 become
    * "100", and text that is not a number becomes "".
    */
   public String getMetafindTargetLimit ()
   {
        if (mMetafindTargetLimit == null) {
            mMetafindTargetLimit = "";
        }

        if (mMetafindTargetLimit.length () > 0) {
            try {
                int    nTargetLimit = new Integer (mMetafindTargetLimit).intValue ();            
                if (nTargetLimit > 100) {
                    mMetafindTargetLimit = "100";
                }
            }
            catch (NumberFormatException nfe) {
                mMetafindTargetLimit = "";
            }
        }
        return (mMetafindTargetLimit);
   }


   /**
    * Uses the same rule as getMetafindTarget, so values of zero or one character return "".
    */
   public String getMetafindEnablePro ()
   {
        if (mMetafindEnablePro != null && mMetafindEnablePro.length() > 1) {
            return (mMetafindEnablePro);
        }

        return ("");
   }
}
