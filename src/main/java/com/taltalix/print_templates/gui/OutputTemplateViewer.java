package com.taltalix.print_templates.gui;

import com.taltalix.print_templates.queue.QueuedPrintJob;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;

/**
* This abstract subclass of JPanel provides the common state of an output
* template viewer: a list of queued print jobs with a current index, and a
* zoom setting and current page per queued print job. Subclasses supply the
* actual rendering, the document name and the number of pages.
*
* Changes to the current queued print job, zoom setting and current page are
* reported to registered property change listeners.
*
*/
        
public abstract class OutputTemplateViewer extends JPanel {

    /**
     * An index outside 0..count-1 yields null rather than an exception.
     */
    protected QueuedPrintJob
        getQueuedPrintJob(int index) { return qpjManager.getQueuedPrintJob(index); }
    
        /* Convenience methods to access the underlying print job manager. */

    public int 
        getQueuedPrintJobCount() { return qpjManager.getQueuedPrintJobCount(); }

    /**
     * Every setter calls this immediately unless okToRender is false.
     */
    protected abstract void render();
        /* Renders the current queued print job. */

    public abstract String 
        getDocumentName();

        /* The name which will be used when exporting the report. */

    public abstract int 
        getNumberOfPages();

        /* The number of pages of the queued print job currently being previewed. */


    /**
    * A <code>List</code> of <code>OutputTemplateHyperlinkListener</code>
    * objects which should be called when the user clicks on a hyperlink
    * in the viewer.
    */
    private List hyperlinkListeners = new ArrayList();

    /**
    * True if hyperlinks should be enabled in the viewer, or false if they
    * should not be enabled.
    */
    private boolean showHyperlinks;

    /**
    * Constructs an output template viewer.
    */
    public OutputTemplateViewer() {
        // A BorderLayout lets subclasses place their components by region.
        super(new BorderLayout());
    }

    /**
    * Constructs an output template viewer which is initialized with
    * a given queued print job and has hyperlinks enabled.
    *
    * @param printJob the QueuedPrintJob object to use
    */
    
    protected OutputTemplateViewer(QueuedPrintJob printJob) {
        // Hyperlinks are enabled unless the two-argument constructor is used with false.
        this(printJob, true);
    }

    /**
    * Constructs an output template viewer which is initialized with
    * a given queued print job.
    *
    * @param printJob the QueuedPrintJob object to use
    * @param showHyperlinks true if the viewer should allow the user to
    * click on hyperlinks, false if hyperlinks should be disabled
    */
    
    protected OutputTemplateViewer(
        QueuedPrintJob printJob, 
        boolean showHyperlinks) {
        this();
        // The hyperlink setting is applied before the job is added, because adding the job renders
        // at once. That render runs inside this constructor, before any subclass field
        // initializers have run.
        setShowHyperlinks(showHyperlinks);
        addQueuedPrintJob(printJob);
    }


    /**
    * Indicate whether or not hyperlinks should be enabled or disabled.
    *
    * @param showHyperlinks true if the viewer should allow the user to
    * click on hyperlinks, false if hyperlinks should be disabled
    */
    public void setShowHyperlinks(boolean showHyperlinks) {
        this.showHyperlinks = showHyperlinks;
    }

    /**
    * Determines whether or not hyperlinks should be enabled or disabled.
    *
    * @return true if the viewer allows the user to click on hyperlinks,
    * false if hyperlinks are disabled
    */
    public boolean isShowingHyperlinks() {
        return showHyperlinks;
    }

    /**
    * The queue of print jobs together with the current index and the
    * per-job zoom setting and current page.
    */

    private QueuedPrintJobManager qpjManager = new QueuedPrintJobManager();
 
    /**
    * This adds a new QueuedPrintJob to the queue. All queued jobs after the
    * current one are removed first.
    *
    * Resets the zoomSetting and currentPage to the defaults, so that the
    * new job does not inherit the view of the previous one.
    *
    * @param printJob the QueuedPrintJob object to add to the queue
    *
    * @event: "queuedPrintJob" fires (QueuedPrintJob), + "zoomSetting" fires (Integer), + "currentPage" fires (Integer).
    */
    public void addQueuedPrintJob(QueuedPrintJob printJob) {
        qpjManager.add(printJob);
       
        // The event's old value is always null, even if another job was being shown.
        firePropertyChange("queuedPrintJob", null, printJob);

            okToRender = false;
        // The newly added entry already holds 100 and 0. These calls therefore fire events with
        // equal old and new values, such as 100 to 100, because firePropertyChange does not
        // compare them.
        setZoomSetting(100);
        setCurrentPage(0);
            okToRender = true;
            render();
        /* The preceding lines of code have the effect of firing 
           zoomSetting and currentPage events, and render only once. */
    }

    private boolean okToRender = true;

        /* Suppresses rendering while several settings are changed at once. */

