/*
 * Holds one servlet's name, "running" or "stopped" status, load-on-startup flag and its own
 * RequestStats, as filled in by JContainerStateReader.readServletState.
 */
package com.taltalix.iiimanager.monitor;

public class ServletState extends BaseState {
    private static final long serialVersionUID = 7450485968955180039L;
    private String servletName;
    private String status;
    private boolean loadOnStartup;
    /**
     * Created with the object and never replaced, so callers fill it through getRequestStats.
     */
    private RequestStats stats=new RequestStats();

    public String getServletName() {
        return servletName;
    }

    public void setServletName(String servletName) {
        this.servletName = servletName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String s) {
        this.status = s;
    }

    public boolean isLoadOnStartup() {
        return loadOnStartup;
    }

    public void setLoadOnStartup(boolean loadOnStartup) {
        this.loadOnStartup = loadOnStartup;
    }

    public RequestStats getRequestStats() {
        return stats;
    }
}
