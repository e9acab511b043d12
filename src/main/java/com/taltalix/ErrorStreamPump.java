/*
 * Runs on its own thread, echoing each line from the given reader to standard error until end of
 * stream, then closing the reader; read errors only print a stack trace.
 */
package com.taltalix;

import java.io.BufferedReader;
import java.io.IOException;

class ErrorStreamPump extends Thread
{
    private final BufferedReader br;
    private final ProcessRunner runner;
    
    ErrorStreamPump(ProcessRunner runner, BufferedReader br)
    {
        this.runner = runner;
        this.br = br;
    }
    
    public void run()
    {
        try
        {
            String line;
            // readLine blocks until a line or end of stream arrives.
            while ((line = br.readLine()) != null)
            {
                System.err.println(line);
            }
            br.close();
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
    }
}
