/*
 * Adapts a StatResultModel to the AbstractExportModel contract. Delimited output and the title-row
 * count are delegated to the result model. Excel and Word names, extensions and delimiters come
 * from the cached options of the user logged in when the model is built.
 */
package com.taltalix.statistics;

import com.taltalix.OptionKey;
import com.taltalix.login;
import com.taltalix.loginOptions;
import com.taltalix.optionscache;

import java.awt.Frame;
import java.util.Vector;

/**
 * Export model backed by a StatResultModel.
 */
public class StatExportModel extends AbstractExportModel {

    private StatResultModel m_statResultModel;
    private loginOptions m_userOpt;

    protected StatExportModel(Object util) {
      super(util);
      // The same util object passed to the superclass is cast here, so any argument that is not a
      // StatResultModel throws ClassCastException at construction.
      m_statResultModel = (StatResultModel)util;
      // Options are looked up once, so later getters keep reading this user's option object.
      m_userOpt = optionscache.getInstance(login.instance().getUsername());
    }

    protected Vector getDelimitedOutput(Frame frame, boolean bVecOfV, String sDelimiter, String
                                        sTitle) {
      // Always uses the result model's threaded variant, passing the frame, flags, delimiter and
      // title through unchanged.
      return (m_statResultModel.getDelimitedOutputVectorThreaded(frame, bVecOfV, sDelimiter, sTitle));
    }

    protected int getNumberOfTitleRows() {
      return m_statResultModel.getNumberOfTitleRows();
    }

    public String getExcelName(){
      return m_userOpt.getValue(OptionKey.STAT_EXCEL_NAME);
    }

    public String getExcelExtension(){
      return (m_userOpt.getValue(OptionKey.STAT_EXCEL_EXTENSION));
  }

    public String getWordName(){
      return m_userOpt.getValue(OptionKey.STAT_WORD_NAME);
  }

    public String getExcelDelimiter(){
      return m_userOpt.getValue(OptionKey.STAT_EXCEL_DELIMITER);
  }

    public String getWordDelimiter(){
      return m_userOpt.getValue(OptionKey.STAT_WORD_DELIMITER);
  }

    public String getWordExtension(){
      return m_userOpt.getValue(OptionKey.STAT_WORD_EXTENSION);
    }
}
