package com.taltalix;

import java.util.Map;
import java.util.Properties;

import javax.swing.JComponent;

/**
 * Told by the loader (iiiloader.setLoginListener) and by AppContext how a login and the start of
 * the application go, from the login dialog to the first mode entered. The web host registers one
 * to drive the browser page; the desktop loader runs without one.
 */
public interface LoginListener
{
    /** Name of the skin the login screen is drawn in. */
    public String onGetSierraSkinName();

    /** Properties of the skin the login screen is drawn in. */
    public Properties onGetSierraSkinProperties();

    public void onPaintLoginPanel(JComponent panel);

    public void onLoginDialogReady(iiiloader.SierraLoginDialog loginDialog);

    /** Returns true when the listener has handled the Enter key itself. */
    public boolean onLoginEnterKeyPressed();

    public void onLoginRequested();

    public void onLoginInitiated();

    public void onStarting(iiiloader.iiiloaderevent event);

    public void onLoginAborted();

    public void onLaunchingServer();

    public void onConnectingToServer();

    public void onConnectedToServer(Map<String, String> params);

    public void onSuccess();

    public void onFailed(String reason);

    public void onMustExit();

    public void onInitApplet();

    public void onStartApplet();

    public void onSearchDone();

    public void onEnterMode(String name);
}
