package com.taltalix.myselfcheck.cards.abstractions;

import com.taltalix.miltablemodel;
import com.taltalix.myselfcheck.EOs;
import com.taltalix.myselfcheck.Preference;
import com.taltalix.myselfcheck.Session;
import com.taltalix.myselfcheck.Utils;
import com.taltalix.myselfcheck.components.ClockBorder;
import com.taltalix.myselfcheck.components.CustomHeaderRenderer;
import com.taltalix.myselfcheck.components.CustomLabel;
import com.taltalix.myselfcheck.components.CustomPanel;
import com.taltalix.myselfcheck.components.CustomScrollBar;
import com.taltalix.myselfcheck.components.CustomScrollPane;
import com.taltalix.myselfcheck.components.CustomTable;
import com.taltalix.myselfcheck.components.PromptLabel;
import com.taltalix.myselfcheck.components.TouchableButton;
import com.taltalix.myselfcheck.components.TouchableLogoutButton;
import com.taltalix.myselfcheck.components.formatter.DefaultFormatter;
import com.taltalix.myselfcheck.components.formatter.PreferenceFormatter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

/**
 * Provides a basic implementation of a generic card with a table display.
 * <br/><br/>
 * The card provides optional prompting information (usually instructions or error messages).<br/>
 * The card provides a set of buttons designed to select the table entries.<br/>
 * The card provides a large table display.<br/><br/>
 * This is an abstract class.  Child cards must define tableModelMapFilter() and setupTableWeights().
 * 
 */
public abstract class AbstractTableCard extends Card implements ListSelectionListener
{
    /**
     * The default border thickness around all sides of the card.
     */
    private final static int BORDER_WIDTH = 20;
    /**
     * The size comes from Preference.getFontSize applied to 18 and is shared by the Clear All and
     * Continue buttons.
     */
    private final static int BUTTON_FONT_SIZE = Preference.getFontSize(18);
    /**
     * The default font size of the summary labels.
     */
    private final static int SUMMARY_FONT_SIZE = Preference.getFontSize(24);

    /**
     * The first line of the title, usually prompting information.  Optional.
     */
    private PreferenceFormatter title1Formatter = null;
    /**
     * The second line of the title, usually prompting information.  Optional.
     */
    private PreferenceFormatter title2Formatter = null;
    /**
     * The third line of the title, usually prompting information.  Optional.
     */
    private PreferenceFormatter title3Formatter = null;
    /**
     * The summary label (usually lower left corner).  Optional.
     */
    private PreferenceFormatter leftSummaryFormatter = null;
    /**
     * The summary label (usually center).  Optional.
     */
    private PreferenceFormatter centerSummaryFormatter = null;
    /**
     * The summary label (usually lower right corner).  Optional.
     */
    private PreferenceFormatter rightSummaryFormatter = null;
    /**
     * The Submit Button name (usually lower right side).  Optional.
     */
    private PreferenceFormatter buttonNameFormatter = null;

    /**
     * The main table.
     */
    private CustomTable table;
    /**
     * The scroll pane around the main table.
     */
    private CustomScrollPane scrollPane;
    /**
     * The high-level title  or instruction label.  Optional.
     */
    private PromptLabel title1Label;
    /**
     * The mid-level title label.  Optional.
     */
    private PromptLabel title2Label;
    /**
     * The low-level title label.  Optional.
     */
    private PromptLabel title3Label;
    /**
     * The panel that displays the title messages (either title1_label and/or title2_label).
     */
    private Box titleLabelPanel;
    /**
     * This holds the Logout button on the Continue layout and is rebuilt on every pack() in that
     * branch.
     */
    private Box northPanel;
    /**
     * This holds the summary row above the table's scroll pane. It is created once and re-added on
     * every pack().
     */
    private CustomPanel contentPanel;
    /**
     * The summary label.  Optional.
     */
    private CustomLabel   leftSummaryLabel;
    /**
     * This label sits between the left and right labels in the summary row.
     */
    private CustomLabel   centerSummaryLabel;
    /**
     * The second summary label.  Optional.
     */
    private CustomLabel   rightSummaryLabel;

