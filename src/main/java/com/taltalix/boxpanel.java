/*
 * Shows one serial check-in card as a grid of boxes in a JTable and runs check-in, claim, bind and
 * card editing on those boxes. The cardlet model supplies the boxes, and updateView copies them
 * into the table model. Keys, mouse clicks, popup items and action-manager actions start
 * operations. Most operations open a shared dialog panel (editcard, editbox, bindbox or claimbox)
 * with this panel registered as its listener. The result comes back through actionPerformed, which
 * saves the undo snapshot, refreshes the table and reselects boxes. Undo works on whole box lists
 * through StateEdit over milsercardstate, and outside listeners hear about changes through the
 * string commands sent by fireActionEvent.
 */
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
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.record.RecordOp;
import com.taltalix.record.CheckinRecord;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.Subfield;
import com.taltalix.text.VarField;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.util.List;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.connect.envvariables;
import com.taltalix.print.PrintDoc;
import com.taltalix.print_templates.OutputType;
import com.taltalix.print_templates.PrintTemplatesUtils;
import com.taltalix.print_templates.datasource.DataSource;
import com.taltalix.print_templates.datasource.DataSourceFactory;
import com.taltalix.print_templates.gui.PrintTemplatesGuiUtils;
import com.taltalix.text.FilteredTextField;
import com.taltalix.text.FixField;
import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import javax.swing.Action;
import javax.swing.KeyStroke;
import java.awt.Font;
import java.awt.FontMetrics;
import javax.swing.table.TableColumn;
import com.taltalix.common.record.LinkUtils;
import javax.swing.BorderFactory;
import javax.swing.JRadioButton;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import com.taltalix.actionmanager.IiiActionProcessor;
import java.awt.Frame;
import javax.swing.JMenuItem;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.LeaderField;
import com.taltalix.text.MultiField;
import com.taltalix.util.iiitok;
import java.util.ArrayList;
import com.taltalix.record.UpdateHandler;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.WindowEvent;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.ListSelectionModel;

