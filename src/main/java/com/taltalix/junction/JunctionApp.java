/*
 * Drives the JContainers described in a darc configuration file: it loads the file through a
 * ConfigLoader, sends greenlight or redlight signals, and restarts junctions. Instances come from
 * newInstance, which sets the print stream before loading the config; every signal and restart
 * step reports progress to that stream. sendJunctionSignal resolves a request recursively, from
 * all junctions to each junction to each JContainer, ending in sendSignal, which casts the found
 * node to Signallable. Restarts are handed to a separate OneByOneRestarter that loads the same
 * file itself.
 */
package com.taltalix.junction;

import com.google.common.base.Preconditions;
import com.taltalix.darcconv.DarcConfigParseException;
import com.taltalix.junction.balancer.Signallable;
import com.taltalix.junction.config.ConfigLoader;
import com.taltalix.junction.config.DarcConfigFacade;
import com.taltalix.junction.config.JContainerFacade;
import com.taltalix.junction.config.JunctionFacade;
import com.taltalix.junction.control.OneByOneRestarter;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

public class JunctionApp implements JContainerController {

    /**
     * GREEN_LIGHT and RED_LIGHT are also the exact strings sendSignal compares to pick the call.
     */
    static final String LIST = "list";
    static final String REFRESH = "refresh";
    static final String RED_LIGHT = "redlight";
    static final String GREEN_LIGHT = "greenlight";
    static final String RESTART = "restart";

    // junction configuration
    private ConfigLoader configLoader;
    private File darcconfig;
    private PrintStream ps;

    private JunctionApp() {

    }
        
    public static JunctionApp newInstance(File f) throws DarcConfigParseException, IOException {
        JunctionApp app = new JunctionApp();
        app.setPrintStream(System.out);
        app.setDarcConfigFile(f);
        return app;
    }
    
    @Override
    public File getDarcConfigFile() {
        return darcconfig;
    }
    
    @Override
    public void setDarcConfigFile(File f) throws DarcConfigParseException, IOException {
        // A null file fails here with NullPointerException before anything changes; each call
        // replaces the loader with a fresh one and loads the file into it.
        Preconditions.checkNotNull(f);
        this.darcconfig = f;
        setConfigLoader(ConfigLoader.newInstance());
        
        // On a system with a backslash separator, the balancer manager is switched off before load
        // is called.
        if (File.separatorChar == '\\') {
            //Windows
            getConfigLoader().setInitBalancerManager(false); // don't need to do balance management (i.e. dont stop other containers)
        }
        
        this.getConfigLoader().load(darcconfig);        
    }

    public ConfigLoader getConfigLoader() {
        return configLoader;
    }

    public void setConfigLoader(ConfigLoader loader) {
        this.configLoader = loader;
    }

    public PrintStream getPrintStream() {
        return ps;
    }

    public void setPrintStream(PrintStream out) {
        this.ps = out;
    }

