/*
 * Builds a Swing form for entering one patron registration record from the prompt, default and tag
 * arrays in pcctempstorage. The constructor lays out the scroll pane and the Add and Clear
 * buttons, then calls init(). init() also runs after every Add or Clear. Each run disposes the
 * field panels held in the global pccglobalfunctions list, rebuilds a GridBag panel of label and
 * field rows, and chains the field panels in order through their setNext methods, ending at the
 * Add button. Fields tagged "a" or "h" get two extra blank-labelled rows.
 */
package com.taltalix;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class pccpatronregjpanel extends JPanel implements ActionListener {
   
   private JButton addjbutton,deletejbutton;
   private JPanel fieldsjpanel;
   private JLabel fieldsjlabel,blankjlabel;
   /**
    * patronregfieldjpanel is the panel most recently built. firstpatronregfieldjpanel keeps the
    * very first one so it can get focus. firstaddresspatronregfieldjpanel holds the first panel of
    * the current field's group and is passed to every setNext1, setNext2 and setNext3 call.
    */
   private pccpatronregfieldjpanel patronregfieldjpanel, firstpatronregfieldjpanel, 
         firstaddresspatronregfieldjpanel;
   private JScrollPane patronregfieldjscrollpanel;
   private JPanel errorjpanel;
   /**
    * Set from copypromptsToregrec(); zero or less means no fields exist. It bounds both the build
    * loop and the lines written on Add.
    */
   private int num_fields;
   
   public pccpatronregjpanel() {
      setLayout(new BorderLayout());

      JPanel buttonsjpanel = new JPanel();
      //errorjpanel must be created before it is used in init()
      errorjpanel = new JPanel();
      JLabel errorjlabel = new JLabel(pccirc.m_String.getString("You must first create a patron screen by selecting View, Preferences."));
      errorjlabel.setFont(pcctempstorage.labelfont);
      errorjpanel.add(errorjlabel);
      patronregfieldjscrollpanel = new JScrollPane();
      patronregfieldjscrollpanel.setHorizontalScrollBarPolicy(
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
      add("Center",patronregfieldjscrollpanel);           
      addjbutton = new JButton(pccirc.m_String.getString("&Add"));
      addjbutton.setMnemonic(pccirc.m_String.getMnemonic("&Add"));
      addjbutton.addActionListener(this);
      addjbutton.setActionCommand("add");

      deletejbutton = new JButton(pccirc.m_String.getString("&Clear"));
      deletejbutton.setMnemonic(pccirc.m_String.getMnemonic("&Clear"));
      deletejbutton.addActionListener(this);
      deletejbutton.setActionCommand("delete");

      buttonsjpanel.add(addjbutton);
      buttonsjpanel.add(deletejbutton);
      add("South",buttonsjpanel);
      // init() must run last, because it uses the buttons, errorjpanel and the scroll pane created
      // above.
      init();
   }

   public void init() {
      // The count chooses the branch below; the regrec_* arrays are read at indexes 0 to
      // num_fields-1.
      num_fields = pccglobalfunctions.copypromptsToregrec();


      //if there are no fields put up the screendoesntexist string
      if (num_fields <= 0) {// if not successful
         // fieldsjpanel now points at the error panel so it stays non-null. Both buttons are
         // disabled, so no record can be written or cleared.
         fieldsjpanel = errorjpanel;
         patronregfieldjscrollpanel.setViewportView( errorjpanel );
         addjbutton.setEnabled(false);
         deletejbutton.setEnabled(false);
      }

      //else put up the popup fields
      else {
		  int k = 0;
	      // Walks the global list from the last index down, so each removal leaves the indexes
	      // still to visit unchanged; each panel is disposed before it is removed.
	      for (k=pccglobalfunctions.getPatronRegFieldsSize()-1;k>=0;k--) {
	        pccpatronregfieldjpanel myframe = 
	        		pccglobalfunctions.getOnePatronRegField(k);
	        myframe.disposePanel();
	        pccglobalfunctions.removeOnePatronRegField(k);
	        myframe = null;
	      }
	      pccglobalfunctions.clearPatronRegFieldVector();
	      
	      addjbutton.setEnabled(true);
	      deletejbutton.setEnabled(true);
	      fieldsjpanel = new JPanel();

	      GridBagLayout gridbag = new GridBagLayout();
	      fieldsjpanel.setLayout(gridbag);
	      GridBagConstraints c = new GridBagConstraints();
	      c.weighty = 0.0;
	      c.gridheight = 1;
	      c.gridwidth =  GridBagConstraints.REMAINDER;

	      fieldsjlabel = new JLabel(pcctempstorage.regrec_prompt[0]);
	      // The first field is built outside the loop because it has no earlier panel to link
	      // from.
	      patronregfieldjpanel = new
	      pccpatronregfieldjpanel(pcctempstorage.regrec_prompt[0],pcctempstorage.regrec_deflt[0],pcctempstorage.regrec_tag[0],0);
               
           
           firstpatronregfieldjpanel = patronregfieldjpanel;
           pccpatronregfieldjpanel last = patronregfieldjpanel;
           
           //always assume we are in an address field (just set it to first element
           firstaddresspatronregfieldjpanel = patronregfieldjpanel;
           
           JLabel instructionsjlabel = computil.getJLabel("Enter patron information. Click Add when done, or click Clear to reset.");
           
           instructionsjlabel.setFont(pcctempstorage.labelfont);
	       
	       // The instructions label spans the whole row and takes vertical weight 1.0, unlike the
	       // field rows, whose weighty is 0.
	       c.weightx = 1.0;
	       c.weighty = 1.0;
	       c.gridheight = 1;
	       c.gridwidth = GridBagConstraints.REMAINDER;
	
	       gridbag.setConstraints(instructionsjlabel, c);
	       fieldsjpanel.add(instructionsjlabel);
	
	      	blankjlabel = new JLabel(" ");
	      	
	      // With tags n, a, p the rows are instructions, n, a, blank, blank, p: num_fields rows
	      // plus two per address tag.
	      insertLabelAndField(fieldsjlabel,patronregfieldjpanel,fieldsjpanel,gridbag,c);
  
	      //address fields get two extra blank rows
	      if (pcctempstorage.regrec_tag[0].compareTo("a")==0 || pcctempstorage.regrec_tag[0].compareTo("h")==0) {
	         patronregfieldjpanel = new pccpatronregfieldjpanel("prompt","",pcctempstorage.regrec_tag[0],0);
			 // Each extra row is chained from the row above, first with setNext1 and then with
			 // setNext2, and each call also gets the group's first panel.
			 last.setNext1(patronregfieldjpanel,firstaddresspatronregfieldjpanel);
			 blankjlabel = new JLabel(" ");
			 insertLabelAndField(blankjlabel,patronregfieldjpanel,fieldsjpanel,gridbag,c);
             last = patronregfieldjpanel;
	         patronregfieldjpanel = new pccpatronregfieldjpanel("prompt","",pcctempstorage.regrec_tag[0],0);
			 last.setNext2(patronregfieldjpanel,firstaddresspatronregfieldjpanel);
			 blankjlabel = new JLabel(" ");
			 insertLabelAndField(blankjlabel,patronregfieldjpanel,fieldsjpanel,gridbag,c);
	        
	      }
	
	      // Starts at 1 because index 0 was handled above.
	      for (int i=1;i<num_fields;i++) {
	          last = patronregfieldjpanel;
	         patronregfieldjpanel = new pccpatronregfieldjpanel(pcctempstorage.regrec_prompt[i],pcctempstorage.regrec_deflt[i],pcctempstorage.regrec_tag[i],i);
          
	         // last is the previous group's final panel, which is an extra row when that field had
	         // them. firstaddresspatronregfieldjpanel still names the previous group's first panel
	         // here, because it is reassigned only after this link.
	         if (last.isAddress()) {
		         last.setNext3(patronregfieldjpanel,firstaddresspatronregfieldjpanel);//get's last field before this one which 
		         // is part of an address
	         }
	         else {
		         last.setNext(patronregfieldjpanel);
	         }
	         // From here on, the extra rows of field i get this panel as their group start.
	         firstaddresspatronregfieldjpanel = patronregfieldjpanel;
	         
	         fieldsjlabel = new JLabel(pcctempstorage.regrec_prompt[i]);
	         blankjlabel = new JLabel(" ");
	         insertLabelAndField(fieldsjlabel,patronregfieldjpanel,fieldsjpanel,gridbag,c);
	  
	         if (pcctempstorage.regrec_tag[i].compareTo("a")==0 || pcctempstorage.regrec_tag[i].compareTo("h")==0) {
		         last = patronregfieldjpanel;
		         patronregfieldjpanel = new pccpatronregfieldjpanel("prompt","",pcctempstorage.regrec_tag[i],i);
				 last.setNext1(patronregfieldjpanel,firstaddresspatronregfieldjpanel);
				 blankjlabel = new JLabel(" ");
	  			 insertLabelAndField(blankjlabel,patronregfieldjpanel,fieldsjpanel,gridbag,c);
	  			 
	        	 last = patronregfieldjpanel;
 	        	 patronregfieldjpanel = new pccpatronregfieldjpanel("prompt","",pcctempstorage.regrec_tag[i],i);
				 last.setNext2(patronregfieldjpanel,firstaddresspatronregfieldjpanel);
				 blankjlabel = new JLabel(" ");
				 insertLabelAndField(blankjlabel,patronregfieldjpanel,fieldsjpanel,gridbag,c);
				 	
	         }
	
	        
	         
	      }
	      // After the loop, the final panel is chained to the Add button, which closes the
	      // sequence.
	      last = patronregfieldjpanel;
	         
	      if (last.isAddress()) {
	          last.setNext3(addjbutton,firstaddresspatronregfieldjpanel);//this is a button
		  }
		  else {
			  last.setNext(addjbutton);
		  }
	      
		  patronregfieldjscrollpanel.setViewportView( fieldsjpanel );
      }//end else
      // The viewport content was replaced, so the layout is recomputed and repainted.
      invalidate();
      validate();
      repaint();
      // firstpatronregfieldjpanel is assigned only in the field branch, so focus is requested only
      // when fields exist.
      if (num_fields>0) {
      	firstpatronregfieldjpanel.fieldjtextfield.requestFocus();
      }
      
   }//end init
   
   /**
    * Adds one row to the shared GridBag. The label takes one cell with horizontal weight and a
    * 10-pixel left inset, then the field ends the row through REMAINDER. It overwrites the
    * weights, span, anchor and insets of c, so nothing the caller set on c beforehand survives the
    * call.
    */
   private void insertLabelAndField(JLabel fieldsjlabel,pccpatronregfieldjpanel patronregfieldjpanel,JPanel fieldsjpanel,GridBagLayout gridbag,GridBagConstraints c) {
    
    c.weightx = 1.0;
  	c.weighty = 0.0;
  	c.gridheight = 1;
  	c.gridwidth = 1;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(0,10,0,0);
  	gridbag.setConstraints(fieldsjlabel, c);
  	fieldsjpanel.add(fieldsjlabel);

  	c.weightx = 0.0;
  	c.weighty = 0.0;
  	c.gridheight = 1;
  	c.gridwidth = GridBagConstraints.REMAINDER;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(0,0,0,0);
  	gridbag.setConstraints(patronregfieldjpanel, c);
  	fieldsjpanel.add(patronregfieldjpanel);
  	

    }
    
    public void actionPerformed( ActionEvent e ) {
		String actioncommand = e.getActionCommand();
		
		// Writes a header, then one tag:default line per field; fields tagged n, a, p give lines
		// starting n:, a: and p:. init() then rebuilds the form.
		if (actioncommand == "add" ) {
			pcctempstorage.writePatronHeader();
	    	for (int i=0;i<num_fields;i++) {
				pcctempstorage.puts_patron(pcctempstorage.regrec_tag[i] + ":" + pcctempstorage.regrec_deflt[i]);
			} 
			init();
		}
		// Clear writes nothing and only rebuilds the form.
		if (actioncommand == "delete" ) {
			init();
		}
    }
    
    public void prepareForGc() {
    	
    	
    }
   
}//End pccpatronregjpanel class
