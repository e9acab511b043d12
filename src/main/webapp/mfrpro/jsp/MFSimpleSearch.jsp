<%@ page contentType="text/html; charset=UTF-8" %><%
  // The include that MFConfigurationServlet wrote for this language and account.
  String include = "include/MFSimpleSearchInclude_" + session.getAttribute("language") + "_" + session.getAttribute("accountid") + ".jsp";
%><jsp:include page="<%= include %>"/>
