/*
 * Reads a text file line by line into an in-memory char array and counts its lines, writing each
 * line back with PrintWriter.println so every line ends in the platform line separator. The
 * constructors do all the reading; getReader then hands out readers over that buffer, and the
 * static loadFile helpers combine both steps. main prints a file named on the command line
 * followed by its line count.
 */
package com.taltalix.server;

import java.io.BufferedReader;
import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;

public class FileToMemory
{
    /**
     * Number of lines read; for the text "a\r\nb" the count is 2, because readLine accepts \n, \r
     * or \r\n and a last line without a terminator still counts.
     */
    private int nbrLines = 0;
    /**
     * Whole file content with normalized line endings; filled only when reading finishes without
     * an exception.
     */
    private char [] buf = null;
    public FileToMemory(String filename)
        throws FileNotFoundException, IOException 
    {
        this(new File(filename));
    }
    
    public FileToMemory(File file)
        throws FileNotFoundException, IOException 
    {
        try {
            BufferedReader in = new BufferedReader(new FileReader(file));
            CharArrayWriter outWriter = new CharArrayWriter();
            PrintWriter out = new PrintWriter(outWriter);
            nbrLines = 0;
            for ( ; ; ) {
                String line = in.readLine();
                if ( line == null )
                    break;
                // println appends the platform separator, so the buffer always ends with one even
                // if the file's last line had none.
                out.println(line);
                nbrLines++;
            }
            buf = outWriter.toCharArray();
            in.close();
        } 
        catch ( IOException e ) {
            // On a read failure the fields are cleared before the exception is passed on to the
            // caller.
            nbrLines = 0;
            buf = null;
            throw e;
        }
    }
    
    public Reader getReader() 
    {
        if ( buf == null )
            return null;
        else
            return new CharArrayReader(buf);
    }

    public int getLineCount()
    {
        return nbrLines;
    }
    
    public static Reader loadFile(String filename)
        throws FileNotFoundException, IOException
    {
        return loadFile(new File(filename));        
    }
    
    public static Reader loadFile(File file)
        throws FileNotFoundException, IOException
    {
        return new FileToMemory(file).getReader();        
    }
    
    public static void main(String argv[]) 
        throws IOException
    {
        if ( argv.length == 0 ) {
            System.out.println("File name parameter missing");
            return;
        }
        BufferedReader in = new BufferedReader(FileToMemory.loadFile(argv[0]));
        for ( ; ; ) {
            String line = in.readLine();
            if ( line == null )
                break;
            System.out.println(line);
        }
        in.close();
        // The file is read a second time because loadFile returns only the reader and not the line
        // count.
        FileToMemory x = new FileToMemory(argv[0]);
        System.out.println();
        System.out.println("Number of lines in file: " + x.getLineCount());
    }   
}
