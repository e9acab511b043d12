/*
 * Holds two int bounds, a length and two label strings.
 */
package com.taltalix.applet;

class range {
   int min, max;
   int len;
   String milab, mxlab;
}
