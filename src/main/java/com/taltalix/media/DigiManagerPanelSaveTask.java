/*
 * Saves a record's media sets, held as the user objects of the tree root's children, to the server
 * while a progress dialog runs. doTask first looks for sets with no media and asks whether to go
 * on; it then drops the empty sets and, for each remaining set, flushes cached images to local
 * files and sends changed media, attachment text and thumbnail through the protocol class. Only
 * after every set succeeds and the record update passes are the saved and deleted sets finalized
 * on the server and a record-changed event fired. m_bSaveOk carries the outcome to getResult.
 */
package com.taltalix.media;

import com.taltalix.AppContext;
import com.taltalix.ProgressDialog;
import com.taltalix.computil;
import com.taltalix.milmsgbox;
import com.taltalix.milstdprotocol;
import com.taltalix.milstring;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.resources.MessageKey;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

import org.apache.log4j.Logger;

public class DigiManagerPanelSaveTask extends ProgressDialog.Task {

    private static final Logger logger = Logger.getLogger(NewDigiObj.class);
    private static final milstring m_String =
                               milstring.getInstance();
    /**
     * Progress upper bound, fixed at construction: 5000 units per set plus 100 for finalizeUpdate,
     * so 3 sets give 15100.
     */
    final private int maximumValue;
    final private TreeModel model;
    final private WorkRec m_Record;
    final private Map<Object, ImageIcon> images;
    final private DigiManagerPanel.EventFirer eventFirer;
    final private DigiManagerTree digiManagerTree;
    /**
     * Caller's list; doTask appends each empty set it removes, and finalizeDelete finalizes and
     * clears them, so the caller sees it emptied after a successful save.
     */
    final private List<DigiField> m_vDeleted;

    /**
     * Sets whose objects all went through saveMedia; finalizeSave finalizes each with its object
     * count, then clears the list.
     */
    private Vector<DigiField> m_vSaved = new Vector<DigiField>();
    /**
     * Set false when the user cancels, a set fails to save or the record update fails.
     */
    private boolean m_bSaveOk;

    DigiManagerPanelSaveTask(
        final DigiManagerTree digiManagerTree,
        final WorkRec m_Record,
        final Map<Object, ImageIcon> images,
        final DigiManagerPanel.EventFirer ef,
        List<DigiField> vDeleted) {

        this.digiManagerTree = digiManagerTree;
        this.m_Record = m_Record;
        this.images = images;
        this.eventFirer = ef;
        this.m_vDeleted = vDeleted;
        this.model = digiManagerTree.getModel();
        final TreeNode root = (TreeNode) model.getRoot();
        maximumValue = model.getChildCount(root) * 5000 + 100;
    }

    /**
     * Pushes every cached image to its owner: a thumbnail key gets the image directly, while a
     * DigiObj key marks its parent's media changed and, when it has a local URL, has its file
     * rewritten as JPEG. Keys of other types are skipped but still removed, since the map is
     * cleared at the end.
     */
    static synchronized void cacheFlushToDisk(Map<Object, ImageIcon> images) {
        for (Object keyObj : images.keySet()) {
            if (keyObj instanceof DigiField.I_Thumbnail) {
                DigiField.I_Thumbnail thumbnail =
                (DigiField.I_Thumbnail) keyObj;
                thumbnail.setImage(images.get(thumbnail));
            } else if (keyObj instanceof DigiObj) {
                DigiObj digiObj = (DigiObj) keyObj;
                // The parent is marked changed even when the object has no local URL and nothing
                // is written.
                digiObj.getParent().mediaChanged();
                URL url = digiObj.getLocalURL();
                if (url != null) {
                    ImageIcon img = images.get(digiObj);
                    processLocalImage(url, img, digiObj);
                }
            }
        }
        images.clear();
    }

    /**
     * Overwrites the file at the URL's path. An IOException is only printed, so the save goes on
     * even when a file could not be written.
     */
    private static void processLocalImage(URL url, ImageIcon img, DigiObj digiObj) {
              File file = new File(url.getFile());
              try (FileOutputStream outFileStream = new FileOutputStream(file)) {
                  logger.info("writing img into " + file.getAbsolutePath());
                  ImageIO.write(DigiField.toOpenJdkAcceptableBufferedImage(
                                img.getImage()), "jpg", outFileStream);
              } catch (IOException e) {
                  e.printStackTrace();
              }       
    }

    /**
     * Meaningful only after doTask has returned.
     */
    boolean getResult() {
        return this.m_bSaveOk;
    }

    @Override
    public void incrementValue(int n) {
        super.incrementValue(n);
    }

    @Override
    public int getMaximumValue() {
        return this.maximumValue;
    }

    @Override
    public Component getComponent() {
        return computil.getJLabel("Saving...");
    }

