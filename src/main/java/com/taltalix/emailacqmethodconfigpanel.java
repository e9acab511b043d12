/*
 * Builds the wizard page where the user picks the email supplier from a patron browse. Picking a
 * patron record stores it in the acquisition method's data source under "email_supplier" and shows
 * its name in the label below the browse. With no supplier, the label shows a warning text in the
 * configured warning colour. LocalBibPanel is a trimmed browse panel: it uses the browse passed to
 * its constructor, shows a title with the search panel and the browse card, and allows no record
 * creation.
 */
package com.taltalix;

import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * The wizard page for the email acquisition method.
 * Returns data to the datasource using the following keys :
 * "email_supplier"   - the selected supplier patron record
 */
public class emailacqmethodconfigpanel extends iiipanel implements enableable
{
   public static final String CLOSE = "close";

   private bibpanel           m_PatronBrowse;
   private acqmethod          m_Method;
   private JLabel             m_SupplierLabel;
   /**
    * The label's starting colour is kept so that a later selection can undo the warning colour.
    */
   private Color              m_DefaultColor;

   public emailacqmethodconfigpanel(acqmethod method)
   {
      m_Method = method;
      // This browse is passed into LocalBibPanel. Because it is already set when pack runs, the
      // panel's fallback browse is not created.
      browse b = new browse()
      {
         public String indexText()
         {
            return "&Index:";
         }
      };

      m_PatronBrowse = new LocalBibPanel(RecordType.PATRON, "", b);
      m_PatronBrowse.setMinimumSize(new Dimension(900,700));
      m_PatronBrowse.setPreferredSize(new Dimension(900,700));
      // startPanel runs before the flags and the browse are set. The record listener is added
      // last, once the browse is running.
      m_PatronBrowse.startPanel();
      m_PatronBrowse.setEnableNew(false);
      m_PatronBrowse.setVisibleCloseRecord(false);
      m_PatronBrowse.clean();
      m_PatronBrowse.setDisplayRecMode(2);
      m_PatronBrowse.doBrowse();
      // The handler is what links a browse selection to the method's data source.
      m_PatronBrowse.addRecordListener(getDefaultRecordHandler());

      m_SupplierLabel = new JLabel();
      // The colour must be read before setSupplierDisplay(null), which may change the foreground
      // to the warning colour.
      m_DefaultColor = m_SupplierLabel.getForeground();
      setSupplierDisplay(null);
   }

   /**
    * A non-null supplier is cast to PatronRecord, so any other type throws ClassCastException.
    * With null, the colour changes only if the warning colour option is set; otherwise the label
    * keeps its current colour.
    */
   public void setSupplierDisplay(Object supplier)
   {
      if (supplier != null)
      {
         m_SupplierLabel.setForeground(m_DefaultColor);
         m_SupplierLabel.setText(((PatronRecord)supplier).getName());
      }
      else
      {
         loginOptions UIData = optionscache.getInstance();
         Color tabColor = UIData.getColor(OptionKey.TAB_WARNING_COLOR);
         if (tabColor != null)
            m_SupplierLabel.setForeground(tabColor);
         m_SupplierLabel.setText(milstring.getInstance().getString("No selected supplier."));
      }
   }

   public void pack()
   {
      // The browse fills the centre, and the selected-supplier label sits on the right of a titled
      // strip along the bottom.
      setLayout(new BorderLayout());

      JPanel p1 = new JPanel();
      p1.setLayout(new BorderLayout());
      p1.add(m_PatronBrowse, BorderLayout.CENTER);
      add(p1, BorderLayout.CENTER);

      JPanel p2 = new JPanel();
      TitledBorder tb = new TitledBorder(milstring.getInstance().getString("Selected Supplier"));
      tb.setTitleJustification(TitledBorder.RIGHT);
      p2.setBorder(tb);
      p2.setLayout(new BorderLayout());
      p2.add(m_SupplierLabel, BorderLayout.EAST);
      add(p2, BorderLayout.SOUTH);
   }

   /**
    * Each call returns a new handler. The constructor registers the one it gets.
    */
   protected RecordHandler getDefaultRecordHandler()
   {
      return new RecordHandler();
   }

