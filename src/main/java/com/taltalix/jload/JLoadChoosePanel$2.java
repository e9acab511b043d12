/*
 * Swing action that, when fired, asks the enclosing panel's copy action to fill in its output
 * filename from the input combo box.
 */
package com.taltalix.jload;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

  class JLoadChoosePanel$2 extends AbstractAction
  {
  	private final JLoadChoosePanel.CopyAction copyAction;

		JLoadChoosePanel$2(JLoadChoosePanel.CopyAction copyAction) {
    this.copyAction = copyAction;
    }

    public void actionPerformed(ActionEvent e) {
    	copyAction.setOutFilenameFromInCombo();
    }
    
    
  }
