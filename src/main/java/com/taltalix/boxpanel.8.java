package com.taltalix;

import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.record.BibRecord;
import com.taltalix.record.CheckinRecord;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.UpdateHandler;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.undo.StateEditable;
import javax.swing.undo.UndoManager;

class boxpanel extends iiipanel implements popuplistener,ActionListener,recordlistener,WindowListener,KeyListener,MouseListener  {

	private ILSModel m_ILSModel;

	private cardmodel m_CardModel;
	private cardletmodel m_CardletModel;
	

	
	private boxtablemodel m_BoxTableModel; 
	private boxtable m_BoxTable;

    public static milstring m_String = milstring.getInstance();
	
	private iiipopupmenu m_PopupMenu;
	private Vector m_SupplementMenu = new Vector();
	private iiidialog m_Dialog ;
	
	private editcard m_EditCard = editcard.getInstance();
	private editbox m_EditBox = editbox.getInstance();
	private bindbox m_BindBox = bindbox.getInstance();
	private claimbox m_ClaimBox = new claimbox() ;
	
	
	private editrec m_EditRec ;
	private static UndoManager m_UndoManager = new UndoManager();
    private transient ActionEvent actionEvent = null;

	
	
	private int m_nLastBind = 0;

		
    private boolean m_bCreateItem = false;
    private boolean m_bCheckinRangeCreateItem = false;
    private boolean m_bPrintLabels = false;
    private boolean m_bPrtRoutSlipWhenCheckIn = false;
    private boolean m_bStopLooping;
    private int m_nCurrentItem=-1;
    private boolean m_bFindNextItem = false;
    private Point m_FixedPoint = new Point(0,0);
    private String m_sLastEditCardAction;
    private String m_sLastCheckinBoundLocation;    
    private boolean m_bUseLastLocation = false;
	private void bindActions(ActionEvent e)  {
		Object source = e.getSource();
		String action = e.getActionCommand();
		iiidialog d = iiidialog.getIiipanelParent((bindbox)source);
		d.setVisible(false);
		Point p;
		bindbox bbox = (bindbox)source;
		// The selection is captured before saveCurrentEdit and updateView run, so it can be
		// restored after the view is rebuilt.
		Vector v = getSelectedBoxModels();
        if (action.equals("SUBMIT_ACTION")) {
            p = getLastSelected();
            if (p == null) {
                return;
            }
            // Stores a 1-based, row-major index of the last selected cell. For example, row 2,
            // column 3 in a 5-column table gives 2*5+3+1 = 14.
            m_nLastBind = p.x*m_BoxTableModel.getColumnCount() + p.y +1;
            // The bound item is created before the edit is saved and the view refreshed.
            if (bbox.getMode() == 1 && bbox.getCreateBound()) {
                createBoundItem(bbox);
            }
            if ( ((bindbox)source).getMode() == 2 ||  ((bindbox)source).getMode() == 1) {
               saveCurrentEdit();
                updateView();
            }
            if ( ((bindbox)source).getMode() == 1) {
                // When the range is reduced, only the first previously selected box is reselected.
                // Otherwise the fixed point is cleared so that the whole previous selection is
                // restored.
                if (bbox.isReduceRange()) {
                    boxmodel m = (boxmodel)v.elementAt(0);
                    this.selectBox(m.getSequence());
                } else {
                    m_FixedPoint = null;
                    selectBoxes(v);
               }
                p = getFirstSelected();
                if (p != null) {
                    m_BoxTable.scrollRectToVisible(m_BoxTable.getCellRect(p.x, 0, true));
                }
            }
        }

    }

