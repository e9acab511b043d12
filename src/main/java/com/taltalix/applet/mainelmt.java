/*
 * Holds one toolbar button: its bounds, its normal image (file1) and hover image (file2), its link
 * and frame, and the next list element.
 */
package com.taltalix.applet;

import java.awt.Image;
import java.net.URL;

//
// holds Image buttons.
//

class mainelmt {
    public String name;
    public Image file1;
    public Image file2;
    public int x;
    public int y;
    public int w;
    public int h;
    public mainelmt next;
    public URL urltarget;
    public String target;
    public int region;
    public boolean switched;
    public boolean disabled;

    public mainelmt() {
    }
}