    public void refresh(String junctionId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void greenlight(JunctionId id) throws IOException {
        sendJunctionSignal(GREEN_LIGHT, id);
    }

    /**
     * Enumerates all JContainers in scope of id (either Junction or JContainer)
     * and sends the signal to all those JContainers.
     * @param signal is either GREEN_LIGHT or RED_LIGHT
     * @param junctionId is either Junction or JContainer
     */
    private void sendJunctionSignal(String signal, JunctionId junctionId) throws IOException {
        DarcConfigFacade darc = getConfigLoader().getDarcConfigFacade();
        // The JContainer id is checked first, so an id naming both a junction and a JContainer
        // signals only that JContainer. Example: newAllId() visits every junction, each junction
        // id then visits its JContainers as JunctionId(null, id), and those reach sendSignal.
        if (junctionId.hasJcontainerId()) {
            sendSignal(signal, junctionId.getJContainerId());
        } else if (junctionId.isAllJunction()) {
            for (JunctionFacade junction : darc.getJunctionFacades()) {
                sendJunctionSignal(signal, new JunctionId(junction.getId()));
            }
        } else {
            JunctionFacade junction = darc.getJunctionFacade(junctionId.getId());
            if (junction == null) {
                // throwIllegalJunctionId throws on its own; the throw keyword here just marks that
                // this branch never continues.
                throw throwIllegalJunctionId(junctionId);
            }
            for (JContainerFacade jcontainer : junction.getJContainerFacades()) {
                sendJunctionSignal(signal, new JunctionId(null, jcontainer.getId()));
            }
        }
    }
    
    private IllegalArgumentException throwIllegalJunctionId(JunctionId junctionId) {
        String rawId = junctionId.getId();
        String msg = String.format("cannot find junction id=%s", rawId);
        // Example: a missing id 'jcontainer-7' is retried as 'junction-7', and if that junction
        // exists, the message suggests it.
        if (rawId != null && rawId.startsWith("jcontainer-")) {
            String testId = rawId.replace("jcontainer-", "junction-");
            if (hasJunction(testId))
                msg += String.format(". did you mean '%s'?", testId);
        }
        throw new IllegalArgumentException(msg);  
    }

    @Override
    public void redlight(JunctionId id) throws IOException {
        sendJunctionSignal(RED_LIGHT, id);
    }

    public void restart(JunctionId id) throws Exception {
        if (id == null) {
            ps.println("Could not find junction id: " + id);
            return;
        }

        OneByOneRestarter ctrl = new OneByOneRestarter();
        ctrl.setDarcConfigFile(darcconfig);

        // A non-all id is restarted by its junction id only; any JContainer id it holds is not
        // passed on.
        boolean isAllCommand = id.isAllJunction();
        if (isAllCommand) {
            restartAll(ctrl);
        } else {
            ctrl.restart(id.getId());
        }
    }

    private void restartAll(OneByOneRestarter ctrl) throws Exception {
        boolean abortOnFailure = OneByOneRestarter.getAbortOnFailure();
        DarcConfigFacade darcconfig = ctrl.getConfigLoader().getDarcConfigFacade();
        List<JunctionFacade> junctions = darcconfig.getJunctionFacades();

        ps.println();
        for (JunctionFacade junction : junctions) {
            boolean ok = ctrl.restart(junction.getId());
            // A failed junction stops the loop only when abort-on-failure is set; otherwise the
            // remaining junctions are still restarted.
            if (!ok && abortOnFailure) {
                ps.println("unable to restart all jcontainers in " + junction.getId());
                if (useSystemExit()) {
                    // force abort
                    System.exit(1);
                }
                return;
            }
            ps.println();
        }
    }

    /**
     * Only the exact string "true", or no property at all, enables exit; "TRUE" or "false" make
     * restartAll return instead.
     */
    private static boolean useSystemExit() {
        // defaults to true
        return "true".equals(System.getProperty("junction.SystemExit", "true"));
    }

    private void sendSignal(String signal, String jcontainerId)
            throws IOException {

        // Prints, for example, 'Sending signal [greenlight, jcontainer-1]'.
        ps.println("Sending signal " + Arrays.asList(signal, jcontainerId));

        // see if there really is a jcontainer configurated for the id
        JContainerFacade node = findLiveJContainer(jcontainerId);
        // findLiveJContainer throws IllegalArgumentException when no JContainer matches, so node
        // is never null here.
        Signallable sig = (Signallable) node.getClusterNode();
        if (signal.equals(GREEN_LIGHT)) {
            sig.greenlight();
        } else if (signal.equals(RED_LIGHT)) {
            sig.redlight();
        }
        ps.println("OK");

    }

    private JContainerFacade findLiveJContainer(String jcontainerId) {
        DarcConfigFacade darcconfig = getConfigLoader().getDarcConfigFacade();

        List<JunctionFacade> list = darcconfig.getJunctionFacades();
        JContainerFacade target = null;
        // Junctions are searched in config order, and the first one holding the id wins.
        for (JunctionFacade junction : list) {
            target = junction.getJContainerFacade(jcontainerId);
            if (target != null)
                break;
        }
        String msg = String.format("Cannot find a node for jcontainerId=%s",
                jcontainerId);
        // This mirrors the junction hint: 'junction-3' is retried as 'jcontainer-3' and suggested
        // if such a JContainer exists.
        if (jcontainerId != null && jcontainerId.startsWith("junction-")) {
            String testId = jcontainerId.replace("junction-", "jcontainer-");
            if (hasJcontainer(testId)) {
                msg += String.format(". did you mean '%s'?", testId);
            }
        }
        if (target == null)
            throw new IllegalArgumentException(msg);

        return target;
    }

    private boolean hasJcontainer(String id) {
        DarcConfigFacade darcconfig = getConfigLoader().getDarcConfigFacade();
        try {
            // A lookup error counts as absent, so the hint check never replaces the original
            // not-found error.
            return darcconfig.getJContainerFacade(id,false) != null;
        } catch (Exception ignore) {
            return false;
        }
    }
    
    private boolean hasJunction(String id) {
        DarcConfigFacade darcconfig = getConfigLoader().getDarcConfigFacade();
        try {
            // As in hasJcontainer, any exception means there is no such junction.
            return darcconfig.getJunctionFacade(id) != null;
        } catch (Exception ignore) {
            return false;
        }
    }

    
}
