<%@ page contentType="text/html; charset=UTF-8" %><%-- The custom page's Tiles layout: its controller shows the page's variant. --%><jsp:include page="/customPage.do"/>
