<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/iii-html.tld" prefix="iiihtml" %>
<html>
<head><title>Metasearch: error</title></head>
<body>
<h1>Metasearch</h1>
<p class="error"><%= request.getAttribute("mferrmsg") %></p>
<iiihtml:poweredBy/>
</body>
</html>