class boxpanel extends iiipanel
   implements popuplistener, ActionListener, recordlistener,
              WindowListener, KeyListener, MouseListener {



   /**
    * Lets a StateEdit snapshot a cardlet's box vector. storeState saves the vector under
    * STATE_ATOM, or an empty Vector when there is no cardlet, and restoreState puts it back. Undo
    * and redo therefore swap whole box lists rather than replaying single box changes.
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

      /**
       * Acts only when the snapshot holds the key. updateView then pushes the restored boxes into
       * the table, re-evaluates the menus and tells listeners the card changed.
       */
      public void restoreState(Hashtable state) {
         Object data = state.get(STATE_ATOM);
         if (data != null) {
            m_CardletModel.setVector((Vector) data);
            updateView();
         }
      }
   }
   // members /////////////////////////////////////////////////////////////
   private ILSModel m_ILSModel;
   /**
    * Built once and kept, so setILSModel can remove this same object from the previous model
    * before registering it with a new one.
    */
   private ILSListener m_ILSListener;
   
	
	/**
	 * The card and the cardlet on show. m_CardletModel is null when the card has no cardlet, and
	 * most operations below return early in that case.
	 */
	private cardmodel m_CardModel;
	private cardletmodel  m_CardletModel;
	
	/**
	 * Holds the cardlet's boxes in row-major order. Box index i sits at row i / columns and column
	 * i % columns, the mapping used by every selection method here.
	 */
	private boxtablemodel m_BoxTableModel;
	private boxtable      m_BoxTable;
	private boxrenderer   m_BoxRenderer;
	
	/**
	 * Date stamped on boxes checked in without the dialog. It starts as the server date and can be
	 * replaced through setCheckInDate.
	 */
	private Calendar      m_CheckInDate;


    private static final String SMALL_BULLET = "\u00b7";

	/**
	 * Shared lookup used to translate menu labels and messages and to get the mnemonic letter of a
	 * label.
	 */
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
   /**
    * Popup items for adding supplement and index boxes, kept in these lists so
    * setIndexAndSupplementMenus can enable or disable them together.
    */
   private Vector m_SupplementMenu = new Vector();

                                    // Dialogs that will appear from the menu

   private iiidialog  m_Dialog,
                      m_ItemDialog;
   /**
    * Dialog panels obtained through getInstance, so the same objects may serve other panels. This
    * panel adds itself as their action listener only while it is showing one of them.
    */
   private editcard   m_EditCard = editcard.getInstance();
   private editbox    m_EditBox = editbox.getInstance();
   private bindbox    m_BindBox = bindbox.getInstance();
   private claimbox	  m_ClaimBox = new claimbox();
                                    // Display format radio button group
                                    
   private ButtonGroup m_PopupDispFmtGroup;
   //Group of option for the function popup
   private ButtonGroup m_PopupFunctionGroup;

   private editrec      m_EditRec;
   /**
    * Reset to zero after each forced garbage collection in createItem.
    */
   private int          m_itemCreatedCount;  // counter of number of items created
   
   
   /**
    * Key under which milsercardstate stores the box vector in the StateEdit hashtable.
    */
   private static final String STATE_ATOM = "milsercardstate";


   /**
    * Static, so every boxpanel shares one undo history. It is cleared whenever a panel is built,
    * another cardlet is loaded, or a card is deleted, archived or rebuilt.
    */
   private static UndoManager m_UndoManager = new UndoManager();
   /**
    * Undo snapshot opened by an operation whose dialog reports back through actionPerformed, where
    * saveCurrentEdit() closes and records it. Methods that record one combined edit for several
    * dialogs set this to null, so the per-dialog saves do nothing.
    */
   private StateEdit m_CurrentEdit;
   /**
    * Undo target bound to the cardlet on show; setCardlet rebuilds it for each new cardlet.
    */
   private milsercardstate m_CardState;
   private iiimenuitem m_UndoPopup;
   private iiimenuitem m_RedoPopup;
   private iiimenuitem m_PrintLabel1;
   private iiimenuitem m_PrintRoutingSlip;


   /**
    * Commands sent to outside listeners through fireActionEvent. Several call sites below pass the
    * same text as literals, so any rename must be made in both places.
    */
   public static final String 	CARD_CHANGED_ACTION 	= "CARD_CHANGED_ACTION";
   public static final String 	RECORD_CHANGED_ACTION 	= "RECORD_CHANGED_ACTION";
   public static final String 	CARD_CLAIMED_ACTION = "CARD_CLAIMED_ACTION";
   public static final String 	ADD_ITEM_RECORD_ACTION = "ADD ITEM RECORD ACTION";
   public static final String 	UPDATE_RECINFO = "UPDATE RECINFO";
   public static final String   SAVE_CARD_AND_ITEM_RECORD = "SAVE CARD AND ITEM RECORD";
   public static final String   CHECK_IN_SELECTED_BOXES = "CHECKIN SELECTED BOXES";
   public static final String   QUIT_ACTION = "QUIT ACTION";
   public static final String   MODIFY_CHECKIN_DATE = "MODIFY CHECKIN DATE";

   /**
    * CardLayout names for the archive chooser and editor. archivepanel uses the same text as
    * literals.
    */
   static final String   ARCHIVE_CHOOSE_MODE = "choose";
   static final String   ARCHIVE_CARD_EDIT = "edit";

   /**
    * Upper bound on box columns per row. adjustCardBoxSize clamps to the same value written as a
    * literal.
    */
   private static final int    MAX_BOXES_PER_ROW = 12;

							// constants for items in context-sensitive
                            // popup made for the Card part
   private static final int    EDIT_CARD        = 0;
   /**
    * Ids of the card popup items, as passed to createMenuitem and switched on in popupAction.
    */
   private static final int    DELETE_CARD      = 1;
   private static final int    ARCHIVE_CARD     = 2;
   private static final int    PRINT_CARD       = 3;

							// constants for items in context-sensitive
                            // popup made for the Box part
   private static final int    MODIFY_BOX             = 0;
   /**
    * Ids of the Box popup items. They do not follow menu order: insert issue is 7 and add issue is
    * 6, and the supplement and index pairs are swapped the same way.
    */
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
    * Ids of the top-level popup items: create card, undo and redo.
    */
   private static final int    CREATE_CARD      = 0;
   private static final int    UNDO_CHANGE      = 1;
   private static final int    REDO_CHANGE      = 2;
   
                                                				// constants for items in context-sensitive
                                                				// popup made for the boxpanel panel
   private static final int    MOVE_BBU         = 0;
   /**
    * Ids for the advanced move items (0 to 2) and the display-format radio items (0 to 2). The
    * RADIO ids match the function popup, where bind is 1 and claim is 2.
    */
   private static final int    MOVE_SUPPLEMENT  = 1;
   private static final int    MOVE_INDEX       = 2;
   private static final int    DISP_FMT_BOX     = 0;
   private static final int    DISP_FMT_LINE    = 1;
   private static final int    DISP_FMT_MARC    = 2;
   private static final int    RADIO_CHECKIN    = 0;
   private static final int    RADIO_BIND       = 1;
   private static final int    RADIO_CLAIM      = 2;

   /**
    * Holds the event most recently built by fireActionEvent.
    */
   private transient ActionEvent actionEvent = null;
   
   // The menu option called "Tools"

   public static final  String MENU_TOOLS = "&Tools";

   // Box Menu

   public static final  String ACTN_CREATE_ITEM = "CreateItem";
   /**
    * Action ids and menu names registered with the action manager. updateToolbar and removeToolbar
    * repeat them as literals, so both places must agree.
    */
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
  
  /**
   * Value of subfield 'e' that asks for e-mail notice on a routing link. selectPatronsToNotify
   * compares against the same text as a literal.
   */
  public static final	String EMAIL_NOTIFY_TAG_STRING = "e";

   private int m_nthBoxToChk;
   /**
    * Box index where selectCurrentBinds starts looking for the next bind group. It moves past each
    * bound or pull-slipped group and goes back to 0 when a cardlet is set.
    */
   private int       m_nLastBind = 0;
   private boolean   m_bCreateItem = false;
   private boolean   m_bCheckinRangeCreateItem = false;
   /**
    * Holdings update mode. Null or "n" means no update, "d" opens the holdings dialog, and "a"
    * updates through milserholding without a dialog.
    */
   private String    m_sHoldUpd;

   /**
    * Label and routing-slip switches set by the container. The first two gate Ctrl+P and printing
    * at check-in; the last two gate slips printed at check-in and slips printed on demand.
    */
   private boolean m_bCanPrintLabels = false;
   private boolean m_bPrintLabels = false;
   private boolean m_bPrtRoutSlipWhenCheckIn = false;
   private boolean m_bPrtRoutSlipOnDemand = false;


   /**
    * Set by actionPerformed when a box or claim dialog is escaped. Loops over the selected boxes
    * test it after each dialog and stop.
    */
   private boolean	m_bStopLooping;
   /**
    * Count prompt for copies and pieces, created the first time a box is checked in without the
    * dialog.
    */
   private boxcpcount m_BoxCpCount = null;


   /**
    * Server channel used for label, routing-slip and archive-option requests.
    */
   private static milproto m_Milproto = new milproto(1);


   /**
    * Row-major index of the box treated as current for check-in. A value of -1 means none has been
    * chosen yet, which makes selectCurrentCheckin ask the cardlet.
    */
   private int m_nCurrentItem = -1;
   /**
    * One-shot flag: when true, the next selectCurrentCheckin asks the cardlet for the next box
    * instead of keeping the position set by keys or clicks.
    */
   private boolean m_bFindNextItem = false;
   private boolean m_bIsEditable = true;
   /**
    * Anchor cell of a shift selection, with the row in x and the column in y. Null means
    * getFirstSelected reloads it from the table's lowest selected cell.
    */
   private Point m_FixedPoint = new Point(0,0);

   /**
    * Weak-binding option, read again by selectCurrent each time the bind function picks a group.
    */
   private boolean m_bWeak;

   /**
    * True while createCard's dialog is up. A second createCard call returns early, and quit
    * discards the unfinished cardlet.
    */
   private Boolean m_CreatingCard = new Boolean(false);

                                // Last edit card action
   private String m_sLastEditCardAction;

   /**
    * Location copied onto the last bound item, reused for later bound items when copy_list does
    * not carry fixed field 79.
    */
   private String m_sLastCheckinBoundLocation;
   private boolean m_bUseLastLocation = false;
   
   /**
    * Set when Escape is pressed on the table, so the matching release can quit.
    */
   private boolean m_bEscPressed;

   // fix point for shift selectiopns.

   //set once the actionmanager has been set up
   private boolean m_bActionsSetup = false;
   //whether the claim and bind functions are available
   private boolean m_bHasClaim = true;
   /**
    * Read from the has_ser_claim and has_ser_bind settings. When false, the matching popup items,
    * actions and Ctrl shortcuts are left out.
    */
   private boolean m_bHasBind = true;
   
   /**
    * The check-in item is always first in the function popup.
    */
   private final int FUNCTION_CHECKIN_MENU_POSITION = 0;
   //menu positions of the claim and bind functions
   private int FUNCTION_CLAIM_MENU_POSITION;
   /**
    * Positions of the claim and bind items in the function popup, assigned in the constructor
    * according to which items exist.
    */
   private int FUNCTION_BIND_MENU_POSITION;
   
   /*-----------------------------------------------------------------------------------------------*/
   /* Constructor																				    */
   /*-----------------------------------------------------------------------------------------------*/
   
   boxpanel(ILSModel ilsModel) {
      
      //querying  EO setting
      m_bHasClaim = !(EOFactory.getEO("has_ser_claim", "b", "true").equals("false")); 
      // Any setting other than "false" keeps the function, including the default "true".
      m_bHasBind = !(EOFactory.getEO("has_ser_bind", "b", "true").equals("false")); 
      // Items after check-in take positions in order. With both functions on, claim is 1 and bind
      // is 2; with claim off, bind becomes 1.
      int count = 1;
      //managing the position of menu items
 		if (m_bHasClaim) {
 			FUNCTION_CLAIM_MENU_POSITION = count++;
 		}
 		else{
 			// Negative values mark a claim or bind item that is not in the popup.
 			FUNCTION_CLAIM_MENU_POSITION = -2;
 			
 		}
 			
 		if (m_bHasBind){
 			FUNCTION_BIND_MENU_POSITION = count++;
 		} else{
 			FUNCTION_BIND_MENU_POSITION = -3;
 			}


        m_ILSModel = ilsModel;

	m_CardletModel = null;

        // Builds the table, the renderer and every popup menu. It must run before setEditable,
        // which writes into the table model and the dialogs.
        loadBoxTable();
        setEditable(true);

       
        setLayout(new BorderLayout());
        add(new JScrollPane(m_BoxTable), BorderLayout.CENTER);

//  Discard all edits when retrieving another card.
			m_UndoManager.discardAllEdits();
			// The undo history is shared across panels, so no snapshot from an earlier card may
			// stay pending here.
			m_CurrentEdit = null;
			m_CardState = null;

        // The check-in date defaults to the server's date rather than the local clock.
        m_CheckInDate = datefield.getDateFromServer();
        // m_ILSListener is still null at this point, so nothing is removed before the listener is
        // built and registered.
        setILSModel(m_ILSModel);
    }
    
    /**
     * Moves the function-change listener to the given model. The listener is created on first use
     * and removed from the previous model before the field is replaced. Event id 51 calls
     * doFunctionChanged; other ids are ignored.
     */
    public void setILSModel(ILSModel ilsModel) {
        
        if(ilsModel != null && m_ILSListener != null) {
            m_ILSModel.removeILSListener(m_ILSListener);
        }
        m_ILSModel = ilsModel;
        if(m_ILSListener == null) {
            
            m_ILSListener = new ILSListener() {
                
                public void ILSAction(ILSEvent e) {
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
    
    /**
     * Returns the model's parent record when it is a bib record, otherwise null, including when no
     * model is set.
     */
    protected BibRecord getBibRecord() {
        WorkRec rec = m_ILSModel != null ? m_ILSModel.getParentRecord() : null;
        return rec instanceof BibRecord ? (BibRecord) rec : null;
    }
    
   /**
    * Asks the current user for the initials level that milserconst assigns to the function.
    */
   private boolean hasAuthorization( ILSModel.Function nFunction) {
      boolean bHasAuthorization = user.getCurrentUser().hasAuthorization(milserconst.getInitialsLevel(nFunction));
           
       return bHasAuthorization;
    }
  
   /**
    * Checks authorization for whichever function the model has active.
    */
   private boolean hasAuthorization()  {
        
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

      // Only left-button clicks set the current item and the anchor.
      if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) == 0) {
         return;
      }
						// Establish currentItem from lead position.
      Point p = m_BoxTable.getLeadSelection();
      // Row-major index of the lead cell. With 6 columns, the cell at row 2, column 3 is box 15.
      m_nCurrentItem = p.x * m_BoxTableModel.getColumnCount() + p.y;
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

      // A double press on a row opens the modify dialog for the selected boxes.
      if( e.getClickCount() == 2 ) {
         int row = m_BoxTable.rowAtPoint(e.getPoint());
         if (row > -1) {
            modifySelectedBoxes();
         }
      }
      
      // A single press updates which items are enabled. Box items are disabled when nothing
      // holding a box is selected, and editing items need both edit mode and rights to edit
      // check-in records.
      if( e.getClickCount() == 1 ) {
         v = getSelectedBoxModels();
				// Enable/disable the box menu options according to if something is selected.
         boolean bEnableBoxMenu = true;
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
      // Remembers an Escape pressed on the table, so that keyReleased quits only for a press that
      // started here.
      if ((e.getSource() == m_BoxTable) && (e.getKeyCode() == KeyEvent.VK_ESCAPE)) {
         m_bEscPressed = true;
      }
   }

   public void keyReleased(KeyEvent e) {
      // Shortcuts fire on key release, and only for events from the box table.
      if (e.getSource() != m_BoxTable) {
	      return;
	   }

      switch (e.getKeyCode()) {

		case KeyEvent.VK_PAGE_UP:
			// Shift+Page Up extends the selection by a screenful of rows instead of scrolling.
			if (e.isShiftDown()) {
				selectShiftPageUpBox();
                break;
			}
			// Scrolls up one estimated screen: the visible rectangle moves up by rows times row
			// height pixels and stops at 0.
			Rectangle visRect = m_BoxTable.getVisibleRect();
			int rows = getEstimatedVisRows();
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
			// Page Down stops at the top of the last row, so the view cannot scroll past the end
			// of the card.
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

         // Ctrl+D cycles the display format. Alt+D sends boxes to the bindery only in the bind or
         // bound function, and then picks the next bind group.
         case KeyEvent.VK_D:
            if (e.isControlDown()) {
                  toggleFormat();
               break;
            }
            if ( e.isAltDown() && (m_ILSModel.getCurrentFunction() == ILSModel.FUNCTION_BIND ||
                                   m_ILSModel.getCurrentFunction() == ILSModel.FUNCTION_BOUND)) {
               toBindery();
               selectCurrent();
            }
            break;
            
			// Ctrl+P prints labels when allowed; otherwise Alt+P prints a routing slip when
			// on-demand slips are on.
			case KeyEvent.VK_P:
				if (e.isControlDown() && m_bCanPrintLabels) {
					printLabels();
					break;
				}
				if (e.isAltDown() && m_bPrtRoutSlipOnDemand) {
					printRoutingSlip();
				}

            break;

		case KeyEvent.VK_ESCAPE:
			// Escape quits only if keyPressed saw the press on the table. The flag is cleared and
			// control falls through to the Q case.
			if (!m_bEscPressed) {
				break;
			}
			m_bEscPressed = false;
			// fall through
		case KeyEvent.VK_Q:
			fireActionEvent(QUIT_ACTION);
			break;

		// Ctrl+L switches to claim when it is available. Alt+L in the bind or bound function
		// prints a pull slip for the selection: with the bind dialog when the AUTO_PRINT_PULL
		// option is on, otherwise through autoPrintBindSlip. The next bind group is then selected.
		case KeyEvent.VK_L:
            if (e.isControlDown()) {
               if (m_bHasClaim)
                  m_ILSModel.setCurrentFunction(ILSModel.FUNCTION_CLAIM);
               break;
            }
            if (e.isAltDown() &&
                (m_ILSModel.getCurrentFunction() == ILSModel.FUNCTION_BIND ||
                 m_ILSModel.getCurrentFunction() == ILSModel.FUNCTION_BOUND)) {
               Vector v = getSelectedBoxes();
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
            if (e.isControlDown() && m_bHasBind) {
               m_ILSModel.setCurrentFunction(ILSModel.FUNCTION_BIND);
            }
            break;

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

      // Alt+K asks listeners to change the check-in date; Ctrl+K switches to the check-in
      // function.
      case KeyEvent.VK_K:
         if (e.isAltDown())
         {
		fireActionEvent(MODIFY_CHECKIN_DATE);
         }
         else if (e.isControlDown()) {
            m_ILSModel.setCurrentFunction(ILSModel.FUNCTION_CHECKIN);
         }
         break;

      // Ctrl+E opens the card editor.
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
		// Pushes the cardlet's boxes, or an empty list, into the table model and redraws. Menu
		// state is recomputed only once actions are installed. CARD_CHANGED_ACTION is sent only
		// when a cardlet is present.
		iiiactionmanager actionMgr;

		if (m_CardletModel == null) {
			m_BoxTableModel.setBoxVector(new Vector());
		} else {
			m_BoxTableModel.setBoxVector(m_CardletModel.getBoxVector());
		}
		tableChanged();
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
      // Selects exactly one box by row-major index and makes it current. The anchor is dropped so
      // getFirstSelected reloads it from the new selection. Example: with 4 columns, box 9 is row
      // 2, column 1.
      int row;
      int col;

      m_nCurrentItem = nthBox;
      row = m_nCurrentItem / m_BoxTableModel.getColumnCount();
      col = m_nCurrentItem % m_BoxTableModel.getColumnCount();

      clearSelected();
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
      // The flag is used once. After this, positions set by arrow keys or clicks are kept until
      // findNextCurrentItem sets it again.
      m_bFindNextItem = false;

      // A negative index from the cardlet means no box qualifies, so the selection is cleared.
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
      // Selects every late box. A milsercardpanel parent is told to enable Claim All only when
      // more than one box is late.
      Vector      v;
      int         nCount = 0;

      clearSelected();

      v = new Vector();
      for (int i = 0; i < m_CardletModel.getBoxCnt(); i++) {
         boxmodel m = m_CardletModel.getBox(i);
         if (m.isLate()) {
            nCount++;
            v.addElement(new Point(i / m_BoxTableModel.getColumnCount(), i % m_BoxTableModel.getColumnCount()));
         }
      }

      if (v.size() > 0) {
         m_BoxTable.setCellSelectionInterval(v);
      }

      // The claim-all button follows the late count: enabled for two or more late boxes, disabled
      // for one or none.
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
      // Selects the first unbroken run of boxes with status 'T'. The scan stops at the first box
      // with another status after that run.
      Vector      v;

      clearSelected();

      v = new Vector();
      boolean bFound = false;
      for (int i = 0; i < m_CardletModel.getBoxCnt(); i++) {
         boxmodel m = m_CardletModel.getBox(i);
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
      // Examples for the last enumeration level: "3-5" gives 5 - 3 + 1 = 3 issues and "1/2" gives
      // 2. A dash or slash in the first position is not treated as a separator.
      String      lastLevel = m.getEnumLevel(enumLevel-1);
      int         slashIndex = lastLevel.indexOf('/');
      int         dashIndex = lastLevel.indexOf('-');
      int         start, end;

      if (dashIndex > 0) {
            start = milserconst.parseInt(lastLevel.substring(0,dashIndex));
         end = Integer.parseInt(lastLevel.substring(dashIndex+1,lastLevel.length()));
         return end - start + 1;
      } else if (slashIndex > 0) {
            return 2; 		// A slash pair counts as two issues.

      }

      return 1;
   }

	/**
	 * Finds and selects the next group of boxes to bind, starting at m_nLastBind. The first box
	 * found on the issue link that starts an issue group supplies the bind unit and the bind
	 * delay. Boxes that follow it and bind with it are collected when their status is 'P', 'A' or
	 * 'S', or 'T' or 'B' with fewer claims than copies, and their issues are counted with
	 * countBindables. If the group falls short, the start moves one box on and the method calls
	 * itself.
	 */
	private void selectCurrentBinds()
	{
		clearSelected();
		boolean selectBegan = true;
		boxmodel box1 = null;
		int nBindUnit = 0;
		int nBindDelay = 0;
		int nbindableCnt = 0;
		int nindex = 0;
		boolean bDelaySatisfied = false;

		int i;
		// First pass: find the group's first box. If none is found, the unit stays 0, so nothing
		// is collected and the search start advances.
		for (i = m_nLastBind; i < m_CardletModel.getBoxCnt(); i++) {
			boxmodel m = m_CardletModel.getBox(i);
			if (m.getLinkModel().isBBULink() && m.isFirstIss()) {
				box1 = m;
				nBindUnit = m_CardletModel.getBindUnit(m);
				nBindDelay = m_CardletModel.getBindDelay(m);
				break;
			}
		}

		m_nLastBind = i;
		// One slot per issue in the unit. A box that counts as several issues uses only one slot.
		int[] aselected = new int[nBindUnit];

		// Second pass: collect boxes until the issue count reaches the unit. A box that binds with
		// the first box but fails the status test ends the group in strict mode, stepping past the
		// first box when it is that box. In weak mode such a box counts toward the unit instead.
		for (; i < m_CardletModel.getBoxCnt() && nbindableCnt < nBindUnit; i++) {
			boxmodel m = m_CardletModel.getBox(i);
			char cStatus = m.getStatus();
			if (cStatus != 'P' && cStatus != 'A' && cStatus != 'S' &&
				(cStatus != 'T' && cStatus != 'B' || m.getClaims() >= m.getCopies())) {
				if (box1.bindWith(m)) {
					if (m_bWeak) {
						if (++nbindableCnt >= nBindUnit)
							break;
					}
					else {
						if (m == box1)
							i++;
						break;
					}
				}
			} else if (m == box1 || box1.bindWith(m)) {
				nbindableCnt += countBindables(m);
				aselected[nindex++] = i;
			}
		}

		// Bind delay: the group qualifies only once nBindDelay more boxes of the same unit that
		// pass the status test follow it. A box that fails the test ends the check early. Example:
		// a delay of 2 needs two such boxes after the group.
		if (nBindDelay > 0) {
			int nBindable = 0;
			for (; i < m_CardletModel.getBoxCnt(); i++) {
				boxmodel m = m_CardletModel.getBox(i);
				if (box1.bindWith(m)) {
					char cStatus = m.getStatus();
					if (cStatus != 'P' && cStatus != 'A' && cStatus != 'S' &&
						(cStatus != 'T' && cStatus != 'B' || m.getClaims() >= m.getCopies())) {
						break;
					} else {
						if (++nBindable >= nBindDelay) {
							bDelaySatisfied = true;
							break;
						}
					}
				}
			}
		} else
			bDelaySatisfied = true;

		// Weak binding accepts any non-empty group; otherwise the counted issues must reach the
		// unit. Example: a unit of 4 with boxes 1, 2 and 3-4 counts 1 + 1 + 2 = 4, so three cells
		// are selected.
		if ((nindex > 0 && m_bWeak || nindex > 0 && nbindableCnt >= nBindUnit) && bDelaySatisfied) {
			Vector v = new Vector();
			for (int k = 0; k < nindex; k++) {
				v.addElement(new Point(aselected[k] / m_BoxTableModel.getColumnCount(),
					aselected[k] % m_BoxTableModel.getColumnCount()));
			}

			m_BoxTable.setCellSelectionInterval(v);
		} else if (m_nLastBind+1 < m_CardletModel.getBoxCnt()) {
			m_nLastBind++;
			aselected = null;
			selectCurrentBinds();
		}
	}

	/**
	 * Safe to call before the table exists.
	 */
	public void clearSelected()
	{
		if (m_BoxTable != null)
			m_BoxTable.clearSelection();
	}

	/**
	 * In the check-in function, asks the server for messages about the cardlet's record. The key
	 * is the record type text followed by the record number. When the reply status is "ok" and
	 * messages came back, they are shown in a scrollable warning box.
	 */
	private void displayCheckinMsg() {
		if (m_ILSModel.getCurrentFunction() != ILSModel.FUNCTION_CHECKIN) {
			System.out.println("not checkin function. returning.............................");
			return;
		}
		if (m_CardletModel == null) return;
		WorkRec rec = m_CardletModel.getRecord();
		if (rec == null)
			return;
		String rectype = rec.getRecordType().toString();
		Hashtable ht = milstdprotocol.getMessages(rectype + rec.getRecordNumber());
		String status = (String)ht.get("status");
		if (status != null && status.equals("ok")) {
			Vector msgVector = (Vector)ht.get("messages");
			if (msgVector != null) {
				milmsgbox msgBox = new milmsgbox("Checkin Record Message Box", milmsgbox.WARNING_DIALOG); // Construct message box.
				JPanel msgPanel = new JPanel();
				msgPanel.setLayout(new GridLayout(0, 1));
				int vSize = msgVector.size();
				// Starting line count: one line per message plus a blank separator between
				// messages.
				int lines = vSize * 2 - 1;
				for (int i = 0; i < vSize; i++) {
					String msg = (String)msgVector.elementAt(i);
					// Wraps at the last space at or before character 142, or cuts at 142 when
					// there is no space; a space at the cut is dropped. Each wrap adds one line to
					// the count.
					while (msg.length() > 142) {
						int j = msg.lastIndexOf(' ', 142);
						if (j == -1)
							j = 142;
						msgPanel.add(new JLabel(msg.substring(0, j)));
						msg = msg.substring(msg.charAt(j) == ' ' ? j + 1 : j);
						lines++;
					}
					msgPanel.add(new JLabel(msg));
					if (i != msgVector.size() - 1)
						msgPanel.add(new JLabel(""));
				}
				// The dialog height is 25 pixels per line, clamped to 100 to 480. For example, 3
				// lines give 75, raised to 100, and 30 lines give 750, cut to 480.
				int winHeight = 25 * lines;
				JScrollPane scrollPane = new JScrollPane(msgPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
				winHeight = winHeight < 100 ? 100 : winHeight;
				winHeight = winHeight > 480 ? 480 : winHeight;
				scrollPane.setPreferredSize(new Dimension(450, winHeight));
				msgBox.addObjElement(scrollPane);
				int result = ((Integer)msgBox.showDialog(getTopLevelFrame())).intValue(); // Show dialog and get answer, if any.
			}
		}
	}

	/**
	 * Selects the boxes the current function works on: the next check-in box, every late box, the
	 * next bind group (after reading the weak-binding option) or the boxes back from the bindery.
	 * If nothing ends up selected, box 0 is selected. The view then scrolls to the first selected
	 * row.
	 */
	public void selectCurrent()
	{
		if (m_CardletModel == null) return;
		if (m_CardletModel.getBoxCnt() <= 0)
			return;

		// The anchor is dropped so the scroll target comes from the new selection.
		m_FixedPoint = null;
		if (m_ILSModel.getCurrentFunction() == ILSModel.FUNCTION_CHECKIN)
			selectCurrentCheckin();
		else if (m_ILSModel.getCurrentFunction() == ILSModel.FUNCTION_CLAIM)
			selectCurrentClaims();
		else if (m_ILSModel.getCurrentFunction() == ILSModel.FUNCTION_BIND) {
		    m_bWeak = optionscache.getInstance().getBooleanValue(OptionKey.WEAK_BINDING, false);
			selectCurrentBinds();
        }
		else if (m_ILSModel.getCurrentFunction() == ILSModel.FUNCTION_BOUND)
			selectCurrentBoundRet();

		// A fallback so the table always shows a selected cell after a function change.
		Vector v = getSelectedBoxes();
		if (v == null || v.size() == 0)
			selectBox(0);

		Point p = getFirstSelected();
		if (p != null)
			m_BoxTable.scrollRectToVisible(m_BoxTable.getCellRect(p.x, 0, true));
	}

	public void selectCurrentLater()
	{
		// Deferred to the event queue, so it runs after the current event and any table updates it
		// causes. Resetting the current item makes the cardlet choose the check-in box afresh;
		// server messages are shown before focus goes back to the table.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				resetCurrentItem();
				selectCurrent();
                AppContext.reloadPage();
                displayCheckinMsg();
				requestFocus();
			}
		});

	}

	/**
	 * Answer 0 (Yes) marks the card 'F'; any other answer leaves its status alone.
	 */
	private void cardFullDialog() {
		milmsgbox mb = new milmsgbox("Change Card Status", milmsgbox.YESORNO_DIALOG);
		String msg = m_String.getString("Last box has been checked in. Change card status to FILLED?");

		mb.addMessage(msg);
		Integer result = (Integer)mb.showDialog(this);
		if (result.intValue() == 0)
			m_CardModel.setStatus('F');
	}

	/**
	 * Answer 0 (Yes) sets the card status to 'C'.
	 */
	private void setCardStatusCurrent() {
		milmsgbox mb = new milmsgbox("Change Card Status", milmsgbox.YESORNO_DIALOG);
		mb.addMessage("Change card status to CURRENT?");
		Integer result = (Integer)mb.showDialog(this);
		if (result.intValue() == 0)
			m_CardModel.setStatus('C');
	}

	private void prepEditBox()
	{
		// The prep and clear pairs keep this panel listening to a shared dialog panel only while
		// it is showing that panel itself.
		m_EditBox.addActionListener(this);
	}
	private void clearEditBox()
	{
		m_EditBox.removeActionListener(this);
	}

	private void showDfltDialog(iiipanel panel, String title)
	{
		showDfltDialog(panel, title, null);
	}

	/**
	 * Shows a panel in the reusable dialog m_Dialog. The dialog is rebuilt when another top-level
	 * frame owns it; a new one gets a look-and-feel listener and this panel as window listener, so
	 * closing it from the window control is handled in windowClosing. Without bounds the dialog
	 * packs to its content.
	 */
	private void showDfltDialog(iiipanel panel, String title, Rectangle bounds)
	{
		if (m_Dialog == null || m_Dialog.getOwner() != getTopLevelFrame()) {
			m_Dialog = new iiidialog(getTopLevelFrame());
			uipropertychangelistener uiListen = new uipropertychangelistener(m_Dialog);
			UIManager.addPropertyChangeListener(uiListen);
			m_Dialog.addWindowListener(this);
		}
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		m_Dialog.setIiipanel(panel);
		m_Dialog.setTitle(title);
		if (bounds == null)
			m_Dialog.pack();
		else {
			// Given bounds are cut to the screen height, so tall dialogs still fit on small
			// screens.
			bounds.height = Math.min(toolkit.getScreenSize().height, bounds.height);
			m_Dialog.setBounds(bounds);
		}
		SwingUtilities.updateComponentTreeUI(m_Dialog);
		m_Dialog.setVisible(true);
	}

	/**
	 * Checks in one box, either directly (bDialog false) or through the edit-box dialog in mode 2.
	 * The direct path asks for copies and pieces, stamps m_CheckInDate, prints, creates items,
	 * updates holdings, offers to mark the card filled and e-mails routed patrons. On the dialog
	 * path, printing and item creation happen in actionPerformed.
	 */
	private void checkinBox(boxmodel m, boolean bDialog)
	{
		WorkRec rec = m_CardletModel.getRecord();
		int nCopies = m.getTotalCopies();
		// A negative arrived value on the card suspends the record's change handling during the
		// check-in, and every return path resumes it.
		boolean bSuspend = m_CardletModel.getCardModel().getBoxArrived() < 0;

		if (bSuspend)
			rec.suspendChanges();

		if (!bDialog) {
			if (m_BoxCpCount == null)
				m_BoxCpCount = new boxcpcount();

			// Copy counts are cumulative. With 5 copies in total and 1 already in, the prompt
			// offers 4, and entering 2 gives 3. Cancel returns 0, leaving the old count. The
			// prompt is skipped when at most one copy remains.
			int nOldCopies = m.getCopies();
			if (nCopies - nOldCopies > 1)
				nCopies = m_BoxCpCount.showDialog("Copies to Check In", "Number of copies", nCopies -nOldCopies) + nOldCopies;

			// Zero happens when the record has no copies, or when none were in before and the
			// prompt was cancelled or answered 0. The box is left unchanged and the next box is
			// made current.
			if (nCopies == 0) {
				milmsgbox warning = new milmsgbox(m_String.getString("Warning"));
				warning.addMessage(m_String.getString("Cannot check-in issue because"));
				warning.addMessage(m_String.getString("check-in record has 0 copies."));
				warning.showDialog(this);
				if (bSuspend)
					rec.resumeChanges();

				findNextCurrentItem();
				return;
			}

			// The pieces prompt appears only when the box asks for it; otherwise 0 pieces are
			// recorded.
			int nPCount = 0;
			if (m.promptPCount())
				nPCount = m_BoxCpCount.showDialog("Pieces received", "Number of pieces", 0);

			m.checkIn(m_CheckInDate, nCopies, nPCount);

			// Printing covers only the newly checked-in copies, numbered from the old count plus
			// one. Labels and legacy slips go together as print method 0 in a single request;
			// otherwise labels use method 1 and the slip goes through printRoutingSlip.
			if (nCopies > nOldCopies) {
				if (m_bPrintLabels && printLabelsEnabled() && m_bPrtRoutSlipWhenCheckIn && !isPrintRoutingUseSpiffyPrint())
					printLabels(m, nOldCopies + 1, nCopies - nOldCopies, 0);
				else {
					if (m_bPrintLabels && printLabelsEnabled())
						printLabels(m, nOldCopies + 1, nCopies - nOldCopies, 1);
					if (m_bPrtRoutSlipWhenCheckIn)
						printRoutingSlip(m, nOldCopies + 1, nCopies - nOldCopies);
				}
			}

			// Item creation runs per box, and also during a multi-box check-in when
			// checkinSelected turned on range creation.
			if (m_bCreateItem || m_bCheckinRangeCreateItem)
				createItem(m);
			if (m_sHoldUpd != null && !m_sHoldUpd.equals("n"))
				updateHoldingStatement(m);
			if (m_CardletModel.isFilled())
				cardFullDialog();
            selectPatronsToNotify(m);
			if (bSuspend)
				rec.resumeChanges();

			// Makes the next selectCurrent ask the cardlet for the next box to check in.
			findNextCurrentItem();
			return;
		}

		// Dialog path: the editbox submit is handled in actionPerformed, which prints, creates
		// items and saves the undo snapshot.
		prepEditBox();
		m_EditBox.setCheckInDate(m_CheckInDate);
		m_EditBox.setMode(2, m, m_CardletModel, m_BoxTable);
		m_EditBox.startPanel();
		showDfltDialog(m_EditBox, editbox.CHECKIN_TITLE, new Rectangle(375, 625));
		if (bSuspend)
			rec.resumeChanges();

		// Holdings are updated after the dialog only when it reports action mode 1.
		if (m_sHoldUpd != null && !m_sHoldUpd.equals("n") && m_EditBox.getActionModePerformed() == 1)
			updateHoldingStatement(m);

		if (m_CardletModel.isFilled())
				cardFullDialog();

        selectPatronsToNotify(m);
		clearEditBox();
	}

	/**
	 * Mode "d" shows checkinholdingspanel for the box in a 600 by 600 dialog. Mode "a" builds
	 * milserholding with the box and shows nothing. Other values do nothing.
	 */
	private void updateHoldingStatement(boxmodel bm) {
		if (m_sHoldUpd.equals("d")) {
			checkinholdingspanel chp = new checkinholdingspanel(m_CardletModel.getRecord());

			chp.startPanel();
			chp.setBoundBox(bm);

			iiidialog dialog = new iiidialog(JOptionPane.getFrameForComponent(this), m_String.getString("Edit LibHas"), true);
			dialog.setIiipanel(chp);
			dialog.setSize(600, 600);
			dialog.show();
		} else if (m_sHoldUpd.equals("a")) {
			milserholding msh = new milserholding(m_CardletModel.getRecord());
			msh.setBoundBox(bm);
		}
	}

    /**
     * Mails a notice that a box arrived: title, cover text, issue text, the URL when there is one,
     * and a closing line.
     */
    public void emailPatron(PatronRecord prec, CheckinRecord crec, boxmodel box ) {
        // The patron field tag is the first character of the email_patron setting, 'z' by default.
        String patronEmailField = EOFactory.getEO("email_patron","s","z");
        VarField fld = FieldUtils.getVarField(prec,patronEmailField.charAt(0));
        if (null == fld) return; // no email field in patron record
        String patronAddress = fld.getContent();
        // Addresses without '@' are skipped silently.
        if (null == patronAddress || patronAddress.indexOf("@") == -1) return;

        final Vector vLines = new Vector();
        vLines.addElement(bibmodel.getTitle(m_CardletModel.getRecord()));
        vLines.addElement(box.getCoverStr());
        vLines.addElement(box.getIssueStr());
		// The URL line is added only when the box's URL is not empty.
		String urlData = box.getUrl();
		if(!urlData.equals(""))
			vLines.addElement(urlData);
        vLines.addElement("has been received by the library.");

        milprintable printData = new milprintable()
        {
            public void addPrintData(List prtData) {
                prtData.addAll(vLines);
            }
        };

        milprinter.getEmailPrinter().setEmailAddress(patronAddress);
        // If the send to the patron fails, the notice goes to the email_printer address when one
        // is set; an empty setting drops it.
        if (!milprinter.getEmailPrinter().print(printData, false)) {
            String defaultAddress = EOFactory.getEO("email_printer", "s", "");

            if (!defaultAddress.equals("")) {
                milprinter.getEmailPrinter().setEmailAddress(defaultAddress);
                milprinter.getEmailPrinter().print(printData);
            }
        }
    }


    public void selectPatronsToNotify(boxmodel m)
    {
        // Only runs when patron routing is on. Each routed patron is loaded and closed again after
        // its routing links are read.
        if (!RoutInfo.isPatronRouting()) return;
        CheckinRecord crec = m_CardModel.getRecord();

        routrec routRec = new routrec(crec);
        RecordID[] patronIDs = routRec.getRoutedPatronIDs();
        for (int i=0; i<patronIDs.length; i++) {
            RecordID patronID = patronIDs[i];
            PatronRecord prec = (PatronRecord)WorkRec.getRecord(this, patronID, RecordOp.READ);
            prec.load();
            RJLFile routModel = new RJLFile(prec);
             List flds = routModel.getRoutLinks();
             for (int j=0; j<flds.size(); j++) {
                 VarField fld = (VarField)flds.get(j);
                 Subfield sfld = FieldUtils.getSubfield(fld,'r');
                 RecordID vfldRecid = RecordID.getRecordID(sfld.getContent());
                 sfld = FieldUtils.getSubfield(fld,'e');
                 // A link needs a record id in subfield 'r' and a non-empty subfield 'e'. Mail
                 // goes out only when 'e' is "e" and the id is this checkin record.
                 if (null==sfld || sfld.getContent().length()<=0 || null == vfldRecid) continue;
                 String emailNotify = sfld.getContent();
                 if (emailNotify.equals("e")) {
                     if (vfldRecid.equals(crec.getRecordID()))
                         emailPatron(prec, crec, m);
                 }
             }
            prec.close();
        }
    }

	/**
	 * True when a SICI tag is configured and the option to show the check-in dialog during SICI is
	 * off. The single '&' evaluates both sides.
	 */
	public boolean isSiciAndShouldNotShowDialog()  {
		String sSici = EOFactory.getEO("sici_tag", "c", "");
		return sSici.length() > 0 & !optionscache.getInstance().getBooleanValue(OptionKey.SHOW_CHECKIN_DIALOG_DURING_SICI, false);
	}

	public void checkinBox(int nBox)
	{
		// Only boxes with status 'E' or 'P' can be checked in; other statuses return at once.
		boxmodel m = m_CardletModel.getBox(nBox);
		if (m.getStatus() != 'E' && m.getStatus() != 'P')
			return;

		// The snapshot is kept in a local and m_CurrentEdit is nulled, so the dialog's own submit
		// records nothing and the whole check-in is saved once below.
		m_CurrentEdit = new StateEdit(m_CardState);
		StateEdit tmp = m_CurrentEdit;
		m_CurrentEdit = null;
		m_bStopLooping = false;
		// With SICI configured and the dialog option off, the box is checked in without a dialog.
		if (isSiciAndShouldNotShowDialog())
			checkinBox(m, false);
		else
			checkinBox(m, true);

		// Escaping the dialog leaves nothing saved, selected or redrawn.
		if (m_bStopLooping) return;

		saveCurrentEdit(tmp);
		selectCurrent();
		updateView();
	}

	/**
	 * Selected cells that hold a box, as boxmodel objects in row-major order. Empty cells after
	 * the last box are skipped.
	 */
	public Vector getSelectedBoxModels()
	{
		Vector v = new Vector();
		for (int i = 0; i < m_BoxTableModel.getRowCount(); i++) {
			for (int j = 0; j < m_BoxTableModel.getColumnCount(); j++) {
				Object obj;
				if (m_BoxTable.isCellSelected(i, j) && (obj = m_BoxTableModel.getValueAt(i, j)) != null)
					v.addElement(obj);
			}
		}

		return v;
	}

	/**
	 * Reselects boxes by model, looking up each box's current index, so a selection survives a
	 * change in column count or a refresh.
	 */
	private void selectBoxes(Vector v)
	{
		if (m_CardletModel == null) return;
		Vector vec = new Vector();

		for (int i = 0; i < v.size(); i++) {
			// The index is mapped back to a cell with the current column count.
			int j = m_CardletModel.getBoxIndex((boxmodel)v.elementAt(i));
			vec.addElement(new Point(j / m_BoxTableModel.getColumnCount(), j % m_BoxTableModel.getColumnCount()));
		}

		if (vec.size() > 0)
			m_BoxTable.setCellSelectionInterval(vec);
	}

	/**
	 * Every selected cell as Point(row, column), empty cells included. Callers must check for null
	 * when reading the box at each point.
	 */
	public Vector getSelectedBoxes()
	{
		Vector v = new Vector();

		for (int i = 0; i < m_BoxTableModel.getRowCount(); i++)
			for (int j = 0; j < m_BoxTableModel.getColumnCount(); j++)
				if (m_BoxTable.isCellSelected(i, j))
					v.addElement(new Point(i, j));

		return v;
	}

	/**
	 * Like getSelectedBoxes, but only cells that hold a box.
	 */
	public Vector getSelectedNonEmptyBoxes()
	{
		Vector v = new Vector();

		for (int i = 0; i < m_BoxTableModel.getRowCount(); i++)
			for (int j = 0; j < m_BoxTableModel.getColumnCount(); j++)
				if (m_BoxTable.isCellSelected(i, j) && m_BoxTableModel.getValueAt(i, j) != null)
					v.addElement(new Point(i, j));

		return v;
	}

	/**
	 * Offers to create item records for a box's checked-in copies. Existing items are counted as
	 * 'r' subfields of the box's user-defined field after refreshValidItems. When they already
	 * cover the copies, only a warning is shown.
	 */
	private void createItem(boxmodel m)
	{
		int nCopies = m.getCopies();
		FieldSpec.MARC fldSpec = m.getUserDefined();
		int ncpy;
		m.refreshValidItems();
		if ((ncpy = fldSpec.getSubfieldCount('r')) >= nCopies) {
			milmsgbox mb = new milmsgbox("Create Item:", milmsgbox.WARNING_DIALOG);
			mb.addMessage(m_String.format("Box already has %0 items for %1 copies", Integer.valueOf(ncpy), Integer.valueOf(nCopies)));
			mb.showDialog(this);
		} else {
			CheckinRecord crec = m_CardletModel.getRecord();
			getBibRecord();
			// The panel is disabled while the create-item dialog runs, and enabled again
			// afterwards.
			setEnabled(false);
			MilSerCheckinCreateNewItem createNewItem = new MilSerCheckinCreateNewItem(this, crec, getBibRecord(), ncpy, nCopies, m);
            createNewItem.showDialog("Create an Item for Serial Check-in");
			// Counts the items the dialog may have created. Every 10, a garbage collection is
			// forced and the count starts over. Example: 3 copies with 1 item adds 2.
			if (nCopies - ncpy >= 1) {
				m_itemCreatedCount += nCopies - ncpy;
				if (m_itemCreatedCount >= 10) {
					System.gc();
					m_itemCreatedCount = 0;
				}
			}
			setEnabled(true);
			// Listeners are asked to refresh record info, and also to save the card and item
			// record when the dialog requests it.
			fireActionEvent("UPDATE RECINFO");
			if (createNewItem.getSaveItemRecAndCard())
				fireActionEvent("SAVE CARD AND ITEM RECORD");
		}
	}

	/**
	 * Creates items for selected boxes with status 'A'; other boxes report that they cannot. Stops
	 * when a dialog sets m_bStopLooping.
	 */
	private void createItemForSelected()
	{
		Vector v = getSelectedBoxes();
		boxmodel m;
		m_bStopLooping = false;
		for (int i = 0; i < v.size(); i++) {
			Point p = (Point)v.elementAt(i);
			if ((m = (boxmodel)m_BoxTableModel.getValueAt(p.x, p.y)) != null) {
				if (m.getStatus() == 'A')
					createItem(m);
				else
					m.cannotCreateItem(this);
				if (m_bStopLooping)
					return;
			}
		}
	}

	/**
	 * Removes blank strings from the end of the vector and stops at the first one with text.
	 */
	private void suppressBlankPage(Vector vStr)
	{
		for (int i = vStr.size() - 1; i >= 0; i--) {
			String str = (String)vStr.elementAt(i);
			if (str.trim().length() == 0)
				vStr.removeElementAt(i);
			else
				break;
		}
	}

	// Asks for a copy range until it is valid; returns the number of copies, or 0 when cancelled.
	public int getLabelRange(boxmodel box, int whatkind, JTextField from, JTextField to)
	{
		// whatkind 1 asks for labels, and any other value asks for routing slips. The same from
		// and to fields are added again on each pass, so the typed values remain when the range
		// has to be entered again. Example: 2 to 4 gives 3 copies.
		int copies = 0;
		int nstart;
		int nend;
		while (true) {
			milmsgbox Editor = new milmsgbox(whatkind == 1 ? "Print Labels" : "Print Routing Slip", 5);
			JPanel panel = new JPanel(new FlowLayout());
			int nRetValue = -1;
			JLabel Instruction = computil.getJLabel(whatkind == 1 ? "Print labels for copies:"
				: "Print routing slip for copies:");

			panel.add(from);
			panel.add(new JLabel(milstring.getInstance().getString("To")));
			panel.add(to);
			Editor.addObjElement(Instruction);
			Editor.addObjElement(panel);
			Editor.addOptButton("&OK");
			Editor.addOptButton("&Cancel");
			Editor.setInitFocusElement(from);
			from.setColumns(5);
			to.setColumns(5);
			nRetValue = (Integer)Editor.showDialog(this);
			nstart = milserconst.parseInt(from.getText());
			nend = milserconst.parseInt(to.getText());
			// Any answer other than OK (0) returns 0 copies.
			if (nRetValue != 0)
				return copies;
			// A start greater than the end keeps the loop going, with an error line in place of
			// the instruction.
			if (nstart <= nend)
				break;
			Instruction.setText("Invalid range...Please reenter:");
		}
		copies = nend - nstart + 1;
		return copies;
	}

    // methods /////////////////////////////////////////////////////////////
    private boolean isPrintRoutingUseSpiffyPrint()
    {
        // check opt and dp3 xml both turned on
        if ( PrintTemplatesUtils.getPtEnableEOValue()
            && PrintTemplatesUtils.getDp3HasPtEOValue()
            && PrintTemplatesGuiUtils.isUsingPrintTemplates(OutputType.ROUTING_SLIP) ) {
            // Template printing is used only when the template setting, the matching server flag
            // and the routing-slip template choice are all on.
            return true;
        }
        return false;
    }

    private void printRoutingSlip()
    {
        // Works on the first selected cell only. The range fields accept 1 up to the box's total
        // copies and default to all of them.
        Vector Selected = m_BoxTable.getSelectedCells();
        if (Selected == null) {
            return;
        }
        // only do 1
        Point p = (Point) Selected.elementAt(0);
        if (p == null) {
            return;
        }
        boxmodel m = (boxmodel) m_BoxTableModel.getValueAt(p.x, p.y);
        if (m == null) {
            return;
        }

        JTextField start = FilteredTextField.getIntegerField(1,
            m.getTotalCopies());
        start.setText("1");

        JTextField end = FilteredTextField.getIntegerField(1,
            m.getTotalCopies());
        end.setText("" + m.getTotalCopies());

        int copies = getLabelRange(m, 2, start, end);
        if (copies != 0) {
            printRoutingSlip(m, milserconst.parseInt(start.getText()), copies);
        }
    }

    private void printRoutingSlip(boxmodel BoxModel, int nstartCopy,
        int numCopies)
    {
        // Template path: one server request per copy, each carrying the box sequence, the copy
        // number, the record number and the record document. The returned rsxml lines are joined
        // with newlines and printed as a routing-slip template. Otherwise the legacy label request
        // with print method 2 prints the slip. Example: start 3 and count 2 ask for copies 3 and
        // 4.
        if (isPrintRoutingUseSpiffyPrint())
        {
            System.out.println("do spiffy print");
            for (int i = 0; i < numCopies; i++)
            {
                milproto.Request req
                    = new milproto.Request("milser_get_routing_xml");
                req.put("box_num", String.valueOf(BoxModel.getSequence()));
                req.put("copy_num", String.valueOf(nstartCopy + i));

                CheckinRecord crec = m_CardletModel.getRecord();
                RecordID crecid = crec.getRecordID();
                req.put("recnum", crecid.toString());

                // The record's document travels with the request, so unsaved card edits are
                // included in the slip.
                crec.getDocument().write(req);

                Map response = m_Milproto.sendPost(req);
                List rsxmllist = (List)response.get("rsxml");
                int size = (rsxmllist ==null) ? 0 : rsxmllist.size();
                StringBuffer sb = new StringBuffer();
                for (int j = 0; j < size; j++) {
                    sb.append((String)rsxmllist.get(j));
                    sb.append("\n");
                }
                Map params = new HashMap();
                // UTF-8 is required on every Java platform, so the encoding exception does not
                // occur in practice.
                try {
                    ByteArrayInputStream bais
                        = new ByteArrayInputStream(sb.toString().getBytes("UTF-8"));
                    DataSourceFactory dsf = DataSourceFactory.getImplementation();
                    DataSource ds
                        = dsf.getDataSource(bais, null, params);
                    PrintTemplatesGuiUtils.print(this, OutputType.ROUTING_SLIP, 
                        ds, null, null, null);
                }
                catch (UnsupportedEncodingException usee)
                {}
            }
        }
        else
        {
            System.out.println("do legacy print");
            printLabels(BoxModel, nstartCopy, numCopies, 2);
        }

    }

    private void printLabels()
    {
        // Same flow as the routing slip, using print method 1 for labels.
        Vector Selected = m_BoxTable.getSelectedCells();
        if (Selected == null) {
            return;
        }
        // only do 1
        Point p = (Point) Selected.elementAt(0);
        if (p == null) {
            return;
        }
        boxmodel m = (boxmodel) m_BoxTableModel.getValueAt(p.x, p.y);
        if (m == null) {
            return;
        }
        JTextField start = FilteredTextField.getIntegerField(1,
            m.getTotalCopies());
        start.setText("1");

        JTextField end = FilteredTextField.getIntegerField(1,
            m.getTotalCopies());
        end.setText("" + m.getTotalCopies());

        int copies = getLabelRange(m, 1, start, end);
        if (copies != 0) {
            printLabels(m, milserconst.parseInt(start.getText()), copies, 1);
        }
    }

    private void printLabels(boxmodel BoxModel, int nstartCopy, int nnumCopies,
        int printMethod)
    {
        getTopLevelFrame();

        // Print methods 0, 1 and 2 are sent to the server with the box and the copy range; any
        // other value returns without printing.
        if (printMethod < 0 || printMethod > 2)
        {
            return;
        }

        milprinter labelPrinter = milprinter.getLabelPrinter();
        labelPrinter.setParent(getTopLevelFrame());
        // If no label printer has been chosen yet, the user picks one, and cancelling stops here.
        if (!labelPrinter.isPrinterSet())
        {
            if(!labelPrinter.select(true))
            {
                return;
            }
        }

        CheckinRecord crec = m_CardletModel.getRecord();
        RecordID crecid = crec.getRecordID();

        milproto.Request req = new milproto.Request("milser_print_labels");
        req.put("recnum", crecid.toString());
        req.put("box_num", String.valueOf(BoxModel.getSequence()));
        req.put("start_copy", String.valueOf(nstartCopy));
        req.put("num_copies", String.valueOf(nnumCopies));
        req.put("print_method", "" + printMethod);
        crec.getDocument().write(req);

        Map response = m_Milproto.sendPost(req);
        // Only a local printer prints the returned lines here. Method 2 reads the "routingslip"
        // list and the others read "labels". Each line becomes a one-column row, printed with page
        // numbers and section separators off.
        if (labelPrinter.isLocalPrinter())
        {
            Vector labelBuffer;
            if (printMethod != 2)
            {
                labelBuffer = (Vector) response.get("labels");
            }
            else
            {
                labelBuffer = (Vector) response.get("routingslip");
            }

            if(labelBuffer == null || labelBuffer.size() == 0)
            {
                return;
            }
            System.out.println(labelBuffer);

            final Vector labelLines = new Vector(labelBuffer.size());
            for (int i = 0; i < labelBuffer.size(); i++)
            {
                Vector row = new Vector(1);
                row.addElement(labelBuffer.elementAt(i));
                labelLines.addElement(row);
            }

            milprintable mp = new milprintable()
            {
                public void addPrintData(List prtData)
                {
                    prtData.addAll(labelLines);
                }
            };
            PrintDoc doc = new PrintDoc(mp);
            doc.setPageNumbering(false);
            doc.useSectionSeparator(false);
            labelPrinter.print(doc);
        }
    }

    private void prepBindBox()
    {
        m_BindBox.addActionListener(this);
    }

    private void clearBindBox()
    {
        m_BindBox.removeActionListener(this);
    }

    public void printBindSlip()
    {
        // Opens the bind box in mode 0 for the non-empty selected boxes; an empty selection does
        // nothing.
        Vector v = getSelectedNonEmptyBoxes();
        if (v != null && v.size() > 0)
        {
            prepBindBox();
            m_BindBox.setMode(0, v, m_CardletModel,
                m_BoxTableModel, m_ILSModel);
            m_BindBox.startPanel();
            showDfltDialog(m_BindBox, m_BindBox.PRT_SLIP_TITLE,
                new Rectangle(375, 425));
            clearBindBox();
        }
    }

    public void autoPrintBindSlip()
    {
        // Prints the pull slip without a dialog, using bind box mode 0.
        Vector v = getSelectedNonEmptyBoxes();
        if (v != null && v.size() > 0)
        {
            m_BindBox.setMode(0, v, m_CardletModel,
                m_BoxTableModel, m_ILSModel);
            m_BindBox.autoPrintPullSlip();

            Point p = getLastSelected();
            if (p != null)
            {
                // The next bind search starts just after the last selected cell. With 6 columns
                // and a last cell of (1, 2), it starts at box 9.
                m_nLastBind = p.x * m_BoxTableModel.getColumnCount() + p.y + 1;
            }
        }
    }

    public boolean isShowPopup4PrintPull()
    {
        // Returns the AUTO_PRINT_PULL option; keyReleased uses it to choose between printBindSlip
        // and autoPrintBindSlip.
        loginOptions MilOpt = optionscache.getInstance();
        boolean bEnabled = MilOpt.getBooleanValue(OptionKey.AUTO_PRINT_PULL);
        return bEnabled;
    }

    public void toBindery()
    {
        Vector v = getSelectedBoxes();
        // The snapshot is saved by bindActions when the dialog submits in mode 2. An empty
        // selection opens no dialog, and the snapshot is left pending.
        m_CurrentEdit = new StateEdit(m_CardState);

        if (v != null && v.size() != 0)
        {
            prepBindBox();
            m_BindBox.setMode(2, v, m_CardletModel,
                m_BoxTableModel, m_ILSModel);
            m_BindBox.reinitBindFiles();
            m_BindBox.startPanel();
            showDfltDialog(m_BindBox, m_BindBox.TO_BINDER_TITLE,
                new Rectangle(375, 625));
            clearBindBox();
        }
    }

    public void retFromBind()
    {
        Vector v = getSelectedBoxes();
        // Return from bindery is mode 1, and the dialog opens even with an empty selection.
        // bindActions saves the snapshot on submit.
        m_CurrentEdit = new StateEdit(m_CardState);
        prepBindBox();
        m_BindBox.setMode(1, v, m_CardletModel,
            m_BoxTableModel, m_ILSModel);
        m_BindBox.startPanel();
        showDfltDialog(m_BindBox, m_BindBox.RET_FROM_BIND_TITLE,
            new Rectangle(375, 625));
        clearBindBox();
    }

    /**
     * Checks in every selected box with status 'E' or 'P' under one undo edit, deciding per box
     * whether to use the dialog. It stops at the first escaped dialog. Boxes done before that stay
     * checked in and are saved as one edit, while an escape on the first box saves nothing.
     */
    public void checkinSelected()
    {
        boolean bChanges = false;
        boolean bDialog  = true;
        Vector v = getSelectedBoxes();

        // The edit is held in a local and m_CurrentEdit is nulled, so the dialogs' submits do not
        // save their own edits.
        m_CurrentEdit = new StateEdit(m_CardState);
        StateEdit tmp = m_CurrentEdit;
        m_CurrentEdit = null;

        // Range item creation applies only when item creation is on and more than one cell is
        // selected. It is switched off again after the loop.
        m_bCheckinRangeCreateItem = (m_bCreateItem && v.size() > 1);

        for (int i = 0; i < v.size(); i++)
        {
            Point p = (Point) v.elementAt(i);
            boxmodel m = (boxmodel) m_BoxTableModel.getValueAt(p.x, p.y);

            if (m != null && 
                (m.getStatus() == 'E' ||
                m.getStatus() == 'P') )
            {
                // When the always-show-dialog option is off, a box with both a cover date and a
                // first enumeration level, or a link with no enumeration levels, is checked in
                // directly; other boxes get the dialog.
                boolean bAlwaysShowCheckinDialog = checkinDialogEnabled();
                if(!bAlwaysShowCheckinDialog)
                {
                    bDialog = true;
                    if( !m.getCoverDate(0).equals("") &&
                        !m.getEnumLevel(0).equals("") )
                    {
                        bDialog = false;
                    }

                    if(m.getLinkModel().getEnumLevelCount() == 0)
                    {
                        bDialog = false;
                    }
                }

                m_bStopLooping = false;
                checkinBox(m, bDialog);
                if (m_bStopLooping)
                {
                    break;
                }
                bChanges = true;
            }
        }
        m_bCheckinRangeCreateItem = false;

        if (bChanges)
        {
            saveCurrentEdit(tmp);
            // bDialog holds the last box's choice. The dialog path already refreshed through
            // actionPerformed, so only a direct last check-in needs updateView here.
            if (!bDialog)
            {
                updateView();
            }
            selectCurrent();
        }
    }

    /**
     * Keeps fixed field "39" of the checkin record in step with the first expected box. The value
     * is the box's transaction date plus its claim days, written in the order of the date format.
     * The field is emptied when no box is expected, and when the box has no transaction date but
     * the field holds text.
     */
    public void updateClaimon()
    {
        if (m_CardletModel == null)
        {
            return;
        }
        // The first expected box is searched for from index 0.
        boxmodel box = m_CardletModel.getFirstExpected(0);
        CheckinRecord crec = m_CardletModel.getRecord();
        FixField ffld = FieldUtils.getFixField(crec,
            FieldSpecFactory.getFix("39"));
        String oldData = ffld.getContent();

        // Change handling is suspended around the write, so the update does not count as a user
        // edit.
        if (box == null)
        {
            if (oldData != null)
            {
                crec.suspendChanges();
                FieldUtils.setContent(ffld, "");
                crec.resumeChanges();
            }
            return;
        }

        // With no transaction date the field is emptied without suspending change handling.
        GregorianCalendar calendar = box.getTransDateGregorianCalendar();
        if (calendar == null)
        {
            if (oldData == null || oldData.equals(""))
            {
                return;
            }

            FieldUtils.setContent(ffld, "");
            return;
        }
        int claimDays = box.getClaimDays();
        calendar.add(GregorianCalendar.DAY_OF_MONTH, claimDays);
        int year = calendar.get(GregorianCalendar.YEAR);
        int month = calendar.get(GregorianCalendar.MONTH) + 1;
        int date = calendar.get(GregorianCalendar.DAY_OF_MONTH);
        String newData = "";
        char[] datefmt = (new envvariables()).getDateFmt().toCharArray();
        // The date is built from the first three format letters: 'd' and 'm' as two digits with a
        // leading zero, 'y' as the full year; other letters add nothing. Example: format "mdy",
        // month 3 and day 7 give "0307" followed by the year.
        for (int i = 0; i < 3; i++)
        {
            switch(datefmt[i])
            {
                case  'd':
                    if (date < 10)
                        newData += "0" + date;
                    else
                        newData += date;
                    break;
                case  'm':
                    if (month < 10)
                        newData += "0" + month;
                    else
                        newData += month;
                    break;
                case  'y':
                    newData += year;
                    break;
                default:
                    break;
            }
        }

        // Written only when the field already had content, even empty content, and the new text
        // differs.
        if (oldData != null && oldData.compareTo(newData) != 0)
        {
            crec.suspendChanges();
            FieldUtils.setContent(ffld, newData);
            crec.resumeChanges();
        }
    }

    private void prepClaimBox()
    {
        m_ClaimBox.addActionListener(this);
    }

    private void clearClaimBox()
    {
        m_ClaimBox.removeActionListener(this);
    }

    /**
     * Opens the claim dialog in mode 0 for the box at a cell; empty cells and a missing cardlet do
     * nothing. The title adds the cover and issue text, separated by middle dots.
     */
    private void claimBox(int row, int col)
    {
        if (m_CardletModel == null)
        {
            return;
        }

        boxmodel m = (boxmodel) m_BoxTableModel.getValueAt(row, col);
        if (m == null)
        {
            return;
        }

        prepClaimBox();
        m_ClaimBox.setMode(0, m, m_CardletModel,
            m_BoxTable);
        m_ClaimBox.startPanel();
        String sTitle = claimbox.CLAIM_BOX_TITLE + " " + "\u00b7" + " "
            + m.getCoverStr() + " " + "\u00b7" + " " + m.getIssueStr();
        showDfltDialog(m_ClaimBox, sTitle, new Rectangle(375, 625));
        clearClaimBox();
    }

    /**
     * Claims each selected cell in turn under one undo edit, and stops when a claim dialog is
     * escaped or quit.
     */
    public void claimOne()
    {
        if (m_CardletModel == null)
        {
            return;
        }
        Vector v = getSelectedBoxes();
        // Nulling m_CurrentEdit stops each claim dialog's submit from saving its own edit.
        m_CurrentEdit = null;
        StateEdit temp = new StateEdit(m_CardState);
        m_bStopLooping = false;
        int i;
        for (i = 0; i < v.size(); i++)
        {
            Point p = (Point) v.elementAt(i);
            claimBox(p.x, p.y);
            if (m_bStopLooping)
            {
                break;
            }

        }
        // Escaping on the first cell leaves i at 0, so nothing is saved. A later escape saves the
        // claims made up to then.
        if (i > 0)
        {
            saveCurrentEdit(temp);
        }
    }


    /**
     * Opens the claim-all dialog (mode 1) starting from the first selected box. The snapshot is
     * saved by actionPerformed on submit.
     */
    public void claimAll()
    {
        if (m_CardletModel == null)
        {
            return;
        }
        if (m_CardletModel.getBoxCnt() <= 0)
        {
            return;
        }

        m_CurrentEdit = new StateEdit(m_CardState);
        prepClaimBox();
        m_ClaimBox.setMode(1, getFirstSelectedBox(),
            m_CardletModel, m_BoxTable);
        m_ClaimBox.startPanel();
        showDfltDialog(m_ClaimBox, m_ClaimBox.CLAIM_ALL_TITLE,
            new Rectangle(375, 500));
        clearClaimBox();
    }

    /**
     * Switches the panel to another card and cardlet; both may be null. The boxes selected before
     * are selected again afterwards by model. The undo history is cleared and the undo target is
     * rebuilt for the new cardlet. The bind search and the anchor start over, and the view is
     * refreshed only when a card is given.
     */
    public synchronized void setCardlet(cardmodel    cardModel,
                           cardletmodel cardletModel)
    {
        // The selection is read before the model changes, because it is taken from the old table
        // contents.
        Vector v = getSelectedBoxModels();

        m_UndoManager.discardAllEdits();
        m_CardModel    = cardModel;
        m_CardletModel = cardletModel;

        if (cardModel != null)
        {
            setUndoMenus();
            updateView();
        }

        // Built after updateView, so the undo target always follows the cardlet just set.
        m_CardState = new milsercardstate(m_CardletModel);
        m_nLastBind = 0;
        m_FixedPoint = null;
        selectBoxes(v);

        Point p = getFirstSelected();
        if (p != null)
        {
            m_BoxTable.scrollRectToVisible(
                m_BoxTable.getCellRect(p.x, 0, true));
        }
    }

    /**
     * Registers the Tools actions with the action manager: Create Card, the five submenus, and
     * Undo (Ctrl+Z) and Redo (Ctrl+Y), both fired on key release.
     */
    private void updateToolbar(iiiactionmanager actionMgr)
    {
        Vector order = new Vector();
        order.addElement("CreateCard");
        order.addElement("Separator");
        order.addElement("&Box Menu");
        order.addElement("&Advanced Options");
        order.addElement("&Card Menu");
        order.addElement("Card Displa&y");
        order.addElement("Card Fu&nction");
        order.addElement("Separator");
        order.addElement("Undo");
        order.addElement("Redo");

        actionMgr.add("&Tools", new iiiaction("CreateCard", "Create Car&d")
            {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                createCard();
            }
        });
        createBoxSubMenu(actionMgr);
        createAdvSubMenu(actionMgr);
        createCardSubMenu(actionMgr);
        createDispSubMenu(actionMgr);
        createFuncSubMenu(actionMgr);

        iiiaction undoAction = new iiiaction("Undo", "&Undo")
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                undoChange();
            }
        };
        undoAction.putValue(Action.ACCELERATOR_KEY,
            KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_MASK, true));
        actionMgr.add("&Tools", undoAction);

        iiiaction redoAction = new iiiaction("Redo", "&Redo")
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                redoChange();
            }
        };
        redoAction.putValue(Action.ACCELERATOR_KEY,
            KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_MASK, true));
        actionMgr.add("&Tools", redoAction);

        refreshMainFrame();
    }

    /**
     * Adds the Box Menu actions. The addBoxes mode chooses link and position: 3 and 4 add or
     * insert issue boxes, 5 and 6 supplement boxes, 7 and 8 index boxes. Odd modes add at the end
     * of the card and even modes insert before the selection. The supplement and index actions
     * first make sure their link exists.
     */
    private void createBoxSubMenu(iiiactionmanager actionMgr)
    {
        actionMgr.createSubMenu("&Tools", "&Box Menu");
        iiiaction itemaction = new iiiaction("CreateItem",
            "&Create Item for Box")
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                createItemForSelected();
            }
        };
        itemaction.putValue(Action.ACCELERATOR_KEY,
            KeyStroke.getKeyStroke('R', KeyEvent.CTRL_MASK));
        actionMgr.add("&Box Menu", itemaction);

        iiiaction modifyAction = new iiiaction("ModifyBox",
            "&Modify Boxes Individually")
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                modifySelectedBoxes();
            }
        };
        modifyAction.putValue(Action.ACCELERATOR_KEY,
            KeyStroke.getKeyStroke('M', KeyEvent.CTRL_MASK));
        actionMgr.add("&Box Menu", modifyAction);

        iiiaction extrapAction = new iiiaction("Extrapolate",
            "&Extrapolate Boxes")
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                extrapolateBoxes();
            }
        };
        extrapAction.putValue(Action.ACCELERATOR_KEY,
            KeyStroke.getKeyStroke('O', KeyEvent.CTRL_MASK));
        actionMgr.add("&Box Menu", extrapAction);


        iiiaction delAction = new iiiaction("DeleteBox",
            "&Delete Boxes")
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                deleteBoxes();
            }
        };
        delAction.putValue(Action.ACCELERATOR_KEY,
            KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, true));
        actionMgr.add("&Box Menu", delAction);

        iiiaction upGroupAction = new iiiaction("UpdateGroup",
            "&Update Boxes as a Group")
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                updateBoxes();
            }
        };
        upGroupAction.putValue(Action.ACCELERATOR_KEY,
            KeyStroke.getKeyStroke(KeyEvent.VK_U, KeyEvent.CTRL_MASK, true));
        actionMgr.add("&Box Menu", upGroupAction);

        iiiaction refreshExpectedAction = new iiiaction("RefreshExpected",
            "&Refresh Expected Dates")
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                refreshExpectedDates();
            }
        };

        refreshExpectedAction.putValue(Action.ACCELERATOR_KEY,
            KeyStroke.getKeyStroke(KeyEvent.VK_R,
                KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK, true));
        actionMgr.add("&Box Menu", refreshExpectedAction);

        iiiaction insAction = new iiiaction("InsertBBU",
            "&Insert Issue Boxes before Selected")
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                addBoxes(4);
            }
        };
        insAction.putValue(Action.ACCELERATOR_KEY,
            KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0, true));
        actionMgr.add("&Box Menu", insAction);

        iiiaction addAction = new iiiaction("AddBBU",
            "&Add Issue Boxes at End of Card")
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                addBoxes(3);
            }
        };
        addAction.putValue(Action.ACCELERATOR_KEY,
            KeyStroke.getKeyStroke(KeyEvent.VK_INSERT,
                KeyEvent.ALT_MASK, true));
        actionMgr.add("&Box Menu", addAction);

        iiiaction suppIns = new iiiaction("InsertSupplement",
            "Insert Supp&lement Boxes before Selected")
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                if (startSupplementLink())
                {
                    addBoxes(6);
                }
            }
        };
        suppIns.putValue(Action.ACCELERATOR_KEY,
            KeyStroke.getKeyStroke(KeyEvent.VK_INSERT,
                KeyEvent.SHIFT_MASK, true));
        actionMgr.add("&Box Menu", suppIns);

        iiiaction suppAdd = new iiiaction("AddSupplement",
            "Add &Supplement Boxes at End of Card")
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                if (startSupplementLink())
                {
                    addBoxes(5);
                }
            }
        };
        suppAdd.putValue(Action.ACCELERATOR_KEY,
            KeyStroke.getKeyStroke(KeyEvent.VK_INSERT,
                KeyEvent.SHIFT_MASK | KeyEvent.ALT_MASK, true));
        actionMgr.add("&Box Menu", suppAdd);

        iiiaction indexIns = new iiiaction("InsertIndex",
            "Insert Inde&x Boxes before Selected")
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                if (startIndexLink())
                {
                    addBoxes(8);
                }
            }
        };
        indexIns.putValue(Action.ACCELERATOR_KEY,
            KeyStroke.getKeyStroke(KeyEvent.VK_INSERT,
                KeyEvent.CTRL_MASK, true));
        actionMgr.add("&Box Menu", indexIns);

        iiiaction indexAdd = new iiiaction("AddIndex",
            "Add I&ndex Boxes at End of Card")
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                if (startIndexLink())
                {
                    addBoxes(7);
                }
            }
        };
        indexAdd.putValue(Action.ACCELERATOR_KEY,
            KeyStroke.getKeyStroke(KeyEvent.VK_INSERT,
                KeyEvent.ALT_MASK | KeyEvent.CTRL_MASK, true));
        actionMgr.add("&Box Menu", indexAdd);

        setupPrintActions(actionMgr);
    }

	/**
	 * While these actions exist, Ctrl+P goes to Print Labels, so the table's print action moves to
	 * Ctrl+Shift+P. removePrintActions gives Ctrl+P back.
	 */
	private void setupPrintActions(iiiactionmanager actionMgr) {
		iiiaction printLabelAction = new iiiaction("PrintLabel", "&Print Labels") {
			public void actionPerformed(ActionEvent e) {
				printLabels();
			}
		};

		iiiaction routingSlipAction = new iiiaction("PrintRoutingSlip", "Print R&outing Slip") {
			public void actionPerformed(ActionEvent e) {
				printRoutingSlip();
			}
		};
		actionMgr.putActionValue("PrintTable", "AcceleratorKey", KeyStroke.getKeyStroke("ctrl shift P"));
		printLabelAction.putValue("AcceleratorKey", KeyStroke.getKeyStroke("ctrl P"));
		routingSlipAction.putValue("AcceleratorKey", KeyStroke.getKeyStroke("alt O"));
		actionMgr.add("&Box Menu", printLabelAction);
		actionMgr.add("&Box Menu", routingSlipAction);
	}

	private void removePrintActions(iiiactionmanager actionMgr) {
		actionMgr.remove("PrintLabel");
		actionMgr.remove("PrintRoutingSlip");
		actionMgr.putActionValue("PrintTable", "AcceleratorKey", KeyStroke.getKeyStroke("ctrl P"));

	}

	/**
	 * The radio items set the card's display-format code: 'C' for Box, 'L' for Line, 'M' for MARC.
	 */
	private void createDispSubMenu(iiiactionmanager actionMgr) {
		actionMgr.createRadioSubMenu("&Tools", "Card Displa&y");
		actionMgr.add("Card Displa&y", new iiiaction("BoxMode", "&Box") {
			public void actionPerformed(ActionEvent e) {
				boxpanel.this.changeDispFmt('C');
			}
		});
		actionMgr.add("Card Displa&y", new iiiaction("LineMode", "&Line") {
			public void actionPerformed(ActionEvent e) {
				boxpanel.this.changeDispFmt('L');
			}
		});
		actionMgr.add("Card Displa&y", new iiiaction("MARCMode", "&MARC") {
			public void actionPerformed(ActionEvent e) {
				boxpanel.this.changeDispFmt('M');
			}
		});
	}

	/**
	 * Check-in is always present. Claim and bind are added only when enabled, matching the popup
	 * built by createFunctionMenu.
	 */
	private void createFuncSubMenu(iiiactionmanager actionMgr) {
		actionMgr.createRadioSubMenu("&Tools", "Card Fu&nction");
		iiiaction checkinAction = new iiiaction("CheckinFunc", "Check &in_SER") {
			public void actionPerformed(ActionEvent e) {
				boxpanel.this.m_ILSModel.setCurrentFunction(ILSModel.FUNCTION_CHECKIN);
			}
		};
		checkinAction.putValue("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_K, KeyEvent.CTRL_MASK, true));
		actionMgr.add("Card Fu&nction", checkinAction);
		if (m_bHasClaim) {
			iiiaction claimAction = new iiiaction("ClaimFunc", "C&laim") {
				public void actionPerformed(ActionEvent e) {
					boxpanel.this.m_ILSModel.setCurrentFunction(ILSModel.FUNCTION_CLAIM);
				}
			};
			claimAction.putValue("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_MASK, true));
			actionMgr.add("Card Fu&nction", claimAction);
		}
		if (m_bHasBind) {
			iiiaction bindAction = new iiiaction("BindFunc", "&Bind") {
				public void actionPerformed(ActionEvent e) {
					boxpanel.this.m_ILSModel.setCurrentFunction(ILSModel.FUNCTION_BIND);
				}
			};
			bindAction.putValue("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.CTRL_MASK, true));
			actionMgr.add("Card Fu&nction", bindAction);
		}
	}

	/**
	 * Move operations 0, 1 and 2 act on the issue, supplement and index links through
	 * getModelType.
	 */
	private void createAdvSubMenu(iiiactionmanager actionMgr) {
		actionMgr.createSubMenu("&Tools", "&Advanced Options");
		actionMgr.add("&Advanced Options", new iiiaction("MoveIssue", "Move &Issue Level") {
			public void actionPerformed(ActionEvent e) {
				boxpanel.this.moveEnumLevel(0);
			}
		});
		actionMgr.add("&Advanced Options", new iiiaction("MoveSupplement", "Move &Supplement Level") {
			public void actionPerformed(ActionEvent e) {
				boxpanel.this.moveEnumLevel(1);
			}
		});
		actionMgr.add("&Advanced Options", new iiiaction("MoveIndex", "Move Inde&x Level") {
			public void actionPerformed(ActionEvent e) {
				boxpanel.this.moveEnumLevel(2);
			}
		});
	}

	private void createCardSubMenu(iiiactionmanager actionMgr) {
		actionMgr.createSubMenu("&Tools", "&Card Menu");
		iiiaction editAction = new iiiaction("EditCard", "&Edit Card") {
			public void actionPerformed(ActionEvent e) {
				boxpanel.this.modifyCard();
			}
		};
		actionMgr.add("&Card Menu", editAction);
		iiiaction delAction = new iiiaction("DeleteCard", "&Delete Card") {
			public void actionPerformed(ActionEvent e) {
				boxpanel.this.deleteCard();
			}
		};
		actionMgr.add("&Card Menu", delAction);
		iiiaction archAction = new iiiaction("ArchiveCard", "&Archive Card") {
			public void actionPerformed(ActionEvent e) {
				boxpanel.this.archiveCard();
			}
		};
		actionMgr.add("&Card Menu", archAction);
	}

	public cardletmodel getCardlet() {
		return m_CardletModel;
	}

	/**
	 * Removes every action and submenu that updateToolbar and its helpers added, and undoes the
	 * print accelerator swap.
	 */
	private void removeToolbar(iiiactionmanager actionMgr) {
		actionMgr.remove("CreateItem");
		actionMgr.remove("ModifyBox");
		actionMgr.remove("Extrapolate");
		actionMgr.remove("CreateCard");
		actionMgr.remove("DeleteBox");
		actionMgr.remove("UpdateGroup");
		actionMgr.remove("RefreshExpected");
		actionMgr.remove("InsertBBU");
		actionMgr.remove("AddBBU");
		actionMgr.remove("InsertSupplement");
		actionMgr.remove("AddSupplement");
		actionMgr.remove("InsertIndex");
		actionMgr.remove("AddIndex");
		removePrintActions(actionMgr);
		actionMgr.remove("EditCard");
		actionMgr.remove("DeleteCard");
		actionMgr.remove("ArchiveCard");
		actionMgr.remove("MoveIssue");
		actionMgr.remove("MoveSupplement");
		actionMgr.remove("MoveIndex");
		actionMgr.remove("BoxMode");
		actionMgr.remove("LineMode");
		actionMgr.remove("MARCMode");
		actionMgr.remove("CheckinFunc");
		actionMgr.remove("ClaimFunc");
		actionMgr.remove("BindFunc");
		actionMgr.remove("Undo");
		actionMgr.remove("Redo");
		actionMgr.removeSubMenu("&Tools", "&Box Menu");
		actionMgr.removeSubMenu("&Tools", "&Card Menu");
		actionMgr.removeSubMenu("&Tools", "&Advanced Options");
		actionMgr.removeSubMenu("&Tools", "Card Displa&y");
		actionMgr.removeSubMenu("&Tools", "Card Fu&nction");
		actionMgr = null;
	}

	/**
	 * Closes the panel's card. A card still being created has its editor dialog hidden and its
	 * unfinished cardlet deleted; then the selection and the cardlet are cleared.
	 */
	public void quit() {
		synchronized (m_CreatingCard) {
			if (m_CreatingCard.booleanValue()) {
				iiidialog d = iiidialog.getIiipanelParent(m_EditCard);
				if (d != null) {
					d.setVisible(false);
				}
				m_CardModel.deleteCardlet(m_CardletModel);
				m_CreatingCard = new Boolean(false);
			}
		}
		clearSelected();
		setCardlet(null, null);
	}

	/**
	 * The flag is set first so the later calls and updateView may touch the action manager. Then
	 * the actions are built, the function radio item is marked and enablement is applied.
	 */
	public void setupActions(iiiactionmanager actionMgr) {
		m_bActionsSetup = true;
		updateToolbar(actionMgr);
		setFunctionGroups(actionMgr);
		setMenus(actionMgr);
	}

	void resetActionSetup() {
		m_bActionsSetup = false;
	}

	/**
	 * Leaving while in the claim function first refreshes fixed field "39".
	 */
	public void removeActions(iiiactionmanager actionMgr) {
		if (m_ILSModel.getCurrentFunction() == ILSModel.FUNCTION_CLAIM)
			updateClaimon();
		if (actionMgr != null) {
			removeToolbar(actionMgr);
			refreshMainFrame();
		}
		m_bActionsSetup = false;
	}

	/**
	 * The stored flag records the caller's request. The table model and dialogs become editable
	 * only when the user may also edit check-in records.
	 */
	public void setEditable(boolean bIsEditable) {
		m_bIsEditable = bIsEditable;
		m_BoxTableModel.setEditable(bIsEditable && canEditCheckin());
		m_EditCard.setEditable(bIsEditable && canEditCheckin());
		m_EditBox.setEditable(bIsEditable && canEditCheckin());
	}

	/**
	 * Shows the cardlet's error text when the cardlet reports itself bad, otherwise the usual
	 * trays. Nothing is done when the base class declines the update.
	 */
	public boolean updateStatusBar(boolean bForce, boolean bClear) {
		if (super.updateStatusBar(bForce, bClear) == false) {
			return false;
		}

		if ((m_CardletModel != null) && (m_CardletModel.isCardletModelGood() == false)) {
			String error = m_CardletModel.getErrorMsg();
			updateStatusLabel(error);
		} else {
			updateStatusLabel();
		}
		return true;
	}

	public void tableChanged() {
		m_BoxTableModel.tableChanged();
	}

	/**
	 * Builds the Box popup. Item ids are the popupAction cases and differ from menu order for the
	 * insert and add items.
	 */
	private iiimenu createBoxMenu() {
		iiimenu boxPopup = new iiimenu(m_String.getString("&Box Menu"));

		boxPopup.getAccessibleContext().setAccessibleDescription("Box Menu");
		boxPopup.setMnemonic(m_String.getMnemonic("&Box Menu"));

		// The third argument fires on key release.
		KeyStroke Key = null;
		
		Key = KeyStroke.getKeyStroke('R', KeyEvent.CTRL_MASK, true);
		boxPopup.addMenuItem(createMenuitem("&Create Item for Box", 5, Key));
		Key = KeyStroke.getKeyStroke('M', KeyEvent.CTRL_MASK, true);
		boxPopup.addMenuItem(createMenuitem("&Modify Boxes Individually", 0, Key));
		Key = KeyStroke.getKeyStroke('O', KeyEvent.CTRL_MASK, true);
		boxPopup.addMenuItem(createMenuitem("&Extrapolate Boxes", 1, Key));
		Key = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, true);
		boxPopup.addMenuItem(createMenuitem("&Delete Boxes", 2, Key));
		Key = KeyStroke.getKeyStroke('U', KeyEvent.CTRL_MASK, true);
		boxPopup.addMenuItem(createMenuitem("&Update Boxes as a Group", 3, Key));
		Key = KeyStroke.getKeyStroke('R', KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK, true);
		boxPopup.addMenuItem(createMenuitem("&Refresh Expected Dates", 4, Key));

		boxPopup.addSeparator();

		Key = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0, true);
		boxPopup.addMenuItem(createMenuitem("&Insert Issue Boxes before Selected", 7, Key));

		Key = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, KeyEvent.ALT_MASK, true);
		boxPopup.addMenuItem(createMenuitem("&Add Issue Boxes at End of Card", 6, Key));

		boxPopup.addSeparator();

		Key = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, KeyEvent.SHIFT_MASK, true);
		// Supplement and index items are also kept in lists so they can be enabled as a group.
		iiimenuitem imi = createMenuitem("Insert Supp&lement Boxes before Selected", 9, Key);
		m_SupplementMenu.addElement(imi);
		boxPopup.addMenuItem(imi);

		Key = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, KeyEvent.SHIFT_MASK | KeyEvent.ALT_MASK, true);
		imi = createMenuitem("Add &Supplement Boxes at End of Card", 8, Key);
		m_SupplementMenu.addElement(imi);
		boxPopup.addMenuItem(imi);

		boxPopup.addSeparator();

		Key = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, KeyEvent.CTRL_MASK, true);
		imi = createMenuitem("Insert Inde&x Boxes before Selected", 11, Key);
		m_IndexMenu.addElement(imi);
		boxPopup.addMenuItem(imi);

		Key = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK, true);
		imi = createMenuitem("Add I&ndex Boxes at End of Card", 10, Key);
		m_IndexMenu.addElement(imi);
		boxPopup.addMenuItem(imi);

		boxPopup.addPopupListener(this);

		return boxPopup;
	}

	/**
	 * Translated label, its mnemonic when the label has one, and an optional accelerator.
	 */
	private iiimenuitem createMenuitem(String sName, int id, KeyStroke Key) {
		iiimenuitem item = new iiimenuitem(m_String.getString(sName), id);
		char cMnemonic = m_String.getMnemonic(sName);

		if (cMnemonic != 0) {
			item.setMnemonic(cMnemonic);
		}
		if (Key != null) {
			item.setAccelerator(Key);
		}
		return item;
	}

	private iiimenu createDispFmtMenu(ButtonGroup group) {
		iiimenu dispFmtPopup = new iiimenu(m_String.getString("Card Displa&y"));

		dispFmtPopup.getAccessibleContext().setAccessibleDescription("Card Display");
		dispFmtPopup.setMnemonic(m_String.getMnemonic("Card Displa&y"));

		iiiradiomenuitem rmi = new iiiradiomenuitem(m_String.getString("&Box"), 0);

		rmi.setMnemonic(m_String.getMnemonic("&Box"));
		group.add(rmi);
		dispFmtPopup.addMenuItem(rmi);
		rmi = new iiiradiomenuitem(m_String.getString("&Line"), 1);
		rmi.setMnemonic(m_String.getMnemonic("&Line"));
		group.add(rmi);
		dispFmtPopup.addMenuItem(rmi);
		rmi = new iiiradiomenuitem(m_String.getString("&MARC"), 2);
		rmi.setMnemonic(m_String.getMnemonic("&MARC"));
		group.add(rmi);
		dispFmtPopup.addMenuItem(rmi);
		dispFmtPopup.addPopupListener(this);
		return dispFmtPopup;
	}

	/**
	 * Radio popup for the card function. The ids are 0 for check-in, 1 for bind and 2 for claim,
	 * as handled in popupAction, but claim is placed before bind. The constructor's position
	 * fields record where each item sits.
	 */
	private iiimenu createFunctionMenu(ButtonGroup group) {
		iiimenu functionPopup = new iiimenu(m_String.getString("Card Fu&nction"));

		functionPopup.getAccessibleContext().setAccessibleDescription("Card Function");
		functionPopup.setMnemonic(m_String.getMnemonic("Card Fu&nction"));

		KeyStroke Key = KeyStroke.getKeyStroke(KeyEvent.VK_K, KeyEvent.CTRL_MASK, true);
		iiiradiomenuitem rmi = createradiomenuitem("Check &in_SER", 0, Key);
		group.add(rmi);
		functionPopup.addMenuItem(rmi);

		if (m_bHasClaim) {
			Key = KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_MASK, true);
			rmi = createradiomenuitem("C&laim", 2, Key);
			group.add(rmi);
			functionPopup.addMenuItem(rmi);
		}

		if (m_bHasBind) {
			Key = KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.CTRL_MASK, true);
			rmi = createradiomenuitem("&Bind", 1, Key);
			group.add(rmi);
			functionPopup.addMenuItem(rmi);
		}

		functionPopup.addPopupListener(this);
		return functionPopup;
	}

	private iiiradiomenuitem createradiomenuitem(String sName, int nID, KeyStroke Key) {
		iiiradiomenuitem item = new iiiradiomenuitem(m_String.getString(sName), nID);
		char cMnemonic = m_String.getMnemonic(sName);

		if (cMnemonic != 0) {
			item.setMnemonic(cMnemonic);
		}
		if (Key != null) {
			item.setAccelerator(Key);
			// Also registers the accelerator on this panel through addIiiPopUpAccelerator, so the
			// key works outside the open popup.
			item.addIiiPopUpAccelerator(this, Key, "DummyString");
		}
		return item;
	}

	private iiimenu createCardMenu() {
		iiimenu cardPopup = new iiimenu(m_String.getString("Card &Menu"));

		cardPopup.getAccessibleContext().setAccessibleDescription("Card Menu");
		cardPopup.setMnemonic(m_String.getMnemonic("Card &Menu"));

		KeyStroke Key = null;

		Key = KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.CTRL_MASK, true);
		cardPopup.addMenuItem(createMenuitem("&Edit Card", 0, Key));
		cardPopup.addMenuItem(createMenuitem("&Delete Card", 1, null));
		cardPopup.addMenuItem(createMenuitem("&Archive Card", 2, null));

		cardPopup.addPopupListener(this);

		return cardPopup;
	}

	private iiimenu createEnumOperations() {
		iiimenu EnumOper = new iiimenu(m_String.getString("&Advanced Options"));

		EnumOper.getAccessibleContext().setAccessibleDescription("Advanced Options");
		EnumOper.setMnemonic(m_String.getMnemonic("&Advanced Options"));

		EnumOper.addMenuItem(createMenuitem("Move &Issue Level", 0, null));
		EnumOper.addMenuItem(createMenuitem("Move &Supplement Level", 1, null));
		EnumOper.addMenuItem(createMenuitem("Move Inde&x Level", 2, null));

		EnumOper.addPopupListener(this);

		return EnumOper;
	}

	/**
	 * Builds the table and every popup menu once. Cells are selected one by one, the header is
	 * hidden, and the 2-pixel gaps show the darker background between boxes. boxrenderer draws
	 * every cell.
	 */
	private void loadBoxTable() {
		if (m_CardletModel == null) {
			m_BoxTableModel = new boxtablemodel(new Vector());
		} else
			m_BoxTableModel = new boxtablemodel(m_CardletModel.getBoxVector());

		m_BoxTable = new boxtable();
		m_BoxTable.addKeyListener(this);
		m_BoxTable.addMouseListener(this);
		m_BoxTable.setModel(m_BoxTableModel);
		m_BoxTable.setFont(getFont());
		m_BoxTable.setShowGrid(true);
		m_BoxTable.sizeColumnsToFit(4);
		m_BoxTable.setCellSelectionEnabled(true);
		// Separate groups of boxes can be selected together.
		m_BoxTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Without a header the table shows only box cells.
		m_BoxTable.setTableHeader(null);

		uipropertychangelistener uiListen = new uipropertychangelistener(m_BoxTable);

		UIManager.addPropertyChangeListener(uiListen);

		m_BoxRenderer = new boxrenderer();
		m_BoxTable.setDefaultRenderer(Object.class, m_BoxRenderer);
		m_BoxTable.setDoubleBuffered(true);
		m_BoxTable.setBackground(getBackground().darker());
		m_BoxTable.setIntercellSpacing(new Dimension(2, 2));
		m_BoxTable.setComponentOrientation(computil.getDefaultComponentOrientation());

		m_PopupDispFmtGroup = new ButtonGroup();
		m_DispFmtPopup = createDispFmtMenu(m_PopupDispFmtGroup);

		m_PopupFunctionGroup = new ButtonGroup();
		m_FunctionPopup = createFunctionMenu(m_PopupFunctionGroup);

		m_BoxPopup = createBoxMenu();

		// The print items go at the end of the Box popup, after a separator.
		KeyStroke Key = KeyStroke.getKeyStroke('P', KeyEvent.CTRL_MASK, true);
		m_PrintLabel1 = createMenuitem("&Print Labels", 12, Key);
		m_BoxPopup.addSeparator();
		m_BoxPopup.addMenuItem(m_PrintLabel1);

		Key = KeyStroke.getKeyStroke('O', KeyEvent.ALT_MASK, true);
		m_PrintRoutingSlip = createMenuitem("Print R&outing Slip", 13, Key);
		m_BoxPopup.addMenuItem(m_PrintRoutingSlip);

		m_CardPopup = createCardMenu();
		m_EnumOpPopup = createEnumOperations();

		m_PopupMenu = new iiipopupmenu();
		m_CreateCardPopup = createMenuitem("Create car&d", 0, null);
		m_PopupMenu.addMenuItem(m_CreateCardPopup);

		m_PopupMenu.addSeparator();
		m_PopupMenu.add(m_BoxPopup);
		m_PopupMenu.add(m_EnumOpPopup);
		m_PopupMenu.add(m_CardPopup);
		m_PopupMenu.add(m_DispFmtPopup);
		m_PopupMenu.add(m_FunctionPopup);

		m_PopupMenu.addSeparator();

		Key = KeyStroke.getKeyStroke('Z', KeyEvent.CTRL_MASK, true);
		m_UndoPopup = createMenuitem("&Undo", 1, Key);
		Key = KeyStroke.getKeyStroke('Y', KeyEvent.CTRL_MASK, true);
		m_RedoPopup = createMenuitem("&Redo", 2, Key);
		m_PopupMenu.addMenuItem(m_UndoPopup);
		m_PopupMenu.addMenuItem(m_RedoPopup);

		// The popup opens over the box table.
		m_PopupMenu.addPopupComponent(m_BoxTable);
		m_PopupMenu.addPopupListener(this);

		UIManager.addPropertyChangeListener(new uipropertychangelistener(m_PopupMenu));
	}

	/**
	 * Box format: each box is five of the widest characters wide and six text lines tall.
	 */
	private void adjustCardBoxSize(int width, int height) {
		Font f = m_BoxTable.getFont();

		if (f == null)
			return;
		FontMetrics fm = getFontMetrics(f);
		if (fm == null)
			return;
		Dimension d = new Dimension(fm.getMaxAdvance() * 5, fm.getHeight() * 6);

		if ((d.height <= 0) || (d.width <= 0))
			return;
		// Fit as many box columns as the width allows, between 1 and 12
		int nColumns = (width - 12) / d.width;
		// At least one column and at most 12, whatever the width.
		if (nColumns <= 0)
			nColumns = 1;
		else if (nColumns > 12)
			nColumns = 12;
		m_BoxTableModel.setColumnCount(nColumns);

		// Column width spreads the panel width less 20 pixels over the columns. Example: a width
		// of 800 with boxes 50 wide gives 788 / 50 = 15 columns, clamped to 12, each 780 / 12 = 65
		// pixels wide.
		int nPixels = (int) (1.0F * (width - 2 * 10) / nColumns);

		m_BoxTable.setRowHeight(d.height);
		for (int i = 0; i < m_BoxTable.getColumnCount(); i++) {
			TableColumn col = m_BoxTable.getColumnModel().getColumn(i);
			col.setPreferredWidth(nPixels);
			col.setResizable(false);
		}
		tableChanged();
	}

	private void adjustOtherBoxSize(int width, int height) {
		Font f = m_BoxTable.getFont();
		if (f == null)
			return;

		FontMetrics fm = getFontMetrics(f);
		if (fm == null)
			return;

		// Other formats: each row is two text lines tall and every column gets the panel width
		// less 12 pixels. The column count is left unchanged.
		Dimension d = new Dimension(width - 12, fm.getHeight() * 2);

		if (d.height <= 0 || d.width <= 0)
			return;

		m_BoxTable.setRowHeight(d.height);

		for (int i = 0; i < m_BoxTable.getColumnCount(); i++) {
			TableColumn col = m_BoxTable.getColumnModel().getColumn(i);

			col.setPreferredWidth(d.width);
			col.setResizable(false);
		}
		tableChanged();
	}

	/**
	 * Picks the layout by display format and keeps the same boxes selected, even though a new
	 * column count moves them to other cells.
	 */
	private void adjustBoxSize(int width, int height) {
		// The selection is read before the early returns, because resizing rearranges the cells.
		Vector v = getSelectedBoxModels();
		if (width <= 0 || height <= 0)
			return;
		if (m_CardletModel == null)
			return;
		if (m_CardletModel.getBoxCnt() <= 0)
			return;

		char cDispFmt = m_CardletModel.getCardModel().getDispFmt();

		switch (cDispFmt) {
		case 'C':
			adjustCardBoxSize(width, height);
			break;
		default:
			adjustOtherBoxSize(width, height);
			break;
		}
		clearSelected();
		m_FixedPoint = null;
		selectBoxes(v);
		Point p = getFirstSelected();
		if (p != null)
			m_BoxTable.scrollRectToVisible(m_BoxTable.getCellRect(p.x, 0, true));
	}

	private void updateStatusLabel() {
		updateStatusLabel(null);
	}

	/**
	 * Runs only while the panel is showing. It sets the message tray, the box count and, when
	 * editing is off, "View Only Mode".
	 */
	private void updateStatusLabel(String message) {
		if (!isShowing())
			return;

		statusbar statusBar = statusbar.getStatusBar(this);

		if (message != null)
			statusBar.setMessageTray(message);
		else
			statusBar.setMessageTray(" ");

		if (m_CardletModel == null)
			statusBar.setResultsTray(" ");
		else
			statusBar.setResultsTray("" + m_CardletModel.getBoxCnt() + " "
					+ m_String.getString("boxes"));

		if (m_bIsEditable)
			statusBar.setStateTray(" ");
		else
			statusBar.setStateTray("View Only Mode");
	}

	/**
	 * Each resize recomputes the box layout, so the column count follows the panel width.
	 */
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		adjustBoxSize(width, height);
	}

	public void setBounds(Rectangle r) {
		super.setBounds(r);
		adjustBoxSize(r.width, r.height);
	}

	public void setSize(int width, int height) {
		super.setSize(width, height);
		adjustBoxSize(width, height);
	}

	public void setSize(Dimension d) {
		super.setSize(d);
		adjustBoxSize(d.width, d.height);
	}

	public void setCheckInDate(Calendar date) {
		m_CheckInDate = date;
	}

	public void setPrintRoutingSlipWhenCheckIn(boolean b) {
		m_bPrtRoutSlipWhenCheckIn = b;
	}

	public void setPrintRoutingSlipOnDemand(boolean b) {
		m_bPrtRoutSlipOnDemand = b;
	}

	public void setPrintLabels(boolean b) {
		m_bPrintLabels = b;
	}

	public void setCanPrintLabels(boolean b) {
		m_bCanPrintLabels = b;
	}

	public void setCreateItem(boolean b) {
		m_bCreateItem = b;
	}

	public void setHoldUpd(String s) {
		m_sHoldUpd = s;
	}

	public boolean printLabelsEnabled() {
		loginOptions MilOpt = optionscache.getInstance();
		boolean bPrintLabelsEnabled = MilOpt
				.getBooleanValue(OptionKey.ENABLE_PRINT_LABELS);
		return bPrintLabelsEnabled;
	}

	public boolean checkinDialogEnabled() {
		loginOptions MilOpt = optionscache.getInstance();
		boolean bCheckinDialogEnabled = MilOpt
				.getBooleanValue(OptionKey.SHOW_CHECKIN_DIALOG);
		return bCheckinDialogEnabled;
	}

	/**
	 * Returns the cached anchor, loading it from the table's lowest selected cell when it is
	 * unset. Callers set m_FixedPoint to null after changing the selection to force that reload.
	 */
	private Point getFirstSelected() {
		if (m_FixedPoint == null)
			m_FixedPoint = m_BoxTable.getMinSelection();
		return m_FixedPoint;
	}

	/**
	 * Returns the moving end of the selection by scanning cells from the last one backward. The
	 * first selected cell found is returned unless it is the anchor; then the scan looks for the
	 * first unselected cell and returns the cell after it. Example: with 4 columns, anchor (2, 1)
	 * and cells (1, 2) to (2, 1) selected, the scan finds (1, 1) unselected and returns (1, 2).
	 * With nothing selected it returns (0, 0).
	 */
	private Point getLastSelected() {
		boolean bValue = true;

		for (int i = m_BoxTableModel.getRowCount() - 1; i >= 0; i--) {
			for (int j = m_BoxTableModel.getColumnCount() - 1; j >= 0; j--) {
				if (m_BoxTable.isCellSelected(i, j) == bValue) {
					if (i != m_FixedPoint.x || j != m_FixedPoint.y)
						if (!bValue)
							if (j == m_BoxTableModel.getColumnCount() - 1)
								return new Point(i + 1, 0);
							else
								return new Point(i, j + 1);
						else
							return new Point(i, j);
					else
						bValue = false;
				}
			}
		}
		return new Point(0, 0);
	}

	/**
	 * Returns the cell before p in row-major order, wrapping to the last column of the row above,
	 * or null before (0, 0).
	 */
	private Point previousBox(Point p) {
		for (int i = p.x; i >= 0; i--) {
			int j;
			if (i == p.x)
				j = p.y - 1;
			else
				j = m_BoxTableModel.getColumnCount() - 1;
			if (j >= 0)
				return new Point(i, j);
		}
		return null;
	}

	public void selectCell(int nRow, int nCol) {
		m_BoxTable.setCellSelectionInterval(nRow, nCol, nRow, nCol);
		notifyParentOfSelection();
	}

	/**
	 * Rebuilds the selection without the given cell.
	 */
	public void deSelectCell(int nRow, int nCol) {
		Vector v = new Vector();
		for (int i = 0; i < m_BoxTableModel.getRowCount(); i++)
			for (int j = 0; j < m_BoxTableModel.getColumnCount(); j++)
				if (m_BoxTable.isCellSelected(i, j)) {
					if (nRow != i || nCol != j)
						v.addElement(new Point(i, j));
				}
		clearSelected();
		m_BoxTable.setCellSelectionInterval(v);
	}

	/**
	 * True when the selection's moving end differs from its anchor.
	 */
	public boolean isMultipleSelected() {
		Point first = getFirstSelected();
		if (first != null && !getLastSelected().equals(first))
			return true;
		else
			return false;
	}

	/**
	 * Opens the box editor in mode 0 for one cell; empty cells do nothing.
	 */
	private void modifyBox(int row, int col) {
		boxmodel m = (boxmodel) m_BoxTableModel.getValueAt(row, col);
		if (m == null)
			return;

		prepEditBox();
		m_EditBox.setMode(0, m, m_CardletModel, m_BoxTable);
		m_EditBox.startPanel();
		Rectangle r = new Rectangle(375, 639);
		showDfltDialog(m_EditBox, editbox.MODIFY_BOX_TITLE, r);
		clearEditBox();
	}

	/**
	 * Opens the modify dialog for each selected cell in turn under one undo edit. Escaping the
	 * first dialog returns without saving, and a later escape saves the boxes handled before it.
	 */
	public void modifySelectedBoxes() {
		Vector v = getSelectedBoxes();

		StateEdit tmp = new StateEdit(m_CardState);

		m_CurrentEdit = null;
		m_bStopLooping = false;

		int i = 0;
		while (i < v.size()) {
			Point p = (Point) v.elementAt(i);
			modifyBox(p.x, p.y);
			if (m_bStopLooping)
				if (i == 0)
					return;
				else
					break;
			i++;
		}

		if (i > 0)
			saveCurrentEdit(tmp);
	}

	private void prepEditCard() {
		m_EditCard.addActionListener(this);
	}

	private void clearEditCard() {
		m_EditCard.removeActionListener(this);
	}

	/**
	 * The card editor's submit saves this snapshot in actionPerformed.
	 */
	public void modifyCard() {
		m_CurrentEdit = new StateEdit(m_CardState);

		prepEditCard();
		m_EditCard.setMode(0, m_CardletModel, m_BoxTable);
		m_EditCard.startPanel();

		Rectangle r = new Rectangle(375, 625);

		// Wider dialogs for the web skin and for cards whose issue link has enumeration type 'A'.
		if (AppContext.isWebSkin())
			r = new Rectangle(600, 625);

		if (m_CardletModel.getBBULink().getEnumType() == 'A')
			r = new Rectangle(800, 600);

		showDfltDialog(m_EditCard, editlink.EDIT_CARD_TITLE, r);

		clearEditCard();

		refreshMainFrame();
	}

	/**
	 * Returns true at once when the cardlet already has an index link. Otherwise it opens the
	 * editor in mode 10 to create the link.
	 */
	public boolean startIndexLink() {
		if (m_CardletModel.getIndexLink() != null)
			return true;

		m_CurrentEdit = new StateEdit(m_CardState);

		prepEditCard();
		m_EditCard.setMode(10, m_CardletModel, m_BoxTable);
		editlink tempeditlink = m_EditCard.startIndexLink();

		showDfltDialog(m_EditCard, editlink.START_INDEX_BOXES_TITLE,
				new Rectangle(800, 600));

		tempeditlink.resetWarning();
		clearEditCard();

		// m_sLastEditCardAction was recorded by actionPerformed when the editor closed. A missing,
		// quit or escape action means the link was not made, so the caller adds no boxes.
		return (m_sLastEditCardAction != null
				&& !m_sLastEditCardAction.equals("QUIT_ACTION") && !m_sLastEditCardAction
					.equals("ESCAPE_ACTION"));
	}

	/**
	 * Same as startIndexLink, for the supplement link in editor mode 11.
	 */
	public boolean startSupplementLink() {
		if (m_CardletModel.getSupplementLink() != null)
			return true;

		m_CurrentEdit = new StateEdit(m_CardState);

		prepEditCard();
		m_EditCard.setMode(11, m_CardletModel, m_BoxTable);
		editlink tempeditlink = m_EditCard.startSupplementLink();

		showDfltDialog(m_EditCard, editlink.START_SUPPLEMENT_BOXES_TITLE,
				new Rectangle(375, 485));

		tempeditlink.resetWarning();
		clearEditCard();

		return (m_sLastEditCardAction != null
				&& !m_sLastEditCardAction.equals("QUIT_ACTION") && !m_sLastEditCardAction
					.equals("ESCAPE_ACTION"));
	}

	/**
	 * Starts a new cardlet for the card and opens the editor in mode 1. A call made while creation
	 * is under way returns the current cardlet. If the editor is quit or escaped, actionPerformed
	 * deletes the new cardlet.
	 */
	public cardletmodel createCard() {
		synchronized (m_CreatingCard) {
			if (m_CreatingCard)
				return m_CardletModel;
			else
				m_CreatingCard = new Boolean(true);
		}
		m_nCurrentItem = 0;
		if (m_CardletModel == null) {
			// The bib and the checkin record are linked before the cardlet is made.
			LinkUtils.linkRecords(getBibRecord(), m_CardModel.getRecord());
			m_CardletModel = m_CardModel.newCardlet();
			m_UndoManager.discardAllEdits();
		} else {
			// An existing cardlet is kept and only logged; the editor then works on it.
			System.out
					.println("***BOXPANEL: attempting to overwrite existing cardlet");
			iiilog.sysprint("BOXPANEL: attempting to overwrite existing cardlet");
		}
		prepEditCard();

		m_CurrentEdit = new StateEdit(m_CardState);
		m_EditCard.setMode(1, m_CardletModel, m_BoxTable);
		m_EditCard.startPanel();

		showDfltDialog(m_EditCard, editlink.CREATE_CARD_TITLE, new Rectangle(
				500, 690));

		clearEditCard();

		synchronized (m_CreatingCard) {
			m_CreatingCard = new Boolean(false);
		}
		return m_CardletModel;
	}

	/**
	 * Opens the card editor in mode 2; the snapshot is saved on submit.
	 */
	private void extrapolateBoxes() {
		if (m_CardletModel == null)
			return;
		if (m_CardletModel.getBoxCnt() <= 0)
			return;

		m_CurrentEdit = new StateEdit(m_CardState);

		prepEditCard();
		m_EditCard.setMode(2, m_CardletModel, m_BoxTable);
		m_EditCard.startPanel();

		showDfltDialog(m_EditCard, editlink.EXTRAPOLATE_TITLE, new Rectangle(
				375, 400));

		clearEditCard();
	}

	/**
	 * Recomputes the expected dates of the selected boxes that have not
	 * arrived, after the last arrived one, from the cover date pattern of the
	 * selected boxes up to that point.
	 */
	private void refreshExpectedDates() {
		Vector vSelectedBoxes = getSelectedBoxModels();
		if (vSelectedBoxes.size() == 0) {
			updateStatusLabel("No update to this checkin card");
			return;
		}
		// Count the selected boxes that have arrived.
		int nTotalArrivedBoxes = 0;
		for (int i = 0; i < vSelectedBoxes.size(); i++)
			if (((boxmodel) vSelectedBoxes.elementAt(i)).isHere())
				nTotalArrivedBoxes++;

		if (nTotalArrivedBoxes == 0) {
			updateStatusLabel("No update to this checkin card");
			return;
		}

		// Cache the start trans diff.
		Vector vIssuePattern = new Vector();
		Vector vSupplementPattern = new Vector();
		Vector vIndexPattern = new Vector();

		int nArrivedBoxesIndex = 0;
		int index = 0;

		// Pattern entries come from every selected box up to and including the last arrived one.
		// Issues, supplements and indexes each keep their own list.
		for (index = 0; index < vSelectedBoxes.size()
				&& nArrivedBoxesIndex < nTotalArrivedBoxes; index++) {
			boxmodel box = (boxmodel) vSelectedBoxes.elementAt(index);
			if (box.isHere()) {
				nArrivedBoxesIndex++;
			}

			if (box.isIssue())
				vIssuePattern.addElement(((boxmodel) vSelectedBoxes
						.elementAt(index)).getCoverTransDiff());

			if (box.isSupplement())
				vSupplementPattern.addElement(((boxmodel) vSelectedBoxes
						.elementAt(index)).getCoverTransDiff());

			if (box.isIndex())
				vIndexPattern.addElement(((boxmodel) vSelectedBoxes
						.elementAt(index)).getCoverTransDiff());

		}
		// the index after the last arrived box.
		int nIndexAfterLastArrivedBox = index;

		// Nothing follows the last arrived box, so there is nothing to refresh.
		if (nIndexAfterLastArrivedBox == vSelectedBoxes.size()) {
			updateStatusLabel("No update to this checkin card");
			return;
		}

		boolean bAllBoxesHaveCoverDates = true;

		int issuePatternIndex = 0;
		int supplementPatternIndex = 0;
		int indexPatternIndex = 0;
		// The patterns are applied in a cycle to the boxes after that point that have not arrived.
		// Example: with issues A and B arrived and C, D and E not, C takes A's difference, D takes
		// B's and E takes A's again.
		for (int i = nIndexAfterLastArrivedBox; i < vSelectedBoxes.size(); i++) {
			boxmodel box = (boxmodel) vSelectedBoxes.elementAt(i);
			if (!box.isHere()) {
				if (box.isIssue() && vIssuePattern.size() > 0) {
					bAllBoxesHaveCoverDates &= box
							.adjustTransDiff((int[]) vIssuePattern
									.elementAt(issuePatternIndex));
					issuePatternIndex++;
				}

				if (box.isSupplement() && vSupplementPattern.size() > 0) {
					bAllBoxesHaveCoverDates &= box
							.adjustTransDiff((int[]) vSupplementPattern
									.elementAt(supplementPatternIndex));
					supplementPatternIndex++;
				}

				if (box.isIndex() && vIndexPattern.size() > 0) {
					bAllBoxesHaveCoverDates &= box
							.adjustTransDiff((int[]) vIndexPattern
									.elementAt(indexPatternIndex));
					indexPatternIndex++;
				}
			}

			if (issuePatternIndex == vIssuePattern.size())
				issuePatternIndex = 0;

			if (supplementPatternIndex == vSupplementPattern.size())
				supplementPatternIndex = 0;

			if (indexPatternIndex == vIndexPattern.size())
				indexPatternIndex = 0;

		}

		if (bAllBoxesHaveCoverDates)
			updateStatusLabel();
		else
			updateStatusLabel("One or more boxes does not have a cover date");
		fireActionEvent("CARD_CHANGED_ACTION");
		refreshMainFrame();
	} // refreshExpectedDates

	/**
	 * Returns the box at the first selected cell in row-major order, which is null when that cell
	 * is empty.
	 */
	private boxmodel getFirstSelectedBox() {
		if (m_BoxTable == null)
			return null;

		for (int i = 0; i < m_BoxTableModel.getRowCount(); i++) {
			for (int j = 0; j < m_BoxTableModel.getColumnCount(); j++) {
				if (m_BoxTable.isCellSelected(i, j)) {
					return (boxmodel) m_BoxTableModel.getValueAt(i, j);
				}
			}
		}

		return null;
	}

	/**
	 * Asks for a from-level and a to-level of the chosen link's enumeration and moves between them
	 * under one undo edit. Cancel, a missing choice or the same level on both sides does nothing.
	 */
	private void moveEnumLevel(int nOp) {
		int modelType = getModelType(nOp);

		if (modelType < 0)
			return;

		linkmodel Model = m_CardletModel.getLinkModel(modelType);

		if (Model == null)
			return;

		int nMaxLevel = Model.getEnumLevelCount();

		if (nMaxLevel <= 0)
			return;

		milmsgbox Editor = new milmsgbox("Move Enumeration Level", milmsgbox.PLAIN_DIALOG);

		JRadioButton aFromBtn[] = new JRadioButton[nMaxLevel];
		JRadioButton aToBtn[] = new JRadioButton[nMaxLevel];
		ButtonGroup FromBG = new ButtonGroup();
		ButtonGroup ToBG = new ButtonGroup();

		int nFrom = -1;
		int nTo = -1;
		int nRetValue = -1;

		JPanel FromPanel = new JPanel(new GridLayout(nMaxLevel, 1));
		FromPanel.setBorder(BorderFactory
				.createBevelBorder(BevelBorder.LOWERED));

		JPanel ToPanel = new JPanel(new GridLayout(nMaxLevel, 1));
		ToPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));

		for (int i = 0; i < nMaxLevel; i++) {
			aFromBtn[i] = new JRadioButton(Model.getEnumLevel(i));
			FromBG.add(aFromBtn[i]);
			FromPanel.add(aFromBtn[i]);

			aToBtn[i] = new JRadioButton(Model.getEnumLevel(i));
			ToBG.add(aToBtn[i]);
			ToPanel.add(aToBtn[i]);
		}

		JPanel MainPanel = new JPanel();
		JPanel FromOutPanel = new JPanel(new BorderLayout());
		JPanel ToOutPanel = new JPanel(new BorderLayout());
		MainPanel.setBorder(computil.createTitledBorder("Please Select"));

		TitledBorder border = computil.createTitledBorder("From:");
		border.setBorder(BorderFactory.createEmptyBorder());
		FromOutPanel.setBorder(border);
		FromOutPanel.add(FromPanel, BorderLayout.CENTER);

		border = computil.createTitledBorder("To:");
		border.setBorder(BorderFactory.createEmptyBorder());
		ToOutPanel.setBorder(border);
		ToOutPanel.add(ToPanel, BorderLayout.CENTER);

		MainPanel.add(FromOutPanel);
		MainPanel.add(new JPanel());
		MainPanel.add(ToOutPanel);

		Editor.addObjElement(MainPanel);
		Editor.addOptButton("&OK");
		Editor.addOptButton("&Cancel");

		Editor.setInitFocusElement(aFromBtn[0]);
		nRetValue = ((Integer) Editor.showDialog(this)).intValue();

		if (nRetValue == 0) {
			for (int i = 0; i < nMaxLevel; i++) {
				if (aFromBtn[i].isSelected())
					nFrom = i;

				if (aToBtn[i].isSelected())
					nTo = i;
			}

			// The undo snapshot is taken here, after the choice, so a cancelled dialog leaves no
			// edit behind.
			if (nTo >= 0 && nFrom >= 0 && nTo != nFrom) {
				StateEdit state = new StateEdit(m_CardState);

				m_CurrentEdit = null;
				m_CardletModel.moveFromTo(nFrom, nTo, modelType, this);
				saveCurrentEdit(state);
				updateView();
			}
		}
	}

	/**
	 * Maps move operations 0, 1 and 2 to the link model type numbers passed to getLinkModel; any
	 * other value gives -1.
	 */
	public int getModelType(int Op) {
		if (Op == 0)
			return 853;

		if (Op == 1)
			return 854;

		if (Op == 2)
			return 855;

		return -1;
	}

	/**
	 * Opens the group update (editor mode 1) from the first selected box, inside a scroll pane,
	 * with the dialog sized to fit.
	 */
	private void updateBoxes() {
		if (m_CardletModel == null)
			return;
		if (m_CardletModel.getBoxCnt() <= 0)
			return;

		m_CurrentEdit = new StateEdit(m_CardState);

		prepEditBox();
		m_EditBox.setMode(1, getFirstSelectedBox(), m_CardletModel, m_BoxTable);
		m_EditBox.startPanel();

		iiipanel p = new iiipanel();
		p.setLayout(new BorderLayout());
		JScrollPane scrollPane = new JScrollPane(m_EditBox);
		p.add(scrollPane, BorderLayout.CENTER);

		showDfltDialog(p, editbox.MODIFY_RANGE_TITLE, null);

		clearEditBox();
	}

	/**
	 * Opens the card editor in the given add or insert mode with the matching title. The snapshot
	 * is saved on submit.
	 */
	private void addBoxes(int nMode) {
		if (m_CardletModel == null)
			return;
		if (m_CardletModel.getBoxCnt() <= 0)
			return;

		m_CurrentEdit = new StateEdit(m_CardState);

		prepEditCard();
		m_EditCard.setMode(nMode, m_CardletModel, m_BoxTable);
		m_EditCard.startPanel();

		String sTitle = "";
		Rectangle bounds = new Rectangle(375, 540);

		switch (nMode) {
		case 3:
		case 4:
			sTitle = editlink.ADD_BBU_BOXES_TITLE;
			break;
		case 5:
		case 6:
			sTitle = editlink.ADD_SUPPLEMENT_BOXES_TITLE;
			break;
		case 7:
		case 8:
			sTitle = editlink.ADD_INDEX_BOXES_TITLE;
			break;
		default:
		}

		if (nMode == 4 || nMode == 6 || nMode == 8)
			bounds.height = 540;

		showDfltDialog(m_EditCard, sTitle, bounds);

		clearEditCard();
	}

	/**
	 * Answer 0 (Yes) confirms.
	 */
	private boolean confirmDeleteBoxes() {
		milmsgbox mb = new milmsgbox("Delete Boxes", milmsgbox.YESORNO_DIALOG);

		mb.addMessage("Are you sure you want to delete the selected boxes?");

		Integer result = (Integer) mb.showDialog(this);
		if (result.intValue() == 0)
			return true;
		else
			return false;
	}

	/**
	 * Deletes the selected boxes under one undo edit after confirmation. Their item records go
	 * first, the boxes are then removed, and the cardlet goes too when no box is left.
	 */
	private void deleteBoxes()
	{
		Vector boxVec = new Vector();
	    Frame parent = getTopLevelFrame();
		boolean bDelItems = false;
		if (m_CardletModel == null)
			return ;
		if (m_CardletModel.getBoxCnt() <= 0)
			return ;
		if (m_BoxTable == null)
			return ;
		//notify the user that the items will be deleted
		if (!confirmDeleteBoxes())
			return ;
		// Any snapshot left pending by an earlier dialog is dropped, so only this deletion is
		// recorded.
		m_CurrentEdit = null;	//cancel any pending editing
		StateEdit temp = new StateEdit(m_CardState);
		Vector v = getSelectedBoxes();
		//copy and check
		for (int i=v.size()-1; i>=0; --i)
		{
			java.awt.Point p = (java.awt.Point)v.elementAt(i);
			boxmodel m = (boxmodel)m_BoxTableModel.getValueAt(p.x,p.y);
			if (m != null)
			{
				boxVec.addElement(m);
				if (m.getItemID(0) != null)	//if any slots have the first item then ...
					bDelItems = true;
			}
		}
		// The sequence of the box at the first selected cell decides which box to select after the
		// deletion.
		int nSelectBox = 0;
		if (v.size() > 0)
		{
			java.awt.Point p = (java.awt.Point)v.elementAt(0);
			boxmodel m = (boxmodel)m_BoxTableModel.getValueAt(p.x,p.y);
			nSelectBox = m.getSequence();
		}
		//check items
		deleteBoxItems(boxVec,parent,2);
		// Items are handled through deleteBoxItems in mode 2 before the boxes are removed from the
		// cardlet.
		m_CardletModel.deleteBoxes(boxVec);

		//check for no-more-boxes
		if (m_CardletModel.getBoxCnt() == 0)
		{
			// Removing the last box deletes the cardlet as well and clears the undo history.
			m_CardModel.deleteCardlet(m_CardletModel);
			m_CardletModel = null;
			nSelectBox = 0;
			m_UndoManager.discardAllEdits();
		}
		saveCurrentEdit(temp);
		updateView();
		clearSelected();
		m_FixedPoint = null;
		if (nSelectBox > 0)
		{
			//keep the box to select within the remaining boxes
			if (nSelectBox >= m_CardletModel.getBoxCnt())
				nSelectBox = m_CardletModel.getBoxCnt() - 1;
		}
		// Example: with 10 boxes, deleting sequences 8 and 9 leaves 8, so the selection moves to
		// box 7. A sequence of 0 selects nothing.
		if (nSelectBox > 0)
			selectBox(nSelectBox);
		java.awt.Point p = getFirstSelected();
		if (p != null)
			m_BoxTable.scrollRectToVisible(m_BoxTable.getCellRect(p.x,0,true));
		if (m_CardletModel == null)
			fireActionEvent("CARD_CHANGED_ACTION");
	}

	/**
	 * delete or check
	 */
	private int deleteBoxItems(Vector boxes, Frame parent, int nMode)
	{
		// Returns 0 without a dialog when the record has no number yet or none of the boxes have
		// items. Otherwise it shows the item-deletion panel in the given mode and returns its
		// state. deleteCard reads 0 as ask, 1 as go on, and other values as stop.
		if (m_CardletModel.getRecord().getRecordNumber() <= 0)
			return 0;
		iiidialog diag = new iiidialog(parent);
		milserdelitempanel p = new milserdelitempanel(boxes,
			m_CardletModel.getRecord(), m_ILSModel);
		if (p.getItemsCnt() == 0)
			return 0;
		p.setMode(nMode);
		p.addActionListener(this);
		p.startPanel();
		diag.setIiipanel(p);
		diag.setTitle("Delete checked items");
		diag.setBounds(new java.awt.Rectangle(600,400));
		diag.setVisible(true);
		return p.getState();
	}

	/**
	 * A method that selects all boxes.
	 */
	private void selectAllBoxes()
	{
		// Selects every box cell in row-major order and tells the parent about the selection.
		clearSelected();
		Vector v = new Vector();
		for (int i=0; i<m_CardletModel.getBoxCnt(); ++i)
		{
			v.addElement(new java.awt.Point(i / m_BoxTableModel.getColumnCount(),
				i % m_BoxTableModel.getColumnCount()));
		}
		m_BoxTable.setCellSelectionInterval(v);
		notifyParentOfSelection();
	}

	/**
	 * This is used by containing panels to make choices about what can be allowed.
	 */
	public void notifyParentOfSelection()
	{
		// The parent's Claim All button is enabled only while more than one cell is selected.
		if (getParent() instanceof milsercardpanel)
		{
			// see if there is more than one item selected in the table.
			if (isMultipleSelected())
				((milsercardpanel)getParent()).setClaimAllButtonEnabled(true);
			else
				((milsercardpanel)getParent()).setClaimAllButtonEnabled(false);
		}
	}

	/**
	 * Select the cells from p1 to p2; when one point is null only the other one is selected.
	 */
	private void selectPoints(java.awt.Point p1, java.awt.Point p2)
	{
		// When one point is missing, the other alone is selected and becomes the anchor. With both
		// points, the range between them is selected and the second becomes the current box. The
		// view scrolls to the moving end in every case.
		if (p1 == null && p2 == null)
			return;
		Vector v = new Vector();
		if (p1 == null)
		{
			m_BoxTable.scrollRectToVisible(m_BoxTable.getCellRect(p2.x,p2.y,true));
			m_BoxTable.setCellSelectionInterval(p2.x,p2.y,p2.x,p2.y);
			m_FixedPoint = p2;
			setCurrentSelectBox(p2.x,p2.y);
		}
		else
		if (p2 == null)
		{
			m_BoxTable.scrollRectToVisible(m_BoxTable.getCellRect(p1.x,p1.y,true));
			m_BoxTable.setCellSelectionInterval(p1.x,p1.y,p1.x,p1.y);
			m_FixedPoint = p1;
			setCurrentSelectBox(p1.x,p1.y);
		}
		else
		{

			m_BoxTable.scrollRectToVisible(m_BoxTable.getCellRect(p2.x,p2.y,true));
			m_BoxTable.setCellSelectionInterval(p1.x,p1.y,p2.x,p2.y);
			setCurrentSelectBox(p2.x,p2.y);
		}
		notifyParentOfSelection();
	}

	//select down one table row.
	private void selectDownBox(java.awt.Point p1)
	{
        // Moves one row down from the selection's moving end. p1 keeps the anchor for shift
        // selection. It stops at the last row.
        java.awt.Point p = getLastSelected();
		if (p == null)
			p = new java.awt.Point(0,0);
		else
			++ p.x;
		if (p.x >= m_BoxTableModel.getRowCount())
			return;
		selectPoints(p1,p);
	}

	private void selectDownBox()
	{
		selectDownBox(null);
	}

	private void selectShiftDownBox()
	{
		selectShiftDownBox(1);
	}

	//select up one table row.
	private void selectUpBox(java.awt.Point p1)
	{
        // Moves one row up from the moving end and stops at row 0.
        java.awt.Point p = getLastSelected();
		if (p == null)
			p = new java.awt.Point(0,0);
		else
			-- p.x;
		if (p.x < 0)
			return;
		selectPoints(p1,p);
	}

	private void selectUpBox()
	{
		selectUpBox(null);
	}
	private void selectShiftUpBox()
	{
		selectShiftUpBox(1);
	}

	private void selectShiftPageUpBox()
	{
		selectShiftUpBox(getEstimatedVisRows());
	}

	//must be basically the same implementation as selectupbox
	private void selectShiftUpBox(int nPaces)
	{
		// Moves the moving end up nPaces rows, stopping at row 0, and keeps the anchor.
		java.awt.Point First = getFirstSelected();
        java.awt.Point Last = getLastSelected();
		int nRow = Last.x - nPaces;
		if (nRow < 0)
			nRow = 0;
		Last.move(nRow, Last.y);
		selectPoints(First,Last);
	}

	private void selectShiftPageDownBox()
	{
		selectShiftDownBox(getEstimatedVisRows());
	}

	//must be basically the same implementation as selectdownbox
	private void selectShiftDownBox(int nPaces)
	{
		// Moves the moving end down nPaces rows, stopping at the last row, and keeps the anchor.
		java.awt.Point First = getFirstSelected();
        java.awt.Point Last = getLastSelected();
		if (First == null)
			return;
		int nRow = Last.x + nPaces;
		if (nRow >= m_BoxTable.getRowCount())
			nRow = m_BoxTable.getRowCount() - 1;
		Last.move(nRow, Last.y);
		selectPoints(First,Last);
	}

	/**
	 * return an estimate to the number of rows that can be viewed at one time.
	 * @return int estimated number of rows visible.
	 */
	public int getEstimatedVisRows()
	{
		// Visible rows, rounded up. A visible height of 500 with rows of 60 plus a 2-pixel margin
		// gives 8 remainder 4, so 9.
		java.awt.Rectangle rect = m_BoxTable.getVisibleRect();
		int nRowHeight = m_BoxTable.getRowHeight() + m_BoxTable.getRowMargin();
		int rowHeight = m_BoxTable.getRowHeight();
		java.awt.Rectangle oneCellRect = m_BoxTable.getCellRect(0,0,true);
		return rect.height / nRowHeight + (rect.height % nRowHeight == 0? 0:1);
	}

	//select over one table column
	private void selectRightBox(java.awt.Point p1)
	{
        // Steps one cell right, wrapping to column 0 of the next row, and stops after the last
        // row.
        java.awt.Point p = getLastSelected();
		if (p == null)
			p = new java.awt.Point(0,0);
		else
			++ p.y;
		if (p.y >= m_BoxTableModel.getColumnCount())
		{
			p.y = 0;
			++ p.x;
			if (p.x >= m_BoxTableModel.getRowCount())
				return;
		}
		selectPoints(p1,p);
	}

	private void selectRightBox()
	{
		selectRightBox(null);
	}

	private void selectShiftRightBox()
	{
		selectRightBox(getFirstSelected());
	}

	//select over one table column left
	private void selectLeftBox(java.awt.Point p1)
	{
        // Steps one cell left, wrapping to the last column of the row above, and stops before row
        // 0.
        java.awt.Point p = getLastSelected();
		if (p == null)
			p = new java.awt.Point(0,0);
		else
			-- p.y;
		if (p.y < 0)
		{
			p.y = m_BoxTableModel.getColumnCount()-1;
			-- p.x;
			if (p.x < 0)
				return;
		}
		selectPoints(p1,p);
	}

	private void selectLeftBox()
	{
		selectLeftBox(null);
	}

	private void selectShiftLeftBox()
	{
		selectLeftBox(getFirstSelected());
	}

	/**
	 * Update the function group to agree with the current function.
	 */
	private void setFunctionGroups(iiiactionmanager actionMgr)
	{
		// Marks the popup radio item and the action for the current function.
		if (m_ILSModel.getCurrentFunction() == ILSModel.FUNCTION_CHECKIN)
		{
			JMenuItem im = m_FunctionPopup.getItem(0);
			m_PopupFunctionGroup.setSelected(im.getModel(),true);
			if (actionMgr != null)
				actionMgr.setSelectedMenuItem("Card Fu&nction", "CheckinFunc");
		}
		else
		if (m_ILSModel.getCurrentFunction() == ILSModel.FUNCTION_CLAIM)
		{
			// Claim and bind items are found by the positions worked out in the constructor.
			JMenuItem im = m_FunctionPopup.getItem(FUNCTION_CLAIM_MENU_POSITION);
			m_PopupFunctionGroup.setSelected(im.getModel(),true);
			if (actionMgr != null)
			{
				if (m_bHasClaim)
					actionMgr.setSelectedMenuItem("Card Fu&nction", "ClaimFunc");
			}
		}
		else
		if (m_ILSModel.getCurrentFunction() == ILSModel.FUNCTION_BIND)
		{
			JMenuItem im = m_FunctionPopup.getItem(FUNCTION_BIND_MENU_POSITION);
			m_PopupFunctionGroup.setSelected(im.getModel(),true);
			if (actionMgr != null)
			{
				if (m_bHasBind)
					actionMgr.setSelectedMenuItem("Card Fu&nction", "BindFunc");
			}

		}
	}

	/**
	 * Update the mode option group to agree with the record.
	 */
	private void setDispFmtGroups(iiiactionmanager actionMgr)
	{
		// Marks the popup radio item and the action for the card's display format; unknown codes
		// mark nothing.
		if (m_CardletModel == null)
			return;
		JMenuItem im;
        switch(m_CardletModel.getCardModel().getDispFmt())
        {
            case 'C': {
                im = m_DispFmtPopup.getItem(0);
                m_PopupDispFmtGroup.setSelected(im.getModel(),true);
				if (actionMgr != null)
					actionMgr.setSelectedMenuItem("Card Displa&y","BoxMode");
            }   break;
            case 'L': {
                im = m_DispFmtPopup.getItem(1);
                m_PopupDispFmtGroup.setSelected(im.getModel(),true);
				if (actionMgr != null)
					actionMgr.setSelectedMenuItem("Card Displa&y","LineMode");
            }   break;
            case 'M': {
                im = m_DispFmtPopup.getItem(2);
                m_PopupDispFmtGroup.setSelected(im.getModel(),true);
				if (actionMgr != null)
					actionMgr.setSelectedMenuItem("Card Displa&y","MARCMode");
            }   break;
        }
    }

	/**
	 * Check if the user wants to see serial menu option.
	 */
	private boolean getShowSupplementAndIndex()
	{
		loginOptions MilOpt = optionscache.getInstance();
		boolean bSupplementIndex = MilOpt.getBooleanValue(OptionKey.SUPPLEMENT_INDEX);
		return bSupplementIndex;
	}

	/**
	 * Allow the user to see the supplement and index popups
	 */
	private void setIndexAndSupplementMenus(iiiactionmanager actionMgr, boolean bValue)
	{
		// Index and supplement items need both the supplement/index option and the caller's flag.
		boolean bSupplementIndex = getShowSupplementAndIndex();
		for (int i=0; i<m_IndexMenu.size(); ++i)
		{
			iiimenuitem imi = (iiimenuitem)m_IndexMenu.elementAt(i);
			imi.setEnabled(bSupplementIndex && bValue);	//check for the setting and for the state of the popup men
		}
		for (int i=0; i<m_SupplementMenu.size(); ++i)
		{
			iiimenuitem imi = (iiimenuitem)m_SupplementMenu.elementAt(i);
			imi.setEnabled(bSupplementIndex && bValue);	//check for the setting and for the state of the popup men
		}
		if (actionMgr != null)
		{
			actionMgr.setEnabled("InsertSupplement",bSupplementIndex && bValue);
			actionMgr.setEnabled("AddSupplement",bSupplementIndex && bValue);
			actionMgr.setEnabled("InsertIndex",bSupplementIndex && bValue);
			actionMgr.setEnabled("AddIndex",bSupplementIndex && bValue);
		}
	}

	/**
	* Update box menu items.
	*/
	private void setEnableBoxMenu(iiiactionmanager actionMgr, boolean bValue, final boolean bEnableBoxMenu)
	{
		// Each item first follows editability and selection. Id 0 (modify) is then re-enabled by
		// selection alone, and its text switches to View when editing is off. Ids 12 and 13 follow
		// the print flags when something is selected.
		iiimenu menu = m_BoxPopup;
		for (int i=0; i < menu.getItemCount(); i++)
		{
			Object o = menu.getItem(i);
			if (o instanceof iiimenuitem)
			{
				iiimenuitem imi = (iiimenuitem) o;
				imi.setEnabled(bValue && bEnableBoxMenu);
				switch(imi.getId())
				{
					// Viewing boxes stays possible without edit rights.
					case 0:
					{
						imi.setEnabled(bEnableBoxMenu);
						if (bValue)
							imi.setText(m_String.getString("Modify Boxes Individually"));
						else
						{
							imi.setEnabled(bEnableBoxMenu);
							imi.setText(m_String.getString("View Boxes Individually"));
						}
					}	break;
					case 12:
					{
						if (bEnableBoxMenu)
							imi.setEnabled(m_bCanPrintLabels);
					}	break;
					case 13:
					{
						if (bEnableBoxMenu)
							imi.setEnabled(m_bPrtRoutSlipOnDemand);
					}	break;
				}
			}
		}
		if (actionMgr != null)
		{
			// The Box Menu actions get the same rules, except that Print Labels also needs the
			// print-labels option.
			IiiActionProcessor actionProcessor = new IiiActionProcessor()
			{
				public void work(iiiaction actn)
				{
					String sID = actn.getID();
					if (sID.equals("ModifyBox"))
					{
						actionMgr.setEnabled(sID, bValue && bEnableBoxMenu);
						if (bValue)
							actn.putValue(Action.NAME,"Modify Boxes Individually");
						else
						{
							actionMgr.setEnabled(sID, bEnableBoxMenu);
							actn.putValue(Action.NAME,"View Boxes Individually");
						}
					}
					else
					if (sID.equals("PrintLabel"))
					{
						actionMgr.setEnabled(sID,m_bCanPrintLabels && printLabelsEnabled());
					}
					else
					if (sID.equals("PrintRoutingSlip"))
					{
						actionMgr.setEnabled(sID,m_bPrtRoutSlipOnDemand);
					}
					else
					{
						actionMgr.setEnabled(sID, bValue&& bEnableBoxMenu);
					}
				}
			};
			actionMgr.processMenuActions("&Box Menu", actionProcessor);
		}

	}

	/**
	 * Update edit menu items.  Edit menu considers functions not users choices.
	 */
	private void setEnableEnumOpMenu(iiiactionmanager actionMgr, boolean bValue)
	{
		// Disables the whole Advanced menu when bValue is false. Otherwise the supplement and
		// index moves follow the supplement/index option and the rest are enabled.
		boolean bSupplementIndex = getShowSupplementAndIndex();
		iiimenu menu = m_EnumOpPopup;
		menu.setEnabled(bValue);	//the option manager makes this menu always available.
		if (actionMgr != null)
			actionMgr.enableMenu("&Advanced Options", bValue);
		if (!bValue) //just don't check
			return;
		for (int i=0; i < menu.getItemCount(); i++)
		{
			Object o = menu.getItem(i);
			if (o instanceof iiimenuitem)
			{
				iiimenuitem imi = (iiimenuitem)o;
				switch (imi.getId())
				{
					// Ids 1 and 2 follow the supplement/index option, like MoveSupplement and
					// MoveIndex below.
					case 1:
					case 2:
					{
						imi.setEnabled(bSupplementIndex);	//the option manager makes this menu item available always.
					}
					break;
					default: {
						imi.setEnabled(true);	//the option manager makes this menu item available always.
					}
					break;
				}
			}
		}
		if (actionMgr != null)
		{
			actionMgr.setEnabled("MoveSupplement",bSupplementIndex);
			actionMgr.setEnabled("MoveIndex",bSupplementIndex);
		}
	}

	/**
	 * Update card menu items.   Card menu considers functions not users choices.
	 */
	private void setEnableCardMenu(iiiactionmanager actionMgr, boolean bValue)
	{
		// Edit Card stays enabled and becomes View Card when editing is not allowed. The other
		// card items follow bValue.
		iiimenu menu = m_CardPopup;
		for (int i=0; i < menu.getItemCount(); i++)
		{
			Object o = menu.getItem(i);
			if (o instanceof iiimenuitem)
			{
				iiimenuitem imi = (iiimenuitem)o;
				imi.setEnabled(bValue);
				switch (imi.getId()) {
					case 0: {
						imi.setEnabled(true);
						if (bValue)
							imi.setText(m_String.getString("Edit Card"));
						else
							imi.setText(m_String.getString("View Card"));
					}	break;
					default : {

					}	break;
				}
			}
		}

		if (actionMgr != null)
		{
			IiiActionProcessor actionProcessor = new IiiActionProcessor()
			{
				public void work(iiiaction actn)
				{
					String sID = actn.getID();
					if (sID.equals("EditCard"))
					{
						actionMgr.setEnabled(sID, true);
						if (bValue)
							actn.putValue(Action.NAME,"Edit Card");
						else
							actn.putValue(Action.NAME,"View Card");
					}
					else
					{
						actionMgr.setEnabled(sID, bValue);
					}
				}
			};
			actionMgr.processMenuActions("&Card Menu", actionProcessor);
		}
	}

	/**
	 * Editing needs rights for the current function and permission to edit check-in records.
	 */
	private boolean canEditCheckin()
	{
		if (hasAuthorization() && pwrec.canEditRectype(com.taltalix.record.RecordType.CHECKIN))
			return true;
		return false;
	}

	private void setMenus(iiiactionmanager actionMgr)
	{
		// Without a cardlet or without boxes, only Create Card is enabled. With boxes, Create Card
		// is disabled and each submenu is enabled and updated.
		if (m_CardletModel == null || m_CardletModel.getBoxCnt() <= 0)
		{
			if (actionMgr != null)
			{
				actionMgr.enableMenu("&Box Menu", false);
				actionMgr.setEnabled("CreateCard",true);
				actionMgr.enableMenu("&Advanced Options", false);
				actionMgr.enableMenu("&Card Menu", false);
				actionMgr.enableMenu("Card Fu&nction", false);
				actionMgr.enableMenu("Card Displa&y", false);
				actionMgr.setEnabled("PrintLabel",false);
			}
			m_CreateCardPopup.setEnabled(true);
			m_BoxPopup.setEnabled(false);
			m_EnumOpPopup.setEnabled(false);
			m_CardPopup.setEnabled(false);
			m_DispFmtPopup.setEnabled(false);
			m_PrintLabel1.setEnabled(false);
			m_PrintRoutingSlip.setEnabled(false);
			setIndexAndSupplementMenus(actionMgr,false);
		}
		else
		{
			if (actionMgr != null)
			{
				actionMgr.enableMenu("&Box Menu", true);
				actionMgr.setEnabled("CreateCard",false);
				actionMgr.enableMenu("&Advanced Options", true);
				actionMgr.enableMenu("&Card Menu", true);
				actionMgr.enableMenu("Card Fu&nction", true);
				actionMgr.enableMenu("Card Displa&y", true);
			}
			m_CreateCardPopup.setEnabled(false);
			m_BoxPopup.setEnabled(true);
			m_CardPopup.setEnabled(true);
			m_DispFmtPopup.setEnabled(true);
			m_FunctionPopup.setEnabled(true);
			setDispFmtGroups(actionMgr);
			setFunctionGroups(actionMgr);
			setEnableEnumOpMenu(actionMgr,m_bIsEditable&&canEditCheckin());
			setEnableBoxMenu(actionMgr,m_bIsEditable&&canEditCheckin(),true);
			setEnableCardMenu(actionMgr, m_bIsEditable&&canEditCheckin());
			setIndexAndSupplementMenus(actionMgr, m_bIsEditable&&canEditCheckin());
			boolean bPrintLabelsEnabled = m_bCanPrintLabels && printLabelsEnabled();
			m_PrintLabel1.setEnabled(bPrintLabelsEnabled);
			m_PrintRoutingSlip.setEnabled(m_bPrtRoutSlipOnDemand);
		}
	}

	/**
	 * Enable and label the undo menu item.
	 */
	private void setUndoMenus()
	{
		// Runs only after actions are set up, because the popup items are changed together with
		// the manager's actions.
		if (!m_bActionsSetup)
			return;
		iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
		if (m_UndoManager.canUndo())
		{
			if (actionMgr != null)
				actionMgr.setEnabled("Undo",true);
			m_UndoPopup.setEnabled(true);
		}
		else
		{
			if (actionMgr != null)
				actionMgr.setEnabled("Undo",false);
			m_UndoPopup.setEnabled(false);
		}
		if (m_UndoManager.canRedo())
		{
			if (actionMgr != null)
				actionMgr.setEnabled("Redo",true);
			m_RedoPopup.setEnabled(true);
		}
		else
		{
			if (actionMgr != null)
				actionMgr.setEnabled("Redo",false);
			m_RedoPopup.setEnabled(false);
		}
	}

	/**
	 * Perform the Undo request.
	 */
    private void undoChange()
	{
        try
        {
			// Undo restores the saved box vector through milsercardstate.restoreState, which also
			// refreshes the view.
			m_UndoManager.undo();
		}
		catch (CannotUndoException ex)
        {
			System.out.println("Nothing to undo");
		}
		setUndoMenus();
	}

	/**
	 * Perform the Redo request.
	 */
	private void redoChange()
	{
        try
        {
			m_UndoManager.redo();
		}
		catch (CannotRedoException ex)
        {
			System.out.println("Nothing to redo");
		}
		setUndoMenus();
	}


	/**
	 * This method prompts the user to confirm a request to delete an item.
	 */
	private boolean confirmDeleteCard()
	{
		milmsgbox mb = new milmsgbox("Delete Card",milmsgbox.YESORNO_DIALOG);
		mb.addMessage("Are you sure you want to delete this card?");
		Integer result = (Integer)mb.showDialog(this);
		if (result.intValue() == 0)
			return true;
		return false;
	}

    public void deleteCard( ) {
	Frame parent = getTopLevelFrame( );
	Vector v = m_CardletModel.getBoxVector( );
	// Item handling decides the path. 0 (no items, or the panel reported 0) asks for confirmation,
	// 1 deletes without asking, and anything else cancels.
	switch ( deleteBoxItems( v, parent, 0 ) ) {
	case 0:
	    if ( ! confirmDeleteCard( ) ) {
		return;
	    }
	    break;
	case 1:
	    break;
	case 2:
	    return;
	default:
	    return;
	}
	// The snapshot is saved after the history is cleared, so the deletion becomes the only
	// undoable step.
	m_CurrentEdit = new StateEdit( m_CardState );
	m_CardModel.deleteCardlet( m_CardletModel );
	m_CardletModel = null;
	m_UndoManager.discardAllEdits( );
	saveCurrentEdit( );
	updateView( );
	fireActionEvent( "CARD_CHANGED_ACTION" );
    }

    /**
     * Card printing does nothing here.
     */
    public void doPrint() {
    }

    /**
     * Copies data from the current checkin record into the archive record and trims the current
     * record. The server returns three lists for the program mode. Fixed fields named in
     * copy_f_list are skipped by the fixed-field copy, as are fields "83", "84" and "85" and
     * values that fail the fixed-code check. Only fields the destination already has are written.
     */
    private void copyRecord(CheckinRecord dst, CheckinRecord src) {
	milproto.Request req = new milproto.Request( "milser_archive_options" );
	req.put( "gargv0", AppContext.getAppContext().getProgramMode() );
	Map response = m_Milproto.sendGet( req );
        Hashtable fixfld_hash = new Hashtable();
	String f_copy_list = (String)response.get( "copy_f_list" );
	String v_copy_list  = (String)response.get( "copy_v_list" );
	String v_archive_list  = (String)response.get( "archive_v_list" );
	
	FieldSelector selector;
	// The skip set holds the source's own field objects, found by the tags in the list.
	if ( f_copy_list != null ) {
	    iiitok ftokens = new iiitok( f_copy_list, "," );
	    while ( ftokens.hasMoreTokens( ) ) {
		String sTag = ftokens.nextToken( );
		FixField fld = FieldUtils.getFixField( src, FieldSpecFactory.getFix( sTag ) );
		if ( fld != null ) {
		    fixfld_hash.put( fld, sTag );
		}
	    }
	}
	selector = FieldSelector.getFixFields( );
        selector.setRecord(src);
        while ( selector.hasNext( ) ) {
            FixField srcFfld = (FixField)selector.next( );
	    FixField dstFfld = FieldUtils.getFixField( dst, srcFfld );
            if ( dstFfld!=null && 
		 fixfld_hash.get(srcFfld) == null && 
		 fixcodes.isValid(srcFfld, srcFfld.getContent( ) ) &&
		 ! srcFfld.getFixnumStr( ).equals( "83" ) &&
		 ! srcFfld.getFixnumStr( ).equals( "84" ) &&
		 ! srcFfld.getFixnumStr( ).equals( "85" ) ) {
                FieldUtils.setContent(dstFfld, srcFfld.getContent( ) );
            }
        }
        selector.close();
	List removeFlds = new Vector( );
	// Variable fields with tag '2', or with a tag listed in copy_v_list, are inserted into the
	// destination. Afterwards the source keeps only tag '2', its leader and the tags in
	// archive_v_list.
	selector = FieldSelector.getVarFields( );
	selector.setRecord(src);
        while ( selector.hasNext( ) ) {
            VarField srcFld = (VarField)selector.next( );
	    if ( srcFld.getTag( ) == '2' ) {
		FieldUtils.insertField( dst, srcFld );
	    } else if ( v_copy_list != null && v_copy_list.indexOf( srcFld.getTag( ) ) > -1 ) {
		FieldUtils.insertField( dst, srcFld );
	    }
	    // remove *all* other v-fields EXCEPT FOR leader and ones in list...
	    if ( !(srcFld.getTag( ) == '2') &&
		 !(srcFld instanceof LeaderField) &&
		 v_archive_list.indexOf( srcFld.getTag( ) ) < 0 ) {
		removeFlds.add( srcFld );
	    }
        }
        selector.close();
        if ( ! removeFlds.isEmpty( ) ) {
	    // Fields are removed back to front after the selector is closed, so the removals do not
	    // disturb the iteration.
	    for ( int i = removeFlds.size( ) - 1; i >= 0; i-- ) {
		FieldUtils.removeField( (VarField)removeFlds.get( i ) );
	    }
        }
    }
    
    /** create a new record and attach it to the appropriate bib. */
    private int createNewRec( CheckinRecord newCheckin ) {
	
	// Creates the archive record and attaches it to the bib. When the record type does not use a
	// child link, the bib is reopened for writing and loaded so its link can be updated. Returns
	// the result of createAndAttachRecord, which recordAction treats as success when it is 0.
	newCheckin.setBusyState( WorkRec.BusyState.LEAVEBUSY ); 
	CheckinRecord crec = m_CardletModel.getRecord( );
	BibRecord brec = getBibRecord( );
	RecordID bibID = LinkUtils.getLink( crec, 0, RecordType.BIB );

	boolean updateParent = !RecordUtils.isUseChildLink( brec, newCheckin );

	if ( updateParent ) {
	    brec = (BibRecord)WorkRec.getRecord( this, bibID, RecordOp.WRITE );
	    brec.setBusyState( WorkRec.BusyState.LEAVEBUSY );
	    brec.load( );
	}
	return m_ILSModel.createAndAttachRecord( brec, newCheckin, updateParent, 
						 new RecordUtils.DefaultUpdateHandler( this ) );
    }
    

    /**
     * Create a new checkin record to store the current card.
     */
    public void archiveCard( ) {
	// Starts archiving: an editrec in mode 3 creates a new checkin record to hold the current
	// card. The editor's save or cancel comes back through recordAction, which finishes the
	// archive.
	getBibRecord( );
	if ( m_EditRec == null ) {
	    m_EditRec = new editrec( 3 );
	}
	m_EditRec.setRecord( (WorkRec)null );
        m_EditRec.setShowPopUp( false );
        m_EditRec.setShowPanelTitle( true );
        m_EditRec.startPanel( );
	m_EditRec.setTitle( editlink.ARCHIVE_TITLE );
	m_EditRec.showDialogSaveButton( true );
	m_EditRec.addRecordListener( this );
	m_EditRec.createNewRecord( new NewRecordModel( RecordType.CHECKIN ) );
	// When the wizard finishes, the current card data is copied into the new record.
	ActionListener finishListener = new ActionListener( ) {
		public void actionPerformed( ActionEvent e ) {
		    String action = e.getActionCommand( );
		    if ( action != null ) {
			if ( action.equals( "finish" ) ) {
			    copyArchiveInfo( (CheckinRecord)m_EditRec.getRecord( ) );
			}
		    }
		}
	    };
	newrecwizard wizard = m_EditRec.getWizard( );
	if ( wizard != null ) {
	    wizard.addActionListener( finishListener );
	}
	// A wizard that is already complete gets the data at once and starts the automated edit.
	if ( m_EditRec.isWizardComplete( ) ) {
	    copyArchiveInfo( (CheckinRecord)m_EditRec.getRecord( ) );
	    m_EditRec.startAutomatedEdit( );
	}
	// Any exception while the dialog runs is reported to the user as a failed archive.
	try {
	    showDfltDialog( m_EditRec, m_String.getString( "Edit New Checkin to Store Card" ),
			    new Rectangle( 700, 500 ) );
	} catch ( Exception excp ) {
	    excp.printStackTrace( );
	    archiveFailed( );
	}
	if ( wizard != null ) {
	    wizard.removeActionListener( finishListener );
	}
    }

    private void archiveFailed( ) {
	milmsgbox msgbox = new milmsgbox( "Warning" );
	msgbox.addMessage( m_String.getString( "An unexpected exception has occurred." ) );
	msgbox.addMessage( m_String.getString( "Failed to archived card." ) );
	msgbox.addMessage( m_String.getString( "If this problem persists, please contact Innovative." ) );
	msgbox.showDialog( this );
    }

    /**
     * Lets the user set up the cardlet that stays on the old record through archivepanel, with all
     * boxes selected.
     */
    private void continueArchiveCard( CheckinRecord newCheckin ) {
	if ( newCheckin == null ) {
	    return;
	}
	CheckinRecord crec = m_CardletModel.getRecord( );
	m_CurrentEdit = new StateEdit( m_CardState );
	selectAllBoxes( );
	archivepanel apanel = new archivepanel( m_CardletModel, getTopLevelFrame( ) );
	apanel.startPanel( );
	apanel.showDialog( );
	saveCurrentEdit( );
	m_CardletModel = apanel.getCardlet( );
	int nState = apanel.getState( );
	// Cancel (state below 0) only refreshes. Otherwise the undo history is cleared, the old card
	// becomes current ('C') and its record is saved.
	if ( nState < 0 ) {
	    updateView( );
	    clearSelected( );
	    fireActionEvent( "CARD_CHANGED_ACTION" );
	    fireActionEvent( "RECORD_CHANGED_ACTION" );
	} else {
	    m_UndoManager.discardAllEdits( );
	    m_CardModel.setStatus( 'C' );
	    RecordUtils.updateRecord( crec, WorkRec.BusyState.LEAVEBUSY, this );
	    updateView( );
	    clearSelected( );
	    fireActionEvent( "RECORD_CHANGED_ACTION" );
	}
    }   

    /**
     * Fills the new record from the current one, then hands it back to the editor.
     */
    private void copyArchiveInfo( CheckinRecord newCheckin ) {
	copyRecord( newCheckin, m_CardletModel.getRecord( ) );
	m_EditRec.setRecord( newCheckin );    
    }

    /**
     * Change the current cardlets display format.
     */
    private void changeDispFmt( char cDispFmt ) {
	// Writes the format to the card and announces the change. The radio groups are updated only
	// once actions are set up.
	m_CardletModel.getCardModel( ).setDispFmt( cDispFmt );
	if ( m_bActionsSetup ) {
	    iiiactionmanager actionMgr = iiiactionmanager.getManager( this );
	    setDispFmtGroups( actionMgr );
	}
	fireActionEvent( "CARD_CHANGED_ACTION" );
    }
    
    /** 
     * Toggle between display formats.
     */
    private void toggleFormat( ) {
	// Cycles C to L to M and back to C; other codes are left alone.
	if ( m_CardletModel == null ) {
	    return;
	}
	char nCurrentFmt = m_CardletModel.getCardModel( ).getDispFmt( );
	switch ( nCurrentFmt ) {
	case 'C': changeDispFmt( 'L' ); break;
	case 'L': changeDispFmt( 'M' ); break;
	case 'M': changeDispFmt( 'C' ); break;
	}
    }

    /**
     * Handle change in current function.
     */
    private void doFunctionChanged( ) {
	// Brings the menus in line with the new function, then selects the boxes that function works
	// on.
	if ( m_bActionsSetup ) {
	    iiiactionmanager actionMgr = iiiactionmanager.getManager( this );
	    setFunctionGroups( actionMgr );
	    setMenus( actionMgr );
	}
        clearSelected( );
        selectCurrent( );
    }

    /** 
     * Respond to popup item selection. 
     */
    public void popupAction( popupevent e ) {
        // Dispatches by the popup that raised the event and by item id; the ids match those given
        // when the menus were built. The main frame is refreshed afterwards in every case.
        Object source = e.getSource( );
        if ( source == m_PopupMenu ) {
            switch ( e.getID( ) ) {
            case 0: {
                createCard( );
                break;
            }
            case 1:
                undoChange( );
                break;
            case 2:
                redoChange( );
                break;
            }
        }
	if ( source == m_CardPopup ) {
	    switch ( e.getID( ) ) { 
	    case 0:
		modifyCard( );
		break;
	    case 1:
		deleteCard( );
		break;
	    case 2: 
		archiveCard( );
		break;
	    case 3: 
		doPrint( );
		break;
		
	    } 
	} if ( source == m_EnumOpPopup ) {
	    switch ( e.getID( ) ) {
	    case 0:
	    case 1:
	    case 2:
		moveEnumLevel (e.getID( ));
		break;
	    }
	} if ( source == m_BoxPopup ) {
	    switch ( e.getID( ) ) {
	    case 0:
		modifySelectedBoxes( );
		break;
	    case 1:
		extrapolateBoxes( );
		break;
	    case 2:
		deleteBoxes( );
		break;
	    case 3:
		updateBoxes( );
		break;
	    case 4:
		refreshExpectedDates( );
		break;
	    case 5:
		createItemForSelected( );
		break;
	    case 6:
		addBoxes( 3 );
		break;
	    case 7:
		addBoxes( 4 );
		break;
	    case 8:
		if ( startSupplementLink( ) ) {
		    addBoxes( 5 );
		}
		break;
	    case 9:
		if ( startSupplementLink( ) ) {
		    addBoxes( 6 );
		}
		break;
	    case 10:
		if ( startIndexLink( ) ) {
		    addBoxes( 7 );
		}
		break;
	    case 11:
		if ( startIndexLink( ) ) {
		    addBoxes( 8 );
		}
		break;
	    case 12:
		printLabels( );
		break;
	    case 13:
		printRoutingSlip( );
		break;
	    }
	} if ( source == m_DispFmtPopup ) {
	    switch ( e.getID( ) ) {
	    case 0:
		changeDispFmt( 'C' );
		break;
	    case 1:
		changeDispFmt( 'L' );
		break;
	    case 2:
		changeDispFmt( 'M' );
		break;
	    }
	} if ( source == m_FunctionPopup ) {
            switch ( e.getID( ) ) {
            case 0:
                m_ILSModel.setCurrentFunction( ILSModel.FUNCTION_CHECKIN );
		displayCheckinMsg( );
                break;
            case 1:
                m_ILSModel.setCurrentFunction( ILSModel.FUNCTION_BIND );
                break;
            case 2:
                m_ILSModel.setCurrentFunction( ILSModel.FUNCTION_CLAIM );
                break;
            }
        }
	refreshMainFrame( );

    }

    private void saveCurrentEdit( ) {
	saveCurrentEdit( m_CurrentEdit );
    }

    /**
     * end() takes the after-state snapshot before the edit joins the history. A null edit, as left
     * by methods that save one combined edit themselves, is ignored.
     */
    private void saveCurrentEdit( StateEdit state ) {
	System.out.println( "Saving current edit to" + state );
	if ( state != null ) {
	    state.end( );
	    m_UndoManager.addEdit( state );
	    setUndoMenus( );
	}
    }
    
    /**
     * When the bind box asks for it, sums fixed fields "74", "76", "94" and "93" over the items
     * marked for deletion and puts the totals in the new bound item's model. Each total is written
     * only if the last item read had that field. A missing or non-numeric value skips that field
     * and the ones after it for that item.
     */
    private void combineCircStats( bindbox bbox, ILSModel ilsModel ) {
	if ( ! bbox.isToCombineCircStat( ) ) {
	    return;
	}
	int iuse3 = 0;
	int totalcheckout = 0;
	int copyuse =  0;
	int intluse =  0;
	FixField IUSE3 = null;
	FixField TOTCHKOUT = null;
	FixField COPYUSE = null;
	FixField INTLUSE = null;

        Vector itemsToDel = bbox.getItemsToDel( );
        if ( itemsToDel == null )  return;
        int NumOfItems = itemsToDel.size( );
        if ( NumOfItems > 0 ) {
	    for ( int i = 0; i < NumOfItems; i++ ) {
                delitemelement item = (delitemelement)itemsToDel.elementAt( i );
                if ( item.isSelectedToDelete( ) ) {
		    RecordID recId = item.getRecID( );
		    WorkRec itemRec = WorkRec.getRecord( this, recId, RecordOp.READ );
		    FieldSpec.Fix fspecIUSE3 = FieldSpecFactory.getFix( "74" );
		    IUSE3 = FieldUtils.getFixField( itemRec, fspecIUSE3 );
		    
		    FieldSpec.Fix fspecTOTCHKOUT = FieldSpecFactory.getFix( "76" );
		    TOTCHKOUT = FieldUtils.getFixField( itemRec, fspecTOTCHKOUT );
		    
		    FieldSpec.Fix fspecCOPYUSE = FieldSpecFactory.getFix( "94" );
		    COPYUSE = FieldUtils.getFixField( itemRec, fspecCOPYUSE );
		    
		    FieldSpec.Fix fspecINTLUSE = FieldSpecFactory.getFix( "93" );
		    INTLUSE = FieldUtils.getFixField( itemRec, fspecINTLUSE );
		    try {
			iuse3 += Integer.parseInt( IUSE3.getText( ) );
			totalcheckout += Integer.parseInt( TOTCHKOUT.getText( ) );
			copyuse += Integer.parseInt( COPYUSE.getText( ) );
			intluse += Integer.parseInt( INTLUSE.getText( ) );
		    } catch ( NumberFormatException nfe ) {
			System.out.println( "boxpanel.combineCircStats() " + nfe );
		    } catch ( NullPointerException npe ) {
			System.out.println( "\n\n>> boxpanel.combineCircStats()  " + npe );
		    }
                    }
                }
	    	
	    if ( IUSE3 != null ) {
		FieldSpec.Fix fspecIUSE3 = FieldSpecFactory.getFix( "74", "" + iuse3 );
		ilsModel.addFixFlds( RecordType.ITEM, fspecIUSE3, true );
	    }
		
	    if ( TOTCHKOUT != null ) {
	    FieldSpec.Fix fspecTOTCHKOUT = FieldSpecFactory.getFix( "76", "" + totalcheckout );
		ilsModel.addFixFlds( RecordType.ITEM, fspecTOTCHKOUT, true );
	    }
	    
	    if ( COPYUSE != null ) {
		FieldSpec.Fix fspecCOPYUSE = FieldSpecFactory.getFix( "94", "" + copyuse );
		ilsModel.addFixFlds( RecordType.ITEM, fspecCOPYUSE, true );
	    }
	    
	    if ( INTLUSE != null ) {
		FieldSpec.Fix fspecINTLUSE = FieldSpecFactory.getFix( "93", "" + intluse );
		ilsModel.addFixFlds( RecordType.ITEM, fspecINTLUSE, true );
	    }
		
	}
	
    }
    
    /**
     * Reads the tags of variable fields to copy from the copy_list setting. In each ':'-separated
     * token starting with "i=", each character between the first 'V' and the next 'F' (or the end)
     * is one tag. Example: "i=F79V2bc" gives "2", "b" and "c". A matching token without 'V'
     * returns null.
     */
    private Vector getVarflds2Add( String copy_list ) {
	if (copy_list == null ) {
	    return null; 
	}
	iiitok tokens = new iiitok( copy_list, ":" );
	
	Vector varflds = new Vector( );
	while ( tokens.hasMoreTokens( ) ) {
	    String str = tokens.nextToken( );
	     if ( str.charAt( 0 ) == 'i' && str.charAt( 1 ) == '=' ) {
		 int nBegin = str.indexOf( "V" );
		 if ( nBegin < 0 ) {
		     return null;
		 }
		 int endIndex = str.indexOf( 'F', nBegin );
		 if ( endIndex < 0 ) {
		     endIndex = str.length( );
		 }
		 String varTags = str.substring( nBegin + 1, endIndex );
		 for ( int i = 0; i < varTags.length( ); i++ ) {
		     varflds.add( "" + varTags.charAt( i ) );
		 }	 
	     }
	}
	return varflds;
    }

    /**
     * Checks whether the first "i=" token of copy_list covers fixed field 79. The text after 'F'
     * up to 'V' is a comma list of numbers or ranges. Example: "i=F40,70-80V2" covers 79 through
     * its range. Entries that cannot be parsed are skipped.
     */
    private boolean copyListHasLocation(String copy_list) {
	if ( copy_list == null ) {
	    return false;
	}
	iiitok tokens = new iiitok( copy_list, ":" );
	while ( tokens.hasMoreTokens( ) ) {
	    String str = tokens.nextToken( );
	    if ( str.charAt( 0 ) == 'i' && str.charAt( 1 ) == '=' ) {
		int nBegin = str.indexOf( "F" );
		if ( nBegin < 0 ) {
		    return false;
		}
		String sTokens = str.substring( nBegin + 1 );
		iiitok toks = new iiitok( sTokens, "V" );
		if (toks.hasMoreTokens() == false) {
		    return false;
		}
		String fixflds = toks.nextToken();
		iiitok fixtok = new iiitok(fixflds, ",");
		while (fixtok.hasMoreTokens()) {       
		    String fix = fixtok.nextToken();
		    int nDashLoc; 
		    if ((nDashLoc = fix.indexOf("-")) > 0) {
			int nFirst;
			int nSecond;
			try {
			    nFirst = Integer.parseInt(fix.substring(0, nDashLoc));
			    nSecond = Integer.parseInt(fix.substring(nDashLoc + 1));
			}
			catch (Exception e) {
			    System.out.println( "Number format exception in copy_list EO" );
			    continue;
			}
			if (nFirst <= 79 && nSecond >= 79) {
			    return true;
			}
		    } else {
			int nFix;
			try {
			    nFix = Integer.parseInt(fix);
			}
			catch (NumberFormatException e) {
			    System.out.println( "Number format exception in copy_list EO" );
			    continue;
			}
			if (nFix == 79)
			    return true;
		    }
		}
		return false;
	    }
	}
	return false;
    }
    
    /**
     * Expands fixed field "40" into one entry per copy. A multi-code field repeats each code by
     * its copy count; a single value is repeated by the copies field, or 0 times when that is
     * missing or unreadable. Returns null when the list is empty. Example: codes a with 2 copies
     * and b with 1 give [a, a, b].
     */
    private String[] getLocations(CheckinRecord record) {
	if (record == null) {
	    return null;
	}
	
	
	// get current locations
	FixField locFld = FieldUtils.getFixField(record, FieldSpecFactory.getFix("40"));
	if (locFld == null) {
	    return null; 
	}
	MultiField LocVarFld = FieldUtils.getMultiField(locFld);
	
	ArrayList Locations = new ArrayList();
	
	if (LocVarFld == null) {
	    FixField CopiesFixFld = FieldUtils.getCopiesField(locFld);
	    int nCopies = 0;
	    String sLoc = locFld.getContent();
	    if (CopiesFixFld != null) {
		try {
		    nCopies = Integer.parseInt(CopiesFixFld.getContent());
		}
		catch (Exception e) {
		}
	    }
	    // add the location once per copy
	    for (int i=0; i<nCopies; i++) {
		Locations.add(sLoc);
	    }
	}
	else {
	    // get each location (and # of copies)
	    int count = LocVarFld.getCodeCount();
	    for(int i=0; i<count; i++) {
		String sCode = LocVarFld.getCode(i);
		int copies = LocVarFld.getCopiesCount(i).intValue();
		for(int j=0; j<copies;j++) {
		    Locations.add(sCode);
		}
	    }
	}
	
	if (Locations.size() == 0) {
	    return null;
	}
	String[] sArray = new String[Locations.size()];
	sArray = (String [])Locations.toArray(sArray);
	return sArray;
    }


    /**
     * Creates one item record per bound copy. Each starts with a 'v' field holding the bind box's
     * enumeration string, plus copies of the checkin fields named in copy_list other than 'v'.
     */
    private void createBoundItem( bindbox bbox ) {
	int copies = bbox.getBindCopies( );
	for ( int counter = 0; counter < copies; counter ++ ) {
	    ILSModel ilsModel = new ILSModel( );
	    ilsModel.addVarFlds( RecordType.ITEM,
				 FieldSpecFactory.getVar( 'v', m_BindBox.getEnumString( ) ), false );
	    CheckinRecord crec = m_CardletModel.getRecord( );
	    String sEos = EOFactory.getEO( "copy_list", "s", "" );
	    Vector varflds2add = getVarflds2Add( sEos );
	    if ( varflds2add != null && varflds2add.size( ) > 0 ) {
		for ( int i = 0; i < varflds2add.size( ); i++ ) {
		    char c = ((String)varflds2add.elementAt( i )).charAt( 0 );
		    if ( 'v' != c ) {
			VarField varfld = FieldUtils.getVarField( crec, FieldSpecFactory.getVar( c ) );
			if ( varfld != null ) {
			    ilsModel.addVarFlds( RecordType.ITEM, varfld );
			}
		    }
		}
	    }
	    // get or add location here
	    loginOptions milManagerOpt = optionscache.getInstance();
	    // Fixed field 79 comes from the checkin's location list when the option is on. Otherwise,
	    // when copy_list does not cover 79, the last location used is reused, and
	    // m_bUseLastLocation tells recordAction to remember the new item's value.
	    boolean bCheckinBoundUseCheckinLoc = milManagerOpt.getBooleanValue( OptionKey.CHECKIN_BOUND_USE_CHECKIN_LOC );
	    if ( bCheckinBoundUseCheckinLoc ) {
		String[] Locations = getLocations( crec );
		if ( Locations != null && Locations.length > 0 ) {
		    // Copy number counter takes the location at the same position in the expanded list,
		    // and copies past its end take the last location.
		    // With locations a×2 and b×1, copies 0, 1 and 2 get a, a and b.
		    String sLocation = Locations[ Math.min( counter, Locations.length - 1 ) ];
		    m_sLastCheckinBoundLocation = sLocation; // set location...
		    ilsModel.addFixFlds( RecordType.ITEM,
					 FieldSpecFactory.getFix( "79", sLocation ) );
		}
	    } else {
	       	if ( ! copyListHasLocation( sEos ) ) {
		    m_bUseLastLocation = true;
		    if ( m_sLastCheckinBoundLocation != null ) {
			String sLocation = m_sLastCheckinBoundLocation;
			ilsModel.addFixFlds( RecordType.ITEM,
					     FieldSpecFactory.getFix( "79", sLocation ) );
		    }
		}
	    }

	    combineCircStats( bbox, ilsModel );
	    NewRecord newRecord = NewRecord.create( new NewRecordModel( RecordType.ITEM, ilsModel ), this );
	    if ( newRecord != null ) {
	    newRecord.setAllowEdit( true );
		newRecord.addRecordListener( this );
		newRecord.createRecord( "Create Item for Bound Issues" );
		newRecord.removeRecordListener( this );
	    }
	}
    }

	/**
	 * Handles the bind box's result. The dialog is hidden for any action; only SUBMIT_ACTION does
	 * more.
	 */
	private void bindActions(ActionEvent e)  {
		Object source = e.getSource();
		String action = e.getActionCommand();
		iiidialog d = iiidialog.getIiipanelParent((bindbox)source);
		d.setVisible(false);
		Point p;
		bindbox bbox = (bindbox)source;
		Vector v = getSelectedBoxModels();
        if (action.equals("SUBMIT_ACTION")) {
            p = getLastSelected();
            if (p == null) {
                return;
            }
            // The next bind search starts just after the last selected cell.
            m_nLastBind = p.x*m_BoxTableModel.getColumnCount() + p.y +1;
            if (bbox.getMode() == 1 && bbox.getCreateBound()) {
                createBoundItem(bbox);
            }
            // Modes 1 and 2 changed boxes, so the snapshot taken by toBindery or retFromBind is
            // saved here.
            if ( ((bindbox)source).getMode() == 2 ||  ((bindbox)source).getMode() == 1) {
               saveCurrentEdit();
                updateView();
            }
            if ( ((bindbox)source).getMode() == 1) {
                // When the return from the bindery reduced the range, only the first box selected
                // before is reselected; otherwise the same boxes are.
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

	/**
	 * Results from the dialog panels arrive here. Each dialog is hidden, then the action is
	 * applied according to the source type.
	 */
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
		// editcard: the action is kept for startIndexLink and startSupplementLink. A submit saves
		// the snapshot, refreshes and reselects, and adding boxes (modes 3 to 8) to a filled card
		// offers to make it current again.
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
            // Quitting create mode 1 deletes the cardlet that createCard made.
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
                // Escape in the box dialog stops loops over the selected boxes.
                if (action.equals("ESCAPE_ACTION")) {
                    m_bStopLooping = true;
                }
                if (action.equals("SUBMIT_ACTION")) {
                    // A check-in submit (mode 2) prints and creates items for the copies added
                    // through the dialog, as the direct path in checkinBox does.
                    if (eb.getMode() == 2) {
                        boxmodel m = eb.getBoxModel();
                        if (m_bPrintLabels && printLabelsEnabled() && m_bPrtRoutSlipWhenCheckIn && !isPrintRoutingUseSpiffyPrint()) {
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
                    // The next check-in box is flagged to be found, and the same boxes stay
                    // selected after the refresh.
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
                // Claim dialog: escape or quit stops claimOne's loop, and submit saves the edit
                // and announces the claim.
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
		// Events from the archive editor: ids 0 and 7 go on with the archive, and ids 4 and 27
		// only close it.
		if (e.getSource() == m_EditRec)  {
			switch ( e.getID() ) {
			case  0: 
			case  7:
				m_EditRec.removeRecordListener(this);
				CheckinRecord newCheckin = (CheckinRecord) m_EditRec.getRecord();
				cardmodel card = new cardmodel (newCheckin);
				// For id 7, the new card is filled ('F') when the old card is filled, or is
				// current with every box not expected or late; otherwise it is 'I'. For id 0 it
				// follows whether the cardlet is filled.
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
		// A new item from createBoundItem. The bib must be usable as its parent, either through a
		// child link or by being made busy; then the item is attached and listeners are told.
		if (e.getSource() instanceof NewRecord && e.getID() == 7) {
			WorkRec.Child newRec = (WorkRec.Child) e.getRecord();
			newRec.setBusyState(WorkRec.BusyState.LEAVEBUSY);
            // In last-location mode, the new item's field 79 becomes the default for the next
            // bound item.
            if (m_bUseLastLocation && newRec.getRecordType() == RecordType.ITEM) {
                FixField locFld = FieldUtils.getFixField(newRec,FieldSpecFactory.getFix("79"));
                m_sLastCheckinBoundLocation = locFld.getContent();   
            }
			BibRecord brec = getBibRecord();
            if (brec == null) {
                iiilog.sysprint("Can't create new item; bib is null");
                return;
            }
			// A bib that cannot be made busy blocks the attach when the parent link must be
			// updated.
			if (!RecordUtils.isUseChildLink(brec, newRec) && !RecordUtils.busyRecord(brec)){
                iiilog.sysprint("Can't create new item; couldn't busy bib");
				return;
			}
			boolean updateParent = !RecordUtils.isUseChildLink(brec,newRec);
			if (m_ILSModel.createAndAttachRecord(brec, newRec, updateParent, (UpdateHandler)e.getData()) == 0){       
				
				fireActionEvent("ADD ITEM RECORD ACTION");
			}else {
				iiilog.sysprint("Unable to create new record");				
			}
		}
	}
	
	/**
	 * Sends the command to every registered ActionListener, walking the listener pairs from last
	 * to first in the EventListenerList layout.
	 */
	protected void fireActionEvent (String sAction) {
		actionEvent =  new ActionEvent(this, ActionEvent.ACTION_PERFORMED,sAction);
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
	/**
	 * Dialog that sets up the cardlet staying on the old checkin record after archiving. The user
	 * either extrapolates the current boxes (editcard mode 9) or starts a new cardlet from scratch
	 * (mode 1). Its own m_CardletModel hides the outer field, and continueArchiveCard reads it
	 * back through getCardlet. State is -1 when the editor is quit or escaped, 0 otherwise.
	 */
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
            // Building the panel clears the shared undo history.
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
		/**
		 * Packing rebuilds the layout so the chooser card holds only the two buttons.
		 */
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
         /**
          * Caps the size at 450 by 650, so large editors do not exceed it.
          */
         public Dimension getPreferredSize() {
             Dimension d = super.getPreferredSize();
             if (d.width > 450) {
                 d.width = 450;
             }
             if (d.height > 650) {
                 d.height = 650;
             }
             return d;
         }
		/**
		 * Listens to the shared card editor only while this dialog is shown.
		 */
		public void showDialog() {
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
				// Scratch drops the current cardlet and starts a new one for the card, which also
				// clears undo history.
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
					m_nState = -1;
					// A quit removes the cardlet being prepared from the card.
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
			Dimension dBefore = m_Dialog.getSize();
			Dimension dAfter = getPreferredSize();
			// keep the resized dialog centred on its previous position
			Point p = m_Dialog.getLocationOnScreen();
			// Example: a dialog shrinking from 400 to 300 wide moves 50 pixels right.
			p.x += (dBefore.width-dAfter.width)/2;
			p.y += (dBefore.height-dAfter.height)/2;
			m_Dialog.setLocation(p);
			m_Dialog.pack();
		}
		
		public int getState() {
			return m_nState;
		}
		/**
		 * Detaches the buttons and releases the cardlet's resources.
		 */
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
	
	/**
	 * Number prompt used during direct check-in for copies and pieces. The field takes up to 5
	 * digits, and Enter confirms like OK.
	 */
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
			m_Editor = new milmsgbox(milmsgbox.PLAIN_DIALOG);
			sTitle = m_String.getString(sTitle);
	        sLabel = m_String.getString(sLabel);
	        m_Text.setText(""+ numcp);
	        m_Label.setText(sLabel);
	        m_Editor.setTitle(sTitle);
	        m_Editor.addObjElement(m_Panel);
	        m_Editor.addOptButton("&OK");
			m_Editor.addOptButton("&Cancel"); 	       
	        m_Editor.setInitFocusElement(m_Text);
	        int result = (Integer) m_Editor.showDialog(boxpanel.this);
	        m_Editor = null;
	        // OK returns the number typed; Cancel or any other answer returns 0.
	        if (result == 0) {
	        	return milserconst.parseInt(m_Text.getText());
	        }else {
	        	return 0;
	        }
		}
		public void actionPerformed(ActionEvent e)
		{
			// Enter closes the open prompt with OK; with no prompt open it does nothing.
			if (e.getSource() == m_Text && e.getActionCommand().equals("ENTER")){
				if (m_Editor != null ) {
					m_Editor.setValue("OK");
				}
				
			}
		}
	}
	/**
	 * Detaches this panel from the shared dialog panels and the record editor, then drops the
	 * references.
	 */
	public void prepareForGc() {
		super.prepareForGc();
		m_EditCard.removeActionListener(this);
		m_EditBox.removeActionListener(this);
		m_ClaimBox.removeActionListener(this);
		m_BindBox.removeActionListener(this);
		m_ClaimBox.removeActionListener(this);
		if (m_EditRec != null)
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
	/**
	 * Uses the same row-major index as mouseClicked; negative cells are ignored.
	 */
	private void setCurrentSelectBox(int row, int col) {
		if (m_BoxTable == null || row < 0 || col < 0) {
			return ;
		}
		m_nCurrentItem = row*m_BoxTable.getColumnCount() + col;
	}
	/**
	 * A value of -1 makes selectCurrentCheckin ask the cardlet for the box.
	 */
	public void resetCurrentItem () {
		m_nCurrentItem = -1;
	}
	/**
	 * The next selectCurrentCheckin will ask the cardlet for the next box.
	 */
	public void findNextCurrentItem () {
		m_bFindNextItem = true;
	}
    /**
     * Drops the dialog panel references before the base class removes its listeners.
     */
    public void removeAllListeners() {
    	m_EditCard = null;
    	m_EditBox = null;
    	m_BindBox = null;
    	m_ClaimBox = null;
    	super.removeAllListeners();
    }
	public void windowOpened(WindowEvent e) {
	
	}
	/**
	 * Closing m_Dialog from the window control becomes that panel's own cancel: QUIT_ACTION for
	 * the card editor and ESCAPE_ACTION for the box editor. actionPerformed then cleans up as it
	 * does for the buttons.
	 */
	public void windowClosing(WindowEvent e) {
		Object source = e.getSource();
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
