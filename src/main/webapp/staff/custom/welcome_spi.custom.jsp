<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Bienvenido</title></head>
<body><h1>Bienvenido</h1><p>Las páginas web del personal de la biblioteca.</p></body>
</html>
