<%@ page contentType="text/xml; charset=UTF-8" import="com.edulib.ice.util.data.ICEList" %><?xml version="1.0" encoding="UTF-8"?>
<records index="<%= request.getAttribute("nRecordIndex") %>" eof="<%= request.getAttribute("bAtEOF") %>" hits="<%= ((ICEList) request.getAttribute("mfrecords")).getHits() %>"/>
