/*
 * Small logger that writes level-tagged lines through iiilog.sysprint, each prefixed with the
 * client class. It also serves as a thread's uncaught-exception handler, logging the thread name
 * and stack trace at ERROR.
 */
package com.taltalix.simple;

import com.taltalix.iiilog;

import java.text.MessageFormat;

import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * getLogger returns a new instance on every call. A line looks like "class com.taltalix.simple.X:ERROR:
 * msg", from Class.toString plus the level name.
 */
public class SysprintLogger implements Thread.UncaughtExceptionHandler {
  
  public static enum Level { INFO, WARN, ERROR };
  
  private static final String UNCAUGHT_EXCEPTION_FMT = "Uncaught exception in thread {0}";
  
  private static final String MESSAGE_FORMAT = "{0}: {1}";
  
  private static final String STACKTRACE_FORMAT = "{0}\n{1}";
  
  private final Class<?> clientClass;
  
  public static SysprintLogger getLogger(Class<?> clientClass) {
    return new SysprintLogger(clientClass);
  }
  
  private SysprintLogger(Class<?> clientClass) {
    this.clientClass = clientClass;
  }
  
  public void info(String msg) {
    log(Level.INFO, msg);
  }
  
  public void warn(String msg) {
    log(Level.WARN, msg);
  }
  
  public void error(String msg) {
    log(Level.ERROR, msg);
  }
  
  public void error(String msg, Throwable throwable) {
    String stackTrace = ExceptionUtils.getStackTrace(throwable);
    // The message and the full stack trace are joined by a newline. For example, "failed" becomes
    // "failed\n" followed by the trace, and log then adds the level.
    String fullMessage = MessageFormat.format(STACKTRACE_FORMAT, msg, stackTrace);
    log(Level.ERROR, fullMessage);
  }
  
  public void log(Level level, String msg) {
    // msg is passed as an argument, not as part of the pattern, so braces or quotes in it are
    // printed as they are.
    sysprint(MessageFormat.format(MESSAGE_FORMAT, level, msg));
  }
  
  @Override
  public void uncaughtException(Thread t, Throwable e) {
    // The thread name fills {0}, for example "Uncaught exception in thread main".
    error(MessageFormat.format(UNCAUGHT_EXCEPTION_FMT, t.getName()), e);
  }

  private void sysprint(String message) {
    iiilog.sysprint(this.clientClass.toString() + ":" + message);
  }
}
