/*
 * Collects the local machine's IP addresses and host names and answers simple questions about
 * addresses and the domain. getUnrestrictedIps combines a fixed address, every local interface
 * address and the address resolved from the MASTER variable. Two static settings are shared by all
 * callers and change later calls: the stream that getLocalhostIps prints to, and whether IPv6
 * addresses are kept.
 */
package com.taltalix.server.util;

import java.io.PrintStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class IpUtils 
{
    public static final String ENRICO = "203.0.113.253";
    public static final String LOCALHOST = "127.0.0.1";
    public static final String III_DOMAIN = "corp.example";
    public static final String DOT = ".";
    
    private static boolean allowIPv6;
    private static PrintStream ps; 
    /**
     * Defaults apply until a setter runs: IPv6 addresses are included and listings go to standard
     * output.
     */
    static
    {
        allowIPv6 = true;
        ps = System.out;
    }
    
    public static void setPrintStream( PrintStream ps )
    {
        IpUtils.ps = ps;
    }
    
    public static void setAllowIPv6(boolean b) 
    {
        IpUtils.allowIPv6 = b;
    }
    
    /**
     * can't restrict access from these ips
     * @return the unrestricted IPs as a List 
     */
    public static Collection<String> getUnrestrictedIps()
    {
        List<String> lIps = new ArrayList<String>();
        lIps.add( ENRICO );
        // Duplicates are possible: the list may hold the master address again if it is also a
        // local interface address.
        lIps.addAll( getLocalhostIps() ); 
        String sMasterIp = _getMasterIp();
        if( sMasterIp != null )
        {
            lIps.add( sMasterIp );
        }
        return( lIps );
    }
    
    public static Set<String> getLocalhostIps() 
    {
        try
        {
            Set<String> lLocalHosts = new HashSet<String>();
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) 
            {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
                while (inetAddresses.hasMoreElements()) 
                {
                    InetAddress address = inetAddresses.nextElement();    
                    String ip = address.getHostAddress();
                    // A zone suffix is dropped, so "fe80::1%eth0" is stored as "fe80::1". Checking
                    // for index > 0 leaves a string that starts with '%' untouched.
                    if( ip.indexOf('%' ) > 0 ) {
                    	ip = ip.substring( 0, ip.indexOf( '%' ) );
                    }
                    String[] sAddress = address.getHostAddress().split("\\." );
                    if (!allowIPv6 && sAddress.length != 4)
                    	continue;
                    
                    lLocalHosts.add( ip );
                }
            }
            
            // The TreeSet only sorts the printout; the unsorted HashSet is what gets returned.
            for( String ip : new TreeSet<String>( lLocalHosts ) ) {
                ps.println( "localhost = " + ip );
            }
            
            return( lLocalHosts );
        }
        catch ( Exception e ) 
        {
            System.out.println("Unable to get local ip = " + e.getMessage() );
            // Any failure while enumerating interfaces falls back to a one-element set holding
            // only the loopback address.
            return( Collections.singleton( LOCALHOST ) );
        }
    }
    
    public static Set<String> getLocalhostNamesAndIps()
    {
        try
        {
            Set<String> lLocalHosts = new HashSet<String>();
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) 
            {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
                while (inetAddresses.hasMoreElements()) 
                {
                    InetAddress address = inetAddresses.nextElement();
                    // Each address adds up to three entries (canonical name, host name and textual
                    // address), and the set removes duplicates. Unlike getLocalhostIps, the result
                    // is printed to System.out rather than to the configurable stream.
                    lLocalHosts.add( address.getCanonicalHostName() );
                    lLocalHosts.add( address.getHostName() );
                    lLocalHosts.add( address.getHostAddress() );
                }
            }
            lLocalHosts.add( "localhost" );

            System.out.println("LOCALHOSTS: " + lLocalHosts);
            
            return( lLocalHosts );
        }
        catch ( Exception e ) 
        {
            System.out.println("Unable to get localhost names and/or ips = " + e.getMessage() );
            return( Collections.singleton( LOCALHOST ) );
        }
    }
    
    private static String _getMasterIp() 
    {
        String sMaster = Env.getEnv( "MASTER" );
        // Env.getEnv returns "" for an unset variable, so the empty check is the one that applies
        // to a missing MASTER.
        if( sMaster == null || sMaster.equals( "" ) ) 
        {
            return( null );
        }
        try 
        {
            InetAddress addr = InetAddress.getByName( sMaster );
            if( addr == null ) return( null );
            return( addr.getHostAddress() );
        }
        catch( UnknownHostException uhe )
        {
            System.out.println("Unknwon MASTER " + sMaster );
            return( null );
        } 
    }
    
    public static boolean isIIIDomain() throws UnknownHostException
    {
        InetAddress address = InetAddress.getLocalHost();
        String sHostName = address.getCanonicalHostName();    

        // "app.corp.example" reduces to "corp.example" and matches. A name with one dot or none is
        // compared whole, so "app.example" does not match.
        String sDomain = getDomainFromHost( sHostName);
        if (sDomain != null && sDomain.equals(III_DOMAIN )) 
        {
            return true;
        }
        return false;
    }       
    
    public static boolean isLocalNetwork(String sIp)
    {
        if( sIp.startsWith( "10.1." ) )
        {
            return true;
        }
        return false;
    }
    
    private static String getDomainFromHost(String sHost)
    {
        // The first and last dot differ only when there are at least two dots. In that case
        // everything after the first dot is returned; otherwise the host is returned unchanged.
        if (sHost.indexOf( DOT ) != sHost.lastIndexOf( DOT ) )
        {
            return sHost.substring( sHost.indexOf( DOT )+1 );
        }
        return sHost;
    }
}
