package com.taltalix;

import com.taltalix.record.RecordType;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The settings panel used to configure options for Fly-by-Template records.
 * @see com.taltalix.loginOptions
 */
class OnTheFlyOptions extends iiiwizardpanel implements MilSettingsPanel.Settings {

   /** Singleton instance */
   private static OnTheFlyOptions   m_OnTheFlyOptions;
   
   
   /**
    * Translates the panel and border titles.
    */
   private static milstring m_String = milstring.getInstance();
   
   /** Name of user the title setting panels are displayed for */
   private String m_sUserName;
   
   /** Template choosers for setting fly-record templates */
   private template.Chooser[] m_templateChoosers;

   /** Panel for the OTF tab */
   private ScrollableIIIPanel m_SettingsPanel;
   
   /**
    * Constructor
    * @param sUserName the name of the user who is working with the wizard dialog
    */
   public OnTheFlyOptions( String sUserName ) {
      m_sUserName = sUserName;
      m_SettingsPanel = new ScrollableIIIPanel();
      m_SettingsPanel.disableVerticalScrollBar(false);
      // Must run before getSettingsPanel or the update methods, all of which read
      // m_templateChoosers.
      loadTemplates();
   }
   
   /**
    * Get the singleton instance of this object.
    * @return the singleton instance of this object
    */
   public static OnTheFlyOptions getInstance() {
      // Lazy and not synchronized. The instance built here always carries the user name
      // "testuser".
      if( m_OnTheFlyOptions == null ) {
         m_OnTheFlyOptions = new OnTheFlyOptions( "testuser" );
      }
      
      return m_OnTheFlyOptions;
   }      

   /**
    * Update the templates displayed in the boxes when user options change.
    * @param options options from which updated settings are taken
    */
   public void changeSettings( loginOptions options ) {
      // options is not read; each chooser refreshes its own view.
      for( int i = 0; i < m_templateChoosers.length; i++ )
         m_templateChoosers[i].updateView();
   }

   public void updateOptions( loginOptions options ) {
      for( int i = 0; i < m_templateChoosers.length; i++ )
         m_templateChoosers[i].updateOptions( options );
   }
   
   
   /**
    * Get the title for the options panel.
    * @return the title for the options panel
    */
   public String getSettingsTitle() {
      return m_String.getString("On-the-fly Records");
   }

   /**
    * Get a Swing panel for updating this component in an options dialog.
    * @return the panel
    */
   public ScrollableIIIPanel getSettingsPanel() {
      // The panel is rebuilt on every call. removeAll stops components from piling up, and the
      // same chooser objects are re-added each time, so their state persists.
      m_SettingsPanel.removeAll();
      m_SettingsPanel.setLayout( new BorderLayout() );
      JPanel panel = new JPanel();
      GridBagLayout gridBag = new GridBagLayout();
      panel.setLayout( gridBag );
      
      panel.setBorder( BorderFactory.createTitledBorder(m_String.getString("New Record Templates")) );
      
      // Each label and chooser pair spans two grid rows, so nRow goes 0, 2, 4 for bib, item and
      // patron.
      int nRow = 0;
      JLabel bibLabel = new JLabel( RecordType.BIB.getTitleDisplay() + ":" );
      
      // INSETS: constraint padding: top, left, bottom, right
      // bibLabel, row 0, column 0, one column span, two row span, weightx .5,
      // weighty .2, anchor LINE_START (21), fill none, insets (0, 5, 2, 10)
      gridBag.setConstraints( bibLabel, new GridBagConstraints( 0, nRow, 1, 2, .5, .2, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 5, 2, 10), 0, 0 ) );
      panel.add( bibLabel );          