    /**
     * Runs the whole save on the dialog's task; every early return leaves the record un-updated
     * and nothing finalized.
     */
    public void doTask() {
        /*
         *  doSave
         */
        boolean bInvalidSets;
        m_bSaveOk = true;
        TreeNode root = (TreeNode) model.getRoot();
        bInvalidSets = false;
        // First pass only detects empty sets, so the user can cancel before anything is deleted or
        // sent.
        for (int i = 0; i < model.getChildCount(root); i++) {
            DigiField digiField = (DigiField) ((DefaultMutableTreeNode)
                model.getChild(root, i)).getUserObject();
            if (digiField.getObjCount() == 0) {
                bInvalidSets = true;
            }
        }

        if (bInvalidSets) {
            boolean dialogResult = milmsgbox.doOkCancel(
                   eventFirer.getParentComponentForDialogs(),
                    new MessageKey("Warning"),
                                m_String.getString("There are one or more "
                                +
                    "media sets with no attached media.  Invalid sets will be "
                    + "removed."));
            // Cancel stops here with no set removed and no data sent.
            if (dialogResult == false) {
                m_bSaveOk = false;
                return;
            }
        }

        for (int i = 0; i < model.getChildCount(root); i++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) model.
                    getChild(root, i);
            DigiField digiField = (DigiField) node.getUserObject();
            if (digiField.getObjCount() == 0) {
                digiField.delete();
                m_vDeleted.add(digiField);
                digiField.remove(node);
                // Stepping i back keeps the loop on the same position once the node leaves the
                // root, so the set that moves into it is not skipped.
                --i;
            } else {
                /*
                 *  write cached images to disk, including newly imported media,
                 *  so they can be transferred to dbServer
                 */
                DigiManagerPanelSaveTask.cacheFlushToDisk(images);
                // One failing set aborts the save; sets already sent are left in m_vSaved without
                // being finalized, because finalizeUpdate is not reached.
                if (!doSave2(digiField, m_Record.getRecordID())) {
                    milmsgbox.doWarning(this.eventFirer.getParentComponentForDialogs(),
                            milmsgbox.Titles.ERROR, m_String.getString("Save Failed"));
                    m_bSaveOk = false;
                    return;
                }
                // Refreshes each media node with its position, since saveMedia may have renumbered
                // the objects.
                for (int k = 0; k < digiField.getObjCount(); k++) {
                    digiManagerTree.refreshNode((MutableTreeNode)digiField.getMediaNode().getChildAt(k), k);
                }
            }
            incrementValue(150);
        }
        // Finalizing happens only if the record update succeeds.
        if (RecordUtils.updateRecord(m_Record, WorkRec.BusyState.LEAVEBUSY,
                eventFirer.getParentComponentForDialogs())) {
            finalizeUpdate();
        } else {
            m_bSaveOk = false;
        }
    }

    /**
     * Saved sets are finalized before deleted ones; the last 100 progress units match the extra
     * 100 in maximumValue.
     */
    private synchronized void finalizeUpdate() {
        finalizeSave();
        finalizeDelete();

        eventFirer.fireRecChangedEvent();
        incrementValue(100);
    }

    /**
     * Runs the media, attachment and thumbnail steps in that order, each only when its part has
     * changed; any failure returns false at once and skips digiField.update(). Link-type sets
     * never send media.
     */
    private boolean doSave2(DigiField digiField, RecordID recordId) {
        //
        // ret: ret=true:okok ret=false:failed
        //
        digiField.updateIndex();

        //
        // media
        //
        if (!(digiField.getType().isLink())) {
            if (digiField.hasMediaChanged()) {
                if (!saveMedia(digiField, recordId)) {
                    return false;
                }
            }
        }

        //
        // attach
        //
        if (digiField.hasDocChanged()) {
            if (!saveAttachment(digiField, recordId)) {
                return false;
            }
        }

        //
        // Save IThumbnail
        // sends the thumbnail bytes, or an empty array when there is none to upload
        //
        if (digiField.hasThumbChanged()) {
            if (!saveThumbnail(digiField, recordId)) {
                return false;
            }
        }

        digiField.update();

        return true;
    }

    /**
     * Gives object i server slot i + 1. An object with no local URL already lives on the server,
     * so its file is moved from its old index to the new slot and its server URL is rebuilt;
     * otherwise its local file is streamed up in 10000-byte frames.
     */
    private boolean saveMedia(DigiField digiField, RecordID recordId) {
        try {
            /*
             * Save Media
             */
            for (int i = 0; i < digiField.getObjCount(); i++) {
                DigiObj obj = digiField.getObjAt(i);
                URL url = obj.getLocalURL();
                int nIndex = obj.getIndex();
                if (url == null) {
                    /*
                     * we don't have any data to send,
                     * simply move file
                     */
                    if (!milstdprotocol.digiFieldMoveFile(recordId,
                            digiField.getIndexNum(), nIndex, 1 + i)) {
                        return false;
                    }
                    DecimalFormat df = new DecimalFormat();
                    df.setMinimumIntegerDigits(3);
                    String sIndexNum = digiField.getIndexNum();

                    AppContext appContext = AppContext.getAppContext();

                    // For index "ABCD12" and i = 0 this gives "ABCD12.001.<record id>" under the
                    // path "AB/CD/"; the substrings need an index of at least four characters.
                    String sFilename = sIndexNum + "."
                            + df.format(i + 1) + "." + recordId.toString();

                    String sIndexPath = sIndexNum.substring(0, 2) + "/" +
                        sIndexNum.substring(2, 4) + "/";
                    obj.updateServerURL(
                            new URL("http", appContext.getServerIP(),
                            appContext.getDataPort(),
                            (appContext.getDataUrlContext() == null
                            ? "" : appContext.getDataUrlContext()) +
                            "/target=extdata&value=" +
                            sIndexPath + sFilename));
                } else {
                    int nCompress = 0;
                    System.out.println("save type = " + obj.getType().
                        getName());
                    try (InputStream inStream = url.openStream()) {
                    File file = new File(url.getFile());
                    int nBufSize = 10000;
                    byte[] b = new byte[nBufSize];
                    // Ceiling of length / 10000, at least 1: 25000 bytes give 24999 / 10000 + 1 =
                    // 3 frames, and an empty file still sends one zero-length frame.
                    int nFrames = (int) ((file.length() - 1) / nBufSize) + 1;
                    // Spreads about 5000 progress units over the frames, 1666 each for 3 frames,
                    // and never less than 1 per frame.
                    int m_nIncrAmt = Math.max(5000 / nFrames, 1);
                    System.out.println("reading from " + url + " len = "
                            + file.length());
                    for (int j = 1; j <= nFrames; j++) {
                        int nSize = readFrame(inStream, b);
                        // A short read at end of stream is copied into an array of exactly the
                        // bytes read, so no stale buffer data is sent.
                        if (nSize != b.length) {
                            byte[] newbuf = new byte[nSize];
                            System.arraycopy(b, 0, newbuf, 0, nSize);
                            if (!milstdprotocol.digiFieldSaveFile(
                                    recordId, digiField.getIndexNum(),
                                    1 + i, newbuf, (j == nFrames) ? nCompress : 0)) {
                                return false;
                            }
                        } else if (!milstdprotocol.digiFieldSaveFile(recordId,
                                digiField.getIndexNum(), 1 + i, b,
                                (j == nFrames) ? nCompress : 0)) {
                            return false;
                        }
                        incrementValue(m_nIncrAmt);
                    }
                    }
                }
                // Records the new slot, whether the file was moved or uploaded.
                obj.setIndex(i + 1);
            }
            // Reached only when every object in the set went through.
            m_vSaved.add(digiField);
            return true;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return false;
        }
    }

    /**
     * Fills b fully unless the stream ends first, since a single read may return fewer bytes;
     * returns the count read, which can be 0 at end of stream.
     */
    private static int readFrame(InputStream in, byte[] b) throws IOException {
        int n = 0;
        while (n < b.length) {
            int r = in.read(b, n, b.length - n);
            if (r < 0) {
                break;
            }
            n += r;
        }
        return n;
    }

    /**
     * Sends null text when the set has no attachment object.
     */
    private boolean saveAttachment(DigiField digiField, RecordID recordId) {
        String sText = null;
        if (digiField.getAttachmentObj() != null) {
            sText = digiField.getAttachedText();
        }
        return milstdprotocol.digiFieldPutText(recordId,
                digiField.getIndexNum(), sText);
    }

    private boolean saveThumbnail(DigiField digiField, RecordID recordId) {
        byte[] b = new byte[0];
        DigiField.I_Thumbnail thumbObj = digiField.getThumbObj();
        if (thumbObj != null && thumbObj.getURL() == null) {
            b = thumbObj.getByteArray();
        }
        logger.info("transfer thumbnail img to dbServer RecordID=" + recordId + ", indexNum="
                + digiField.getIndexNum());
        // Slot -1 marks the thumbnail, apart from media slots, which start at 1.
        return milstdprotocol.digiFieldSaveFile(recordId, digiField.getIndexNum(),
                -1, b, 0);
    }

    /**
     * Finalizes each removed set with an object count of 0, then clears the caller's list.
     */
    private void finalizeDelete() {
        Iterator it = m_vDeleted.iterator();
        while (it.hasNext()) {
            DigiField digiField = (DigiField) it.next();
            milstdprotocol.
                    digiFieldFinalize(m_Record.getRecordID(),
                    digiField.getIndexNum(), 0);
        }
        m_vDeleted.clear();
    }

    /**
     * Finalizes each saved set with its current object count.
     */
    private void finalizeSave() {
        Iterator it = m_vSaved.iterator();
        while (it.hasNext()) {
            DigiField digiField = (DigiField) it.next();
            milstdprotocol.digiFieldFinalize(m_Record.getRecordID(),
                    digiField.getIndexNum(),
                    digiField.getObjCount());
        }
        m_vSaved.clear();
    }
}
