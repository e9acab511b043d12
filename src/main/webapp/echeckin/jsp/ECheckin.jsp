<%@ page contentType="text/html; charset=UTF-8" import="com.taltalix.servlet.ECheckinServlet,com.taltalix.servlet.util.VendorLoginManager" %>
<html>
<head><title>E-checkin</title></head>
<body>
<h1>E-checkin</h1>
<% if (request.getAttribute(ECheckinServlet.SPECIALMESSAGE) != null) { %>
<p class="message"><%= request.getAttribute(ECheckinServlet.SPECIALMESSAGE) %></p>
<% } %>
<% if (request.getAttribute(ECheckinServlet.ERRORMESSAGE) != null) { %>
<p class="error"><%= request.getAttribute(ECheckinServlet.ERRORMESSAGE) %></p>
<% } %>
<% if (VendorLoginManager.getInstance().isValidSession(request)) { %>
<p>Vendor <%= VendorLoginManager.getInstance().getUsername(request) %></p>
<form method="post" action="ECheckin" enctype="multipart/form-data">
  <p>EPS file <input type="file" name="file_name"/></p>
  <p><input type="submit" name="submit" value="upload"/></p>
</form>
<form method="post" action="ECheckin">
  <p><input type="submit" name="submit" value="logout"/></p>
</form>
<% } else { %>
<form method="post" action="ECheckin" enctype="multipart/form-data">
  <p>Vendor ID <input type="text" name="vendorid"/></p>
  <p>Password <input type="password" name="password"/></p>
  <p>EPS file <input type="file" name="file_name"/></p>
  <p><input type="submit" name="submit" value="login"/></p>
</form>
<% } %>
</body>
</html>
