package com.taltalix.applet;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.Label;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Base for these applets. Forms nest awtapplets as child components, and Enter moves focus through
 * them, climbing to the parent container at the end.
 */
public abstract class awtapplet extends Applet implements KeyListener, FocusListener {
	/**
	 * Static, so it is shared by every applet instance. Each init resets its text fields and makes
	 * that applet m_InputApp.
	 */
	public static awtgod m_God = new awtgod();
    String baseURL,    // base URL for documents on this host
		help, ipPort;
	boolean grab_focus;
	boolean m_bGodExists = false;
	String m_sProgramName;
    boolean m_bIsForm = false;
    String m_sFormData;
    
    Component m_CurrentFocus = null;
    Component m_LostFocus = null;
    public String sUrl = "";

	// subclasses must handle lost focus
	protected abstract boolean handleLostFocus(Event e, Object what);

	// subclasses can override this.
	// return false if key is not to be handled.
	public boolean checkKeyUp(String s) {
		return true; // by default, don't check keyups
	}

	protected void handleException(Exception e) {
		getAppletContext().showStatus(e.getMessage());
	}

    public void init() {
        addFocusListener(this);
        addKeyListener(this);

		m_God.m_bMessagesSent = false;
	    m_God.m_InputApp = this;
		if(! (this instanceof kanyinv)) {
	    }
		m_God.m_sTypedText = "GodInit";
		m_God.m_sShownText = "";
		m_God.m_sKURetVal = "";
		m_God.m_sGodOnVal = "";

	    // Parameters are read only outside form mode. Otherwise baseURL, ipPort and m_sProgramName
	    // stay null.
	    if(!m_bIsForm) {
		    try {
			    baseURL = getParameter("baseURL");
				help = getParameter("help");
				ipPort = getParameter("ipPort");
				m_sProgramName = getParameter("gargv0");
		    } catch (Exception e) {
			    handleException(e);
		    }
	    }
		m_God.m_sTypedText = "GodInit1";
	    setBackground(Color.lightGray);
		m_God.m_sTypedText = "EndInit";
		m_God.m_sTypedText = "";
		m_God.m_sShownText = "";
		m_God.m_sKURetVal = "";
		m_God.m_sGodOnVal = "";
		m_God.m_sDbgEventCount = "";

    }

    public void focusGained(FocusEvent e) {
        if (m_bIsForm) {
            // In form mode the parent must be an awtapplet, or the cast throws.
            awtapplet app = (awtapplet)this.getParent();
            app.m_CurrentFocus = this;
        }
    }

