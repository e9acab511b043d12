/*
 * Gates every request passing through this Tomcat valve on one static latch shared by all valve
 * instances. Count 0 lets requests pass to the next valve, sleep installs a count-1 latch that
 * blocks them, and wakeUp counts it down to release them.
 */
package com.taltalix.iiimanager;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import javax.servlet.ServletException;

import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.valves.ValveBase;

public class IIIManagerValve extends ValveBase implements IIIManager {

   /**
    * Volatile so request threads see the latch that sleep replaces; the initial count of 0 means
    * awake.
    */
   private static volatile CountDownLatch latch = new CountDownLatch(0);

   @Override
   public synchronized void sleep() {
      // Counting down the old latch first releases any threads still waiting on it, so calling
      // sleep twice does not strand requests on the discarded latch.
      latch.countDown(); // release all waiting threads
      latch = new CountDownLatch(1); // so further reqs will block
   }

   @Override
   public synchronized void wakeUp() {
      latch.countDown();
   }

   @Override
   public String getStatus() {
      return latch.getCount() == 0 ? "awake" : "sleeping";
   }

   @Override
   public void invoke(final Request request, final Response response) throws IOException, ServletException {
      await();
      if (getNext() != null) {
         getNext().invoke(request, response);
      }
   }

   /**
    * An interrupted waiter restores its interrupt flag and proceeds to the next valve without
    * waiting.
    */
   private void await() {
      try {
         latch.await();
      } catch (final InterruptedException e) {
         Thread.currentThread().interrupt();
      }
   }
}
