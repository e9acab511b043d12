/*
 * Keeps one shared table that maps a menu name to an ordered list of entry names, filled with
 * built-in defaults when the class loads. Callers read a menu's order by name with getMenuOrder
 * and can replace it with either setMenuOrder overload; each later call for the same name
 * overwrites the earlier list. The single instance is created eagerly, so the defaults exist
 * before getInstance first returns.
 */
package com.taltalix;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class MenuOrder {
    /**
     * Built during class initialisation, so every caller shares this one instance and its table.
     */
    private static MenuOrder sm_MenuOrder = new MenuOrder();
    /**
     * Keys are menu names, exactly as passed to setMenuOrder (including any '&'); values are the
     * List objects stored by setMenuOrder(String, List).
     */
    private Hashtable m_hMenuToOrder = new Hashtable();

    /**
     * Private, so the defaults are loaded exactly once, for the static instance.
     */
    private MenuOrder() {
        loadDefaults();
    }

    public static MenuOrder getInstance() {
        return sm_MenuOrder;
    }

    /**
     * Returns null for a name that was never set; a menu name must match its key character for
     * character, so "File" will not find "&File". The stored list itself is returned, so changes
     * to it alter the order seen by later callers.
     */
    public List getMenuOrder(String sName) {
        return (List)m_hMenuToOrder.get(sName);
    }

    /**
     * Each call replaces any earlier entry with the same name, so these defaults can be overridden
     * by calling setMenuOrder after the instance exists.
     */
    private void loadDefaults() {
        setMenuOrder("W&indow", new String[] {
            "tile_vertically",
            "tile_horizontally",
            "cascade",
            "cascade_all",
            "Separator" });
        // Entries are stored exactly as written, so repeated names such as "Separator" or
        // "totals_actn" each keep their own position in the list.
        setMenuOrder("&File", new String[] {
            "Recent Se&arch",
            "Recent R&ecord",
            "&Recent Patrons",
            "Recent Chec&k-Ins",
            "Separator",
            "Ne&w Record",
            "NewPatron",
            "DeleteRecord",
            "Separator",
            "BackToPatronBrowse",
            "NextRecord",
            "PreviousRecord",
            "Separator",
            "PrintTable",
            "printContLabels",
            "printSheetLabels",
            "Selec&t Printer",
            "PDABeam",
            "Save",
            "Save All",
            "ImportMetaData",
            "ExportMetaData",
            "CloseBibRecord",
            "CloseRecord",
            "CloseWindow",
            "Clear",
            "Separator",
            "totals_actn", // Marc corner
            "totals_actn", // Marc corner
            "acquire_actn", // Marc corner
            "update_status", // Marc corner
            "rerequest", // Marc corner
            "detail_print", // Marc corner
            "Separator", 
            "download_actn", // Marc corner
            "refresh_actn", // Marc corner
            "Separator",
            "NewNoticesJob",
            "EditNoticesJob",
            "DeleteNoticesJob",
            "PrepareNotices",
            "Separator",
            "Exit" });
        setMenuOrder("&Edit", new String[] {
            "Cut",
            "Copy",
            "Paste",
            "SelectAll",
            "Separator",
            "EditField",
            "InsertField",
            "DeleteField",
            "Separator",
            "InsertLine",
            "DeleteLine",
            "Separator",   
            "Preferences",
            "EditSubPhrases",
            "Separator",
            "ToggleMARCField",
            "ToggleSpecialField",
            "Separator",
            "Undo", 
            "Redo",
            "Separator",   
            "ModifyGroup", 
            "Link to additional bib record", // Portfolio
            "Transfer attached",
            "volSortAsc",
            "volSortDsc",
            "PreserveSortOrder",
            "ViewBibRecord",
            "Copy Record",
            "EditPatron",
            "Separator",
            "Romani&ze",
            "Patron &View Actions" });
        setMenuOrder("&View", new String[] {
            "ViewMode",
            "&Navigation Bar",
            "&Toolbar",
            "show_query_panel", // cataloging
            "ViewTableTooltips",
            "Separator",
            "RefreshRecord",
            "Separator",    
            "ViewPatron",
            "ViewBibRecord",
            "ViewItemRecord",
            "Separator",
            "EditILSPolicy" });
        setMenuOrder("&Admin", new String[] {
            "SetInitials",
            "ClearInitials",
            "Separator",
            "FreeRecordInUse",
            "UpdateTranslations",
            "Separator",
            "LoginManager",
            "InitialsManager",
            "Settings",
            "CameraOptions",
            "&Parameters",
            "ILLUnlockOld" });
        setMenuOrder("Re&ports", new String[] {
            "SessionStatisticsReport" });
        setMenuOrder("&Help", new String[] {
            "About",
            "OpenManual" });
        // Names may occur more than once here too ("Rename", "Resume", "Stop", "Suspend"); the
        // list keeps every occurrence in order.
        setMenuOrder("&Tools", new String[] {
            "CharacterMap",
            "Separator",                             
            // begin SCAT items.
            "JLoadView",
            "JLoadDelete",
            "JLoadRename",
            "Separator",
            "&Get",
            "&Prep",
            "&Load",
            "&Exec",
            "&Create",
            "P&ut",
            "Ed&it",
            "Separator",
            // begin table manager items
            "Copy Statistics",
            "Delete",
            "Rename",
            "Resume",
            "Suspend", 
            "Stop", 
            "Hide Row",
            "Hide Col",
            "Unformat",
            "Export",
            "Print",
            "Close",
            "Separator",
            // Marc corner
            "Clear SCAT Item Exception File",
            "Clear SCAT Bib Exception File",
            //Marc corner
            "Append",
            "Dedupe",
            "CopyReviewFile",
            "Empty",
            "Rename",
            "Claim Ownership",
            "Release Ownership",
            "Restart", 
            "Resume",
            "Stop", 
            "Suspend" });
    }

    /**
     * Copies the array into a new Vector sized to its length, so later changes to the array do not
     * affect the stored order. A null array throws NullPointerException when its length is read.
     */
    public void setMenuOrder(String sName, String[] aOrder) {
        Vector v = new Vector(aOrder.length);
        for(int i = 0; i < aOrder.length; i++) {
            v.add(aOrder[i]);
        }
        setMenuOrder(sName, v);
    }

    /**
     * Stores the list without copying it. Hashtable rejects a null name or null list with
     * NullPointerException.
     */
    public void setMenuOrder(String sName, List lOrder) {
        m_hMenuToOrder.put(sName, lOrder);
    }
}