    /**
     * The Select All button.
     */
    private TouchableButton selectAllButton;
    /**
     * The Clear All button.
     */
    private TouchableButton clearAllButton;
    /**
     * The Submit button.
     */
    private TouchableButton submitButton;
    /**
     * The Continue button is created only when pack() runs with the Continue layout.
     */
    private TouchableButton continueButton;
    /**
     * The Done button.
     */
    private TouchableButton doneButton;
    /**
     * The Logout button.
     */
    private TouchableLogoutButton  LogoutButton;
    
    /**
     * A flag to indicate whether components have been created or not.
     */
    private boolean componentsCreated = false;
    /**
     * When true denotes whether the card contains the Submit button.
     */
    private boolean usingSubmitButton = false;
    /**
     * When true denotes whether the card contains the Continue button.
     */
    private boolean usingContinueButton = false;
    /**
     * The ActionListener called by the Submit button OnClick event.
     */
    private ActionListener submitButtonActionListener = null;
        
    /**
     * Constructor for AbstractTableCard.
     * @param timeoutCardName Name of the card to switch to after a timeout period.
     * @param timeout Number of seconds the card displays after which it reverts back to the timeoutCardName card.
     */
    protected AbstractTableCard(String timeoutCardName, int timeout)
    {
        // Call base class version 
        super(timeoutCardName, timeout);

        // Use a BorderLayout manager for entire card
        setLayout(new BorderLayout(5, 5));
    }
    
    /**
     * Sets the title1Formatter object.
     * @param formatter PreferenceFormatter object
     */
    public void setTitle1Formatter(PreferenceFormatter formatter) { title1Formatter = formatter; }

    /**
     * Sets the title2Formatter object.
     * @param formatter PreferenceFormatter object
     */
    public void setTitle2Formatter(PreferenceFormatter formatter) { title2Formatter = formatter; }

    /**
     * Sets the title3Formatter object.
     * @param formatter PreferenceFormatter object
     */
    public void setTitle3Formatter(PreferenceFormatter formatter) { title3Formatter = formatter; }

    /**
     * loadTable calls this with the map it was given. Only the returned map is passed to the
     * miltablemodel constructor.
     */
    public abstract Hashtable tableModelMapFilter(Hashtable tableModelMap);
    
    /**
     * loadTable calls this after the new model is set on the table and before
     * fireTableStructureChanged.
     */
    public abstract void setupTableWeights(miltablemodel tableModel);
    
    /**
     * Displays the Submit button and associated summary label and sets the action listener.
     * @param buttonNamePreference CustomString describing the first line of text (the submit button name).
     * @param summaryFormatter Second line of text (summary label) for the Submit button.
     * @param listener Specifies the object that handles the action event generated by the Submit button.
     */
    public void displaySubmitButton(Preference buttonNamePreference, PreferenceFormatter summaryFormatter, ActionListener listener)
    {
        // Set flag indicating that the submit button is being used
        usingSubmitButton = true;

        // Reset card to display the new user interface components
        pack();

        // Set the button name and optional summary formatters
        buttonNameFormatter = new DefaultFormatter(buttonNamePreference);
        // submitButton exists only after the pack() call above has built the components, and that
        // pack() must already see usingSubmitButton as true to place the button. Keep the flag,
        // pack() and these setters in this order. The first and second lines set here replace the
        // ones pack() gave the button.
        submitButton.setFirstText(buttonNameFormatter);
        submitButton.setSecondText(summaryFormatter);
        
        // Remove any existing action listener from the prior Submit button
        if (submitButtonActionListener != null)
        {
            // Unlink the existing action listener
            submitButton.removeActionListener(submitButtonActionListener);
        }
        
        // Save the action listener for any future Submit button cards
        submitButtonActionListener = listener;
        
        // Link the submit action listener to the submit button
        submitButton.addActionListener(submitButtonActionListener);
        
        // Update the submit button views
        submitButton.refresh();
    }

