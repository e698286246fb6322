// Stand-in for the Nokia UI API's FullCanvas (not served by any registry): a Canvas that fills the
// whole screen, on MIDP 2.0's own full-screen mode.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
}
