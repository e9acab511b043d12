/* Stand-in for the Windows look and feel (com.sun.java.swing.plaf.windows), which only a Windows JDK has: the cross-platform Metal look and feel under the Windows name. */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class WindowsLookAndFeel extends MetalLookAndFeel {
    public String getName() {
        return "Windows";
    }

    public String getID() {
        return "Windows";
    }

    public String getDescription() {
        return "The Windows look and feel stand-in (cross-platform Metal)";
    }
}