    /**
     * Displays the Submit button and associated summary label and sets the action listener.
     * @param iconPreference Preference passed on as the submit button name.
     * @param buttonNamePreference Text used as the second line of the submit button.
     * @param listener Specifies the object that handles the action event generated by the Submit button.
     */
    public void displaySubmitButton(Preference iconPreference, Preference buttonNamePreference, ActionListener listener)
    {
        // Call common version
        displaySubmitButton(iconPreference, new DefaultFormatter(buttonNamePreference), listener);
    }
    
    /**
     * Hides the Submit button.
     */
    public void hideSubmitButton()
    {
        // Set flag indicating that the submit button is not being used
        usingSubmitButton = false;

        // Reset card to display the new user interface components
        pack();
    }
    
    /**
     * Sets the left sumamry label.
     * @param summaryFormater Information displayed in the summary label.
     */
    public void setSummaryLeftSideFormatter(PreferenceFormatter summaryFormater) { leftSummaryFormatter = summaryFormater; }

    /**
     * Sets the center summary label.
     * @param summaryFormater Information displayed in the summary label.
     */
    public void setSummaryCenterFormatter(PreferenceFormatter summaryFormater) { centerSummaryFormatter = summaryFormater; }

    /**
     * Sets the right sumamry label.
     * @param summaryFormater Information displayed in the summary label.
     */
    public void setSummaryRightSideFormatter(PreferenceFormatter summaryFormater) { rightSummaryFormatter = summaryFormater; }

    /**
     * Refreshes the left summary label.
     */
    public void refreshSummaryLeftLabel() { leftSummaryLabel.refresh(); }

    /**
     * Refreshes the center summary label.
     */
    public void refreshSummaryCenterLabel() { centerSummaryLabel.refresh(); }

    /**
     * Refreshes the right summary label.
     */
    public void refreshSummaryRightLabel() { rightSummaryLabel.refresh(); }

    /**
     * Displays the string in the prompt label.
     * @param text Instructions or error text sent to the prompt label.
     */
    public void setPromptMessage(String text) { setPromptMessage(text, false); }
    /**
     * Displays the string in the prompt label.
     * @param text Instructions or error text sent to the prompt label.
     * @param flashOnce When true the text is shown as an error.
     */
    public void setPromptMessage(String text, boolean flashOnce)
    {
        // Verify text message label exists before attempting to set its value
        if (title2Label == null) 
        {
            // title2Label is null before pack() and whenever no title 2 formatter was set before
            // the first pack(). The message is dropped in both cases.
            return; 
        }
        
        // Ensure the text string is valid
        if (text == null) 
        { 
            // A null message clears the prompt.
            text = ""; 
        }
        else
        {
            // Remove any leading and trailing whitespace
            text = text.trim(); 
        }
        
        // Update the prompt text
        title2Label.setText(text, flashOnce);
        
        // Blank the Title 3 label, if there is one
        if (title3Label != null)
        {
            // A new prompt always blanks line 3, so earlier line 3 text never shows under it.
            title3Label.setText("");
        }
    }

    /**
     * Gets the table displayed in the middle of the card.
     * @return The table used on the card view.
     */    
    public CustomTable getTable() { return table; }

    /**
     * Determines whether the Submit button has been defined on the card
     * @return True - Submit button is visible; False - not defined
     */
    protected boolean usingSubmitButton() { return usingSubmitButton; }

    /**
     * Enables or disables the Submit button.
     * @param value Used to enable or disable the Submit button.
     */
    protected void setSubmitButtonEnabled(boolean value)
    {
        // The button is null until the first pack() creates it; calls made before that do nothing.
        if (submitButton != null)
        {
            submitButton.setEnabled(value);
        }
    }

