/*
 * Runs icon-loading jobs on the application's shared executor and hands each outcome back to its
 * loader on the Swing event thread. submit wraps a loader in a LoaderTask, records it in a
 * concurrent set and executes it. When a task finishes, done wraps the icon or the failure in an
 * IconResult, posts it with invokeLater and drops the task from the set. cancelAllTasks, which the
 * shutdown listener registered in the constructor also runs, interrupts every recorded unfinished
 * task and empties the set. executorLock keeps submission and mass cancellation from interleaving.
 */
package com.taltalix.simple;

import com.taltalix.AppContext;
import com.taltalix.sierraweb.ShutdownListener;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

public class BookJacketService {
  
  private static final SysprintLogger LOGGER = SysprintLogger.getLogger(BookJacketService.class);
  
  private final Lock executorLock = new ReentrantLock();
  
  /**
   * Backed by a ConcurrentHashMap because done() removes tasks from worker threads without taking
   * executorLock.
   */
  private Set<Future> submittedLoaderTasks;
  
  public BookJacketService() {
    AppContext.addShutdownListener(new ShutdownListener() {
      public void onShutdown() {
        cancelAllTasks();
      }
    });
    submittedLoaderTasks = Collections.newSetFromMap(new ConcurrentHashMap<Future, Boolean>());
  }
  
  public void submit(IconLoader loader) {
    LoaderTask loaderTask = new LoaderTask(loader);
    
    executorLock.lock();
    try {
      // The task is recorded before execute so that the removal in done() finds it even when the
      // task finishes at once. A rejected task never runs, so its loader gets no result.
      submittedLoaderTasks.add(loaderTask);
      AppContext.getExecutor().execute(loaderTask);
    }
    catch (RejectedExecutionException e) {
      submittedLoaderTasks.remove(loaderTask);
      LOGGER.error("submit task failed:", e);
    }
    finally {
      executorLock.unlock();
    }
  }

  public void cancelAllTasks() {
    executorLock.lock();
    try {
      for (Future task : submittedLoaderTasks) {
        cancel(task);
      }
      // cancel(true) runs done() synchronously, and done() removes the task from this set
      // mid-loop. The concurrent set's weakly consistent iterator allows that removal.
      submittedLoaderTasks.clear();
    }
    finally {
      executorLock.unlock();
    }
  }
  
  private void cancel(Future task) {
    if (task.isDone()) {
      return;
    }
    
    // Starts as true so that an exception from cancel is logged only as an error, without the
    // extra warning.
    boolean cancelled = true;
    try {
      // true interrupts a running load; cancel returns false if the task completed in the
      // meantime.
      cancelled = task.cancel(true);
    }
    catch (Exception e) {
      LOGGER.error("Error cancelling icon loading", e);
    }
    if (!cancelled) {
      LOGGER.warn("Unable to cancel icon loading");
    }
  }
  
  public static interface IconLoader {
    Icon loadIcon() throws Exception;
    void handleResult(IconResult result);
  }
  
  public static class IconResult {
    
    private final Icon icon;
    
    private final Throwable throwable;
    
    public IconResult(Icon icon) {
      this(icon, null);
    }
    
    public IconResult(Throwable throwable) {
      this(null, throwable);
    }
    
    public IconResult(Icon icon, Throwable throwable) {
      this.icon = icon;
      this.throwable = throwable;
    }

    public Icon getIcon() {
      return icon;
    }
    
    public Throwable getThrowable() {
      return throwable;
    }
    
    /**
     * Success only means no throwable; the icon is null whenever loadIcon returned null.
     */
    public boolean wasSuccessful() {
      return throwable == null;
    }
  }
  
  private class LoaderTask extends FutureTask<Icon> {
    /**
     * done() reads the loader through this weak reference and skips delivery when the reference
     * has been cleared.
     */
    private final WeakReference<IconLoader> loader;

    LoaderTask(final IconLoader loader) {
      super(new Callable<Icon>() {
          public Icon call() throws Exception {
            return loader.loadIcon();
          }
      });
      this.loader = new WeakReference<IconLoader>(loader);
    }

    @Override
    protected void done() {
      IconLoader il = loader.get();
      if (il != null) {
        // The result is built on the finishing thread, and only handleResult runs on the event
        // thread.
        final IconResult result = getResult();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              il.handleResult(result);
            }
          });
      }
      submittedLoaderTasks.remove(this);
    }

    private IconResult getResult() {
      if (isCancelled()) {
        LOGGER.info("Icon loading cancelled");
        return new IconResult(new CancellationException("Icon loading cancelled"));
      }
      
      try {
        // done() runs only after completion, so get returns without waiting. A TimeoutException
        // would fall into the Throwable branch.
        return new IconResult(get(5000, TimeUnit.MILLISECONDS));
      }
      catch (InterruptedException e) {
        System.out.println("Icon loading interrupted: " + e.getMessage());
        return new IconResult(e);
      }
      catch (ExecutionException e) {
        // Unwraps the ExecutionException so that handleResult sees the exception loadIcon actually
        // threw.
        Throwable cause = e.getCause();
        LOGGER.error("Icon loading failed: " + cause.getMessage(), cause);
        return new IconResult(cause);
      }
      catch (Throwable t) {
        LOGGER.error("Icon loading failed: " + t.getMessage(), t);
        return new IconResult(t);
      }
    }
  }
}