    public void setCurrentQueuedPrintJobIndex(int index) {
        // The index is not range-checked. While the queue is not empty, it must be within
        // 0..count-1, because the per-job getters and setters dereference the entry at that index.
        int oldIndex = qpjManager.getCurrentQueuedPrintJobIndex();
        qpjManager.setCurrentQueuedPrintJobIndex(index);
        // Rendering happens before the events fire, so listeners observe the already-rendered job.
        if (okToRender) render();

        firePropertyChange("currentQueuedPrintJobIndex", new Integer(oldIndex), new Integer(index));
        // The zoom and page events carry a null old value. Their new values are the ones stored
        // with the newly selected job.
        firePropertyChange("zoomSetting", null, new Integer(qpjManager.getZoomSetting()));
        firePropertyChange("currentPage", null, new Integer(qpjManager.getCurrentPage()));
    }

    
    public int
    getCurrentQueuedPrintJobIndex(){
        return qpjManager.getCurrentQueuedPrintJobIndex();
    }

    /**
    * This method will go to a page number of the current job.
    * 
    * @param page the page number to move to
    *
    * @event: "currentPage" fires (int)
    */
   public void
    setCurrentPage(int page){
        int oldValue = qpjManager.getCurrentPage();
        qpjManager.setCurrentPage(page);
        if (okToRender) render();

         firePropertyChange("currentPage", oldValue, page);
    }

    /**
    * This returns the current page of the displayed job.
    *
    * @return the page number of the current QueuedPrintJob displayed
    */
   public int
    getCurrentPage(){
        return qpjManager.getCurrentPage();
    }

    /**
    * This sets the zoom level, as an integer percent, of the preview.
    *
    * @param zoomSetting the zoom level to set, as a percent
    *
    * @event: "zoomSetting" fires (Integer)
    */
    public void
    setZoomSetting(int zoomSetting){
        int oldValue = qpjManager.getZoomSetting();
        qpjManager.setZoomSetting(zoomSetting);
        if (okToRender) render();

        firePropertyChange("zoomSetting", new Integer(oldValue), new Integer(zoomSetting));
    }

    /**
    * This gets the zoom level, as an integer percent.
    *
    * @return the zoom level of the displayed preview, as a percent
    */
    public int
    getZoomSetting(){
        return qpjManager.getZoomSetting();
    }

    /**
    * This method goes to the next page in the QueuedPrintJob that is currently 
    * being shown. If the current page is >= (the # of pages -1), then nothing
    * happens. If we move to a new page, then fires "currentPage" event (int).
    */
    public void 
    nextPage(){
        if (qpjManager.isEmpty()) return;

        // The last valid page index is count-1. With 5 pages, nextPage stops at page 4.
        if (getCurrentPage() < getNumberOfPages()-1){
            setCurrentPage(getCurrentPage()+1);
        }
    }

    /**
    * This method goes to the previous page in the QueuedPrintJob that is currently 
    * being shown. If the current page is the first page, then nothing
    * happens. If we move to a new page, then fires "currentPage" event (int).
    */
    public void
    previousPage(){
        if (qpjManager.isEmpty()) return;

        if (getCurrentPage() > 0) setCurrentPage(getCurrentPage()-1);
    }

    /**
    * This method goes to the first page in the QueuedPrintJob that is currently 
    * being shown. If the queue is empty or the first page is already shown, then
    * nothing happens. If we move to a new page, then fires "currentPage" event (int).
    */
    public void
    showFirstPage(){
        if (qpjManager.isEmpty()) return;
        if (getCurrentPage() > 0) setCurrentPage(0);
    }

    /**
    * This method goes to the last page in the QueuedPrintJob that is currently 
    * being shown, if it has any pages.
    *
    * Note:  this sets the current page regardless of whether the current page
    *        is already the last page.
    *
    */
    public void
    showLastPage(){
        // The queue is not checked for emptiness here. The call relies only on getNumberOfPages()
        // being positive.
        int nbrPages = getNumberOfPages();
        if (nbrPages > 0){
            setCurrentPage(nbrPages-1);
        }
    }

    /**
    * Adds an output template hyperlink listener to this viewer.
    *
    * @param listener the listener to add
    */
    public void addHyperlinkListener(OutputTemplateHyperlinkListener listener) {
        // Duplicates are allowed, and a listener added twice is called twice. remove() drops only
        // the first occurrence.
        hyperlinkListeners.add(listener);
    }
    
    /**
    * Removes an output template hyperlink listener from this viewer.
    *
    * @param listener the listener to remove
    */
    public void removeHyperlinkListener(OutputTemplateHyperlinkListener listener) {
        hyperlinkListeners.remove(listener);
    }

    /**
    * This method should be used by subclasses to notify listeners
    * that the user has clicked on a hyperlink.
    *
    * @param hyperlinkInfo an object containing information about the
    * hyperlink which was clicked on
    */
    public void fireHyperlinksInfo(OutputTemplateHyperlinkInfo hyperlinkInfo) {
        // Adding or removing a hyperlink listener from inside a callback makes the ArrayList
        // iterator throw ConcurrentModificationException.
        Iterator i = hyperlinkListeners.iterator();

        while (i.hasNext()) {
            OutputTemplateHyperlinkListener 
                listener = (OutputTemplateHyperlinkListener)i.next();

            listener.onHyperlinkClick(hyperlinkInfo);
        }
    }

