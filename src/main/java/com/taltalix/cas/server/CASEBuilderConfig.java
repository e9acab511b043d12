/*
 * Holds the daemon's settings, starting from built-in defaults and overriding them from a Java
 * properties file. create loads an existing file through readProperties; when the file is missing,
 * it creates it and writes the current defaults as key=value lines for later editing. A null file
 * leaves every default in place. The lock file is never read from the file and is set afterwards
 * by the caller.
 */
package com.taltalix.cas.server;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;

class CASEBuilderConfig {
  /**
   * Property keys, used both to read settings and to write a new file.
   */
  private static final String LOG_LEVEL = "logLevel";
  private static final String SHUTDOWN_PORT = "shutdownPort";
  private static final String WORKER_COUNT = "workerCount";
  private static final String IDLE_TIME = "idleTime";
  private static final String LIFE_TIME = "lifeTime";
  private static final String OUTPUT_DIR = "outputDir";
  
  private Level im_logLevel;
  private int im_nShutdownPort;
  private int im_nWorkerCnt;
  /**
   * Both durations are in milliseconds.
   */
  private long im_lIdleTime;
  private long im_lLifeTime;
  private File im_outputDir;
  private File im_lockFile;
  
  /**
   * Defaults: level INFO, port 4929, 10 workers, idle 300000 ms, life 86400000 ms, and output
   * directory "." relative to the working directory.
   */
  private CASEBuilderConfig() {
    this.setLogLevel(Level.INFO);
    this.setShutdownPort(4929);
    this.setWorkerCount(10);
    this.setIdleTime(5 * 60 * 1000); // 5 minutes
    this.setLifeTime(24 * 60 * 60 * 1000); // 1 day
    this.setOutputDir(new File("."));
  }
  
  /**
   * A missing file is written only when createNewFile succeeds; if the file appears in between,
   * nothing is written and the defaults stand for this run. I/O errors while reading or writing
   * propagate to the caller.
   */
  static CASEBuilderConfig create(File file) 
      throws IOException {
    CASEBuilderConfig config = new CASEBuilderConfig();
    if (file != null) {
      if (file.exists()) {
        Properties props = new Properties();
        FileInputStream in = new FileInputStream(file);
        try {
          props.load(in);
        } finally {
          in.close();
        }
        config.readProperties(props);
      } else {
        if (file.createNewFile()) {
          // Write the current settings to the new file
          StringBuffer buf = new StringBuffer();
          BufferedWriter writer = new BufferedWriter(new FileWriter(file));
          // log level
          buf.setLength(0);
          buf.append(LOG_LEVEL);
          buf.append('=');
          buf.append(config.getLogLevel().getName());
          writer.write(buf.toString());
          writer.newLine();
          // shutdown port
          buf.setLength(0);
          buf.append(SHUTDOWN_PORT);
          buf.append('=');
          buf.append(config.getShutdownPort());
          writer.write(buf.toString());
          writer.newLine();
          // worker count
          buf.setLength(0);
          buf.append(WORKER_COUNT);
          buf.append('=');
          buf.append(config.getWorkerCount());
          writer.write(buf.toString());
          writer.newLine();
          // idle time
          buf.setLength(0);
          buf.append(IDLE_TIME);
          buf.append('=');
          buf.append(config.getIdleTime());
          writer.write(buf.toString());
          writer.newLine();
          // life time
          buf.setLength(0);
          buf.append(LIFE_TIME);   
          buf.append('=');
          buf.append(config.getLifeTime());
          writer.write(buf.toString());
          writer.newLine();
          // output directory
          buf.setLength(0);
          buf.append(OUTPUT_DIR);   
          buf.append('=');
          // The default "." is written as the absolute working directory at creation time, so
          // later runs started elsewhere still use that directory.
          buf.append(config.getOutputDir().getAbsolutePath());
          writer.write(buf.toString());
          writer.newLine();
          writer.close();
        }
      }
    }
    return config;
  }
  
  Level getLogLevel() {
    return this.im_logLevel;
  }

  private void setLogLevel(Level level) {
    this.im_logLevel = level;
  }

  int getShutdownPort() {
    return this.im_nShutdownPort;
  }
  
  private void setShutdownPort(int n) {
    this.im_nShutdownPort = n;
  }
  
  int getWorkerCount() {
    return this.im_nWorkerCnt;
  }
  
  private void setWorkerCount(int n) {
    this.im_nWorkerCnt = n;
  }
  
  long getIdleTime() {
    return this.im_lIdleTime;
  }

  private void setIdleTime(long l) {
    this.im_lIdleTime = l;
  }
  
  long getLifeTime() {
    return this.im_lLifeTime;
  }

  private void setLifeTime(long l) {
    this.im_lLifeTime = l;
  }
  
  File getOutputDir() {
    return this.im_outputDir;
  }
  
  private void setOutputDir(File dir) {
    this.im_outputDir = dir;
  }
  
  File getLockFile() {
    return this.im_lockFile;
  }

  void setLockFile(File f) {
    this.im_lockFile = f;
  }
  
  /**
   * Each key that is absent or empty keeps its current value, and unparsable values are silently
   * ignored. Values are not range-checked: workerCount=0 gives no worker slots, idleTime=0 makes
   * the daemon stop after its first idle pass, and lifeTime=0 turns off the end-of-life check.
   */
  private void readProperties(Properties props) {
    // Read the log level
    String value = props.getProperty(LOG_LEVEL, "");
    if (value.length() > 0) {
      try {
        // Level.parse accepts level names such as FINE or integer values such as 500.
        this.setLogLevel(Level.parse(value));
      } catch (IllegalArgumentException e) {
        // ignore bad values
      }
    }
    // Read the shutdown port
    value = props.getProperty(SHUTDOWN_PORT, "");
    if (value.length() > 0) {
      try {
        this.setShutdownPort(Integer.parseInt(value));
      } catch (NumberFormatException e) {
        // ignore bad values
      }
    }
    // Read the worker count
    value = props.getProperty(WORKER_COUNT, "");
    if (value.length() > 0) {
      try {
        this.setWorkerCount(Integer.parseInt(value));
      } catch (NumberFormatException e) {
        // ignore bad values
      }
    }
    // Read the idle time
    value = props.getProperty(IDLE_TIME, "");
    if (value.length() > 0) {
      try {
        this.setIdleTime(Long.parseLong(value));
      } catch (NumberFormatException e) {
        // ignore bad values
      }
    }
    // Read the life time
    value = props.getProperty(LIFE_TIME, "");
    if (value.length() > 0) {
      try {
        this.setLifeTime(Long.parseLong(value));
      } catch (NumberFormatException e) {
        // ignore bad values
      }
    }
    // Read the output directory
    value = props.getProperty(OUTPUT_DIR, "");
    if (value.length() > 0) {
      this.setOutputDir(new File(value));
    }
  }
}
