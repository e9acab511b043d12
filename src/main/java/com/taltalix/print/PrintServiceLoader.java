package com.taltalix.print;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.taltalix.AppContext;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.standard.Media;
import javax.swing.SwingWorker;

/**
 * @description
 * 
 *              This class is a thread safe utility class used to start
 *              loading PrintServices on a background worker thread so by the
 *              time a PrintServiceProxy is constructed elsewhere in the
 *              application it will hopefully have loaded successfully.
 */
public class PrintServiceLoader {

  /**
   * Sentinel meaning the lookup has not yet produced a printer count. It is kept apart from 0,
   * which means every printer finished loading or there were none.
   */
  public static final int NOT_LOADED = -1;

  /**
   * Counts the printers whose attribute loading is still running, and is also the monitor that
   * waiters block on. Its value goes from NOT_LOADED to N for N printers, then down to 0.
   */
  private static AtomicInteger notLoadedPrinters = new AtomicInteger(NOT_LOADED);
  
  private static final int MAX_BLOCK_ATTEMPTS = 3;
  
  private static final int SLEEP_DURATION_BEFORE_RETRY_BLOCK = 500;
  
  /** Limit concurrent threads */
  public static final int MAX_CONCURRENT_THREAD = 20;

  /**
   * Threads are named "PrintServiceLoader-0", "PrintServiceLoader-1" and so on. In the web skin
   * they are made by AppContext's backing factory.
   */
  private static ThreadFactory threadFactory = 
    (AppContext.isWebSkin() ? 
        new ThreadFactoryBuilder().setThreadFactory(AppContext.newBackingThreadFactory()) : 
          new ThreadFactoryBuilder()
    ).setNameFormat("PrintServiceLoader-%d").
      build();

  /**
   * At most 20 printers load attributes at once; further getters queue.
   */
  private static ExecutorService threadPool = 
    Executors.newFixedThreadPool(MAX_CONCURRENT_THREAD, threadFactory);

  static {
    // Let the AppContext shut down this ExecutorService when the AppContext is shut down 
    AppContext.autoShutdownExecutor(threadPool);
  }
  
	/**
	 * Prevent this class from being instantiated.
	 */
	private PrintServiceLoader() {
	}
	
	/**
	 * Contains sample code for how to use this class.
	 */
	private static void sample(boolean blockUntilFinished) {
		// Some (somewhere else in code)...
		startLoadingPrinterServices();
		
		// Somewhere else in code (perhaps after application is otherwise loaded)...
		// You can block until all is complete or check for status.  Usually this
		// is done very early in application when printer services is used somehow.
		AtomicInteger lock = getUnloadedPrinters();
		boolean cont = blockUntilFinished;
		while (cont) {
		  synchronized (lock) {
        try {
          lock.wait(5000);
        }
        catch (InterruptedException e) {
          e.printStackTrace();
          cont = false;
        }
        finally  {
          if (isDone()) {
            cont = false;
          }
        }
	    }
		} // while (cont)
	}
	
	/**
	 * Polls up to 3 times, 500 ms apart, so it waits at most about 1.5 s. It returns true as soon
	 * as a count exists, not when loading has finished. An interrupt is logged and polling
	 * continues.
	 */
	public static boolean waitPrintServiceLoader() {
	  boolean isLoaded = true;
	  if (isNotLoaded()) {
	    isLoaded = false;
      for (int cntr = 0; cntr < MAX_BLOCK_ATTEMPTS; cntr++) {
        try {
          Thread.sleep(SLEEP_DURATION_BEFORE_RETRY_BLOCK);
        }
        catch (InterruptedException e) {
          e.printStackTrace();
        }
        if (!isNotLoaded()) {
          isLoaded = true;
          break;
        }
      }
	  }
	  return isLoaded;
	}
	
  /**
   * Operation will block until the printer services are loaded.
   */
  public static void blockUntilFinished() {
    boolean cont = true;
    
    // If not yet started or still loading, block (or wait) until done
    if (isDone() || threadPool.isTerminated()) {
      System.out.println("PrintServiceLoader already done");
      return;
    }
    // Without a count there is no notify to wait for, so the call returns instead of blocking.
    if (!waitPrintServiceLoader()) {
      System.err.println("PrintServiceLoader not loaded!");
      return;
    }
    // The 5 s timed wait re-checks isDone on each wake, so a notifyAll that lands before wait()
    // delays the caller by at most 5 s. An interrupt ends the wait.
    while(cont) {
      synchronized (notLoadedPrinters) {
        try {
          notLoadedPrinters.wait(5000);
        }
        catch (InterruptedException e) {
          e.printStackTrace();
          cont = false;
        }
        finally  {
          if (isDone()) {
            cont = false;
          }
        }
      }
    } // while (cont)
  }
  
	
	/**
	 * Method to detect if print services have not yet been loaded.
	 */
	public static boolean isNotLoaded() {
		return notLoadedPrinters.get() == NOT_LOADED;
	}
	
	public static boolean isDone() {
		return notLoadedPrinters.get() == 0;
	}
	
  /**
	 * @return the number of printers still loading
	 */
	public static int getUnloadedPrintersCount() {
		return (notLoadedPrinters != null) ? notLoadedPrinters.get() : 0;
	}

	/**
	 * @return the counter of printers still loading, also used as the wait lock
	 */
	public static AtomicInteger getUnloadedPrinters() {
		return notLoadedPrinters;
	}