   public void enableObject()
   {
      m_PatronBrowse.enableObject();
   }

   public void disableObject()
   {
      m_PatronBrowse.disableObject();
   }

   /**
    * Acts only on events with ID 0 that carry a PatronRecord. All other events are ignored.
    */
   class RecordHandler implements recordlistener
   {
      public void recordAction(recordevent e)
      {
         switch(e.getID())
         {
         case 0:
         {
            WorkRec rec = e.getRecord();
            if (rec instanceof PatronRecord)
            {
               PatronRecord prec = (PatronRecord)rec;

               // The data source belongs to the method given to the constructor, so that method's
               // isInitialized sees the selection right away.
               milillacqdatasource d = m_Method.getDataSource();
               d.put("email_supplier", prec);

               setSupplierDisplay(prec);
            }
            return;
         }
         }
      }
   }

   /**
    * The constructor stores the caller's browse in m_Browse and hides its additional button before
    * any pack, so pack builds around that browse.
    */
   class LocalBibPanel extends bibpanel
   {
      public LocalBibPanel(RecordType rectype, String sSearchString, browse b)
      {
         super(rectype, sSearchString);

         m_Browse = b;
         m_Browse.setShowAddtionalButton(false);
      }

      public void pack()
      {
         // m_bPacked makes repeat calls do nothing, so the components are built only once.
         if (!m_bPacked)
         {
            m_bPacked=true;
            // panel is borderlayout
            this.setLayout(new BorderLayout());
            m_TitleLabel = new JLabel(getTitle());
         m_TitleLabel.setFont(new Font(m_TitleLabel.getFont().getName(), Font.BOLD, 18));

         // title is border-layout panel
         m_TitlePanel = new JPanel(new BorderLayout());
         m_TitlePanel.add(m_TitleLabel, BorderLayout.NORTH);

         m_BriefPanel = new JPanel(new BorderLayout());
         // The brief record display starts with the default record for this record type, and this
         // panel listens to it.
         m_DisplayRec = new displayrec(m_Rectype);
         m_DisplayRec.addRecordListener(this);
         setDisplayRecRecord(getDefaultRecord(m_Rectype));
         m_DisplayRec.startPanel();
         m_BriefPanel.add(m_DisplayRec, BorderLayout.CENTER);
         m_BriefPanel.setBackground(SierraColor.BRIEF_RECORD_PANE_BACKGROUND);

         // The constructor has already set m_Browse, so these defaults apply only when a null
         // browse was passed in.
         if (m_Browse == null)
         {
            if (m_Rectype == RecordType.COURSE)
            {
               m_Browse = new browse(m_Rectype);
            }
            else if (m_Rectype == RecordType.BIB)
            {
               m_Browse = new browse(new RecordType[]{m_Rectype, RecordType.ITEM});
            }
            else
            {
               m_Browse = new browse();
            }
         }
         // The panel listens to its browse so that selections reach the panel's own record
         // listeners.
         m_Browse.addRecordListener(this);
         m_Browse.setCanToggleMode(m_bBrowseCanToggleMode);

         // no record creation from this browse
         m_ILSModel.setAllowCreateRectype(
                  new RecordType[] { RecordType.BIB, RecordType.AUTHORITY, RecordType.COURSE, RecordType.PATRON }, false);
         m_Browse.setILSModel(m_ILSModel);

         // The browse is the only card added, under the name "browse".
         m_CardPanel = new JPanel(new iiicardlayout());
         m_CardPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

         m_CardPanel.add("browse", m_Browse);

         // need to display the searchpanel of the browse here
         iiipanel searchPanel = m_Browse.getBrowseSearchPanel();
         searchPanel.setBackground(getBackground());
         // The browse's search panel sits under the title instead of inside the browse card.
         m_TitlePanel.add(searchPanel, BorderLayout.SOUTH);

         // construct the actual guts
         this.add(m_TitlePanel, BorderLayout.NORTH);
         this.add(m_CardPanel, BorderLayout.CENTER);

         // pack browse
         if (!m_bBrowseCanToggleMode)
            m_Browse.pack();
         }
      }
   }
}
