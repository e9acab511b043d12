package com.taltalix.acq;

import com.taltalix.editrec;
import com.taltalix.iiipanel;
import com.taltalix.varfldpopupeditor;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * Encapsulates the functionality of vendor web service searching
 */
public interface VendWSSearchable
{
  /**
   * Returns an iterator for editing vendor web service fields
   */
  varfldpopupeditor.EditFieldIterator
  createEditFieldIterator(editrec e, List flds);

  /**
   * used to pop up the vendor web service parameter editor
   */
  void editVendWSParams(iiipanel parent);


  /**
   * Utils.editParams(parent) forwards here with a null id.
   */
  void editVendWSParams(iiipanel parent, String id);

  /**
   * Contains the static utility functions for accessing the VendWSSearchable
   */
  public static class Utils
  {
    private static boolean Loaded;
    private static VendWSSearchable Impl;

    private Utils()
    {
    }

    /**
     * Loaded is set before the attempt, so a failed load is never retried and every later call
     * gets null. The class is found by name, so this interface has no compile-time dependency on
     * it.
     */
    private static synchronized VendWSSearchable getImpl()
    {
      if (Loaded == false)
      {
        Loaded = true;
        try
        {
          Class clazz = Class.forName("com.taltalix.acq.vendws.VendWSSearch");
          Constructor cons = clazz.getConstructor();
          Impl = (VendWSSearchable) cons.newInstance();
        } catch (Throwable t)
        {
          System.err.println("Couldn't create VendWSSearch class: " + t);
        }
      }
      return Impl;
    }

    /**
     * Returns an iterator for editing vendor web service fields
     * or null if the web service module isn't available.
     */
    public static varfldpopupeditor.EditFieldIterator createFieldIterator(editrec e, List flds)
    {
      VendWSSearchable vws = getImpl();
      return (vws != null ? vws.createEditFieldIterator(e, flds) : null);

    }

    /**
     * used to pop up the vendor web service parameter editor
     */
    public static void editParams(iiipanel parent)
    {
      editParams(parent, null);
    }

    public static void editParams(iiipanel parent, String id)
    {
      VendWSSearchable vws = getImpl();
      // Does nothing when the web service module could not be loaded.
      if (vws != null) vws.editVendWSParams(parent, id);
    }
  }
}
