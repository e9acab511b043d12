/*
 * Lets this process and one other local instance find each other and hand the foreground back and
 * forth, using one-word text messages over loopback TCP. startup binds a listener on the first
 * free port from 7777 upward and pings each port that was already taken. On a "pong" it records
 * that port as the peer and sends it this side's port and name. The listener thread handles one
 * message per connection (ping, flip, port=, name= or exit) and updates otherAppPort and
 * otherAppName, which flip and finish read. finish tells the peer to forget this side and closes
 * the listener.
 */
package com.taltalix.myselfcheck;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 *  Switches between this application and another one running on the same
 *  machine, talking to it over a local socket.
 */

public class AppFlipper {
   private static final AppFlipper INSTANCE = new AppFlipper();
   private static final int DEFAULT_PORT = 7777;
   private static final int MAX_OPEN_PORT_TRIES = 10;

   private String myName = "Switch";
   /**
    * Zero means no peer is known; set by a successful ping in startup or by a port= request, and
    * reset to 0 by an exit request.
    */
   private int otherAppPort;
   private String otherAppName;
   private Flippable flippable;
   /**
    * Volatile because the listener thread polls it in its loop while finish closes and clears it
    * from another thread.
    */
   private volatile ServerSocket serverSocket;
   private Callback callback;

   /**
    *  Get the singleton.
    */
   public static AppFlipper instance() {
      return INSTANCE;
   }

   private AppFlipper() {
   }

   public void setName(final String name) {
      if (name != null && name.length() > 0) {
         myName = name;
      }
   }

   public void setFlippable(final Flippable ca) {
      flippable = ca;
   }

   public void setCallback(final Callback cb) {
      callback = cb;
   }

   public String getOtherAppName() {
      return otherAppName != null ? otherAppName : "";
   }

   public void flip() {
      // Until a peer has been found, or after it sent exit, flipping does nothing.
      if (otherAppPort <= 0) {
         return;
      }
      debug("flipping");
      try {
         sendFlip(otherAppPort);
      } catch (final IOException e) {
         System.out.println("Failed to send flip request: " + e);
      }
   }

   /**
    * Set the name and flippable first: the listener can receive a flip as soon as a port is bound,
    * and the name goes out in sendName.
    */
   void startup() {
      debug("starting");
      final List<Integer> usedPorts = startServerSocket();
      debug("used ports = " + usedPorts);
      // For example, if another instance holds 7777 and this one binds 7778, usedPorts is [7777];
      // a "pong" from 7777 makes it the peer, which is then sent "port=7778" and this side's name.
      for (final Integer port : usedPorts) {
         try {
            final boolean otherIsRunning = sendPing(port);
            if (otherIsRunning) {
               otherAppPort = port;
               // Null when none of the ten ports could be bound; the peer is then recorded here
               // but never learns a port to call back.
               if (serverSocket != null) {
                  sendPort(otherAppPort, serverSocket.getLocalPort());
                  sendName(otherAppPort);
               }
               break;
            }
         } catch (final IOException e) {
            System.out.println("Failed to send ping to port " + port + ": " + e);
         }
      }
   }

   private List<Integer> startServerSocket() {
      final List<Integer> usedPorts = new ArrayList<Integer>();
      for (int i = 0; i < MAX_OPEN_PORT_TRIES; i++) {
         final int port = DEFAULT_PORT + i;
         try {
            startServerSocketOnPort(port);
            if (serverSocket != null) {
               break;
            }
         } catch (final BindException be) {
            usedPorts.add(port);
         } catch (final IOException e) {
            System.out.println("Couldn't listen on port " + port + ": " + e);
         }
      }
      return usedPorts;
   }

   //
   // Server to handle requests from other processes

   private void startServerSocketOnPort(final int port) throws IOException {
      serverSocket = new ServerSocket(port, 50, InetAddress.getByName("localhost"));
      final Thread thread = new Thread(new Runnable() {
         public void run() {
            debug("started server listener thread");
            // The loop ends once finish clears the field; closing the socket makes a blocked
            // accept throw, which is logged before the check.
            while (serverSocket != null) {
               try {
                  debug("waiting for request...");
                  final Socket socket = serverSocket.accept();
                  debug("... received request");
                  // Requests are handled one at a time on this thread, so flipTo and
                  // otherAppChanged run here rather than on the caller's thread.
                  handleRequest(socket);
               } catch (final IOException e) {
                  System.out.println("AppFlipper listener thread caught: " + e);
               }
            }
         }
      });
      thread.start();
   }

