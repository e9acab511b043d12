package com.taltalix.local;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.util.Properties;

public class Env
{
  private static boolean m_bInitialized = false;
  private static Properties m_properties;
  private static String m_AlternateFileName = null;

  /**
   * Reads "key=value" lines into the given map. A line is kept only when '=' comes after at least
   * one character, so lines without '=' or starting with '=' are skipped. A later line with the
   * same key replaces the earlier one.
   */
  private static void loadProperties(
      final InputStream in, final Properties properties) throws IOException
  {
    BufferedReader br = new BufferedReader(new InputStreamReader(in));
    String sLine;
    while ((sLine = br.readLine()) != null)
    {
      int idx = sLine.indexOf('=');
      if (idx > 0)
      {
        String sKey = sLine.substring(0, idx);
        // Everything after the first '=' is the value, so "A=b=c" gives key "A" and value "b=c".
        String sValue = sLine.substring(idx+1);
        properties.setProperty(sKey, sValue);
      }
    }
    br.close();
  }

  /**
   *
   * Run a system command that will capture all the shell environment
   * variables.
   *
   * @return Properties - a properties map containing all the environment
   *                      variables
   * @exception Throwable
   */
  private static Properties getEnvVars() throws Throwable
  {
    Process process = null;

    Runtime runtime = Runtime.getRuntime();

    // Assemble a command to get environment variables.
    String sOsName = System.getProperty("os.name").toLowerCase();
    // Each check is a substring test on the lower-cased os.name, and the first match wins, so
    // reordering branches can change which command runs.
    if (sOsName.indexOf("windows 9") > -1)
    {
      process = runtime.exec( "command.com /c set" );
    }
    else if ( sOsName.indexOf("nt") > -1)
    {
      process = runtime.exec( "cmd.exe /c set" );
    }
    else if ( sOsName.indexOf("windows 2000") > -1 )
    {
      process = runtime.exec( "cmd.exe /c set" );
    }
    else if ( sOsName.indexOf("windows xp") > -1 ||
              sOsName.indexOf("windows vista") > -1|| 
              sOsName.indexOf("windows 7") > -1)
    {
      process = runtime.exec( "cmd.exe /c set" );
    }
    else if ( sOsName.indexOf("unix") > -1 ||
              sOsName.indexOf("linux") > -1 ||
              sOsName.indexOf("sunos") > -1 )
    {
      process = runtime.exec( "/bin/env" );
    }
    else if ( sOsName.indexOf("osf1") > -1 )    // Compaq Tru64 Unix
    {
      process = runtime.exec( "/bin/env" );
    }
    else if ( sOsName.indexOf("mac os x") > -1 )
    {
      process = runtime.exec( "/usr/bin/env" );
    }
    else
    {
      System.err.println(
          "Unknown OS='" + sOsName + "'" + " assuming unix" );
      process = runtime.exec( "/bin/env" );
    }

    Properties envVars = new Properties();
    loadProperties(process.getInputStream(), envVars);

    // The alternate file is read after the shell output, so its entries replace shell variables of
    // the same name.
    if (m_AlternateFileName != null)
    {
      FileInputStream in;
      try
      {
        in = new FileInputStream(m_AlternateFileName);
      }
      catch (FileNotFoundException e)
      {
        in = null;
        // A missing alternate file is only reported; the shell variables are still returned.
        System.err.println("Unable to find alternate environment variable file: " +
            m_AlternateFileName);
      }
      if (in != null)
      {
        loadProperties(in, envVars);
      }
    }

    // Close up all used resources
    process.getOutputStream().close();
    process.getErrorStream().close();
    process.destroy();

    return envVars;
  } // getEnvVars()

  /**
   * Define the alternate environment variable file to be read in addition to
   * the shell environment variables. The file must contain lines
   * containing key-value pairs separated by an equals sign '='. Non-matching
   * lines are ignored.
   * <br>Set to null to disable the use of the alternate file.
   * @param alternateFileName
   */
  private static void setAlternateFileName(String alternateFileName)
  {
    m_AlternateFileName = alternateFileName;
  }

  /**
   * Returns the value of an environment variable.
   *
   * @param sName String - name of the environment variable to get
   * @return String - value of the environment variable
   */
  public static String getEnv(String sName)
  {
    String env = System.getenv(sName);
    // Unset variables come back as "", never null, so callers cannot tell unset from empty.
    return env == null ? "" : env; // make null look like empty string
  } // getEnv(String)

  public static int getPid()
  {
    int pid = 0;
    try
    {
      // The shell keeps the ps line whose PID column starts with its own PID ($$) and prints that
      // line's parent PID, which is the process that started the shell, this JVM.
      Process p = Runtime.getRuntime().exec(new String[]{
          "/bin/sh", "-c",
          "/bin/ps -f | /bin/awk '{print $2,$3}' | /bin/grep \"^$$ \" | /bin/awk '{print $2}'"
      });
      BufferedReader reader = new BufferedReader(
          new InputStreamReader(p.getInputStream()) );
      // No output makes readLine return null and parseInt throw, so the method returns 0.
      try
      {
        pid = Integer.parseInt(reader.readLine());
      }
      finally
      {
        reader.close();
        // Close up all used resources
        p.getOutputStream().close();
        p.getErrorStream().close();
        p.destroy();
      }
    }
    catch (Throwable t)
    {
      System.err.println("Env.getPid() error: " + t);
    }
    return pid;
  }

  private static int pid = -1;

  /**
   * Parses the usual "pid@host" runtime name; for example, "4242@box" gives 4242. Only a
   * successful result is cached, so after a failure (return 0) the next call tries again.
   */
  public static int getPid2()
  {
    if (pid > -1) {
      return pid;
    }
    String name = ManagementFactory.getRuntimeMXBean().getName();
    try
    {
      return pid = Integer.parseInt(name.split("@")[0]);
    }
    catch (Throwable t)
    {
      System.err.println("Env.getPid() error: " + t);
    }
    return 0;
  }

  private static void main(String [] args)
  {
    System.out.println("IIIDB=" + Env.getEnv("IIIDB"));
    System.out.println("IIIHOME=" + Env.getEnv("IIIHOME"));
  }
} // class Env
