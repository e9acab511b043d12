/*
 * Provides the application's top-level Swing window, which holds one work panel plus a toolbar,
 * navigation bar, mode tree, status bar and search widgets. Nearly every accessor casts
 * getContentPane() to ContentPane and delegates to it. The window title is built from four
 * localized parts joined with TITLEBAR_DELIMITER, and blank parts are skipped. Showing the frame
 * pushes it on the window stack, centers it and resizes it, and may hand the work panel a
 * test-script command; hiding pops the stack. A busy counter drives a glass pane, and dispose
 * strips listeners, components, registered actions and the Swing keyboard-manager entry for this
 * frame.
 */
package com.taltalix;

import com.taltalix.record.WorkRec;
import com.taltalix.resources.ResourceManager;
import com.taltalix.util.iiithread;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.IllegalComponentStateException;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.reflect.Field;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public class iiiframe extends JFrame implements iiicontainer {
	/**
	 * Shared lookup that localizes the menu label and every title part before it is stored.
	 */
	private static milstring m_String = milstring.getInstance();

	/**
	 * Placed between non-blank title parts in getFullTitle; it is static and not final, so a
	 * change affects each frame's next title update.
	 */
	public static String TITLEBAR_DELIMITER = " · ";
	/**
	 * When true, centerDisplay moves the frame to the screen center each time it is shown.
	 */
	protected boolean m_bCentered = true;
	private int m_nDisplayType = 1;
	/**
	 * Busy overlay created through the overridable getDefaultGlassPane; setBusy only toggles its
	 * visibility.
	 */
	protected iiipanel m_Glass = null;
	/**
	 * Guarded by the frame's monitor through the synchronized getter and setter.
	 */
	private boolean m_bBlockCursor = false;

	/**
	 * Title parts in display order; clear sets them to null, and getFullTitle turns nulls back
	 * into empty strings.
	 */
	private String m_sTitle = "";
	private String m_sTitle1 = "";
	private String m_sTitle2 = "";
	private String m_sTitle3 = "";

	/**
	 * Number of setBusy(true) calls not yet matched by setBusy(false); the glass pane hides only
	 * when this falls back to zero.
	 */
	private int m_nBusies = 0;
	/**
	 * Last action built by createMenuAction; each call replaces it.
	 */
	private iiiaction m_MenuAction;
	private WindowListener m_windowListener;
	
	/**
	 * Built in the constructor; this class only stores it and hands it out through its getter and
	 * setter.
	 */
	private SierraToolbarButton m_BackToBrowseBtn;

	/**
	 * Creates a non-maximized iiiframe for the given iiipanel.
	 * 
	 * @param title
	 *            the iiiframe title.
	 */
	public iiiframe(iiipanel work, String title) {
		// Starts untitled; the real title goes through the overridden setTitle so it is localized
		// and merged with the other parts.
		super("");
		
		// Both icons load the same file at different image indexes and go to the button as its
		// standard and rollover icons.
		Icon stdIcon = new ImageIcon(SierraImage.getInstance().getImage(1,"back.png"));
		Icon roIcon = new ImageIcon(SierraImage.getInstance().getImage(2,"back.png"));
		m_BackToBrowseBtn = new SierraToolbarButton("Browse",stdIcon,roIcon);
		m_BackToBrowseBtn.setBackground(new Color(0,0,0));
		m_BackToBrowseBtn.setRequestFocusEnabled(false);
		m_BackToBrowseBtn.setEnabled(true);
		m_BackToBrowseBtn.setVisible(true);
		
		// Sets the frame's component orientation; setWorkPanel repeats this for each panel it
		// installs.
		computil.applyComponentOrientation(this);

		setResizable(true);
		// The close box does nothing on its own; hiding and disposing happen through explicit
		// calls such as forceQuit or closeIiipanelParent.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// Goes through the one-argument override, so the text is localized into m_sTitle; with an
		// empty result updateTitle leaves the window title unchanged.
		setTitle(title);
		// A null panel installs nothing and leaves the content pane without a work panel.
		setWorkPanel(work);
		Image sierraIcon = SierraImage.getInstance().getImage(
				0, "sierra_small.png");
		super.setIconImage(sierraIcon);
		m_Glass = getDefaultGlassPane();

		// Kept in a field so clear can remove exactly this listener later.
		m_windowListener = new iiiframe_WindowListener();
		addWindowListener(m_windowListener);

		// keep the frame from being dragged above the top of the maximized bounds
		final JFrame watchedFrame = this;
		// Only the vertical position is clamped after the frame moves; x is left as it is, and
		// with no maximized bounds the limit is y = 0.
		watchedFrame.addComponentListener(new ComponentAdapter() {
			public void componentMoved(ComponentEvent arg0) {
				Rectangle maxBounds = watchedFrame.getMaximizedBounds();
				int upperLimit = 0;
				if (maxBounds != null) {
					upperLimit = maxBounds.y;
				}
				Point location = watchedFrame.getLocation();
				if (location.y < upperLimit) {
					location.y = upperLimit;
					// setLocation fires componentMoved again, but the new y equals the limit, so
					// the handler stops there.
					watchedFrame.setLocation(location);
				}
			}
		});

		// Fixed 1024 x 800 whatever the panel's preferred size; setVisible later calls
		// updateBounds, which may maximize instead.
		standardSize();
	}

	public iiiframe(iiipanel work) {
		this(work, "");
	}

	public iiiframe(String title) {
		this(null, title);
	}

	public iiiframe() {
		this(null, "");
	}

	/**
	 * Called during JFrame construction; the ContentPane casts throughout this class rely on the
	 * root pane built here.
	 */
	protected JRootPane createRootPane() {
		return new RootPane();
	}

	protected void setRootPane(JRootPane root) {
		// Null is let through so clear can detach the root pane; any other type is rejected.
		if (root != null && !(root instanceof RootPane)) {
			throw new IllegalComponentStateException(
					"root pane must be a RootPane");
		}
		super.setRootPane(root);
	}

	public JLabel getModeLabel() {
		return ((ContentPane) getContentPane()).getLabel();
	}

	/**
	 * Each call resets the button's background to the look-and-feel panel color and turns its
	 * border off before returning it.
	 */
	public JButton getModeButton() {
		JButton btn = ((ContentPane) getContentPane()).getButton();
		Color panelColor = (Color) javax.swing.UIManager
				.get("Panel.background");
		btn.setBackground(panelColor);
		btn.setBorderPainted(false);
		return btn;
	}

	public JLabel getLogo() {
		// Returns the same label as getModeLabel, but also sets its background to the panel color.
		JLabel lbl = ((ContentPane) getContentPane()).getLabel();
		Color panelColor = (Color) javax.swing.UIManager
				.get("Panel.background");
		lbl.setBackground(panelColor);
		return lbl;
	}

	public JLabel getComboBoxLabel() {
		// Reads ContentPane.getModeLabel, a different label from the getLabel used by getModeLabel
		// and getLogo, and recolors it.
		JLabel lbl = ((ContentPane) getContentPane()).getModeLabel();
		Color panelColor = (Color) javax.swing.UIManager
				.get("Panel.background");
		lbl.setBackground(panelColor);
		return lbl;
	}

	/*
	 * Returns the iiitoolbar assigned to this iiiframe.
	 */
	public iiitoolbar getToolbar() {
		// A toolbar must be set before this is called, because the styling calls dereference it
		// directly.
		iiitoolbar btn = ((ContentPane) getContentPane()).getToolbar();
		Color panelColor = (Color) javax.swing.UIManager
				.get("Panel.background");
		btn.setBackground(panelColor);
		btn.setBorderPainted(false);
		return btn;
	}

	/*
	 * Stores the iiitoolbar representing this iiiframe.
	 */
	public void setToolbar(iiitoolbar toolbar) {
		((ContentPane) getContentPane()).setToolbar(toolbar);
	}

	/**
	 * Stores the button shown in the content pane.
	 * 
	 * @param begin
	 *            The button to show.
	 */
	public void setButton(JButton begin) {

		((ContentPane) getContentPane()).setButton(begin);
	}

	/**
	 * Stores the search panel, on the event dispatch thread.
	 * 
	 * @param searchPanel
	 *            The search panel.
	 */
	public void setSearchPanel(final iiipanel searchPanel) {
	
	if(getContentPane() != null){
		// On the event dispatch thread the panel is set at once; from any other thread it is
		// queued with invokeLater and may not be in place when this method returns.
		if (SwingUtilities.isEventDispatchThread()){
			((ContentPane) getContentPane()).setSearchPanel(searchPanel);			
		}
		else{
		SwingUtilities.invokeLater(new Runnable(){

			public void run() {
				((ContentPane) getContentPane()).setSearchPanel(searchPanel);			
			}
			
		});
		
		}
	}

								
	}

	/**
	 * Same thread handling as setSearchPanel, but with no check that the content pane exists.
	 */
	public void setSearchStringDisplay(final JLabel searchStringDisplay) {
		if (SwingUtilities.isEventDispatchThread()){
			((ContentPane) getContentPane()).setSearchStringDisplay(searchStringDisplay);			
		}
		else{
		SwingUtilities.invokeLater(new Runnable(){

			public void run() {
				((ContentPane) getContentPane()).setSearchStringDisplay(searchStringDisplay);
			}
			
		});
		
		}

	}

	public iiinavbar getNavigationBar() {
		return ((ContentPane) getContentPane()).getNavigationBar();
	}

	public iiipanel getModeTree() {
		return ((ContentPane) getContentPane()).getModeTree();
	}

	public void setNavigationBar(iiinavbar navbar) {
		((ContentPane) getContentPane()).setNavigationBar(navbar);
	}

	
	   public void setModeTree(iiipanel modeTree){
	   		((ContentPane)getContentPane()).setModeTree(modeTree);
	   }
	 

	/**
	 * Retrieves the title for this view combo box.
	 * 
	 * @return modeComboBox The title combo box.
	 */
	public unselectableEntryComboBox getModeComboBox() {

		unselectableEntryComboBox btn = ((ContentPane) getContentPane())
				.getComboBox();

		return btn;
	}

	/**
	 * Retrieves the separator line for this view combo box.
	 * 
	 * @return separator The separator line.
	 */
	public JLabel getSeparator() {

		JLabel btn = ((ContentPane) getContentPane()).getSeparator();

		return btn;
	}

	public statusbar getStatusBar() {
		return ((ContentPane) getContentPane()).getStatusBar();
	}

	public void setStatusBar(statusbar statusBar) {
		((ContentPane) getContentPane()).setStatusBar(statusBar);
	}

	/**
	 * Requests that this frame's work panel get the focus.
	 */
	public void requestFocus() {
		// Focus goes to the work panel when one is installed, otherwise to the frame.
		if (getWorkPanel() != null) {
			getWorkPanel().requestFocus();
		} else {
			super.requestFocus();
		}
	}

	public iiiaction getMenuAction() {
		return m_MenuAction;
	}

	/**
	 * Builds a window-menu entry labeled "&", the index, a space and a name. The name defaults to
	 * localized "Browse"; for an ILSPanel it becomes the parent record's name, and " / " plus the
	 * linked record's name is appended when the parent view is the summary view and the current
	 * tab is the edit-record tab. For example, index 2 with parent b1 and linked i5 in that state
	 * gives "&2 b1 / i5".
	 */
	public iiiaction createMenuAction(int nIndex) {
		iiipanel ip = getWorkPanel();
		String sLabel = m_String.getString("Browse");
		String sID = String.valueOf(this.hashCode());
		if (ip instanceof ILSPanel) {
			ILSModel im = ((ILSPanel) ip).getILSModel();
			WorkRec mainRec = im.getParentRecord();
			if (mainRec != null)
				sLabel = mainRec.getRecordID().getName();
			// The linked name is appended even when there is no parent record, which gives "Browse
			// / " plus that name.
			WorkRec linkedRec = im.getLinkedRecord();
			if (linkedRec != null) {
				if (im.getParentView() == ILSModel.SUMMARY_VIEW) {
					if (tabpanel.EDIT_RECORD.equals(im.getCurrentTab())) {
						sLabel += " / " + linkedRec.getRecordID().getName();
					}
				}
			}
		}

		// Choosing the entry clears the iconified state through setState(NORMAL) and brings the
		// frame to the front.
		m_MenuAction = new iiiaction(sID, "&" + nIndex + " " + sLabel) {
			public void actionPerformed(ActionEvent ae) {
				setState(Frame.NORMAL);
				toFront();
			}
		};
		return m_MenuAction;
	}

	private boolean m_bUseWebskin = false;

	/**
	 * Set by iiieventqueue from the window's activation events.
	 */
	private boolean m_bActive = false;

	/**
	 * True while iiieventqueue dispatches an event of this frame; a further event that
	 * arrives meanwhile (e.g. a second click on a button) is not dispatched.
	 */
	private boolean m_bProcessingButton = false;

	void markActive(boolean bActive) {
		m_bActive = bActive;
	}

	boolean _isActive() {
		return m_bActive;
	}

	boolean isProcessingButton() {
		return m_bProcessingButton;
	}

	void setProcessingButton(boolean b) {
		m_bProcessingButton = b;
	}

	/**
	 * setUndecorated throws IllegalComponentStateException once the frame is displayable, so this
	 * has to run before the frame is first shown.
	 */
	public void prepareForWeb() {
		setExtendedState(MAXIMIZED_BOTH);
		setUndecorated(true);
		m_bUseWebskin = true;
	}

	public boolean isWebSkin() {
		return m_bUseWebskin;
	}

	public void setCursor(Cursor c) {
		// While blocking is on, cursor changes are dropped, including the wait cursor from a glass
		// pane. Not synchronized on the frame: the cursor's update takes the AWT tree lock, which a
		// thread adding a panel to this frame holds while it adds the frame's component listeners.
		if (getBlockCursor()) {
			return;
		}
		super.setCursor(c);
	}

	/**
	 * setCursor reads the flag through this synchronized getter rather than locking the frame
	 * itself.
	 */
	public synchronized boolean getBlockCursor() {
		return m_bBlockCursor;
	}

	public synchronized void setBlockCursor(boolean b) {
		m_bBlockCursor = b;
	}

	/**
	 * Retrieves the iiipanel displayed in this frame.
	 * 
	 * @return the iiipanel contained in this frame.
	 */
	public iiipanel getWorkPanel() {
		return ((ContentPane) getContentPane()).getWorkPanel();
	}

	/**
	 * Retrieves the iiipanel displayed in this frame.
	 * 
	 * @return the iiipanel contained in this frame.
	 */
	public iiipanel getIiipanel() {
		return getWorkPanel();
	}

	/**
	 * Displays the given iiipanel in this frame.
	 * 
	 * @param work
	 *            the iiipanel to display
	 */
	public void setWorkPanel(iiipanel work) {
		iiipanel tmp = getWorkPanel();
		// Removing the old panel also clears this frame's actions, toolbar and menu bar, so the
		// new panel starts without them.
		if (tmp != null) {
			removeWorkPanel();
		}
		if (work != null) {
			((ContentPane) getContentPane()).setWorkPanel(work);
			// These steps run only for a non-null panel, and only after it has been placed in the
			// content pane.
			computil.applyComponentOrientation(this, work);
			work.updateTitle();
			work.registerMacroKeys();
			work.setSourceComponent(this);
		}
	}

	/**
	 * Displays the given iiipanel in this frame.
	 * 
	 * @param ip
	 *            the iiipanel to display
	 */
	public void setIiipanel(iiipanel ip) {
		setWorkPanel(ip);
	}

	public void removeWorkPanel() {
		iiipanel tmp = getWorkPanel();
		// With no panel installed nothing is cleared, so the toolbar, menu bar and actions stay as
		// they are.
		if (tmp != null) {
			
			if (iiiactionmanager.hasManager(this))
				iiiactionmanager.getManager(this).clear();
			setToolbar(null);
			setJMenuBar(null);
			((ContentPane) getContentPane()).remove(tmp);
			tmp.unregisterMacroKeys();
		}
	}

	public void removeIiiPanel() {
		removeWorkPanel();
	}
	
	public void removeTopPanel() {
		UpperContentPane history = ((ContentPane) getContentPane()).getTopPanel();
		if(history != null) {
			((ContentPane) getContentPane()).remove(history);
		}
	}

	public void forceQuit() {
		iiipanel ip = getWorkPanel();
		if (ip instanceof ILSPanel) {
			((ILSPanel) ip).forceQuit();
		}
		// clear sets the root pane to null, so once the frame has been disposed a later call skips
		// hiding and disposing.
		if (getRootPane() != null) {
			setVisible(false);
			dispose();
		}
	}

	/**
	 * clear runs after the native resources are released, and it detaches the root pane, so the
	 * ContentPane-based methods cannot be used afterwards.
	 */
	public void dispose() {
		super.dispose();
		clear();
	}

	/**
	 * The icon is applied only when the resource manager returns an ImageIcon; any other result
	 * leaves the current icon in place.
	 */
	protected void setIconImage(String sImageFileName) {
		Icon icon = com.taltalix.resources.ResourceManager.getInstance().getIcon(
				sImageFileName);
		if (icon instanceof ImageIcon) {
			setIconImage(((ImageIcon) icon).getImage());
		}
	}

	protected iiipanel getDefaultGlassPane() {
		return new busyglasspane(this);
	}

	/**
	 * Nested busy sections keep the pane up: two true calls and then one false leave it visible,
	 * and the second false hides it. Calls made off the event dispatch thread, or made with no
	 * glass pane, change nothing, not even the count, and an extra false at zero is ignored.
	 */
	public void setBusy(boolean b) {
		if (m_Glass != null && EventQueue.isDispatchThread()) {
			if (b) {
				m_nBusies++;
				m_Glass.setVisible(true);
			} else {
				if (m_nBusies > 0) {
					m_nBusies--;
				}
				if (m_nBusies == 0) {
					m_Glass.setVisible(false);
				}
			}
		}
	}

	/**
	 * The order matters: the toolbar and work panel are reset through ContentPane before
	 * setRootPane(null) detaches the root pane that those casts need.
	 */
	private void clear() {
		System.out.println("iiiframe clear");
		removeNotify();
		if (iiiactionmanager.hasManager(this))
			iiiactionmanager.getManager(this).clear();
		setToolbar(null);
		// drop this frame from Swing's internal keyboard manager map
		try {
			// Any exception in this reflective lookup, for example when the class or fields do not
			// exist in the running JDK, is printed and the rest of clear still runs.
			Class cl = Class.forName("javax.swing.KeyboardManager");
			java.lang.reflect.Field fld1 = cl
					.getDeclaredField("currentManager");
			fld1.setAccessible(true);
			Object mgr = fld1.get(null);
			fld1.setAccessible(false);
			java.lang.reflect.Field fld2 = cl.getDeclaredField("containerMap");
			fld2.setAccessible(true);
			Hashtable ht = (Hashtable) fld2.get(mgr);
			fld2.setAccessible(false);
			ht.remove(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		((ContentPane) getContentPane()).setWorkPanel(null);
		
		removeWindowListener(m_windowListener);
		m_windowListener = null;
		computil.doRemoveAllListeners(this);
		computil.doRemoveAllComponents(this);
		computil.doRemoveAllListeners(getRootPane());
		computil.doRemoveAllComponents(getRootPane());
		setRootPane(null);

		// If a title is requested later, getFullTitle turns these nulls back into empty strings.
		m_sTitle = null;
		m_sTitle1 = null;
		m_sTitle2 = null;
		m_sTitle3 = null;
	}

	/**
	 * Joins the non-blank parts in order with the delimiter, skipping blank parts wherever they
	 * occur. For example, parts "Edit", "   ", "b1" and "" give "Edit · b1", and four blank parts
	 * give "".
	 */
	public String getFullTitle() {
		// Nulls are replaced in the fields themselves, not only for this call.
		if (m_sTitle == null)
			m_sTitle = "";
		if (m_sTitle1 == null)
			m_sTitle1 = "";
		if (m_sTitle2 == null)
			m_sTitle2 = "";
		if (m_sTitle3 == null)
			m_sTitle3 = "";

		String sTitle = "";
		if (!isAllSpaces(m_sTitle)) {
			sTitle = m_sTitle;
			if (!isAllSpaces(m_sTitle1)) {
				sTitle += TITLEBAR_DELIMITER + m_sTitle1;
			}
			if (!isAllSpaces(m_sTitle2)) {
				sTitle += TITLEBAR_DELIMITER + m_sTitle2;
			}
			if (!isAllSpaces(m_sTitle3)) {
				sTitle += TITLEBAR_DELIMITER + m_sTitle3;
			}
		} else if (!isAllSpaces(m_sTitle1)) {
			sTitle = m_sTitle1;
			if (!isAllSpaces(m_sTitle2)) {
				sTitle += TITLEBAR_DELIMITER + m_sTitle2;
			}
			if (!isAllSpaces(m_sTitle3)) {
				sTitle += TITLEBAR_DELIMITER + m_sTitle3;
			}
		} else if (!isAllSpaces(m_sTitle2)) {
			sTitle = m_sTitle2;
			if (!isAllSpaces(m_sTitle3)) {
				sTitle += TITLEBAR_DELIMITER + m_sTitle3;
			}
		} else if (!isAllSpaces(m_sTitle3)) {
			sTitle = m_sTitle3;
		}
		return sTitle;

	}

	public void updateTitle() {
		String title = getFullTitle();
		// An empty full title leaves the current window title in place, so blanking every part
		// never clears the title bar.
		if (title.length() > 0)
			super.setTitle(getFullTitle());
	}

	/**
	 * Each part is localized before it is stored; the shorter overloads leave the later parts
	 * unchanged, so setTitle("a") keeps any existing parts 1 to 3.
	 */
	public void setTitle(String sTitle, String sTitle1, String sTitle2,
			String sTitle3) {
		m_sTitle = m_String.getString(sTitle);
		m_sTitle1 = m_String.getString(sTitle1);
		m_sTitle2 = m_String.getString(sTitle2);
		m_sTitle3 = m_String.getString(sTitle3);

		updateTitle();
	}

	public void setTitle(String sTitle, String sTitle1, String sTitle2) {
		m_sTitle = m_String.getString(sTitle);
		m_sTitle1 = m_String.getString(sTitle1);
		m_sTitle2 = m_String.getString(sTitle2);
		updateTitle();
	}

	public void setTitle(String sTitle, String sTitle1) {
		m_sTitle = m_String.getString(sTitle);
		m_sTitle1 = m_String.getString(sTitle1);
		updateTitle();
	}

	public void setTitle(String sTitle) {
		m_sTitle = m_String.getString(sTitle);
		updateTitle();
	}

	public void setTitle3(String sTitle3) {
		m_sTitle3 = m_String.getString(sTitle3);
		updateTitle();
	}

	public void setTitle2(String sTitle2) {
		m_sTitle2 = m_String.getString(sTitle2);
		updateTitle();
	}

	public void setTitle1(String sTitle1) {
		m_sTitle1 = m_String.getString(sTitle1);
		updateTitle();
	}

	public void setJMenuBar(JMenuBar jmb) {
		// A null bar, which removeWorkPanel passes, skips the orientation step and simply removes
		// the menu bar.
		if (jmb != null) {
			computil.applyComponentOrientation(this, jmb);
		}
		super.setJMenuBar(jmb);
	}

	public void setVisible(boolean b) {
		// Each show pushes this frame onto the window stack and each hide pops once, even if the
		// frame was already in that state.
		if (b) {
			windowstack.getInstance().push(this);
		} else {
			windowstack.getInstance().pop();
		}
		updateTitle();
		if (b) {
			// Centering uses the size the frame already has, because updateBounds only runs after
			// super.setVisible and does not re-center.
			centerDisplay();
		}
		super.setVisible(b);
		updateBounds();
		// During a test-script run with a scriptable work panel, the script is held by waitScript;
		// a background thread waits one second, then runs the script's current command on the
		// panel on the event dispatch thread and calls notifyScript.
		if (b && testscript.isRunning()
				&& getWorkPanel() instanceof scriptable) {
			testscript.waitScript();
			Runnable r = new Runnable() {
				public void run() {
					try {
						// An interrupted sleep is ignored, and the command is then queued at once.
						iiithread.sleep(1000L);
					} catch (InterruptedException e) {
					}
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							testcommand cmd = testscript.getCurrentCommand();
							((scriptable) getWorkPanel()).runCommand(cmd);
							testscript.notifyScript();
						}
					});
				}
			};
			iiithread t = new iiithread(r, "run-command");
			t.start();
		}
	}

	public void pack() {
		super.pack();
	}

	public void updateBounds() {
		// A non-resizable frame keeps its size; otherwise the multi-window option chooses between
		// maximized and 1024 x 800.
		if (!isResizable()) {
			return;
		}
		if (MultiWinOptions.isWindowMax()) {
			maximize();
		} else {
			standardSize();
		}
	}

	public void maximize() {
		setExtendedState(MAXIMIZED_BOTH);
	}

	public void standardSize() {
		setSize(1024, 800);
	}

	protected void centerDisplay() {
		if (isCentered()) {
			Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
			// On a 1920 x 1080 screen a 1024 x 800 frame goes to (448, 140); on a screen shorter
			// than the frame, y goes negative and the componentMoved handler moves it back to the
			// limit.
			move((dim.width - size().width) / 2,
					(dim.height - size().height) / 2);
		}
	}

	public void fullScreenSize() {
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		// Sets the bounds to the full toolkit screen size at (0, 0), without changing the extended
		// state as maximize does.
		setBounds(0, 0, dim.width, dim.height);
	}

	public void setCentered(boolean bCentered) {
		m_bCentered = bCentered;
	}

	public boolean isCentered() {
		return m_bCentered;
	}

	public static iiiframe getIiipanelParent(Container ip) {
		// Walks up from the given container, itself included, and returns the first iiiframe
		// found, or null when there is none or ip is null.
		Container c = ip;
		while (c != null) {
			if (c instanceof iiiframe) {
				return (iiiframe) c;
			}
			c = c.getParent();
		}
		return null;
	}

	public static iiiframe getIiipanelParent(iiipanel ip) {
		// The cast selects the Container overload; without it the call would resolve to this same
		// method.
		return getIiipanelParent((Container) ip);
	}

	/**
	 * Closes the frame.
	 */
	public static void closeIiipanelParent(iiiframe frame){
		// Hiding pops the window stack before dispose runs clear.
		frame.setVisible(false);
		frame.dispose();
		frame = null;
	}

	private static boolean isAllSpaces(String s) {
		// Only the space character counts, so tabs make a string non-blank, and the empty string
		// counts as all spaces; callers must pass non-null strings, which getFullTitle ensures
		// first.
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) != ' ') {
				return false;
			}
		}
		return true;
	}

	/**
	 * Queued by requestToFront so that toFront and repaint run on the event dispatch thread.
	 */
	private final class FrameToFrontRequester implements Runnable {
		private iiiframe frame;

		public FrameToFrontRequester(iiiframe frame) {
			this.frame = frame;
		}

		public void run() {
			frame.toFront();
			frame.repaint();
		}
	}

	/**
	 * Activation makes this frame current for AlwaysOnTopManager; after deiconifying, the frame is
	 * laid out again and focus goes through the overridden requestFocus to the work panel.
	 */
	private class iiiframe_WindowListener extends WindowAdapter {
		public void windowActivated(WindowEvent e) {
			AlwaysOnTopManager.setCurrent(iiiframe.this);
		}

		public void windowDeiconified(WindowEvent e) {
			System.out.println("*************window deiconified ");
			iiiframe.this.invalidate();
			iiiframe.this.validate();
			iiiframe.this.requestFocus();
		}
	}

	public void requestToFront() {
		SwingUtilities.invokeLater(new FrameToFrontRequester(this));
	}

	public SierraToolbarButton getBackToBrowseBtn() {
		return m_BackToBrowseBtn;
	}

	public void setBackToBrowseBtn(SierraToolbarButton backToBrowseBtn) {
		m_BackToBrowseBtn = backToBrowseBtn;
	}
}
