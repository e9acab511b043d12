package com.taltalix;

import com.taltalix.util.iiitok;

import java.awt.Component;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The milcameraopt class contains all camera configuration options
 * for a customer.
 * <p>
 * This file is parsed and repackaged into a list of camera objects.
*/
public class milcameraopt {

    /**
     * The single instance of the milcameraopt object.
    */
    private static milcameraopt instance = null;

    /**
     * The column delimiter in the milcameraopts flatfile.
    */
    private static final String FIELD_DELIMITER = "|" ;

    /**
     * A collection of camera objects.
    */
    private List cameras = null;

    /**
     * A collection of available camera objects.
    */
    private List validCameras = null;

    /**
     * Default constructor.
    */
    private milcameraopt() {
        // The camera list is fetched from the server here, on first use only. Every failure path
        // in loadFileFromServer leaves cameras as an empty Vector rather than null.
        loadFileFromServer();
    }

    /**
     * Main constructor.
    */
    private milcameraopt(List cameras, List validCameras) {
        this.cameras = cameras;
        this.validCameras = validCameras;
    }

    /**
     * Retrieve the singleton instance of the milcameraopt object.
    */
    public static milcameraopt getInstance() {
        // The first call triggers a server load, and later calls return that same object until
        // setInstance replaces it.
        if (instance == null)
            instance = new milcameraopt();
        return instance;
    }

    /**
     * Set the singleton instance of the milcameraopt object.
     * @param options the new milcameraopt object.
     * @return the new milcameraopt object (when not null).
    */
    public static milcameraopt setInstance(milcameraopt options) {
        // A null argument keeps the current instance. Either way the availability cache is
        // cleared, so getAvailableCamera recomputes against the instance's camera list.
        if (options != null)
            instance = options;
        instance.validCameras = null ;
        return instance;
    }

    /**
     * Add a camera to the collection.
     * @param aCamera the camera to add.
    */
    public void addCamera(camera aCamera) {
        if (cameras == null)
            cameras = new Vector();
        // Null cameras are ignored, but the list is still created on the first call.
        if (aCamera != null)
            cameras.add(aCamera);
    }

    /**
     * Replace the camera at the given position in the collection.
     * @param aCamera the camera to store.
     * @param index the index in the collection where to store the camera.
    */
    public void setCameraAt(camera aCamera, int index) {
        if (aCamera == null)
            return;
        // index must lie within the current list size, or List.set throws
        // IndexOutOfBoundsException. A null camera leaves the slot unchanged.
        cameras.set(index,  aCamera);
    }

    /**
     * Remove a camera from the collection.
     * @param aCamera the camera to remove.
     * @return true if camera was in the collection.
    */
    public boolean removeCamera(camera aCamera) {
        if (aCamera == null)
            return false;
        // Removes only the first element equal to aCamera.
        return(cameras.remove(aCamera));
    }

    /**
     * Get the collection of cameras.
     * @return the camera list.
    */
    public List getCameras() {
        // This returns the live list, not a copy, so the panel's table model and this object see
        // the same edits.
        return cameras;
    }

    /**
     * Return the next available camera configuration.
     * <p>
     * If no cameras are available, null is returned.
     * @return the first available camera configuration.
    */
    public camera getAvailableCamera() {

        // Get the available cameras.
        if (validCameras == null)
            validCameras = getAvailableCameras() ;

        // Check for no available cameras.
        if (validCameras.isEmpty())
            return null ;

        // Return the first available camera.
        return (camera) validCameras.get(0) ;
    }

    /**
     * Return the list of available cameras.
     * @return A list camera objects available to the current client.
    */
    public List getAvailableCameras() {

        // Get the client's IP address.
        String ip = null;
        // A web skin reports the browser's address, and otherwise the local host's address is
        // used. If the lookup fails, ip stays null and is still passed on, so camera.isAvailable
        // decides what a null ip means.
        try {
            if (AppContext.isWebSkin())
                ip = AppContext.getBrowserIP();
            else
                ip = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            System.err.println("milcameraopt:Could not determine client's IP address: " + e.toString());
        }

        // Return the available cameras.
        return getCameras(ip, AppContext.getAppContext().getLogin());
    }

