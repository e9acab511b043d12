/*
 * Renders a tabbed search web form by turning token placeholders such as <!--{mftoplogo}--> in
 * each form line into output. A form is built either from a named web file through create or from
 * built-in fallback markup through createDefault, and both register the same tokens through
 * createTokenList. processLine lets the base class handle a line first. It then expands the simple
 * and advanced search tokens into JSP includes and the help token into help markup, and returns
 * any other line unchanged.
 */
package com.taltalix.metafind;

import java.util.regex.Matcher;

import org.apache.log4j.Logger;

public class MFTabbedSearchWebForm extends MFSearchWebForm {

   private final static Logger mLog = Logger.getLogger(MFTabbedSearchWebForm.class.getName());

//PUBLIC METHODS

   public static MFTabbedSearchWebForm create(String webFormName) {
      // Stays null when processWebFile returns false for the named web file, so no form is built
      // and null is returned.
      MFTabbedSearchWebForm WebForm = null;
      if (processWebFile(webFormName)) {
         WebForm = new MFTabbedSearchWebForm(webFormName);
         if (WebForm != null) {
            WebForm.createTokenList();
            WebForm.addNameComment();
         }
      }
      return WebForm;
   }

   public static MFTabbedSearchWebForm createDefault() {
      // Builds fallback markup telling the user that no customized MFTabbedSearch.html exists;
      // each line is either plain markup or a token placeholder resolved later by processLine.
      MFTabbedSearchWebForm WebForm = new MFTabbedSearchWebForm();
      if (WebForm != null) {
         WebForm.setDefaultFormName("MFTabbedSearch");
         WebForm.addToWebForm("<!--{mftoplogo}-->");
         WebForm.addToWebForm("<!--{mferrmsg}-->");
         WebForm.addToWebForm("<br />");
         WebForm.addToWebForm("<!--{mfret2cat}-->&nbsp;");
         WebForm.addToWebForm("<!--{mfrethome}-->");
         WebForm.addToWebForm("<br />");
         WebForm.addToWebForm("<p>You do not have a customized " +
                              MFDirectoryUtil.getMetaFindScreensDirectory() +
                              "/<account>/MFTabbedSearch.html.</p>");
         WebForm.addToWebForm("<br />");
         WebForm.addToWebForm("<!--{mfbotlogo}-->");
         // Registers the tokens so the placeholders added above can be found by getToken when
         // lines are processed.
         WebForm.createTokenList ();
      }
      return WebForm;
   }

   /**
    * Registers two logo tokens as options, the two search-form slots and the error message as form
    * elements, and a help button whose fourth argument names its icon option.
    */
   public void createTokenList() {
      addToken("mftoplogo","wwwoption","MF_TOPLOGO");
      addToken("mfbotlogo","wwwoption","MF_BOTLOGO");
      addToken("mfsimplesearchwebform", "formelement", null);
      addToken("mfadvsearchwebform", "formelement", null);
      addToken("mferrmsg", "formelement", null);
      addToken("mfhelp","formelement","button","MF_ICON_HELP");
   }

   /**
    * Returns null only when the data or its form line is null; otherwise returns a rendered line
    * or the original line.
    */
   public String processLine(MFAssortedData asData) {
      if (asData == null || asData.getWebFormLine() == null) return null;

//------set up an attribute in asData to indicate this is tabbed search
      asData.setAttribute("tabbed");

      // Any non-null result from the base class wins, so only lines the base class leaves
      // unhandled reach the token handling below.
      String line = super.processLine(asData);
      if (line != null) return line;

      String lang = asData.getLanguage();
      String accountID = asData.getAccountID();

      String iconSuffix = "_" + lang + "_" + accountID;  // append language and account id to a valid icon

      String token = null;
      Matcher tokenReg = mCompiledTokenPattern.matcher(asData.getWebFormLine());
      StringBuffer sb = new StringBuffer();
      // Only the first token match on the line is handled, and group 1 holds the token name.
      if ( tokenReg != null && tokenReg.find()) {
         token = tokenReg.group(1);
         MFCommonUtil.getSearchMapByAccountID(getWebFormAccountID());
         if (token != null) { //regular token
            MFToken Token = getToken(token);
            if ( Token != null && Token.getType().equals("formelement") ) {

               // line is still null at this point, so it becomes non-null only if one of these two
               // include branches runs.
               if ( Token.getName().equals("mfsimplesearchwebform") ) { //include simple search form
                  line = replace(tokenReg, token, getSimpleFormJSP());
               }
               else if ( Token.getName().equals("mfadvsearchwebform") ) { //include advanced search form
                  line = replace(tokenReg, token, getAdvancedFormJSP());
               }
               if (line != null) {
                  return line;
               }

               // Only mfhelp is expanded here: its action option is resolved for the current
               // language and account, passed to getHelp, and the result replaces the token.
               if ( Token.getTypeAction().equals("button") ) {
                  String option = getTokenOption(Token.getActionOption(), lang, accountID);
                  if ( Token.getName().equals("mfhelp") ) {
                     line = getHelp(option);
                     line = replace(tokenReg, Token.getName(), line);
                     return line;
                  }
               }
            }
         }
      }
     // Lines with no token match, or with a token this method does not expand, come back
     // unchanged.
     if (asData.getWebFormLine() != null) return asData.getWebFormLine();
     else return null;
   }

   public static String getVersion() { return "320.12"; }

   private MFTabbedSearchWebForm(String name) { super(name); }

     	private MFTabbedSearchWebForm() { super(); }

   /**
    * The returned text is a JSP include action whose target comes from the
    * simpleSearchIncludeJSPName expression, evaluated in the page this line is written into.
    */
   private String getSimpleFormJSP() {
     return "<jsp:include page=\"<%=simpleSearchIncludeJSPName%>\"/>";
   }

   private String getAdvancedFormJSP() {
     return "<jsp:include page=\"<%=advancedSearchIncludeJSPName%>\"/>";
   }

}