    /**
     * Updates the selection buttons according to the rows currently selected.
     */
    private void onTableRowSelection()
    {
        // Determine which rows are currently selected
        int[] rowsSelected = table.getSelectedRows();
        // Example with 5 rows: 2 selected enables Select All, Clear All and Submit; 5 selected
        // disables only Select All. With 0 rows all three are disabled. These states change only
        // on the Submit layout.
        int nbrRowsSelected = 0;
        if (rowsSelected != null) { nbrRowsSelected = rowsSelected.length; }
        
        // If the Submit button is being used
        if (usingSubmitButton())
        {
            // Enable the Select All button if not all the rows are selected
            selectAllButton.setEnabled(nbrRowsSelected < table.getRowCount());

            // Enable the Clear All button only if at least one row is selected
            clearAllButton.setEnabled(nbrRowsSelected > 0);

            // Enable the Submit button if at least one row is selected
            submitButton.setEnabled(nbrRowsSelected > 0);
        }
    }
    
    /**
     * Links the data model to the table and updates the table display.
     */
    protected final void loadTable(Hashtable tableModelMap)
    {
        // The order is fixed. The subclass filters the raw map before the model is built, and
        // weights are set once the model is on the table but before the structure change fires.
        // Button states are recomputed afterwards so they match the new row count. The table
        // exists only after pack() has run.
        miltablemodel tableModel = new miltablemodel(tableModelMapFilter(tableModelMap));
        // Link the table to the data source
        getTable().setModel(tableModel);
        
        //setup the weights
        setupTableWeights(tableModel);
        
        // Trigger the table header and data to update
        tableModel.fireTableStructureChanged();

        // Make sure the Select All button reflects the current selection status
        onTableRowSelection();
        
        
        // Header renderers are installed last. Under JTable's default column auto-creation,
        // setModel and fireTableStructureChanged replace the TableColumn objects, which drops any
        // renderer set on them earlier.
        for (int i = 0; i < table.getColumnCount(); i++) {
            TableColumn column = table.getColumnModel().getColumn(i);
            column.setHeaderRenderer(new CustomHeaderRenderer());
        }
    } 