    /**
     * Return the list of available cameras.
     * @param ip the IP address to test.
     * @param login the login id to test.
     * @return A list of camera objects available to a specific client.
    */
    public List getCameras(String ip, String login) {

        // Ensure a camera list.
        if ((cameras == null) || cameras.isEmpty())
            return new Vector(0);

        // Check each camera for availability.
        Vector valid = new Vector(cameras.size());
        // The result keeps the order of cameras and is a new Vector, so changing it never alters
        // the configured list.
        camera aCamera = null;
        Iterator iterator = cameras.iterator();
        while (iterator.hasNext()) {
            aCamera = (camera) iterator.next();
            if (aCamera.isAvailable(ip, login))
                valid.add(aCamera);
        }

        // Return list of available cameras.
        return valid;
    }

    /**
     * lockFile locks the milcameraopt file on the server.
     * The method manages the communication with the milwww product.
     * lockfile will display a message if the operation fails.
     * @param parent the parent Component to be used as reference for error messages.
     * @return true if successful.
    */
    public synchronized boolean lockFile(Component parent) {
        milstring mStrings = milstring.getInstance();
        // Any status other than exactly "ok", including a missing one, is reported as the file
        // being locked by another user.
        milproto mp = new milproto(1);
        milproto.Request req = new milproto.Request("lockfile");
        req.put("filename", "milcameraopt");
        Map response = mp.sendPost(req);

        // Display any error.
        String status = (String) response.get("status");
        if ((status == null) || !status.equals("ok")) {
            milmsgbox errorDlg = new milmsgbox("Error");
            errorDlg.addMessage(mStrings.format("Another user is modifying the %0 file.", "camera options"));
            errorDlg.showDialog(parent);
            return false;
        }

        // Lock file successfully.
        return true;
    }

    /**
     * unlockFile should be called when the users stops modifying the milcameraopt file.
     * The method manages the communication with the milwww product.
     * unlockFile will display a message if the operation fails.
     * @param parent the parent Component to be used as reference for error messages.
     * @return true if successful.
    */
    public synchronized boolean unlockFile(Component parent) {
        milstring mStrings = milstring.getInstance();
        // Any status other than "ok", including a missing one, is treated as a failed unlock and
        // shown to the user.
        milproto mp = new milproto(1);
        milproto.Request req = new milproto.Request("unlockfile");
        req.put("filename", "milcameraopt");
        Map response = mp.sendPost(req);

        // Display any error.
        String status = (String) response.get("status");
        if ((status == null) || !status.equals("ok")) {
            milmsgbox errorDlg = new milmsgbox("Error");
            errorDlg.addMessage(mStrings.format("Could not remove lock on the %0 file.", "camera options"));
            errorDlg.showDialog(parent);
            return false;
        }

        // Unlocked file successfully.
        return true;
    }

    /**
     * Load the file from the www product.
     * <p>
     * Builds camera objects from each entry line.
    */
    private synchronized void loadFileFromServer() {
        milproto mp = new milproto();
        milproto.Request req = new milproto.Request("getmilcameraopt");
        Map response = mp.sendGet(req);

        // Handle any error.
        String status = (String) response.get("status");
        // A failed load yields an empty list rather than null, so the getters and getCameras can
        // always iterate.
        if ((status == null) || !status.equals("ok")) {
            System.err.println("milcameraopt:Couldn't load file from server");
            cameras = new Vector(0);
            return;
        }

        // There should always be a "file" entry.
        Vector lines = (Vector) response.get("file");
        if (lines == null) {
            System.err.println("milcameraopt:No 'file' in server response");
            cameras = new Vector(0);
            return;
        }

        // Parse each non-blank, non-commented line.
        cameras = new Vector(lines.size());
        Iterator iterator = lines.iterator();
        while (iterator.hasNext()) {
            String line = (String) iterator.next();
            // Lines made only of spaces are not skipped here, and they are left to the field-count
            // check.
            if ((line == null) || (line.length() == 0) || line.startsWith("#"))
                continue;
            // Each line needs exactly five fields in this order: name, hardware address, IP
            // address, stations and URL parameters. An example is
            // "cam|hw|ip|(IP:x)(LOGIN:y)|params". Any other count logs the line and drops it.
            Vector fields = iiitok.split(line, FIELD_DELIMITER);
            if ((fields == null) || (fields.size() != 5)) {
                System.err.println("milcameraopt:Syntax error: " + line);
                continue;
            }
            // Splitting on ")" gives tokens such as "(IP:x" and "(LOGIN:y". The leading "(" is
            // removed later by substring(1, index).
            iiitok stationTokens = new iiitok((String) fields.elementAt(3), ")");
            Vector stations = new Vector();
            while (stationTokens.hasMoreTokens()) {
                String s = stationTokens.nextToken();
                // A malformed token only drops that station; the camera itself is still created
                // from its other fields.
                if (s.length() < 2) {
                    System.err.println("milcameraopt:Syntax error: " + line);
                    continue;
                }
                int index = 0;
                if (((index = s.indexOf(":")) > 0) && (index < s.length())) {
                    // For "(LOGIN:y" the type is "LOGIN" and the data is "y". Data runs from the
                    // first colon, so it may contain further colons. Types 1 and 2 match the
                    // switch in toVector.
                    String stationType = s.substring(1, index);
                    String stationData = s.substring(index + 1);
                    if (stationType.equals("IP"))
                        stations.add(new camera.Station(1, stationData));
                    else if (stationType.equals("LOGIN"))
                        stations.add(new camera.Station(2, stationData));
                    else
                        System.err.println("milcameraopt:Syntax error: " + line);
                } else
                    System.err.println("milcameraopt:Syntax error: " + line);
            }
            // Create the camera object.
            cameras.add(new camera((String) fields.elementAt(0), //
                    (String) fields.elementAt(1), //
                    (String) fields.elementAt(2), //
                    stations, //
                    (String) fields.elementAt(4)));
        }
    }

