<%@ page contentType="text/xml; charset=UTF-8" %><?xml version="1.0" encoding="UTF-8"?>
<status index="<%= request.getAttribute("nRecordIndex") %>"><%= request.getAttribute("sStatus") %></status>
