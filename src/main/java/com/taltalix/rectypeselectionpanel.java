/*
 * Builds a titled panel of check boxes, one for each record type that editoptions marks as
 * primary, and reports changes to registered iiieventlistener objects. Each RecordTypeCheckBox
 * ties a RecordType to its Swing box and to the authorization function ids that setAuthorization
 * checks against a user. setSelectedTypes and getSelectedTypes move the checked state in and out
 * as a Collection of RecordType. A click on any box, or a call to setSelectedTypes, fires an
 * iiievent with id UPDATED.
 */
package com.taltalix;

import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.record.RecordType;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.event.EventListenerList;

//
// Panel with all the record type selection check boxes.
//
class rectypeselectionpanel extends JPanel implements ActionListener{
  
  // ID for notifications
  public static int UPDATED = 0;
  
  /**
   * Holds RecordTypeCheckBox entries in the order they were added, which is both the on-screen
   * order and the order of getSelectedTypes.
   */
  private List m_Boxes;
  
  protected EventListenerList m_ListenerList;
  
  // Constructor
  public rectypeselectionpanel(){
    
    // BorderLayout lets pack place the row of boxes at NORTH so it keeps its preferred height.
    super(new BorderLayout());
    
    this.setBorder(new TitledBorder(
      milstring.getInstance().getString("Record Type")));
    
    this.m_ListenerList = new EventListenerList();
    m_Boxes = new Vector();
    
    editoptions opt = editoptions.sharedInstance();
    
    // Each box needs all of its listed authorization functions to be enabled
    if (opt.isPrimaryRec(RecordType.BIB,true)){
      // The order of these checks fixes the box order, and a type that is not primary gets no box
      // at all.
      m_Boxes.add(new RecordTypeCheckBox(RecordType.BIB,
        new int[]{101, 104}));
    }
    
    if (opt.isPrimaryRec(RecordType.AUTHORITY,true)){
      m_Boxes.add(new RecordTypeCheckBox(RecordType.AUTHORITY,
        new int[]{111, 114}));
    }
    
    if (opt.isPrimaryRec(RecordType.PATRON,true)){
      m_Boxes.add(new RecordTypeCheckBox(RecordType.PATRON,
        new int[]{161, 164}));
    }
    
    if (opt.isPrimaryRec(RecordType.ITEM,true)){
      m_Boxes.add(new RecordTypeCheckBox(RecordType.ITEM,
        new int[]{121, 124}));
    }
    
    if (opt.isPrimaryRec(RecordType.ORDER,true)){
      m_Boxes.add(new RecordTypeCheckBox(RecordType.ORDER,
        new int[]{131, 134}));
    }
    
    if (opt.isPrimaryRec(RecordType.CHECKIN,true)){
      m_Boxes.add(new RecordTypeCheckBox(RecordType.CHECKIN,
        new int[]{141, 144}));
    }
    
    if (opt.isPrimaryRec(RecordType.COURSE,true)){
      m_Boxes.add(new RecordTypeCheckBox(RecordType.COURSE,
        new int[]{171, 174}));
    }
    
    if (opt.isPrimaryRec(RecordType.ERM,true)){
      m_Boxes.add(new RecordTypeCheckBox(RecordType.ERM,
        new int[]{211, 214}));
    }
    
    if (opt.isPrimaryRec(RecordType.LICENSE,true)){
      m_Boxes.add(new RecordTypeCheckBox(RecordType.LICENSE,
        new int[]{221, 224}));
    }
    
    if (opt.isPrimaryRec(RecordType.VENDOR,true)){
      m_Boxes.add(new RecordTypeCheckBox(RecordType.VENDOR,
        new int[]{411, 414}));
    }
    
    // Listeners are attached only after every box exists, so each click reaches actionPerformed on
    // this panel.
    int cnt = m_Boxes.size();
    
    for(int i = 0; i < cnt; i++){
      
      ((RecordTypeCheckBox)(m_Boxes.get(i))).addActionListener(this);
      
    }
    
    // Calls the private pack below, not a Window method, and it must follow the box list being
    // filled.
    this.pack();
    
  }
  
  //
  // Enable / disable fields based on the user authorization level
  //
  public void setAuthorization(user theUser){
    
    // With no user given, the current user is checked instead.
    if (theUser == null){
      theUser = user.getCurrentUser();
    }
    
    int cnt = m_Boxes.size();
    
    for(int i = 0; i < cnt; i++){
      
      ((RecordTypeCheckBox)(m_Boxes.get(i))).enable(theUser);
      
    }
    
  }
  
