package com.taltalix;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.connect.envvariables;
import com.taltalix.print.PrintDoc;
import com.taltalix.print_templates.OutputType;
import com.taltalix.print_templates.PrintTemplatesUtils;
import com.taltalix.print_templates.datasource.DataSource;
import com.taltalix.print_templates.datasource.DataSourceFactory;
import com.taltalix.print_templates.gui.PrintTemplatesGuiUtils;
import com.taltalix.record.CheckinRecord;
import com.taltalix.record.RecordID;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FilteredTextField;
import com.taltalix.text.FixField;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.WindowListener;
import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import javax.swing.Action;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.undo.StateEdit;
import javax.swing.undo.StateEditable;
import javax.swing.undo.UndoManager;

class boxpanel extends iiipanel implements popuplistener,
                                    ActionListener, recordlistener,
                                    WindowListener, KeyListener,
                                    MouseListener
{

    // members /////////////////////////////////////////////////////////////
    private ILSModel        m_ILSModel;
    private cardmodel       m_CardModel;
    private cardletmodel    m_CardletModel;
    private boxtablemodel   m_BoxTableModel;
    private boxtable        m_BoxTable;
    private bindbox         m_BindBox = bindbox.getInstance();
    private claimbox        m_ClaimBox = new claimbox();

    /**
     * Static, so every boxpanel shares one undo history, and setCardlet on any panel discards it.
     */
    private static UndoManager  m_UndoManager = new UndoManager();
    private StateEdit       m_CurrentEdit;
    private milsercardstate m_CardState;
    private int             m_nLastBind = 0;
    private boolean         m_bCreateItem = false;
    private boolean         m_bCheckinRangeCreateItem = false;
    private boolean         m_bStopLooping;
    private static milproto m_Milproto = new milproto(1);
    private Point           m_FixedPoint = new Point(0, 0);


    /**
     * Undo snapshot of the cardlet's box vector, stored under the key "milsercardstate". With no
     * cardlet, an empty Vector is stored.
     */
    class milsercardstate implements StateEditable
    {
        private cardletmodel m_CardletModel;

        milsercardstate(cardletmodel c)
        {
            m_CardletModel = c;
        }

        public void storeState(Hashtable state)
        {
            if (m_CardletModel == null)
            {
                state.put("milsercardstate", new Vector());
            }
            else
            {
                state.put("milsercardstate",m_CardletModel.getVector());
            }
        } // store state

        public void restoreState(Hashtable state)
        {
            // Nothing is restored if the key is absent. After restoring, the view is redrawn from
            // the replaced vector.
            Object data = state.get("milsercardstate");
            if (data !=null)
            {
                m_CardletModel.setVector((Vector)data);
                updateView();
            }
        } // restore state
    } // class milsercardstate

    // methods /////////////////////////////////////////////////////////////
    private boolean isPrintRoutingUseSpiffyPrint()
    {
        // check opt and dp3 xml both turned on
        if ( PrintTemplatesUtils.getPtEnableEOValue()
            && PrintTemplatesUtils.getDp3HasPtEOValue()
            && PrintTemplatesGuiUtils.isUsingPrintTemplates(OutputType.ROUTING_SLIP) ) {
            return true;
        }
        return false;
    }

    private void printRoutingSlip()
    {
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

        // getLabelRange returns the copy count for the chosen range, and 0 prints nothing. Both
        // fields accept 1 to the box's total copies and default to the full range.
        int copies = getLabelRange(m, 2, start, end);
        if (copies != 0) {
            printRoutingSlip(m, milserconst.parseInt(start.getText()), copies);
        }
    }

    private void printRoutingSlip(boxmodel BoxModel, int nstartCopy,
        int numCopies)
    {
        // Template printing needs the option, the xml flag and routing-slip templates all enabled.
        // Otherwise the legacy label path prints with method 2.
        if (isPrintRoutingUseSpiffyPrint())
        {
            System.out.println("do spiffy print");
            // One server request and one print job per copy. Copy numbers run from nstartCopy to
            // nstartCopy + numCopies - 1.
            for (int i = 0; i < numCopies; i++)
            {
                milproto.Request req
                    = new milproto.Request("milser_get_routing_xml");
                req.put("box_num", String.valueOf(BoxModel.getSequence()));
                req.put("copy_num", String.valueOf(nstartCopy + i));

                CheckinRecord crec = m_CardletModel.getRecord();
                RecordID crecid = crec.getRecordID();
                req.put("recnum", crecid.toString());

                crec.getDocument().write(req);

                Map response = m_Milproto.sendPost(req);
                List rsxmllist = (List)response.get("rsxml");
                // A missing "rsxml" list gives an empty document. Lines are joined with newlines
                // and encoded as UTF-8 for the data source.
                int size = (rsxmllist ==null) ? 0 : rsxmllist.size();
                StringBuffer sb = new StringBuffer();
                for (int j = 0; j < size; j++) {
                    sb.append((String)rsxmllist.get(j));
                    sb.append("\n");
                }
                Map params = new HashMap();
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

        // Method 1 prints labels, with the same range rules as printRoutingSlip.
        int copies = getLabelRange(m, 1, start, end);
        if (copies != 0) {
            printLabels(m, milserconst.parseInt(start.getText()), copies, 1);
        }
    }

    private void printLabels(boxmodel BoxModel, int nstartCopy, int nnumCopies,
        int printMethod)
    {
        getTopLevelFrame();

        // Print methods 0 to 2 are accepted. Method 2 reads the "routingslip" reply, and any other
        // reads the "labels" reply.
        if (printMethod < 0 || printMethod > 2)
        {
            return;
        }

        milprinter labelPrinter = milprinter.getLabelPrinter();
        labelPrinter.setParent(getTopLevelFrame());
        // If no label printer is set, the user is asked to pick one. Cancelling returns before any
        // request is sent.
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
        // The request is sent for every printer. Only a local printer prints the returned lines
        // here, each wrapped as a single-element row.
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
        // m_BindBox comes from getInstance, so this panel listens only between prepBindBox and
        // clearBindBox, around each dialog.
        m_BindBox.addActionListener(this);
    }

    private void clearBindBox()
    {
        m_BindBox.removeActionListener(this);
    }

    public void printBindSlip()
    {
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
        Vector v = getSelectedNonEmptyBoxes();
        if (v != null && v.size() > 0)
        {
            m_BindBox.setMode(0, v, m_CardletModel,
                m_BoxTableModel, m_ILSModel);
            m_BindBox.autoPrintPullSlip();

            Point p = getLastSelected();
            if (p != null)
            {
                // This is the one-based position of the last selected cell, counted row by row.
                // For row 2, column 3 in a 5-column table it is 2*5+3+1 = 14. Zero means no bind
                // slip has been auto-printed since the cardlet was set.
                m_nLastBind = p.x * m_BoxTableModel.getColumnCount() + p.y + 1;
            }
        }
    }

    /**
     * True when the AUTO_PRINT_PULL option is on.
     */
    public boolean isShowPopup4PrintPull()
    {
        loginOptions MilOpt = optionscache.getInstance();
        boolean bEnabled = MilOpt.getBooleanValue(OptionKey.AUTO_PRINT_PULL);
        return bEnabled;
    }

    public void toBindery()
    {
        Vector v = getSelectedBoxes();
        // The snapshot is taken even when no boxes are selected and the dialog is not shown.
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
        m_CurrentEdit = new StateEdit(m_CardState);
        prepBindBox();
        m_BindBox.setMode(1, v, m_CardletModel,
            m_BoxTableModel, m_ILSModel);
        m_BindBox.startPanel();
        showDfltDialog(m_BindBox, m_BindBox.RET_FROM_BIND_TITLE,
            new Rectangle(375, 625));
        clearBindBox();
    }

    public void checkinSelected()
    {
        boolean bChanges = false;
        boolean bDialog  = true;
        Vector v = getSelectedBoxes();

        // The snapshot is taken before any box changes and is held only in tmp. All boxes checked
        // in by this call become one undo step, saved only if at least one box was checked in.
        m_CurrentEdit = new StateEdit(m_CardState);
        StateEdit tmp = m_CurrentEdit;
        m_CurrentEdit = null;

        // Marks a create-item check-in over more than one box. It is cleared right after the loop,
        // including when the loop stops early.
        m_bCheckinRangeCreateItem = (m_bCreateItem && v.size() > 1);

        for (int i = 0; i < v.size(); i++)
        {
            Point p = (Point) v.elementAt(i);
            boxmodel m = (boxmodel) m_BoxTableModel.getValueAt(p.x, p.y);

            // Only boxes with status 'E' or 'P' are checked in. Empty cells and other statuses are
            // skipped and do not count as a change.
            if (m != null && 
                (m.getStatus() == 'E' ||
                m.getStatus() == 'P') )
            {
                // When the option forces the dialog, bDialog keeps its starting value of true for
                // every box. Otherwise it is recomputed for each box.
                boolean bAlwaysShowCheckinDialog = checkinDialogEnabled();
                if(!bAlwaysShowCheckinDialog)
                {
                    bDialog = true;
                    // The dialog is skipped when both the first cover date and the first enum
                    // level are filled, or when the link model has no enumeration levels.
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

                // Cleared before each box. If it is true after checkinBox, the loop ends and that
                // box does not set bChanges.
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
            // bDialog holds the result for the last box handled, so the view is refreshed here
            // only when that box was checked in without a dialog.
            if (!bDialog)
            {
                updateView();
            }
            selectCurrent();
        }
    }

    public void updateClaimon()
    {
        if (m_CardletModel == null)
        {
            return;
        }
        boxmodel box = m_CardletModel.getFirstExpected(0);
        CheckinRecord crec = m_CardletModel.getRecord();
        FixField ffld = FieldUtils.getFixField(crec,
            FieldSpecFactory.getFix("39"));
        String oldData = ffld.getContent();

        // With no expected box, the field is emptied whenever it holds any value, including an
        // empty one.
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

        GregorianCalendar calendar = box.getTransDateGregorianCalendar();
        // A box without a transaction date only clears an existing non-empty value.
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
        // The claim-on date is the transaction date plus the box's claim days. GregorianCalendar
        // rolls month and year over as needed.
        calendar.add(GregorianCalendar.DAY_OF_MONTH, claimDays);
        int year = calendar.get(GregorianCalendar.YEAR);
        int month = calendar.get(GregorianCalendar.MONTH) + 1;
        int date = calendar.get(GregorianCalendar.DAY_OF_MONTH);
        String newData = "";
        // Only the first three characters of the date format are read. Each 'd', 'm' or 'y'
        // appends that part in order, with day and month padded to two digits and the year
        // unpadded. With "mdy", month 2 and day 4 give "0204" followed by the year.
        char[] datefmt = (new envvariables()).getDateFmt().toCharArray();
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

        // Written only when the field already has content and the value differs, so a null field
        // is never filled here.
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
        // The title joins the claim title, cover and issue strings with middle dots.
        String sTitle = claimbox.CLAIM_BOX_TITLE + " " + "\u00b7" + " "
            + m.getCoverStr() + " " + "\u00b7" + " " + m.getIssueStr();
        showDfltDialog(m_ClaimBox, sTitle, new Rectangle(375, 625));
        clearClaimBox();
    }

    public void claimOne()
    {
        if (m_CardletModel == null)
        {
            return;
        }
        Vector v = getSelectedBoxes();
        m_CurrentEdit = null;
        // Snapshot before any claim. The loop index is kept after the loop, so a stop on the first
        // box leaves i at 0 and no edit is saved. Otherwise one edit covers all claims made.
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
        if (i > 0)
        {
            saveCurrentEdit(temp);
        }
    }


    public void claimAll()
    {
        if (m_CardletModel == null)
        {
            return;
        }
        // Claim All needs at least one box on the cardlet.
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

    public synchronized void setCardlet(cardmodel    cardModel,
                           cardletmodel cardletModel)
    {
        // The selection is read before the swap and reapplied by selectBoxes(v) once the new
        // cardlet is set.
        Vector v = getSelectedBoxModels();

        // Undo snapshots refer to the previous cardlet's boxes, so history is dropped before the
        // models are swapped.
        m_UndoManager.discardAllEdits();
        m_CardModel    = cardModel;
        m_CardletModel = cardletModel;

        if (cardModel != null)
        {
            setUndoMenus();
            updateView();
        }

        // A fresh state wrapper ties later snapshots to the new cardlet. It is created even when
        // cardletModel is null.
        m_CardState = new milsercardstate(m_CardletModel);
        m_nLastBind = 0;
        m_FixedPoint = null;
        selectBoxes(v);

        // Scrolls the row of the first reselected box into view.
        Point p = getFirstSelected();
        if (p != null)
        {
            m_BoxTable.scrollRectToVisible(
                m_BoxTable.getCellRect(p.x, 0, true));
        }
    }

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
        // The char 'R' widens to int, so this calls getKeyStroke(int, int) and 'R' is used as key
        // code VK_R, the same key as the Shift+Ctrl+R binding below. 'M' and 'O' resolve the same
        // way.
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
        // The third argument true makes these bindings fire on key release. The Insert variants
        // differ only by modifier keys.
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
                // The addBoxes codes here are 3/4 for issue, 5/6 for supplement and 7/8 for index
                // boxes. Odd codes add at the end of the card, even codes insert before the
                // selection.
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
                // Supplement and index boxes are added only when starting the link succeeds.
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

} // class boxpanel
