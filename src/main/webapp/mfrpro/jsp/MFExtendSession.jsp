<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Metasearch</title></head><body><p>Session extended.</p></body></html>
