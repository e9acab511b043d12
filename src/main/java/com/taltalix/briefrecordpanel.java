/*
 * Shows a brief view of a work record inside a rounded, painted frame. The constructor builds two
 * viewers and puts only one of them, chosen by useNewBrief, in a column beside an info-icon label,
 * all inside a borderless scroll pane. The scroll pane is not added to the panel until pack()
 * runs, so pack must follow construction. setRecord sends each record to both viewers and the
 * label, then posts a caret reset to the event thread. prepareForGc releases the viewers and
 * scroll pane, which ends the panel's use.
 */
package com.taltalix;

import com.taltalix.record.WorkRec;
import com.taltalix.sierraweb.ui.RecordEditor;
import com.taltalix.sierraweb.ui.SWRecordEditor;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class briefrecordpanel
    extends iiipanel
{
  /**
   * Record-editor viewer. It gets every record and the brief display specs, but it is only on
   * screen when useNewBrief is false.
   */
  private RecordEditor m_Viewer;
  /**
   * Patron-style viewer, on screen when useNewBrief is true; getRecord reads from it whichever
   * viewer is displayed.
   */
  private SierraBriefPatronPanel m_NewViewer;
  private JScrollPane m_ScrollPane;
  /**
   * Info-icon label in the right-hand column; setRecord passes it each record and setSignature
   * passes it the signature.
   */
  private SierraRecordToolTipLabel detailLabel = null;

  public briefrecordpanel(boolean useNewBrief)
  {
    super(new BorderLayout());

    setOpaque(false);
    setBackground(SierraColor.BRIEF_RECORD_PANE_BACKGROUND);
    m_sPanelName = "briefrecord";

    m_NewViewer = new SierraBriefPatronPanel();
    m_Viewer = new SierraBriefRecordEditorPane();


    // The web skin gets an SWRecordEditor, and every other skin gets the Sierra pane, so the
    // assignment just above is always replaced.
    if (AppContext.isWebSkin())
    {
      m_Viewer = new SWRecordEditor(true);
    }
    else
    {
      m_Viewer = new SierraBriefRecordEditorPane();
    }

    m_Viewer.showFixFieldsInGrid(false);

    computil.applyComponentOrientation(this);

    Box box = new Box(BoxLayout.Y_AXIS);

    box.add(Box.createVerticalStrut(5));

	// Only one viewer joins the layout. The other still receives records through setRecord but is
	// never shown.
	if(useNewBrief)
	{
		box.add(m_NewViewer);
	}
	else
	{
		box.add(m_Viewer.asComponent());
	}

    box.add(Box.createVerticalStrut(5));

    ImageIcon detailIcon = new ImageIcon(SierraImage.getInstance().getImage(0, "info_icon_white.png"));

    // The super call paints first, then the whole area is filled with the pane background, so the
    // viewer and label, painted afterwards as children, sit on that colour.
    ScrollableBox m_hBox =  new ScrollableBox(BoxLayout.X_AXIS){

          public void paintComponent(Graphics g)
      {
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D)g;

        int height = this.getHeight();
        int width = this.getWidth();

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2d.setColor(SierraColor.BRIEF_RECORD_PANE_BACKGROUND);
                g2d.fillRect(0,0,width,height);
      }
    };

            if(detailLabel == null){detailLabel = new SierraRecordToolTipLabel();}

    detailLabel.setIcon(detailIcon);
    detailLabel.setOpaque(false);
    // Insets of 5 px at the top and 3 px at the right; the other sides are 0.
    detailLabel.setBorder(new EmptyBorder(5,0,0,3));
    detailLabel.setVisible(true);

    Box tooltipBox = Box.createVerticalBox();
    tooltipBox.add(detailLabel);
    // The glue takes the spare height so the icon stays pinned at the top of its column.
    tooltipBox.add(Box.createVerticalGlue());
    tooltipBox.setBackground(SierraColor.BRIEF_RECORD_PANE_BACKGROUND);

    m_hBox.add(box);
    m_hBox.add(tooltipBox);

    // The scroll pane is only built here; pack() places it in the panel.
    m_ScrollPane = new JScrollPane(m_hBox);
    m_ScrollPane.setOpaque(false);
    m_ScrollPane.setBorder (BorderFactory.createEmptyBorder());
    m_ScrollPane.getViewport().setBackground(SierraColor.BRIEF_RECORD_PANE_BACKGROUND);

  }

  public WorkRec getRecord()
  {
    return m_NewViewer.getRecord();
  }

  /**
   * Synchronized so that two callers cannot interleave the updates to the two viewers and the
   * label.
   */
  public synchronized void setRecord(WorkRec rec)
  {
    m_NewViewer.setRecord(rec);
    m_Viewer.setRecord(rec);

    if(detailLabel != null)
    {
        detailLabel.setRecord(rec);
    }

    // The caret reset is posted with invokeLater, so it runs on the event thread after this call's
    // updates. The runnable reads m_Viewer when it runs and checks for null, because prepareForGc
    // may clear the field in between.
    if(m_ScrollPane != null)
    {

             Runnable r = new Runnable()
             {
        public void run()
        {
                    RecordEditor viewer = m_Viewer;
                    if (viewer != null)
                    {
                        viewer.setCaretPosition(0);
                    }
        }
             };

             SwingUtilities.invokeLater(r);
    }
  }

  public void setSignature(String sUrl, String sDate)
  {
         if(detailLabel != null)
         {
        detailLabel.setSignature(sUrl, sDate);
         }
  }

  /**
   * Only m_Viewer is given the specs; m_NewViewer never receives them.
   */
  public void setBriefDisplay(List specs)
  {
    m_Viewer.setBriefDisplay(specs);
  }

  /**
   * removeAll clears the frame left by an earlier call, so calling pack again rebuilds the layout
   * instead of stacking a second copy. The scroll pane sits between struts as wide as the corner
   * arc, with 8 px struts above and below.
   */
  public void pack()
  {
    removeAll();

    Box vBox = Box.createVerticalBox();

    Box hBox = new Box(0);
    hBox.add(Box.createHorizontalStrut(SierraGUIUtils.BRIEF_PATRON_PANE_ARC));
    hBox.add(m_ScrollPane);
    hBox.add(Box.createHorizontalStrut(SierraGUIUtils.BRIEF_PATRON_PANE_ARC));

    vBox.add(Box.createVerticalStrut(8));
    vBox.add(hBox);
    vBox.add(Box.createVerticalStrut(8));

    hBox =  new Box(BoxLayout.X_AXIS){

      public void paintComponent(Graphics g)
      {
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D)g;

        // The frame is inset 5 px at each side and 7 px at top and bottom. For a 200x100 box it
        // fills x 5..195 and y 7..93.
        int height = this.getHeight() - 14;
        int width = this.getWidth() - 10;

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        g2d.setColor(SierraColor.BRIEF_RECORD_PANE_BACKGROUND);
        g2d.fillRoundRect(5, 7, width, height, SierraGUIUtils.BRIEF_PATRON_PANE_ARC, SierraGUIUtils.BRIEF_PATRON_PANE_ARC);

        g2d.setColor(SierraColor.BRIEF_RECORD_PANE_BORDER);
        // drawRoundRect covers one pixel more than its width and height, so passing width-1 and
        // height-1 keeps the outline on the same footprint as the fill.
        g2d.drawRoundRect(5, 7, (width-1), (height-1), SierraGUIUtils.BRIEF_PATRON_PANE_ARC, SierraGUIUtils.BRIEF_PATRON_PANE_ARC);

      }
    };

    hBox.add(Box.createHorizontalStrut(5));
    hBox.add(vBox);
    hBox.add(Box.createHorizontalStrut(5));

    add(hBox, BorderLayout.CENTER);
  }

  /**
   * Both viewers are given a null record before their references are dropped, and the scroll pane
   * is emptied of its children.
   */
  public void prepareForGc()
  {
    super.prepareForGc();

    if (m_ScrollPane != null) {
      m_ScrollPane.removeAll();
      m_ScrollPane = null;
    }
    if (m_NewViewer != null) {
      m_NewViewer.setRecord(null);
      m_NewViewer = null;
    }
    if (m_Viewer != null) {
      m_Viewer.setRecord(null);
      m_Viewer = null;
    }
  }
}
