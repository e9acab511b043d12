<%@ page contentType="text/html; charset=UTF-8" import="org.apache.struts.Globals,org.apache.struts.action.ActionMessage,org.apache.struts.action.ActionMessages,java.util.Iterator" %>
<html>
<head><title>Initials log-on</title>
<link rel="stylesheet" type="text/css" href="<%= request.getContextPath() %>/initials.css"/>
<script type="text/javascript">
// The login module reads the name as "initialsonly,<session id>,<initials>".
function logon(form) {
  form.j_username.value = "initialsonly,<%= session.getId() %>," + form.initials.value;
  return true;
}
</script>
</head>
<body>
<h1>Initials log-on</h1>
<%
  ActionMessages errors = (ActionMessages) request.getAttribute(Globals.ERROR_KEY);
  if (errors != null) {
    for (Iterator i = errors.get(); i.hasNext(); ) {
%><p class="error"><%= ((ActionMessage) i.next()).getKey() %></p><%
    }
  }
%>
<form method="post" action="j_security_check" onsubmit="return logon(this)">
  <input type="hidden" name="j_username" value=""/>
  <p>Initials <input type="text" name="initials"/></p>
  <p>Password <input type="password" name="j_password"/></p>
  <p><input type="submit" value="Log on"/></p>
</form>
</body>
</html>