	/**
	 * Builds an Array of PrintServiceProxy classes on a background thread and
	 * waits for each PrintService to fully initialize also by attempting to
	 * retrieve some potential cached attributes such as Media.
	 */
	public static synchronized void startLoadingPrinterServices() {
		// After doInBackground has shut the pool down, getters could not be submitted, so a new
		// start is refused.
		if (!threadPool.isShutdown()) {
			InitializePrintServicesWorker worker =
			  new InitializePrintServicesWorker();
	    if (AppContext.isWebSkin()) {
	      // In the web skin the worker is run on the application executor
	      AppContext.getExecutor().submit(worker);
	    }
	    else {
	      // execute runs doInBackground on SwingWorker's own executor, not on threadPool.
	      worker.execute();
	    }
		} else {
			System.err.println("PrintServiceLoader has already finished successfully");
		}
	}

  private static class InitializePrintServicesWorker extends
      SwingWorker<PrintServiceProxy[], Object> {

    private static final int MAX_PRINTER_LOOKUP_RETRY = 10;

    private static final int SLEEP_DURATION_BEFORE_RETRY = 500;
    
    @Override
    protected PrintServiceProxy[] doInBackground() throws Exception {
      if (AppContext.isWebSkin()) {
        System.out.println("-- PrintServiceProxy started in background");
        Thread.currentThread().setName("PrintServiceProxy");
      }
      PrintService[] printServices = null;
      PrintServiceProxy[] printServicesProxies = null;
      int i = 0;
      // clear before start of each attempt
      notLoadedPrinters.getAndSet(NOT_LOADED);

      for (i = 1; i <= MAX_PRINTER_LOOKUP_RETRY; i++) {
        try {
          printServices = PrintServiceLookup.lookupPrintServices(
              DocFlavor.SERVICE_FORMATTED.PRINTABLE, null);
        }
        catch (Exception e) {
          if (i == MAX_PRINTER_LOOKUP_RETRY) {
            System.err.println("PrintServiceLookup.lookupPrintServices(..) failed in PrintServiceLoader");
            e.printStackTrace();
          }
        }
        // A null result, from an exception or from the lookup itself, sleeps 500 ms and retries,
        // for up to 10 attempts (about 5 s). If every attempt fails, the count stays NOT_LOADED
        // and null is returned.
        if (printServices == null) {
          try {
            Thread.sleep(SLEEP_DURATION_BEFORE_RETRY);
          }
          catch (InterruptedException e) {
            e.printStackTrace();
          }
          continue; // and retry
        }
        if (printServices.length != 0) {
          GetSupportedAttributeValuesWorker getter = null;

          printServicesProxies = new PrintServiceProxy[printServices.length];
          // Count every printer before any getter is submitted, so none can reach 0 early
          notLoadedPrinters.set(printServicesProxies.length);
          for (i = 0; i < printServicesProxies.length; i++) {
            printServicesProxies[i] = new PrintServiceProxy(printServices[i]);
            // Start a background thread to start loading the supported values for each
            // printer. This is going to be very slow so make this asynchronous. This way
            // the printer will be available quickly and take longer to become fully functional 
            getter = new GetSupportedAttributeValuesWorker(printServicesProxies[i]);
            threadPool.submit(getter);
          }
        }
        else {
          // No printers
          notLoadedPrinters.getAndSet(0);
        }
        
        // Set these worker to shutdown once all submitted threads are finished
        // This does not allow a worker submitted in GetSupportedAttributeValuesWorker
        // that is delayed to be shoved into the thread pool
        threadPool.shutdown();
        // Any non-null lookup result, empty or not, ends the retry loop.
        break; // done no retry
      }
      // Wake up waiters when there are no printers to load
      if (notLoadedPrinters != null && printServices != null && printServices.length == 0) {
        synchronized (notLoadedPrinters) {
          notLoadedPrinters.notifyAll();
        }
      }
      return printServicesProxies;
    }
    
    @Override
    protected void done() {
      AppContext.routeToEventQueue(new Runnable() {
        
        @Override
        public void run() {
          _done();
          
        }
      });
    }

    protected void _done() {
      PrintServiceProxy proxies[] = null;
      
      try {
        // done runs after doInBackground has ended, so get() returns at once. An exception from
        // doInBackground arrives as ExecutionException and is only logged.
        proxies = get();
      }
      catch (InterruptedException e) {
        e.printStackTrace();
      }
      catch (ExecutionException e) {
        e.printStackTrace();
      }
      finally {
        if (proxies != null) {
          System.out.println("PrintServiceLoader began initialization of " + 
              proxies.length + " proxies");
        }
      }
    }
    
  }

  /*
   * Invokes implementation specific code to configure the PrintServiceProxy
   * that retrieves values async in the background
   */
  private static class GetSupportedAttributeValuesWorker implements Runnable {

    PrintServiceProxy proxy;

    GetSupportedAttributeValuesWorker(PrintServiceProxy proxy) {
      this.proxy = proxy;
    }

    @Override
    public void run() {
      if (AppContext.isWebSkin()) {
        Thread.currentThread().setName("GetSupportedAttributeValuesWorker");
      }
      if (proxy != null) {
        try {
          if (!AppContext.isWebSkin()) {
            // The Media query is made only for its side effect of loading the printer's values.
            // The web skin skips it but still counts the printer as finished.
            proxy.getSupportedAttributeValues(Media.class, null, null);
          }
        }
        catch (Exception e) {
          e.printStackTrace();
        } finally {
        System.out.println("Finished Loading PrintServiceProxy for '"+ proxy.getName() + "'");
        }
      }
      // Every getter decrements exactly once, even when the query threw. The getter that brings
      // the count to 0 wakes all waiters.
      if (notLoadedPrinters != null && notLoadedPrinters.decrementAndGet() == 0) {
        System.out.println("Finished Loading All PrintServiceProxy");
        synchronized (notLoadedPrinters) {
          notLoadedPrinters.notifyAll();
        }
      }
    }
    
  }
}
