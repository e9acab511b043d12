/*
 * Replaces the native Windows window procedure of a Swing window through JNA so that a
 * custom-drawn title bar acts like a native caption for dragging and snapping. The constructor
 * installs this object's callback and keeps the previous procedure, which gets each message the
 * callback does not handle and is put back on destroy. WM_NCCALCSIZE is answered with 0, and
 * WM_NCHITTEST reports the caption for points inside the title strip measured by
 * getFrameDecorationSizes. Those measurements stay zero until getFrameDecorationSizes is called.
 */
package com.taltalix;

import com.jtattoo.plaf.BaseTitlePane;
import com.jtattoo.plaf.mint.MintRootPaneUI;
import com.sun.jna.Native;
import com.sun.jna.platform.win32.BaseTSD;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinUser;
import com.sun.jna.win32.StdCallLibrary;
import com.sun.jna.win32.W32APIOptions;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JMenuBar;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.plaf.RootPaneUI;

public class WindowsSnapDecorator implements WinUser.WindowProc {


    interface User32Ex extends User32 {

        BaseTSD.LONG_PTR SetWindowLong(WinDef.HWND hWnd, int nIndex, StdCallLibrary.StdCallCallback wndProc);

        BaseTSD.LONG_PTR SetWindowLong(WinDef.HWND hWnd, int nIndex, BaseTSD.LONG_PTR newLong);

        BaseTSD.LONG_PTR SetWindowLongPtr(WinDef.HWND hWnd, int nIndex, StdCallLibrary.StdCallCallback wndProc);

        BaseTSD.LONG_PTR SetWindowLongPtr(WinDef.HWND hWnd, int nIndex, BaseTSD.LONG_PTR newLong);

        WinDef.LRESULT CallWindowProc(BaseTSD.LONG_PTR prevWndProc, WinDef.HWND hWnd, int msg, WinDef.WPARAM wParam, WinDef.LPARAM lParam);

    }


    private int GWLP_WNDPROC = -4;
    private static final int WM_NCCALCSIZE = 0x0083;
    private static final int WM_NCHITTEST = 0x0084;
    private static final int HTCAPTION = 2;
    private static final int HTNOWHERE = 0;
    private static int jtattooDefaultSpacerSize = 5;


    private final Component winFrame;
    private User32Ex instanceEx = null;
    /**
     * Window procedure installed before this one; messages not handled here are forwarded to it.
     */
    private BaseTSD.LONG_PTR defWndProc;

    private int borderThickness = 0;
    private int titleBarHeight = 0;
    private int titleControlsWidth = 0;
    private int titleIconWidth = 0;


    public WindowsSnapDecorator(Component component) {
        winFrame = component;

        instanceEx = Native.load("user32", User32Ex.class,
                W32APIOptions.DEFAULT_OPTIONS);

        WinDef.HWND hwnd = new WinDef.HWND(Native.getComponentPointer(component));

        // is64Bit picks SetWindowLongPtr or SetWindowLong from the JVM's data model.
        if (is64Bit()) {
            defWndProc = instanceEx.SetWindowLongPtr(hwnd, GWLP_WNDPROC, this);
        } else {
            // 32bit - we should use this call
            defWndProc = instanceEx.SetWindowLong(hwnd, GWLP_WNDPROC, this);
        }

        // 39 = SWP_NOSIZE | SWP_NOMOVE | SWP_NOZORDER | SWP_FRAMECHANGED
        instanceEx.SetWindowPos(hwnd, hwnd, 0, 0, 0, 0, 39);
    }


    private static boolean is64Bit() {
        boolean is64bit;
        // Falls back to the IBM JVM property when sun.arch.data.model is absent; if neither is
        // set, or the value is anything but "64", the 32-bit path is taken.
        String model = System.getProperty("sun.arch.data.model", System.getProperty("com.ibm.vm.bitmode"));
        if ("64".equals(model)) {
            is64bit = true;
        } else {
            is64bit = false;
        }
        return is64bit;
    }


