<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Metasearch: notice</title></head>
<body>
<h1>Metasearch</h1>
<p class="error"><%= request.getAttribute("mferrmsg") %></p>
</body>
</html>
