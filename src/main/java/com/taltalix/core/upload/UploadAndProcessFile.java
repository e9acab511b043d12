package com.taltalix.core.upload;

import com.taltalix.ProgressDialog;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * UploadAndProcessFile is a class to upload a file in pages to the server and then
 * process it.
 *
 */

abstract public class UploadAndProcessFile {
    private Component m_Parent;
    private String m_sServerFile;

    public UploadAndProcessFile(Component parent) {
        m_Parent = parent;
    }

    public Component getParent() {
        return m_Parent;
    }

    public String getServerFile() {
        return m_sServerFile;
    }

    abstract public File chooseFile();

    abstract public boolean processFile();

    abstract public boolean doIfCancelled();

    abstract public boolean doIfFinished();

    abstract public Component getTaskLabel();

    abstract public String getTaskTitle();

    abstract public int getPageByteLen();

    /**
     * Call this method after you creat the object and to upload a file, and then
     * process it.
     * @return true if the entire process is done, false if its incomplete
     */
    public boolean uploadFile() {
        return new FileUploader().upload();
    }

    private class FileUploader {
        private boolean upload() {
            // choose the file to import
            File file = chooseFile();

            if (file == null) { //they must have cancelled it
                return false; //it will be processed later
            }

            ApplicationContext context = ApplicationContext.Registry.lookup();

            //import the file
            UploadFileTask task = new UploadFileTask(context, file);
            ProgressDialog dlg = null;
            Component c = getParent();
            if (c instanceof Frame) {
                dlg = new ProgressDialog((Frame)c, getTaskTitle(), true);
            } else if (c instanceof Dialog) {
                dlg = new ProgressDialog((Dialog)c, getTaskTitle(), true);
            }
            if (dlg != null) {
                dlg.setTask(task);
                dlg.setIndeterminate(true);
                dlg.pack();
                dlg.getValue(); //show the dialog
            } else {
                task.doTask();
            }

            boolean retval = true;
            if (task.getException() != null) {
                retval = false;
            } else if (!task.hasCompleted()) {
                //they must have cancelled it, so delete the server file; they will
                //get another chance to upload it later
                UploadAndProcessFile.this.doIfCancelled();
                retval = false;
            } else {
                if (!task.didProcessComplete()) {
                    //the processing didn't finish for some reason, like the database connection is
                    //down or it fails Java onlyState checks, or it was cancelled
                    retval = false;
                }
            }

            //delete the file on the srever
            Request req = new Request("importfile");
            req.put("unlink", "true");
            if (UploadAndProcessFile.this.getServerFile() != null) {
                req.put("file", UploadAndProcessFile.this.getServerFile());
            }
            context.sendRequest(req);

            return retval;
        }

        private class UploadFileTask extends ProgressDialog.Task {
            private ApplicationContext im_context;
            private File im_file;
            private IOException im_exception;
            private boolean im_ProcessCompleted = false;

            private UploadFileTask(ApplicationContext context, File file) {
                im_context = context;
                im_file = file;
            }

            private IOException getException() {
                return im_exception;
            }

            public Component getComponent() {
                return UploadAndProcessFile.this.getTaskLabel();
            }

            public void doTask() {
                try {
                    uploadFile();
                } catch (IOException e) {
                    im_exception = e;
                }
            }

            private void uploadFile() throws IOException {
                byte[] bytes = new byte[UploadAndProcessFile.this.getPageByteLen()];
                InputStream in = new FileInputStream(im_file);
                Response response = null;
                try {

                int bytesRead;
                while ((bytesRead = in.read(bytes)) > 0 && !isInterrupted()) {
                    //we can send "bytes" to the server if and only if that is the
                    //number of bytes that we read from the file; if read() pulls
                    //fewer bytes, we need to do an array copy
                    byte[] sendBytes;
                    if (bytesRead == bytes.length) {
                        sendBytes = bytes;
                    } else {
                        sendBytes = new byte[bytesRead];
                        System.arraycopy(bytes, 0, sendBytes, 0, bytesRead);
                    }

                    //send the bytes to the server
                    Request req = new Request("importfile");
                    req.put("import", "true");
                    req.putBin("data", sendBytes);
                    req.put("len", sendBytes.length);
                    if (m_sServerFile != null) {
                        req.put("file", m_sServerFile);
                    }

                    //keep track of the file the server created (file should be the
                    //same for all calls for our purposes)
                    response = im_context.sendRequest(req);
                    if (!response.statusOK()) {
                        break;
                    }
                    if (m_sServerFile == null) {
                        m_sServerFile = response.getString("file", null);
                    }
                }
                } finally {
                    in.close();
                }

                //now process the file if we didn't abort it
                if (!isInterrupted() && response != null && response.statusOK()) {
                    im_ProcessCompleted = UploadAndProcessFile.this.processFile();
                }
            }

            public int getMaximumValue() {
                return 47;
            }

            public void finishTask() {
                //call the doIfFinished() method on the UploadAndProcessFile object
                UploadAndProcessFile.this.doIfFinished();
            }

            public boolean didProcessComplete() {
                return im_ProcessCompleted;
            }
        }
    }
}
