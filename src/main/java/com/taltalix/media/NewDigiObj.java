package com.taltalix.media;

import com.taltalix.ProgressDialog;
import com.taltalix.SierraJFileChooser;
import com.taltalix.computil;
import com.taltalix.iiipanel;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;

import java.awt.Component;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Vector;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
A class that manages creating new DigiObj objects

Raises 1 when process is complete
*/
public class NewDigiObj {
  public static final String VERSION = "150%A% %G% %U%";
  
  // Event ID when done
  public final static int DONE = 1;

  /**
  Used for error messages and filters
  */
  public static milstring m_String = milstring.getInstance();

  private javax.swing.event.EventListenerList listenerList =
    new javax.swing.event.EventListenerList();
    
  /**
  Parent used for dialog
  */
  private JComponent m_parent;

  /**
  The actual file type to use
  */
  private DigiObj.Type m_actualType;
  
  /**
  Sets parent for dialogs (opened by user)
  */
  public NewDigiObj(JComponent parent) {
    m_parent = parent;
  }// constructor
  
  /**
  Sets the type to use
  */
  public void setType(DigiObj.Type actualType) {
    m_actualType = actualType;
  }

  /**
  Retrieve, by user input, which files to use
  
  A subclass can override to create files on the fly
  */
  public java.io.File[] getFiles() {
    return(getFiles(DigiObj.supportedFileTypes));
  }// getFiles(type)

  /**
  Retrieve, user inputted, which files to use
  */
  public java.io.File[] getFiles(DigiObj.Type[] validTypes) {
    JFileChooser c = new SierraJFileChooser(DigiUtilities.getDirectory());
    c.setMultiSelectionEnabled(true);
    // Link types get no filter because the chooser only picks files. "All Formats" is added
    // whenever more than one type is passed, links included.
    c.setAcceptAllFileFilterUsed(false);
    // Add a choosable file filter for each type
    for (int i = 0 ; i < validTypes.length ; i++) {
      DigiObj.Type type = validTypes[i];
      // Skip URLs
      if (type.isLink())
        continue;// for
      FileFilter filter = DigiUtilities.getFileFilter(type);
      c.addChoosableFileFilter(filter);
    }// for
    // Add all (if more than one) filter
    if (validTypes.length > 1)
			c.addChoosableFileFilter(DigiUtilities.getFileFilter(validTypes,
				m_String.getString("All Formats"), false));
    // Show dialog
		if (c.showOpenDialog(m_parent) != JFileChooser.APPROVE_OPTION)
			return(null);

		// Remember directory
		DigiUtilities.setDirectory(c.getCurrentDirectory().getAbsolutePath());
		// Keep only files that exist and can be read, warning about the rest
		File[] selectedFiles = c.getSelectedFiles();
		// Unreadable files are dropped with a warning, so the result can be an empty array. Null
		// means only that the dialog was cancelled.
		Vector files = new Vector(selectedFiles.length); 
		for (int i = 0 ; i < selectedFiles.length ; i++) {
		  File file = selectedFiles[i];
			if (file.exists() && file.canRead())
				files.add(file);
			else
				milmsgbox.doWarning(m_parent, "Error...", m_String.format("Couldn't read %0", file.getAbsolutePath()));
		}
		// Create file array
		File[] fileArray = new File[files.size()];
		files.copyInto(fileArray);
		
		return(fileArray);
	}// getFiles

  /**
  Retrieves which URL to add
  
  A subclass can override to create URLs on the fly
  */
  public java.net.URL getURL() {
    // Returns null on cancel, and on text that isn't a valid URL after a warning. Empty input has
    // no protocol and falls into the warning.
    Object obj = JOptionPane.showInputDialog(m_parent, "URL", "Import URL",
			JOptionPane.QUESTION_MESSAGE, null, null, "");
			if (obj == null)
			  return(null);

			URL url = null;
			
			try {
				url = new URL(obj.toString());
			} catch (MalformedURLException mue) {
				milmsgbox.doWarning(m_parent, "Error...", m_String.getString("Invalid URL."));
			}
			
			return(url);
  }// getURL
  
