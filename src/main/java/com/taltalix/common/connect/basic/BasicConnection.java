package com.taltalix.common.connect.basic;

import com.taltalix.common.connect.CommException;
import com.taltalix.common.connect.Response;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.zip.Deflater;

/**
 * BasicConnection is a socket connection to an HTTP-like server.
 * 
 */
class BasicConnection {
    private Socket m_socket;
    private BufferedReader m_reader;
    private BufferedWriter m_writer;
    private boolean m_bCompress;
    
    BasicConnection(String host, int port, boolean compress) throws IOException {
        m_bCompress = compress;
        
        m_socket = new Socket(host, port);
        m_writer = new BufferedWriter(new OutputStreamWriter(m_socket.getOutputStream()));
        m_reader = new BufferedReader(new InputStreamReader(m_socket.getInputStream()));
    }
    
    Socket getSocket() {
        return m_socket;
    }
    
    /**
     * Closes the connection.
     * @throws IOException
     */
    public void close() throws IOException {
        m_reader.close();
        m_writer.close();
        m_socket.close();
        m_socket = null;
    }
    
    /**
     * Sends a request and returns the response.
     * @param request The request to send 
     * @param data The POST data; if null, GET is used
     * @return the response
     * @throws CommException if there is a communication error
     */
    public Response sendRequest(String request, Map data) throws CommException {
        List lines = writeRequest(request, data);
        
        Response response = new Response();
        String line;
        String key;
        String value;
        int cnt = lines.size();
        parseLines:
        for (int i = 0; i < cnt; i++) {
            line = (String) lines.get(i);
            int index = line.indexOf('=');
            if (index > -1) {
                key = line.substring(0, index);
                value = line.substring(index + 1);
                if (value.equals("__listbegin__")) {
                    i++;
                    Vector list = new Vector();
                    for (; i < cnt; i++) {
                        value = (String) lines.get(i);
                        if (value.equals("__listend__")) {
                            response.put(key, list.toArray());
                            continue parseLines;
                        } else {
                            list.add(value);
                        }
                    }
                } else {
                    response.put(key, value);
                }
            }
        }
        
        return response;
    }
    
    /**
     * Writes a request and reads the lines of the response.
     * @param request The request to send 
     * @param data The POST data; if null, GET is used
     * @return the response lines
     * @throws CommException if there is a communication error
     */
    public List writeRequest(String request, Map data) throws CommException {
        StringBuffer buf = new StringBuffer();
        
        // Build HTTP header
        buf.append(data != null ? "POST " : "GET ");
        buf.append(request);
        buf.append(" HTTP/1.0\n");
        if (data != null) {
            // Get POST data
            
            StringBuffer postBuf = new StringBuffer();
            postBuf.append("begin=\n");
            Set keys = data.keySet();
            Iterator keyIter = keys.iterator();
            Object key;
            while (keyIter.hasNext()) {
                key = keyIter.next();
                postBuf.append(key);
                postBuf.append('=');
                postBuf.append(data.get(key));
                postBuf.append('\n');
            }
            postBuf.append("end=\n");
            
            // Compress if necessary
                        
            if (m_bCompress) {
                String sCompressed = compress(postBuf.toString());
                
                postBuf = new StringBuffer();
                postBuf.append("begin=\n");
                postBuf.append("key=");
                postBuf.append(sCompressed);
                postBuf.append("\n");
                postBuf.append("end=\n");
            }
            
            // Append to header
            buf.append("Content-length: " + postBuf.length() + "\n\n");
            buf.append(postBuf.toString());
        } else {
            // The blank line ends the header; without it the server keeps waiting
            buf.append("\n");
        }
        
        // Send request
        String sSend = buf.toString();
        try {
            m_writer.write(sSend);
            m_writer.flush();
        } catch (IOException e) {
            throw new CommException("Couldn't write request:" + request, e);
        }
        
        // Read the response
        List lines = new Vector();
        String sRecv;
        while (true) {
            try {
                sRecv = m_reader.readLine();
            } catch (IOException e) {
                throw new CommException("Couldn't read response", e);
            }
            if (sRecv == null || sRecv.toLowerCase().equals("</html>")) {
                break;
            } else if (sRecv.equals("end=")) {
                try {
                    m_reader.readLine();
                    if (m_reader.ready()) { 
                        continue;
                    }
                } catch (IOException io) {
                }
                // If we got here, we read the end, an IOException occurred on the
                // readLine() call, or no more input is ready (ready() returned false).
                // Waiting for more input here would block on a kept-alive connection.
                break;
            } else {
                lines.add(sRecv);
            }
        }
        
        return lines;
    }
    
    private String compress(String sIn) {
        final Deflater deflater;
        byte[] rawBuf;
        byte[] comprBuf;
        char[] hexBuf;
        int cnt;
        int nDeflated;
        int nHexCnt;
        String s;
        
        try {
            rawBuf = sIn.getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
                
        deflater = new Deflater();
        deflater.setInput(rawBuf, 0, rawBuf.length);
        deflater.finish();
        
        comprBuf = new byte[2 * rawBuf.length];    // make a guess
        
        cnt = 0;
        while (! deflater.finished()) {
            nDeflated = deflater.deflate(comprBuf, cnt, comprBuf.length - cnt);
            if (nDeflated > 0) {
                cnt += nDeflated;
                if (cnt + 1 >= comprBuf.length) {
                    // expand array
                    byte[] tmp = new byte[Math.max(comprBuf.length << 1, cnt + 1)]; // times two
                    System.arraycopy(comprBuf, 0, tmp, 0, cnt);
                    comprBuf = tmp;
                }
            }
        }
        deflater.end();
        
        // 8 hex digits of the uncompressed length, then two hex digits per compressed byte
        hexBuf = new char[2 * cnt + 8];
        s = Integer.toHexString(rawBuf.length).toUpperCase();
        int len = s.length();
        for (int i = 0; i < 8; i++) {
            hexBuf[7 - i] = len > i ? s.charAt(len - i - 1) : '0';
        }
        
        nHexCnt = 8;
        for (int i = 0; i < cnt; i++) {
            s = Integer.toHexString(comprBuf[i]).toUpperCase();
            if (s.length() == 1) {
                hexBuf[nHexCnt++] = '0';
                hexBuf[nHexCnt++] = s.charAt(s.length() - 1);
            } else {
                hexBuf[nHexCnt++] = s.charAt(s.length() - 2);
                hexBuf[nHexCnt++] = s.charAt(s.length() - 1);
            }
        }
        
        return new String(hexBuf);
    }
}
