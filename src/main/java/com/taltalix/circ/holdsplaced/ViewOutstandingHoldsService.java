package com.taltalix.circ.holdsplaced;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.taltalix.AppContext;
import com.taltalix.SierraJFileChooser;
import com.taltalix.milstring;
import com.taltalix.sierraweb.ui.SWDownloadHandler;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

public class ViewOutstandingHoldsService
{
    ///////////////////////////////////////
    //        Private Member Data        //
    ///////////////////////////////////////

    private static milstring m_String = milstring.getInstance();


  ///////////////////////////////////////
  //            Public Methods         //
  ///////////////////////////////////////


  /**
   * Display a dialog that allows the user to select a place in the filesystem
   * to save the report
   *
   * @param extensionDescription The description of the file format that
   * will be visible to the user in the save dialog
   * @param extension The extension that will be appended to the file name
   * that the user selects
   *
   * @return File The pseudo-file that represents the file
   */

  public static File showDownloadDialog(String extensionDescription,
                                        String extension)
  {
    JFileChooser fileChooser = new SierraJFileChooser();
    fileChooser.setMultiSelectionEnabled(false);
    FileNameExtensionFilter filter =
      new FileNameExtensionFilter(extensionDescription, extension);
    fileChooser.setFileFilter(filter);

    fileChooser.setDialogTitle(m_String.getString("Enter or select the export output file"));

    int returnValue = fileChooser.showDialog(null, m_String.getString("Export"));

    if (returnValue!=JFileChooser.APPROVE_OPTION)
      return null;

    File selected = fileChooser.getSelectedFile();
    String ext = extension.startsWith(".") ? extension.substring(1) : extension;
    if (selected.getName().toLowerCase().endsWith("." + ext.toLowerCase()))
      return selected;
    return new File(selected.getPath() + "." + ext);
  }

    public static void downloadFileFromBrowser(File   file,
                                               String fileNameWithExtension)
    {
        if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning())
        {
            AppContext.updatePageLater(2);

            AppContext.getDownloadHandler().browserDownload(file, fileNameWithExtension, "", "");
        }
    }

}
