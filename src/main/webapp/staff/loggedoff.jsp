<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Logged off</title>
<link rel="stylesheet" type="text/css" href="staff.css"/>
</head>
<body>
<h1>Logged off</h1>
<p><a href="main.jsp">Log on again</a></p>
</body>
</html>
