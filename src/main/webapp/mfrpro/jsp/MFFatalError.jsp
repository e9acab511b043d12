<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Metasearch: error</title></head>
<body>
<h1>Metasearch</h1>
<p class="error"><%= request.getAttribute("mferrmsg") %></p>
</body>
</html>
