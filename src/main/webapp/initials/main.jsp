<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Initials web app</title>
<link rel="stylesheet" type="text/css" href="initials.css"/>
</head>
<body>
<h1>Initials web app</h1>
<p>Logged on with initials <%= session.getAttribute("initials") %>.</p>
<p><a href="logoff/logoff.do">Log off</a></p>
</body>
</html>
