package com.taltalix;

import com.taltalix.core.PopModel;

import java.util.Vector;

/**
 * Create a fixcode-based combobox. See the fixcode
 * class for details on how it makes the values
 * available.
 */
public class fixcodefield
	extends combobox {

  public fixcodefield(	String	fixnum )
 {
   // Codes and descriptions come from the same model, so their positions must stay paired.
   PopModel model = fixcodes.getInstance().getModel( fixnum );
	 Vector codes = model == null ? new Vector() : new Vector( model.codes() );
	 Vector descs = model == null ? new Vector() : new Vector( model.descriptions() );
   setCodeVector( codes, true );
   setDescVector( descs );
  } // constructor( fixnum )
  

} // fixcodefield