	public void actionPerformed(ActionEvent e) {
		int nMode;
		Object source = e.getSource();
		String action = e.getActionCommand();
        if (source instanceof milserprintcardpanel) {
            milserprintcardpanel prt = (milserprintcardpanel)source;
            prt.removeActionListener(this);
            iiidialog d = iiidialog.getIiipanelParent(prt);
            d.setVisible(false);
        }
		if (source instanceof editcard) {
            m_sLastEditCardAction = action;
			iiidialog d = iiidialog.getIiipanelParent((editcard)source);
			d.setVisible(false);
			nMode = ((editcard)source).getMode();
			if (action.equals("SUBMIT_ACTION")) {
				saveCurrentEdit();
                updateView();
                selectCurrent();
                // if the card was completed, update status				
                if ((nMode == 3 || nMode == 4 || nMode == 5
                    || nMode == 6 || nMode == 7 || nMode == 8)
                    && m_CardModel.getStatus() == 'F'){
                        setCardStatusCurrent();
                }
			} 
            // Quitting a mode 1 edit discards the cardlet that was added for it, so no empty
            // cardlet is left in the card.
            if ((action.equals("QUIT_ACTION") || action.equals("ESCAPE_ACTION"))
			   && (nMode == 1 && this.m_CardletModel!=null)){
                    m_CardModel.deleteCardlet(m_CardletModel);
                    m_CardletModel = null;
            }
		
		}else {
            if (source instanceof bindbox) {
                bindActions(e);
            } else if (source instanceof editbox) {
                editbox eb = (editbox) source;
                iiidialog d = iiidialog.getIiipanelParent(eb);
                d.setVisible(false);
                if (action.equals("ESCAPE_ACTION")) {
                    m_bStopLooping = true;
                }
                if (action.equals("SUBMIT_ACTION")) {
                    if (eb.getMode() == 2) {
                        boxmodel m = eb.getBoxModel();
                        // When labels and routing slips are both due, a single combined print
                        // (mode 0) is used instead of two separate prints.
                        if (m_bPrintLabels && printLabelsEnabled() && m_bPrtRoutSlipWhenCheckIn && !isPrintRoutingUseSpiffyPrint()) {
                            // Only the newly added copies are printed. For example, going from 2
                            // to 5 copies starts at copy 3 and prints 3 copies.
                            printLabels(m, eb.getOldCopies() + 1, m.getCopies() - eb.getOldCopies(), 0);

                        } else {
                            if (m_bPrintLabels && printLabelsEnabled()) {
                                printLabels(m, eb.getOldCopies() + 1, m.getCopies() - eb.getOldCopies(), 1);
                            }
                            if (m_bPrtRoutSlipWhenCheckIn) {
                                printRoutingSlip(m, eb.getOldCopies() + 1, m.getCopies() - eb.getOldCopies());
                            }
                        }

                        if (m_bCreateItem || m_bCheckinRangeCreateItem) {
                            createItem(m);
                        }

                    }
                    // The selection is read before clearSelected, so it can be put back after the
                    // view refresh.
                    Vector v = getSelectedBoxModels();
                    findNextCurrentItem();
                    saveCurrentEdit();
                    updateView();
                    clearSelected();
                    m_FixedPoint = null;
                    selectBoxes(v);
                    Point p = getFirstSelected();
                    if (p != null) {
                        m_BoxTable.scrollRectToVisible(m_BoxTable.getCellRect(p.x, 0, true));
                    }
                }

            } else if (source instanceof claimbox) {
                claimbox eb = (claimbox) source;
                iiidialog d = iiidialog.getIiipanelParent(eb);
                d.setVisible(false);
                if (action.equals("ESCAPE_ACTION") || action.equals("QUIT_ACTION")) {
                    m_bStopLooping = true;
                }
                if (action.equals("SUBMIT_ACTION")) {
                    saveCurrentEdit();
                    updateView();
                    fireActionEvent("CARD_CLAIMED_ACTION");
                }

            } else {
                if (source instanceof milserdelitempanel) {
                    iiidialog d = iiidialog.getIiipanelParent((milserdelitempanel) source);
                    d.setVisible(false);
                    ((milserdelitempanel) source).removeActionListener(this);
                }
            }
        }
	}//actionperformed
	//recordlistener methods	