  /**
  Loads the given files and creates objects
  
  @param files File objects to load; it is assumed that null
  means cancelled by user and an empty array means no selection
  */
  public void doNew(final File[] files) {
    // A null array fires DONE with no data and shows no dialog.
    if (files == null) {
      fireIIIEvent(DONE);
      return;
    }// if (files == null)

    // Estimate task length from total file size
    long nSum = 0;
    for (int i = 0 ; i < files.length ; i++)
      nSum += files[i].length();

    // The bar length is only an estimate. With 1,000,000 bytes in total it is 1,000,000 / 200 +
    // 3500 = 8500. The sum is a long, so large selections do not wrap.
    final int nTaskSum = (int)(nSum / 200) + 3500;
    
    ProgressDialog.Task task = new ProgressDialog.Task() {
        @Override
      public int getMaximumValue() {
        return(nTaskSum);
      }// getMaximumValue
  
        @Override
      public Component getComponent() {
        return(computil.getJLabel("Loading..."));
      }// getComponent
  
        @Override
      public void doTask() {
        // For each file
        DigiObj[] newObjs = new DigiObj[files.length];
        // newObjs stays index-aligned with files. An entry stays null when getFinalType returns
        // null.
        for (int i = 0 ; i < files.length ; i++) {
          File file = files[i];
          String sLongFilename = file.getAbsolutePath();
          String sFilename = file.getName();
          // Do load
          System.out.println("Loading " + sLongFilename);
          // Obtain file extension
          String sExtension = sFilename.substring(sFilename.lastIndexOf(".")+1);
					// Determine what image filetype it is
					DigiObj.Type fileType = DigiUtilities.getValidFileType(sFilename,
						DigiObj.supportedFileTypes);
          DigiObj.Type finalType = DigiUtilities.getFinalType(m_parent,
          sFilename, m_actualType, fileType, sExtension, files.length == 1);
          if (finalType != null) {
            // Load as image, try/catch
            if (finalType.isImage()) {
              ParameterBlock params = new ParameterBlock();
              params.add(sLongFilename);
              // Any RuntimeException from createInstance falls back to an object made from the
              // file alone.
              RenderedOp img = JAI.create("fileload", params);
              try {
                PlanarImage image = img.createInstance();
                newObjs[i] = DigiUtilities.createDigiObj(finalType, image, file);
              } catch (RuntimeException rte) {
                newObjs[i] = DigiUtilities.createDigiObj(finalType, file);
              }
            } else
              newObjs[i] = DigiUtilities.createDigiObj(finalType, file);
          }// if (finalType != null)
        }// for
    
        // Fire event
        NewDigiObj.this.fireIIIEvent(DONE, isInterrupted() ? null : newObjs);
      }// doTask
    };// task
  
    // Show progressdialog
    ProgressDialog d = new ProgressDialog(((iiipanel)m_parent).getTopLevelFrame(),
      "Loading...");
    d.setTask(task);
    // Progress advances with elapsed time, not with files loaded.
    TimeThread thread = new TimeThread(task);
    thread.start();
    d.pack();
    d.getValue();
  }// doNew(files

  /**
  Loads the given URL and creates an object
  */
  public void doNew(final URL url) {
    ProgressDialog.Task task = new ProgressDialog.Task() {
        @Override
      public int getMaximumValue() {
        // The download size is unknown, so a fixed maximum is used.
        return(50000);
      }// getMaximumValue
  
        @Override
      public Component getComponent() {
        return(computil.getJLabel("Loading..."));
      }// getComponent

        @Override
      public void doTask() {
        // If it is a real url
        if (url != null) {
          try {
            System.out.println("Loading " + url);
            URLConnection connection = url.openConnection();
            String sMimeType = connection.getContentType();
            System.out.println("Content-Type = " + sMimeType);
            // Need to close stream
            connection.getInputStream().close();
            String sFilename = url.toString();
            // Obtain extension from URL
            String sExtension = sFilename.substring(sFilename.lastIndexOf(".")+1);
            // Determine what image filetype it is
            DigiObj.Type type = DigiUtilities.getValidFileType(sFilename,
              DigiObj.supportedFileTypes, sMimeType);
            // If it is a link, make sure that it can be supported
            DigiObj.Type finalType = DigiUtilities.getFinalType(m_parent,
            sFilename, m_actualType, type, sExtension, true);
  
            if (finalType == null) {
              NewDigiObj.this.fireIIIEvent(DONE);
              return;
            }
            DigiObj newObj = null;
            // Load as image, try/catch
            if (finalType.isImage()) {
              ParameterBlock params = new ParameterBlock();
              params.add(url);
              RenderedOp img = JAI.create("URL", params);
              try {
                PlanarImage image = img.createInstance();
                newObj = DigiUtilities.createDigiObj(finalType, image);
              } catch (RuntimeException rte) {
                newObj = DigiUtilities.createDigiObj(finalType, url);
              }
            } else
              newObj = DigiUtilities.createDigiObj(finalType, url);
            NewDigiObj.this.fireIIIEvent(DONE, isInterrupted() ? null : newObj);
            return;
          } catch (MalformedURLException mue) {
            milmsgbox.doWarning(m_parent, "Error...", m_String.getString("Invalid URL."));
          } catch (UnknownHostException uhe) {
            milmsgbox.doWarning(m_parent, "Error...", m_String.getString("Unknown host."));
          } catch (FileNotFoundException fnfe) {
            milmsgbox.doWarning(m_parent, "Error...", m_String.getString("File not found."));
          } catch (IOException ioe) {
            milmsgbox.doWarning(m_parent, "Error...", m_String.getString("Invalid URL."));
          }
        }// if (url != null)
        // This runs on every path not returned from above, after a warning or when url is null.
        // A DONE carrying the object is not followed by one without data.
        NewDigiObj.this.fireIIIEvent(DONE);
      }// doTask
    };// task

    // Show progressdialog
    ProgressDialog d = new ProgressDialog(((iiipanel)m_parent).getTopLevelFrame(),
      "Loading...");
    d.setTask(task);
    TimeThread thread = new TimeThread(task);
    thread.start();
    d.pack();
    d.getValue();
  }// doNew