    /**
     * This list replaces Swing's own listener support for the overridden methods below.
     */
    private List propertyChangeListeners = new ArrayList();

    /**
    * Adds a listener to receive property change events.
    *
    * @param listener the listener to add
    */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeListeners.add(listener);
    }

    /**
    * Removes a listener from the list of objects that are notified of
    * property changes.
    *
    * @param listener the PropertyChangeListener to remove
    */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeListeners.remove(listener);
    }

    /**
    * This method goes through the propertyChange listeners and fires
    * the property change event/calls "propertyChange(...)".
    *
    * @param name the name of the property being changed
    * @param oldValue the previous value of that property
    * @param newValue the new value of that property
    */
    public void firePropertyChange(String name, Object oldValue, Object newValue) {
        
        /* May be called from the superclass constructor before the list exists. */
        if (propertyChangeListeners == null) return;

        // Swing's internal calls with this (String, Object, Object) signature also arrive here, so
        // listeners see JPanel property changes too. Events fire even when old and new values are
        // equal. Listeners registered through Component's named-property overload are not in this
        // list.
        Iterator i = propertyChangeListeners.iterator();

        while (i.hasNext()) {
            PropertyChangeListener listener = (PropertyChangeListener)i.next();
            // A separate event object is created for each listener.
            PropertyChangeEvent event = new PropertyChangeEvent(this, name, oldValue, newValue);
            listener.propertyChange(event);
        }
    }

    /** 
    *
    * This class keeps the list of queued print jobs and the index of the
    * current one, and stores a zoom setting and current page for each job.
    */

    private class QueuedPrintJobManager {
        private List list = new ArrayList();
        /**
         * An index of -1 means no job has been added yet. After each add, the index points at the
         * last entry.
         */
        private int index = -1;
    
        public void
        add(QueuedPrintJob printJob) {
            // Entries after the current one are discarded before appending, as in browser history.
            // Example: with 3 entries and index 0, entries 2 and 1 are removed, the new job
            // becomes entry 1, and the index becomes 1.
            if(index != -1 && index < list.size() - 1) {
                /* chop off the end */
                for(int i = list.size() - 1; i > index; --i) {
                    list.remove(i);
                }
            }

            QueuedPrintJobEntry entry = new QueuedPrintJobEntry();
            entry.setQueuedPrintJob(printJob);
            list.add(entry);
            // The index is set to the last entry, which selects the new entry.
            index = list.size() - 1;
        }

        public QueuedPrintJobEntry
        getQueuedPrintJobEntry(int index){
            // An out-of-range index, including -1, yields null.
            if (index < 0 || index >= list.size()) return null;

            return (QueuedPrintJobEntry) list.get(index);
        }

        public QueuedPrintJob
        getQueuedPrintJob(int index){
            QueuedPrintJobEntry entry = getQueuedPrintJobEntry(index);
            if (entry == null) return null;

            return entry.getQueuedPrintJob();
        }

        public void
        setCurrentQueuedPrintJobIndex(int n){
            index = n;
        }

        public int
        getCurrentQueuedPrintJobIndex(){
            return index;
        }

        public int
        getQueuedPrintJobCount(){
            return list.size();
        }

        public boolean
        isEmpty(){
            return list.size() == 0;
        }

        /* These next methods relay information onto the entry of the queued
           print job that is currently being displayed. If the queue is empty,
           setters do nothing and getters return the defaults. */

        public void
        setCurrentPage(int page){
            if (isEmpty()) return;

            QueuedPrintJobEntry entry = getQueuedPrintJobEntry(index);
            entry.setCurrentPage(page);
        }

        public int
        getCurrentPage(){
            if (isEmpty()) return 0;

            QueuedPrintJobEntry entry = getQueuedPrintJobEntry(index);
            return entry.getCurrentPage();
        }

        public void
        setZoomSetting(int setting){
            if (isEmpty()) return;

            QueuedPrintJobEntry entry = getQueuedPrintJobEntry(index);
            entry.setZoomSetting(setting);
        }

        public int
        getZoomSetting(){
            if (isEmpty()) return 100;

            QueuedPrintJobEntry entry = getQueuedPrintJobEntry(index);
            return entry.getZoomSetting();
        }
    }

    /**
    * A queued print job together with its zoom setting and current page.
    */

    private class QueuedPrintJobEntry {
        private QueuedPrintJob printJob = null;

        /**
         * New jobs start at a 100% zoom and page 0. These are the same defaults the manager
         * returns when the queue is empty.
         */
        private int zoomSetting = 100;
        private int currentPage = 0;

        public QueuedPrintJobEntry() { }
 
        public void
        setQueuedPrintJob(QueuedPrintJob printJob) {
            this.printJob = printJob;
        }

        public QueuedPrintJob
        getQueuedPrintJob(){
            return printJob;
        }

        public void
        setZoomSetting(int zoomSetting){
            this.zoomSetting = zoomSetting;
        }

        public int
        getZoomSetting(){
            return zoomSetting;
        }

        public void
        setCurrentPage(int currentPage){
            this.currentPage = currentPage;
        }

        public int
        getCurrentPage(){
            return currentPage;
        }
    }
}