    @Override
    public WinDef.LRESULT callback(WinDef.HWND hwnd, int uMsg, WinDef.WPARAM wparam, WinDef.LPARAM lparam) {
        switch (uMsg) {
            case User32.WM_DESTROY:
                // The previous procedure is restored before the message is forwarded to it, so the
                // window ends with its original handler; the result of that call is discarded and
                // 0 is returned.
                if (is64Bit()) {
                    instanceEx.SetWindowLongPtr(hwnd, GWLP_WNDPROC, defWndProc);
                } else {
                    instanceEx.SetWindowLong(hwnd, GWLP_WNDPROC, defWndProc);
                }
                instanceEx.CallWindowProc(defWndProc, hwnd, uMsg, wparam, lparam);
                break;
            case WM_NCCALCSIZE:
                // Returning 0 without calling the previous procedure makes the whole window
                // rectangle client area, so no native border or title bar is drawn.
                return new WinDef.LRESULT(0);
            case WM_NCHITTEST:
                // Detect hits only in the caption area
                if (isDragStartArea(hwnd)) {
                    // HTCAPTION makes Windows treat the point as a native title bar, so Windows
                    // handles dragging and snapping itself.
                    return new WinDef.LRESULT(HTCAPTION);
                }
                return instanceEx.CallWindowProc(defWndProc, hwnd, uMsg, wparam, lparam);
            default:
                return instanceEx.CallWindowProc(defWndProc, hwnd, uMsg, wparam, lparam);
        }
        return new WinDef.LRESULT(HTNOWHERE);
    }



    /**
     * Compares the cursor, in screen coordinates, with the window rectangle. Example: left 100,
     * right 900, top 50, border 5, bar 30, icon 25, controls 90 accepts y from 55 to 85 inclusive
     * and x from 126 to 809.
     */
    private boolean isDragStartArea(WinDef.HWND hWnd) {
        WinDef.POINT ptMouse = new WinDef.POINT();
        User32.INSTANCE.GetCursorPos(ptMouse);  // get the mouse pointer's vals
        WinDef.RECT rcWindow = new WinDef.RECT();
        User32.INSTANCE.GetWindowRect(hWnd, rcWindow); // get the window rect
        
        return (
            //we're within the correct heigth range within the window...
            (ptMouse.y >= rcWindow.top + borderThickness &&
              ptMouse.y <= rcWindow.top + borderThickness + titleBarHeight) &&
            // mouse is within left or right restricted boundaries on the caption area:
            ptMouse.x < rcWindow.right - titleControlsWidth &&
                ptMouse.x > rcWindow.left + titleIconWidth
        );
    }


    void getFrameDecorationSizes() {
        // Runs only while titleBarHeight is 0; once a Mint title pane reports a height, later
        // calls do nothing, while with any other root pane UI it measures again on each call.
        if(titleBarHeight == 0) {
            JRootPane rootPane = SwingUtilities.getRootPane(winFrame);
            if (rootPane != null) {
                Border currBdr = rootPane.getBorder();
                if (currBdr != null) {
                    borderThickness = currBdr.getBorderInsets(winFrame).top;
                }
                RootPaneUI rpUI = rootPane.getUI();
                // Reset so a repeated measurement sums the button widths afresh instead of adding
                // to an old total.
                titleControlsWidth = 0;
                if (rpUI instanceof MintRootPaneUI) {
                    BaseTitlePane titlePane = ((MintRootPaneUI) rpUI).getTitlePane();
                    titleBarHeight = titlePane.getPreferredSize().height;

                    // traverse title pane components to grab their widths
                    Component[] titlePaneComponents = titlePane.getComponents();
                    // The last JMenuBar found sets the icon width and each JButton adds to the
                    // controls width, both using their current widths.
                    for (Component currComponent : titlePaneComponents) {
                        if (currComponent instanceof JMenuBar) {
                            titleIconWidth = currComponent.getWidth() + jtattooDefaultSpacerSize; // add extra for separator
                        }
                        if (currComponent instanceof JButton) {
                            titleControlsWidth += currComponent.getWidth() + jtattooDefaultSpacerSize; // add extra for separator
                        }
                    }
                }
            }
        }
    }

}
