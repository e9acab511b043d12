/*
 * Starts the thread-dump listener on a free port, reads what one plain HTTP GET gets back, and
 * checks that it is HTML naming this test's thread and class.
 */
package com.taltalix.debug;

import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The client's thread-dump listener (started on the port of the thread_dump_port option): any
 * connection gets an HTML page with the stack of every thread of the JVM.
 */
public class ThreadDumperTest
{
    @Test(timeout = 30000)
    public void aConnectionGetsEveryThreadsStack() throws Exception
    {
        int port;
        // Port 0 lets the system pick a free port, which is closed again at once so the dumper can
        // bind it.
        try (ServerSocket free = new ServerSocket(0))
        {
            port = free.getLocalPort();
        }
        Thread.currentThread().setName("thread-dumper-test-main");
        ThreadDumper.start(port);
        String page = null;
        // The dumper may not be listening yet, so a refused connection waits 100 ms and retries,
        // up to 50 times.
        for (int i = 0; i < 50 && page == null; i++)
        {
            try (Socket socket = new Socket("127.0.0.1", port))
            {
                OutputStream out = socket.getOutputStream();
                out.write("GET / HTTP/1.0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                InputStream in = socket.getInputStream();
                // readAllBytes returns when the dumper closes the connection.
                page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            catch (java.net.ConnectException e)
            {
                Thread.sleep(100);
            }
        }
        assertTrue(page, page.contains("<html") || page.contains("<HTML"));
        assertTrue(page, page.contains("thread-dumper-test-main"));
        assertTrue(page, page.contains("ThreadDumperTest"));
    }
}