    /**
     * Construct the GUI and lay it out and display it.
     */
    public final void pack()
    {
        // Remove all existing components from the card prior to rebuilding it
        this.removeAll();
        
        // If the card's GUI components have not yet been created...
        if (!componentsCreated)
        {
            // Create a ClockBorder to be used around the card's exterior
            this.setBorder(new ClockBorder(BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH));

            // Create a Select All button
            selectAllButton = new TouchableButton(Preference.ICON_BLANK_BUTTON, new DefaultFormatter(Preference.BUTTON_TEXT_SELECT_ALL_2011), Preference.TEXT_COLOR_NAVIGATION);
            
            // Link the action listener to the select all button
            selectAllButton.addActionListener(new SelectAllAction());
            
            // Force button to refresh
            selectAllButton.setEnabled(true);

            // Create a Clear All button
            clearAllButton = new TouchableButton(Preference.ICON_BLANK_BUTTON, new DefaultFormatter(Preference.BUTTON_TEXT_CLEAR_ALL_2011), Preference.TEXT_COLOR_NAVIGATION);
            // Make button more readable
            clearAllButton.setFont(new Font("", Font.BOLD, BUTTON_FONT_SIZE));
            
            // Link the action listener to the clear all button
            clearAllButton.addActionListener(new ClearAllAction());
            
            // Force button to refresh
            clearAllButton.setEnabled(true);

            // Create a Submit button (assumes using a blank icon, second string builds the submit button and sets the display fetter)
            submitButton = new TouchableButton(Preference.ICON_BLANK_BUTTON, new DefaultFormatter(Preference.BUTTON_TEXT_CANCEL_HOLDS_2011), Preference.TEXT_COLOR_ACTION);
            
            // Create a Done button (assumes using a blank icon, second string builds the done button and sets the display fetter)
            doneButton = new TouchableButton(Preference.ICON_BLANK_BUTTON, new DefaultFormatter(Preference.BUTTON_TEXT_RETURN_2011), Preference.TEXT_COLOR_NAVIGATION);
            
            // Link the action listener to the done button
            doneButton.addActionListener(new DoneButtonAction());
            
            // Create the table
            table = new CustomTable();

            // Create a BorderLayout to control the group of components
            contentPanel = new CustomPanel(new BorderLayout());
            
            // Encapsulate table inside a scroll pane
            scrollPane = new CustomScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            
            // Add vertical scroll bar
            CustomScrollBar scrollBar = new CustomScrollBar(table);
            // This replaces the scroll pane's default vertical bar with one built around the
            // table.
            scrollPane.setVerticalScrollBar(scrollBar);
            
            // Add scroll pane
            contentPanel.add(scrollPane, BorderLayout.CENTER);
            
            // Create the left summary label
            leftSummaryLabel = new CustomLabel(leftSummaryFormatter);
            // Each summary label keeps the formatter the field held at the first pack().
            // Components are built only once, so setSummary...Formatter calls made after that
            // never reach the existing labels.
            leftSummaryLabel.setHorizontalAlignment(SwingConstants.LEFT);
            leftSummaryLabel.setFont(new Font("", Font.BOLD, SUMMARY_FONT_SIZE));
            
            // Create the center summary label
            centerSummaryLabel = new CustomLabel(centerSummaryFormatter);
            centerSummaryLabel.setHorizontalAlignment(SwingConstants.CENTER);
            centerSummaryLabel.setFont(new Font("", Font.BOLD, SUMMARY_FONT_SIZE));
            
            // Create the right summary label
            rightSummaryLabel = new CustomLabel(rightSummaryFormatter);
            rightSummaryLabel.setHorizontalAlignment(SwingConstants.LEFT);
            rightSummaryLabel.setFont(new Font("", Font.BOLD, SUMMARY_FONT_SIZE));

            // Create a horizontal box to position the left, summary and right labels
            Box summaryBox = Box.createHorizontalBox();
            // The row runs left label, glue, 10-pixel strut, center label, strut, glue, right
            // label, 20-pixel strut. The two glues take the spare width and push the outer labels
            // to the edges.
            summaryBox.add(leftSummaryLabel);
            summaryBox.add(Box.createHorizontalGlue());
            summaryBox.add(Box.createHorizontalStrut(10));
            summaryBox.add(centerSummaryLabel);
            summaryBox.add(Box.createHorizontalStrut(10));
            summaryBox.add(Box.createHorizontalGlue());
            summaryBox.add(rightSummaryLabel);
            // The right label stays hidden; its formatter is shown instead as the Submit button's
            // second line.
            rightSummaryLabel.setVisible(false);
            summaryBox.add(Box.createHorizontalStrut(20));

            // The summary row sits above the table inside the content panel.
            contentPanel.add(summaryBox, BorderLayout.NORTH);

            // The button uses the right summary label
            submitButton.setFirstText(buttonNameFormatter);
            // Only the first pack() sets this; displaySubmitButton later replaces both lines.
            submitButton.setSecondText(rightSummaryFormatter);
            // Color the summary text of the text button
            submitButton.setSecondTextColor(Preference.TEXT_COLOR_STATUS);
            
            // Prepare to build the title panel
            JPanel title1LabelPanel = null;
            JPanel title2LabelPanel = null;
            JPanel title3LabelPanel = null;
            int titleCount = 0;

            // Title line 1 depends only on EOs.usingUndecoratedFrames(), not on title1Formatter,
            // so it can be built with a null formatter.
            if (EOs.usingUndecoratedFrames())
            {
                // Create label 1 panel grouping
                title1Label = new PromptLabel(title1Formatter);
                title1Label.setFont(table.getFont());
                title1LabelPanel = new CustomPanel(new FlowLayout());
                title1LabelPanel.add(title1Label);
            }
            
            // title2Label is created only if a formatter was set before the first pack(). Without
            // it, setPromptMessage does nothing for the life of the card.
            if (title2Formatter != null)
            {
                title2Label = new PromptLabel(title2Formatter);
                title2Label.setFont(table.getFont());
                title2LabelPanel = new CustomPanel(new FlowLayout());
            }
            
            if (title3Formatter != null)
            {
                title3Label = new PromptLabel(title3Formatter);
                title3Label.setFont(table.getFont());
                title3LabelPanel = new CustomPanel(new FlowLayout());
            }

            // titleCount is the number of title lines built. Zero means no title panel and no
            // Logout button in it.
            if (title1LabelPanel != null) { titleCount += 1; }
            if (title2LabelPanel != null) { titleCount += 1; }
            if (title3LabelPanel != null) { titleCount += 1; }
            
            // Determine whether either label has been defined
            if (titleCount > 0)
            {
                // Encapsulate the labels into a consistent sized panel grouping
                String[] panelContraints= new String[titleCount];
                switch (titleCount)
                {
                    case 1:
                        panelContraints[0] = BorderLayout.WEST;
                        break;
                    case 2:
                        panelContraints[0] = BorderLayout.NORTH;
                        panelContraints[1] = BorderLayout.SOUTH;
                        break;
                    case 3:
                        panelContraints[0] = BorderLayout.NORTH;
                        panelContraints[1] = BorderLayout.WEST;
                        panelContraints[2] = BorderLayout.SOUTH;
                        break;
                }
                
                titleCount = 0;

                // Create a horizontal box to position the title labels 
                titleLabelPanel = Box.createHorizontalBox();

                // Create a panel group to hold optional title 1 and 2 labels
                Box vBox = Box.createVerticalBox();
                
                // Title lines stack top to bottom as 1, 2, 3. The 20-pixel strut is added only
                // when line 2 exists.
                if (title1Label != null)
                {
                    // First line of title is at the top of the group
                    vBox.add(title1Label);
                }
                
                if (title2Label != null)
                {
                    // Add space between the first and second lines of optional text
                    vBox.add(Box.createVerticalStrut(20));

                    // Second line of title is below the first line
                    vBox.add(title2Label);
                }
                
                if (title3Label != null)
                {
                    // Third line of title is below the first line
                    vBox.add(title3Label);
                }
                
                // Add the group of optional title lines
                titleLabelPanel.add(vBox);

                // Add a hole glue to move the button to the east edge of the title box
                titleLabelPanel.add(Box.createHorizontalGlue());

                // Add a Logout button to the title box
                LogoutButton = new TouchableLogoutButton();
                // This Logout button exists only when at least one title line was built, and only
                // from the first pack(). Later packs re-add the same title panel.
                titleLabelPanel.add(LogoutButton);
                
                LogoutButton .addActionListener(new LogoutButtonAction());
            }

            // Components only need to be created once
            componentsCreated = true;
        }
        
        // If the card has a title
        if (titleLabelPanel != null)
        {
            // Set inset borders based on BORDER_WIDTH
            titleLabelPanel.setBorder(BorderFactory.createEmptyBorder(BORDER_WIDTH, BORDER_WIDTH, 0, BORDER_WIDTH));
            
            // Attach border layout panel to top (NORTH) of card
            add(titleLabelPanel, BorderLayout.NORTH);              
        }
        
        // Set inset borders based on BORDER_WIDTH
        contentPanel.setBorder(BorderFactory.createEmptyBorder(0, BORDER_WIDTH, 0, BORDER_WIDTH));
        
        // Attach content panel border layout to center (CENTER) of card
        add(contentPanel, BorderLayout.CENTER);
        
        // Variable to denote the button group panel (border layout)
        CustomPanel buttonsPanel;
        
        // If card supports Submit button
        if (usingSubmitButton())
        {
            // Create a border layout panel used to position the Submit, Select All and Clear All buttons
            buttonsPanel = new CustomPanel(new BorderLayout());
            
            // Create a horizontal box used to position the Done, Select All and Clear All buttons
            Box leftPanel = Box.createHorizontalBox();
            // Left to right: Done, Select All, Clear All, with 10-pixel gaps; Submit sits alone on
            // the east edge. The Submit layout wins over the Continue layout when both flags are
            // set.
            leftPanel.add(doneButton);
            leftPanel.add(Box.createHorizontalStrut(10));
            leftPanel.add(selectAllButton);
            leftPanel.add(Box.createHorizontalStrut(10));
            leftPanel.add(clearAllButton);
            leftPanel.add(Box.createHorizontalGlue());
            
            // Place done/select/clear panel on left side of card (WEST)
            buttonsPanel.add(leftPanel, BorderLayout.WEST);
            
            // Place submit button on the right side of card (EAST)
            buttonsPanel.add(submitButton, BorderLayout.EAST);
        }
        else if (usingContinueButton())
        {
        	// BorderLayout keeps one component per region, so this box takes the NORTH slot over
        	// any title panel added above. A new Logout button and a new Continue button are built
        	// on every pack() in this branch, unlike the buttons created once.
        	northPanel = Box.createHorizontalBox();
        	
        	// Add a hole glue to move the button to the east edge of the title box
        	northPanel.add(Box.createHorizontalGlue());

        	// Add a Logout button to the title box
        	LogoutButton = new TouchableLogoutButton();
        	northPanel.add(LogoutButton);
        	
        	add(northPanel, BorderLayout.NORTH);
        	
        	LogoutButton .addActionListener(new LogoutButtonAction());
        	
            // Create a Continue button (second string builds the continue button and sets the display fetter)
            continueButton = new TouchableButton(Preference.ICON_CONTINUE, new DefaultFormatter(Preference.BUTTON_TEXT_ECOM_APPROVED_CONTINUE), Preference.TEXT_COLOR_ACTION);
            // Make button more readable
            continueButton.setFont(new Font("", Font.BOLD, BUTTON_FONT_SIZE));
            
            // Link the done action listener to the continue button
            continueButton.addActionListener(new DoneButtonAction());
            
            // Create a horizontal box to be used to center the button
            Box box = Box.createHorizontalBox();
            // Glue on both sides centers the Continue button within its box, which sits on the
            // east edge.
            box.add(Box.createHorizontalGlue());
            box.add(continueButton);
            box.add(Box.createHorizontalGlue());
            
            // Create a border layout panel used to position the Continue button at the right side of the card
            buttonsPanel = new CustomPanel(new BorderLayout());
            
            // Place Continue box on the east side (EAST) of the card
            buttonsPanel.add(box, BorderLayout.EAST);
        }
        else
        {
            // Create a horizontal box to be used to center the button
            Box box = Box.createHorizontalBox();
            // The Done button alone is centered the same way and placed on the west edge when
            // neither Submit nor Continue is used.
            box.add(Box.createHorizontalGlue());
            box.add(doneButton);
            box.add(Box.createHorizontalGlue());
            
            // Create a border layout panel used to position the Done button at the left side of the card
            buttonsPanel = new CustomPanel(new BorderLayout());
            
            // Place Done button box on the west side (WEST) of the card
            buttonsPanel.add(box, BorderLayout.WEST);
        }

        // Set inset borders based on BORDER_WIDTH
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(0, BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH));
        