    /**
     * saveFileToServer saves the milcameraopt file to the server.
     * The method manages the communication with the milwww product.
     * www overwrites the old file.
     * @return true if successful.
    */
    public synchronized boolean saveFileToServer() {
        milproto mp = new milproto();
        // The whole file is sent as a list of lines, and the "value" entry names the file.
        milproto.Request req = new milproto.Request("saveoptionfile");
        req.put("value", "milcameraopt");
        req.put("file", toVector());
        Map response = mp.sendPost(req);
        String status = (String) response.get("status");

        // Check whether the save succeeded.
        if ((status == null) || !status.equals("ok"))
            return false;

        return true;
    }

    /**
     * Creates a Vector representation of the milcameraopt file.
     * @return the Vector representation of the milcameraopt object.
    */
    private synchronized Vector toVector() {
        // This is the inverse of the parse in loadFileFromServer. It round-trips only if no field
        // contains "|" and no station data contains ")". A station type other than 1 or 2 is
        // written as "(:data)", which the loader logs and drops.
        if (cameras == null)
            return new Vector(0);
        Vector lines = new Vector(cameras.size());
        Iterator iterator = cameras.iterator();
        while (iterator.hasNext()) {
            StringBuffer sb = new StringBuffer();
            camera aCamera = (camera) iterator.next();
            sb.append(aCamera.getName());
            sb.append(FIELD_DELIMITER);
            sb.append(aCamera.getHardwareAddress());
            sb.append(FIELD_DELIMITER);
            sb.append(aCamera.getIPAddress());
            sb.append(FIELD_DELIMITER);
            List stations = aCamera.getStations();
            Iterator stationIterator = stations.iterator();
            while (stationIterator.hasNext()) {
                camera.Station aStation = (camera.Station) stationIterator.next();
                sb.append("(");
                switch (aStation.getType()) {
                case 1:
                    sb.append("IP");
                    break;
                case 2:
                    sb.append("LOGIN");
                    break;
                }
                sb.append(":");
                sb.append(aStation.getData());
                sb.append(")");
            }
            sb.append(FIELD_DELIMITER);
            sb.append(aCamera.getUrlParameters());
            lines.add(sb.toString());
        }
        return lines;
    }

    /**
     * Return a deep copy of the milcameraopt object.
     * @return a deep copy of the milcameraopt object.
    */
    public Object clone() {
        // Each camera is cloned. The validCameras copies are cloned separately, so they are
        // distinct objects from the entries in the copied cameras list.
        Vector clonedCameras = new Vector(cameras.size());
        Iterator iterator = cameras.iterator();
        while (iterator.hasNext())
            clonedCameras.add(((camera) iterator.next()).clone());
        Vector clonedValidCameras = null;
        if (validCameras != null) {
            clonedValidCameras = new Vector(validCameras.size());
            iterator = validCameras.iterator();
            while (iterator.hasNext())
                clonedValidCameras.add(((camera) iterator.next()).clone());
        }
        return new milcameraopt(clonedCameras, clonedValidCameras);
    }

}
