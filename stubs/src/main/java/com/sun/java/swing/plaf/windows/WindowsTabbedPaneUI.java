/* Stand-in for the Windows look and feel (com.sun.java.swing.plaf.windows), which only a Windows JDK has: the tabbed pane UI on the cross-platform basic one. */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

public class WindowsTabbedPaneUI extends BasicTabbedPaneUI {
}