        // Add button panel that aligns panels to south (SOUTH) edge of card
        add(buttonsPanel, BorderLayout.SOUTH);

        // Update the selection buttons whenever the table selection changes
        table.getSelectionModel().removeListSelectionListener(this);
        table.getSelectionModel().addListSelectionListener(this);

        // Remove horizontal and vertical grid lines from table
        table.setShowHorizontalLines(false);
        table.setShowVerticalLines(false);
    }

    /**
     * Activates the timer and updates the views.
     * @return False if the superclass aborts the card display, otherwise true
     */
    public boolean enter() { if (!super.enter()) { return false; }; refresh(); return true; }
    

    /**
     * Force the table to horizontally resize all visible columns to be fully visible (not depending upon the scroll bar). 
     */
    public void forceTableToSizeColumnsToFit()
    {
        // Resize all columns to fit the table width
        table.sizeColumnsToFit(-1);
    }

    /**
     * Triggers a click on the Done button.
     */
    protected void autoClickDoneButton()
    {
        // This goes through DoneButtonAction, so it shows the timeout card exactly as a tap would.
        // It needs pack() to have created doneButton.
        doneButton.doClick();
    }
    

    /**
     * Only pack() reads this, so set it before the next pack() for the Continue layout to appear.
     * The Submit layout still takes precedence.
     */
    protected void setUsingContinueButton(boolean usingCB)
    {
        usingContinueButton = usingCB;
    }
    
    protected boolean usingContinueButton()
    {
        return usingContinueButton;
    }


    
    /**
     * ListSelectionListener interface handler.
     * Enables or disables the Select All button based on the current row set.
     * @param e Provides information about the list selection.
     */
    public void valueChanged(ListSelectionEvent e) 
    {
        // Exit while the selection is still being adjusted
        if (e.getValueIsAdjusting())
        {
            // Intermediate events during a drag are skipped. The buttons and the timeout timer
            // update once the selection settles.
            return;
        }
        
        // Update state of select buttons
        onTableRowSelection();
        
        // Start timer
        resetTimer();
    }
    
    /**
     * Implements a method used to handle Select All button events.
     */
    private class SelectAllAction implements ActionListener
    {
        /**
         * Handles the actions required to select all rows in the table.
         * @param event Object that describes the event.
         */
        public void actionPerformed(ActionEvent event)
        {
            // With 8 rows this selects 0 through 7, and the resulting selection event reaches
            // valueChanged, which refreshes the buttons. With no rows the call becomes (0, -1),
            // which the default selection model ignores.
            table.getSelectionModel().setSelectionInterval(0, table.getRowCount() - 1);
            
            // Reset timer so if they're doing something they don't reset
            resetTimer();
        }
    }

    /**
     * Implements a method used to handle Clear All button events.
     */
    private class ClearAllAction implements ActionListener
    {
        /**
         * Handles the actions required to deselect all rows in the table.
         * @param event Object that describes the event.
         */
        public void actionPerformed(ActionEvent event)
        {
            // The selection change reaches valueChanged, which then disables Clear All and Submit.
            table.getSelectionModel().removeSelectionInterval(0, table.getRowCount());
            
            // Reset timer so if they're doing something they don't reset
            resetTimer();
        }
    }
    
    /**
     * Implements a method used to handle Submit button events.
     */
    private class SubmitAction implements ActionListener
    {
        /**
         * Passes the event on to the submit action listener.
         * @param event Object that describes the event.
         */
        public void actionPerformed(ActionEvent event)
        {
            // Pass the event to the user defined handler.
            if (submitButtonActionListener != null) { submitButtonActionListener.actionPerformed(event); }
            
            // Reset timer so if they're doing something they don't reset
            resetTimer();
        }
    }

    /**
     * Implements a method used to handle Done button events.
     */
    private class DoneButtonAction implements ActionListener
    {
        /**
         * Changes the current card to the card name provided as the timeoutCardName.
         * @param event Object that describes the event.
         */
        public void actionPerformed(ActionEvent event)
        {
            // Done leads to the same card a timeout would show.
            getCardPanel().showCard(getTimeoutCardName());
        }
    }

    /**
     * Implements a method used to handle Logout button events.
     */
    private class LogoutButtonAction implements ActionListener  
    {
        /**
         * Handles Logout button actions.
         * @param e Action that triggered the event.
         */
        public void actionPerformed(ActionEvent e)
        {
            // Cache a reference to the session state variables
            Session session = Session.getInstance();

            // Update the session
            session.update();

            // With the due slip option on and due slip dates present, the patron goes to
            // QueryDueslipOptionCard and is not logged out here. Otherwise logoutCurrentPatron is
            // called without the flag the timeout path in Card passes.
            if (Utils.needQueryDueslipOption() && session.getDueSlip().getDueslipDateSize() > 0) {
                // Handle the QueryDueslip Option Card
                getCardPanel().showCard("QueryDueslipOptionCard");
            }
            else {
                // Log out the current patron
                session.logoutCurrentPatron();
                // Handle the LoggedOut card
                getCardPanel().showCard("LoggedOutCard");
            }
        }
    }
}