   private void handleRequest(final Socket socket) throws IOException {
      //
      // Read request
      debug("reading request");
      final InputStream inStream = socket.getInputStream();
      final byte[] inBytes = new byte[1024];
      // A command is whatever one read returns, at most 1024 bytes; -1 means the caller closed
      // without sending anything.
      final int inRead = inStream.read(inBytes, 0, inBytes.length);
      final OutputStream outStream = socket.getOutputStream();
      debug("read " + inRead + " bytes");
      if (inRead < 0) {
         socket.close();
         return;
      }
      final String command = new String(inBytes, 0, inRead);
      debug("command=" + command);

      if (command.equals("ping")) {
         debug("processing ping request");
         outStream.write("pong".getBytes());
         outStream.flush();
      } else if (command.equals("flip")) {
         debug("processing flip request");
         if (flippable != null) {
            flippable.flipTo();
         }
         outStream.write("flop".getBytes());
         outStream.flush();
      } else if (command.startsWith("port=")) {
         debug("processing port request");
         // The text after "port=" must parse as an int.
         otherAppPort = Integer.parseInt(command.substring("port=".length()));
         outStream.write("port".getBytes());
         outStream.flush();
         if (otherAppPort > 0) {
            sendName(otherAppPort);
         }
      } else if (command.startsWith("name=")) {
         debug("processing name request");
         otherAppName = command.substring("name=".length());
         if (callback != null) {
            callback.otherAppChanged();
         }
         outStream.write("name".getBytes());
         outStream.flush();
      } else if (command.equals("exit")) {
         otherAppPort = 0;
         otherAppName = "";
         if (callback != null) {
            callback.otherAppChanged();
         }
      }

      socket.close();
   }

   private boolean sendPing(final int port) throws IOException {
      return sendAndReceive(port, "ping").equals("pong");
   }

   private boolean sendFlip(final int port) throws IOException {
      return sendAndReceive(port, "flip").equals("flop");
   }

   private boolean sendPort(final int port, final int myPort) throws IOException {
      final String result = sendAndReceive(port, "port=" + myPort);
      return result.equals("port");
   }

   private boolean sendName(final int port) throws IOException {
      final String result = sendAndReceive(port, "name=" + myName);
      return result.equals("name");
   }

   private boolean sendExit(final int port) throws IOException {
      final String result = sendAndReceive(port, "exit");
      return result.equals("exit");
   }

   /**
    * Each message uses its own connection: connect, write, one read of up to 1024 bytes, then
    * close in the finally block.
    */
   private String sendAndReceive(final int port, final String message) throws IOException {
      //
      // Send request
      debug("sending " + message + " to port " + port);
      final Socket socket = new Socket("localhost", port);
      try {
         final OutputStream outStream = socket.getOutputStream();
         outStream.write(message.getBytes());
         outStream.flush();

         //
         // Read response
         debug("reading response");
         final InputStream inStream = socket.getInputStream();
         final byte[] inBytes = new byte[1024];
         final int inRead = inStream.read(inBytes, 0, inBytes.length);
         debug("read " + inRead + " bytes");

         // An empty string when the peer closed without replying, so the equals checks in the send
         // methods return false.
         return inRead > 0 ? new String(inBytes, 0, inRead) : "";
      } finally {
         socket.close();
      }
   }

   /**
    * Sends exit to any known peer, then closes the listener; a failed send is only logged so
    * shutdown continues.
    */
   void finish() {
      debug("shutting down");
      //
      // Tell the other app that we are exiting
      if (otherAppPort > 0) {
         try {
            sendExit(otherAppPort);
         } catch (final IOException e) {
            System.out.println("AppFlipper failed to send exit: " + e);
         }
      }

      //
      // Shut down listener thread
      if (serverSocket == null) {
         return;
      }
      try {
         serverSocket.close();
         serverSocket = null;
      } catch (final IOException e) {
         System.out.println("Failed to shut down AppFlipper listener thread: " + e);
      }
   }

   private void debug(final String message) {
   }

   public interface Callback {
      void otherAppChanged();
   }

   public interface Flippable {
      void flipTo();
   }
}