	public void recordAction(recordevent e)  {
		if (e.getSource() == m_EditRec)  {
			switch ( e.getID() ) {
			case  0: 
			case  7:
				m_EditRec.removeRecordListener(this);
				CheckinRecord newCheckin = (CheckinRecord) m_EditRec.getRecord();
				cardmodel card = new cardmodel (newCheckin);
				// For ID 7 the new card takes 'F' when the old card was 'F', or when it was 'C'
				// and every box is not expected or late. Any other case gives 'I'. For ID 0 the
				// status depends only on whether the cardlet is filled.
				if (e.getID() ==  7) {
					char cardStatus = m_CardletModel.getCardModel().getStatus();
					if (cardStatus == 'F' ||
						(cardStatus == 'C' && m_CardletModel.boxStatusForAll (milserconst.NOT_EXPECTED_OR_LATE))) {
						card.setStatus('F');  
					}else {
						card.setStatus('I');					
					}
				} else {
					card.setStatus(m_CardletModel.isFilled()? 'F' : 'I');					
				}
				
				// A return of 0 from createNewRec means success. Archiving continues only then,
				// and any exception it throws goes to archiveFailed.
				if ( createNewRec(newCheckin) == 0) {
					try {
						continueArchiveCard(newCheckin);
					}
					catch (Exception excp) {
						excp.printStackTrace();
						archiveFailed();
					}
				}else {
					iiilog.sysprint("Unable to create new record");					
				}
				// The editor dialog is hidden whether or not the record was created.
				iiidialog d = iiidialog.getIiipanelParent(m_EditRec);
				d.setVisible(false);
				break;
			case  4: 
			case  27:
				
				m_EditRec.removeRecordListener(this);
				d = iiidialog.getIiipanelParent(m_EditRec);
				d.setVisible(false);
				break;
                default:break;
			} 
		}
		// This check is separate from the one above, so an event from a NewRecord is handled even
		// when m_EditRec is also set.
		if (e.getSource() instanceof NewRecord && e.getID() == 7) {
			WorkRec.Child newRec = (WorkRec.Child) e.getRecord();
			newRec.setBusyState(WorkRec.BusyState.LEAVEBUSY);
            // Keeps the location from fixed field 79 of the new item so that later bound check-ins
            // can reuse it.
            if (m_bUseLastLocation && newRec.getRecordType() == RecordType.ITEM) {
                FixField locFld = FieldUtils.getFixField(newRec,FieldSpecFactory.getFix("79"));
                m_sLastCheckinBoundLocation = locFld.getContent();   
            }
			BibRecord brec = getBibRecord();
            if (brec == null) {
                iiilog.sysprint("Can't create new item; bib is null");
                return;
            }
			// The bib must be busied unless the child link is used. In that case the parent is not
			// updated either, as updateParent below shows.
			if (!RecordUtils.isUseChildLink(brec, newRec) && !RecordUtils.busyRecord(brec)){
                iiilog.sysprint("Can't create new item; couldn't busy bib");
				return;
			}
			boolean updateParent = !RecordUtils.isUseChildLink(brec,newRec);
			// A return of 0 means the record was created and attached. Only then are listeners
			// told an item was added.
			if (m_ILSModel.createAndAttachRecord(brec, newRec, updateParent, (UpdateHandler)e.getData()) == 0){       
				
				fireActionEvent("ADD ITEM RECORD ACTION");
			}else {
				iiilog.sysprint("Unable to create new record");				
			}
		}
	}
	