    public void focusLost(FocusEvent e) {
        m_LostFocus = m_CurrentFocus;

        if (m_bIsForm) {
            awtapplet app = (awtapplet)this.getParent();
            app.m_LostFocus = this;
            app.requestFocus();
        } else {
            if(grab_focus) {
                return;
            }
        }
    }

    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            processEscape();
            e.consume();
        }
        if (m_bIsForm) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                awtapplet app = (awtapplet) this.getParent();

                app.m_CurrentFocus = this;

                // Shift+Enter moves focus back; plain Enter moves it forward.
                if (e.isShiftDown()) {
                    app.previousComponent();
                } else {
                    app.nextComponent();
                }

                e.consume();
            }
        }
	}

    public void keyTyped(KeyEvent e) {}

    public void keyReleased(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            e.consume();
        }

        if (m_bIsForm) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                e.consume();
            }
        }
    }

	/**
	 * Each character becomes two printable characters: a random offset r, then (ch - 32 + r) mod
	 * 94 + 32. With r = 1, "A" becomes "!B". The output is twice the input length.
	 */
	protected String encrypt(String s) {
		if (s == null) {
			 return "";
		}
		String t = "";
		for (int i=0; i < s.length(); i++) {
			Double d = new Double(94.0 * Math.random());
			int c = d.intValue();
			boolean bFail = false;
			t += String.valueOf((char)(c+' '));
			c += s.charAt(i) - ' ';
			c += 94;
			c %= 94;
			c += ' ';
			t += String.valueOf((char)(c));
		}
		// Retries with fresh random offsets until the output holds no '#'.
		if(t.indexOf('#') != -1)
			return encrypt(s);
		else
			return t;
	}

	/**
	 * Reverses encrypt two characters at a time: "!B" gives 'A'. The input must have even length,
	 * or charAt throws.
	 */
	protected String decrypt(String s) {
		if (s == null) {
			// null object passed
			return "";
		}
		String t = "";
		for (int i=0; i < s.length(); i++) {
			int n = s.charAt(i++) - ' ';
			int c = s.charAt(i) - ' ';
			c -= n;
			c += 94;
			c %= 94;
			c += ' ';
			t = t + String.valueOf((char)(c));
		}
		return t;
	}

	protected String html2text(String s) {
		if (s == null) {
			// null object passed
			return "";
		}
		String t = "";
		int i;
		for (i=0; i < s.length(); i++) {
			if (s.charAt(i) == '+') {
				t += " ";
			} else if (s.charAt(i) == '%') {
				int value;
				// A '%' must be followed by two hex digits, or substring or parseInt throws.
				value = Integer.parseInt(s.substring(i+1,i+3), 16);
				t += (char) value;
				i+=2;
			} else {
				t += s.charAt(i);
			}
		}
		return t;
	}

	protected String parseParameter(String s) {
		// A missing parameter comes back as "", so Integer.parseInt of it throws.
		return html2text(getParameter(s));
	}

	protected String text2html(String s) {
		if (s == null) {
			// null object passed
			return "";
		}
		String t = "";
		int i;
		// Only space, '%', '+', ESC, '#' and newline are escaped; every other character is copied
		// unchanged.
		for (i=0; i < s.length(); i++) {
			if (s.charAt(i) == ' ') {
				t += "%20";
			} else if (s.charAt(i) == '%') {
				t += "%25";
			} else if (s.charAt(i) == '+') {
				t += "%2B";
			} else if (s.charAt(i) == '\33') {
				t += "%1B";
			} else if (s.charAt(i) == '#') {
				t += "%23";
			} else if (s.charAt(i) == '\n') {
				t += "%0A";
			} else {
				t += s.charAt(i);
			}
		}
		return t;
	}

	public void puturl(String s) {
		puturl(s, true);
	}

	public void puturl(String s, boolean bShowUserin) {
		// Navigation and status happen only outside form mode.
		if (m_bIsForm) {
		    s = m_sFormData;
        } else {
            m_God.m_sShownText = s;
		try {
			URL url;
			if(bShowUserin) {
				URL tempurl = new URL(baseURL + text2html(s));
				String sFile = tempurl.getFile();
				sFile = "/MH_" + sFile;
				url = new URL(tempurl.getProtocol(), tempurl.getHost(), tempurl.getPort(), sFile);
			}
			else
			{
				url = new URL("http://" + ipPort + "/" + "MH_" + text2html(s));
			}

			// The applet is stopped before the new document is shown.
			stop();

			getAppletContext().showDocument(url, "MainFrame");
			getAppletContext().showStatus(s);
		} catch (MalformedURLException e) {
			handleException(e);
		}
        }
	}

    public void puturl(String s, String sFrameName, boolean bClose) {
        puturl(s, sFrameName, bClose, true);
    }

    public void puturl(String s, String sFrameName, boolean bClose, boolean bShowUserin) {
		// Records the last four characters of each s, separated by '|'. An s shorter than four
		// characters is recorded whole.
		sUrl += s.substring(Math.max(0, s.length() - 4), s.length()) + "|";
        if (m_bIsForm) {
		    s = m_sFormData;
        } else {
            m_God.m_sShownText = s;
		try {
			URL url;
			if(bShowUserin) {
				URL tempurl = new URL(baseURL + text2html(s));
				String sFile = tempurl.getFile();
				sFile = "/MH_" + sFile;
				url = new URL(tempurl.getProtocol(), tempurl.getHost(), tempurl.getPort(), sFile);
			}
			else
			{
				url = new URL("http://" + ipPort + "/" + "MH_" + text2html(s));
			}

			getAppletContext().showDocument(url, sFrameName);
			getAppletContext().showStatus(sUrl + " " + s);
		} catch (MalformedURLException e) {
			handleException(e);
		}
		// When bClose is set, the applet is stopped and destroyed only after the document has been
		// shown.
		if(bClose){
			stop();
			destroy();
		}
        }
	}

    private int nextComponent_index(Component curComponent) {
    /* returns the index of the next focusable component after curComponent,
     * or 0 if curComponent is not one of this container's components.
     * Loops forever if no component can take the focus.
     */
        int i;
        int nNumComponents = this.getComponentCount();

		// Components that are Labels or disabled are skipped, and the index wraps from the end
		// back to 0.
		for(i = 0; i < nNumComponents; i++)
	    	if(this.getComponent(i) == curComponent)
				break;
        if(i >= nNumComponents) {
			return 0;
		}

        // got index, now bump to next 
        i++;
        if(i >= nNumComponents) {
			i=0;
		}

		// find next component that isn't a label
		// - there better be one - assume will find since the cur
        // component was one
		while((this.getComponent(i) instanceof Label) 
			|| !this.getComponent(i).isEnabled()) {
			if (i >= nNumComponents) {
				break;
			}
			i++;
			if (i >= nNumComponents) {
				i = 0;
			}
		}
		return(i);
    }

    // For toplevel forms, the current component can be a sub-form.
    Component currentFocus(Component CurFocus) {
        // null is not an Applet, so it comes back unchanged. Callers then use the first component.
        if (!(CurFocus instanceof Applet )) {
            return CurFocus;
        }
        Applet App = (Applet)CurFocus;

        int i = 0;
        int nNumComponents = App.getComponentCount();
        for (i = 0; i < nNumComponents; i++) {
            if (App.getComponent(i) == CurFocus) {
                // got it
                break;
            }
        }
        if (i >= nNumComponents) {
            return App; // this components first child must be handled first
        }

        // got index, now bump to next
        i++;
        if (i >= nNumComponents) {
            i = 0;
        }

        // find next component that isn't a label
        // - there better be one - assume will find since the cur
        // component was one
        while ((App.getComponent(i) instanceof Label)
               || !App.getComponent(i).isEnabled()) {
            if (i >= nNumComponents) {
                break;
            }
            i++;
            if (i >= nNumComponents) {
                i = 0;
            }
        }
        if (App.getComponent(i) == CurFocus) {
            return CurFocus;
        }
        return App.getComponent(0); // this container is done with
         // visiting children
    }

    int nextComponent() {
    /* returns: 0 - if new component was given focus, or focus was passed
                    on to the parent container
                -1 - if end of components in this container was reached and
                     the parent is not an awtapplet
         */
        Component curComponent = currentFocus(this.m_CurrentFocus);
        // if were stopped on this container, or havn't started yet
        if (curComponent == null) {
            curComponent = this.getComponent(0);
        }

		int nextIndex = nextComponent_index(curComponent);
        // The same component coming back means there is nothing further here, so the move is
        // handed to the parent with this applet as its current focus. The parent's result is not
        // checked.
        if(curComponent == this.getComponent(nextIndex)) {
			// at end of our containers components
		    // since there was another component and this was end of
		    // container, there better be another container out there
			Container cont = this.getParent();
            if(!(cont instanceof awtapplet ))
				return -1;
            awtapplet App = (awtapplet )cont;
			App.m_CurrentFocus = this;
            App.nextComponent();
        } else {
			getComponent(nextIndex).requestFocus(); 
            m_CurrentFocus = getComponent(nextIndex);
		}
        return 0; /* ok */
    }

    private int previousComponent_index(Component curComponent) {
    /* returns the index of the previous focusable component before
     * curComponent, or 0 if curComponent is not one of this container's
     * components. Loops forever if no component can take the focus.
     */
        int i;
        int nNumComponents = this.getComponentCount();

		for(i = nNumComponents - 1; i >= 0; i--) {
        	if(this.getComponent(i) == curComponent) {
                break;
            }
        }
        if(i < 0) {
			return 0;
		}

        // got index, now decrement to previous 
        i--;
        // Wraps to the last component when the step goes below index 0.
        if(i < 0) {
			i = nNumComponents - 1;
		}

		// find previous component that isn't a label
		// - there better be one - assume will find since the cur
        // component was one
		while((this.getComponent(i) instanceof Label) 
			|| !this.getComponent(i).isEnabled()) {
			if (i < 0) {
				break;
			}
			i--;
			if (i < 0) {
				i = nNumComponents - 1;
			}
		}
		return(i);
    }

    int previousComponent() {
    /* returns: 0 - if new component was given focus, or focus was passed
                    on to the parent container
                -1 - if end of components in this container was reached and
                     the parent is not an awtapplet
         */
        Component curComponent = currentFocus(this.m_CurrentFocus);
        // if were stopped on this container, or havn't started yet
        if (curComponent == null) {
            curComponent = this.getComponent(0);
        }

		int nextIndex = previousComponent_index(curComponent);
        if(curComponent == this.getComponent(nextIndex)) {
			// at end of our containers components
		    // since there was another component and this was end of
		    // container, there better be another container out there
			Container cont = this.getParent();
            if(!(cont instanceof awtapplet ))
				return -1;
            awtapplet App = (awtapplet )cont;
			App.m_CurrentFocus = this;
            App.previousComponent();
        } else {
			getComponent(nextIndex).requestFocus(); 
            m_CurrentFocus = getComponent(nextIndex);
		}
        return 0; /* ok */
    }

	public boolean submitField(Component comp, String s, boolean bPrevous) {
		m_CurrentFocus = comp;
		// Submits only when no further component can take the focus. The return value says whether
		// it submitted.
		if (changeFocus(!bPrevous) < 0) {
			puturl(s);
			return true;
		}
		return false;
	}
    public boolean submitField(Component comp, String s) {
		m_CurrentFocus = comp;
    	if(nextComponent() < 0) {
			puturl(s);
			return true;
		}
		return false;
    }

    public boolean submitField(Component comp, String s,
                               String sFrameName, boolean bClose) {
        m_CurrentFocus = comp;
        if (nextComponent() < 0) {
            puturl(s, sFrameName, bClose);
            return true;
        }
        return false;
    }

	public String getIp(){
		// ipPort has the form "host:port". With "host:8080" this gives "host". Without a ':',
		// substring(0, -1) throws.
		int i = ipPort.indexOf(':');
		return ipPort.substring(0,i);
	}

	public String getPort(){
		int i = ipPort.indexOf(':');
		// Without a ':', indexOf gives -1, so the whole string is returned.
		return ipPort.substring(i + 1);
	}


	public static awtapplet getApplet(Component comp){
		// Walks up the parents. It returns null when there is no awtapplet ancestor, because the
		// loop only ends with comp null.
		for(;comp != null; comp = comp.getParent())
			if(comp instanceof awtapplet)
				return (awtapplet)comp;
		return (awtapplet)comp;
	}

	public static awtapplet getTopApplet(Component comp){
		Component comp2;

		if(comp == null) return null;
		if((comp2 = getApplet(comp)) == null)
			return null;
		// Keeps climbing until there is no awtapplet above, so the result is the outermost one.
		for(comp = comp2;(comp2 = getApplet(comp.getParent())) != null;)
			comp = comp2;
		return (awtapplet)comp;
	}

	public void repaint(){
		// Lays the applet out before it is repainted.
		validate();
		super.repaint();
	}

	public int changeFocus(boolean bNext) {
		if (bNext) {
			return nextComponent();
		} else {
			return previousComponent();
		}
	}

	void processEscape() {
		// text2html sends this ESC character as "%1B".
		puturl("\33");
	}
}
