<%@ page contentType="text/html; charset=UTF-8" import="com.taltalix.connect.MilAppConnection,com.taltalix.webapps.resources.SessionResource" %>
<html>
<head><title>Staff web app</title>
<link rel="stylesheet" type="text/css" href="staff.css"/></head>
<body>
<h1>Staff web app</h1>
<p>Logged on as <%= ((MilAppConnection) session.getAttribute(SessionResource.MILCONNECTION)).getUsername() %>. <%= session.getAttribute("user_token") %></p>
<p><a href="logoff.do">Log off</a></p>
</body>
</html>
