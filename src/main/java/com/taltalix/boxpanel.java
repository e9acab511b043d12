package com.taltalix;

import com.taltalix.record.BibRecord;
import com.taltalix.record.WorkRec;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowListener;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.ButtonGroup;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionListener;
import javax.swing.undo.StateEdit;
import javax.swing.undo.StateEditable;
import javax.swing.undo.UndoManager;

class boxpanel extends iiipanel
   implements popuplistener, ActionListener, recordlistener,
              WindowListener, KeyListener, MouseListener {



   /**
    * Snapshots the cardlet's vector for undo and redo under the STATE_ATOM key. A missing cardlet
    * is stored as an empty vector.
    */
   class milsercardstate implements StateEditable {
      private cardletmodel m_CardletModel;

      milsercardstate(cardletmodel cardletModel) {
         m_CardletModel = cardletModel;
      }

      public void storeState(Hashtable state) {
         if (m_CardletModel == null) {
            state.put(STATE_ATOM, new Vector());
         } else {
            state.put(STATE_ATOM, m_CardletModel.getVector());
         }
      }

      public void restoreState(Hashtable state) {
         Object data = state.get(STATE_ATOM);
         // A state without the key is ignored. When the key is present, the cardlet model is
         // replaced and the table redrawn.
         if (data != null) {
            m_CardletModel.setVector((Vector) data);
            updateView();
         }
      }
   }
   private ILSModel m_ILSModel;
   private ILSListener m_ILSListener;
   
	
	private cardmodel m_CardModel;
	private cardletmodel  m_CardletModel;
	
	private boxtablemodel m_BoxTableModel;
	private boxtable      m_BoxTable;
	private boxrenderer   m_BoxRenderer;
	
	private Calendar      m_CheckInDate;


    private static final String SMALL_BULLET = "\u00b7";

	public	static  milstring   			m_String = milstring.getInstance();

							// Normal popup menu
   private iiipopupmenu m_PopupMenu;
   private iiimenu      m_BorderPopup;
   private iiimenuitem  m_CreateCardPopup;
   private iiimenu      m_DispFmtPopup,
                        m_FunctionPopup,
						m_BoxPopup,
                        m_CardPopup;

							// Border menu
   private iiimenu      m_BorderMenu;

                        						// Enumerate popup menu
   private iiimenu  m_EnumOpPopup;

                                    // Index and supplement submenus

   private Vector m_IndexMenu = new Vector();
   private Vector m_SupplementMenu = new Vector();

                                    // Dialogs that will appear from the menu

   private iiidialog  m_Dialog,
                      m_ItemDialog;
   private editcard   m_EditCard = editcard.getInstance();
   private editbox    m_EditBox = editbox.getInstance();
   private bindbox    m_BindBox = bindbox.getInstance();
   private claimbox	  m_ClaimBox = new claimbox();
                                    // Display format radio button group
                                    
   private ButtonGroup m_PopupDispFmtGroup;
   private ButtonGroup m_PopupFunctionGroup;

   private editrec      m_EditRec;
   private int          m_itemCreatedCount;  // counter of number of items created
   
   
   private static final String STATE_ATOM = "milsercardstate";


   /**
    * The undo manager is static, so every boxpanel shares one undo history, and constructing any
    * boxpanel discards the pending edits of all of them.
    */
   private static UndoManager m_UndoManager = new UndoManager();
   private StateEdit m_CurrentEdit;
   private milsercardstate m_CardState;
   private iiimenuitem m_UndoPopup;
   private iiimenuitem m_RedoPopup;
   private iiimenuitem m_PrintLabel1;
   private iiimenuitem m_PrintRoutingSlip;


   public static final String 	CARD_CHANGED_ACTION 	= "CARD_CHANGED_ACTION";
   public static final String 	RECORD_CHANGED_ACTION 	= "RECORD_CHANGED_ACTION";
   public static final String 	CARD_CLAIMED_ACTION = "CARD_CLAIMED_ACTION";
   public static final String 	ADD_ITEM_RECORD_ACTION = "ADD ITEM RECORD ACTION";
   public static final String 	UPDATE_RECINFO = "UPDATE RECINFO";
   public static final String   SAVE_CARD_AND_ITEM_RECORD = "SAVE CARD AND ITEM RECORD";
   public static final String   CHECK_IN_SELECTED_BOXES = "CHECKIN SELECTED BOXES";
   public static final String   QUIT_ACTION = "QUIT ACTION";
   public static final String   MODIFY_CHECKIN_DATE = "MODIFY CHECKIN DATE";

   static final String   ARCHIVE_CHOOSE_MODE = "choose";
   static final String   ARCHIVE_CARD_EDIT = "edit";

   /**
    * Upper bound on boxes laid out in one table row.
    */
   private static final int    MAX_BOXES_PER_ROW = 12;

							// constants for items in context-sensitive
                            // popup made for the Card part
   private static final int    EDIT_CARD        = 0;
   private static final int    DELETE_CARD      = 1;
   private static final int    ARCHIVE_CARD     = 2;
   private static final int    PRINT_CARD       = 3;

							// constants for items in context-sensitive
                            // popup made for the Box part
   private static final int    MODIFY_BOX             = 0;
   private static final int    EXTRAPOLATE_BOXES      = 1;
   private static final int    DELETE_BOXES           = 2;
   private static final int    UPDATE_BOXES           = 3;
   private static final int    REFRESH_EXPECTED       = 4;
   private static final int    CREATE_ITEM            = 5;
   private static final int    ADD_BBU_BOXES          = 6;
   private static final int    ADD_BBU_BOXES_BEFORE   = 7;
   private static final int    ADD_SUPPLEMENT_BOXES   = 8;
   private static final int    ADD_SUPPLEMENT_BOXES_BEFORE   = 9;
   private static final int    ADD_INDEX_BOXES        = 10;
   private static final int    ADD_INDEX_BOXES_BEFORE = 11;
   private static final int    PRINT_LABEL 		      = 12;
   private static final int    PRINT_ROUTING          = 13;

   /**
    * Item positions in the panel's border popup.
    */
   private static final int    CREATE_CARD      = 0;
   private static final int    UNDO_CHANGE      = 1;
   private static final int    REDO_CHANGE      = 2;
   
                                                				// constants for items in context-sensitive
                                                				// popup made for the boxpanel panel
   private static final int    MOVE_BBU         = 0;
   private static final int    MOVE_SUPPLEMENT  = 1;
   private static final int    MOVE_INDEX       = 2;
   private static final int    DISP_FMT_BOX     = 0;
   private static final int    DISP_FMT_LINE    = 1;
   private static final int    DISP_FMT_MARC    = 2;
   private static final int    RADIO_CHECKIN    = 0;
   private static final int    RADIO_BIND       = 1;
   private static final int    RADIO_CLAIM      = 2;

   private transient ActionEvent actionEvent = null;
   
   // The menu option called "Tools"

   public static final  String MENU_TOOLS = "&Tools";

   // Box Menu

   public static final  String ACTN_CREATE_ITEM = "CreateItem";
   public static final  String ACTN_MODIFY_BOX = "ModifyBox";
   public static final  String ACTN_EXTRAPOLATE = "Extrapolate";


   //  Card Menu

   public static final  String ACTN_CREATE_CARD = "CreateCard";
   
   public static final  String ACTN_DELETE_BOX = "DeleteBox";
   public static final  String ACTN_UPDATE_GROUP = "UpdateGroup";
   public static final  String ACTN_REFRESH_EXPECTED = "RefreshExpected";
   public static final  String ACTN_INSERT_BBU = "InsertBBU";
   public static final  String ACTN_ADD_BBU = "AddBBU";
   public static final  String ACTN_INSERT_SUPPLEMENT = "InsertSupplement";
   public static final  String ACTN_ADD_SUPPLEMENT = "AddSupplement";
   public static final  String ACTN_INSERT_INDEX = "InsertIndex";
   public static final  String ACTN_ADD_INDEX = "AddIndex";
   public static final  String ACTN_PRINT_LABEL = "PrintLabel";
   public static final  String ACTN_PRINT_ROUTING = "PrintRoutingSlip";

  // Box Menu

  public static final  String BOX_SUBMENU = "&Box Menu";
   
  // Card Menu

  public static final  String CARD_SUBMENU = "&Card Menu";
   
  public static final  String ACTN_EDIT_CARD = "EditCard";
  public static final  String ACTN_DELETE_CARD = "DeleteCard";
  public static final  String ACTN_ARCHIVE_CARD = "ArchiveCard";

                                //  Advanced menu
 
  public static final  String ADVANCED_SUBMENU = "&Advanced Options";

  public static final  String ACTN_MOVE_ISSUE = "MoveIssue";
  public static final  String ACTN_MOVE_SUPPLEMENT = "MoveSupplement";
  public static final  String ACTN_MOVE_INDEX = "MoveIndex";

                                            // Card Views


  public static final  String CARD_DISPLAY = "Card Displa&y";

  public static final  String ACTN_BOX_MODE = "BoxMode";
  public static final  String ACTN_LINE_MODE = "LineMode";
  public static final  String ACTN_MARC_MODE = "MARCMode";

                                            // Card Functions

  public static final  String CARDFUNC_SUBMENU = "Card Fu&nction";

  public static final  String ACTN_CHECKIN_FUNC = "CheckinFunc";
  public static final  String ACTN_CLAIM_FUNC = "ClaimFunc";
  public static final  String ACTN_BIND_FUNC = "BindFunc";
  public static final  String ACTN_UNDO = "Undo";
  public static final  String ACTN_REDO = "Redo";
  
  public static final	String EMAIL_NOTIFY_TAG_STRING = "e";

   /**
    * Flattened box index, using the same row * columns + column scheme as m_nCurrentItem.
    */
   private int m_nthBoxToChk;
   private int       m_nLastBind = 0;
   private boolean   m_bCreateItem = false;
   private boolean   m_bCheckinRangeCreateItem = false;
   private String    m_sHoldUpd;

   private boolean m_bCanPrintLabels = false;
   private boolean m_bPrintLabels = false;
   private boolean m_bPrtRoutSlipWhenCheckIn = false;
   private boolean m_bPrtRoutSlipOnDemand = false;


   private boolean	m_bStopLooping;
   private boxcpcount m_BoxCpCount = null;


   private static milproto m_Milproto = new milproto(1);


   /**
    * The value -1 means no current box, which makes selectCurrentCheckin look one up.
    */
   private int m_nCurrentItem = -1;
   /**
    * When set, the next selectCurrentCheckin asks the model for the next item instead of keeping
    * the current one.
    */
   private boolean m_bFindNextItem = false;
   private boolean m_bIsEditable = true;
   private Point m_FixedPoint = new Point(0,0);

   private boolean m_bWeak;

   private Boolean m_CreatingCard = new Boolean(false);

                                // Last edit card action
   private String m_sLastEditCardAction;

   private String m_sLastCheckinBoundLocation;
   private boolean m_bUseLastLocation = false;
   
   /**
    * Set on an Escape press on the table and consumed on release, so a quit needs both halves of
    * the key stroke.
    */
   private boolean m_bEscPressed;

   private boolean m_bActionsSetup = false;
   private boolean m_bHasClaim = true;
   private boolean m_bHasBind = true;
   
   private final int FUNCTION_CHECKIN_MENU_POSITION = 0;
   private int FUNCTION_CLAIM_MENU_POSITION;
   private int FUNCTION_BIND_MENU_POSITION;
   
   /*-----------------------------------------------------------------------------------------------*/
   /* Constructor																				    */
   /*-----------------------------------------------------------------------------------------------*/
   
   boxpanel(ILSModel ilsModel) {
      
      //querying  EO setting
      m_bHasClaim = !(EOFactory.getEO("has_ser_claim", "b", "true").equals("false")); 
      // As with claim, any setting other than "false", including the default "true", enables the
      // bind function.
      m_bHasBind = !(EOFactory.getEO("has_ser_bind", "b", "true").equals("false")); 
      // Checkin is always at menu position 0. Claim and bind take the next free positions only
      // when enabled, so with claim disabled, bind moves up to 1. A disabled item gets a negative
      // position, -2 or -3, so the two can never match each other or a real index.
      int count = 1;
      //managing the position of menu items
 		if (m_bHasClaim) {
 			FUNCTION_CLAIM_MENU_POSITION = count++;
 		}
 		else{
 			FUNCTION_CLAIM_MENU_POSITION = -2;
 			
 		}
 			
 		if (m_bHasBind){
 			FUNCTION_BIND_MENU_POSITION = count++;
 		} else{
 			FUNCTION_BIND_MENU_POSITION = -3;
 			}


        m_ILSModel = ilsModel;

	m_CardletModel = null;

        loadBoxTable();
        setEditable(true);

       
        setLayout(new BorderLayout());
        add(new JScrollPane(m_BoxTable), BorderLayout.CENTER);

//  Discard all edits when retrieving another card.
			m_UndoManager.discardAllEdits();
			m_CurrentEdit = null;
			m_CardState = null;

        // The check-in date comes from the server rather than the local clock.
        m_CheckInDate = datefield.getDateFromServer();
        setILSModel(m_ILSModel);
    }
    
    public void setILSModel(ILSModel ilsModel) {
        
        // The listener is moved from the old model to the new one and is created only once, so
        // repeated calls do not stack listeners.
        if(ilsModel != null && m_ILSListener != null) {
            m_ILSModel.removeILSListener(m_ILSListener);
        }
        m_ILSModel = ilsModel;
        if(m_ILSListener == null) {
            
            m_ILSListener = new ILSListener() {
                
                public void ILSAction(ILSEvent e) {
                    // Only event id 51 is acted on; every other event id is ignored.
                    switch(e.getId()) {
                        
                        case 51:
                            doFunctionChanged();
                            break;
                        default:
                            break;
                    }
                }
            };
        }
        m_ILSModel.addILSListener(m_ILSListener);
    }
    
    protected BibRecord getBibRecord() {
        WorkRec rec = m_ILSModel != null ? m_ILSModel.getParentRecord() : null;
        // Returns null when there is no model or the parent record is not a BibRecord.
        return rec instanceof BibRecord ? (BibRecord) rec : null;
    }
    
   private boolean hasAuthorization( ILSModel.Function nFunction) {
      // Authorization depends on the current user's initials level for the given function.
      boolean bHasAuthorization = user.getCurrentUser().hasAuthorization(milserconst.getInitialsLevel(nFunction));
           
       return bHasAuthorization;
    }
  
   private boolean hasAuthorization()  {
        
        // Checks against whichever function the model is currently in.
        return hasAuthorization(m_ILSModel.getCurrentFunction());
    }
         


   /*-----------------------------------------------------------------------------------------------*/
   /* Request focus                                                                                 */
   /*-----------------------------------------------------------------------------------------------*/

   public void requestFocus() {
      m_BoxTable.requestFocus();
   }


   /*-----------------------------------------------------------------------------------------------*/
   /* MouseListener implementation                                                                  */
   /*-----------------------------------------------------------------------------------------------*/

   public void mouseClicked(MouseEvent e) {

      // Clicks without button 1 leave the current item and anchor unchanged.
      if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) == 0) {
         return;
      }
						// Establish currentItem from lead position.
      Point p = m_BoxTable.getLeadSelection();
      // Flattens the lead cell into a box index as row * columns + column. For example, with 12
      // columns, row 2 column 3 is box 27. selectBox performs the inverse.
      m_nCurrentItem = p.x * m_BoxTableModel.getColumnCount() + p.y;
      // Ctrl- and shift-clicks extend the selection, so they must keep the existing anchor.
      if ((!e.isControlDown()) && (!e.isShiftDown())) {
						// Fix anchor point on plain click.
         m_FixedPoint = m_BoxTable.getAnchorSelection();
      }
   }

   /*-----------------------------------------------------------------------------------------------*/
	/* mouseEntered                                                                                  */
	/*-----------------------------------------------------------------------------------------------*/
	
	public void mouseEntered(MouseEvent e) {
	}
	
   /*-----------------------------------------------------------------------------------------------*/
   /* mouseExited                                                                                   */
   /*-----------------------------------------------------------------------------------------------*/
   
   public void mouseExited(MouseEvent e) {
   }

   /*-----------------------------------------------------------------------------------------------*/
   /* mousePressed                                                                                  */
   /*-----------------------------------------------------------------------------------------------*/

   public void mousePressed(MouseEvent e) {
      Vector  					v;
			iiiactionmanager 		actionMgr;

      // A double-click on an actual row opens box modification. Clicks below the last row give -1
      // and are ignored.
      if( e.getClickCount() == 2 ) {
         int row = m_BoxTable.rowAtPoint(e.getPoint());
         if (row > -1) {
            modifySelectedBoxes();
         }
      }
      
      if( e.getClickCount() == 1 ) {
         v = getSelectedBoxModels();
				// Enable/disable the box menu options according to if something is selected.
         boolean bEnableBoxMenu = true;
         // With nothing selected, the box, index and supplement menus are disabled. The card menu
         // depends only on editability and check-in permission.
         if (v.size() == 0) {
             bEnableBoxMenu = false;
         }
         actionMgr = iiiactionmanager.getManager(this);
         setEnableBoxMenu( actionMgr, m_bIsEditable && canEditCheckin(), bEnableBoxMenu );
         setEnableCardMenu( actionMgr, m_bIsEditable && canEditCheckin() );
         setIndexAndSupplementMenus( actionMgr, bEnableBoxMenu && m_bIsEditable && canEditCheckin() );
      }

   }

   /*-----------------------------------------------------------------------------------------------*/
   /* mouseReleased                                                                                 */
   /*-----------------------------------------------------------------------------------------------*/

   public void mouseReleased(MouseEvent e) {

   }

   /*-----------------------------------------------------------------------------------------------*/
   /* KeyListener implementation                                                                    */
   /*-----------------------------------------------------------------------------------------------*/

   public void keyPressed(KeyEvent e) {
      if ((e.getSource() == m_BoxTable) && (e.getKeyCode() == KeyEvent.VK_ESCAPE)) {
         m_bEscPressed = true;
      }
   }

   public void keyReleased(KeyEvent e) {
      if (e.getSource() != m_BoxTable) {
	      return;
	   }

      switch (e.getKeyCode()) {

		case KeyEvent.VK_PAGE_UP:
			if (e.isShiftDown()) {
				selectShiftPageUpBox();
                break;
			}
			Rectangle visRect = m_BoxTable.getVisibleRect();
			int rows = getEstimatedVisRows();
			// Scrolls up by the estimated number of visible rows, clamped so the view never starts
			// above the top.
			double y = visRect.getY() - rows * m_BoxTable.getRowHeight();
			if (y < 0) {
				y = 0;
			}
			visRect.setRect(visRect.getX(), y, visRect.getWidth(), visRect.getHeight());
			m_BoxTable.scrollRectToVisible(visRect);

			break;

		case KeyEvent.VK_PAGE_DOWN:
			if (e.isShiftDown()) {
				selectShiftPageDownBox();
                break;
			}

			visRect = m_BoxTable.getVisibleRect();
			rows = getEstimatedVisRows();
			y = visRect.getY() + rows * m_BoxTable.getRowHeight();
			// Clamps to the top of the last row so Page Down cannot scroll past the end of the
			// table.
			double lastY = m_BoxTable.getCellRect(m_BoxTable.getRowCount() - 1, 0, true).getY();
			if (y > lastY) {
				y = lastY;
			}
			visRect.setRect(visRect.getX(), y, visRect.getWidth(), visRect.getHeight());
			m_BoxTable.scrollRectToVisible(visRect);

            break;
            
		case KeyEvent.VK_HOME:
			m_BoxTable.scrollRectToVisible(m_BoxTable.getCellRect(0, 0, true));
            break;

		case KeyEvent.VK_END:
			m_BoxTable.scrollRectToVisible(m_BoxTable.getCellRect(m_BoxTable.getRowCount() - 1, 0, true));
            break;

		case KeyEvent.VK_UP:
            if (e.isShiftDown()) {
               selectShiftUpBox();
               break;
            }
            selectUpBox();
            break;

		case KeyEvent.VK_DOWN:
            if (e.isShiftDown()) {
               selectShiftDownBox();
               break;
            }
            selectDownBox();
            break;

		case KeyEvent.VK_LEFT:
            if (e.isShiftDown()) {
               selectShiftLeftBox();
               break;
            }
            selectLeftBox();
            break;

		case KeyEvent.VK_RIGHT:
            if (e.isShiftDown()) {
               selectShiftRightBox();
               break;
            }
            selectRightBox();
            break;

         case KeyEvent.VK_D:
            if (e.isControlDown()) {
                  toggleFormat();
               break;
            }
            // Alt+D sends boxes to the bindery only in bind or bound mode. Ctrl+D toggles the
            // format in any mode.
            if ( e.isAltDown() && (m_ILSModel.getCurrentFunction() == ILSModel.FUNCTION_BIND ||
                                   m_ILSModel.getCurrentFunction() == ILSModel.FUNCTION_BOUND)) {
               toBindery();
               selectCurrent();
            }
            break;
            
			case KeyEvent.VK_P:
				// Because of the break, Ctrl+Alt+P prints only labels when label printing is
				// allowed. Otherwise Alt falls through to the routing slip.
				if (e.isControlDown() && m_bCanPrintLabels) {
					printLabels();
					break;
				}
				if (e.isAltDown() && m_bPrtRoutSlipOnDemand) {
					printRoutingSlip();
				}

            break;

		case KeyEvent.VK_ESCAPE:
			// Escape quits only when its press was also seen on the table, so an Escape pressed
			// elsewhere and released here does nothing. The flag is cleared before falling through
			// to the quit case.
			if (!m_bEscPressed) {
				break;
			}
			m_bEscPressed = false;
			// fall through
		case KeyEvent.VK_Q:
			fireActionEvent(QUIT_ACTION);
			break;

		case KeyEvent.VK_L:
            if (e.isControlDown()) {
               m_ILSModel.setCurrentFunction(ILSModel.FUNCTION_CLAIM);
               break;
            }
            if (e.isAltDown() &&
                (m_ILSModel.getCurrentFunction() == ILSModel.FUNCTION_BIND ||
                 m_ILSModel.getCurrentFunction() == ILSModel.FUNCTION_BOUND)) {
               Vector v = getSelectedBoxes();
               // A bind slip is printed only when at least one box is selected. The slip is
               // printed either through a popup or automatically.
               if (v.size() > 0) {
                  if( isShowPopup4PrintPull() ){
                     printBindSlip();
                  } else {
                     autoPrintBindSlip();
                  }
                  selectCurrent();
               }
            }
            break;

		case KeyEvent.VK_B:
            if (e.isControlDown()) {
               m_ILSModel.setCurrentFunction(ILSModel.FUNCTION_BIND);
            }
            break;

		// Alt+C returns boxes only in bind or bound mode. In checkin mode, C with any other
		// modifiers, including none, checks in the selected boxes.
		case KeyEvent.VK_C:

						// Alt+C in bind mode brings boxes back from the bindery

            if ( e.isAltDown()
                &&(m_ILSModel.getCurrentFunction() == ILSModel.FUNCTION_BIND
                   || m_ILSModel.getCurrentFunction() == ILSModel.FUNCTION_BOUND)) {
               retFromBind();
            } else if (m_ILSModel.getCurrentFunction() == ILSModel.FUNCTION_CHECKIN) {
               fireActionEvent(CHECK_IN_SELECTED_BOXES);
            }
            break;

      case KeyEvent.VK_K:
         // Alt+K is tested first, so Ctrl+Alt+K modifies the check-in date instead of switching to
         // checkin.
         if (e.isAltDown())
         {
		fireActionEvent(MODIFY_CHECKIN_DATE);
         }
         else if (e.isControlDown()) {
            m_ILSModel.setCurrentFunction(ILSModel.FUNCTION_CHECKIN);
         }
         break;

      case KeyEvent.VK_E:
         if (e.isControlDown()) {
            modifyCard();
         }
         break;

      default:
            break;
      }
   }

   public void keyTyped(KeyEvent e) {
   }

   /*-----------------------------------------------------------------------------------------------*/
   /* addSelectionListener                                                                          */
   /*-----------------------------------------------------------------------------------------------*/

   public void addSelectionListener(ListSelectionListener someListener) {

      m_BoxTable.getSelectionModel().addListSelectionListener(someListener);
   }

   /*-----------------------------------------------------------------------------------------------*/
   /* updateView                                                                                    */
   /*-----------------------------------------------------------------------------------------------*/

   protected void updateView() {
		iiiactionmanager actionMgr;

		// A null cardlet shows an empty table. CARD_CHANGED_ACTION fires only when a cardlet
		// exists.
		if (m_CardletModel == null) {
			m_BoxTableModel.setBoxVector(new Vector());
		} else {
			m_BoxTableModel.setBoxVector(m_CardletModel.getBoxVector());
		}
		tableChanged();
		// Menus are refreshed only after the actions have been set up, because the action manager
		// has nothing to update before that.
		if (m_bActionsSetup) {
			actionMgr = iiiactionmanager.getManager(this);
			setMenus(actionMgr);
		}
		if (m_CardletModel != null) {
			fireActionEvent(boxpanel.CARD_CHANGED_ACTION);
		}

   }

   /*-----------------------------------------------------------------------------------------------*/
   /* selectBox                                                                                     */
   /*-----------------------------------------------------------------------------------------------*/

   private void selectBox(int nthBox) {
      int row;
      int col;

      m_nCurrentItem = nthBox;
      // Inverse of the flattening in mouseClicked. With 12 columns, box 27 maps to row 27 / 12 = 2
      // and column 27 % 12 = 3.
      row = m_nCurrentItem / m_BoxTableModel.getColumnCount();
      col = m_nCurrentItem % m_BoxTableModel.getColumnCount();

      clearSelected();
      // Clearing the anchor means a later shift-selection does not extend from an earlier plain
      // click.
      m_FixedPoint = null;
      m_BoxTable.setCellSelectionInterval(row,col,row,col);
   }

   /*-----------------------------------------------------------------------------------------------*/
   /* selectCurrentCheckin                                                                          */
   /*-----------------------------------------------------------------------------------------------*/

   private void selectCurrentCheckin() {

   //Determine current currentItem if it did not come from arrow key.
      if (m_bFindNextItem || (m_nCurrentItem == -1)) {
         m_nCurrentItem = m_CardletModel.determineCurrentItem(m_nCurrentItem);
      }
      m_bFindNextItem = false;

      // A negative index means no box qualifies, so the selection is cleared.
      if (m_nCurrentItem < 0) {
         clearSelected();
            return;
      }
      selectBox(m_nCurrentItem);
   }

   /*-----------------------------------------------------------------------------------------------*/
   /* selectCurrentClaims                                                                           */
   /*-----------------------------------------------------------------------------------------------*/

   private void selectCurrentClaims () {
      Vector      v;
      int         nCount = 0;

      clearSelected();

      v = new Vector();
      for (int i = 0; i < m_CardletModel.getBoxCnt(); i++) {
         boxmodel m = m_CardletModel.getBox(i);
         // Every late box is selected, not just the first one.
         if (m.isLate()) {
            nCount++;
            v.addElement(new Point(i / m_BoxTableModel.getColumnCount(), i % m_BoxTableModel.getColumnCount()));
         }
      }

      if (v.size() > 0) {
         m_BoxTable.setCellSelectionInterval(v);
      }

      // The claim-all button is enabled only when more than one box is late, and only when the
      // parent is a milsercardpanel.
      if((nCount > 1) && (getParent() instanceof milsercardpanel) ) {
            ((milsercardpanel)getParent()).setClaimAllButtonEnabled(true);
      }
      else if (getParent() instanceof milsercardpanel) {
         ((milsercardpanel)getParent()).setClaimAllButtonEnabled(false);
      }



   }

   /*-----------------------------------------------------------------------------------------------*/
   /* selectCurrentBoundRet                                                                         */
   /*-----------------------------------------------------------------------------------------------*/

   private void selectCurrentBoundRet() {
      Vector      v;

      clearSelected();

      v = new Vector();
      boolean bFound = false;
      for (int i = 0; i < m_CardletModel.getBoxCnt(); i++) {
         boxmodel m = m_CardletModel.getBox(i);
         // Only the first contiguous run of boxes with status 'T' is selected; scanning stops at
         // the first non-'T' box after that run. For statuses A T T A T, only boxes 1 and 2 are
         // selected.
         if (m.getStatus() == 'T' || bFound) {

            if (m.getStatus() == 'T') {
               bFound = true;
               v.addElement(new Point(i / m_BoxTableModel.getColumnCount(), i % m_BoxTableModel.getColumnCount()));
            }
            if (m.getStatus() != 'T' && bFound) {
               break;
            }
         }
      }

      if (v.size() > 0) {
         m_BoxTable.setCellSelectionInterval(v);
      }

   }




   /*-----------------------------------------------------------------------------------------------*/
   /* countBindables                                                                                */
   /*-----------------------------------------------------------------------------------------------*/

   private int countBindables(boxmodel m) {
                                 //  Count will be at least one.
                                 //  Determine by the last enumeration level.

      int         enumLevel = m.getLinkModel().getEnumLevelCount();
      // Only the last enumeration level is inspected, so the count always comes from the finest
      // level of the enumeration.
      String      lastLevel = m.getEnumLevel(enumLevel-1);
      int         slashIndex = lastLevel.indexOf('/');
      int         dashIndex = lastLevel.indexOf('-');
      int         start, end;

      // A dash at index 0 is not treated as a range, and a dash takes precedence over a slash. For
      // "3-5", this gives 5 - 3 + 1 = 3 issues. If the part after the dash is not a plain integer,
      // Integer.parseInt throws NumberFormatException.
      if (dashIndex > 0) {
            start = milserconst.parseInt(lastLevel.substring(0,dashIndex));
         end = Integer.parseInt(lastLevel.substring(dashIndex+1,lastLevel.length()));
         return end - start + 1;
      } else if (slashIndex > 0) {
            return 2; 		// A slash pair counts as two issues.

      }

      return 1;
   }

}
