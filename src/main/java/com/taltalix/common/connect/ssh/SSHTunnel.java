/*
 * Opens a local port forward through an SSH session using JSch. open connects with a password to
 * the SSH server on remoteHost at port 22, then forwards localPort to remotePort on remoteHost as
 * seen from that server. close ends the session and can be called again without effect.
 */
package com.taltalix.common.connect.ssh;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;

import java.util.List;

public class SSHTunnel {
    private Session session = null;
    private int     localPort;
    private String  remoteHost;
    private int     remotePort;
    private String  user;
    private String  password;


    public SSHTunnel(
	int    localPort,
	String remoteHost,
	int    remotePort, 
	String user, 
	String password
    ) {
	this.localPort  = localPort;
	this.remoteHost = remoteHost;
	this.remotePort = remotePort;
	this.user       = user;
	this.password   = password;
    }


    /**
     * Supplies the stored password and answers no to every yes/no prompt, so a host key not
     * already in known_hosts is not accepted. Passphrase and password prompts report true, so the
     * stored values are used.
     */
    private class CustomUserInfo implements UserInfo {
	private String password;

	CustomUserInfo(String password) {
	    this.password = password;
	}


	public String getPassword() {
	    return(this.password);
	}


	public boolean promptYesNo(String str) {
	    return(false);
	}


	public String getPassphrase() {
	    return(null);
	}


	public boolean promptPassphrase(String message) {
	    return(true);
	}


	public boolean promptPassword(String message) {
	    return(true);
	}


	public void showMessage(String message) {
	}
    }


    private void startPrivate() throws Throwable {
	JSch 	   jsch = new JSch();
	CustomUserInfo ui = new CustomUserInfo(this.password);

	// Host keys are checked against the current user's known_hosts file.
	jsch.setKnownHosts(System.getProperty("user.home") + "/.ssh/known_hosts");

	session = jsch.getSession(user, remoteHost, 22);
	session.setUserInfo(ui);
	session.connect();

	session.setPortForwardingL(localPort, remoteHost, remotePort);
    }


    /**
     * Returns true only when both the connect and the forwarding setup succeed. On failure the
     * caller's list receives a text line and then the Throwable itself.
     */
    public boolean open(List messages) {
	try {
	    startPrivate();
	} catch (Throwable t) {
	    messages.add("Could not start SSH tunnel:"); 
	    messages.add(t);

	    return(false);
	}

	return(true);
    }


    /**
     * Once disconnect returns, the session is cleared, so a later call does nothing; any error is
     * ignored.
     */
    public void close() {
	try {
    	   if (this.session != null) {
	       this.session.disconnect();
	       this.session = null;
	   }
	} catch (Throwable t) {
	}
    }
}