      // bibChooser, row 0, column 1, one col span, two row span, weightx 0.5, weighty 0.2,
      // anchor LINE_START (21), fill horizontal, insets (0, 5, 2, 10)
      template.Chooser bibChooser = getTemplateChooser( RecordType.BIB );
      // getTemplateChooser returns null for a type not created in loadTemplates; the three types
      // used here must match those.
      gridBag.setConstraints( bibChooser, new GridBagConstraints( 1, nRow, 1, 2, .5, .2, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 2, 10), 0, 0 ) );
      panel.add( bibChooser );          

      nRow += 2;
      JLabel itemLabel = new JLabel( RecordType.ITEM.getTitleDisplay() + ":" );
      
      // itemLabel, row 2, column 0, one column span, two row span, weightx .5,
      // weighty .2, anchor LINE_START (21), fill none, insets (0, 5, 2, 10)
      gridBag.setConstraints( itemLabel, new GridBagConstraints( 0, nRow, 1, 2, .5, .2, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 5, 2, 10), 0, 0 ) );
      panel.add( itemLabel );          

      // itemChooser, row 2, column 1, one col span, two row span, weightx 0.5, weighty 0.2,
      // anchor LINE_START (21), fill horizontal, insets (0, 5, 2, 10)
      template.Chooser itemChooser = getTemplateChooser( RecordType.ITEM );
      gridBag.setConstraints( itemChooser, new GridBagConstraints( 1, nRow, 1, 2, .5, .2, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 2, 10), 0, 0 ) );
      panel.add( itemChooser );          

      nRow += 2;
      JLabel patronLabel = new JLabel( RecordType.PATRON.getTitleDisplay() + ":" );
      
      // patronLabel, row 4, column 0, one column span, two row span, weightx .5,
      // weighty .2, anchor LINE_START (21), fill none, insets (0, 5, 2, 10)
      gridBag.setConstraints( patronLabel, new GridBagConstraints( 0, nRow, 1, 2, .5, .2, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 5, 2, 10), 0, 0 ) );
      panel.add( patronLabel );          

      // patronChooser, row 4, column 1, one col span, two row span, weightx 0.5, weighty 0.2,
      // anchor LINE_START (21), fill horizontal, insets (0, 5, 2, 10)
      template.Chooser patronChooser = getTemplateChooser( RecordType.PATRON );
      gridBag.setConstraints( patronChooser, new GridBagConstraints( 1, nRow, 1, 2, .5, .2, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 2, 10), 0, 0 ) );
      panel.add( patronChooser );          

      // NORTH keeps the group at its preferred height at the top.
      m_SettingsPanel.add( panel, BorderLayout.NORTH );

      return m_SettingsPanel;
   }
   
   /**
    * Update the templates displayed in the dialog with the settings for a user.
    */
   public void updateTemplates() {
      // Pushes each chooser's model to its view for the current settings.
      for( int i = 0; i < m_templateChoosers.length; i++ )
         m_templateChoosers[i].updateModel();
   }

   /**
    * Update the templates displayed in the dialog with new settings from the
    * given map.
    * @param optVals new settings (pairs of option keys, values)
    */
   public void updateTemplates( Map optVals ) {
      for( int i = 0; i < m_templateChoosers.length; i++ )
         m_templateChoosers[i].updateModel( optVals );
   }
   
   /**
    * Load the template choosers with templates.
    */
   private void loadTemplates() {
      // create a temporary vector to hold the choosers
      Vector choosers = new Vector();
      
      // create choosers for bib, item, and patron templates
      choosers.add( new template.Chooser( RecordType.BIB, OptionKey.FLY_BIB_TEMPLATE ) );
      // Order here sets only the loop order of the update methods; the layout looks choosers up by
      // record type.
      choosers.add( new template.Chooser( RecordType.ITEM, OptionKey.FLY_ITEM_TEMPLATE ) );
      choosers.add( new template.Chooser( RecordType.PATRON, OptionKey.FLY_PATRON_TEMPLATE ) );

      // convert the temporary vector to the actual array of choosers
      m_templateChoosers = new template.Chooser[choosers.size()];
      choosers.copyInto( m_templateChoosers );
      
      // update the view with the proper models
      updateTemplates();
   }

   /**
    * Get the template chooser for a record type.
    * @param rectype the record type whose chooser to return
    * @return the chooser for the record type, or null if no chooser is
    * found for it
    */
   private template.Chooser getTemplateChooser( RecordType rectype ) {
      
      // Record types are compared by reference.
      for( int i = 0; i < m_templateChoosers.length; i++ ) {
         if( m_templateChoosers[i].getRecordType() == rectype ) {
            return m_templateChoosers[i];
         }
      }
      
      // null when no chooser has this record type.
      return null;
   }

}
