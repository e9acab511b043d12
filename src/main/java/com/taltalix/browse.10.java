package com.taltalix;
import com.taltalix.browse2.BrowseMode;
import com.taltalix.core.PopComboBox;
import com.taltalix.core.PopModel;
import com.taltalix.core.PopModelField;
import com.taltalix.event.iiieventlistener;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.resources.IconProxy;
import com.taltalix.resources.ResourceManager;
import com.taltalix.security.authfunc;
import com.taltalix.sierraweb.ui.SWCustomRenderedPopComboBox;
import com.taltalix.sierraweb.ui.SierraPopComboBox;
import com.taltalix.text.FieldUtils;
import com.taltalix.util.iiitok;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.ListIterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;

import org.apache.log4j.Logger;

public class browse extends iiipanel
         implements ActionListener, DocumentListener, KeyListener,
                            ListSelectionListener, WindowListener, scriptable,
                            ItemListener, FocusListener, recordlistener,
                            milprintable, iiieventlistener, TableModelListener {

    
    private static Logger logger = Logger.getLogger(browse.class);

    public static milstring m_String = milstring.getInstance();

    private BrowseMode m_CurrentMode = BrowseMode.LOCAL;

    private JLabel m_indexLbl;
	public SierraPopComboBox m_IndexList;
	private JButton m_Search;
	private JButton m_Clear;
	private JButton m_AddBtn;
	private JComboBox m_ModeBox;
	private JButton m_moreBtn;
	public SierraSearchTextField m_Text;

	public static final String STR_LOCAL = m_String.getString("Local");
	public static final String STR_REMOTE = m_String.getString("Remote");
	public static final String STR_INNVIEW = m_String.getString("INN-View");

    private boolean m_bSiciSrch = false;
	private JButton m_Z39 = null;
	private JButton m_ToggleModeBtn = null;

	private boolean m_ShowAdditionalButton = true;
	private JButton m_InnAuthToggleBtn = null;

	private boolean m_bInteractiveSearch = true;

    public boolean m_isILSPanel;
    
    public SierraToolbarButton m_BackToBrowseBtn;

    public class BrowseSearchPanel extends iiipanel {

		public SierraSearchPanel searchPanel;
        public JComboBox modeBox;

        public Image backgroundImage = null;
		Rectangle imageBounds;
		int imageWidth, imageHeight;
		public void paintComponent(Graphics g) {
			// In the web skin the default fill is skipped and only the tiled image is painted.
			if (!AppContext.isWebSkin()) {
				super.paintComponent(g);
			}
			// Nothing is drawn until both setBackgroundImage and setBackgroundBounds have supplied
			// values. Only one horizontal band is drawn, starting at the bounds' y with no
			// vertical wrap.
			if (backgroundImage==null || imageBounds==null) {
				return;
			}
			Graphics2D g2d = (Graphics2D)g;
			int width = (int)imageBounds.getWidth();
			int height = (int)imageBounds.getHeight();
			int dx1,dx2,dy1,dy2,x1,y1;
			int x = (int)imageBounds.getX();
			// bring the source x offset into the image width
			for (; x>imageWidth; x-=imageWidth) {}
			int y = (int)imageBounds.getY();
			x1 = x;
			y1 = y;

			dx1 = 0;
			int minWidth = Math.min(imageWidth-x,width);
			dx2 = minWidth;
			dy1 = 0;
			int minHeight = Math.min(imageHeight-y, height);
			dy2 = minHeight;
			// tile the image horizontally across the panel
			while (dx1<width) {
				g2d.drawImage(backgroundImage,dx1,dy1,dx2,dy2,x1,y1,x1+minWidth,y1+minHeight,this);
				dx1+=minWidth;
				dx2 = dx1+Math.min(imageWidth, width-dx1);
				x1=0;
				minWidth=Math.min(imageWidth, width-dx1);
			}
        }

        public void setBackgroundImage(Image image, int width, int height) {
			backgroundImage = image;
			imageWidth = width;
			imageHeight = height;
        }

		public void setBackgroundBounds(Rectangle searchPanelBounds) {
                        imageBounds = searchPanelBounds;
		}

		public BrowseSearchPanel(browse b,Font bigFont) {
			this.setBackground(SierraColor.TOP_PANE_BACKGROUND_COLOR);
			this.setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));

			if (AppContext.isWebSkin()) {
				m_IndexList = new SWCustomRenderedPopComboBox() {
					public Dimension getMaximumSize() {
						return this.getPreferredSize();
					}
				};
			} else {
				m_IndexList = new PopComboBox() {
					public Dimension getMaximumSize() {
						return this.getPreferredSize();
					}
				};
			}
			m_IndexList.asComponent().setEditable(false);
			m_IndexList.setDisplayMode(PopModelField.CODE_DESC);
			m_IndexList.asComponent().addActionListener(b);
			m_IndexList.asComponent().addItemListener(b);
			m_IndexList.asComponent().setFont(bigFont);
			if (AppContext.isWebSkin()) {
				m_IndexList.asComponent().setKeySelectionManager(new JComboBox.KeySelectionManager() {
					// Matches on the lowercased first character of each entry's code, so every
					// code must be non-empty. The first match wins, and -1 leaves the selection
					// unchanged.
					public int selectionForKey(char aKey, ComboBoxModel aModel) {
						aKey = AppContext.translateBrowserKey(aKey);
						aKey = Character.toLowerCase(aKey);
						int numItems = m_IndexList.asComponent().getItemCount();
						for (int i=0;i<numItems;i++) {
							PopModel.Entry item = (PopModel.Entry)m_IndexList.asComponent().getItemAt(i);
							char c = item.getCode().charAt(0);
							if (Character.toLowerCase(c)==aKey) {
								return i;
							}
						}
						return -1;
					}
				});
			}
			// Alt+Home, acted on at key release, works from anywhere in the focused window. It
			// focuses the index list and opens its popup.
			m_IndexList.asComponent().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME,KeyEvent.ALT_MASK, true), "focusOnIndexList");
			m_IndexList.asComponent().getActionMap().put("focusOnIndexList", new FocusIndexListAction());

			IconProxy proxy = IconProxy.getProxy("sierra_search.png");
			m_indexLbl = new JLabel();
			m_indexLbl.setIcon(ResourceManager.getInstance().getIcon(proxy));
			m_indexLbl.setBorder(BorderFactory.createEmptyBorder(3,3,3,3));

			searchPanel = new SierraSearchPanel();

			searchPanel.m_Search = computil.getJButton("&Search",null,null,0.0,true,true,false);
			m_Search = searchPanel.m_Search;
			m_Search.addActionListener(b);
			m_Search.setFont(bigFont);

			searchPanel.m_Target = new SierraSearchTextField (15);
			m_Text = searchPanel.m_Target;
			m_Text.addFocusListener(b);
			computil.associateButton( m_Search, m_Text);
			m_Text.getDocument().addDocumentListener(b);

			searchPanel.m_Additional = computil.getJButton("&Additional",new SierraAdvancedButtonIcon(),null,0.0,true,false,false);
			m_AddBtn = searchPanel.m_Additional;
			m_AddBtn.addActionListener(b);
			// Clear and the more button start hidden. Additional follows m_ShowAdditionalButton.
			m_AddBtn.setVisible(m_ShowAdditionalButton);

			m_Clear = computil.getJButton("&Clear",0.0,true);
			m_Clear.addActionListener(b);
			m_Clear.setVisible(false);
			m_Clear.setFont(bigFont);

			m_moreBtn = new SierraButton(false, true);
			m_moreBtn.addActionListener(b);
			m_moreBtn.setVisible(false);
			m_moreBtn.setIcon(new DownArrowIcon());

			// Z39 Search Button
			m_Z39 = computil.getJButton("Sele&ct Remote Databases",new SierraAdvancedButtonIcon(),null,0.0,true,false,false);
			m_Z39.addActionListener(b);
			m_Z39.setFont(bigFont);

			// Mode toggle button
			m_ToggleModeBtn = computil.getJButton("",null,true);
			m_ToggleModeBtn.addActionListener(b);
			m_ToggleModeBtn.setFont(bigFont);

			// INN-View toggle button
			if (isINNViewAvailable()) {
				// This button is created only when INN-View is available and is otherwise left
				// null.
				m_InnAuthToggleBtn = computil.getJButton("",null,true);
				m_InnAuthToggleBtn.addActionListener(b);
				m_InnAuthToggleBtn.setFont(bigFont);
			}

			Vector<String> modes = getModes();
            
            m_ModeBox = new SierraJComboBox(modes) {
            	private boolean bDisplayWidened = false;
            	public int getHeight() {
					int height = super.getHeight();
					// Height never drops below SierraGUIUtils.COMBO_BOX_MIN_HEIGHT, whatever the
					// layout assigns.
					height = Math.max(height,SierraGUIUtils.COMBO_BOX_MIN_HEIGHT);
					return height;
				}
            	// Capping maximum size at preferred size keeps BoxLayout from stretching this
            	// component.
            	public Dimension getMaximumSize() {
            		return this.getPreferredSize();
            	}
            	// Only the first call adds the 10 pixels. For a preferred width of 80, the first
            	// call returns 90 and later calls return 80.
            	public Dimension getPreferredSize() {
					if (!bDisplayWidened) {
						bDisplayWidened = true;
						return widenDimension(super.getPreferredSize());
					} else {
						return super.getPreferredSize();
					}
				}
				private Dimension widenDimension(Dimension d) {
					return new Dimension(d.width+10, d.height);
				}
            };
            
            Icon stdIcon = new ImageIcon(SierraImage.getInstance().getImage(1,"back.png"));
            Icon roIcon = new ImageIcon(SierraImage.getInstance().getImage(2,"back.png"));
            m_BackToBrowseBtn = new SierraToolbarButton(m_String.getString("Back to Browse"),stdIcon,roIcon);
            m_BackToBrowseBtn.setBackground(new Color(0, 0, 0));
            m_BackToBrowseBtn.setRequestFocusEnabled(false);
            m_BackToBrowseBtn.setEnabled(false);
            
            m_ModeBox.addActionListener(b);
            m_ModeBox.setFont(bigFont);
            
		}

		/**
		 * Local is always present and first. Remote needs Z39 authorization and INN-View needs
		 * INN-View availability.
		 */
		private Vector<String> getModes() {
			Vector<String> modes = new Vector<String>();
			modes.add(STR_LOCAL);
			if (hasZ39Authorization()) {
				modes.add(STR_REMOTE);
			}
			if (isINNViewAvailable()) {
				modes.add(STR_INNVIEW);
			}
			return modes;
		}

		public void reloadModeBox() {
			Vector<String> modes = getModes();
			// A new model replaces the old one, so the list follows current authorization.
			m_ModeBox.setModel(new DefaultComboBoxModel<String>(modes));
		}

		public void addKeyListenerToComponents(KeyListener kl) {		
			this.addKeyListener(kl);
			m_ModeBox.addKeyListener(kl);			
			searchPanel.addKeyListener(kl);
			m_Search.addKeyListener(kl);
		}

		public void removeKeyListenerFromComponents(KeyListener kl) {
			this.removeKeyListener(kl);
			m_ModeBox.removeKeyListener(kl);
			searchPanel.removeKeyListener(kl);
			m_Search.removeKeyListener(kl);
		}

		private void setMaxSize(JComponent jc) {
			Dimension max = jc.getMaximumSize();
			Dimension pref = jc.getPreferredSize();
			max.height = pref.height;
			jc.setMaximumSize(max);
		}

		public void pack() {
			// Everything is removed first, so pack can be called again without adding components
			// twice.
			removeAll();
			computil.getDefaultComponentOrientation().isLeftToRight();
			ArrayList<Component> components = new ArrayList<Component>();
			// The back button leads the row only for the ILS panel.
			if (m_isILSPanel) components.add(m_BackToBrowseBtn);
			searchPanel.pack();
			components.add(m_IndexList.asComponent());
			components.add(Box.createHorizontalStrut(3));
			components.add(searchPanel);
			components.add(Box.createHorizontalStrut(3));
			components.add(m_ModeBox);
			ListIterator<Component> iter = components.listIterator(0);
			while (iter.hasNext()) {
				this.add(iter.next());
			}
            m_ModeBox.setAlignmentY(Component.CENTER_ALIGNMENT);
			if (AppContext.isWebSkin()) {
				m_IndexList.asComponent().setPreferredSize(new Dimension(117,25));
				m_ModeBox.setPreferredSize(new Dimension(85,27));
			} else {
				// Outside the web skin the mode box takes the index list's preferred height, so
				// both line up.
				Dimension d = m_IndexList.asComponent().getPreferredSize();
				Dimension d2 = m_ModeBox.getPreferredSize();
				d2.height = d.height;
				m_ModeBox.setPreferredSize(d2);
			}
			// These run after the preferred sizes are set, so maximum height equals the new
			// preferred height while maximum width is kept.
			setMaxSize(m_IndexList.asComponent());
			setMaxSize(searchPanel);
			setMaxSize(m_ModeBox);
		}

		public class FocusIndexListAction extends AbstractAction {
			public void actionPerformed(ActionEvent e) {
				if (m_IndexList!=null) {
					m_IndexList.asComponent().requestFocus();
					m_IndexList.asComponent().showPopup();
				}
			}
		}
	}

	public class milrout {

		private Hashtable m_hName = new Hashtable();
		private Hashtable m_hRecordID = new Hashtable();
		private Vector m_vInitials = new Vector();

		milrout() {
		}

		/**
		 * Both counts include the not-found entry when search added one.
		 */
		public int getNumGroups () {
			return m_vInitials.size();
		}

		public int getNumEntries () {
			return m_vInitials.size();
		}

		public RecordID getRecordID(int i) {
			return getRecordID(getInitials(i));
		}

		public RecordID getRecordID(String sInitials) {
			// The not-found entry maps to an empty String rather than a RecordID, so it reads as
			// null here and as "" from getRecordIDName.
			Object o = m_hRecordID.get(sInitials);
			if (o instanceof String) { // the special "initials" NOHITSFOUND
				return null;
			}
			return (RecordID)o;
		}

		public String  getRecordIDName(int i) {
			return getRecordIDName(getInitials(i));
		}

		public String  getRecordIDName(String sInitials) {
			RecordID recId = getRecordID(sInitials);
			if (recId == null) {
				return "";
			}
			return recId.getName();
		}

		public String  getName(int i) {
			return getName(getInitials(i));
		}

		public String  getName(String sInitials) {
			return (String)m_hName.get(sInitials);
		}

		public String  getInitials(int i) {
			return (String)m_vInitials.elementAt(i);
		}

		public String  getDisplayInitials(int i) {
			String sInit = getInitials(i);
			if(sInit.equals("NOHITSFOUND"))
			{
				return "";
			}
			else
				return sInit;
		}

		public int  getInitialsIndex(String sInit) {
			int nEntry = m_vInitials.indexOf(sInit);
			return nEntry;
		}

		public int getYourEntry() {
			return getInitialsIndex("NOHITSFOUND");
		}

		public void search(String sOriSearch) {
			String sInitials_hit = "";
			// The first character of sOriSearch is dropped before matching and is never compared,
			// so the input must hold at least one character. m_hName keeps the full original
			// string for the not-found entry.
			String sSearch = sOriSearch.substring(1);
			Hashtable ht = milstdprotocol.getRoutInitials();
			m_vInitials.removeAllElements();
			m_hName.clear();
			m_hRecordID.clear();
			boolean bOneHit = false;
			boolean bYourEntry = false;
			Vector temp = (Vector)ht.get("initials");
			// Each element is "initials|name|address". Only the initials are trimmed, and the
			// address must parse as an int or parseInt throws. The list is walked in order and
			// assumed sorted, because the not-found entry goes before the first initials that sort
			// after the search term.
			for (int i = 0; i < temp.size(); i++) {
				String sInit = "";
				String sName = "";
				String sAddr = "";
				String names = (String)temp.elementAt(i);
				iiitok tok = new iiitok(names, "|");
				sInit = tok.nextToken().trim();
				sName = tok.nextToken();
				sAddr = tok.nextToken();
				// exact match: keep only this entry
				if (sSearch.equals(sInit)) {
					m_vInitials.removeAllElements();
					m_hName.clear();
					m_hRecordID.clear();
					bOneHit = true;
					sInitials_hit = sInit;
				}

				// create the "not found" entry
				if (!bYourEntry && (sSearch.compareTo(sInit) < 0)) {
					// insert it where the search term sorts in the list
					m_vInitials.addElement("NOHITSFOUND");
					m_hName.put("NOHITSFOUND", sOriSearch);
					m_hRecordID.put("NOHITSFOUND", "");
					bYourEntry = true;
				}
				m_vInitials.addElement(sInit);
				m_hName.put(sInit, sName);
				m_hRecordID.put(sInit, new RecordID(RecordType.ROUTING, Integer.parseInt(sAddr)));

                                if (bOneHit)
                                {
                                    break;
                                }
			}

			if (!bYourEntry && !bOneHit) {
				// "not found" is at the end of the list
				m_vInitials.addElement("NOHITSFOUND");
				m_hName.put("NOHITSFOUND", sOriSearch);
				m_hRecordID.put("NOHITSFOUND", "");
			} else if (bOneHit) {
				//view the record
				fireRecordEvent(new recordevent(browse.this, 0, (RecordID)m_hRecordID.get(sInitials_hit)));
			}
		}
	}

    class RecentEntry
    {
        // All entries have a term, or unique identifier
        private String im_sTerm = "";

        // All entries have a desc to be displayed
        private String im_sDesc = "";

        // Search text; only some entries have it
        // For instance, a limit-only search would not have search_text or tag
        private String im_sText = "";

        // Search tag; only some entries have it
        // For instance, a limit-only search would not have search_text or tag
        private String im_sTag = "";

        public RecentEntry(String sTerm, String sDesc)
        {
            super();

            im_sTerm = sTerm;
            im_sDesc = sDesc;
        }

        public RecentEntry(String sTerm, String sDesc, String sText, String sTag)
        {
            super();

            im_sTerm = sTerm;
            im_sDesc = sDesc;
            im_sText = sText;
            im_sTag = sTag;
        }

        public String getTerm() { return im_sTerm; }
        public String getDesc() { return im_sDesc; }
        public String getText() { return im_sText; }
        public String getTag() { return im_sTag; }
    }

    class RecentItemAction extends iiiaction
    {
        private String im_sItemName = "";
        private String im_sLimitDesc = "";
        private String im_sSearchText = "";
        private String im_sSearchTag = "";

        RecentItemAction(int index, String mode)
        {
            // The action ID joins mode and index. For example, mode "L" and index 3 give
            // "RecentItem_L3".
            super("RecentItem_" + mode + index, "");
        }

        // Points this action at another recent entry
        public void setActionTerm(RecentEntry recentEntry)
        {
            im_sItemName = recentEntry.getTerm();
            im_sLimitDesc = recentEntry.getDesc();
            im_sSearchText = recentEntry.getText();
            im_sSearchTag = recentEntry.getTag();

            putValue(Action.NAME, im_sLimitDesc);
        }

        public String getTag()
        {
            // Return the first char of the term, which is the tag
            return im_sItemName.substring(0,1);
        }


        public void actionPerformed(ActionEvent e)
        {
            m_bSiciSrch = false;
            // Both flags are cleared while the text and index are set by code, not by the user.
            // The interactive flag is restored after doBrowse.
            m_bInteractiveSearch = false;

            m_Text.setText(im_sSearchText);
            m_IndexList.asComponent().setSelectedItem(im_sSearchTag);
            // If the saved tag is not in the list, the first index is selected instead.
            if (m_IndexList.asComponent().getSelectedIndex()<0) {
            	m_IndexList.asComponent().setSelectedIndex(0);
            }

            browse br = browse.getBrowse();
			if (br == null) {
				return; //we don't want a NullPointerException breaking the program
			}
			br.doBrowse(im_sItemName, im_sSearchText, im_sSearchTag);
            m_bInteractiveSearch = true;
        }
    }

    private NewRecord m_NewRecord;

    private class NewRecordAction extends authorizedaction implements recordlistener
    {
        private RecordType im_Rectype;

        private NewRecordAction(RecordType rectype, String sID, String sLabel)
        {
            super(
                    sID, //ID
                    sLabel, //label
                    "New", //modify code
                    "New " + rectype.getRawTitleDisplay() + " Record", //tool tip
                    sID.equals("NewMemberRecord")?"new.png":"add_record.png" // For new member use 'new.png' and other use 'add_record.png'
                  ); 
            
            im_Rectype = rectype;
        }

        protected Set getAuthorizedFunctions()
        {
            return authfunc.buildNewRecordAuthorizationsList(im_Rectype);
        }

        public void doAction(java.awt.event.ActionEvent e)
        {
            // Only one new-record window may be open at a time. While one is open, further
            // requests are ignored.
            if (m_NewRecord!=null) return;
            if (m_CurrentMode == BrowseMode.REMOTE || m_CurrentMode == BrowseMode.INNVIEW || m_CurrentMode == BrowseMode.INNAUTH) {
            	// When the mode box is visible, selecting Local through it lets its action
            	// listener make the switch. Otherwise the mode is set directly.
            	if (m_ModeBox.isVisible()) {
                    m_ModeBox.setSelectedItem(STR_LOCAL);
            	} else {
            		setMode(BrowseMode.LOCAL);
            	}
            }

            // BIB and PROGRAM go out as event 7 with record number 0 and a clone of the current
            // user. Every other type opens a NewRecord.
            if (im_Rectype == RecordType.BIB  || im_Rectype == RecordType.PROGRAM) {
                // Invoke the legacy new record
                RecordID recID = new RecordID(im_Rectype, 0);
                fireRecordEvent(new recordevent(browse.this, 7, recID, user.getCurrentUser().clone()));
            } else {

                // Invoke the new style new record

                // Create the NewRecordModel.
                ILSModel   ilsModel = new ILSModel();
                NewRecordModel model = new NewRecordModel(im_Rectype, ilsModel);

                // Create the New Record Frame.
                m_NewRecord = NewRecord.create( model, browse.this);

                if (m_NewRecord != null) {

                    // The listener is attached only around createRecord. The field is cleared
                    // afterward so the next request can run.
                    m_NewRecord.setAllowEdit(true);
                    // listen to the new record while it is open
                    m_NewRecord.addRecordListener(this);

                    m_NewRecord.createRecord("Add New Record");

                    m_NewRecord.removeRecordListener(this);
                    m_NewRecord = null;
                }
            }

            Dialog d = getTopLevelDialog();
            if (d!=null) {
                d.invalidate();
                d.repaint();
            }
        }

        // Events from the NewRecord being created
        public void recordAction(recordevent e)
        {
            logger.debug("browse new record:" + e );

            // Event IDs other than 4, 13 and 7 are ignored.
            switch (e.getID()) {

                case 4:
                    // Event 4 from the new record is passed on as event 12 from this browse.
                    fireRecordEvent(new recordevent(browse.this, 12));
                    break;

                case 13:   // user requests to see an associated record
                    String sRecID = e.getRecordID().toString();
                    // Only records that pass checkRecnum are sent on.
                    if (checkRecnum(sRecID, 0)) {  //Check for write locked record.
                        sendRecnum(sRecID, 0);
                    }
                    break;

                case 7:
					WorkRec rec = e.getRecord();
					if (rec.getRecordType() == RecordType.ROUTING) {
						String sInitials = FieldUtils.getContent(rec, 'i');
						// Missing initials count as length 0, so they fail the 2-to-3 check. After
						// the error message the event is not forwarded.
						int len = (sInitials != null ? sInitials.length() : 0);
						// Initials must be 2 to 3 characters long
						if (len < 2 || len > 3) {
							milstring ms = milstring.getInstance();
							milmsgbox dlg = new milmsgbox("Error Creating Record");
							dlg.addMessage(ms.getString("Invalid initials.  Initials must have length of 2 to 3 characters."));
							dlg.addMessage(ms.getString("Please try again."));
							dlg.showDialog(getTopLevelFrame());
							return;
						}
					}

                    // Forward the event as coming from this browse
                    fireRecordEvent(recordevent.redirect(e, browse.this));
                    break;
            }
        }
    }
}
