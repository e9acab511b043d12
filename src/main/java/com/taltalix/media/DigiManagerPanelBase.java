/*
 * Abstract base for a Swing panel that manages media entries shown in a tree, with one menu per
 * node kind (root, file set, digital file, image, thumbnail, field, attachment). Each menu is
 * built twice: once for the Tools menu and once as a right-click popup. Every item is also
 * registered under its numeric id, so one call enables or disables all copies at once. updateMenus
 * turns those ids on and off from the selected field's type, the user's authorization flags and
 * the panel options. Any change to the tree model enables the Save action. setupPopupmenu must run
 * before setupActions, because setupActions adds the menu fields to Tools and calls
 * setToolMenu(m_RootMenu), which dereferences m_RootMenu.
 */
package com.taltalix.media;

import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiimenu;
import com.taltalix.iiimenuitem;
import com.taltalix.iiipanel;
import com.taltalix.iiipopupmenu;
import com.taltalix.milstring;
import com.taltalix.popuplistener;
import com.taltalix.statusbar;
import com.taltalix.user;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

public abstract class DigiManagerPanelBase
extends iiipanel
implements popuplistener
{
  protected final static milstring	m_String = milstring.getInstance();
  protected final static Logger logger = Logger.getLogger(DigiManagerPanelBase.class);
  
  /**
   * Menu item ids, grouped by hundreds per menu kind; each id must stay below MAX_MENU, or the
   * reset loop in updateMenus will never re-enable it.
   */
  protected static final int	NEW_DIGI_FIELD		= 100;
  protected static final int	EXPAND_TREE		= 101;
  protected static final int	COLLAPSE_TREE		= 102;
  
  protected static final int	NEW_DIGI_OBJ_FILE	= 200;
  protected static final int	NEW_DIGI_OBJ_SCAN	= 210;
  protected static final int	NEW_DIGI_OBJ_URL	= 220;
  protected static final int	NEW_DIGI_OBJ_LINK	= 240;
  
  protected static final int	DIGI_OBJ_RESIZE		= 300;
  protected static final int	DIGI_OBJ_DPI		= 301;
  protected static final int	DIGI_OBJ_CROP		= 310;
  protected static final int	DIGI_OBJ_ZOOM		= 320;
  protected static final int	DIGI_OBJ_ROTATE		= 330;
  protected static final int	DIGI_OBJ_TRANSPOSE_H	= 340;
  protected static final int	DIGI_OBJ_TRANSPOSE_V	= 341;
  protected static final int	DIGI_OBJ_COLOR_BW	= 350;
  protected static final int	DIGI_OBJ_COLOR_GRAYSCALE = 351;
  protected static final int	DIGI_OBJ_COLOR_INDEXED	= 352;
  protected static final int	DIGI_OBJ_COLOR_RGB	= 353;
  protected static final int	DIGI_OBJ_EXPORT		= 360;
  protected static final int	DIGI_OBJ_REMOVE		= 361;
  protected static final int	DIGI_OBJ_PRINT		= 362;
  protected static final int	DIGI_OBJ_PROPERTIES	= 363;
  protected static final int	DIGI_OBJ_REVERT		= 364;
  protected static final int	DIGI_OBJ_THUMBNAIL	= 370;
  
  protected static final int	THUMBNAIL_FILE		= 400;
  protected static final int	THUMBNAIL_SCAN		= 401;
  protected static final int	THUMBNAIL_URL		= 402;
  protected static final int	THUMBNAIL_LINK		= 403;
  protected static final int	THUMBNAIL_REMOVE	= 404;
  
  protected static final int	ATTACHMENT_NEW		= 410;
  protected static final int	ATTACHMENT_FILE		= 411;
  protected static final int	ATTACHMENT_REMOVE	= 412;
  
  protected static final int	DIGI_FIELD_REMOVE	= 500;
  protected static final int	DIGI_FIELD_CHANGETYPE	= 501;
  protected static final int	DIGI_FIELD_EXPORT	= 503;
  
  private static final int MAX_MENU = 600;
  
  /**
   * Action map keys that link the plain = and - keystrokes to the actions given to setupInputMap.
   */
  private static final String HANDLE_EQUAL		= "$handle_equal";
  private static final String HANDLE_MINUS		= "$handle_minus";
  
  /**
   * Menus kept here are the Tools copies; the matching popups below are separate instances, since
   * one Swing component can have only one parent.
   */
  private		iiimenu				m_RootMenu;
  
  private		iiimenu				m_DigiFolderMenu;
  private		iiimenu				m_DigiObjMenu;
  private		iiimenu				m_ImageObjMenu;
  private		iiimenu				m_ThumbnailMenu;
  private		iiimenu				m_DigiFieldMenu;
  private		iiimenu				m_AttachmentMenu;
  
  private		iiipopupmenu				m_RootPopup;
  private		iiipopupmenu				m_DigiFolderPopup;
  private		iiipopupmenu				m_DigiObjPopup;
  private		iiipopupmenu				m_ImageObjPopup;
  private		iiipopupmenu				m_ThumbnailPopup;
  private		iiipopupmenu				m_DigiFieldPopup;
  private		iiipopupmenu				m_AttachmentPopup;
  
  private		iiiaction		m_SaveAction;
  
  /**
   * One id can map to several items, because every menu is built for both the bar and the popup,
   * and the file set menu is nested inside several others.
   */
  private	Map<Integer, List<JMenuItem>> m_hMenu = new HashMap<>();
  /**
   * Every menu added to Tools; setToolMenu hides all of them before showing the one that fits the
   * selection.
   */
  private	List<iiimenu>		m_vMenus = new ArrayList<>();
  
  /**
   * All three flags start true and stay that way until setAuthorization or disableCreateEditDelete
   * runs.
   */
  private	boolean		m_bCanEdit = true;
  private	boolean		m_bCanCreate = true;
  private	boolean		m_bCanDelete = true;
  
  private final DigiManagerPanelOptions options = new DigiManagerPanelOptions();
  
  DigiManagerPanelBase() {
    super(true);
  }
  
  DigiManagerPanelOptions getOptions() {
    return options;
  }
  
  /**
   * Reads authorizations 603, 602 and 604 from the current user into the edit, create and delete
   * flags, then reapplies menu state for the selected field; any exception from that refresh is
   * logged and printed, not thrown.
   */
  public void setAuthorization()
  {
  	m_bCanEdit = user.getCurrentUser().hasAuthorization(603);
  	m_bCanCreate = user.getCurrentUser().hasAuthorization(602);
  	m_bCanDelete = user.getCurrentUser().hasAuthorization(604);
  	try
  	{
  		updateMenus(getDigiManagerTree().getSelectedDigiField());
  	}
  	catch (Exception e)
  	{
		logger.error("exception in updateMenus(m_Browse.getTree().getSelectedDigiField()); " + e.getMessage());
		e.printStackTrace();
  	}
  }

  boolean isCanCreate()
  {
  	return m_bCanCreate;
  }
  
  boolean isCanEdit()
  {
  	// Edit counts as allowed when either the create or the edit authorization is held, so a user
  	// with only create rights still gets edit items and a usable Save.
  	return m_bCanCreate||m_bCanEdit;
  }
  
  public boolean isCanDelete()
  {
  	return m_bCanDelete;
  }
  
  /**
   * With a field selected, every id from 0 to 599 is first enabled and then narrowed by field
   * type; the later blocks only ever disable, so authorization and option limits always win over
   * type rules. With a null field the type step is skipped, and items keep their previous state
   * apart from those later disables. Example: for a link-type field, bIsNull is false and
   * bIsLinkObj is true, so both Export items, Link URL, Import File and Import URL are disabled,
   * and Scan stays enabled only if the type is also an image.
   */
  void updateMenus(DigiField digiField)
  {
  	if (digiField != null)
  	{
  		boolean bIsNull = digiField.getType() == null;
  		boolean bIsLinkObj = !bIsNull && digiField.getType().isLink();
  		boolean bIsImage = !bIsNull && digiField.getType().isImage();
  		boolean bHasThumb = digiField.getThumbObj() != null;
  		boolean bHasText = digiField.getAttachedText() != null;
  		boolean bIsTiff = !bIsNull && digiField.getType().isTiff();
  		
  		// Ids with no registered items are harmless here, because menuItemSetEnabled ignores them.
  		for (int i = 0; i < MAX_MENU; ++i)
  			menuItemSetEnabled(i, true);
  	
  		menuItemSetEnabled(DIGI_OBJ_EXPORT, (!bIsNull && !bIsLinkObj));
  		menuItemSetEnabled(DIGI_OBJ_PRINT, bIsImage);
  		menuItemSetEnabled(DIGI_OBJ_REVERT, bIsImage);
  		menuItemSetEnabled(DIGI_OBJ_DPI, bIsTiff);
  		
  		
  		menuItemSetEnabled(DIGI_FIELD_CHANGETYPE, bIsImage);
  		menuItemSetEnabled(DIGI_FIELD_EXPORT, (!bIsNull && !bIsLinkObj));
  		
  		menuItemSetEnabled(NEW_DIGI_OBJ_LINK, bIsNull);
  		menuItemSetEnabled(NEW_DIGI_OBJ_FILE, (bIsNull || !bIsLinkObj));
  		menuItemSetEnabled(NEW_DIGI_OBJ_URL, (bIsNull || !bIsLinkObj));
  		menuItemSetEnabled(NEW_DIGI_OBJ_SCAN, (bIsNull || bIsImage));
  		
  		menuItemSetEnabled(THUMBNAIL_REMOVE, bHasThumb);
  		
  		menuItemSetEnabled(ATTACHMENT_REMOVE, bHasText);
  			
  	}
  	if (!isCanCreate())
  	{
  		menuItemSetEnabled(NEW_DIGI_FIELD, false);
  	}
  	if (!isCanEdit())	// finally, we have to disable things all over again
  	{
  		// object view
  		menuItemSetEnabled(NEW_DIGI_OBJ_FILE, false);
  		menuItemSetEnabled(NEW_DIGI_OBJ_SCAN, false);
  		menuItemSetEnabled(NEW_DIGI_OBJ_URL, false);
  		menuItemSetEnabled(NEW_DIGI_OBJ_LINK, false);

  		// attachment view
  		menuItemSetEnabled(ATTACHMENT_NEW, false);
  		menuItemSetEnabled(ATTACHMENT_FILE, false);
  		menuItemSetEnabled(ATTACHMENT_REMOVE, false);

  		// thumbnail view
  		menuItemSetEnabled(THUMBNAIL_FILE, false);
  		menuItemSetEnabled(THUMBNAIL_SCAN, false);
  		menuItemSetEnabled(THUMBNAIL_URL, false);
  		menuItemSetEnabled(THUMBNAIL_LINK, false);
  		menuItemSetEnabled(THUMBNAIL_REMOVE, false);
  		
  		// image actions
  		menuItemSetEnabled(DIGI_OBJ_RESIZE, false);
  		menuItemSetEnabled(DIGI_OBJ_CROP, false);
  		menuItemSetEnabled(DIGI_OBJ_ZOOM, false);
  		menuItemSetEnabled(DIGI_OBJ_ROTATE, false);
  		menuItemSetEnabled(DIGI_OBJ_DPI, false);
  		menuItemSetEnabled(DIGI_OBJ_TRANSPOSE_H, false);
  		menuItemSetEnabled(DIGI_OBJ_TRANSPOSE_V, false);
  		menuItemSetEnabled(DIGI_OBJ_COLOR_BW, false);			// disable B/W
  		menuItemSetEnabled(DIGI_OBJ_COLOR_GRAYSCALE, false);	// disable Grayscale
  		menuItemSetEnabled(DIGI_OBJ_COLOR_INDEXED, false);		// disable Indexed
  		menuItemSetEnabled(DIGI_OBJ_COLOR_RGB, false);			// disable RGB
  		menuItemSetEnabled(DIGI_OBJ_REVERT, false);
  		menuItemSetEnabled(DIGI_OBJ_REMOVE, false);
  		
  		menuItemSetEnabled(DIGI_OBJ_THUMBNAIL, false);
  		
  		// field view
  		menuItemSetEnabled(DIGI_FIELD_CHANGETYPE, false);
  	}
  	if (!isCanDelete())
  	{
  		menuItemSetEnabled(DIGI_FIELD_REMOVE, false);
  	}
  	// With external thumbnails but no media, only the thumbnail Link URL and Remove items can
  	// remain active.
  	if (!DigiManagerPanelOptions.isHasMedia() && DigiManagerPanelOptions.isHasExtThumb())
  	{
  		menuItemSetEnabled(THUMBNAIL_FILE, false);
  		menuItemSetEnabled(THUMBNAIL_SCAN, false);
  		menuItemSetEnabled(THUMBNAIL_URL, false);
  	}
  	// Without local access, every import, attachment and image-editing item is disabled;
  	// NEW_DIGI_OBJ_LINK, THUMBNAIL_LINK, removal and export are left as they were.
  	if (!options.isCanLocal())
  	{
   		menuItemSetEnabled(NEW_DIGI_OBJ_FILE, false);
  		menuItemSetEnabled(NEW_DIGI_OBJ_SCAN, false);
  		menuItemSetEnabled(NEW_DIGI_OBJ_URL, false);
  		
  		menuItemSetEnabled(ATTACHMENT_NEW, false);
  		menuItemSetEnabled(ATTACHMENT_FILE, false);
  		menuItemSetEnabled(ATTACHMENT_REMOVE, false);
  		
  		menuItemSetEnabled(THUMBNAIL_FILE, false);
  		menuItemSetEnabled(THUMBNAIL_SCAN, false);
  		menuItemSetEnabled(THUMBNAIL_URL, false);
  		
   		menuItemSetEnabled(DIGI_OBJ_RESIZE, false);
  		menuItemSetEnabled(DIGI_OBJ_CROP, false);
  		menuItemSetEnabled(DIGI_OBJ_ZOOM, false);
  		menuItemSetEnabled(DIGI_OBJ_ROTATE, false);
  		menuItemSetEnabled(DIGI_OBJ_DPI, false);
  		menuItemSetEnabled(DIGI_OBJ_TRANSPOSE_H, false);
  		menuItemSetEnabled(DIGI_OBJ_TRANSPOSE_V, false);
  		menuItemSetEnabled(DIGI_OBJ_COLOR_BW, false);			// disable B/W
  		menuItemSetEnabled(DIGI_OBJ_COLOR_GRAYSCALE, false);	// disable Grayscale
  		menuItemSetEnabled(DIGI_OBJ_COLOR_INDEXED, false);		// disable Indexed
  		menuItemSetEnabled(DIGI_OBJ_COLOR_RGB, false);			// disable RGB
  		menuItemSetEnabled(DIGI_OBJ_REVERT, false);
  		
  		menuItemSetEnabled(DIGI_OBJ_THUMBNAIL, false);
  		menuItemSetEnabled(DIGI_FIELD_CHANGETYPE, false);
  	}
  }

  /**
   * Applies the state to every item registered under the id; an id that was never registered is a
   * no-op.
   */
  private void	menuItemSetEnabled(
  	int			nMenuIndex,
  	boolean		bValue)
  {
  	Integer iObj = nMenuIndex;
  	List<JMenuItem> v = m_hMenu.get(iObj);
  	if (v != null)
  	{
  		for (JMenuItem mi : v)
  		{
  			mi.setEnabled(bValue);
  		}
  	}
  }
  
  /**
   * Records the menu for setToolMenu and adds it to the Tools menu through this panel's action
   * manager; a null menu is ignored.
   */
  private void	addToolMenu(
  	iiimenu			menu)
  {
  	if (menu != null)
  	{
		m_vMenus.add(menu);
	
		iiiactionmanager		actionMgr;
	
		actionMgr = iiiactionmanager.getManager(this);
	
		actionMgr.createRadioMenuAndAdd("&Tools", menu);
  	}
  }

  /**
   * Undoes addToolMenu, taking the menu out of both the local list and the Tools menu.
   */
  private void	removeToolMenu(
  	iiimenu			menu)
  {
  	if (menu != null)
  	{
		m_vMenus.remove(menu);
	
		iiiactionmanager		actionMgr;
	
		actionMgr = iiiactionmanager.getManager(this);
	
		actionMgr.createRadioMenuAndRemove("&Tools", menu);
  	}
  }

  /**
   * Closes any open submenu popup, then hides and disables every registered menu, and re-shows
   * only the root and the given submenu. Passing null leaves just the root visible.
   */
  private void	setToolMenu(
  	iiimenu			submenu)
  {
	  for (iiimenu menu : m_vMenus)
	{
		if (menu.isPopupMenuVisible())
		{
			menu.setPopupMenuVisible(false);
		}
		menu.setVisible(false);
		menu.setEnabled(false);
	}

	m_RootMenu.setVisible(true);
	m_RootMenu.setEnabled(true);
	if(submenu != null)
	{
		submenu.setVisible(true);
		submenu.setEnabled(true);
	}
  }
  
  private void	addMenuItem(
  	iiimenu			menu,
  	iiimenuitem		menuitem)
  {
  	  	addMenuItem(menu, menuitem, null);
  }
  
  /**
   * The item's text is treated as a lookup key: it is replaced only when the translated string
   * differs, and a mnemonic of '\0' means none is set. Registering in m_hMenu before adding lets
   * updateMenus reach this copy.
   */
  private void	addMenuItem(
  	iiimenu			menu,
  	iiimenuitem		menuitem,
  	KeyStroke accelerator)
  {
  	Integer iObj = menuitem.getId();
  	List<JMenuItem> v = m_hMenu.computeIfAbsent(iObj, k -> new ArrayList<>());
  	v.add(menuitem);
  	
  	String key = menuitem.getText();
  	String text = m_String.getString(key);
  	if (key != null && !key.equals(text))
  	{
	  	menuitem.setText(text);
  	}
  	
  	char cMnemonic = m_String.getMnemonic(key);
  	if (cMnemonic != '\0')
  	{
	  		menuitem.setMnemonic(cMnemonic);
  	}
  	if(accelerator != null)
  	{
  		menuitem.setAccelerator(accelerator);
  	}
  	menu.addMenuItem(menuitem);
  }
  
  /**
   * The menu reports its popup events to this panel as a popuplistener; the key also supplies the
   * menu's mnemonic.
   */
  private iiimenu	createMenu(String key)
  {
	iiimenu menu = new iiimenu(m_String.getString(key));
	menu.addPopupListener(this);
  	char cMnemonic = m_String.getMnemonic(key);
  	if (cMnemonic != '\0')
  	{
	  	menu.setMnemonic(cMnemonic);
  	}
  	return menu;
  }

  /**
   * Scan appears only when the options support it, so NEW_DIGI_OBJ_SCAN may have no items at all.
   * The Ctrl+F and Ctrl+S accelerators are set on each copy of this menu.
   */
  private iiimenu	createFolderMenu()
  {
	iiimenu menu = createMenu("File &Set");
	addMenuItem(menu, new iiimenuitem("Import &File", NEW_DIGI_OBJ_FILE), KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK));
	if(options.supportsScan())
	{
		addMenuItem(menu, new iiimenuitem("&Scan", NEW_DIGI_OBJ_SCAN), KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
	}
	addMenuItem(menu, new iiimenuitem("Import &URL", NEW_DIGI_OBJ_URL));
	
	menu.addSeparator();
	
	addMenuItem(menu, new iiimenuitem("&Link URL", NEW_DIGI_OBJ_LINK));
	
	return menu;
  }

  /**
   * The Transpose submenu's items are registered under their own ids, so updateMenus can control
   * them through the same map.
   */
  private iiimenu	createImgMenu()
  {
	iiimenu menu = createMenu("&Image");
	addMenuItem(menu, new iiimenuitem("Res&ize", DIGI_OBJ_RESIZE));
	addMenuItem(menu, new iiimenuitem("&Crop", DIGI_OBJ_CROP));
	addMenuItem(menu, new iiimenuitem("&Zoom", DIGI_OBJ_ZOOM));
	addMenuItem(menu, new iiimenuitem("R&otate", DIGI_OBJ_ROTATE));
	addMenuItem(menu, new iiimenuitem("&DPI", DIGI_OBJ_DPI));
	
	iiimenu submenu = createMenu("Tr&anspose");
	addMenuItem(submenu, new iiimenuitem("&Horizontal", DIGI_OBJ_TRANSPOSE_H));
	addMenuItem(submenu, new iiimenuitem("&Vertical", DIGI_OBJ_TRANSPOSE_V));
	menu.add(submenu);

	menu.addSeparator();

	addMenuItem(menu, new iiimenuitem("&Export", DIGI_OBJ_EXPORT));
	addMenuItem(menu, new iiimenuitem("&Remove", DIGI_OBJ_REMOVE));
	addMenuItem(menu, new iiimenuitem("&Print", DIGI_OBJ_PRINT));
	addMenuItem(menu, new iiimenuitem("Re&vert", DIGI_OBJ_REVERT));

	menu.addSeparator();

	// Set as Thumbnail exists only when media is supported, so toggling DIGI_OBJ_THUMBNAIL
	// otherwise does nothing.
	if (DigiManagerPanelOptions.isHasMedia()) {
		addMenuItem(menu, new iiimenuitem("Se&t as Thumbnail", DIGI_OBJ_THUMBNAIL));
	}

	return menu;
}

  /**
   * Shares the Export and Remove ids with the image menu, so one updateMenus call sets both menus.
   */
  private iiimenu	createObjMenu()
  {
	iiimenu menu = createMenu("&Digital File");
	addMenuItem(menu, new iiimenuitem("&Export", DIGI_OBJ_EXPORT));
	addMenuItem(menu, new iiimenuitem("&Remove", DIGI_OBJ_REMOVE));
	return menu;
  }

  private iiimenu	createThumbMenu()
  {
	iiimenu menu = createMenu("&Thumbnail");
	addMenuItem(menu, new iiimenuitem("Import &File", THUMBNAIL_FILE));
	if(options.supportsScan())
	{
		addMenuItem(menu, new iiimenuitem("&Scan", THUMBNAIL_SCAN));
	}
	addMenuItem(menu, new iiimenuitem("Import &URL", THUMBNAIL_URL));
	// The thumbnail Link URL item, with its separator, is added only when external thumbnails are
	// enabled.
	if (DigiManagerPanelOptions.isHasExtThumb())
	{
		menu.addSeparator();
		addMenuItem(menu, new iiimenuitem("&Link URL", THUMBNAIL_LINK));
	}
	menu.addSeparator();
	addMenuItem(menu, new iiimenuitem("&Remove", THUMBNAIL_REMOVE));
	return menu;
  }

  private iiimenu	createAttachmentMenu()
  {
	iiimenu menu = createMenu("&Attachment");
	addMenuItem(menu, new iiimenuitem("&New", ATTACHMENT_NEW));
	addMenuItem(menu, new iiimenuitem("Load(&File)", ATTACHMENT_FILE));
	
	menu.addSeparator();
	
	addMenuItem(menu, new iiimenuitem("&Remove", ATTACHMENT_REMOVE));
	return menu;
  }

  /**
   * Nests fresh copies of the file set menu and, depending on options, the thumbnail and
   * attachment menus. Their items join the shared id lists, so they follow the same enable rules.
   */
  private iiimenu	createFieldMenu()
  {
	iiimenu menu = createMenu("&Field");

	menu.add(createFolderMenu());
	if (DigiManagerPanelOptions.isHasMediaOrExtThumb())
		menu.add(createThumbMenu());
	if (DigiManagerPanelOptions.isHasMediaAttach())
		menu.add(createAttachmentMenu());

	addMenuItem(menu, new iiimenuitem("&Remove", DIGI_FIELD_REMOVE));

	addMenuItem(menu, new iiimenuitem("&Change Type", DIGI_FIELD_CHANGETYPE));

	addMenuItem(menu, new iiimenuitem("&Export", DIGI_FIELD_EXPORT));

	return menu;
  }

  /**
   * Holds the tree-wide commands, each with a Ctrl accelerator: Insert to add a set, E to expand
   * and T to collapse.
   */
  private iiimenu	createRootMenu()
  {
	iiimenu menu = createMenu("Media");
	addMenuItem(menu, new iiimenuitem("&Add Media Set", NEW_DIGI_FIELD), KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_MASK));
	menu.addSeparator();
	addMenuItem(menu, new iiimenuitem("&Expand Tree", EXPAND_TREE), KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK));

	addMenuItem(menu, new iiimenuitem("&Collapse Tree", COLLAPSE_TREE), KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_MASK));
	return menu;
  }
  
  /**
   * Binds = and - with no modifiers, active whenever focus is anywhere inside this panel.
   */
  void	setupInputMap(Action equalAction, Action minusAction)
  {
	getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, 0), HANDLE_EQUAL);
	getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, 0), HANDLE_MINUS);
	getActionMap().put(HANDLE_EQUAL, equalAction);
	getActionMap().put(HANDLE_MINUS, minusAction);
  }
  
  /**
   * Each create call builds a new instance, so the bar copy and the popup copy are distinct
   * components with separate items under the same ids. The object and image menus each get their
   * own nested file set submenu.
   */
  void setupPopupmenu()
  {
	m_RootMenu = createRootMenu();
	m_RootPopup = createRootMenu().createiiipopupmenu();
	
	m_DigiFolderMenu = createFolderMenu();
	m_DigiFolderPopup = createFolderMenu().createiiipopupmenu();
	
	
	m_DigiObjMenu = createObjMenu();
	m_DigiObjMenu.add(createFolderMenu());
	m_DigiObjPopup = createObjMenu().createiiipopupmenu();
	m_DigiObjPopup.add(createFolderMenu());
	
	m_ImageObjMenu = createImgMenu();
	m_ImageObjMenu.add(createFolderMenu());
	m_ImageObjPopup = createImgMenu().createiiipopupmenu();
	m_ImageObjPopup.add(createFolderMenu());
	
	m_ThumbnailMenu = createThumbMenu();
	m_ThumbnailPopup = createThumbMenu().createiiipopupmenu();
	
	m_DigiFieldMenu = createFieldMenu();
	m_DigiFieldPopup = createFieldMenu().createiiipopupmenu();
	
	m_AttachmentMenu = createAttachmentMenu();
	m_AttachmentPopup = createAttachmentMenu().createiiipopupmenu();
  }

  abstract boolean doSave();
  
  /**
   * Clears the status bar trays, then creates the Save action only on the first call, so repeated
   * setup reuses it. The action is registered in the File menu, starts disabled, and the tool
   * menus are added with only the root left visible.
   */
  public void	setupActions(
	iiiactionmanager	actionMgr)
  {
	statusbar.getStatusBar(this).setStateTray(null);
	statusbar.getStatusBar(this).setResultsTray(null);
	statusbar.getStatusBar(this).setMessageTray(null);
	
	if (m_SaveAction == null)
	{
		m_SaveAction = new iiiaction("Save", iiiaction.SAVE_NO_MNEMONIC,  iiiaction.SAVE_NO_MNEMONIC, "save_changes.png")
		{
			public void	actionPerformed(ActionEvent e)
			{
				// Shows the busy cursor while the subclass's doSave runs, then restores the normal
				// cursor.
				busyCursor();
		
				doSave();
		
				unbusyCursor();
			}
		
		  	// Every enable request is ANDed with isCanEdit at call time, so tree changes cannot
		  	// enable Save without edit or create rights.
		  	public void setEnabled(boolean b)
		  	{
		  		super.setEnabled(isCanEdit()&&b);
		  	}
		};
	}
	
	actionMgr.add(iiiactionmanager.FILE_MENU, m_SaveAction, true);
	
	m_SaveAction.setEnabled(false);
	
	addToolMenu(m_RootMenu);
	
	addToolMenu(m_DigiFolderMenu);
	addToolMenu(m_DigiObjMenu);
	addToolMenu(m_ImageObjMenu);
	if (DigiManagerPanelOptions.isHasMediaOrExtThumb())
		addToolMenu(m_ThumbnailMenu);
	addToolMenu(m_DigiFieldMenu);
	addToolMenu(m_AttachmentMenu);
	
	setToolMenu(m_RootMenu);
  }

  /**
   * Mirrors setupActions and uses the same thumbnail condition, so the menus removed match those
   * added while the option is unchanged.
   */
  public void	removeActions(
	iiiactionmanager	actionMgr)
  {
	if (m_SaveAction != null)
	  actionMgr.remove(m_SaveAction);
	removeToolMenu(m_RootMenu);

	removeToolMenu(m_DigiFolderMenu);
	removeToolMenu(m_DigiObjMenu);
	removeToolMenu(m_ImageObjMenu);
	if (DigiManagerPanelOptions.isHasMediaOrExtThumb())
		removeToolMenu(m_ThumbnailMenu);
	removeToolMenu(m_DigiFieldMenu);
	removeToolMenu(m_AttachmentMenu);
  }  
  
  abstract DigiManagerTree getDigiManagerTree();
  
  /**
   * Hosts the tree and reacts to it: model changes enable Save, right clicks open popups, and
   * expansions keep the root open and reveal objects.
   */
  protected abstract class I_BrowsePanelBase
  extends JPanel
  implements MouseListener, TreeModelListener, TreeExpansionListener
  {
    private static final String HANDLE_DELETE		= "$handle_delete";
    /**
     * Built with a blank root during field initialization, before the constructor body expands and
     * selects row 0.
     */
    private final DigiManagerTree im_Tree = new DigiManagerTree(createBlankRoot());

    /**
     * Ctrl+Delete runs the given delete action whenever this panel's window has focus, even if the
     * tree itself does not.
     */
    I_BrowsePanelBase(Action deleteAction)
    {
  	im_Tree.expandRow(0);
  	DigiManagerPanelBase.logger.debug("--------------- set sel row 0 ----------------");
  	im_Tree.setSelectionRow(0);
  	im_Tree.addTreeExpansionListener(this);
  	im_Tree.addMouseListener(this);
  	im_Tree.getModel().addTreeModelListener(this);
  	
  	getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.CTRL_MASK), HANDLE_DELETE);
  	getActionMap().put(HANDLE_DELETE, deleteAction);
    }
  
    /**
     * Moves the model listener from the old model to the new empty one, so later edits to the new
     * tree still enable Save.
     */
    void	clearTree()
    {
    	im_Tree.getModel().removeTreeModelListener(this);
  	im_Tree.setModel(new DefaultTreeModel(createBlankRoot()));
  	im_Tree.getModel().addTreeModelListener(this);
    }
    
    /**
     * isLeaf is forced to false so the root shows as expandable even with no children.
     */
    private DefaultMutableTreeNode createBlankRoot() {
		return new DefaultMutableTreeNode(m_String.getString("Media Manager")) {
		  public boolean isLeaf() {
			return false;
		  }
		};
	}
    
  public void	requestFocus()
  {
  	im_Tree.requestFocus();
  }
  
  public DigiManagerTree	getTree()	{return im_Tree;}
  
  /**
   * Every kind of model change enables Save; the null check covers changes that occur before
   * setupActions has created the action.
   */
  public void	treeNodesChanged(TreeModelEvent	e) {if(m_SaveAction!= null) m_SaveAction.setEnabled(true);}
  public void	treeNodesInserted(TreeModelEvent	e) {if(m_SaveAction!= null)	m_SaveAction.setEnabled(true);}
  public void	treeNodesRemoved(TreeModelEvent	e) {if(m_SaveAction!= null) m_SaveAction.setEnabled(true);}
  public void	treeStructureChanged(TreeModelEvent	e) {if(m_SaveAction!= null) m_SaveAction.setEnabled(true);}
  
  public void	mouseClicked(MouseEvent e)	{}
  public void	mouseEntered(MouseEvent e)	{}
  public void	mouseExited(MouseEvent e)	{}
  public void	mouseReleased(MouseEvent e)			{}
  
  /**
   * Only a right-button press acts. The popup follows the selected node, not the node under the
   * cursor, and opens 10 pixels past the press point relative to the visible area; for example, a
   * press at (120, 340) with the visible rect at (0, 300) opens at (130, 50). Test order matters:
   * ImageObj is checked before DigiObj, and the root before DigiField, so a node that matches more
   * than one gets the earlier popup.
   */
  public void	mousePressed(MouseEvent e)
  {
  	if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
  	{
  		DefaultMutableTreeNode	node = (DefaultMutableTreeNode)im_Tree.getLastSelectedPathComponent();
  		if (node == null)
  			return;
  		Object nodeInfo = node.getUserObject();
  		
  		Rectangle rect = ((JComponent)e.getSource()).getVisibleRect();
  		int x = (e.getX() - (int)rect.getX()) + 10;
  		int y = (e.getY() - (int)rect.getY()) + 10;
  		
  		if (nodeInfo instanceof DigiField.I_Folder)
  			m_DigiFolderPopup.show((Component)this, x, y);
  		else if (nodeInfo instanceof ImageObj)
  			m_ImageObjPopup.show((Component)this, x, y);
  		else if (nodeInfo instanceof DigiObj)
  			m_DigiObjPopup.show((Component)this, x, y);
  		else if (nodeInfo instanceof DigiField.I_Thumbnail)
  		{
  			if (DigiManagerPanelOptions.isHasMediaOrExtThumb())
  				m_ThumbnailPopup.show((Component)this, x, y);
  		}
  		else if (node.equals(im_Tree.getModel().getRoot()))
  			m_RootPopup.show((Component)this, x, y);
  		else if (nodeInfo instanceof DigiField)
  			m_DigiFieldPopup.show((Component)this, x, y);
  		else if (nodeInfo instanceof DigiField.I_TextIndex)
  			m_AttachmentPopup.show((Component)this, x, y);
  	}
  }
  
  /**
   * Keeps the root from staying collapsed: whenever a collapse leaves row 0 closed, it is expanded
   * again.
   */
  public void	treeCollapsed(TreeExpansionEvent	event)
  {
  	if (!im_Tree.isExpanded(0))
  	{
  		im_Tree.expandRow(0);
  	}
  }

  /**
   * For any node other than the root, walks the subtree in preorder, starting with the node
   * itself, and makes the first DigiObj found visible by expanding the path to it.
   */
  public void	treeExpanded(TreeExpansionEvent	event)
  {
  	TreePath path = event.getPath();
  	DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
  	if (node.equals(im_Tree.getModel().getRoot()))
  	{
  		return;
  	}
  	// make the first digital object below the expanded node visible
  	Enumeration<TreeNode> enumeration = node.preorderEnumeration();
  	while (enumeration.hasMoreElements())
  	{
  		DefaultMutableTreeNode lastNode = (DefaultMutableTreeNode)enumeration.nextElement();
  		if (lastNode.getUserObject() instanceof DigiObj)
  		{
  			TreeNode[] allNodes = lastNode.getPath();
  			TreePath pathToLastNode = new TreePath(allNodes);
  			im_Tree.makeVisible(pathToLastNode);
  			break;
  		}
  	}
  }}

  /**
   * m_SaveAction is created in setupActions, so this and enableSaveAction must only be called
   * after it.
   */
  protected boolean isSaveActionEnabled() {
    return m_SaveAction.isEnabled();
  }

  protected void enableSaveAction(boolean isEnabled) {
    m_SaveAction.setEnabled(isEnabled);
  }

  /**
   * These helpers pick which tool menu appears next to the root; clearToolMenu leaves only the
   * root showing.
   */
  protected void setToolMenuForImage() {
    setToolMenu(m_ImageObjMenu);
  }

  protected void setToolMenuForNonImage() {
    setToolMenu(m_DigiObjMenu);
  }
  
  protected void clearToolMenu() {
    setToolMenu(null);
  }

  protected void setToolMenuForAttachment() {
    setToolMenu(m_AttachmentMenu);
  }

  protected void setToolMenuForThumbnail() {
    setToolMenu(m_ThumbnailMenu);
  }

  protected void setToolMenuForDigiFolder() {
    setToolMenu(m_DigiFolderMenu);
  }
  
  protected void setToolMenuForDigiField() {
    setToolMenu(m_DigiFieldMenu);
  }
  
  /**
   * Opens the image popup at coordinates relative to the given invoker, rather than through the
   * mouse handler.
   */
  void ShowImageObjPopup(Component invoker, int x, int y) {
    m_ImageObjPopup.show(invoker, x, y);
  }
  
  /**
   * Clears the flags without refreshing menus, so updateMenus must run afterwards for the items to
   * reflect it; later Save enables are blocked at once.
   */
  void disableCreateEditDelete() {
    m_bCanCreate = false;
    m_bCanEdit = false;
    m_bCanDelete = false;
  }
}
