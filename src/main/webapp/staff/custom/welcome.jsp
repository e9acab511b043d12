<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Welcome</title></head>
<body><h1>Welcome</h1><p>The library's staff web pages.</p></body>
</html>