  //-----------------------------------------------------------
  // Advances the progress of a task over time until it completes
  public class TimeThread extends Thread {
    // The task
    private ProgressDialog.Task im_Task;
    // Incr
    private int im_Incr = 250;
    public TimeThread(ProgressDialog.Task task) {
      im_Task = task;
    }// constructor

    public void run() {
      while (true) {
        if (im_Task.hasCompleted())
          break;

        // Adjust increment
        im_Incr = Math.max(im_Incr, 1);
        final int nIncr = im_Incr--;
        // Advance progress while not interrupted, slowing down over time
        if (!im_Task.isInterrupted()) {
          javax.swing.SwingUtilities.invokeLater(new Runnable() { 
              @Override
            public void run() { 
              // The step starts at 250 and drops by one each tick, with the floor of 1 set above.
              im_Task.incrementValue(nIncr);
            }// run
          });// javax.swing.SwingUtilities.invokeLater(new Runnable()
          // The sleep grows as the step shrinks: 250 ms at first, 750 ms once the step is 150, and
          // 1495 ms at step 1.
          int nSleep = 250 + 5 * (250 - nIncr);
          try {
            sleep(nSleep);
          } catch (InterruptedException ie) {
            // An interrupt of this thread only starts the next pass. The loop ends only when the
            // task completes or is interrupted.
            continue;
          }// catch
        } else {
          // When the task is interrupted, DONE with no data is also fired from this thread.
          fireIIIEvent(DONE);
          break;
        }
      }// while (true)
    }// run
  }// inner class TimeThread
  //-----------------------------------------------------------

  // Event manager functions
  public void addIIIEventListener(com.taltalix.event.iiieventlistener l) {
    listenerList.add(com.taltalix.event.iiieventlistener.class, l);
  }// addIIIEventListener
  public void removeIIIEventListener(com.taltalix.event.iiieventlistener l) {
    listenerList.remove(com.taltalix.event.iiieventlistener.class, l);
  }// removeIIIEventListener
  public void fireIIIEvent(int id, Object data, java.awt.AWTEvent e) {
    fireIIIEvent(new com.taltalix.event.iiievent(this, id, data, e));
  }// fireIIIEvent
  public void fireIIIEvent(int id, Object data) {fireIIIEvent(id, data, null);}
  public void fireIIIEvent(int id) {fireIIIEvent(id, null, null);}
  public void fireIIIEvent(com.taltalix.event.iiievent e) {
    // Guaranteed to return a non-null array
    Object[] listeners = listenerList.getListenerList();
    // Process the listeners last to first, notifying
    // those that are interested in this event
    for (int i = listeners.length-2; i>=0; i-=2) {
      if (listeners[i]== com.taltalix.event.iiieventlistener.class) {
        com.taltalix.event.iiieventlistener l = (com.taltalix.event.iiieventlistener)listeners[i+1];
        l.processiiievent(e);
      }// if (listeners[i]==com.taltalix.event.iiieventlistener.class)
    }// for (int i = listeners.length-2; i>=0; i-=2)
  }// fireIIIEvent
}