	protected void fireActionEvent (String sAction) {
		// The event is kept in a field, so it stays reachable after the listeners have run.
		actionEvent =  new ActionEvent(this, ActionEvent.ACTION_PERFORMED,sAction);
		// The list holds pairs of listener class and listener, so the loop steps by 2.
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length-2; i>=0; i-=2) {
			if (listeners[i]==ActionListener.class) {
				((ActionListener)listeners[i+1]).actionPerformed(actionEvent);
			}
		}
	}
	public void addActionListener(ActionListener l) {	
		listenerList.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l) {	
		listenerList.remove(ActionListener.class, l);
	}
	class archivepanel extends iiipanel implements ActionListener {
				
		cardletmodel m_CardletModel;
		Frame m_Frame;
		JPanel m_TogglePanel;
		CardLayout m_ToggleLayout;
		JButton m_ExtrapBtn;
		JButton m_ScratchBtn;
		int m_nState = 0;
		iiidialog m_Dialog;
	
		
		public archivepanel (cardletmodel c, Frame frame) {
			m_CardletModel = c;
            // m_UndoManager is static and shared by every boxpanel. Discarding edits here clears
            // the undo history for all of them.
            m_UndoManager.discardAllEdits();
			m_Frame = frame;
			m_ToggleLayout = new CardLayout();
			m_TogglePanel = new JPanel(m_ToggleLayout);
			m_ExtrapBtn = computil.getJButton("E&xtrapolate Boxes");
			m_ScratchBtn = computil.getJButton("&Create Card from Scratch");
			m_ExtrapBtn.addActionListener(this);
			m_ScratchBtn.addActionListener(this);
			m_Dialog = new iiidialog(m_Frame);
		}
        public cardletmodel getCardlet() {
            return m_CardletModel;
        }
		public void pack() {
			removeAll();
			setLayout(new GridLayout(1,1));
			m_TogglePanel.removeAll();
			iiipanel p = new iiipanel();
			p.add(m_ExtrapBtn);
			p.add(m_ScratchBtn);

			m_TogglePanel.add("choose", p);
			add(m_TogglePanel);
		}
         public Dimension getPreferredSize() {
             Dimension d = super.getPreferredSize();
             // Caps the preferred size at 450 by 650 so the dialog never grows past this.
             if (d.width > 450) {
                 d.width = 450;
             }
             if (d.height > 650) {
                 d.height = 650;
             }
             return d;
         }
		public void showDialog() {
			// The editor listener is attached only until setVisible returns.
			boxpanel.this.m_EditCard.addActionListener(this);
			m_ToggleLayout.show(m_TogglePanel,"choose");
			m_Dialog.setIiipanel(this);
			m_Dialog.pack();
			m_Dialog.setVisible(true);
			boxpanel.this.m_EditCard.removeActionListener(this);
		}
		
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == m_ExtrapBtn) {
				m_ExtrapBtn.removeActionListener(this);
				boxpanel.this.m_EditCard.setMode(9, m_CardletModel, boxpanel.this.m_BoxTable);
				boxpanel.this.m_EditCard.setSuplementSelected();
				boxpanel.this.m_EditCard.setIndexSelected();
				boxpanel.this.m_EditCard.startPanel();
				showCard("edit", boxpanel.this.m_EditCard);
				boxpanel.this.m_EditCard.requestFocus();
			}
			if (e.getSource() == m_ScratchBtn) {
				m_ScratchBtn.removeActionListener(this);
				// A scratch card throws away the current cardlet and its undo history before a
				// fresh cardlet is edited in mode 1.
				boxpanel.this.m_CardModel.deleteCardlet(m_CardletModel);
				m_CardletModel = null;
				m_CardletModel = boxpanel.this.m_CardModel.newCardlet();
                m_UndoManager.discardAllEdits();

				boxpanel.this.m_EditCard.setMode(1, m_CardletModel, boxpanel.this.m_BoxTable);
				boxpanel.this.m_EditCard.startPanel();
				showCard("edit", boxpanel.this.m_EditCard);
				boxpanel.this.m_EditCard.requestFocus();
			}
			
			if (e.getSource() == boxpanel.this.m_EditCard) {
				if (e.getActionCommand().equals("QUIT_ACTION") ||
					e.getActionCommand().equals("ESCAPE_ACTION")) {
					// A state of -1 tells the caller the edit was cancelled. The cardlet is
					// deleted in that case.
					m_nState = -1;
					if (m_CardletModel != null) {
						boxpanel.this.m_CardModel.deleteCardlet(m_CardletModel);
						m_CardletModel = null;
					}
				} else {
					m_nState = 0;
				}
				m_Dialog.setVisible(false);
			}
		}
		private void showCard(String cardName, Component comp) {
			m_TogglePanel.add(cardName, comp);
			m_ToggleLayout.show(m_TogglePanel,cardName);
			// The sizes must be read before pack changes the dialog. For example, shrinking from
			// 600 to 450 wide moves the dialog 75 pixels right.
			Dimension dBefore = m_Dialog.getSize();
			Dimension dAfter = getPreferredSize();
			// keep the resized dialog centred on its previous position
			Point p = m_Dialog.getLocationOnScreen();
			p.x += (dBefore.width-dAfter.width)/2;
			p.y += (dBefore.height-dAfter.height)/2;
			m_Dialog.setLocation(p);
			m_Dialog.pack();
		}
		
		public int getState() {
			return m_nState;
		}
		public void prepareForGc() {
			super.prepareForGc();
			m_ExtrapBtn.removeActionListener(this);
			m_ScratchBtn.removeActionListener(this);
			m_TogglePanel.removeAll();
			m_ExtrapBtn = null;
			m_ScratchBtn = null;
			m_TogglePanel = null;
			m_CardletModel.prepareForGc();
		}
	}
		
	
	class milsercardstate implements StateEditable {
		private cardletmodel m_CardletModel;
		
		milsercardstate (cardletmodel c) {
			m_CardletModel = c;
		}
		
		public void storeState(Hashtable state) {
			// An empty Vector is stored when there is no cardlet, so the key is always present.
			if (m_CardletModel == null) {
				state.put("milsercardstate", new Vector());	
			} else {
				state.put("milsercardstate", m_CardletModel.getVector());
			}

		}
		
		public void restoreState(Hashtable state) {
			Object data = state.get("milsercardstate");
			// A missing entry leaves the cardlet as it is. A restored cardlet is redrawn at once.
			if (data != null) {
				m_CardletModel.setVector((Vector)data) ;
                updateView();

			}
		}
	}
	
	class boxcpcount implements ActionListener {
		milmsgbox m_Editor;
		JPanel m_Panel;
		JLabel m_Label;
		filterfield m_Text = new filterfield ("0123456789",5) ;
		public boxcpcount() {
			m_Text.setInsertMode(true);
			m_Text.setAutoSelectAll(true);
			m_Text.setText("");
			m_Text.addAcceptKey("\n");
			m_Text.registerKeyboardAction(this, "ENTER",KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0,true),JComponent.WHEN_FOCUSED);
			m_Text.addActionListener(this);
			
			m_Panel = new JPanel(new FlowLayout());
			m_Label = new JLabel("");
			m_Panel.add(m_Label);
			m_Panel.add(m_Text);
		}
		public int showDialog(String sTitle, String sLabel, int numcp) {
			m_Editor = new milmsgbox(5);
			sTitle = m_String.getString(sTitle);
	        sLabel = m_String.getString(sLabel);
	        m_Text.setText(""+ numcp);
	        m_Label.setText(sLabel);
	        m_Editor.setTitle(sTitle);
	        m_Editor.addObjElement(m_Panel);
	        m_Editor.addOptButton("&OK");
			m_Editor.addOptButton("&Cancel"); 	       
	        m_Editor.setInitFocusElement(m_Text);
	        // A result of 0 is the first button added, OK. Cancel returns 0 copies, the same as
	        // entering 0.
	        int result = (Integer) m_Editor.showDialog(boxpanel.this);
	        m_Editor = null;
	        if (result == 0) {
	        	return milserconst.parseInt(m_Text.getText());
	        }else {
	        	return 0;
	        }
		}
		public void actionPerformed(ActionEvent e)
		{
			if (e.getSource() == m_Text && e.getActionCommand().equals("ENTER")){
				// m_Editor is set only while the dialog is open, so an Enter press at any other
				// time is ignored.
				if (m_Editor != null ) {
					// Enter accepts the dialog as if OK had been pressed.
					m_Editor.setValue("OK");
				}
				
			}
		}
	}
	public void prepareForGc() {
		super.prepareForGc();
		m_EditCard.removeActionListener(this);
		m_EditBox.removeActionListener(this);
		m_ClaimBox.removeActionListener(this);
		m_BindBox.removeActionListener(this);
		m_ClaimBox.removeActionListener(this);
		m_EditRec.removeRecordListener(this);
		m_EditCard.removeActionListener(this);
		m_PopupMenu.removeAll();
		m_PopupMenu.removePopupListener(this);
		
		m_SupplementMenu.removeAllElements();
		m_PopupMenu.removeAll();
		
		m_EditCard = null;
		m_EditBox = null;
		m_ClaimBox = null;
		m_BindBox = null;
		m_EditRec = null;
		m_EditCard = null;
		m_PopupMenu = null;
		m_BoxTable = null; 
		m_SupplementMenu = null;
		m_PopupMenu = null ;
	}
	private void setCurrentSelectBox(int row, int col) {
		// A missing table or a negative row or column leaves the current item unchanged.
		if (m_BoxTable == null || row < 0 || col < 0) {
			return ;
		}
		// Stores a 0-based, row-major index, unlike the 1-based m_nLastBind. For example, row 2,
		// column 3 with 5 columns gives 13. A value of -1 means there is no current item.
		m_nCurrentItem = row*m_BoxTable.getColumnCount() + col;
	}
	public void resetCurrentItem () {
		m_nCurrentItem = -1;
	}
	public void findNextCurrentItem () {
		m_bFindNextItem = true;
	}
    public void removeAllListeners() {
    	m_EditCard = null;
    	m_EditBox = null;
    	m_BindBox = null;
    	m_ClaimBox = null;
    	super.removeAllListeners();
    }
	public void windowOpened(WindowEvent e) {
	
	}
	public void windowClosing(WindowEvent e) {
		Object source = e.getSource();
		// Closing the window goes through the same quit or escape path as the buttons, so the same
		// cleanup runs.
		if (source == m_Dialog  && m_Dialog != null) {
			iiipanel panel = m_Dialog.getWorkPanel();
			if (panel instanceof editcard) {
		    	((editcard) panel).removeListeners();
				((editcard) panel).fireActionEvent("QUIT_ACTION");
			}
			if (panel instanceof editbox) {
		    	((editbox) panel).fireActionEvent("ESCAPE_ACTION");
			}

		}
			
	}
	public void windowClosed(WindowEvent e) {
		
		
	}
	public void windowIconified(WindowEvent e) {
	
		
	}
	
	public void windowDeiconified(WindowEvent e) {
		
		
	}
	
	public void windowActivated(WindowEvent e) {
		

	}
	
	public void windowDeactivated(WindowEvent e) {

		
	}
}