  // Create the layout
  private void pack(){
    
    // Clearing first means a repeated pack does not add the boxes twice.
    this.removeAll();
    
    JPanel p = new JPanel(new iiiflowlayout(0));
    
    int cnt = m_Boxes.size();
    
    for(int i = 0; i < cnt; i++){
      
      // The enclosing class can read the nested class's private field directly.
      p.add(((RecordTypeCheckBox)m_Boxes.get(i)).im_CheckBox);
      
    }
    
    this.add(p, BorderLayout.NORTH);
    
  }
  
  //
  // Update the check boxes to reflect the given list of
  // checked record types.
  //
  public void setSelectedTypes(Collection rectypes){
    
    int cnt = m_Boxes.size();
    
    for(int i = 0; i < cnt; i++){
      
      RecordTypeCheckBox box = (RecordTypeCheckBox)(m_Boxes.get(i));
      
      // A box whose type is absent is turned off. A null collection
      // throws as soon as any box exists.
      box.setSelected(rectypes.contains(box.im_RecordType));
      
    }
    
    // JCheckBox.setSelected does not fire ActionEvent, so this single UPDATED is the only notice,
    // and it is sent even if nothing changed.
    this.fireAction(UPDATED);
    
  }
  
  // Get a list of record types that are checked
  public Collection getSelectedTypes(){
    
    // A new collection is built on each call, so callers may change it freely; it is empty when
    // nothing is checked, and 7 is only an initial capacity.
    Collection rectypes = new Vector(7);
    
    int cnt = m_Boxes.size();
    
    for(int i = 0; i < cnt; i++){
      
      RecordTypeCheckBox box = (RecordTypeCheckBox)(m_Boxes.get(i));
      
      if (box.isSelected()){
        
        rectypes.add(box.im_RecordType);
        
      }
      
    }
    
    return rectypes;
    
  }
  
  //
  // Action from check box
  //
  public void actionPerformed(ActionEvent e){
    
    this.fireAction(UPDATED);
    
  }
  
  
  //
  // Action listener methods
  //
  
  public void addiiieventlistener(iiieventlistener l){
    
    // Listeners are stored under iiieventlistener.class in the shared EventListenerList.
    this.m_ListenerList.add(iiieventlistener.class, l);
    
  }
  
  public void removeiiieventlistener(iiieventlistener l){
    
    this.m_ListenerList.remove(iiieventlistener.class, l);
    
  }
  
  public void fireAction(int nId){
    
    this.fireAction(nId, null, null);
    
  }
  
  public void fireAction(int nId, Object Data){
    
    this.fireAction(nId, Data, null);
    
  }
  
  public void fireAction(int nId, Object Data, AWTEvent e){
    
    iiievent Action = new iiievent(this, nId, Data, e);
    this.fireAction(Action);
    
  }
  
  public void fireAction(iiievent Action){
    
    Object[] al = this.m_ListenerList.getListenerList();
    
    // The array holds (class, listener) pairs, so stepping back by two from the last pair notifies
    // the newest listener first; with two listeners the length is 4 and i visits 2 then 0.
    for(int i = al.length - 2; i >= 0; i -= 2){
      
      if (al[i] == iiieventlistener.class){
        
        iiieventlistener l = (iiieventlistener)al[i+1];
        l.processiiievent(Action);
        
      }
      
    }
    
  }
  
  
  //
  // record type check box owner
  //
  public static class RecordTypeCheckBox{
    
    /**
     * The type that getSelectedTypes and setSelectedTypes match against.
     */
    private RecordType im_RecordType;
    private JCheckBox im_CheckBox;
    /**
     * Every id here must be authorized for the box to be enabled.
     */
    private int[] im_Functions;
    
    public RecordTypeCheckBox(RecordType rectype, int[] functions){
      
      this.im_RecordType = rectype;
      this.im_CheckBox = computil.getJCheckbox(rectype.getRawDisplay());
      this.im_Functions = functions;
      
    }
    
    public boolean isSelected(){
      
      return this.im_CheckBox.isSelected();
      
    }
    
    public void setSelected(boolean b){
      
      this.im_CheckBox.setSelected(b);
      
    }
    
    public void enable(user theUser){
      
      boolean b = true;
      
      // Stops at the first id the user lacks; an empty array leaves the box enabled.
      for(int i = 0; i < this.im_Functions.length; i++){
        
        if (!theUser.hasAuthorization(this.im_Functions[i])){
          
          b = false;
          break;
          
        }
        
      }
      
      this.im_CheckBox.setEnabled(b);
      
      if (!b){
        
        // A disabled box is also unchecked, so it drops out of getSelectedTypes until something
        // checks it again.
        this.im_CheckBox.setSelected(false);
        
      }
      
    }
    
    public void addActionListener(ActionListener l){
      
      this.im_CheckBox.addActionListener(l);
      
    }
    
  }
  
}
